package no.lanleren.vyvern.bridge.client;

import java.util.HashSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import no.lanleren.vyvern.bridge.client.hub.HubContext;
import no.lanleren.vyvern.bridge.client.hub.VyvernHubScreen;
import no.lanleren.vyvern.bridge.net.HubStatePayload;
import no.lanleren.vyvern.bridge.net.NoticePayload;

/**
 * Client-side payload handlers. Pure UI state updates run on the client thread
 * via {@code enqueueWork}; this keeps the screen in sync whenever new state
 * arrives while the screen is open.
 */
public final class BridgeClientNet {

    private BridgeClientNet() {}

    /** Server pushed new hub state — build (or update) the screen. */
    public static void onHubState(HubStatePayload payload, IPayloadContext ctx) {
        // Payloads arrive off the client thread. Screen access and setScreen must run on it, so
        // all of this work is queued.
        ctx.enqueueWork(() -> {
            // The feature list is copied into a fresh HashSet, because HubContext keeps the set by
            // reference.
            HubContext hubCtx = new HubContext(
                    payload.isOp(), new HashSet<>(payload.features()), payload.data());

            Minecraft mc = Minecraft.getInstance();
            Screen current = mc.screen;
            // An open hub always refreshes, even when open() is false. Otherwise a push opens the
            // hub only when open() is set, and it replaces whatever screen is showing.
            if (current instanceof VyvernHubScreen open) {
                open.applyState(hubCtx);             // in-place refresh
            } else if (payload.open()) {
                mc.setScreen(new VyvernHubScreen(hubCtx));
            }
        });
    }

    /** Server sent a transient overlay notification. */
    public static void onNotice(NoticePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> NoticeOverlay.show(payload));
    }
}
