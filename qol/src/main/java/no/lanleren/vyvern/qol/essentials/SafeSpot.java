package no.lanleren.vyvern.qol.essentials;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Nudges a teleport destination to a safe block when the saved spot is unsafe, e.g. a location
 * recorded above a lava lake. {@link RingOffsets} supplies the candidate columns.
 */
public final class SafeSpot {
    /** How far out to look horizontally for a substitute spot. */
    private static final int MAX_RADIUS = 8;
    /** How far up and down each column is searched. */
    private static final int VERTICAL = 6;

    private SafeSpot() {}

    /**
     * Return a safe spot as close to {@code target} as possible, keeping the stored dimension
     * and facing. {@code target} itself if it's already safe, or if nothing safe is nearby.
     */
    public static HomeLocation find(ServerLevel level, HomeLocation target) {
        // Math.floor rather than a cast, so negative coordinates round down: -0.5 gives -1, not 0.
        int ox = floor(target.x());
        int oy = floor(target.y());
        int oz = floor(target.z());
        // The same instance is returned here. Back compares by identity to tell whether the player
        // was moved.
        if (isSafe(level, ox, oy, oz)) return target;

        BlockPos best = null;
        long bestDist = Long.MAX_VALUE;
        for (int[] off : RingOffsets.within(MAX_RADIUS)) {
            // Squared horizontal distance. Longs keep the products from overflowing.
            long horiz = (long) off[0] * off[0] + (long) off[1] * off[1];
            // The vertical term is never negative, so the total is at least horiz. The break is
            // only correct if RingOffsets yields offsets in non-decreasing horizontal distance.
            if (horiz >= bestDist) break; // no offset beyond this can beat the best already found
            int x = ox + off[0];
            int z = oz + off[1];
            Integer y = nearestSafeY(level, x, z, oy);
            if (y == null) continue;
            // For example, offset (2, 1) with y = oy - 1 gives 4 + 1 + 1 = 6.
            long dist = horiz + (long) (y - oy) * (y - oy);
            // Strict less-than, so on a tie the earlier candidate wins.
            if (dist < bestDist) {
                bestDist = dist;
                best = new BlockPos(x, y, z);
            }
        }
        if (best == null) return target;
        // Centre the player on the block.
        return new HomeLocation(target.dimension(),
                best.getX() + 0.5, best.getY(), best.getZ() + 0.5, target.yaw(), target.pitch());
    }

    /** A safe feet-y for a column, searching outward from {@code oy}; at each distance the
     *  spot below is checked before the one above. */
    private static Integer nearestSafeY(ServerLevel level, int x, int z, int oy) {
        // With oy = 64 the order is 64, 63, 65, 62, 66, ... ending at 58 and 70.
        for (int d = 0; d <= VERTICAL; d++) {
            if (isSafe(level, x, oy - d, z)) return oy - d;
            if (d != 0 && isSafe(level, x, oy + d, z)) return oy + d;
        }
        return null;
    }

    /** Within build height, nothing damaging at feet, head or the block below, room for both
     *  feet and head, and the head not in water. Feet in water are fine; otherwise the block
     *  below must have a collision shape to stand on. */
    private static boolean isSafe(ServerLevel level, int x, int y, int z) {
        // The feet must be more than one block above the minimum build height and below max - 1.
        // With bounds -64 and 320, y must be in -62..318.
        if (y <= level.getMinBuildHeight() + 1 || y >= level.getMaxBuildHeight() - 1) return false;
        BlockPos feet = new BlockPos(x, y, z);
        BlockPos head = feet.above();
        BlockPos below = feet.below();
        BlockState fs = level.getBlockState(feet);
        BlockState hs = level.getBlockState(head);
        BlockState gs = level.getBlockState(below);
        if (isDamaging(fs) || isDamaging(hs) || isDamaging(gs)) return false;
        if (!isPassable(level, feet, fs) || !isPassable(level, head, hs)) return false;
        if (isWater(hs)) return false;
        // Feet in water need no floor beneath them. A head in water was already rejected above.
        if (isWater(fs)) return true;
        return !gs.getCollisionShape(level, below).isEmpty();
    }

    private static boolean isPassable(ServerLevel level, BlockPos pos, BlockState state) {
        return state.getCollisionShape(level, pos).isEmpty();
    }

    private static boolean isWater(BlockState state) {
        return state.getFluidState().is(FluidTags.WATER);
    }

    /** Anything holding a lava-tagged fluid, plus blocks that hurt on touch: lava, fires,
     *  magma, campfires, cactus, berry bushes, wither roses and powder snow. */
    private static boolean isDamaging(BlockState state) {
        // This catches any lava-tagged fluid state, including flowing lava, not just the lava
        // block.
        if (state.getFluidState().is(FluidTags.LAVA)) return true;
        return state.is(Blocks.LAVA)
                || state.is(Blocks.FIRE)
                || state.is(Blocks.SOUL_FIRE)
                || state.is(Blocks.MAGMA_BLOCK)
                || state.is(Blocks.CAMPFIRE)
                || state.is(Blocks.SOUL_CAMPFIRE)
                || state.is(Blocks.CACTUS)
                || state.is(Blocks.SWEET_BERRY_BUSH)
                || state.is(Blocks.WITHER_ROSE)
                || state.is(Blocks.POWDER_SNOW);
    }

    private static int floor(double v) {
        return (int) Math.floor(v);
    }
}
