/*
 * Builds the team-members tab. The roster list sits on the left, Promote, Demote and Kick are
 * stacked to its right, an invite box for managers goes below the roster, and up to two pending
 * invitations sit below that. Clicking a roster row stores the name in selectedName and runs
 * refresh. Refresh decides which role buttons are enabled. Each role button goes through act,
 * which looks the selection up again in the view. It sends the verb with that member's name only
 * if the member is still present. The invite, ally, accept and deny buttons send their actions
 * straight from the text typed or from the invitation row.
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
import no.lanleren.vyvern.teams.client.hub.TeamHubView.InviteRow;
import no.lanleren.vyvern.teams.client.hub.TeamHubView.MemberRow;
import no.lanleren.vyvern.teams.net.TeamActionPayload;
import no.lanleren.vyvern.teams.team.Role;

/**
 * Members panel: the roster (with role + selection) on the left; a fixed action
 * column on the right (Promote / Demote / Kick, Invite, Ally); pending
 * invitations below. Promote/Demote/Kick act on the SELECTED member — the
 * invite field is only for people not yet on the roster. Management buttons
 * are only active for managers.
 */
public final class MembersPanel implements HubPanel {

    private static final int ROW = 22;
    private static final int LIST_W = 168;
    private static final int LIST_H = 92;

    /**
     * Player name of the selected roster row, or null. It is kept across builds and checked again
     * against the new roster by reselect.
     */
    private String selectedName;

    @Override public String id() {
        return "teams.members";
    }

    @Override public Component title() {
        return Component.literal("Members");
    }

    @Override public Sprite icon() {
        return Theme.ICON_MEMBERS;
    }

    @Override public String featureId() {
        return "teams";
    }

    @Override
    public void build(HubContext ctx, PanelHost host) {
        TeamHubView v = TeamHubView.read(ctx.slice("teams"));
        int x = host.contentX();
        int y = host.contentY() + 2;
        int w = host.contentWidth();
        String self = selfName();
        int bx = x + LIST_W + 8;
        // The action column is at least 96px wide and may overflow narrow content. For example, a
        // width of 250 gives 74, which is raised to 96.
        int bw = Math.max(96, w - LIST_W - 8);

        // The buttons are stacked at steps of ROW + 4 = 26px: y, y + 26, y + 52.
        VyvernButton promote = host.add(new VyvernButton(bx, y, bw, ROW,
                Component.literal("Promote"), () -> act(host, v, "promote")));
        VyvernButton demote = host.add(new VyvernButton(bx, y + ROW + 4, bw, ROW,
                Component.literal("Demote"), () -> act(host, v, "demote")));
        VyvernButton kick = host.add(new VyvernButton(bx, y + (ROW + 4) * 2, bw, ROW,
                Component.literal("Kick"), () -> act(host, v, "kick")));

        Runnable refresh = () -> {
            MemberRow sel = find(v);
            // Managers can act only on someone other than themselves who is not the owner.
            // Non-managers get every button disabled.
            boolean actable = v.manager && sel != null && sel.role() != Role.OWNER
                    && !sel.name().equals(self);
            // Promote is enabled only for an ALLY, and Demote only for a MEMBER. Kick is enabled
            // for either.
            promote.active = actable && sel.role() == Role.ALLY;
            demote.active = actable && sel.role() == Role.MEMBER;
            kick.active = actable;
        };

        // The click index points into v.members, the same list shown, so the name lookup matches
        // the clicked row.
        VyvernList<MemberRow> list = new VyvernList<>(x, y, LIST_W, LIST_H, 16, v.members,
                MembersPanel::renderRow,
                idx -> {
                    selectedName = v.members.get(idx).name();
                    refresh.run();
                });
        // Must precede refresh, so a remembered name that has left the roster is cleared before
        // the buttons are set.
        reselect(list, v);
        refresh.run();
        host.add(list);

        // ---- Invite / ally composer directly below the roster (managers only) ----
        int below = y + LIST_H + 6;
        // Only managers get the composer; for others, "below" stays directly under the roster.
        if (v.manager) {
            VyvernTextField invite = host.add(new VyvernTextField(x, below, LIST_W, ROW,
                    Component.literal("Invite player"), null)
                    .placeholder("Player name")
                    .maxLength(16));
            // Splits the column into two equal buttons with a 4px gap: bw = 96 gives half = 46.
            int half = (bw - 4) / 2;
            // The action is sent with the raw text, even when it is empty.
            host.add(new VyvernButton(bx, below, half, ROW, Component.literal("Invite"),
                    () -> host.sendToServer(new TeamActionPayload("invite", invite.getValue())))
                    .accent());
            host.add(new VyvernButton(bx + half + 4, below, half, ROW, Component.literal("Ally"),
                    () -> host.sendToServer(new TeamActionPayload("ally", invite.getValue()))));
            below += ROW + 6;
        }

        // ---- Pending invitations ----
        if (!v.invites.isEmpty()) {
            host.add(new VyvernLabel(x, below, w, Component.literal("Pending invitations"))
                    .color(Theme.FG_DIM));
            below += 13;
            // At most two invitations are shown; any further ones get no buttons.
            int max = Math.min(2, v.invites.size());
            for (int i = 0; i < max; i++) {
                InviteRow inv = v.invites.get(i);
                host.add(new VyvernButton(x, below, 150, ROW,
                        Component.literal("Join " + inv.teamName()),
                        () -> host.sendToServer(new TeamActionPayload("accept", inv.teamName()))).accent());
                host.add(new VyvernButton(x + 154, below, 60, ROW, Component.literal("Decline"),
                        () -> host.sendToServer(new TeamActionPayload("deny", inv.teamName()))));
                below += ROW + 4;
            }
        }
    }

    /**
     * Finds the roster entry by name. It returns null when nothing is selected or the player is
     * gone.
     */
    private MemberRow find(TeamHubView v) {
        if (selectedName == null) {
            return null;
        }
        for (MemberRow m : v.members) {
            if (m.name().equals(selectedName)) {
                return m;
            }
        }
        return null;
    }

    /**
     * The lookup is repeated at click time, so a member removed from the view is never targeted.
     */
    private void act(PanelHost host, TeamHubView v, String verb) {
        MemberRow sel = find(v);
        if (sel != null) {
            host.sendToServer(new TeamActionPayload(verb, sel.name()));
        }
    }

    /**
     * Selects the matching row, or resets selectedName to null when no row matches.
     */
    private void reselect(VyvernList<MemberRow> list, TeamHubView v) {
        for (int i = 0; i < v.members.size(); i++) {
            if (v.members.get(i).name().equals(selectedName)) {
                list.select(i);
                return;
            }
        }
        selectedName = null;
    }

    private static void renderRow(GuiGraphics g, MemberRow item, int x, int y, int w, int h,
                                  boolean hovered, boolean selected) {
        Font font = Minecraft.getInstance().font;
        // Centres the 9px line in a 16px row at y + 3. The role label is right-aligned.
        int ty = y + (h - 9) / 2;
        g.drawString(font, item.name(), x, ty, selected ? Theme.EMERALD : Theme.FG, false);
        String role = Hub.roleText(item.role());
        g.drawString(font, role, x + w - font.width(role), ty, Theme.FG_DIM, false);
    }

    /**
     * Falls back to an empty string when there is no local player, so the self check in refresh
     * still works without a null.
     */
    private static String selfName() {
        return Minecraft.getInstance().player != null
                ? Minecraft.getInstance().player.getGameProfile().getName()
                : "";
    }
}
