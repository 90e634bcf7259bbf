package no.lanleren.vyvern.teams.client;

import net.minecraft.world.level.Level;

import no.lanleren.vyvern.teams.server.TerrainColumns;

/**
 * Samples a terrain color grid from CLIENT-LOADED chunks for the chunk map.
 * Delegates to {@link TerrainColumns#sample} with a client
 * {@link TerrainColumns.ChunkLoaded} probe.
 */
public final class TerrainSampler {
    /**
     * Static helper only; it is never instantiated.
     */
    private TerrainSampler() {}

    /**
     * Returns a {@code size*size} array (row-major: index {@code sz*size+sx}) of
     * packed ARGB colors, where {@code size = (2*radius+1) * samplesPerChunk}.
     * Colors with alpha 0 mark columns that were not sampled (the renderer
     * falls back to the base grid shade there).
     */
    public static int[] sample(Level level, int centerChunkX, int centerChunkZ,
                               int radius, int samplesPerChunk) {
        // A null level makes every chunk report unloaded. The probe only checks chunks the client
        // currently holds.
        TerrainColumns.ChunkLoaded loaded =
                (cx, cz) -> level != null && level.hasChunk(cx, cz);
        return TerrainColumns.sample(level, loaded, centerChunkX, centerChunkZ,
                radius, samplesPerChunk);
    }
}
