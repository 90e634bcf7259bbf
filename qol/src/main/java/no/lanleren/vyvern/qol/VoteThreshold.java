package no.lanleren.vyvern.qol;

/**
 * Number of votes needed to pass a ballot, as a fraction of the players online.
 */
public final class VoteThreshold {

    /** Default fraction of online players whose agreement passes a vote. */
    public static final double FRACTION = 0.5;

    private VoteThreshold() {}

    /**
     * Votes required to pass at the default fraction, given how many are online.
     * Always at least 1.
     */
    public static int votesNeeded(int online) {
        return votesNeeded(online, FRACTION);
    }

    /**
     * Votes required at an explicit threshold, rounded up and at least 1. A
     * non-positive fraction falls back to the default; fractions above 1 are capped at 1.
     */
    public static int votesNeeded(int online, double fraction) {
        // With nobody online, one vote is needed, so a lone voter passes.
        if (online <= 0) {
            return 1;
        }
        double f = (fraction <= 0.0) ? FRACTION : Math.min(1.0, fraction);
        // Rounds up: 3 online at 0.5 gives ceil(1.5) = 2. The int cast happens after ceil, so
        // nothing is truncated down.
        return Math.max(1, (int) Math.ceil(online * f));
    }
}
