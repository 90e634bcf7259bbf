/*
 * Builds the Homes hub panel from the client's QoL slice. It shows a selectable list of home
 * names, Teleport and Delete buttons that act on the chosen name, and a name field for setting a
 * home. The chosen name is kept in a field, so it survives each rebuild if the home still exists.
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
import no.lanleren.vyvern.bridge.client.ui.VyvernList;
import no.lanleren.vyvern.bridge.client.ui.VyvernTextField;
import no.lanleren.vyvern.qol.net.QolActionPayload;

/**
 * Homes: a names list with teleport/delete for the chosen home, and a field + Set
 * to create a new one.
 */
public final class HomesPanel implements HubPanel {

    private static final int ROW = 22;
    private static final int LIST_W = 168;
    private static final int LIST_H = 92;

    /**
     * Name of the chosen home, or null. It is cleared in build when the rebuilt list no longer
     * contains it.
     */
    private String selected;

    @Override public String id() {
        return "qol.homes";
    }

    @Override public Component title() {
        return Component.literal("Homes");
    }

    @Override public Sprite icon() {
        return Theme.ICON_HOME;
    }

    @Override public String featureId() {
        return "qol";
    }

    @Override public boolean available(HubContext ctx) {
        return ctx.featureActive("qol") && QolHubView.read(ctx.slice("qol")).homesEnabled;
    }

    @Override public void build(HubContext ctx, PanelHost host) {
        QolHubView v = QolHubView.read(ctx.slice("qol"));
        int x = host.contentX(), y = host.contentY() + 2, w = host.contentWidth();
        // The buttons sit right of the list with an 8-pixel gap. Their width fills the remaining
        // space but is never below 96.
        int bx = x + LIST_W + 8, bw = Math.max(96, w - LIST_W - 8);

        VyvernButton teleport = host.add(new VyvernButton(bx, y, bw, ROW, Component.literal("Teleport"),
                () -> {
                    if (selected != null) {
                        host.sendToServer(new QolActionPayload("home", selected));
                        // Teleporting closes the hub. Delete below keeps it open.
                        host.close();
                    }
                }).accent());
        VyvernButton delete = host.add(new VyvernButton(bx, y + ROW + 4, bw, ROW, Component.literal("Delete"),
                () -> {
                    if (selected != null) {
                        host.sendToServer(new QolActionPayload("delhome", selected));
                    }
                }));
        // Enables Teleport and Delete only while a chosen name exists in the current homes list.
        // It runs on every list click and once per build.
        Runnable refresh = () -> {
            boolean has = selected != null && v.homes.contains(selected);
            teleport.active = has;
            delete.active = has;
        };

        // Rows are 16 pixels high. The click callback receives an index into v.homes, which is the
        // same list the rows draw.
        VyvernList<String> list = new VyvernList<>(x, y, LIST_W, LIST_H, 16, v.homes,
                QolUi::nameRow,
                idx -> {
                    selected = v.homes.get(idx);
                    refresh.run();
                });
        // Restores the highlight for a selection carried over from an earlier build, or drops it
        // if that home has gone.
        if (selected != null && v.homes.contains(selected)) {
            list.select(v.homes.indexOf(selected));
        } else {
            selected = null;
        }
        refresh.run();
        host.add(list);

        int below = y + LIST_H + 6;
        host.add(new VyvernLabel(x, below, w, Component.literal("Homes: " + v.homes.size() + " / " + v.maxHomes))
                .color(0xFF71717A));
        int fieldY = below + 13;

        // The name field accepts only QolUi.nameChar characters and at most 16 of them.
        VyvernTextField name = host.add(new VyvernTextField(x, fieldY, LIST_W, ROW,
                Component.literal("Home name"), null).placeholder("Home name")
                .filter(QolUi::nameChar).maxLength(16));
        host.add(new VyvernButton(bx, fieldY, bw, ROW, Component.literal("Set home"),
                () -> host.sendToServer(new QolActionPayload("sethome",
                        name.getValue().isBlank() ? "home" : name.getValue()))));
    }
}
