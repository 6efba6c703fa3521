// The example client: the stand-in host (stubs/) running the mod. It loads the mod, a resource pack
// and the server packet bodies given, then draws a Pokémon in the world and in the three GUI places
// for a few ticks, printing what the mod registered, loaded and drew.
package stubs.example;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.cobblemon.mod.common.client.gui.PartyOverlay;
import com.cobblemon.mod.common.client.gui.pc.StorageSlot;
import com.cobblemon.mod.common.client.gui.summary.widgets.PartySlotWidget;
import com.cobblemon.mod.common.client.particle.ParticleStorm;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import stubs.ClientHost;
import syvinia.minecraft.mod.morecobble.api.ChromaAPI;
import syvinia.minecraft.mod.morecobble.api.ChromaBand;
import syvinia.minecraft.mod.morecobble.api.ChromaEffect;
import syvinia.minecraft.mod.morecobble.api.ParticleAPI;
import syvinia.minecraft.mod.morecobble.api.ParticleEffectSpec;
import syvinia.minecraft.mod.morecobble.api.ParticleEmitter;
import syvinia.minecraft.mod.morecobble.api.SheenAPI;
import syvinia.minecraft.mod.morecobble.api.SheenBand;
import syvinia.minecraft.mod.morecobble.api.SheenEffect;
import syvinia.minecraft.mod.morecobble.api.ShimmerAPI;
import syvinia.minecraft.mod.morecobble.api.ShimmerBand;
import syvinia.minecraft.mod.morecobble.api.ShimmerEffect;
import syvinia.minecraft.mod.morecobble.mixin.ModelPartAccessor;
import syvinia.minecraft.mod.morecobble.mixin.ModelPartCubeAccessor;
import syvinia.minecraft.mod.morecobble.uv.UvOverriddenCube;

/**
 * Everything the run needs lives in main's locals. The helper methods only read and print, except
 * gui(), which draws one GUI place into a fresh buffer source.
 */
public final class ExampleClient {
    /**
     * fail() prints this text for a missing pack folder, for an option given no value, and for an
     * unknown option. --shaderpack is the only option that takes no value.
     */
    private static final String USAGE = "usage: <resource-pack folder> [--send CHANNEL=FILE]... [--mods ID,...] "
            + "[--shaderpack] [--ticks N] [--pokemon-uuid U] [--entity-uuid U]";

    private ExampleClient() {}

    public static void main(String[] args) throws Exception {
        // SLF4J's simple logger writes to System.err by default. This line points it at System.out
        // so log lines stay in order with the printed report. It has to run before any logger is
        // created.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        // The pack folder must be the first argument. With no arguments, or with an option in its
        // place, the run stops with the usage text and exit status 2.
        if (args.length == 0 || args[0].startsWith("--")) fail(USAGE);
        Path pack = Path.of(args[0]);
        List<String[]> sends = new ArrayList<>();
        List<String> mods = new ArrayList<>();
        boolean shaderPack = false;
        int ticks = 1;
        // These fixed defaults make runs repeatable. The two UUIDs are what the effect lookups on
        // tick 1 are asked about, so packet bodies aimed at another Pokémon need the matching
        // --pokemon-uuid or --entity-uuid.
        UUID pokemonUuid = UUID.fromString("11111111-2222-3333-4444-555555555555");
        UUID entityUuid = UUID.fromString("66666666-7777-8888-9999-000000000000");
        // i skips each option's value inside the body, through args[++i], so a value is never read
        // as an option.
        for (int i = 1; i < args.length; i++) {
            String option = args[i];
            if (option.equals("--shaderpack")) {
                shaderPack = true;
                continue;
            }
            // This check runs before args[++i], so an option at the very end stops with a message
            // instead of indexing past the array.
            if (i + 1 >= args.length) fail(option + " needs a value. " + USAGE);
            String value = args[++i];
            switch (option) {
                case "--send" -> {
                    // The limit of 2 keeps any further '=' in the file path. For example,
                    // shimmer=a=b.bin gives channel shimmer and file a=b.bin.
                    String[] send = value.split("=", 2);
                    if (send.length != 2 || !List.of("shimmer", "sheen", "chroma", "particle").contains(send[0])) {
                        fail("--send takes CHANNEL=FILE, CHANNEL one of shimmer, sheen, chroma, particle");
                    }
                    sends.add(send);
                }
                // Repeated --mods options add up. For example, --mods a,b --mods c loads a, b and
                // c.
                case "--mods" -> mods.addAll(Arrays.asList(value.split(",")));
                // With a count of 0 or less the tick loop never runs, so nothing is printed after
                // the pokemon line.
                case "--ticks" -> ticks = Integer.parseInt(value);
                case "--pokemon-uuid" -> pokemonUuid = UUID.fromString(value);
                case "--entity-uuid" -> entityUuid = UUID.fromString(value);
                default -> fail("unknown option " + option + ". " + USAGE);
            }
        }
        // --shaderpack adds iris to the loaded mods, which the mod's shader-pack check needs. It
        // also turns shaders on through the Iris API, and both happen before the host starts.
        if (shaderPack) {
            mods.add("iris");
            IrisApi.getInstance().getConfig().setShadersEnabledAndApply(true);
        }

        // The registry reads below only have content once the host has loaded the mod and the
        // pack.
        ClientHost host = ClientHost.start(Dist.CLIENT, List.of(pack), mods);
        System.out.println("== registered");
        System.out.println("model factories: " + VaryingModelRepository.INSTANCE.getFactories().keySet());
        for (ShaderInstance shader : host.shaders) {
            System.out.println("shader " + shader.getName() + " uniforms " + shader.getUniforms().keySet());
        }
        NetworkRegistry.channels().forEach((id, channel) ->
                System.out.println("channel " + id + " version " + channel.version() + (channel.optional() ? " optional" : "")));

        System.out.println("== models");
        VaryingModelRepository.INSTANCE.getTexturedModels().forEach((name, bone) -> printModel(pack, name, bone));

        // The Pokémon's species is the first key of the variations map. With several species in
        // the pack, which one is chosen follows that map's iteration order.
        if (VaryingModelRepository.INSTANCE.getVariations().isEmpty()) fail("the pack names no species (bedrock/pokemon/resolvers)");
        ResourceLocation species = VaryingModelRepository.INSTANCE.getVariations().keySet().iterator().next();
        Pokemon pokemon = new Pokemon();
        pokemon.setSpecies(new Species(species));
        pokemon.setUuid(pokemonUuid);
        PokemonEntity entity = new PokemonEntity(pokemon);
        entity.setUUID(entityUuid);
        entity.setPos(10, 64, 10);
        Minecraft minecraft = Minecraft.getInstance();
        // The camera sits 1 block above the Pokémon and 4 blocks north of it (−z), looking at the
        // same spot the tests use.
        minecraft.gameRenderer.getMainCamera().setPosition(new Vec3(10, 65, 6));
        System.out.println("== pokemon " + species + " uuid " + pokemonUuid + ", entity uuid " + entityUuid);

        // Packet bodies go to morecobble:<channel> in command-line order, all before the first
        // tick. Two sends to one channel are therefore handled in the order given.
        for (String[] send : sends) {
            NetworkRegistry.handlePacket(ResourceLocation.fromNamespaceAndPath("morecobble", send[0]), Files.readAllBytes(Path.of(send[1])));
        }
        // The three GUI holders are made once, outside the loop, so each keeps its own floating
        // state across ticks rather than getting a new one per draw.
        PartyOverlay overlay = new PartyOverlay(List.of(pokemon));
        PartySlotWidget slotWidget = new PartySlotWidget(pokemon);
        StorageSlot storageSlot = new StorageSlot(pokemon);
        for (int tick = 1; tick <= ticks; tick++) {
            minecraft.tick();
            // Effects are printed once, after the first tick, so they reflect every packet handled
            // above.
            if (tick == 1) printEffects(species, entityUuid, pokemonUuid);
            System.out.println("== tick " + tick);
            // The species texture is resolved each tick and handed to printDraws as the source
            // image that baked frames are compared with.
            ResourceLocation texture = VaryingModelRepository.INSTANCE.getTexture(species, entity.getDelegate());
            printDraws("world", ClientHost.drawWorld(entity), texture);
            for (ParticleStorm storm : minecraft.level.aliveStorms()) {
                System.out.println("  storm " + storm.getEffect().getId() + " at " + storm.getAttachedMatrix().getOrigin());
            }
            printDraws("party overlay", gui(graphics -> overlay.render(graphics, 0F)), texture);
            printDraws("party slot", gui(graphics -> slotWidget.renderWidget(graphics, 0, 0, 0F)), texture);
            printDraws("storage slot", gui(graphics -> storageSlot.renderSlot(graphics, 0, 0, 0F)), texture);
            // The Pokémon moves 0.25 blocks east after each tick, so tick n draws it at x = 10 +
            // 0.25·(n−1). For example, tick 3 draws it at x = 10.5.
            entity.setPos(entity.position().x + 0.25, entity.position().y, entity.position().z);
        }
    }

    /**
     * Each GUI place gets its own buffer source, so the returned list holds only what that one
     * call drew. endBatch() flushes anything still buffered before drawn() is read.
     */
    private static List<MultiBufferSource.BufferSource.Batch> gui(java.util.function.Consumer<GuiGraphics> draw) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        draw.accept(new GuiGraphics(Minecraft.getInstance(), buffers));
        buffers.endBatch();
        return buffers.drawn();
    }

    /**
     * Exit status 2 marks a usage error. System.exit ends the JVM, so callers need no return after
     * calling this.
     */
    private static void fail(String message) {
        System.err.println(message);
        System.exit(2);
    }

    /**
     * texture_width and texture_height from the model file's first geometry turn the 0–1 UVs back
     * into pixels. If the file can't be read or parsed, the 16×16 default stays and a note says
     * so.
     */
    private static void printModel(Path pack, ResourceLocation name, Bone bone) {
        System.out.println("model " + name);
        float[] size = {16, 16};
        Path file = pack.resolve("assets/" + name.getNamespace() + "/bedrock/pokemon/models/" + name.getPath() + ".json");
        try {
            JsonObject description = JsonParser.parseString(Files.readString(file)).getAsJsonObject()
                    .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject().getAsJsonObject("description");
            size = new float[]{description.get("texture_width").getAsFloat(), description.get("texture_height").getAsFloat()};
        } catch (Exception e) {
            System.out.println("  (texture size unknown, UVs in 16ths)");
        }
        printPart(null, (ModelPart) bone, size, "  ");
    }

    /**
     * The part tree is walked depth first, and only cubes flagged as UV-overridden are printed,
     * each face with its UV box. A child named %<bone>%<n> holds one rotated cube of that bone. It
     * is reported under the bone's name at the same indent, so its cube reads as part of the bone.
     */
    private static void printPart(String name, ModelPart part, float[] size, String indent) {
        Map<String, ModelPart> children = ((ModelPartAccessor) part).morecobble$children();
        List<ModelPart.Cube> cubes = ((ModelPartAccessor) part).morecobble$cubes();
        for (int slot = 0; slot < cubes.size(); slot++) {
            ModelPart.Cube cube = cubes.get(slot);
            if (!((UvOverriddenCube) cube).morecobble$isUvOverridden()) continue;
            // For a holder named %body%2, split("%") gives ["", "body", "2"], which prints as
            // "bone body rotated slot 2".
            String where = name.startsWith("%") ? "bone " + name.split("%")[1] + " rotated slot " + name.split("%")[2]
                    : "bone " + name + " slot " + slot;
            System.out.println(indent + "overridden cube, " + where);
            for (ModelPart.Polygon polygon : ((ModelPartCubeAccessor) cube).morecobble$polygons()) {
                // The bounds start at the extremes so the first vertex sets both. Vertex u and v
                // are fractions of the texture, so u = 0.25 on a 64-wide texture prints as 16.0.
                float u0 = Float.MAX_VALUE, v0 = Float.MAX_VALUE, u1 = -Float.MAX_VALUE, v1 = -Float.MAX_VALUE;
                for (ModelPart.Vertex vertex : polygon.vertices) {
                    u0 = Math.min(u0, vertex.u * size[0]);
                    u1 = Math.max(u1, vertex.u * size[0]);
                    v0 = Math.min(v0, vertex.v * size[1]);
                    v1 = Math.max(v1, vertex.v * size[1]);
                }
                System.out.printf("%s  %-5s uv [%s, %s] to [%s, %s]%n", indent,
                        Direction.getNearest(polygon.normal.x(), polygon.normal.y(), polygon.normal.z()), u0, v0, u1, v1);
            }
        }
        children.forEach((child, childPart) -> {
            if (!child.startsWith("%")) System.out.println(indent + "bone " + child);
            printPart(child, childPart, size, child.startsWith("%") ? indent : indent + "  ");
        });
    }

    private static void printEffects(ResourceLocation species, UUID entityUuid, UUID pokemonUuid) {
        System.out.println("== effects for this pokemon");
        for (ShimmerEffect effect : ShimmerAPI.effectsFor(species, entityUuid, pokemonUuid)) {
            System.out.println("shimmer " + effect.scope());
            for (ShimmerBand b : effect.bands()) {
                System.out.println("  band dir " + b.direction() + " speed " + b.speed() + " scale " + b.scale() + " intensity "
                        + b.intensity() + " " + b.blend() + (b.hardEdge() ? " hard" : " soft") + " colors " + hex(b.colors()));
            }
        }
        for (SheenEffect effect : SheenAPI.effectsFor(species, entityUuid, pokemonUuid)) {
            System.out.println("sheen " + effect.scope());
            for (SheenBand b : effect.bands()) {
                System.out.println("  band dir " + b.direction() + " speed " + b.speed() + " scale " + b.scale() + " intensity "
                        + b.intensity() + " " + b.blend() + (b.hardEdge() ? " hard" : " soft") + " colors " + hex(b.colors()));
            }
        }
        for (ChromaEffect effect : ChromaAPI.effectsFor(species, entityUuid, pokemonUuid)) {
            System.out.println("chroma " + effect.scope());
            for (ChromaBand b : effect.bands()) {
                System.out.println("  band hue " + b.hue() + " speed " + b.speed() + " saturation " + b.saturation()
                        + " intensity " + b.intensity() + (b.animate() ? " animated" : " static"));
            }
        }
        for (ParticleEffectSpec effect : ParticleAPI.effectsFor(species, entityUuid, pokemonUuid)) {
            System.out.println("particle " + effect.scope());
            for (ParticleEmitter e : effect.emitters()) System.out.println("  emitter " + e.effect() + " speed " + e.speed());
        }
    }

    /**
     * Each batch's render type, texture, vertex count and blend are printed, followed by its
     * uniforms, but only those named u_…. A batch whose texture is in the morecobble namespace is
     * treated as a baked frame and checked against the source texture.
     */
    private static void printDraws(String place, List<MultiBufferSource.BufferSource.Batch> batches, ResourceLocation source) {
        for (MultiBufferSource.BufferSource.Batch batch : batches) {
            ResourceLocation texture = batch.renderType().texture().orElse(null);
            System.out.println("  " + place + ": " + batch.renderType() + " " + texture + ", " + batch.vertices().size()
                    + " vertices, blend " + batch.blend());
            StringBuilder uniforms = new StringBuilder();
            batch.uniforms().forEach((name, values) -> {
                if (name.startsWith("u_")) uniforms.append(' ').append(name).append('=').append(Arrays.toString(values));
            });
            if (uniforms.length() > 0) System.out.println("    uniforms" + uniforms);
            if (texture != null && texture.getNamespace().equals("morecobble")) printFrame(source, texture);
        }
    }

    /** The first opaque pixel of the source texture beside the same pixel of a baked frame, ARGB. */
    private static void printFrame(ResourceLocation source, ResourceLocation frame) {
        // NativeImage holds native memory, so the try-with-resources closes it along with the
        // stream.
        try (InputStream in = Minecraft.getInstance().getResourceManager().open(source); NativeImage image = NativeImage.read(in)) {
            // Any exception from here on, such as a failed cast to DynamicTexture, is caught below
            // and printed, and the run goes on.
            NativeImage baked = ((DynamicTexture) Minecraft.getInstance().getTextureManager().getTexture(frame, null)).getPixels();
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    // The top byte of the packed pixel is alpha, and >>> 24 reads it as 0–255.
                    // Pixels with zero alpha are skipped, and the first other pixel in row order
                    // is the only one printed.
                    if ((image.getPixelRGBA(x, y) >>> 24) == 0) continue;
                    System.out.printf("    frame %s: pixel (%d, %d) source %08X, frame %08X%n", frame, x, y,
                            argb(image.getPixelRGBA(x, y)), argb(baked.getPixelRGBA(x, y)));
                    return;
                }
            }
        } catch (Exception e) {
            System.out.println("    frame " + frame + ": " + e);
        }
    }

    /**
     * The packed pixel holds red in its low byte and blue in bits 16–23. Swapping those two bytes
     * gives ARGB: 0xFF0000FF becomes 0xFF000000 | 0x00FF0000 | 0x00 = 0xFFFF0000. The & 0xFF drops
     * the alpha bits that the signed >> carries down.
     */
    private static int argb(int abgr) {
        return abgr & 0xFF00FF00 | (abgr & 0xFF) << 16 | (abgr >> 16) & 0xFF;
    }

    private static String hex(int[] colors) {
        StringBuilder out = new StringBuilder();
        // The separator is added only after the first colour. For example, {0xFFFF0000,
        // 0x80FFFFFF} gives "FFFF0000 80FFFFFF", and an empty array gives "".
        for (int c : colors) out.append(out.length() == 0 ? "" : " ").append(String.format("%08X", c));
        return out.toString();
    }
}
