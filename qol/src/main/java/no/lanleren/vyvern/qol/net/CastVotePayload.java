/*
 * Signals from the client to the server that the player votes to restart. VyvernNet.onCastVote
 * handles it by recording a vote through VoteRestart. It has no fields.
 */
package no.lanleren.vyvern.qol.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client -> server: "I'm in favour of restarting". */
public record CastVotePayload() implements CustomPacketPayload {
    public static final CastVotePayload INSTANCE = new CastVotePayload();
    public static final Type<CastVotePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vyvern_qol", "cast_vote"));
    /**
     * Writes no bytes, and decoding always yields the shared INSTANCE.
     */
    public static final StreamCodec<ByteBuf, CastVotePayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
