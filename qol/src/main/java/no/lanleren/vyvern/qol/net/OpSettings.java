package no.lanleren.vyvern.qol.net;

import com.google.gson.JsonObject;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;

import no.lanleren.vyvern.bridge.bus.VyvernBus;
import no.lanleren.vyvern.bridge.notice.Notices;

/**
 * Server-side OP actions for the "OP settings" panel. All state is read/changed on the
 * server from the authenticated player; the panel only renders these values.
 *
 * <p>Each action is an allow-listed key in a {@link OpActionPayload}; {@link #apply} is
 * the single dispatcher and the only place settings change, and it checks {@link #isOp}
 * itself, so a non-OP can never change anything.
 */
public final class OpSettings {

    /**
     * Level passed to hasPermissions. This is stricter than the level 2 that QolHub needs for warp
     * and spawn management.
     */
    private static final int OP_LEVEL = 4;
    private static final int MIN_VIEW = 3;
    private static final int MAX_VIEW = 32;

    private OpSettings() {}

    /** Whether this player has the server-operator level the panel requires. */
    public static boolean isOp(ServerPlayer player) {
        return player.hasPermissions(OP_LEVEL);
    }

    /** Current values of every editable setting, for the panel to render. */
    public static OpenOpPanelPayload snapshot(MinecraftServer server) {
        var rules = server.getGameRules();
        return new OpenOpPanelPayload(
                server.getWorldData().getDifficulty().getId(),
                server.isPvpAllowed(),
                server.getPlayerList().getViewDistance(),
                rules.getBoolean(GameRules.RULE_KEEPINVENTORY),
                rules.getBoolean(GameRules.RULE_MOBGRIEFING),
                rules.getBoolean(GameRules.RULE_DAYLIGHT));
    }

    /**
     * Apply one action. Returns true if it was recognised and carried out; false
     * for an unknown key or a non-operator (no state change either way).
     */
    public static boolean apply(ServerPlayer player, String key, String value) {
        MinecraftServer server = player.getServer();
        // Without a server nothing is changed, and the action counts as not applied.
        if (server == null || !isOp(player)) return false; // re-check: never trust the label

        switch (key) {
            // Text that isn't an integer falls back to id 2.
            case "difficulty" -> server.setDifficulty(Difficulty.byId(parseInt(value, 2)), true);
            // Only the exact text "on" enables, and any other value, including empty, disables.
            // The three game rules below follow the same rule.
            case "pvp" -> server.setPvpAllowed("on".equals(value));
            // Non-numbers fall back to 10, then the value is clamped: "50" becomes 32 and "1"
            // becomes 3.
            case "viewDistance" -> server.getPlayerList()
                    .setViewDistance(clamp(parseInt(value, 10), MIN_VIEW, MAX_VIEW));
            case "keepInventory" -> setRule(server, GameRules.RULE_KEEPINVENTORY, "on".equals(value));
            case "mobGriefing" -> setRule(server, GameRules.RULE_MOBGRIEFING, "on".equals(value));
            case "daylightCycle" -> setRule(server, GameRules.RULE_DAYLIGHT, "on".equals(value));
            // This only publishes the request; the empty object carries no data.
            case "restart" -> VyvernBus.get().publish("restart.request", new JsonObject());
            // The value is passed on unchanged as the message text.
            case "broadcast" -> Notices.broadcast(server, value, "info", Notices.DEFAULT_SECONDS);
            default -> { return false; }
        }
        return true;
    }

    private static void setRule(MinecraftServer server, GameRules.Key<GameRules.BooleanValue> key, boolean v) {
        // Passing the server lets the rule's change callback run.
        server.getGameRules().getRule(key).set(v, server);
    }

    private static int parseInt(String s, int fallback) {
        // Null or malformed text gives the fallback instead of throwing.
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return fallback; }
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
