/*
 * Builds a one-column operator panel from a single server snapshot. Every button's label and the
 * value it sends are fixed from that snapshot when the screen opens, so labels do not change after
 * a click. Each click sends a key/value OpActionPayload through the bridge's sendToServer. Restart
 * and Done also close the screen.
 */
package no.lanleren.vyvern.qol.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import no.lanleren.vyvern.bridge.notice.Notices;
import no.lanleren.vyvern.qol.net.OpActionPayload;
import no.lanleren.vyvern.qol.net.OpenOpPanelPayload;

public final class OpPanelScreen extends Screen {

    /**
     * Indexed by the difficulty id 0 to 3, so clampDiff must keep any index in that range.
     */
    private static final String[] DIFFICULTY = {"Peaceful", "Easy", "Normal", "Hard"};
    private static final int W = 220;
    private static final int H = 20;
    private static final int GAP = 24;

    private final OpenOpPanelPayload snapshot;

    public OpPanelScreen(OpenOpPanelPayload snapshot) {
        super(Component.literal("Vyvern · Server Control"));
        this.snapshot = snapshot;
    }

    @Override
    protected void init() {
        // Centres the W-wide column horizontally; rows start a fifth of the way down and step by
        // GAP.
        int x = width / 2 - W / 2;
        int y = height / 5;

        // Clicking cycles the difficulty with (d + 1) & 3, so Hard (3) wraps to Peaceful (0). The
        // label clamps an out-of-range value, but the click does not: a snapshot of 7 shows Normal
        // and sends 0.
        addRenderableWidget(Button.builder(Component.literal("Difficulty: " + DIFFICULTY[clampDiff(snapshot.difficulty())]),
                b -> send("difficulty", Integer.toString((snapshot.difficulty() + 1) & 3))).bounds(x, y, W, H).build());
        y += GAP;
        addRenderableWidget(toggle("PvP", snapshot.pvp(), "pvp", x, y)); y += GAP;
        addRenderableWidget(toggle("Keep Inventory", snapshot.keepInventory(), "keepInventory", x, y)); y += GAP;
        addRenderableWidget(toggle("Mob Griefing", snapshot.mobGriefing(), "mobGriefing", x, y)); y += GAP;
        addRenderableWidget(toggle("Daylight Cycle", snapshot.daylightCycle(), "daylightCycle", x, y)); y += GAP;

        addRenderableWidget(Button.builder(Component.literal("View Distance: " + snapshot.viewDistance() + "  (click +2)"),
                b -> send("viewDistance", Integer.toString(nextView(snapshot.viewDistance()))))
                .bounds(x, y, W, H).build());
        // The extra 10 pixels visually separate the settings rows from the broadcast row.
        y += GAP + 10;

        // The field width W - 74 leaves a 4-pixel gap before the 70-wide Broadcast button at x + W
        // - 70.
        EditBox broadcast = addRenderableWidget(new EditBox(font, x, y, W - 74, H, Component.literal("Broadcast message")));
        broadcast.setMaxLength(Notices.MAX_MESSAGE_LENGTH);
        broadcast.setHint(Component.literal("Message to all players..."));
        addRenderableWidget(Button.builder(Component.literal("Broadcast"), b -> {
            // A message that is empty after trimming sends nothing; the field is cleared only
            // after a send.
            String msg = broadcast.getValue().trim();
            if (!msg.isEmpty()) {
                send("broadcast", msg);
                broadcast.setValue("");
            }
        }).bounds(x + W - 70, y, 70, H).build());
        y += GAP + 10;

        addRenderableWidget(Button.builder(Component.literal("Restart Server"),
                b -> {
                    send("restart", "");
                    // The panel closes right after the restart request, because its snapshot would
                    // be stale afterwards.
                    onClose();
                }).bounds(x, y, W, H).build());
        y += GAP;

        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(x, y, W, H).build());
    }

    /**
     * Sends the opposite of the snapshot state ("off" when it was on), so a second click sends the
     * same value again.
     */
    private Button toggle(String label, boolean on, String key, int x, int y) {
        return Button.builder(Component.literal(label + ": " + (on ? "ON" : "OFF")),
                b -> send(key, on ? "off" : "on")).bounds(x, y, W, H).build();
    }

    private void send(String key, String value) {
        no.lanleren.vyvern.bridge.client.ClientNet.sendToServer(new OpActionPayload(key, value));
    }

    /**
     * Steps the view distance by 2 and wraps to 4 once it passes 16: 14 gives 16, while 16 gives
     * 18 and so wraps to 4.
     */
    private static int nextView(int v) {
        int n = v + 2;
        return n > 16 ? 4 : n;
    }

    /**
     * Shows an out-of-range difficulty as Normal (2) rather than failing on the array index.
     */
    private static int clampDiff(int d) {
        return d >= 0 && d <= 3 ? d : 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The title is drawn 24 pixels above the first button, whose y is height / 5.
        graphics.drawCenteredString(font, title, width / 2, height / 5 - 24, 0xFFFFFF);
    }
}
