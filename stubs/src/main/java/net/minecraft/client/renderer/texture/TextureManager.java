// Stand-in of Minecraft's TextureManager: textures registered by id; releasing one closes it.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    /**
     * Nothing is loaded here, unlike Minecraft's register, which loads the new texture first.
     */
    public void register(ResourceLocation path, AbstractTexture texture) {
        AbstractTexture previous = byPath.put(path, texture);
        if (previous != null && previous != texture) previous.close();
    }

    public void release(ResourceLocation path) {
        AbstractTexture texture = byPath.remove(path);
        if (texture != null) texture.close();
    }

    public AbstractTexture getTexture(ResourceLocation path, AbstractTexture defaultTexture) {
        return byPath.getOrDefault(path, defaultTexture);
    }
}
