/*
 * Every 200 server ticks, while the hotspots feature is enabled, counts entities per chunk across
 * all dimensions, ranks the chunks and publishes the five busiest on the bus channel "hotspots".
 * onServerTick checks the feature flag and counts ticks in the static tickCounter, then hands off
 * to scanAndPublish. That method turns the census map into Hotspot records, totals the entities,
 * and serialises the result of HotspotMath.topN into JSON with a millisecond timestamp.
 */
package no.lanleren.vyvern.stats.observability;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import no.lanleren.vyvern.bridge.bus.VyvernBus;
import no.lanleren.vyvern.bridge.config.VyvernConfig;
import no.lanleren.vyvern.bridge.observability.EntityCensus;
import no.lanleren.vyvern.stats.VyvernStats;

/**
 * Periodically ranks chunks by entity count and publishes the top-N
 * "hotspots" on the mod's watch bus.
 *
 * <p>Hotspots are world-space block coordinates of the north-west corner of
 * each chunk.
 *
 * <p>Feature-gated on {@code hotspots}.
 */
@EventBusSubscriber(modid = VyvernStats.MOD_ID)
public final class HotspotScanner {

    /** Scan every 10 s (200 ticks). */
    private static final int SCAN_INTERVAL_TICKS = 200;

    /** Top-N to keep. */
    private static final int TOP_N = 5;

    private static int tickCounter = 0;

    private HotspotScanner() {}

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // The flag is checked before counting, so ticks while the feature is disabled don't
        // advance tickCounter.
        if (!VyvernConfig.get().enabled("hotspots")) {
            return;
        }

        tickCounter++;
        if (tickCounter < SCAN_INTERVAL_TICKS) {
            return;
        }
        tickCounter = 0;

        scanAndPublish(event.getServer());
    }

    private static void scanAndPublish(MinecraftServer server) {
        long entitiesTotal = 0;
        List<Hotspot> all = new ArrayList<>();

        // The census maps a dimension name to a packed chunk key, which maps to an entity count;
        // each long key is unpacked with ChunkPos.getX and ChunkPos.getZ.
        Map<String, Map<Long, Integer>> census = EntityCensus.perChunkTotals(server);
        for (Map.Entry<String, Map<Long, Integer>> dimEntry : census.entrySet()) {
            String dim = dimEntry.getKey();
            for (Map.Entry<Long, Integer> chunk : dimEntry.getValue().entrySet()) {
                entitiesTotal += chunk.getValue();
                int chunkX = ChunkPos.getX(chunk.getKey());
                int chunkZ = ChunkPos.getZ(chunk.getKey());
                // Shifting left by 4 multiplies by 16, which turns chunk coordinates into the
                // block coordinates of the chunk's north-west corner: chunk (-3, 2) becomes block
                // (-48, 32).
                all.add(new Hotspot(dim, chunkX << 4, chunkZ << 4, chunk.getValue()));
            }
        }

        JsonObject payload = new JsonObject();
        payload.addProperty("ts", System.currentTimeMillis());
        // entitiesTotal sums every chunk in the census, not just the top five, so it can exceed
        // the sum of the published counts.
        payload.addProperty("entitiesTotal", entitiesTotal);

        JsonArray hotspots = new JsonArray();
        for (Hotspot h : HotspotMath.topN(all, TOP_N)) {
            JsonObject o = new JsonObject();
            o.addProperty("dim", h.dimension());
            o.addProperty("x", h.x());
            o.addProperty("z", h.z());
            o.addProperty("count", h.count());
            hotspots.add(o);
        }
        payload.add("hotspots", hotspots);

        VyvernBus.get().publish("hotspots", payload);
    }
}
