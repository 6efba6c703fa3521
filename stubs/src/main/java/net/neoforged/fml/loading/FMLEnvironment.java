// Stand-in of NeoForge's FMLEnvironment: the physical side, set by the loader before mods load.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
