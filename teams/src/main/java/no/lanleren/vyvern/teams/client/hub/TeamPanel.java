/*
 * Builds the Team panel from a TeamHubView read off the "teams" slice. It shows a header in the
 * team's adjusted color, a subtitle, and the claim and force-load counters, then one of three
 * action layouts. An unnamed team gets a name field with Create, a manager gets Rename and
 * Disband, and anyone else gets Leave. Each button sends a TeamActionPayload whose second argument
 * is the field text or an empty string.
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
import no.lanleren.vyvern.bridge.client.ui.VyvernTextField;
import no.lanleren.vyvern.teams.net.TeamActionPayload;

/** Team info + create / rename / disband / leave actions. */
public final class TeamPanel implements HubPanel {
    /**
     * Height of the text fields and buttons; package-private.
     */
    static final int ROW = 22;

    @Override public String id() { return "teams.team"; }
    @Override public Component title() { return Component.literal("Team"); }
    @Override public Sprite icon() { return Theme.ICON_TEAM; }
    @Override public String featureId() { return "teams"; }

    @Override
    public void build(HubContext ctx, PanelHost host) {
        TeamHubView v = TeamHubView.read(ctx.slice("teams"));
        int x = host.contentX();
        int w = host.contentWidth();
        int y = host.contentY() + 2;

        host.add(new VyvernLabel(x, y, w, Component.literal(v.name)).color(v.argb()));
        y += 13;
        // A named team shows, for example, "3 members · " followed by the role text; otherwise it
        // is marked as a solo team.
        String sub = v.named ? memberCount(v.members.size()) + " \u00b7 " + Hub.roleText(v.role)
                : "Solo team (not yet created)";
        host.add(new VyvernLabel(x, y, w, Component.literal(sub)).color(Theme.FG_DIM));
        y += 16;
        host.add(new VyvernLabel(x, y, w, Component.literal(
                "Claims " + v.claimsUsed + "/" + v.claimsMax + "    Force-load " + v.forcedUsed + "/" + v.forcedMax))
                .color(Theme.FG_DIM));
        y += 22;

        // The early return means an unnamed team shows only the create row and none of the manager
        // or leave actions.
        if (!v.named) {
            VyvernTextField name = new VyvernTextField(x, y, w - 92, ROW, Component.literal("Team name"), null)
                    .placeholder("Team name").filter(Hub::nameChar).maxLength(24);
            host.add(name);
            host.add(new VyvernButton(x + w - 86, y, 86, ROW, Component.literal("Create"),
                    () -> host.sendToServer(new TeamActionPayload("create", name.getValue()))).accent());
            return;
        }
        if (v.manager) {
            VyvernTextField rename = new VyvernTextField(x, y, w - 92, ROW, Component.literal("Rename team"), null)
                    .placeholder("New name").filter(Hub::nameChar).maxLength(24);
            // The rename field starts with the current name, so sending it unchanged submits the
            // same name.
            rename.setValue(v.name);
            host.add(rename);
            host.add(new VyvernButton(x + w - 86, y, 86, ROW, Component.literal("Rename"),
                    () -> host.sendToServer(new TeamActionPayload("rename", rename.getValue()))));
            y += ROW + 8;
            host.add(new VyvernButton(x, y, 130, ROW, Component.literal("Disband team"),
                    () -> host.sendToServer(new TeamActionPayload("disband", ""))));
        } else {
            host.add(new VyvernButton(x, y, 130, ROW, Component.literal("Leave team"),
                    () -> host.sendToServer(new TeamActionPayload("leave", ""))));
        }
    }

    /**
     * Picks singular or plural: 1 gives "1 member", 0 or 2 give "0 members" and "2 members".
     */
    private static String memberCount(int n) { return n + (n == 1 ? " member" : " members"); }
}
