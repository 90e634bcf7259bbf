/*
 * Handles the two server-to-client packets that open a screen. Each handler queues work that
 * replaces the current client screen with one built from the payload's values.
 */
package no.lanleren.vyvern.qol.client;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import no.lanleren.vyvern.qol.net.OpenOpPanelPayload;
import no.lanleren.vyvern.qol.net.OpenVotePayload;

/** Client-side entry points for QoL's server-to-client screen-opening packets. */
public final class ClientNet {

    private ClientNet() {
    }

    public static void onOpenVote(OpenVotePayload payload, IPayloadContext context) {
        // The screen is not set directly in the handler: enqueueWork defers setScreen to the
        // client's main thread, where screen changes belong.
        context.enqueueWork(() -> Minecraft.getInstance().setScreen(
                new VoteScreen(payload.votes(), payload.needed(), payload.online())));
    }

    public static void onOpenPanel(OpenOpPanelPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> Minecraft.getInstance().setScreen(new OpPanelScreen(payload)));
    }
}
