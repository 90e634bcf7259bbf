package no.lanleren.vyvern.bridge.client.hub;

/**
 * The single visibility rule for a panel: it appears only if its feature is
 * active AND, when it demands OP, the viewer is an operator.
 */
public final class HubFilter {

    private HubFilter() {}

    public static boolean visible(boolean requiresOp, boolean featureActive, boolean viewerIsOp) {
        // With requiresOp false, the op flag is ignored. Inactive features never show.
        return featureActive && (!requiresOp || viewerIsOp);
    }
}
