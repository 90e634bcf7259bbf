package no.lanleren.vyvern.autopilot;

/**
 * Pure streak counter. Fires only when N consecutive observations are all
 * strictly above the threshold.
 *
 * <p>The controller calls {@link #observe} once per sampling window and acts
 * only when it returns {@code true}; the streak is reset by any non-hot sample.
 */
public final class SustainGate {

    private int streak;

    /**
     * Push a p95 sample. Returns {@code true} when the streak has reached
     * {@code sustainWindows} and the caller should act.
     *
     * @param p95           current window's p95 mspt
     * @param thresholdMs   configured threshold; the sample must be strictly greater
     * @param sustainWindows minimum streak length required to fire (clamped to ≥1)
     */
    public boolean observe(double p95, double thresholdMs, int sustainWindows) {
        // A sample exactly at the threshold counts as not hot and resets the streak.
        if (p95 > thresholdMs) {
            streak++;
        } else {
            streak = 0;
        }
        // This keeps returning true on every further hot window. With threshold 45 and N=3,
        // samples 50, 50, 50, 50 give false, false, true, true.
        return streak >= Math.max(AutopilotConfig.MIN_SUSTAIN_WINDOWS, sustainWindows);
    }

    /** Current streak length. */
    public int streak() {
        return streak;
    }

    /** Reset to 0. Called when the autopilot is disabled so re-enable starts fresh. */
    public void reset() {
        streak = 0;
    }
}
