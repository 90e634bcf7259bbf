package no.lanleren.vyvern.stats.metrics;

/**
 * Computed MSPT summary over a recent sample window.
 *
 * <p>All values are in <strong>milliseconds</strong> except {@code tps} and
 * {@code spikeCount}. Values are rounded to 3 decimal places.
 */
public record MsptSummary(
        double tps,
        double msptMean,
        double msptP50,
        double msptP95,
        double msptP99,
        double msptMax,
        long spikeCount) {
}
