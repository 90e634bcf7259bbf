package no.lanleren.vyvern.teams.forceload;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import no.lanleren.vyvern.teams.claim.ClaimsData;
import no.lanleren.vyvern.teams.team.TeamsData;

/**
 * Keeps the force-load store consistent with its owners. A chunk can only stay
 * loaded while it is claimed, and disbanding a team releases all of its
 * force-loads.
 */
@EventBusSubscriber(modid = "vyvern_teams")
public final class ForceLoadLifecycle {
    private ForceLoadLifecycle() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();

        // Registered on every server start. Disbanding drops the store entries first, then the
        // engine flag for each returned chunk.
        TeamsData.get(server).read().onDisband(teamId -> {
            for (ForcedChunk fc : ForceLoadData.get(server).mutate().removeAllFor(teamId)) {
                ForceLoads.apply(server, fc.dim(), fc.chunk(), false);
            }
        });

        ClaimsData.get(server).read().onUnclaim((dim, chunk) -> {
            // The engine flag is cleared only when the store held the chunk, so chunks forced by
            // other means stay forced.
            if (ForceLoadData.get(server).mutate().releaseChunk(dim, chunk)) {
                ForceLoads.apply(server, dim, chunk, false);
            }
        });
    }
}
