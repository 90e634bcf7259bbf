package no.lanleren.vyvern.bridge.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client to server: "send me the latest hub state". Payload-less.
 * The {@link HubStatePayload} sent back carries the server-authoritative op flag.
 */
public record HubOpenRequestPayload() implements CustomPacketPayload {

    /**
     * The unit codec writes zero bytes and always decodes to this shared instance.
     */
    public static final HubOpenRequestPayload INSTANCE = new HubOpenRequestPayload();

    public static final CustomPacketPayload.Type<HubOpenRequestPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("vyvern_bridge", "hub_open"));

    public static final StreamCodec<ByteBuf, HubOpenRequestPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
