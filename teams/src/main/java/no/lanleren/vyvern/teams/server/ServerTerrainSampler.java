package no.lanleren.vyvern.teams.server;

import net.minecraft.server.level.ServerLevel;

/**
 * Server-side terrain grid for the dashboard's live map: samples only chunks the server already has
 * loaded, via {@link TerrainColumns}.
 */
public final class ServerTerrainSampler {

    /**
     * Static-only. The hasChunk gate reports residency without loading, so sampling never triggers
     * chunk generation.
     */
    private ServerTerrainSampler() {}

    /**
     * @param samplesPerChunk samples taken across each chunk in X and Z. 1 is one sample per chunk;
     *     higher sub-divides the chunk so the grid carries finer detail.
     * @return ARGB ints, {@code (2*radius+1) * samplesPerChunk} per side; unloaded chunks are
     *     transparent (0).
     */
    public static int[] sample(ServerLevel level, int centerChunkX, int centerChunkZ, int radius, int samplesPerChunk) {
        // Loaded-chunk membership straight off the level's chunk source; never loads a chunk.
        return TerrainColumns.sample(
                level,
                (cx, cz) -> level != null && level.getChunkSource().hasChunk(cx, cz),
                centerChunkX,
                centerChunkZ,
                radius,
                samplesPerChunk);
    }
}
