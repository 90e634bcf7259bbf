package no.lanleren.vyvern.teams.forceload;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import no.lanleren.vyvern.bridge.config.VyvernConfig;
import no.lanleren.vyvern.teams.team.Team;

/**
 * The force-load plumbing: limits, and the single place that touches the real
 * chunk-forcing engine ({@link net.minecraft.server.level.ServerLevel#setChunkForced}).
 */
public final class ForceLoads {
    private static final int DEFAULT_MAX = 16;
    private static final int DEFAULT_GLOBAL_CAP = 256;
    private static final int DEFAULT_AUTO_UNLOAD_DAYS = 7;

    private ForceLoads() {}

    /** Per-team limit: a per-team override beats the server default. */
    public static int maxForceLoad(Team team) {
        Integer override = team.maxForceLoadOverride();
        // The override is used as is. An override of 0 blocks forcing for that team.
        return override != null ? override : VyvernConfig.get().intValue("teams", "defaultMaxForceLoad", DEFAULT_MAX);
    }

    /** Total force-loaded chunks across the whole server, any team. */
    public static int globalCap() {
        return VyvernConfig.get().intValue("teams", "serverForceLoadCap", DEFAULT_GLOBAL_CAP);
    }

    /** How long a team may be absent before its force-loads lapse. */
    public static long autoUnloadMillis() {
        int days = VyvernConfig.get().intValue("teams", "autoUnloadDays", DEFAULT_AUTO_UNLOAD_DAYS);
        // The 24L makes the arithmetic long, so 7 days gives 604,800,000 ms, and larger day counts
        // do not overflow int.
        return days * 24L * 60L * 60L * 1000L;
    }

    /**
     * Apply a force-load decision to the engine, in the level whose dimension id
     * matches {@code dim}.
     */
    public static void apply(MinecraftServer server, String dim, long chunk, boolean add) {
        for (ServerLevel level : server.getAllLevels()) {
            // dim must be in the level's resource-location string form. If no level matches,
            // nothing happens and the store entry is kept.
            if (level.dimension().location().toString().equals(dim)) {
                level.setChunkForced(ChunkPos.getX(chunk), ChunkPos.getZ(chunk), add);
                return;
            }
        }
    }
}
