package no.lanleren.vyvern.teams.server;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

/**
 * Reads a grid of terrain columns off a {@link Level} and shades it with {@link MapShading}.
 *
 * <p>Per sampled column: the map color of the block just below the surface (so water reads as
 * water), the surface height, and the water depth when that block is a fluid. Columns in unloaded
 * chunks, and columns whose block has {@code MapColor.NONE}, get a base color of -1 and end up
 * transparent.
 */
public final class TerrainColumns {

    /** Maximum depth counted below the surface for a water column. */
    private static final int MAX_WATER_SCAN = 24;

    private TerrainColumns() {}

    /** Per-chunk loaded gate; called once per chunk of the grid. */
    @FunctionalInterface
    public interface ChunkLoaded {
        boolean test(int chunkX, int chunkZ);
    }

    /**
     * @param isChunkLoaded per-chunk loaded gate; columns of chunks it rejects stay transparent.
     * @return ARGB ints, {@code (2*radius+1) * samplesPerChunk} per side, row-major in Z then X.
     */
    public static int[] sample(Level level, ChunkLoaded isChunkLoaded, int centerChunkX, int centerChunkZ,
                               int radius, int samplesPerChunk) {
        // With radius 6 and 8 samples per chunk, side is 13 and size is 104, giving 10,816 cells
        // per array.
        int side = 2 * radius + 1;
        int size = side * samplesPerChunk;
        int[] baseCol = new int[size * size];
        int[] height = new int[size * size];
        int[] waterDepth = new int[size * size]; // 0 = land; >0 = water depth below the surface
        // Block step inside a chunk so `samplesPerChunk` samples span its 16 blocks; at 1 this is 16
        // (a single sample at the chunk's corner block), at 16 every block is its own sample.
        int step = Math.max(1, 16 / samplesPerChunk);
        // Reused for every column and also handed to waterDepth(), which moves it down the column.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(); // reused for every column
        for (int cz = 0; cz < side; cz++) {
            for (int cx = 0; cx < side; cx++) {
                int chunkX = centerChunkX - radius + cx;
                int chunkZ = centerChunkZ - radius + cz;
                // The gate is checked once per chunk, not once per sample.
                boolean resident = level != null && isChunkLoaded.test(chunkX, chunkZ);
                for (int sj = 0; sj < samplesPerChunk; sj++) {
                    for (int si = 0; si < samplesPerChunk; si++) {
                        // The index is row-major in Z then X across the whole grid. For example,
                        // chunk column 2 with si=3 at 8 samples per chunk gives x index 19.
                        int idx = (cz * samplesPerChunk + sj) * size + (cx * samplesPerChunk + si);
                        if (!resident) {
                            // Unloaded chunk: blank. The shading also reads a -1 base color as "no north
                            // data", so these columns don't produce relief against the gap.
                            baseCol[idx] = -1;
                            continue;
                        }
                        // Multiplying by 16 also works for negative chunks; chunk −1 starts at
                        // block −16.
                        int wx = chunkX * 16 + si * step;
                        int wz = chunkZ * 16 + sj * step;
                        // Surface height, then the block just below it so water reads as water.
                        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, wx, wz);
                        // WORLD_SURFACE height is the first free block above the top, so top−1 is
                        // the surface block itself, including a water surface.
                        pos.set(wx, top - 1, wz);
                        BlockState state = level.getBlockState(pos);
                        MapColor mapColor = state.getMapColor(level, pos);
                        // MapColor.NONE has no color; blank it rather than paint an opaque black cell.
                        baseCol[idx] = mapColor == MapColor.NONE ? -1 : mapColor.col;
                        // Stored even for NONE-colored columns; toArgb then uses a column's own
                        // height when its north neighbour is a gap.
                        height[idx] = top;
                        waterDepth[idx] = waterDepth(level, pos, state, wx, top, wz);
                    }
                }
            }
        }
        // The shading is applied only once the whole grid is filled, because every cell depends on
        // the row to its north.
        return MapShading.toArgb(baseCol, height, waterDepth, size);
    }

    /** 0 for a dry surface; else the count of consecutive fluid blocks starting at the surface
     *  (>= 1), capped at {@link #MAX_WATER_SCAN}. */
    private static int waterDepth(Level level, BlockPos.MutableBlockPos pos, BlockState surface, int wx, int top, int wz) {
        // Any block with a fluid state, including a waterlogged one, counts as water.
        if (surface.getFluidState().isEmpty()) {
            return 0;
        }
        // The surface block itself counts as depth 1.
        int depth = 1;
        // Scanning starts one block below the surface block.
        int y = top - 2;
        int minY = level.getMinBuildHeight();
        // Stops at the world's minimum build height and at the 24 cap; the shading further caps
        // depth at 18.
        while (depth < MAX_WATER_SCAN && y >= minY) {
            pos.set(wx, y, wz);
            if (level.getBlockState(pos).getFluidState().isEmpty()) {
                break;
            }
            depth++;
            y--;
        }
        return depth;
    }
}
