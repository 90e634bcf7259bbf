/*
 * Keeps the engine and team activity in step with the store. On server start every stored chunk is
 * forced in the engine again. Login and logout store the current time as the team's last-online
 * time. Every 6000 server ticks, sweep first stamps teams that have members online, then releases
 * idle teams and clears the engine flag for each chunk it returns.
 */
package no.lanleren.vyvern.teams.forceload;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import no.lanleren.vyvern.teams.team.Team;
import no.lanleren.vyvern.teams.team.TeamsData;

/**
 * Bridges {@link ForceLoadStore} to the engine: reapplying forces on start,
 * sweeping inactive teams, and marking teams online on login/logout.
 */
@EventBusSubscriber(modid = "vyvern_teams")
public final class ForceLoadService {
    /** Sweep every ~5 minutes (6000 ticks). Auto-unload is measured in days, so this is plenty. */
    private static final int SWEEP_INTERVAL_TICKS = 6000;

    /**
     * Counts server ticks since the last sweep.
     */
    private static int tickCounter;

    private ForceLoadService() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        // Reapply every stored force-load to the engine.
        for (ForcedChunk fc : ForceLoadData.get(server).read().all()) {
            // If no level matches the stored dim, apply does nothing and the entry stays in the
            // store.
            ForceLoads.apply(server, fc.dim(), fc.chunk(), true);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Any entity that is not a ServerPlayer becomes null, which markOnline ignores.
        markOnline(event.getEntity() instanceof ServerPlayer p ? p : null);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout also stamps the time, so the idle period is measured from the last logout.
        markOnline(event.getEntity() instanceof ServerPlayer p ? p : null);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // With pre-increment, the first sweep runs on the 6000th tick and the counter then
        // restarts; at 20 ticks per second that is every five minutes.
        if (++tickCounter < SWEEP_INTERVAL_TICKS) {
            return;
        }
        tickCounter = 0;
        sweep(event.getServer());
    }

    private static void markOnline(ServerPlayer player) {
        if (player == null) {
            return;
        }
        MinecraftServer server = player.getServer();
        Team team = TeamsData.get(server).read().teamOf(player.getUUID());
        // Players without a team leave nothing to stamp.
        if (team != null) {
            ForceLoadData.get(server).mutate().markOnline(team.id(), System.currentTimeMillis());
        }
    }

    private static void sweep(MinecraftServer server) {
        long now = System.currentTimeMillis();
        // A single mutate() marks the data dirty once for all changes made in this sweep.
        ForceLoadStore store = ForceLoadData.get(server).mutate();

        // Teams with a member currently online count as active now.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Team team = TeamsData.get(server).read().teamOf(player.getUUID());
            if (team != null) {
                store.markOnline(team.id(), now);
            }
        }

        // With the default 7 days (604,800,000 ms), a team last seen 8 days ago is released. A
        // team with no last-online entry is kept.
        for (ForcedChunk fc : store.releaseInactive(now, ForceLoads.autoUnloadMillis())) {
            ForceLoads.apply(server, fc.dim(), fc.chunk(), false);
        }
    }
}
