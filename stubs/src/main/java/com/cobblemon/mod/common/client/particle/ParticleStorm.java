// Stand-in of Cobblemon's ParticleStorm: an emitter created at a position in a level, alive from
// spawn() until remove() or until its lifetime in ticks has passed by the level's game time.
package com.cobblemon.mod.common.client.particle;

import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions;
import com.cobblemon.mod.common.client.render.MatrixWrapper;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

public class ParticleStorm {
    public static final Companion Companion = new Companion();

    private final ClientLevel world;
    private final BedrockParticleOptions effect;
    private final MatrixWrapper attachedMatrix = new MatrixWrapper();
    private long spawnTime;
    private boolean spawned;
    private boolean removed;

    private ParticleStorm(ClientLevel world, BedrockParticleOptions effect) {
        this.world = world;
        this.effect = effect;
    }

    public BedrockParticleOptions getEffect() { return effect; }
    public MatrixWrapper getAttachedMatrix() { return attachedMatrix; }

    /**
     * Here spawning only records the game time and hands the storm to the level, and no particles
     * are emitted. Cobblemon's storm spawns particles as it ticks.
     */
    public void spawn() {
        spawned = true;
        spawnTime = world.getGameTime();
        world.addParticle(this);
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return spawned && !removed && world.getGameTime() - spawnTime < Math.round(effect.getLifetimeSeconds() * 20F);
    }

    public static final class Companion {
        private Companion() {}

        public ParticleStorm createAtPosition(ClientLevel world, BedrockParticleOptions effect, Vec3 position) {
            ParticleStorm storm = new ParticleStorm(world, effect);
            storm.attachedMatrix.updatePosition(position);
            return storm;
        }
    }
}
