package syvinia.minecraft.mod.morecobble;

import java.nio.file.Path;
import java.util.List;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;

import stubs.ClientHost;

/** The test pack loaded into the stand-in host, and a Pokémon of its species in the world. */
public final class TestWorld {
    public static final ResourceLocation SPECIES = ResourceLocation.parse("test:uv");
    public static final ResourceLocation TEXTURE = ResourceLocation.parse("test:textures/uv.png");
    public static ClientHost host;

    private TestWorld() {}

    public static PokemonEntity start(String... mods) throws Exception {
        host = ClientHost.start(Dist.CLIENT, List.of(Path.of(TestWorld.class.getResource("/pack").toURI())), List.of(mods));
        Minecraft.getInstance().gameRenderer.getMainCamera().setPosition(new Vec3(10, 65, 6));
        return pokemonEntity();
    }

    /** A Pokémon of the test species at (10, 64, 10). */
    public static PokemonEntity pokemonEntity() {
        PokemonEntity entity = new PokemonEntity(pokemon());
        entity.setPos(10, 64, 10);
        return entity;
    }

    public static Pokemon pokemon() {
        Pokemon pokemon = new Pokemon();
        pokemon.setSpecies(new Species(SPECIES));
        return pokemon;
    }

    /** The batches drawn with the named render type. */
    public static List<MultiBufferSource.BufferSource.Batch> drawn(List<MultiBufferSource.BufferSource.Batch> batches, String type) {
        return batches.stream().filter(batch -> batch.renderType().toString().equals(type)).toList();
    }

    /** A pixel of a registered dynamic texture, ARGB. */
    public static int pixel(ResourceLocation texture, int x, int y) {
        int abgr = ((DynamicTexture) Minecraft.getInstance().getTextureManager().getTexture(texture, null)).getPixels().getPixelRGBA(x, y);
        return abgr & 0xFF00FF00 | (abgr & 0xFF) << 16 | (abgr >> 16) & 0xFF;
    }

    /** The texture of the only batch drawn with the named render type. */
    public static ResourceLocation texture(List<MultiBufferSource.BufferSource.Batch> batches, String type) {
        List<MultiBufferSource.BufferSource.Batch> found = drawn(batches, type);
        if (found.size() != 1) throw new AssertionError(found.size() + " batches of " + type);
        return found.get(0).renderType().texture().orElseThrow();
    }

    /** Vertex positions, rounded so that equal ones from different code compare equal. */
    public static List<String> positions(List<BufferBuilder.Vertex> vertices) {
        return vertices.stream().map(v -> String.format("%.4f %.4f %.4f", v.x(), v.y(), v.z())).toList();
    }
}
