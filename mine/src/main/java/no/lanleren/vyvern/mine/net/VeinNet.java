package no.lanleren.vyvern.mine.net;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import no.lanleren.vyvern.mine.VeinAdmin;
import no.lanleren.vyvern.mine.VeinMineState;
import no.lanleren.vyvern.mine.client.ClientVeinConfig;

/**
 * Vein-mine networking: the key state ({@link VeinStatePayload}) and the
 * operator's max-size change ({@link VeinAdminPayload}) go to the server; the
 * config mirror ({@link VeinConfigPayload}) goes to the client, where it is
 * handled behind a {@code Dist.CLIENT} guard.
 */
public final class VeinNet {

    private VeinNet() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // Version "1" must match on both ends. optional() lets clients without the mod connect,
        // which is why the server only sends the config where the channel exists.
        PayloadRegistrar registrar = event.registrar("1").optional();
        registrar.playToServer(VeinStatePayload.TYPE, VeinStatePayload.STREAM_CODEC, VeinNet::onState);
        registrar.playToServer(VeinAdminPayload.TYPE, VeinAdminPayload.STREAM_CODEC, VeinNet::onAdmin);
        registrar.playToClient(VeinConfigPayload.TYPE, VeinConfigPayload.STREAM_CODEC, VeinNet::onConfigClient);
    }

    private static void onState(VeinStatePayload payload, IPayloadContext context) {
        // Queued onto the server thread, so the flag changes between breaks, never during one.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                VeinMineState.setActive(player.getUUID(), payload.active());
            }
        });
    }

    private static void onAdmin(VeinAdminPayload payload, IPayloadContext context) {
        // handleSetMaxBlocks does its own operator check; a sender that isn't a server player is
        // dropped without a reply.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                VeinAdmin.handleSetMaxBlocks(player, payload);
            }
        });
    }

    private static void onConfigClient(VeinConfigPayload payload, IPayloadContext context) {
        // ClientVeinConfig is client-side; the dist check keeps a dedicated server from touching it.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            context.enqueueWork(() -> ClientVeinConfig.apply(payload));
        }
    }
}
