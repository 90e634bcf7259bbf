package no.lanleren.vyvern.autopilot;

import java.util.function.UnaryOperator;

import no.lanleren.vyvern.bridge.config.VyvernConfig;

/**
 * Holds the current {@link AutopilotConfig} snapshot.
 *
 * <p>The snapshot is re-read from {@link VyvernConfig} whenever it signals a
 * change. Live mutations from {@code setEnabled} / {@code setDryRun} /
 * {@code setThresholds} write into {@link #cached} via {@link #patch} and
 * leave disk untouched; the next config-change signal re-reads the config
 * and replaces any patched values.
 */
public final class AutopilotState {

    /**
     * The field is volatile, so a snapshot stored by patch or the change listener is seen by the
     * next config() read.
     */
    private static volatile AutopilotConfig cached = AutopilotConfig.fromVyvernConfig();

    static {
        // A config change replaces the whole snapshot, which drops every runtime patch made since
        // the last change.
        VyvernConfig.onChange(() -> cached = AutopilotConfig.fromVyvernConfig());
    }

    private AutopilotState() {}

    /**
     * Current autopilot configuration, including any runtime patches applied
     * since the last config change.
     */
    public static AutopilotConfig config() {
        return cached;
    }

    /**
     * Apply a patch to the current configuration and store the result back.
     * Replaced on the next config change — see class doc.
     */
    public static void patch(UnaryOperator<AutopilotConfig> patch) {
        // The operator receives the current snapshot, and its result replaces it until the next
        // config change.
        cached = patch.apply(cached);
    }
}
