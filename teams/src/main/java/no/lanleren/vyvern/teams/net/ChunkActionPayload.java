/*
 * Carries one map-screen click from client to server as a chunk coordinate pair plus an action
 * code. The codec sends the coordinates as fixed four-byte ints and the action as a var-int, in
 * the order the record declares them.
 */
package no.lanleren.vyvern.teams.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Map-screen request to flip one chunk: claim it, or force-load an owned one. */
public record ChunkActionPayload(int chunkX, int chunkZ, int action) implements CustomPacketPayload {
    /**
     * ChunkMap.handleAction tests only for ACTION_FORCE, so any other code, not just 0, is handled
     * as a claim toggle.
     */
    public static final int ACTION_CLAIM = 0;
    public static final int ACTION_FORCE = 1;

    public static final Type<ChunkActionPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("vyvern_teams", "chunk_action"));
    public static final StreamCodec<ByteBuf, ChunkActionPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.INT, ChunkActionPayload::chunkX,
        ByteBufCodecs.INT, ChunkActionPayload::chunkZ,
        ByteBufCodecs.VAR_INT, ChunkActionPayload::action,
        ChunkActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
