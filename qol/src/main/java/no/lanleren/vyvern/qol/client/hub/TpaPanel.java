/*
 * Builds the teleport-request hub panel. A name field and a Request button send a request to a
 * typed player. Below them, the incoming request from the slice's tpaFrom is shown with Accept and
 * Deny, or a note that none is pending. Every action is a QolActionPayload sent to the server, and
 * the panel stays open.
 */
package no.lanleren.vyvern.qol.client.hub;

import net.minecraft.network.chat.Component;

import no.lanleren.vyvern.bridge.client.hub.HubContext;
import no.lanleren.vyvern.bridge.client.hub.HubPanel;
import no.lanleren.vyvern.bridge.client.hub.PanelHost;
import no.lanleren.vyvern.bridge.client.ui.Sprite;
import no.lanleren.vyvern.bridge.client.ui.Theme;
import no.lanleren.vyvern.bridge.client.ui.VyvernButton;
import no.lanleren.vyvern.bridge.client.ui.VyvernLabel;
import no.lanleren.vyvern.bridge.client.ui.VyvernTextField;
import no.lanleren.vyvern.qol.net.QolActionPayload;

/**
 * Teleport requests: send one to a typed name, and answer an incoming one.
 */
public final class TpaPanel implements HubPanel {

    private static final int ROW = 22;

    @Override public String id() {
        return "qol.tpa";
    }

    @Override public Component title() {
        return Component.literal("Teleport");
    }

    @Override public Sprite icon() {
        return Theme.ICON_TPA;
    }

    @Override public String featureId() {
        return "qol";
    }

    @Override public boolean available(HubContext ctx) {
        return ctx.featureActive("qol") && QolHubView.read(ctx.slice("qol")).tpaEnabled;
    }

    @Override public void build(HubContext ctx, PanelHost host) {
        QolHubView v = QolHubView.read(ctx.slice("qol"));
        int x = host.contentX(), y = host.contentY() + 2, w = host.contentWidth();

        host.add(new VyvernLabel(x, y, w, Component.literal("Request a teleport to a player"))
                .color(0xFF71717A));
        y += 13;
        // The field is at most 180 wide and leaves w - 96 so the 90-wide button fits after a
        // 6-pixel gap. For w = 250 the field is 154 and the button ends exactly at x + 250.
        VyvernTextField target = host.add(new VyvernTextField(x, y, Math.min(180, w - 96), ROW,
                Component.literal("Player name"), null).placeholder("Player name").maxLength(16));
        host.add(new VyvernButton(x + Math.min(180, w - 96) + 6, y, 90, ROW, Component.literal("Request"),
                () -> {
                    // Only a blank name is skipped. The value is sent untrimmed.
                    if (!target.getValue().isBlank()) {
                        host.sendToServer(new QolActionPayload("tpa", target.getValue()));
                    }
                }).accent());

        // Moves below the request row, leaving 14 pixels before the incoming-request section.
        y += ROW + 14;
        // An empty tpaFrom, which is also what a missing key reads as, means no request is
        // pending.
        if (v.tpaFrom != null && !v.tpaFrom.isEmpty()) {
            host.add(new VyvernLabel(x, y, w, Component.literal(v.tpaFrom + " wants to teleport to you"))
                    .color(0xFFFAFAFA));
            y += 15;
            host.add(new VyvernButton(x, y, 110, ROW, Component.literal("Accept"),
                    () -> host.sendToServer(new QolActionPayload("tpaccept", ""))).accent());
            host.add(new VyvernButton(x + 116, y, 90, ROW, Component.literal("Deny"),
                    () -> host.sendToServer(new QolActionPayload("tpdeny", ""))));
        } else {
            host.add(new VyvernLabel(x, y, w, Component.literal("No incoming requests."))
                    .color(0xFF71717A));
        }
    }
}
