// Stand-in of NeoForge's RegisterShadersEvent: each registered shader is handed to its callback
// once the shaders are loaded.
package net.neoforged.neoforge.client.event;

import java.util.List;
import java.util.function.Consumer;

import kotlin.Pair;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.bus.api.Event;

/**
 * Appends each shader and its callback to the caller's list as a kotlin.Pair, not the Pair type
 * NeoForge's event uses.
 */
public class RegisterShadersEvent extends Event {
    private final ResourceProvider resourceProvider;
    private final List<Pair<ShaderInstance, Consumer<ShaderInstance>>> shaderList;

    public RegisterShadersEvent(ResourceProvider resourceProvider, List<Pair<ShaderInstance, Consumer<ShaderInstance>>> shaderList) {
        this.resourceProvider = resourceProvider;
        this.shaderList = shaderList;
    }

    public ResourceProvider getResourceProvider() { return resourceProvider; }

    public void registerShader(ShaderInstance shaderInstance, Consumer<ShaderInstance> onLoaded) {
        shaderList.add(new Pair<>(shaderInstance, onLoaded));
    }
}
