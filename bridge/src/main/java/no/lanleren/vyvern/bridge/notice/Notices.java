package no.lanleren.vyvern.bridge.notice;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import no.lanleren.vyvern.bridge.net.NoticePayload;

/**
 * Sends a {@link NoticePayload} to a player, degrading gracefully: clients that have our channel
 * get the payload; other clients get the same message as a chat line, so the broadcast is never
 * silently dropped.
 */
public final class Notices {
    public static final int DEFAULT_SECONDS = 8;
    public static final int MIN_SECONDS = 2;
    public static final int MAX_SECONDS = 60;

    /** Hard cap on the message body. */
    public static final int MAX_MESSAGE_LENGTH = 256;

    private Notices() {
    }

    /** Broadcasts to all connected players. {@code seconds} is clamped to a sane envelope. */
    public static void broadcast(final MinecraftServer server, final String message,
                                 final String kind, final int seconds) {
        if (server == null) return;

        final String clean = sanitize(message);
        // A message that is empty after sanitizing sends nothing to anyone.
        if (clean.isEmpty()) return;

        // Clamp to 2..60 seconds, then convert at 20 ticks per second: 0 becomes 2, giving 40
        // ticks; 90 becomes 60, giving 1200.
        final int ticks = Math.max(MIN_SECONDS, Math.min(MAX_SECONDS, seconds)) * 20;
        final NoticePayload payload = new NoticePayload(clean, kind == null ? "info" : kind, ticks);

        for (final ServerPlayer player : server.getPlayerList().getPlayers()) {
            send(player, payload);
        }
    }

    /** Delivers to one player, preferring the payload channel, falling back to a chat line. */
    public static void send(final ServerPlayer player, final NoticePayload payload) {
        if (player.connection.hasChannel(NoticePayload.TYPE)) {
            PacketDistributor.sendToPlayer(player, payload);
        } else {
            // The chat fallback carries only the message text; kind and duration are dropped.
            player.sendSystemMessage(Component.literal("[Server] " + payload.message()));
        }
    }

    /** Trims whitespace and clamps length so the text stays bounded. */
    public static String sanitize(final String raw) {
        if (raw == null) return "";
        final String trimmed = raw.trim();
        // Trimming comes before the cap, so surrounding whitespace doesn't use up the
        // 256-character budget.
        return trimmed.length() > MAX_MESSAGE_LENGTH ? trimmed.substring(0, MAX_MESSAGE_LENGTH) : trimmed;
    }
}
