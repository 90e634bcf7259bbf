/*
 * Mirrors the vein mining config in one packet: the size cap plus the requireCorrectTool and
 * allowDiagonals flags. Each field maps one-to-one onto the wire format.
 */
package no.lanleren.vyvern.mine.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Config mirror for vein mining: the cap on vein size and the two chain gates.
 */
public record VeinConfigPayload(int maxBlocks, boolean requireCorrectTool, boolean allowDiagonals) implements CustomPacketPayload {
    public static final Type<VeinConfigPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("vyvern_mine", "vein_config"));

    /**
     * Fields are written and read in this order: the varint cap, then the two booleans. Encoder
     * and decoder share this list, so reordering it changes the wire format for both sides
     * together.
     */
    public static final StreamCodec<ByteBuf, VeinConfigPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, VeinConfigPayload::maxBlocks,
        ByteBufCodecs.BOOL, VeinConfigPayload::requireCorrectTool,
        ByteBufCodecs.BOOL, VeinConfigPayload::allowDiagonals,
        VeinConfigPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
