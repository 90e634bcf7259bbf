/*
 * Shows the team's chunk-claim and force-load usage as "used / max" lines read from the "teams"
 * hub slice, with a hint line and a button. The button only sends OpenMapRequestPayload to the
 * server; the panel opens no screen itself.
 */
package no.lanleren.vyvern.teams.client.hub;

import net.minecraft.network.chat.Component;

import no.lanleren.vyvern.bridge.client.hub.HubContext;
import no.lanleren.vyvern.bridge.client.hub.HubPanel;
import no.lanleren.vyvern.bridge.client.hub.PanelHost;
import no.lanleren.vyvern.bridge.client.ui.Sprite;
import no.lanleren.vyvern.bridge.client.ui.Theme;
import no.lanleren.vyvern.bridge.client.ui.VyvernButton;
import no.lanleren.vyvern.bridge.client.ui.VyvernLabel;
import no.lanleren.vyvern.teams.net.OpenMapRequestPayload;

/** Claims panel: usage readout plus a button opening the chunk map. */
public final class ClaimsPanel implements HubPanel {

    @Override public String id() {
        return "teams.claims";
    }

    @Override public Component title() {
        return Component.literal("Claims");
    }

    @Override public Sprite icon() {
        return Theme.ICON_CLAIMS;
    }

    @Override public String featureId() {
        return "teams";
    }

    @Override
    public void build(HubContext ctx, PanelHost host) {
        TeamHubView v = TeamHubView.read(ctx.slice("teams"));
        int x = host.contentX();
        // 4px top padding. Each text line then advances y by 16px.
        int y = host.contentY() + 4;
        int w = host.contentWidth();
        host.add(new VyvernLabel(x, y, w, Component.literal(
                "Chunk claims: " + v.claimsUsed + " / " + v.claimsMax))
                .color(Theme.FG));
        y += 16;
        host.add(new VyvernLabel(x, y, w, Component.literal(
                "Force-loaded: " + v.forcedUsed + " / " + v.forcedMax))
                .color(Theme.FG));
        y += 16;
        host.add(new VyvernLabel(x, y, w, Component.literal(
                "Left-click claims, shift-click force-loads on the map."))
                .color(Theme.FG_DIM));
        // A larger 24px gap separates the dim hint from the button.
        y += 24;
        // The same payload instance is sent on every click.
        host.add(new VyvernButton(x, y, 150, 22, Component.literal("Open chunk map"),
                () -> host.sendToServer(OpenMapRequestPayload.INSTANCE)).accent());
    }
}
