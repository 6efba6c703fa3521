/*
 * Writes a startup banner to the log: init is the one entry point, and it logs the fixed text from
 * getWelcomeMessage at info level through a logger named after the mod id.
 */
package syvinia.minecraft.mod.morecobble;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MoreCobble {
    public static final String MOD_ID = "morecobble";  // 模组ID
    /**
     * MOD_ID is a compile-time constant, so it is already set when this static logger is created,
     * even though both are static fields of the same class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(MoreCobble.MOD_ID);
    public static void init(){
        // Nothing guards against repeat calls, so each call to init writes the whole banner again.
        LOGGER.info(getWelcomeMessage());
    }
    private static String getWelcomeMessage() {
        // Returns one constant literal, so nothing is built at runtime; the leading and trailing
        // blank lines keep the multi-line banner apart from the logger's prefix and from the next
        // log entry.
        return "\n\n\n\u00a7e          _____\u00a7a            _____          \n\u00a7e         /\\    \\\u00a7a          /\\    \\         \n\u00a7e        /::\\____\\\u00a7a        /::\\    \\        \n\u00a7e       /:::/    /\u00a7a       /::::\\    \\       \n\u00a7e      /:::/    /\u00a7a       /::::::\\    \\      \n\u00a7e     /:::/    /\u00a7a       /:::/\\:::\\    \\     \n\u00a7e    /:::/    /\u00a7a       /:::/  \\:::\\    \\    \n\u00a7e   /:::/    /\u00a7a       /:::/    \\:::\\    \\   \n\u00a7e  /:::/    /\u00a7a       /:::/    / \\:::\\    \\  \n\u00a7e /:::/    /\u00a7a       /:::/    /   \\:::\\    \\ \n\u00a7e/:::/____/\u00a7a       /:::/____/     \\:::\\____\\\n\u00a7e\\:::\\    \\\u00a7a       \\:::\\    \\      \\::/    /\n\u00a7e \\:::\\    \\\u00a7a       \\:::\\    \\      \\/____/ \n\u00a7e  \\:::\\    \\\u00a7a       \\:::\\    \\             \n\u00a7e   \\:::\\    \\\u00a7a       \\:::\\    \\            \n\u00a7e    \\:::\\    \\\u00a7a       \\:::\\    \\           \n\u00a7e     \\:::\\    \\\u00a7a       \\:::\\    \\          \n\u00a7e      \\:::\\    \\\u00a7a       \\:::\\    \\         \n\u00a7e       \\:::\\____\\\u00a7a       \\:::\\____\\        \n\u00a7e        \\::/    /\u00a7a        \\::/    /        \n\u00a7e         \\/____/\u00a7a          \\/____/         \n\n\n \u00a7f[\u00a7aMoreCobble\u00a7f]\u00a7b\u6b22\u8fce\u4f7f\u7528 \u00a77MoreCobble \u00a7b\u6a21\u7ec4\n \u00a7f[\u00a7aMoreCobble\u00a7f]\u00a7b\u4f5c\u8005: \u00a7f[\u00a7cExampleAuthor, \u00a7cSampleDev\u00a7f] \u00a7b\u611f\u8c22\u60a8\u7684\u652f\u6301\n \u00a7f[\u00a7aMoreCobble\u00a7f]\u00a7b\u52a0\u5165\u5b98\u65b9\u63d2\u4ef6\u4ea4\u6d41\u7fa4: \u00a7f100000000\u00a7b \u5feb\u901f\u53cd\u9988\u95ee\u9898\u548c\u9700\u6c42\n \u00a7f[\u00a7aMoreCobble\u00a7f]\u00a7b\u5b98\u65b9\u63d2\u4ef6\u4ea4\u6d41\u7fa4\u6709\u8bb8\u591a\u6709\u8da3\u7684\u5c0f\u63d2\u4ef6\u7b49\u60a8\u6765\u83b7\u53d6\u54df\uff01\n\n";
    }
}
