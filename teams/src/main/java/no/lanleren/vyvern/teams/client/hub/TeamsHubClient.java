/*
 * Registers the five Vyvern Teams hub panels with VyvernHub during client setup, on the client
 * side only through the mod event bus. enqueueWork defers the registration onto the main thread
 * instead of the parallel setup thread.
 */
package no.lanleren.vyvern.teams.client.hub;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

import no.lanleren.vyvern.bridge.client.hub.VyvernHub;

/**
 * Vyvern Teams — hub side. Registers this mod's panels with the hub on client setup.
 */
@EventBusSubscriber(modid = "vyvern_teams", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class TeamsHubClient {
    private TeamsHubClient() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            VyvernHub.register(new TeamPanel());
            VyvernHub.register(new MembersPanel());
            VyvernHub.register(new ClaimsPanel());
            VyvernHub.register(new AdminPanel());
            VyvernHub.register(new PregenPanel());
        });
    }
}
