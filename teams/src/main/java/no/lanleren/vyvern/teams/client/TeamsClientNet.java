package no.lanleren.vyvern.teams.client;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import no.lanleren.vyvern.teams.net.OpenChunkMapPayload;

/** Client-side entry point for the teams S2C chunk map packet. Client only. */
public final class TeamsClientNet {
    private TeamsClientNet() {
    }

    /** Refreshes an open chunk map in place, otherwise opens one with the new data. */
    public static void onOpenChunkMap(OpenChunkMapPayload payload, IPayloadContext ctx) {
        // TeamsNet does not queue this, so the screen work is moved onto the client thread here.
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen instanceof ChunkMapScreen open) {
                open.update(payload);
            } else {
                mc.setScreen(new ChunkMapScreen(payload));
            }
        });
    }
}
