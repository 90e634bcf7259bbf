package no.lanleren.vyvern.bridge.client.hub;

import net.minecraft.network.chat.Component;

import no.lanleren.vyvern.bridge.client.ui.Sprite;

/**
 * A tab in the Vyvern hub — the plugin seam of the UI. Feature plugins add
 * panels, and a panel's tab appears for any player who has that feature active.
 * The hub renders the tab icon list and, for the selected panel, calls
 * {@link #build} to lay out that tab's widgets.
 *
 * <p>Register one via {@link VyvernHub#register}.
 */
public interface HubPanel {

    /** Stable id, unique among panels (conventionally the feature id). */
    String id();

    /** Tab tooltip title; also shown as the content heading while open. */
    Component title();

    /** Tab icon drawn in the left tab column. */
    Sprite icon();

    /** The feature id gating this panel. */
    String featureId();

    /** If true, the panel (and its tab) is visible only to players with op. */
    default boolean requiresOp() {
        return false;
    }

    /** Whether to render the tab for this viewer. Default: the feature is active. */
    default boolean available(HubContext ctx) {
        // The op gate is not applied here. VyvernHub.visible combines this result with requiresOp,
        // so overrides need not check op. Registration replaces any panel with an equal id.
        return ctx.featureActive(featureId());
    }

    /** Lay out the tab's content into the panel's content region. */
    void build(HubContext ctx, PanelHost host);
}
