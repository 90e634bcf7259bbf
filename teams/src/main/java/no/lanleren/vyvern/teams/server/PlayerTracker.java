package no.lanleren.vyvern.teams.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import no.lanleren.vyvern.bridge.bus.VyvernBus;
import no.lanleren.vyvern.teams.net.MapPlayers;
import no.lanleren.vyvern.teams.team.Team;
import no.lanleren.vyvern.teams.team.TeamStore;
import no.lanleren.vyvern.teams.team.TeamsData;

/**
 * Keeps {@link PlayerPositionStore} current and feeds the dashboard's player markers.
 *
 * <p>Every {@link #INTERVAL_TICKS} ticks, while the bus is enabled, online positions are recorded
 * and published together with the most recently seen offline players. Positions are also recorded
 * at logout.
 */
@EventBusSubscriber(modid = "vyvern_teams")
public final class PlayerTracker {

    /** Publish cadence in ticks (1s). */
    private static final int INTERVAL_TICKS = 20;
    /** Most offline players included in one publish. */
    private static final int OFFLINE_LIMIT = 50;

    /**
     * Incremented on every server tick, even while the bus is disabled, so publishing keeps a
     * steady 20-tick cadence.
     */
    private static int tickCounter;

    private PlayerTracker() {}

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // The first publish happens on the 20th tick after start.
        if (++tickCounter < INTERVAL_TICKS) {
            return;
        }
        tickCounter = 0;
        // Checked after the reset, so a disabled bus does not build up a backlog of publishes.
        if (!VyvernBus.get().isEnabled()) {
            return;
        }
        publish(event.getServer());
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        // This is the only path that records positions while the bus is disabled, because
        // publish() is skipped then.
        record(PlayerPositionsData.get(server).mutate(), player);
    }

    private static void publish(MinecraftServer server) {
        // One timestamp for the whole snapshot; record() takes its own time for each stored entry.
        long now = System.currentTimeMillis();
        TeamStore teams = TeamsData.get(server).read();
        // Uses mutate() because every online player is recorded below, so the data is marked dirty
        // on each publish.
        PlayerPositionStore positions = PlayerPositionsData.get(server).mutate();

        List<MapPlayers.Online> online = new ArrayList<>();
        Set<UUID> onlineIds = new HashSet<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            onlineIds.add(player.getUUID());
            record(positions, player); // keep the store current on every publish, not only at logout
            online.add(new MapPlayers.Online(
                    player.getGameProfile().getName(),
                    player.getUUID(),
                    player.level().dimension().location().toString(),
                    player.blockPosition().getX(),
                    player.blockPosition().getZ(),
                    MapPlayers.normalizeYaw(player.getYRot()),
                    teamIdOf(teams, player.getUUID())));
        }

        List<MapPlayers.Offline> offline = new ArrayList<>();
        // Runs after all online players are collected, and onlineIds excludes them, so no player
        // appears in both lists.
        for (PlayerPositionStore.LastSeen entry : positions.offline(onlineIds, OFFLINE_LIMIT)) {
            offline.add(MapPlayers.offlineOf(entry, teamIdOf(teams, entry.uuid())));
        }

        VyvernBus.get().publish("map.players", MapPlayers.build(now, online, offline));
    }

    private static void record(PlayerPositionStore positions, ServerPlayer player) {
        positions.update(
                player.getUUID(),
                player.getGameProfile().getName(),
                player.level().dimension().location().toString(),
                player.blockPosition().getX(),
                player.blockPosition().getZ(),
                System.currentTimeMillis());
    }

    /**
     * The team id to show for a player, or null when they are teamless or in a team without a name.
     */
    private static UUID teamIdOf(TeamStore teams, UUID player) {
        Team team = teams.teamOf(player);
        // Teams without a name are hidden, so their members show as teamless.
        return team != null && team.named() ? team.id() : null;
    }
}
