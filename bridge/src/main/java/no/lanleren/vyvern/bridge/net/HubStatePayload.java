package no.lanleren.vyvern.bridge.net;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server to client: the shared hub state packet (state tree + op flag),
 * assembled from {@link no.lanleren.vyvern.bridge.hub.HubContributor}s.
 *
 * @param isOp       server-authoritative op flag
 * @param features   ids of the sections present in {@code data}
 * @param data       per-feature state, keyed by {@link no.lanleren.vyvern.bridge.hub.HubContributor#featureId()}
 * @param open       {@code true} on a state push on open, {@code false} on a refresh
 */
public record HubStatePayload(boolean isOp, List<String> features, CompoundTag data,
                              boolean open) implements CustomPacketPayload {

    /**
     * The id must match on client and server for the channel to be recognised.
     */
    public static final CustomPacketPayload.Type<HubStatePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("vyvern_bridge", "hub_state"));

    /**
     * Wire order is isOp, features, data, open, shared by encoder and decoder. Reordering or
     * adding fields changes the protocol and needs a new channel version.
     */
    public static final StreamCodec<ByteBuf, HubStatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, HubStatePayload::isOp,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), HubStatePayload::features,
            ByteBufCodecs.COMPOUND_TAG, HubStatePayload::data,
            ByteBufCodecs.BOOL, HubStatePayload::open,
            HubStatePayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
