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
 * The Warps hub module. Teleporting takes two actions: pick the warp from the list on the left,
 * then press the "Teleport" button to its right. Deleting and setting warps, and setting spawn,
 * are only offered to operators.
 *
 * Action ids, one per payload: {@code "spawn"}/{@code "setspawn"} and {@code "warp"}/{@code
 * "setwarp"}/{@code "delwarp"}; the spawn and warp teleports close the hub after sending. State is
 * read via {@link QolHubView} on each build.
 *
 * <p>Available if either warps or spawn is enabled; each half is only rendered when its own flag
 * is set. Operator status comes from {@link HubContext#isOp}.</p>
 */
public final class WarpsPanel implements HubPanel {

    /**
     * Row height for buttons and fields. Stacked rows add a 4 px gap (Delete under Teleport) or a
     * 6 px gap (between sections).
     */
    private static final int ROW = 22;
    private static final int LIST_W = 168;
    private static final int LIST_H = 86;

    /** The warp highlighted in the list, if any; cleared when it no longer exists. */
    private String selected;

    @Override public String id() { return "qol.warps"; }

    @Override public Component title() { return Component.literal("Warps"); }

    @Override public Sprite icon() { return Theme.ICON_WARP; }

    @Override public String featureId() { return "qol"; }

    @Override
    public boolean available(HubContext ctx) {
        QolHubView view = QolHubView.read(ctx.slice("qol"));
        // The panel needs the feature active and at least one half enabled. Each half is checked
        // again in build.
        return ctx.featureActive("qol") && (view.warpsEnabled || view.spawnEnabled);
    }

    @Override
    public void build(HubContext ctx, PanelHost host) {
        QolHubView view = QolHubView.read(ctx.slice("qol"));
        boolean op = ctx.isOp();
        int x = host.contentX();
        int y = host.contentY() + 2;
        int w = host.contentWidth();
        // Buttons start 8 px right of the list.
        int bx = x + LIST_W + 8;
        // Buttons are never narrower than 96. With contentWidth 300, bw = 300 - 168 - 8 = 124.
        // With 200 it would be 24, so it is raised to 96 and can overrun the content area.
        int bw = Math.max(96, w - LIST_W - 8);

        if (view.spawnEnabled) {
            VyvernButton go = host.add(new VyvernButton(x, y, LIST_W, ROW,
                    Component.literal(view.hasSpawn ? "Go to spawn" : "Spawn not set"), () -> {
                host.sendToServer(new QolActionPayload("spawn", ""));
                host.close();
            }).accent());
            // The button is still added when no spawn is set, but disabled, and its label says so.
            go.active = view.hasSpawn;
            if (op) {
                host.add(new VyvernButton(bx, y, bw, ROW, Component.literal("Set spawn"),
                        () -> host.sendToServer(new QolActionPayload("setspawn", ""))));
            }
            // The warps section starts below the spawn row only when spawn is enabled. Otherwise
            // it starts at the top.
            y += ROW + 6;
        }

        if (!view.warpsEnabled) return;

        // The teleport button sits right of the list; Delete appears only for ops and stacks under it.
        VyvernButton teleport = host.add(new VyvernButton(bx, y, bw, ROW,
                Component.literal("Teleport"), () -> {
            // Teleport closes the hub after sending. Delete below leaves it open.
            if (selected != null) { host.sendToServer(new QolActionPayload("warp", selected)); host.close(); }
        }).accent());
        VyvernButton delete = op ? host.add(new VyvernButton(bx, y + ROW + 4, bw, ROW,
                Component.literal("Delete"), () -> {
            if (selected != null) host.sendToServer(new QolActionPayload("delwarp", selected));
        })) : null;
        // The warp buttons stay disabled until an existing warp is selected.
        Runnable refresh = () -> {
            // The selection can name a warp that no longer exists. The contains check keeps both
            // buttons disabled then.
            boolean has = selected != null && view.warps.contains(selected);
            teleport.active = has;
            if (delete != null) delete.active = has;
        };
        // The list's select callback indexes view.warps, so the list must be built from that same
        // list. Rows are 16 px high.
        VyvernList<String> list = new VyvernList<>(x, y, LIST_W, LIST_H, 16, view.warps,
                QolUi::nameRow, i -> { selected = view.warps.get(i); refresh.run(); });
        // Keep the selection across rebuilds while the warp still exists.
        if (selected != null && view.warps.contains(selected)) list.select(view.warps.indexOf(selected));
        else selected = null;
        // This sets the initial enabled state after the selection is restored or cleared. The
        // buttons already exist, so the lambda can reach them.
        refresh.run();
        host.add(list);

        int below = y + LIST_H + 6;
        if (op) {
            // The field filters characters as you type and caps the length.
            VyvernTextField name = host.add(new VyvernTextField(x, below, LIST_W, ROW,
                    Component.literal("Warp name"), null)
                    .placeholder("Warp name").filter(QolUi::nameChar).maxLength(16));
            host.add(new VyvernButton(bx, below, bw, ROW, Component.literal("Set warp"), () -> {
                // Blank names are not sent. The field's filter and 16-char cap restrict everything
                // else.
                if (!name.getValue().isBlank()) host.sendToServer(new QolActionPayload("setwarp", name.getValue()));
            }));
        } else if (view.warps.isEmpty()) {
            // Only non-ops see this hint. Ops get the name field instead, even when the list is
            // empty.
            host.add(new VyvernLabel(x, below, w, Component.literal("No warps set."))
                    .color(0xFF71717A));
        }
    }
}
