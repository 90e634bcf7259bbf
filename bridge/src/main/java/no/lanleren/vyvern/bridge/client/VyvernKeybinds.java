package no.lanleren.vyvern.bridge.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import no.lanleren.vyvern.bridge.net.HubOpenRequestPayload;

/**
 * Client keybinds. Currently registers a single bind ({@code key.vyvern.hub})
 * that opens the hub from anywhere — except inside an existing GUI. Default
 * key is "unassigned", so the player must bind it in controls.
 */
@EventBusSubscriber(modid = "vyvern_bridge", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class VyvernKeybinds {

    private VyvernKeybinds() {}

    /**
     * Bound to InputConstants.UNKNOWN, so nothing fires until the player assigns a key.
     */
    public static final KeyMapping OPEN_HUB = new KeyMapping(
            "key.vyvern.hub",
            InputConstants.UNKNOWN.getValue(),
            "key.categories.vyvern");

    /**
     * Registration runs on the mod bus. The tick handler below sits in a separate class because it
     * listens on the game bus.
     */
    @SubscribeEvent
    public static void onRegister(RegisterKeyMappingsEvent event) {
        event.register(OPEN_HUB);
    }

    @EventBusSubscriber(modid = "vyvern_bridge", value = Dist.CLIENT)
    public static final class Handler {

        private Handler() {}

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            // Drains every queued press each tick. Presses made with a screen open or with no
            // player are discarded, not saved for later.
            while (OPEN_HUB.consumeClick()) {
                if (mc.player != null && mc.screen == null) {
                    ClientNet.sendToServer(HubOpenRequestPayload.INSTANCE);
                }
            }
        }
    }
}
