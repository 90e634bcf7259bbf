/*
 * One packet type serves every pregen dashboard action. The action string picks the operation in
 * PregenHub, arg holds a task id for removals, and cx, cz and radius describe the window for a
 * start.
 */
package no.lanleren.vyvern.teams.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client -&gt; server: a pregen dashboard request. */
public record PregenActionPayload(String action, String arg, int cx, int cz, int radius) implements CustomPacketPayload {

    /**
     * Fills the unused fields with an empty arg and zeros, for actions that need only a name such
     * as pause or clear.
     */
    public PregenActionPayload(String action) {
        this(action, "", 0, 0, 0);
    }

    public static final Type<PregenActionPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("vyvern_teams", "pregen_action"));
    public static final StreamCodec<ByteBuf, PregenActionPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, PregenActionPayload::action,
        ByteBufCodecs.STRING_UTF8, PregenActionPayload::arg,
        ByteBufCodecs.VAR_INT, PregenActionPayload::cx,
        ByteBufCodecs.VAR_INT, PregenActionPayload::cz,
        ByteBufCodecs.VAR_INT, PregenActionPayload::radius,
        PregenActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
