package no.lanleren.vyvern.mine;

import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import no.lanleren.vyvern.bridge.config.CompanionConfigStore;
import no.lanleren.vyvern.mine.net.VeinAdminPayload;

/**
 * Server-side handling for the operator "set vein max blocks" control:
 * permission check, clamp to a safe range, apply the change to the vein-mine
 * config, and confirm back to the player.
 */
public final class VeinAdmin {

    public static final int MIN_MAX_BLOCKS = 1;
    public static final int MAX_MAX_BLOCKS = 4096;

    private VeinAdmin() {}

    public static void handleSetMaxBlocks(ServerPlayer player, VeinAdminPayload payload) {
        // Level 2 is the operator level. Anyone below it gets a message and the config is left
        // unchanged.
        if (!player.hasPermissions(2)) {
            player.sendSystemMessage(Component.literal("Only operators can change vein-mine settings."));
            return;
        }
        // Out-of-range requests are pulled into 1..4096 before reaching the config. For example, 0
        // becomes 1 and 10000 becomes 4096.
        int clamped = Math.max(MIN_MAX_BLOCKS, Math.min(MAX_MAX_BLOCKS, payload.maxBlocks()));
        JsonObject patch = new JsonObject();
        patch.addProperty("maxBlocks", clamped);
        CompanionConfigStore.apply("veinmine", patch);
        player.sendSystemMessage(Component.literal("Vein-mine max blocks set to " + clamped + "."));
    }
}
