// Stand-in of Architectury's Platform: answers from the ids of the mods the host loaded.
package dev.architectury.platform;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class Platform {
    private static final Set<String> MOD_IDS = new LinkedHashSet<>();

    private Platform() {}

    public static boolean isModLoaded(String id) {
        return MOD_IDS.contains(id);
    }

    /** The loaded mod ids; the host adds each mod it loads. */
    public static Collection<String> getModIds() {
        return MOD_IDS;
    }
}
