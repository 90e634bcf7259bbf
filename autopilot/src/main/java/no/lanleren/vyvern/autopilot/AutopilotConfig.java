package no.lanleren.vyvern.autopilot;

import no.lanleren.vyvern.bridge.config.VyvernConfig;
import no.lanleren.vyvern.bridge.observability.EntityCensus;

/**
 * Snapshot of the autopilot's tunables, read from the {@value #SECTION}
 * section of {@link VyvernConfig}.
 *
 * <p>All clamps live here. Numeric values outside the documented min/max are
 * silently clamped to the nearest bound.
 */
public record AutopilotConfig(
        boolean enabled,
        boolean dryRun,
        double msptThresholdMs,
        int sustainWindows,
        int entityCap,
        boolean cullItems,
        boolean cullOrbs,
        boolean cullProjectiles
) {
    /**
     * All keys below are read from this section of VyvernConfig.
     */
    public static final String SECTION = "autopilot";

    // Defaults are conservative: the operator has to turn autopilot on, then
    // explicitly turn off dryRun, before anything destructive happens.
    public static final boolean DEFAULT_ENABLED         = false;
    public static final boolean DEFAULT_DRY_RUN         = true;
    public static final double  DEFAULT_MSPT_THRESHOLD_MS = 45.0;
    public static final int     DEFAULT_SUSTAIN_WINDOWS   = 3;
    public static final int     DEFAULT_ENTITY_CAP        = 200;
    public static final boolean DEFAULT_CULL_ITEMS        = true;
    public static final boolean DEFAULT_CULL_ORBS         = true;
    public static final boolean DEFAULT_CULL_PROJECTILES  = true;

    /**
     * These are inclusive bounds for both the file load and runtime patches. For example,
     * msptThresholdMs 5 becomes 20, 5000 becomes 1000, and sustainWindows 0 becomes 1. Boolean
     * switches are never clamped.
     */
    public static final double MIN_MSPT_THRESHOLD_MS = 20.0;
    public static final double MAX_MSPT_THRESHOLD_MS = 1000.0;
    public static final int    MIN_SUSTAIN_WINDOWS   = 1;
    public static final int    MAX_SUSTAIN_WINDOWS   = 60;
    public static final int    MIN_ENTITY_CAP        = 10;
    public static final int    MAX_ENTITY_CAP        = 10000;

    /** Build a config from the live VyvernConfig. */
    public static AutopilotConfig fromVyvernConfig() {
        VyvernConfig c = VyvernConfig.get();
        // Clamping happens at load, so an out-of-range file value such as entityCap=5 is stored as
        // 10. It is not rejected.
        return new AutopilotConfig(
                c.bool(SECTION, "enabled", DEFAULT_ENABLED),
                c.bool(SECTION, "dryRun", DEFAULT_DRY_RUN),
                clampDouble(c.doubleValue(SECTION, "msptThresholdMs", DEFAULT_MSPT_THRESHOLD_MS),
                        MIN_MSPT_THRESHOLD_MS, MAX_MSPT_THRESHOLD_MS),
                clampInt(c.intValue(SECTION, "sustainWindows", DEFAULT_SUSTAIN_WINDOWS),
                        MIN_SUSTAIN_WINDOWS, MAX_SUSTAIN_WINDOWS),
                clampInt(c.intValue(SECTION, "entityCap", DEFAULT_ENTITY_CAP),
                        MIN_ENTITY_CAP, MAX_ENTITY_CAP),
                c.bool(SECTION, "cullItems", DEFAULT_CULL_ITEMS),
                c.bool(SECTION, "cullOrbs", DEFAULT_CULL_ORBS),
                c.bool(SECTION, "cullProjectiles", DEFAULT_CULL_PROJECTILES)
        );
    }

    /** Copy with the enabled flag replaced. */
    public AutopilotConfig withEnabled(boolean value) {
        // No clamp is needed here, because the copied fields already came through fromVyvernConfig
        // or withThresholds.
        return new AutopilotConfig(value, dryRun, msptThresholdMs, sustainWindows, entityCap,
                cullItems, cullOrbs, cullProjectiles);
    }

    /** Copy with the dry-run flag replaced. */
    public AutopilotConfig withDryRun(boolean value) {
        return new AutopilotConfig(enabled, value, msptThresholdMs, sustainWindows, entityCap,
                cullItems, cullOrbs, cullProjectiles);
    }

    /**
     * Field-by-field patch. Any non-null argument overrides; null keeps current.
     * Values are clamped to the documented range before storing.
     */
    public AutopilotConfig withThresholds(Double newMsptThresholdMs,
                                          Integer newSustainWindows,
                                          Integer newEntityCap,
                                          Boolean newCullItems,
                                          Boolean newCullOrbs,
                                          Boolean newCullProjectiles) {
        // This uses the same bounds as fromVyvernConfig, so patched and loaded snapshots obey the
        // same ranges. For example, newEntityCap 50000 is stored as 10000.
        return new AutopilotConfig(
                enabled,
                dryRun,
                newMsptThresholdMs == null ? msptThresholdMs
                        : clampDouble(newMsptThresholdMs, MIN_MSPT_THRESHOLD_MS, MAX_MSPT_THRESHOLD_MS),
                newSustainWindows == null ? sustainWindows
                        : clampInt(newSustainWindows, MIN_SUSTAIN_WINDOWS, MAX_SUSTAIN_WINDOWS),
                newEntityCap == null ? entityCap
                        : clampInt(newEntityCap, MIN_ENTITY_CAP, MAX_ENTITY_CAP),
                newCullItems == null ? cullItems : newCullItems,
                newCullOrbs == null ? cullOrbs : newCullOrbs,
                newCullProjectiles == null ? cullProjectiles : newCullProjectiles
        );
    }

    /** True when the operator has opted into culling the given class of entity. */
    public boolean cullsKind(EntityCensus.Cullable kind) {
        // The switch is exhaustive with no default. A new Cullable constant fails to compile here
        // and in AutopilotController.kindToken until it is handled.
        return switch (kind) {
            case ITEM -> cullItems;
            case ORB -> cullOrbs;
            case PROJECTILE -> cullProjectiles;
            // UNCULLABLE is never culled, whatever the three switches say.
            case UNCULLABLE -> false;
        };
    }

    private static double clampDouble(double v, double min, double max) {
        // Worked examples: clampDouble(12.5, 20, 1000) gives 20, and clampInt(75, 1, 60) gives 60.
        return Math.max(min, Math.min(max, v));
    }

    private static int clampInt(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
