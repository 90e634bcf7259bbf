package no.lanleren.vyvern.bridge.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

import no.lanleren.vyvern.bridge.net.HubStatePayload;

/**
 * Adds the {@link HubButton} to the player inventory screen — both the survival
 * inventory and the creative inventory — but only when the connected server
 * speaks the Vyvern Bridge protocol.
 *
 * <p>The client-side detection only controls button visibility.
 */
@EventBusSubscriber(modid = "vyvern_bridge", value = Dist.CLIENT)
public final class HubInventoryButton {

    private HubInventoryButton() {}

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // The pattern binding gives access to the gui left/top and xSize used for placement.
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) return;
        // Only the survival and creative inventories get the button; other container screens never
        // do.
        if (!(screen instanceof InventoryScreen || screen instanceof CreativeModeInventoryScreen)) return;
        // This is rechecked on every screen init, so joining a different server updates
        // visibility.
        if (!serverSpeaksHub()) return; // silently absent on vanilla servers

        // Just outside the screen's top-right corner — never overlaps slots.
        int x = screen.getGuiLeft() + screen.getXSize() - HubButton.SIZE;
        // This leaves a 1 px gap above the container's top edge, and x right-aligns the button
        // with the container's right edge.
        int y = screen.getGuiTop() - HubButton.SIZE - 1;

        event.addListener(new HubButton(x, y));
    }

    /** True iff the active connection advertises the {@link HubStatePayload} channel. */
    private static boolean serverSpeaksHub() {
        Minecraft mc = Minecraft.getInstance();
        // getConnection() is null outside a world, and that counts as no hub support.
        return mc.getConnection() != null
                && mc.getConnection().hasChannel(HubStatePayload.TYPE);
    }
}
