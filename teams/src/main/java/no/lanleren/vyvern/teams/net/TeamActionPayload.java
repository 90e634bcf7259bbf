package no.lanleren.vyvern.teams.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client -> server: a generic team action, identified by its action string, with one string and two
 * numeric arguments.
 */
public record TeamActionPayload(String action, String arg, int num1, int num2) implements CustomPacketPayload {

    /** Convenience for single-string actions; both numbers default to -1. */
    public TeamActionPayload(String action, String arg) {
        // -1 marks both numbers as unused for actions that take only a string.
        this(action, arg, -1, -1);
    }

    public static final Type<TeamActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vyvern_teams", "team_action"));

    /**
     * The field order here is the wire order, and both sides must encode action, arg, num1 and
     * num2 the same way. A VAR_INT holding -1 still takes five bytes.
     */
    public static final StreamCodec<ByteBuf, TeamActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, TeamActionPayload::action,
            ByteBufCodecs.STRING_UTF8, TeamActionPayload::arg,
            ByteBufCodecs.VAR_INT, TeamActionPayload::num1,
            ByteBufCodecs.VAR_INT, TeamActionPayload::num2,
            TeamActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
