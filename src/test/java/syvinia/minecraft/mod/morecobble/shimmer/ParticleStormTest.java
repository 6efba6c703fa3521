/*
 * Tests the particle storms spawned for a Pokémon's particle effects: where they anchor, how they
 * follow the entity, when they respawn and when they go away. Each test gets a new ClientLevel and
 * entity, and clear afterwards drops every effect and every storm. set replaces the species'
 * effect with a single emitter. assertAt compares a storm's attached origin to within 1e-4 blocks.
 */
package syvinia.minecraft.mod.morecobble.shimmer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.cobblemon.mod.common.client.gui.summary.widgets.PartySlotWidget;
import com.cobblemon.mod.common.client.particle.BedrockParticleOptionsRepository;
import com.cobblemon.mod.common.client.particle.ParticleStorm;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.ClientHost;
import syvinia.minecraft.mod.morecobble.TestWorld;
import syvinia.minecraft.mod.morecobble.api.ParticleAPI;
import syvinia.minecraft.mod.morecobble.api.ParticleEffectSpec;
import syvinia.minecraft.mod.morecobble.api.ParticleEmitter;
import syvinia.minecraft.mod.morecobble.api.ParticleScope;

/** Particle storms anchored on the model, followed, respawned and cleaned up. */
class ParticleStormTest {
    static final ResourceLocation SPARK = ResourceLocation.parse("test:spark");
    PokemonEntity entity;

    @BeforeAll
    static void start() throws Exception {
        TestWorld.start();
    }

    @BeforeEach
    void newWorld() {
        // A new level per test keeps an earlier test's storms out of alive().
        Minecraft.getInstance().level = new ClientLevel();
        entity = TestWorld.pokemonEntity();
    }

    @AfterEach
    void clear() {
        ParticleAPI.clearAll();
        ParticleManager.clear();
    }

    static void set(ParticleScope scope, ResourceLocation effect, float speed) {
        ParticleAPI.setSpeciesEffects(TestWorld.SPECIES, ParticleEffectSpec.of(scope, ParticleEmitter.of(effect, speed)));
    }

    static List<ParticleStorm> alive() {
        return Minecraft.getInstance().level.aliveStorms();
    }

    static void assertAt(double x, double y, double z, ParticleStorm storm) {
        Vec3 at = storm.getAttachedMatrix().getOrigin();
        assertEquals(x, at.x, 1e-4);
        assertEquals(y, at.y, 1e-4);
        assertEquals(z, at.z, 1e-4);
    }

    @Test
    void stormSpawnsAtTheScopesWorldPositionAndFollowsIt() {
        set(ParticleScope.whole(), SPARK, 1);
        ClientHost.drawWorld(entity);
        // The whole-model scope anchors at the entity's own position, 10, 64, 10.
        assertAt(10, 64, 10, alive().get(0));
        set(ParticleScope.bone("head"), SPARK, 1);
        ClientHost.drawWorld(entity);
        // Switching the scope to the head bone leaves one storm, not two, and it sits half a block
        // up at the bone.
        assertEquals(1, alive().size());
        assertAt(10, 64.5, 10, alive().get(0));
        // the ear's cube spans (1, 12, 0) to (2, 14, 1) pixels: its centre
        set(ParticleScope.cube("ear", 0), SPARK, 1);
        ClientHost.drawWorld(entity);
        ParticleStorm storm = alive().get(0);
        // Pixels become blocks by dividing by 16: x 10 + 1.5 / 16 = 10.09375, y 64 + 13 / 16 =
        // 64.8125, z 10 + 0.5 / 16 = 10.03125.
        assertAt(10 + 1.5 / 16, 64 + 13.0 / 16, 10 + 0.5 / 16, storm);
        entity.setPos(11, 64, 10);
        ClientHost.drawWorld(entity);
        // After the entity moves one block in x, the same storm object is kept and its origin
        // moves with it, so following never respawns the storm.
        assertSame(storm, alive().get(0));
        assertAt(11 + 1.5 / 16, 64 + 13.0 / 16, 10 + 0.5 / 16, storm);
    }

    @Test
    void deadStormRespawnsNoSoonerThanTwentyOverSpeedTicksAfterTheLast() {
        set(ParticleScope.whole(), SPARK, 2);
        List<Long> spawns = new ArrayList<>();
        ParticleStorm last = null;
        // Twenty over speed is 20 / 2 = 10 ticks, so the storm that dies at tick 5 is not replaced
        // until tick 10.
        for (int tick = 0; tick < 25; tick++) {
            ClientHost.drawWorld(entity);
            List<ParticleStorm> storms = alive();
            // A spawn shows up as the first live storm being a different object from the last one
            // seen; its game time is recorded.
            if (!storms.isEmpty() && storms.get(0) != last) {
                last = storms.get(0);
                spawns.add(Minecraft.getInstance().level.getGameTime());
            }
            Minecraft.getInstance().tick();
        }
        // a spark lives 5 ticks; speed 2 gives an interval of 10
        assertEquals(List.of(0L, 10L, 20L), spawns);
    }

    @Test
    void changingSpeedOrEffectReplacesTheStorm() {
        set(ParticleScope.whole(), SPARK, 1);
        ClientHost.drawWorld(entity);
        ParticleStorm first = alive().get(0);
        set(ParticleScope.whole(), SPARK, 0.5f);
        ClientHost.drawWorld(entity);
        ParticleStorm second = alive().get(0);
        assertNotSame(first, second);
        // Changing only the speed, from 1 to 0.5, spawns a new storm and kills the old one.
        assertFalse(first.isAlive());
        set(ParticleScope.whole(), ResourceLocation.parse("test:glow"), 0.5f);
        ClientHost.drawWorld(entity);
        // Changing the effect id leaves only a storm of the new effect alive.
        assertEquals(List.of("test:glow"), alive().stream().map(s -> s.getEffect().getId().toString()).toList());
    }

    @Test
    void stormsGoWithTheirEffectsTheirEntityOrClear() {
        set(ParticleScope.whole(), SPARK, 1);
        ClientHost.drawWorld(entity);
        ParticleAPI.clearAll();
        ClientHost.drawWorld(entity);
        assertTrue(alive().isEmpty(), "removed at the next render");
        set(ParticleScope.whole(), SPARK, 1);
        ClientHost.drawWorld(entity);
        entity.discard();
        Minecraft.getInstance().tick();
        // A discarded entity's storm is removed at the next tick, without another draw of that
        // entity.
        assertTrue(alive().isEmpty(), "removed at the next tick's cleanup");
        PokemonEntity other = TestWorld.pokemonEntity();
        ClientHost.drawWorld(other);
        assertEquals(1, alive().size());
        // ParticleManager.clear removes storms at once, with no draw or tick in between.
        ParticleManager.clear();
        assertTrue(alive().isEmpty());
    }

    @Test
    void guiPassAndUnknownEffectSpawnNothing() throws Exception {
        set(ParticleScope.whole(), SPARK, 1);
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        new PartySlotWidget(entity.getPokemon()).renderWidget(new GuiGraphics(Minecraft.getInstance(), buffers), 0, 0, 0);
        assertTrue(alive().isEmpty());
        // Reloading the repository from no packs leaves SPARK unknown, and a draw with an unknown
        // effect spawns nothing.
        BedrockParticleOptionsRepository.INSTANCE.loadEffects(new MultiPackResourceManager(List.of()));
        ClientHost.drawWorld(entity);
        assertTrue(alive().isEmpty());
        BedrockParticleOptionsRepository.INSTANCE.loadEffects(new MultiPackResourceManager(
                List.of(Path.of(getClass().getResource("/pack").toURI()))));
        ClientHost.drawWorld(entity);
        // Once the pack is loaded again, the same effect spawns at the next draw, so a failed
        // lookup is not remembered.
        assertEquals(1, alive().size(), "tried again on the next frame");
    }
}
