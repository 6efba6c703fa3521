// Stand-in of the NeoForge client's start: it loads the mods found on the class path as NeoForge
// does (each META-INF/neoforge.mods.toml, the class annotated @Mod with its id, constructed with the
// mod bus), fires the client lifecycle events, loads the resource packs and draws Pokémon.
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.cobblemon.mod.common.client.particle.BedrockParticleOptionsRepository;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.client.render.pokemon.PokemonRenderer;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.architectury.platform.Platform;

import kotlin.Pair;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;


import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ClientHost {
    /**
     * All mods share this one bus, while FML gives each mod container its own event bus.
     */
    public final IEventBus modBus = BusBuilder.builder().build();
    public final List<Object> mods = new ArrayList<>();
    public final List<ShaderInstance> shaders = new ArrayList<>();

    private ClientHost() {}

    /** Loads the mods on the given side; on a client, also the lifecycle events and the packs. */
    public static ClientHost start(Dist dist, List<Path> packs, Collection<String> extraMods) throws Exception {
        FMLEnvironment.dist = dist;
        Platform.getModIds().addAll(List.of("minecraft", "neoforge", "cobblemon", "architectury"));
        Platform.getModIds().addAll(extraMods);
        ClientHost host = new ClientHost();
        for (URL toml : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            for (String modId : modIds(toml)) {
                Platform.getModIds().add(modId);
                // Only a constructor taking exactly one IEventBus is used; FML also accepts
                // constructors taking the ModContainer or the Dist.
                host.mods.add(Class.forName(modClass(toml, modId)).getConstructor(IEventBus.class).newInstance(host.modBus));
            }
        }
        if (dist == Dist.CLIENT) host.startClient(packs);
        return host;
    }

    private void startClient(List<Path> packs) {
        Minecraft minecraft = Minecraft.getInstance();
        ResourceManager resources = new MultiPackResourceManager(packs);
        minecraft.setResourceManager(resources);
        // No FMLCommonSetupEvent is posted before client setup, unlike FML.
        modBus.post(new FMLClientSetupEvent(minecraft));
        minecraft.runAllTasks();
        VaryingModelRepository.INSTANCE.reload(resources);
        BedrockParticleOptionsRepository.INSTANCE.loadEffects(resources);
        List<Pair<ShaderInstance, Consumer<ShaderInstance>>> registered = new ArrayList<>();
        modBus.post(new RegisterShadersEvent(resources, registered));
        for (Pair<ShaderInstance, Consumer<ShaderInstance>> shader : registered) {
            shaders.add(shader.getFirst());
            shader.getSecond().accept(shader.getFirst());
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        minecraft.level = new ClientLevel();
    }

    /** Draws a Pokémon entity in the world and then the batches; returns what was drawn. */
    public static List<MultiBufferSource.BufferSource.Batch> drawWorld(PokemonEntity entity) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        PokemonRenderer.render(entity, new PoseStack(), buffers, 0x00B000B0);
        buffers.endBatch();
        return buffers.drawn();
    }

    /** The mod ids declared in the [[mods]] tables of a mods.toml. */
    private static List<String> modIds(URL toml) throws IOException {
        List<String> ids = new ArrayList<>();
        boolean inMods = false;
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                line = line.trim();
                // Lines are matched by prefix rather than parsed as TOML as FML does; modId =
                // "abc" yields abc, the text between the first and last double quote.
                if (line.startsWith("[")) inMods = line.equals("[[mods]]");
                else if (inMods && line.startsWith("modId")) ids.add(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
            }
        }
        return ids;
    }

    /** The class, in the jar or folder holding the mods.toml, annotated @Mod with the mod id. */
    private static String modClass(URL toml, String modId) throws Exception {
        List<byte[]> classes = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                for (var entry : Collections.list(jar.entries())) {
                    if (entry.getName().endsWith(".class")) classes.add(jar.getInputStream(entry).readAllBytes());
                }
            }
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) classes.add(Files.readAllBytes(file));
            }
        }
        for (byte[] bytes : classes) {
            String[] found = new String[1];
            ClassReader reader = new ClassReader(bytes);
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (!descriptor.equals("Lnet/neoforged/fml/common/Mod;")) return null;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            // Only the annotation's value is compared and the first match wins;
                            // its dist element is not read, while FML skips @Mod classes meant for
                            // the other side.
                            if (name.equals("value") && value.equals(modId)) found[0] = reader.getClassName().replace('/', '.');
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
            if (found[0] != null) return found[0];
        }
        throw new ClassNotFoundException("No @Mod(\"" + modId + "\") class beside " + toml);
    }
}
