/*
 * A server-to-client notice carrying a message, a kind string and a duration in ticks, serialized
 * field by field. BridgeNet registers it as play-to-client and hands it to client code only on the
 * client side.
 */
package no.lanleren.vyvern.bridge.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server to client toast-style notification: a message, a {@code kind} and a
 * display duration in ticks.
 */
public record NoticePayload(String message, String kind, int durationTicks)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<NoticePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("vyvern_bridge", "notice"));

    /**
     * Fields are encoded in declaration order, with the duration as a VarInt, so a small count
     * like 60 takes one byte. Decoding rebuilds the record through its canonical constructor.
     */
    public static final StreamCodec<ByteBuf, NoticePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, NoticePayload::message,
            ByteBufCodecs.STRING_UTF8, NoticePayload::kind,
            ByteBufCodecs.VAR_INT, NoticePayload::durationTicks,
            NoticePayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
