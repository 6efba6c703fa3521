// Stand-in of Minecraft's Util: the millisecond clock, read from a replaceable nanosecond source.
package net.minecraft;

import java.util.function.LongSupplier;

public final class Util {
    public static LongSupplier timeSource = System::nanoTime;

    private Util() {}

    public static long getMillis() {
        return timeSource.getAsLong() / 1_000_000L;
    }
}
