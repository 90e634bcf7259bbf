/*
 * Sends the restart vote tally from the server to the client. VyvernNet.sendVoteScreen builds it
 * and ClientNet.onOpenVote shows it. VyvernNet.clientHasMod also checks for this payload's channel
 * to tell whether a player's client has the mod.
 */
package no.lanleren.vyvern.qol.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -> client: vote status, which opens the vote screen on a Vyvern client. */
public record OpenVotePayload(int votes, int needed, int online) implements CustomPacketPayload {
    public static final Type<OpenVotePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vyvern_qol", "open_vote"));
    /**
     * Writes three VarInts in the order votes, needed, online. sendVoteScreen sends online as 0
     * when the player has no server.
     */
    public static final StreamCodec<ByteBuf, OpenVotePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, OpenVotePayload::votes,
                    ByteBufCodecs.VAR_INT, OpenVotePayload::needed,
                    ByteBufCodecs.VAR_INT, OpenVotePayload::online,
                    OpenVotePayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
