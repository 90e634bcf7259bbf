/*
 * Carries one OP settings action from the client to the server as a key and value string pair.
 * OpSettings.apply receives both strings and checks operator rights and the key itself, so any
 * strings decode here.
 */
package no.lanleren.vyvern.qol.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client -> server: run one OP action. */
public record OpActionPayload(String key, String value) implements CustomPacketPayload {
    public static final Type<OpActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vyvern_qol", "op_action"));
    /**
     * Writes key then value, each as a length-prefixed UTF-8 string, in the same order the reader
     * expects.
     */
    public static final StreamCodec<ByteBuf, OpActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, OpActionPayload::key,
                    ByteBufCodecs.STRING_UTF8, OpActionPayload::value,
                    OpActionPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
