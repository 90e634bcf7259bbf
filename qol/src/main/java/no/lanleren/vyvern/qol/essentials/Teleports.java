package no.lanleren.vyvern.qol.essentials;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The one way Vyvern QoL moves players (homes, warps, spawn, tpa, /back). Every move records
 * the spot left with {@link Back#record}, so /back works after any of them; /back then puts its
 * own entry back, so a repeated /back returns to the same spot.
 */
public final class Teleports {

    private Teleports() {}

    /** Where the player stands now, with facing, in their current dimension. */
    public static HomeLocation currentLocation(ServerPlayer player) {
        return new HomeLocation(player.level().dimension().location().toString(),
                player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
    }

    /** The loaded level with this dimension id (e.g. "minecraft:the_nether"), or null. */
    public static ServerLevel levelOf(MinecraftServer server, String dimension) {
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().location().toString().equals(dimension)) return level;
        }
        return null;
    }

    /**
     * Moves the player to {@code target}, across dimensions if needed.
     *
     * @return false, without moving or recording anything, when the target's level isn't loaded
     */
    public static boolean teleport(ServerPlayer player, HomeLocation target) {
        MinecraftServer server = player.getServer();
        ServerLevel level = server == null ? null : levelOf(server, target.dimension());
        if (level == null) return false;
        // Recorded before the move, so this is the spot being left.
        Back.record(player.getUUID(), currentLocation(player));
        player.teleportTo(level, target.x(), target.y(), target.z(), target.yaw(), target.pitch());
        return true;
    }
}
