/*
 * Carries the chunk-map window from ChunkMap.snapshot to the client: centre chunk, radius, claim
 * and force-load usage against their limits, a state byte per cell and a color per cell. The codec
 * writes seven fixed ints and then each array behind an int length, and read consumes the fields
 * in exactly the same order.
 */
package no.lanleren.vyvern.teams.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -&gt; client: a small window of chunk ownership states around the player. */
public record OpenChunkMapPayload(
    int centerX, int centerZ, int radius,
    int claimsUsed, int claimsMax, int forcedUsed, int forcedMax,
    byte[] states, int[] colors
) implements CustomPacketPayload {

    public static final Type<OpenChunkMapPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("vyvern_teams", "open_chunk_map"));
    public static final StreamCodec<ByteBuf, OpenChunkMapPayload> STREAM_CODEC =
        StreamCodec.of(OpenChunkMapPayload::write, OpenChunkMapPayload::read);

    private static void write(ByteBuf buf, OpenChunkMapPayload p) {
        buf.writeInt(p.centerX);
        buf.writeInt(p.centerZ);
        buf.writeInt(p.radius);
        buf.writeInt(p.claimsUsed);
        buf.writeInt(p.claimsMax);
        buf.writeInt(p.forcedUsed);
        buf.writeInt(p.forcedMax);
        // With radius 6 the window has 169 cells, so the packet is 28 bytes of header ints, 4 +
        // 169 bytes of states and 4 + 676 bytes of colors, 881 bytes in all.
        buf.writeInt(p.states.length);
        for (byte s : p.states) buf.writeByte(s);
        buf.writeInt(p.colors.length);
        for (int c : p.colors) buf.writeInt(c);
    }

    private static OpenChunkMapPayload read(ByteBuf buf) {
        int centerX = buf.readInt();
        int centerZ = buf.readInt();
        int radius = buf.readInt();
        int claimsUsed = buf.readInt();
        int claimsMax = buf.readInt();
        int forcedUsed = buf.readInt();
        int forcedMax = buf.readInt();
        // Array lengths are read from the buffer, not derived from radius, and moving any read
        // relative to write would misalign every later field.
        int stateCount = buf.readInt();
        byte[] states = new byte[stateCount];
        for (int i = 0; i < stateCount; i++) states[i] = buf.readByte();
        int colorCount = buf.readInt();
        int[] colors = new int[colorCount];
        for (int i = 0; i < colorCount; i++) colors[i] = buf.readInt();
        return new OpenChunkMapPayload(centerX, centerZ, radius,
            claimsUsed, claimsMax, forcedUsed, forcedMax, states, colors);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
