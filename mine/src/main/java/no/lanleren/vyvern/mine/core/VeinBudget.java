package no.lanleren.vyvern.mine.core;

/**
 * How much of a vein the tool can afford to mine. The tool is always left with
 * at least 1 durability.
 */
public final class VeinBudget {
    private VeinBudget() {}

    /**
     * How many vein blocks beyond the one the player actually broke, capped by
     * {@code configMax} and by the tool's remaining durability.
     *
     * @param remainingDurability the tool's left durability, or a negative value
     *     for items without durability, which never run out
     * @param starving when true, no extra blocks are allowed
     */
    public static int extraBlocks(int configMax, int remainingDurability, boolean starving) {
        // Example: with a cap of 64 and durability 10, it gives 8 extra. Durability 2 or less gives
        // none.
        if (starving || configMax <= 0) {
            return 0;
        }
        // A negative value marks an item that never wears, so only the cap limits it.
        if (remainingDurability < 0) {
            return configMax;
        }
        // Leave the 1-durability floor intact: never spend the tool to zero. The broken block
        // itself wears the tool by one more after the vein.
        return Math.min(configMax, Math.max(0, remainingDurability - 2));
    }
}
