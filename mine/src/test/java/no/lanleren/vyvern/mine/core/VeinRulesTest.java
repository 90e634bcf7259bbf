/*
 * Unit tests for the pure vein rules with no server: which connected cells VeinSelector picks, how
 * many extra blocks VeinBudget allows, and when BlockMatch puts two blocks in one vein.
 */
package no.lanleren.vyvern.mine.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The pure vein rules: which cells, how many, which blocks belong together. */
class VeinRulesTest {

    @Test
    void selectorWalksConnectedCellsNearestFirstWithinTheCap() {
        // (5, 0, 0) is cut off by the gap at x 4, and (1, 1, 1) touches the origin only at a
        // corner.
        Set<Cell> ore = Set.of(new Cell(0, 0, 0), new Cell(1, 0, 0), new Cell(2, 0, 0), new Cell(3, 0, 0),
                new Cell(1, 1, 1), new Cell(5, 0, 0));
        Cell origin = new Cell(0, 0, 0);
        // Face neighbours only: three cells, nearest first, with the origin left out.
        assertEquals(List.of(new Cell(1, 0, 0), new Cell(2, 0, 0), new Cell(3, 0, 0)),
                VeinSelector.select(origin, ore::contains, 10, false));
        List<Cell> diagonal = VeinSelector.select(origin, ore::contains, 10, true);
        // With diagonals the corner cell joins, making 4; (5, 0, 0) is still unreachable.
        assertEquals(4, diagonal.size());
        assertTrue(diagonal.contains(new Cell(1, 1, 1)) && !diagonal.contains(origin));
        // A cap of 2 keeps the two nearest cells of the same walk.
        assertEquals(List.of(new Cell(1, 0, 0), new Cell(2, 0, 0)), VeinSelector.select(origin, ore::contains, 2, false));
        assertTrue(VeinSelector.select(origin, ore::contains, 0, true).isEmpty());
    }

    @Test
    void budgetKeepsTheToolAliveAndStopsWhenStarving() {
        // 10 uses left gives 8, so 2 are kept back; 2 left gives 0; 100 left is held to the cap of
        // 64; -1 left gives the full cap.
        assertEquals(8, VeinBudget.extraBlocks(64, 10, false));
        assertEquals(0, VeinBudget.extraBlocks(64, 2, false));
        assertEquals(64, VeinBudget.extraBlocks(64, 100, false));
        assertEquals(5, VeinBudget.extraBlocks(5, -1, false));
        // A starving player gets no extra blocks, whatever the durability.
        assertEquals(0, VeinBudget.extraBlocks(64, 100, true));
        assertEquals(0, VeinBudget.extraBlocks(0, -1, false));
    }

    @Test
    void blocksMatchByIdOrASharedGroup() {
        assertTrue(BlockMatch.sameVein("minecraft:stone", Set.of(), "minecraft:stone", Set.of()));
        assertTrue(BlockMatch.sameVein("minecraft:iron_ore", Set.of("c:ores/iron"), "minecraft:deepslate_iron_ore", Set.of("c:ores/iron")));
        assertFalse(BlockMatch.sameVein("minecraft:iron_ore", Set.of("c:ores/iron"), "minecraft:gold_ore", Set.of("c:ores/gold")));
        // A log and planks share no group, so their differing ids keep them apart.
        assertFalse(BlockMatch.sameVein("minecraft:oak_log", Set.of("minecraft:logs"), "minecraft:oak_planks", Set.of()));
    }
}
