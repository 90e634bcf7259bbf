package no.lanleren.vyvern.teams.claim;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import no.lanleren.vyvern.teams.VyvernTeams;
import no.lanleren.vyvern.teams.team.TeamsData;

/**
 * Keeps chunk claims and team lifetime in lockstep: when a team is disbanded, its claims are
 * released.
 */
@EventBusSubscriber(modid = VyvernTeams.MOD_ID)
public final class ClaimLifecycle {

    private ClaimLifecycle() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        // Hooked at server start because both data sets belong to this server. The listener uses
        // mutate() so the bulk release marks vyvern_claims.dat for saving.
        TeamsData.get(server).read().onDisband(teamId ->
                ClaimsData.get(server).mutate().removeAllFor(teamId));
    }
}
