package no.lanleren.vyvern.stats;

import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import no.lanleren.vyvern.bridge.bus.VyvernBus;
import no.lanleren.vyvern.bridge.dev.VyvernLogger;
import no.lanleren.vyvern.stats.metrics.MsptStats;
import no.lanleren.vyvern.stats.metrics.MsptSummary;

/**
 * Vyvern Stats — samples server health and publishes it to the mod's watch bus.
 *
 * <ul>
 *   <li>Publishes a JSON metrics payload to channel {@code "metrics"} every
 *       100 ticks (~5s at 20 TPS) — MSPT mean/p50/p95/p99/max, TPS, plus
 *       chunks-loaded, player count and spike count.</li>
 *   <li>{@code /tps} — prints a compact one-line summary to the command source.</li>
 * </ul>
 *
 * <p>Driven by the {@link ServerTickEvent}. All numbers come from
 * {@link MinecraftServer#getTickTimesNanos()} via {@link MsptStats}.
 */
@EventBusSubscriber(modid = VyvernStats.MOD_ID)
public final class MetricsSampler {

    private static final VyvernLogger LOG = VyvernLogger.forMod(VyvernStats.MOD_ID);

    /** Server-tick cadence for publishing. ~5 s at 20 TPS. */
    private static final int PUBLISH_INTERVAL_TICKS = 100;

    /** Most recent summary — kept around so {@code /tps} can read it without recomputing. */
    private static volatile MsptSummary latest =
            new MsptSummary(MsptStats.TARGET_TPS, 0, 0, 0, 0, 0, 0);

    private static int tickCounter = 0;

    private MetricsSampler() {
    }

    // ---- Tick sampling -----------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Publishing starts on the 100th tick after load, not the first. Until then `latest` keeps
        // its placeholder of tps 20 with all zeros.
        tickCounter++;
        if (tickCounter < PUBLISH_INTERVAL_TICKS) {
            return;
        }
        // The counter resets only when it publishes, so a payload goes out on every 100th server
        // tick.
        tickCounter = 0;

        MinecraftServer server = event.getServer();
        MsptSummary summary = MsptStats.fromTickNanos(server.getTickTimesNanos());
        // `latest` is stored before publishing, so `/tps` shows the same summary as the payload
        // just sent.
        latest = summary;

        VyvernBus.get().publish("metrics", toPayload(summary, server));

        LOG.dev("metrics: tps=%.2f mspt p50=%.2f p95=%.2f p99=%.2f max=%.2f",
                summary.tps(),
                summary.msptP50(),
                summary.msptP95(),
                summary.msptP99(),
                summary.msptMax());
    }

    // ---- /tps command ------------------------------------------------------

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.literal("tps")
                .executes(ctx -> {
                    // Reading the volatile field once means all five printed numbers come from one
                    // summary, even if a tick replaces `latest` while the reply is formatted.
                    MsptSummary s = latest;
                    ctx.getSource().sendSuccess(
                            () -> Component.literal(String.format(
                                    "TPS %.1f | MSPT mean %.1f / p95 %.1f / p99 %.1f / max %.1f ms",
                                    s.tps(), s.msptMean(), s.msptP95(), s.msptP99(), s.msptMax())),
                            false);
                    // Brigadier treats the returned int as the command's result count; 1 marks
                    // success.
                    return 1;
                }));
    }

    // ---- Emitter helpers ---------------------------------------------------

    private static JsonObject toPayload(MsptSummary s, MinecraftServer server) {
        JsonObject mspt = new JsonObject();
        mspt.addProperty("mean", s.msptMean());
        mspt.addProperty("p50", s.msptP50());
        mspt.addProperty("p95", s.msptP95());
        mspt.addProperty("p99", s.msptP99());
        mspt.addProperty("max", s.msptMax());

        JsonObject chunks = new JsonObject();
        chunks.addProperty("loaded", loadedChunks(server));

        JsonObject payload = new JsonObject();
        // `ts` is the wall-clock epoch milliseconds at publish time, not the time the tick samples
        // were taken.
        payload.addProperty("ts", System.currentTimeMillis());
        payload.addProperty("tps", s.tps());
        payload.add("mspt", mspt);
        payload.addProperty("spikeCount", s.spikeCount());
        payload.add("chunks", chunks);
        // This is the player count at the moment of publishing, not averaged over the window.
        payload.addProperty("players", server.getPlayerCount());
        return payload;
    }

    /**
     * Sum of loaded chunks across every {@link ServerLevel} instance, taken from
     * {@link ServerChunkCache#getLoadedChunksCount()}.
     */
    private static long loadedChunks(MinecraftServer server) {
        // The count is a long so that summing across all levels cannot overflow an int.
        long total = 0;
        for (ServerLevel level : server.getAllLevels()) {
            ServerChunkCache cache = level.getChunkSource();
            total += cache.getLoadedChunksCount();
        }
        return total;
    }
}
