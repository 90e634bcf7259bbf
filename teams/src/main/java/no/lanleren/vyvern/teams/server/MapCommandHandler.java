package no.lanleren.vyvern.teams.server;

import com.google.gson.JsonObject;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import no.lanleren.vyvern.bridge.bus.CommandResult;
import no.lanleren.vyvern.bridge.bus.VyvernBus;
import no.lanleren.vyvern.bridge.dev.VyvernLogger;
import no.lanleren.vyvern.teams.claim.ClaimStore;
import no.lanleren.vyvern.teams.claim.ClaimsData;
import no.lanleren.vyvern.teams.forceload.ForceLoadData;
import no.lanleren.vyvern.teams.net.MapSnapshot;
import no.lanleren.vyvern.teams.team.TeamsData;

/**
 * Handles the "map" commands of the dashboard's live map: terrain sampling and unclaiming a chunk.
 * Registered on the shared {@link VyvernBus} once the server starts; samples only chunks the
 * server already has loaded, so it never generates new terrain.
 */
@EventBusSubscriber(modid = "vyvern_teams")
public final class MapCommandHandler {

    /**
     * Failures in handle() are logged here as warnings and also returned to the caller as the
     * failure text.
     */
    private static final VyvernLogger LOG = VyvernLogger.forMod("vyvern_teams");

    /** Largest side radius (chunks) that may be requested, clamped server-side. ±16 → a 33×33 grid. */
    private static final int MAX_RADIUS = 16;
    /** Fallback side radius when the command omits it. */
    private static final int DEFAULT_RADIUS = 6;

    /** Largest sub-samples-per-chunk that may be requested, clamped server-side. */
    private static final int MAX_SAMPLES_PER_CHUNK = 16;
    /** Fallback sub-samples-per-chunk when the command omits it (one sample per 2 blocks). */
    private static final int DEFAULT_SAMPLES_PER_CHUNK = 8;

    private MapCommandHandler() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        // The server is captured in the lambda, so every command runs against the server that
        // fired this start event.
        VyvernBus.get().registerCommandHandler("map", (action, args) -> handle(server, action, args));
    }

    private static CommandResult handle(MinecraftServer server, String action, JsonObject args) {
        try {
            // Checked before the switch so sample() and unclaim() can assume a non-null object.
            if (args == null) {
                return CommandResult.fail("missing args");
            }
            // A null action throws inside the switch and is reported through the catch below as a
            // failure, not as a crash.
            return switch (action) {
                case "sample" -> sample(server, args);
                case "unclaim" -> unclaim(server, args);
                default -> CommandResult.fail("unknown action: " + action);
            };
        } catch (Exception e) {
            // Malformed input such as a non-numeric cx, or a dim that is not a string, throws from
            // Gson and ends up here as a failed result.
            LOG.warn("map %s failed: %s", action, e.toString());
            return CommandResult.fail("map " + action + " failed: " + e.getMessage());
        }
    }

    private static CommandResult sample(MinecraftServer server, JsonObject args) {
        String dim = string(args, "dim");
        if (dim == null) {
            return CommandResult.fail("missing or invalid dim");
        }
        if (!args.has("cx") || !args.has("cz")) {
            return CommandResult.fail("missing cx/cz");
        }
        // Only presence is checked; the value itself is not range-limited, so any int chunk
        // coordinate is accepted.
        int cx = args.get("cx").getAsInt();
        int cz = args.get("cz").getAsInt();
        // Values below 1, including zero and negatives, become 1, and values above 16 become 16.
        // The default of 6 gives 13 chunks per side.
        int radius = clamp(intOr(args, "radius", DEFAULT_RADIUS), 1, MAX_RADIUS);
        // The grid side is (2*radius+1)*samplesPerChunk. The defaults give 13*8 = 104 cells, and
        // the maximums give 33*16 = 528.
        int samplesPerChunk = clamp(intOr(args, "samplesPerChunk", DEFAULT_SAMPLES_PER_CHUNK), 1, MAX_SAMPLES_PER_CHUNK);

        // Terrain shaded by surface relief. Only chunks the server already has loaded are sampled, so
        // no new chunks are generated; unloaded chunks come back transparent.
        ServerLevel level = levelFor(server, dim);
        if (level == null) {
            return CommandResult.fail("unknown dimension: " + dim);
        }
        int[] terrain = ServerTerrainSampler.sample(level, cx, cz, radius, samplesPerChunk);

        // Claims, force-loads and teams ride along with the terrain in the published snapshot.
        JsonObject data = MapSnapshot.build(dim, cx, cz, radius, samplesPerChunk, terrain,
                ClaimsData.get(server).read(),
                ForceLoadData.get(server).read(),
                TeamsData.get(server).read());
        // The command itself returns only success or failure; the map data reaches the dashboard
        // through the "map.snapshot" topic.
        VyvernBus.get().publish("map.snapshot", data);
        return CommandResult.success();
    }

    /**
     * Removes the claim on a chunk, whoever owns it: the store's unclaim is called with the chunk's
     * current owner.
     */
    private static CommandResult unclaim(MinecraftServer server, JsonObject args) {
        String dim = string(args, "dim");
        if (dim == null) {
            return CommandResult.fail("missing or invalid dim");
        }
        if (!args.has("cx") || !args.has("cz")) {
            return CommandResult.fail("missing cx/cz");
        }
        // Both coordinates are packed into a single long chunk key, which is the form the claim
        // store is indexed by.
        long key = ChunkPos.asLong(args.get("cx").getAsInt(), args.get("cz").getAsInt());
        ClaimStore claims = ClaimsData.get(server).mutate();
        // A null owner means there is no claim in that dimension and chunk.
        UUID owner = claims.owner(dim, key);
        if (owner == null) {
            return CommandResult.fail("chunk is not claimed");
        }
        // Passing the current owner lets this bypass per-team ownership, so any claim can be
        // removed. Any non-OK result is reported by its enum name.
        ClaimStore.UnclaimResult result = claims.unclaim(dim, key, owner);
        if (result != ClaimStore.UnclaimResult.OK) {
            return CommandResult.fail("unclaim failed: " + result);
        }
        return CommandResult.success();
    }

    private static ServerLevel levelFor(MinecraftServer server, String dim) {
        for (ServerLevel level : server.getAllLevels()) {
            // Matches the full resource location, such as "minecraft:overworld". A bare
            // "overworld" finds nothing and produces the unknown-dimension failure.
            if (level.dimension().location().toString().equals(dim)) {
                return level;
            }
        }
        return null;
    }

    private static String string(JsonObject args, String key) {
        // An explicit JSON null is treated the same as a missing key.
        return args.has(key) && !args.get(key).isJsonNull() ? args.get(key).getAsString() : null;
    }

    private static int intOr(JsonObject args, String key, int fallback) {
        // An explicit JSON null falls back to the default, like a missing key.
        return args.has(key) && !args.get(key).isJsonNull() ? args.get(key).getAsInt() : fallback;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

}
