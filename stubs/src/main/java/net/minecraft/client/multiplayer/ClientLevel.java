// Stand-in of Minecraft's ClientLevel: its game time, one step per client tick, and the particle
// storms spawned in it.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import com.cobblemon.mod.common.client.particle.ParticleStorm;

public class ClientLevel {
    private long gameTime;
    private final List<ParticleStorm> storms = new ArrayList<>();

    public long getGameTime() { return gameTime; }
    public void tickTime() { gameTime++; }

    public void addParticle(ParticleStorm storm) { storms.add(storm); }

    /** The storms spawned in this level that are still alive. */
    public List<ParticleStorm> aliveStorms() {
        storms.removeIf(storm -> !storm.isAlive());
        return storms;
    }
}
