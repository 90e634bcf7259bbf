/*
 * Signals the client to open the map screen and carries no fields, so its codec writes nothing and
 * decodes to the shared instance.
 */
package no.lanleren.vyvern.teams.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -&gt; client: tell the companion mod to open the map screen. */
public record OpenMapRequestPayload() implements CustomPacketPayload {

    /**
     * Declared before STREAM_CODEC because static fields initialise in order, and StreamCodec.unit
     * needs this instance to be non-null.
     */
    public static final OpenMapRequestPayload INSTANCE = new OpenMapRequestPayload();

    public static final Type<OpenMapRequestPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("vyvern_teams", "open_map"));
    public static final StreamCodec<ByteBuf, OpenMapRequestPayload> STREAM_CODEC =
        StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
