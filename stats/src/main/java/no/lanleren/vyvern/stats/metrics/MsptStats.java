package no.lanleren.vyvern.stats.metrics;

import java.util.Arrays;

/**
 * Pure-Java MSPT statistics — given an array of recent tick durations in
 * nanoseconds (what {@code MinecraftServer.getTickTimesNanos()} returns),
 * compute the percentiles Vyvern Stats cares about.
 *
 * <p>No Minecraft references anywhere in this class.
 *
 * <p>Spike definition: any tick that took longer than 2× the 50ms target
 * (i.e. {@value #SPIKE_THRESHOLD_MS}ms).
 */
public final class MsptStats {

    /** One vanilla tick = 50ms. */
    public static final double TARGET_TPS = 20.0;

    /** Anything above 2× target is a spike. */
    public static final double SPIKE_THRESHOLD_MS = 100.0;

    private static final double NANOS_PER_MS = 1_000_000.0;

    private MsptStats() {
    }

    /**
     * Compute a {@link MsptSummary} from a raw nanosecond tick-time buffer.
     *
     * @param tickNanos the samples — any non-positive entries are treated as
     *                  "no sample recorded yet" and ignored. Works if the server
     *                  ever stores fewer than the buffer's capacity.
     * @return a summary; {@code tps} is capped at 20. A buffer without samples
     *         returns a summary of all zeros with {@code tps = 20} (the server
     *         hasn't stalled, it just hasn't run a tick yet).
     */
    public static MsptSummary fromTickNanos(long[] tickNanos) {
        // A null or empty buffer gives the same result as a buffer with no positive samples.
        if (tickNanos == null || tickNanos.length == 0) {
            return new MsptSummary(TARGET_TPS, 0, 0, 0, 0, 0, 0);
        }

        // The array is sized for the whole buffer, but only the first n slots are filled because
        // non-positive entries are skipped.
        double[] ms = new double[tickNanos.length];
        int n = 0;
        double sum = 0.0;
        long spikes = 0;

        for (long nanos : tickNanos) {
            if (nanos <= 0) {
                continue;
            }
            double m = nanos / NANOS_PER_MS;
            ms[n++] = m;
            sum += m;
            // The comparison is strict, so a tick of exactly 100 ms is not counted as a spike.
            if (m > SPIKE_THRESHOLD_MS) {
                spikes++;
            }
        }

        if (n == 0) {
            return new MsptSummary(TARGET_TPS, 0, 0, 0, 0, 0, 0);
        }

        // Only the filled slots are copied, so unused zero slots cannot sort to the front and drag
        // the percentiles down.
        double[] sorted = new double[n];
        System.arraycopy(ms, 0, sorted, 0, n);
        Arrays.sort(sorted);

        double mean = sum / n;
        double p50 = percentile(sorted, 50);
        double p95 = percentile(sorted, 95);
        double p99 = percentile(sorted, 99);
        double max = sorted[sorted.length - 1];
        // tps is computed from the unrounded mean and capped at 20. A mean of 62.5 ms gives 16.0;
        // a mean of 40 ms gives 25, which is capped to 20.
        double tps = mean <= 0.0 ? TARGET_TPS : Math.min(TARGET_TPS, 1000.0 / mean);

        return new MsptSummary(
                round(tps),
                round(mean),
                round(p50),
                round(p95),
                round(p99),
                round(max),
                spikes);
    }

    /** Nearest-rank percentile over an ascending-sorted array. */
    private static double percentile(double[] sorted, double p) {
        if (sorted.length == 1) {
            return sorted[0];
        }
        // This is nearest-rank. With n=100, p95 gives rank 95, index 94. With n=10, p99 gives
        // ceil(9.9)=10, which is the maximum.
        int rank = (int) Math.ceil((p / 100.0) * sorted.length);
        // The rank is clamped to 1..n before converting to a zero-based index.
        int idx = Math.min(sorted.length, Math.max(1, rank)) - 1;
        return sorted[idx];
    }

    private static double round(double v) {
        // This rounds half up to 3 decimals, so 12.34567 becomes 12.346.
        return Math.round(v * 1000.0) / 1000.0;
    }
}
