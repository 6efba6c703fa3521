/*
 * Keeps Cobblemon particle storms attached to rendered Pokémon entities, and is driven by each
 * model render. onRender asks ParticleAPI which effects apply to the entity and finds each
 * effect's scope through ParticleScopeLocator. It then turns that point into a world position and
 * reconciles one Active emitter per effect/emitter pair inside that entity's EntityParticles
 * entry. tickCleanup drops entries whose entity is gone or has lost its effects, and clear tears
 * everything down. STATES is a plain HashMap without locking, shared by all three static entry
 * points.
 */
package syvinia.minecraft.mod.morecobble.shimmer;

import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions;
import com.cobblemon.mod.common.client.particle.BedrockParticleOptionsRepository;
import com.cobblemon.mod.common.client.particle.ParticleStorm;
import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import syvinia.minecraft.mod.morecobble.api.ParticleAPI;
import syvinia.minecraft.mod.morecobble.api.ParticleEffectSpec;
import syvinia.minecraft.mod.morecobble.api.ParticleEmitter;
import syvinia.minecraft.mod.morecobble.api.ParticleScope;

public final class ParticleManager {
    /**
     * Keyed by entity UUID rather than the Pokémon's UUID. Each value owns the storms spawned for
     * that entity, so dropping an entry without removeAll would leave its storms running.
     */
    private static final Map<UUID, EntityParticles> STATES = new HashMap<>();

    private ParticleManager() {
    }

    public static void onRender(PosableModel model, RenderContext context, PoseStack stack) {
        // Exit early only when no effects are registered and nothing is live; if STATES has
        // entries the method must go on so stale storms are removed.
        if (ParticleAPI.isEmpty() && STATES.isEmpty()) {
            return;
        }
        Entity entity = context.request(RenderContext.Companion.getENTITY());
        if (!(entity instanceof PokemonEntity pokemon)) {
            return;
        }
        RenderContext.RenderState renderState = context.request(RenderContext.Companion.getRENDER_STATE());
        // A null render state counts as world rendering; any other explicit state is skipped, so
        // storms are only spawned for in-world models.
        if (renderState != null && renderState != RenderContext.RenderState.WORLD) {
            return;
        }
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        UUID entityUuid = entity.getUUID();
        ResourceLocation species = context.request(RenderContext.Companion.getSPECIES());
        UUID pokemonUuid = pokemon.getPokemon().getUuid();
        // Effects are looked up by species, entity UUID and Pokémon UUID; the list order fixes the
        // effect indices used in the emitter keys below.
        List<ParticleEffectSpec> effects = ParticleAPI.effectsFor(species, entityUuid, pokemonUuid);
        EntityParticles state = STATES.get(entityUuid);
        // With no effects this frame, remove storms from earlier frames and forget the entity.
        if (effects.isEmpty()) {
            if (state != null) {
                state.removeAll();
                STATES.remove(entityUuid);
            }
            return;
        }
        if (state == null) {
            state = new EntityParticles(entity);
            STATES.put(entityUuid, state);
        }
        // Store the current entity object each frame so tickCleanup checks the latest one.
        state.entity = entity;
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        Bone root = model.getRootPart();
        long gameTime = level.getGameTime();
        // Keys touched this frame; any existing emitter whose key is not added here is removed
        // after the loop.
        Set<Long> desired = new HashSet<>();
        for (int effectIndex = 0; effectIndex < effects.size(); effectIndex++) {
            ParticleEffectSpec effect = effects.get(effectIndex);
            Vec3 rel = ParticleScopeLocator.cameraRelative(root, effect.scope(), stack);
            // If the scope is not found in this model, its emitters never enter desired, so their
            // existing storms are removed below.
            if (rel == null) {
                continue;
            }
            // Adding the camera position turns the camera-relative point into world coordinates.
            Vec3 worldPos = new Vec3(rel.x + camera.x, rel.y + camera.y, rel.z + camera.z);
            List<ParticleEmitter> emitters = effect.emitters();
            for (int emitterIndex = 0; emitterIndex < emitters.size(); emitterIndex++) {
                ParticleEmitter emitter = emitters.get(emitterIndex);
                // Packs the effect index above bit 16 and the emitter index below it; effect 2,
                // emitter 3 gives (2 << 16) | 3 = 131075. Keys stay distinct only while emitter
                // indices are below 65536.
                long key = ((long) effectIndex << 16) | emitterIndex;
                desired.add(key);
                Active active = state.emitters.get(key);
                // Reuse the Active only if its effect id, speed and scope are unchanged; otherwise
                // its storm is removed and a fresh Active replaces it, which resets the spawn
                // timer.
                if (active == null || !active.matches(emitter, effect.scope())) {
                    if (active != null) active.removeStorm();
                    active = new Active(emitter.effect(), emitter.speed(), effect.scope());
                    state.emitters.put(key, active);
                }
                active.update(worldPos, level, gameTime);
            }
        }
        // Prune through the iterator so removing entries does not throw
        // ConcurrentModificationException.
        Iterator<Map.Entry<Long, Active>> it = state.emitters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Active> e = it.next();
            if (!desired.contains(e.getKey())) {
                e.getValue().removeStorm();
                it.remove();
            }
        }
    }

    /**
     * Removes entities that were removed or lost their effects, even when onRender is no longer
     * called for them.
     */
    public static void tickCleanup() {
        if (STATES.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<UUID, EntityParticles>> it = STATES.entrySet().iterator();
        while (it.hasNext()) {
            EntityParticles state = it.next().getValue();
            // A non-Pokémon entity counts as gone only when it is null or removed. For a Pokémon,
            // the species comes from its Pokémon data, not from a render context.
            boolean gone = state.entity == null
                    || state.entity.isRemoved()
                    || (state.entity instanceof PokemonEntity p
                    && ParticleAPI.effectsFor(p.getPokemon().getSpecies().getResourceIdentifier(),
                    state.entity.getUUID(), p.getPokemon().getUuid()).isEmpty());
            if (gone) {
                state.removeAll();
                it.remove();
            }
        }
    }

    /**
     * Removes every storm and empties STATES.
     */
    public static void clear() {
        for (EntityParticles state : STATES.values()) {
            state.removeAll();
        }
        STATES.clear();
    }

    /**
     * Per-entity record holding the latest entity seen and its live emitters, keyed by the packed
     * effect/emitter index.
     */
    private static final class EntityParticles {
        private Entity entity;
        private final Map<Long, Active> emitters = new HashMap<>();

        EntityParticles(Entity entity) {
            this.entity = entity;
        }

        void removeAll() {
            for (Active active : emitters.values()) {
                active.removeStorm();
            }
            emitters.clear();
        }
    }

    /**
     * One emitter slot: the configuration it was built from and the storm it currently owns.
     */
    private static final class Active {
        private final ResourceLocation effectId;
        private final float speed;
        private final ParticleScope scope;
        private ParticleStorm storm;
        /**
         * Only read once storm is non-null, and the first spawn sets it at that point, so the
         * subtraction never starts from MIN_VALUE.
         */
        private long lastSpawnTick = Long.MIN_VALUE;

        Active(ResourceLocation effectId, float speed, ParticleScope scope) {
            this.effectId = effectId;
            this.speed = speed;
            this.scope = scope;
        }

        /**
         * Float.compare treats NaN as equal to itself, so an unchanged NaN speed still matches
         * instead of rebuilding every frame.
         */
        boolean matches(ParticleEmitter emitter, ParticleScope scope) {
            return this.effectId.equals(emitter.effect())
                    && Float.compare(this.speed, emitter.speed()) == 0
                    && this.scope.equals(scope);
        }

        void update(Vec3 worldPos, ClientLevel level, long gameTime) {
            // While its storm is alive, the emitter just moves the storm to follow the entity and
            // spawns nothing new.
            if (storm != null && storm.isAlive()) {
                storm.getAttachedMatrix().updatePosition(worldPos);
                return;
            }
            // Ticks between respawns are 20 / speed, rounded, with a minimum of 1. Speed 0.5 gives
            // 40, speed 4 gives 5, and speed 100 rounds 0.2 to 0, which is raised to 1. A speed of
            // zero or below gives 0, so a dead storm is replaced on the next update.
            long interval = speed <= 0F ? 0L : Math.max(1L, Math.round(20.0D / speed));
            // The wait only applies after a storm has existed and died; the first spawn happens at
            // once.
            if (storm != null && gameTime - lastSpawnTick < interval) {
                return;
            }
            BedrockParticleOptions effect = BedrockParticleOptionsRepository.INSTANCE.getEffect(effectId);
            // With an unknown effect id nothing spawns, and the spawn is tried again on later
            // frames.
            if (effect == null) {
                return;
            }
            ParticleStorm spawned = ParticleStorm.Companion.createAtPosition(level, effect, worldPos);
            MatrixWrapper wrapper = spawned.getAttachedMatrix();
            // The attached matrix is set to identity and then positioned, so the storm sits at
            // worldPos with no inherited rotation.
            wrapper.updateMatrix(new Matrix4f());
            wrapper.updatePosition(worldPos);
            spawned.spawn();
            this.storm = spawned;
            this.lastSpawnTick = gameTime;
        }

        /**
         * Safe to call repeatedly, because storm is cleared after removal.
         */
        void removeStorm() {
            if (storm != null) {
                storm.remove();
                storm = null;
            }
        }
    }
}
