/*
 * Sends the editable world settings from the server to the client. OpSettings.snapshot builds it,
 * and the server sends it to open the OP panel and again after each applied settings change, so
 * the panel shows the server's current values. On the client, ClientNet.onOpenPanel handles it.
 */
package no.lanleren.vyvern.qol.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -> client: current world settings, which opens the OP settings panel. */
public record OpenOpPanelPayload(
        int difficulty,
        boolean pvp,
        int viewDistance,
        boolean keepInventory,
        boolean mobGriefing,
        boolean daylightCycle) implements CustomPacketPayload {

    public static final Type<OpenOpPanelPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vyvern_qol", "open_op_panel"));
    /**
     * Writes the six fields in record order, with difficulty and view distance as VarInts and the
     * rest as booleans. Difficulty carries the Difficulty id, which the "difficulty" action maps
     * back with Difficulty.byId.
     */
    public static final StreamCodec<ByteBuf, OpenOpPanelPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, OpenOpPanelPayload::difficulty,
                    ByteBufCodecs.BOOL, OpenOpPanelPayload::pvp,
                    ByteBufCodecs.VAR_INT, OpenOpPanelPayload::viewDistance,
                    ByteBufCodecs.BOOL, OpenOpPanelPayload::keepInventory,
                    ByteBufCodecs.BOOL, OpenOpPanelPayload::mobGriefing,
                    ByteBufCodecs.BOOL, OpenOpPanelPayload::daylightCycle,
                    OpenOpPanelPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
