/*
 * Carries one vein size cap from the client to the server. The hub panel clamps the value to the
 * allowed range before it builds this record.
 */
package no.lanleren.vyvern.mine.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: set the maximum vein size from the hub panel. */
public record VeinAdminPayload(int maxBlocks) implements CustomPacketPayload {
    /**
     * Both sides must register this same namespace and path for the packet to be recognised.
     */
    public static final Type<VeinAdminPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("vyvern_mine", "vein_admin"));

    /**
     * Writes the cap as a variable-length int, so small caps take fewer bytes on the wire.
     */
    public static final StreamCodec<ByteBuf, VeinAdminPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, VeinAdminPayload::maxBlocks,
        VeinAdminPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
