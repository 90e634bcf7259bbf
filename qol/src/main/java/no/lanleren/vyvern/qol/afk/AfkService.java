package no.lanleren.vyvern.qol.afk;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import no.lanleren.vyvern.bridge.config.VyvernConfig;

/** Drives AFK detection from real player movement, updates the tab display, and optionally kicks. */
@EventBusSubscriber(modid = "vyvern_qol")
public final class AfkService {

    /**
     * Players are sampled once every 20 server ticks, about once a second at the normal 20 TPS, so
     * idle time only advances in steps of one poll.
     */
    private static final int POLL_INTERVAL_TICKS = 20;

    /**
     * Defaults apply until the config is read: 300,000 ms (5 minutes) to go AFK, and 0 so
     * auto-kick is off. It is volatile so that a tracker replaced by rebuildFromConfig is seen by
     * the tick loop.
     */
    private static volatile AfkTracker tracker = new AfkTracker(300_000L, 0L);
    private static final Map<UUID, long[]> lastPose = new ConcurrentHashMap<>();
    private static final Set<UUID> afkPlayers = ConcurrentHashMap.newKeySet();
    private static int tickCounter;

    static {
        VyvernConfig.onChange(AfkService::rebuildFromConfig);
    }

    private AfkService() {}

    private static void rebuildFromConfig() {
        // Minutes become milliseconds, and anything below 1 is raised to 1. For example afkMinutes
        // 5 gives 300,000 ms, and 0 gives 60,000 ms.
        long afkMs = Math.max(1, VyvernConfig.get().intValue("afk", "afkMinutes", 5)) * 60_000L;
        long kickMs = VyvernConfig.get().bool("afk", "autoKick", false)
                ? Math.max(1, VyvernConfig.get().intValue("afk", "kickMinutes", 15)) * 60_000L : 0L;
        // A new tracker starts with no per-player state, so every idle clock restarts at the next
        // poll; the AFK flags stay in afkPlayers.
        tracker = new AfkTracker(afkMs, kickMs);
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        rebuildFromConfig();
        // With the poses cleared, the first poll after start counts every player as having moved.
        lastPose.clear();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!VyvernConfig.get().enabled("afk")) return;
        // The counter only advances while the feature is enabled.
        if (++tickCounter < POLL_INTERVAL_TICKS) return;
        tickCounter = 0;

        MinecraftServer server = event.getServer();
        // This is wall-clock milliseconds, the same unit as the tracker thresholds.
        long now = System.currentTimeMillis();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID id = player.getUUID();
            long[] pose = pose(player);
            long[] previous = lastPose.put(id, pose);
            // A player with no earlier sample, such as one who just joined, counts as moved, so
            // the idle clock starts here.
            boolean moved = previous == null || !Arrays.equals(previous, pose);
            AfkTracker.Transition t = moved ? tracker.active(id, now) : tracker.idleTick(id, now);
            // A tracker rebuilt from config has lost the AFK flags, so the flagged set decides:
            // moving clears the flag, and a flagged player is not announced again.
            if (moved && afkPlayers.contains(id)) t = AfkTracker.Transition.RETURNED;
            if (t == AfkTracker.Transition.BECAME_AFK && afkPlayers.contains(id)) t = AfkTracker.Transition.NONE;
            handle(server, player, t);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        // Clear all three maps so that a player who rejoins starts out active and not flagged.
        tracker.remove(id);
        lastPose.remove(id);
        afkPlayers.remove(id);
    }

    /** True while the player is currently flagged AFK by movement inactivity. */
    public static boolean isAfk(UUID id) {
        return afkPlayers.contains(id);
    }

    /** Fired for each tab-list name; AFK players show as "NAME [AFK]" in gray. */
    @SubscribeEvent
    public static void onTabListName(PlayerEvent.TabListNameFormat event) {
        if (!isAfk(event.getEntity().getUUID())) return;
        event.setDisplayName(Component.literal(event.getEntity().getGameProfile().getName() + " [AFK]")
                .withStyle(ChatFormatting.GRAY));
    }

    private static void handle(MinecraftServer server, ServerPlayer player, AfkTracker.Transition t) {
        String name = player.getGameProfile().getName();
        switch (t) {
            case BECAME_AFK -> {
                afkPlayers.add(player.getUUID());
                refreshTabName(server, player);
                broadcast(server, name + " is now AFK.");
            }
            case RETURNED -> {
                afkPlayers.remove(player.getUUID());
                refreshTabName(server, player);
                broadcast(server, name + " is no longer AFK.");
            }
            // SHOULD_KICK comes back on every idle poll past the kick threshold. The disconnect,
            // followed by logout cleanup, is what stops it.
            case SHOULD_KICK -> player.connection.disconnect(Component.literal("Kicked for being AFK."));
            default -> {
            }
        }
    }

    /** Recomputes the player's tab-list name; the game re-broadcasts it when it changed. */
    private static void refreshTabName(MinecraftServer server, ServerPlayer player) {
        player.refreshTabListName();
    }

    /**
     * Example: x = 12.34 gives 123 and yaw 45.9 gives 45. Movement within the same tenth of a
     * block or the same degree does not count.
     */
    private static long[] pose(ServerPlayer player) {
        // Quantize position to a tenth of a block so tiny jitter while idle doesn't
        // register as activity; yaw/pitch are truncated to whole degrees.
        return new long[] {Math.round(player.getX() * 10), Math.round(player.getY() * 10),
                Math.round(player.getZ() * 10), (long) player.getYRot(), (long) player.getXRot()};
    }

    private static void broadcast(MinecraftServer server, String message) {
        server.getPlayerList().broadcastSystemMessage(Component.literal(message), false);
    }
}
