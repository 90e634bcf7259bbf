package no.lanleren.vyvern.qol.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client -> server: one tap on the hub's QoL tab. {@code action} selects the operation
 * and {@code arg} its name/target argument. Empty when the action takes no argument
 * (e.g. {@code spawn}, {@code tpaccept}).
 *
 * <p>The server decides everything — which action, the feature/permission gates, and every
 * name — off {@code action} + {@code arg}; nothing the client sends is trusted beyond that.
 */
public record QolActionPayload(String action, String arg) implements CustomPacketPayload {

    /**
     * Dispatched to QolHub.handleAction, where an unrecognised action only gets an "Unknown
     * action." reply.
     */
    public static final Type<QolActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vyvern_qol", "qol_action"));

    /**
     * action then arg, both UTF-8 strings. The codec has no optional field, so an unused arg is
     * sent as an empty string rather than left out.
     */
    public static final StreamCodec<ByteBuf, QolActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, QolActionPayload::action,
                    ByteBufCodecs.STRING_UTF8, QolActionPayload::arg,
                    QolActionPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
