package no.lanleren.vyvern.mine.client;

import no.lanleren.vyvern.mine.net.VeinConfigPayload;

/**
 * Live vein-mine config, client side: seeded by the server payload on login,
 * updated on every config change ({@link no.lanleren.vyvern.mine.VeinMineService}
 * pushes to every connected player whose client has the channel). Defaults
 * mirror the server's defaults so the preview works even before the first
 * payload arrives.
 */
public final class ClientVeinConfig {

    /**
     * Volatile so values written by apply are seen by the threads reading them. The three fields
     * are written one after another, not as a unit.
     */
    private static volatile int maxBlocks = 64;
    private static volatile boolean requireCorrectTool = true;
    private static volatile boolean allowDiagonals = true;

    private ClientVeinConfig() {}

    public static void apply(VeinConfigPayload payload) {
        // Each field is replaced as received; no range check happens here.
        maxBlocks = payload.maxBlocks();
        requireCorrectTool = payload.requireCorrectTool();
        allowDiagonals = payload.allowDiagonals();
    }

    public static int maxBlocks() {
        return maxBlocks;
    }

    public static boolean requireCorrectTool() {
        return requireCorrectTool;
    }

    public static boolean allowDiagonals() {
        return allowDiagonals;
    }
}
