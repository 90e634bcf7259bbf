/*
 * Adds the vein mine panel to the Vyvern hub, only on the client, once the client setup event
 * fires.
 */
package no.lanleren.vyvern.mine.client.hub;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

import no.lanleren.vyvern.bridge.client.hub.VyvernHub;

/** Registers the vein mine {@link VeinPanel} with the Vyvern hub. */
@EventBusSubscriber(modid = "vyvern_mine", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class VeinHubClient {
    private VeinHubClient() {}

    @SubscribeEvent
    public static void onClientSetup(final FMLClientSetupEvent event) {
        // enqueueWork runs the registration on the main thread after parallel mod setup, so the
        // hub is never changed from a worker thread.
        event.enqueueWork(() -> VyvernHub.register(new VeinPanel()));
    }
}
