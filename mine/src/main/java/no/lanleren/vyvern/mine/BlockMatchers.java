package no.lanleren.vyvern.mine;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import no.lanleren.vyvern.mine.core.BlockMatch;
import no.lanleren.vyvern.mine.core.Cell;

/**
 * Builds block-comparison signals for {@link BlockMatch#sameVein} from
 * {@link BlockState}s in a world: registry ids plus the set of relevant tags.
 */
public final class BlockMatchers {

    /**
     * Vanilla block tag covering log-type blocks, treated as a vein group so
     * vein mining can follow a whole tree.
     */
    private static final ResourceLocation LOGS = ResourceLocation.fromNamespaceAndPath("minecraft", "logs");

    private BlockMatchers() {}

    /**
     * Returns a predicate for the vein selector: true if a cell's block is not
     * air and {@link BlockMatch#sameVein} accepts it against {@code originState},
     * comparing registry ids and vein group tags.
     */
    public static Predicate<Cell> veinMatcher(Level level, BlockState originState) {
        // Origin id and groups are taken once when the predicate is built, not per cell, so every
        // cell is compared against the same origin values.
        String originId = idOf(originState);
        Set<String> originGroups = groupTags(originState);
        return cell -> {
            BlockState state = level.getBlockState(new BlockPos(cell.x(), cell.y(), cell.z()));
            // Air is rejected before any comparison, so a vein never extends through empty cells.
            if (state.isAir()) {
                return false;
            }
            return BlockMatch.sameVein(originId, originGroups, idOf(state), groupTags(state));
        };
    }

    /** The registry id of the given state's block, as a string. */
    private static String idOf(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
    }

    /**
     * Every {@code <ns>:ores/...} tag (any namespace) and the
     * {@code minecraft:logs} tag (see {@link #LOGS}) that the given state
     * belongs to, as tag id strings.
     */
    private static Set<String> groupTags(BlockState state) {
        // A fresh set per call; it is empty when the block carries none of the vein group tags.
        Set<String> result = new HashSet<>();
        state.getTags().forEach(tag -> {
            ResourceLocation id = tag.location();
            // Any namespace counts for ores, for example c:ores/iron, but logs must match exactly,
            // so minecraft:logs_that_burn is not kept.
            if (id.getPath().startsWith("ores/") || id.equals(LOGS)) {
                result.add(id.toString());
            }
        });
        return result;
    }
}
