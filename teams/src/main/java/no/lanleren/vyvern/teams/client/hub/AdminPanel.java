/*
 * Builds the operator-only admin tab of the team hub: a list of every team on the left, and on the
 * right two budget fields with Apply and Disband buttons. The data comes from the "teams" slice of
 * the hub context, read into a TeamHubView. Clicking a row stores the team id in selectedId and
 * runs refresh. Refresh enables both buttons and copies that team's limits into the fields. Apply
 * sends a "setBudget" action with both parsed fields, Disband sends "disbandAny". Both send
 * nothing while no team is selected. With no teams, every control is hidden and a notice is shown
 * instead.
 */
package no.lanleren.vyvern.teams.client.hub;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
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
import no.lanleren.vyvern.teams.client.hub.TeamHubView.AdminRow;
import no.lanleren.vyvern.teams.net.TeamActionPayload;

/**
 * Admin panel (operators only): per-team budget overrides (claims / force-load
 * limits; blank = default) and forced disband. Selecting a team row seats its
 * current budget into the fields.
 */
public final class AdminPanel implements HubPanel {

    /**
     * Height shared by the fields and buttons; LIST_W and LIST_H size the team list.
     */
    private static final int ROW = 22;
    private static final int LIST_W = 176;
    private static final int LIST_H = 112;

    /**
     * Id of the selected team, or null for none. It is an instance field, so a later build on the
     * same panel restores the selection through reselect.
     */
    private String selectedId;

    @Override public String id() {
        return "teams.admin";
    }

    @Override public Component title() {
        return Component.literal("Admin");
    }

    @Override public Sprite icon() {
        return Theme.ICON_ADMIN;
    }

    @Override public String featureId() {
        return "teams";
    }

    @Override public boolean requiresOp() {
        return true;
    }

    @Override
    public void build(HubContext ctx, PanelHost host) {
        TeamHubView v = TeamHubView.read(ctx.slice("teams"));
        int x = host.contentX();
        int y = host.contentY() + 2;
        int w = host.contentWidth();
        // The controls sit 8px right of the list. Their width is at least 110 even when the
        // content is narrower: a width of 300 gives 116, while 250 would give 66 and is raised to
        // 110.
        int bx = x + LIST_W + 8;
        int bw = Math.max(110, w - LIST_W - 8);

        VyvernLabel claimsLbl = host.add(new VyvernLabel(bx, y, bw, Component.literal("Max claims"))
                .color(Theme.FG_DIM));
        VyvernTextField claims = host.add(new VyvernTextField(bx, y + 11, bw, ROW,
                Component.literal("Max claims"), null)
                .placeholder("default").filter(Character::isDigit).maxLength(5));

        VyvernLabel forceLbl = host.add(new VyvernLabel(bx, y + 11 + ROW + 4, bw,
                Component.literal("Max force-load")).color(Theme.FG_DIM));
        VyvernTextField force = host.add(new VyvernTextField(bx, y + 11 + ROW + 4 + 11, bw, ROW,
                Component.literal("Max force-load"), null)
                .placeholder("default").filter(Character::isDigit).maxLength(5));

        // The second field ends at y+11+22+4+11+22 = y+70, so the actions start 15px lower, at
        // y+85.
        int actY = y + 11 + 74; // below the two budget fields
        VyvernButton apply = host.add(new VyvernButton(bx, actY, bw, ROW, Component.literal("Apply"),
                () -> {
                    // Repeats the condition behind the button's active flag, so a press with
                    // nothing selected sends nothing.
                    if (selectedId != null) {
                        // A blank field parses to -1, so clearing a field and applying sends the
                        // default marker instead of a number.
                        host.sendToServer(new TeamActionPayload("setBudget", selectedId,
                                parse(claims.getValue()), parse(force.getValue())));
                    }
                }).accent());
        VyvernButton disband = host.add(new VyvernButton(bx, actY + ROW + 4, bw, ROW,
                Component.literal("Disband"),
                () -> {
                    if (selectedId != null) {
                        host.sendToServer(new TeamActionPayload("disbandAny", selectedId));
                    }
                }));

        // Looks the selection up again in the current view. When nothing is selected, the buttons
        // are disabled and the fields keep whatever text they hold.
        Runnable refresh = () -> {
            AdminRow sel = find(v);
            apply.active = sel != null;
            disband.active = sel != null;
            if (sel != null) {
                // Negative limits are shown as an empty field, so the "default" placeholder
                // appears; parse turns the empty text back into -1.
                claims.setValue(sel.maxClaims() < 0 ? "" : Integer.toString(sel.maxClaims()));
                force.setValue(sel.maxForce() < 0 ? "" : Integer.toString(sel.maxForce()));
            }
        };

        // Rows are 16px high. The click callback's index points into v.allTeams, the same list the
        // widget displays.
        VyvernList<AdminRow> list = new VyvernList<>(x, y, LIST_W, LIST_H, 16, v.allTeams,
                AdminPanel::renderRow,
                idx -> {
                    selectedId = v.allTeams.get(idx).id();
                    refresh.run();
                });
        // Must run before refresh: it highlights the remembered row, or clears an id that is no
        // longer in the view, so refresh sees the current state.
        reselect(list, v);
        refresh.run();
        host.add(list);

        // The widgets were already added; hiding them keeps the layout code identical for the
        // empty case.
        if (v.allTeams.isEmpty()) {
            claimsLbl.visible = false;
            forceLbl.visible = false;
            claims.visible = false;
            force.visible = false;
            apply.visible = false;
            disband.visible = false;
            host.add(new VyvernLabel(x, y + 4, LIST_W, Component.literal("No named teams yet."))
                    .color(Theme.FG_DIM));
        }
    }

    /**
     * Linear search by id. It returns null when nothing is selected or the team has left the view.
     */
    private AdminRow find(TeamHubView v) {
        if (selectedId == null) {
            return null;
        }
        for (AdminRow r : v.allTeams) {
            if (r.id().equals(selectedId)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Selects the row whose id matches, or resets selectedId to null when none matches.
     */
    private void reselect(VyvernList<AdminRow> list, TeamHubView v) {
        for (int i = 0; i < v.allTeams.size(); i++) {
            if (v.allTeams.get(i).id().equals(selectedId)) {
                list.select(i);
                return;
            }
        }
        selectedId = null;
    }

    /** Parse a budget field: blank or unparseable → -1 (default). */
    private static int parse(String s) {
        // Null or blank gives -1. " 42 " trims to 42, and a negative number would clamp to 0.
        if (s == null || s.isBlank()) {
            return -1;
        }
        try {
            // An out-of-range number makes parseInt throw, and that case also yields -1.
            return Math.max(0, Integer.parseInt(s.trim()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void renderRow(GuiGraphics g, AdminRow item, int x, int y, int w, int h,
                                  boolean hovered, boolean selected) {
        Font font = Minecraft.getInstance().font;
        // Centres the 9px text line: with h = 16, ty = y + 3.
        int ty = y + (h - 9) / 2;
        g.drawString(font, item.name(), x, ty, selected ? Theme.EMERALD : Theme.FG, false);
        // Member and claim counts, right-aligned in the row, for example "3p 12c".
        String meta = item.members() + "p " + item.claims() + "c";
        g.drawString(font, meta, x + w - font.width(meta), ty, Theme.FG_DIM, false);
    }
}
