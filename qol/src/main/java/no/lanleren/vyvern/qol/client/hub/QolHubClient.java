/*
 * Registers the three QoL hub panels with the Vyvern Hub during client setup.
 */
package no.lanleren.vyvern.qol.client.hub;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

import no.lanleren.vyvern.bridge.client.hub.VyvernHub;

/** Registers QoL's Vyvern Hub sections. */
@EventBusSubscriber(modid = "vyvern_qol", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class QolHubClient {

    private QolHubClient() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Registration is queued through enqueueWork, so it runs on the main thread rather than
        // inside the parallel setup event.
        event.enqueueWork(() -> {
            VyvernHub.register(new HomesPanel());
            VyvernHub.register(new WarpsPanel());
            VyvernHub.register(new TpaPanel());
        });
    }
}
