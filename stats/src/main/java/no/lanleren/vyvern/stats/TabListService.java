/*
 * Every 20 server ticks, while the tablist.enabled config flag is on, builds a colour-coded TPS
 * and mean MSPT footer from the server's recent tick times and sends it to each online player.
 * onServerTick is the only entry point. Its static tickCounter advances only while the flag is on,
 * so turning the feature off pauses the count rather than resetting it.
 */
package no.lanleren.vyvern.stats;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import no.lanleren.vyvern.bridge.config.VyvernConfig;
import no.lanleren.vyvern.stats.metrics.MsptStats;
import no.lanleren.vyvern.stats.metrics.MsptSummary;

/**
 * Vyvern Stats — optional, default-off tab-list footer showing live TPS / MSPT.
 *
 * <p>Every 20 ticks, if {@code tablist.enabled} is true, builds a footer
 * component from a fresh MSPT summary and pushes a {@link ClientboundTabListPacket}
 * to every online player. The header is left empty.
 */
@EventBusSubscriber(modid = VyvernStats.MOD_ID)
public final class TabListService {

    private static final int INTERVAL_TICKS = 20;

    private static int tickCounter = 0;

    private TabListService() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!VyvernConfig.get().bool("tablist", "enabled", false)) {
            return;
        }

        tickCounter++;
        if (tickCounter < INTERVAL_TICKS) {
            return;
        }
        // The counter is reset before the empty-server check, so a server with no players still
        // waits a full 20 ticks before the next attempt.
        tickCounter = 0;

        MinecraftServer server = event.getServer();
        if (server.getPlayerList().getPlayers().isEmpty()) {
            return;
        }

        MsptSummary s = MsptStats.fromTickNanos(server.getTickTimesNanos());
        // The colour comes from the TPS value: 19.0 or more is green, 15.0 up to below 19.0 is
        // yellow, and anything lower is red, so 17.2 TPS shows yellow.
        ChatFormatting tone = s.tps() >= 19.0 ? ChatFormatting.GREEN
                : s.tps() >= 15.0 ? ChatFormatting.YELLOW
                : ChatFormatting.RED;

        Component footer = Component.literal(String.format("TPS %.1f", s.tps()))
                .withStyle(tone)
                .append(Component.literal(String.format("  |  MSPT %.1f ms", s.msptMean()))
                        .withStyle(ChatFormatting.GRAY));

        ClientboundTabListPacket packet = new ClientboundTabListPacket(
                Component.empty(),
                footer);

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.connection.send(packet);
        }
    }
}
