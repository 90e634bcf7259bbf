package no.lanleren.vyvern.bridge.client.hub;

import java.util.ArrayList;
import java.util.List;

/**
 * Client registry of hub panels, read by {@link VyvernHubScreen} to build the
 * tab list.
 */
public final class VyvernHub {

    private VyvernHub() {}

    private static final List<HubPanel> PANELS = new ArrayList<>();

    /** Record a panel. Re-adding an id replaces the prior registration. */
    public static synchronized void register(HubPanel panel) {
        // A replaced panel moves to the end of the order rather than keeping its old position.
        PANELS.removeIf(p -> p.id().equals(panel.id()));
        PANELS.add(panel);
    }

    /** A copy of all registered panels, in registration order. */
    public static synchronized List<HubPanel> all() {
        // The copy lets callers iterate or modify the list without holding the lock.
        return new ArrayList<>(PANELS);
    }

    /** Panels visible to {@code ctx} (availability plus the op gate). */
    public static synchronized List<HubPanel> visible(HubContext ctx) {
        List<HubPanel> out = new ArrayList<>();
        for (HubPanel p : PANELS) {
            // available() runs while the registry lock is held.
            if (HubFilter.visible(p.requiresOp(), p.available(ctx), ctx.isOp())) {
                out.add(p);
            }
        }
        return out;
    }
}
