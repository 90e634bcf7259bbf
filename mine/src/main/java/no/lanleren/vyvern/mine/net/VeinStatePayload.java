/*
 * Sends whether vein mine is active as a custom packet whose wire format is that one flag.
 */
package no.lanleren.vyvern.mine.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Whether vein mine is active for a player; a single flag is the whole wire format. */
public record VeinStatePayload(boolean active) implements CustomPacketPayload {
    /**
     * Its id sits in the vyvern_mine namespace and is separate from the config and admin packet
     * ids.
     */
    public static final Type<VeinStatePayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("vyvern_mine", "vein_state"));

    /**
     * Encodes the flag with the boolean codec, one byte on the wire, and rebuilds the record from
     * it.
     */
    public static final StreamCodec<ByteBuf, VeinStatePayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL, VeinStatePayload::active,
        VeinStatePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
