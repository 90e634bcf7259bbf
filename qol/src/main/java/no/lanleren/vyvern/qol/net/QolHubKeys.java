package no.lanleren.vyvern.qol.net;

/**
 * NBT keys of the hub's QoL tab state, written by {@link QolHub#contribute}. Kept in one
 * place so the writer and the reader can't drift.
 */
public final class QolHubKeys {

    /** Hub tab id. */
    public static final String FEATURE = "qol";

    // --- synced-snapshot keys ---

    /** Per-feature enabled flags. */
    public static final String HOMES_ENABLED = "homesEnabled";
    /**
     * These values are the NBT names the client reads, so renaming one drops that field for
     * clients still using the old name. The four flags are always written, even when false.
     */
    public static final String WARPS_ENABLED = "warpsEnabled";
    public static final String SPAWN_ENABLED = "spawnEnabled";
    public static final String TPA_ENABLED = "tpaEnabled";

    /** The home cap, for the Homes section header. */
    public static final String MAX_HOMES = "maxHomes";

    /** This player's own home names (a {@code ListTag} of {@link #ENTRY_NAME} entries). */
    public static final String HOMES = "homes";

    /** The public warp names (a {@code ListTag} of {@link #ENTRY_NAME} entries). */
    public static final String WARPS = "warps";

    /** Whether a spawn has been set. */
    public static final String HAS_SPAWN = "hasSpawn";

    /** Who has a pending {@code /tpa} aimed at this player, or empty — drives the accept/deny panel. */
    public static final String TPA_FROM = "tpaFrom";

    /** One entry of {@link #HOMES}/{@link #WARPS}: the name. */
    public static final String ENTRY_NAME = "name";

    private QolHubKeys() {}
}
