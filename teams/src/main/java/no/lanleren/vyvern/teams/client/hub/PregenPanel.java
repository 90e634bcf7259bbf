/*
 * Builds the op-only pre-generation panel from the "pregen" slice of the hub context. Each build
 * reads a fresh PregenHubView and stacks a status line, a progress bar when a task is active, and
 * a wrapped explanation, then splits the remaining space into the task list and a column of action
 * buttons. Every button sends a PregenActionPayload naming an action to the server and changes
 * nothing locally. The fields selectedId and radiusText carry the row selection and radius text
 * from one build to the next, and remove lets the list's selection callback reach the current
 * build's Remove button.
 */
package no.lanleren.vyvern.teams.client.hub;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;

import no.lanleren.vyvern.bridge.client.hub.HubContext;
import no.lanleren.vyvern.bridge.client.hub.HubPanel;
import no.lanleren.vyvern.bridge.client.hub.PanelHost;
import no.lanleren.vyvern.bridge.client.ui.Sprite;
import no.lanleren.vyvern.bridge.client.ui.Theme;
import no.lanleren.vyvern.bridge.client.ui.VyvernButton;
import no.lanleren.vyvern.bridge.client.ui.VyvernLabel;
import no.lanleren.vyvern.bridge.client.ui.VyvernList;
import no.lanleren.vyvern.bridge.client.ui.VyvernProgressBar;
import no.lanleren.vyvern.bridge.client.ui.VyvernTextField;
import no.lanleren.vyvern.teams.net.PregenActionPayload;
import no.lanleren.vyvern.teams.pregen.PregenStore;

/**
 * Pre-generation control panel. Ops-only. The task queue is a {@link VyvernList}
 * on the left; on the right: "Start here" on the player's current chunk, the
 * queue-wide pause/empty-only toggles, and Cancel / Remove / Clear.
 *
 * <p>The live status line and the progress bar for the active task render
 * above the list.
 */
public final class PregenPanel implements HubPanel {
    /**
     * Height of the text field and of every action button, and the minimum height of the task
     * list.
     */
    private static final int ROW = 22;
    private static final int DEFAULT_RADIUS = 16;
    private static final String EXPLAIN_1 =
            "Generates chunks ahead of players in an expanding spiral, so exploring new terrain never causes lag.";
    private static final String EXPLAIN_2 = "Tasks run in the background and survive restarts.";
    /**
     * The explanation is cut off after this many wrapped lines.
     */
    private static final int MAX_EXPLAIN_LINES = 3;
    private static final int GAP = 3;

    /** Id of the selected queue row (sticky across rebuilds), or null. */
    private String selectedId;
    /** Radius field text, kept across rebuilds. */
    private String radiusText = "";
    /** The current build's Remove button, enabled by a selection. */
    private VyvernButton remove;

    @Override public String id() { return "teams.pregen"; }
    @Override public Component title() { return Component.literal("Pre-generation"); }
    @Override public Sprite icon() { return Theme.ICON_PREGEN; }
    @Override public String featureId() { return "pregen"; }
    @Override public boolean requiresOp() { return true; }

    @Override
    public void build(HubContext ctx, PanelHost host) {
        PregenHubView v = PregenHubView.read(ctx.slice("pregen"));
        Font font = host.font();
        int x = host.contentX();
        int y = host.contentY() + 2;
        int w = host.contentWidth();
        int bottom = host.contentY() + host.contentHeight() - 2;

        // Live status line.
        host.add(new VyvernLabel(x, y, w, Component.literal(statusLine(v)))
                .color(v.generating ? Theme.EMERALD : Theme.FG_DIM));
        y += 11;

        // Determinate progress bar for the active task.
        PregenHubView.TaskRow active = v.active();
        // The ratio is guarded so a total of zero or less shows an empty bar instead of dividing
        // by zero; done 40 of total 160 fills a quarter.
        if (active != null) {
            host.add(new VyvernProgressBar(x, y, w, 12)
                    .progress(active.total() <= 0 ? 0f : (float) active.done() / active.total())
                    .label(active.done() + " / " + active.total() + "  (" + active.percent() + "%)"));
            y += 12 + 4;
        }

        // Wrapped explain line.
        for (String line : wrap(font, EXPLAIN_1 + " " + EXPLAIN_2, w, MAX_EXPLAIN_LINES)) {
            host.add(new VyvernLabel(x, y, w, Component.literal(line)).color(Theme.FG_DIM));
            y += 10;
        }
        y += 4;

        // Split: queue list on the left, action column on the right.
        int listW = Math.min(170, w - 118);
        int bx = x + listW + 8;
        int bw = w - listW - 8;
        // Keeps the list at least one row tall even when the header has used up the space above
        // bottom.
        int listH = Math.max(ROW, bottom - y);

        // The callback records the row's id rather than its index and enables the button held in
        // remove, which this build assigns further down.
        VyvernList<PregenHubView.TaskRow> list = new VyvernList<>(x, y, listW, listH, 16, v.tasks,
                PregenPanel::renderRow,
                idx -> { selectedId = v.tasks.get(idx).id(); remove.active = true; });
        // Restores the earlier selection by id, or clears selectedId when that task is gone,
        // before Remove's enabled state is decided below.
        reselect(list, v);
        host.add(list);
        if (v.tasks.isEmpty())
            host.add(new VyvernLabel(x + 4, y + 4, listW - 8, Component.literal("No tasks queued."))
                    .color(Theme.FG_DIM));

        // Start-here row: radius field + the start button.
        VyvernTextField radius = host.add(new VyvernTextField(bx, y, 48, ROW, Component.literal("Radius in chunks"), null)
                .placeholder("r=" + DEFAULT_RADIUS).filter(Character::isDigit).maxLength(3)
                .onChange(t -> radiusText = t));
        // Refills the field after a rebuild; from then on the onChange listener keeps radiusText
        // current.
        radius.setValue(radiusText);
        host.add(new VyvernButton(bx + 48 + 4, y, bw - 48 - 4, ROW, Component.literal("Start here"),
                () -> start(host, radius.getValue())).accent());
        int cy = y + ROW + GAP;

        // Queue-wide toggles.
        VyvernButton pause = host.add(new VyvernButton(bx, cy, bw, ROW,
                Component.literal(v.paused ? "Resume" : "Pause"),
                () -> host.sendToServer(new PregenActionPayload(v.paused ? "resume" : "pause"))));
        // Pause needs a queued task, but Resume stays enabled while paused even with an empty
        // queue so the pause can still be lifted.
        pause.active = !v.tasks.isEmpty() || v.paused;
        cy += ROW + GAP;
        host.add(new VyvernButton(bx, cy, bw, ROW,
                Component.literal(v.onlyWhenEmpty ? "Empty-only: On" : "Empty-only: Off"),
                () -> host.sendToServer(new PregenActionPayload("toggleEmptyOnly"))));
        cy += ROW + GAP;

        // Task actions: Cancel | Remove, then Clear all.
        int half = (bw - 4) / 2;
        VyvernButton cancel = host.add(new VyvernButton(bx, cy, half, ROW, Component.literal("Cancel"),
                () -> host.sendToServer(new PregenActionPayload("cancel"))));
        // Cancel is enabled only while there is an active task, and its payload carries no task
        // id.
        cancel.active = active != null;
        remove = host.add(new VyvernButton(bx + half + 4, cy, bw - half - 4, ROW,
                Component.literal("Remove"),
                () -> { if (selectedId != null) host.sendToServer(new PregenActionPayload("remove", selectedId, 0, 0, 0)); }));
        // Remove starts enabled only if a selection survived reselect; clicking a row enables it
        // later.
        remove.active = selectedId != null;
        cy += ROW + GAP;
        VyvernButton clear = host.add(new VyvernButton(bx, cy, bw, ROW, Component.literal("Clear queue"),
                () -> host.sendToServer(new PregenActionPayload("clear"))));
        clear.active = !v.tasks.isEmpty();
    }

    /** Queue a window at the player's current chunk. */
    private void start(PanelHost host, String radiusText) {
        LocalPlayer player = Minecraft.getInstance().player;
        // With no local player there is no chunk to start from, so nothing is sent.
        if (player == null) return;
        int radius = parseRadius(radiusText);
        ChunkPos chunk = player.chunkPosition();
        host.sendToServer(new PregenActionPayload("start", "", chunk.x, chunk.z, radius));
    }

    /**
     * A blank or unparsable value falls back to 16; otherwise the value is clamped to
     * 1..MAX_RADIUS, so "0" becomes 1.
     */
    private static int parseRadius(String text) {
        if (text == null || text.isBlank()) return DEFAULT_RADIUS;
        try {
            return Math.max(1, Math.min(PregenStore.MAX_RADIUS, Integer.parseInt(text.trim())));
        } catch (NumberFormatException e) {
            return DEFAULT_RADIUS;
        }
    }

    /** Single status line reflecting the worker state. */
    private static String statusLine(PregenHubView v) {
        // The checks run in priority order: an empty queue reads Idle even if paused, and paused
        // wins over waiting; two paused tasks give "Paused - 2 tasks waiting.".
        if (v.tasks.isEmpty()) return "Idle - queue a window below.";
        if (v.paused) return "Paused - " + v.tasks.size() + (v.tasks.size() == 1 ? " task" : " tasks") + " waiting.";
        if (v.waiting) return "Waiting - resumes when no players are online.";
        String line = "Generating at " + v.chunksPerSec + " chunks/s";
        // A negative ETA is left out of the line.
        if (v.etaSeconds >= 0) line += " - ETA " + formatEta(v.etaSeconds);
        return line;
    }

    /**
     * Shows the two largest units; 3725 s gives "1h 2m" with the seconds dropped, and 125 s gives
     * "2m 5s".
     */
    private static String formatEta(long seconds) {
        if (seconds >= 3600) return (seconds / 3600) + "h " + ((seconds % 3600) / 60) + "m";
        if (seconds >= 60) return (seconds / 60) + "m " + (seconds % 60) + "s";
        return seconds + "s";
    }

    /** One queue row: dimension + radius on the left, percent on the right. */
    private static void renderRow(GuiGraphics g, PregenHubView.TaskRow item, int x, int y, int w, int h,
                                  boolean hovered, boolean selected) {
        Font font = Minecraft.getInstance().font;
        // Centres the text vertically in the row height.
        int ty = y + (h - font.lineHeight) / 2;
        String name = shortDim(item.dim()) + " r" + item.radius();
        g.drawString(font, name, x, ty, selected ? Theme.EMERALD : Theme.FG, false);
        // A row shows "queued" only when both done and percent are zero or less; otherwise it
        // shows its percent.
        String meta = item.done() <= 0 && item.percent() <= 0 ? "queued" : item.percent() + "%";
        g.drawString(font, meta, x + w - font.width(meta), ty, Theme.FG_DIM, false);
    }

    /** Short dimension name: less the mod namespace (minecraft:overworld -> overworld). */
    private static String shortDim(String dim) {
        // A name without a colon is returned whole.
        int colon = dim.indexOf(':');
        return colon >= 0 ? dim.substring(colon + 1) : dim;
    }

    /** Re-select the previously selected queue row after a rebuild, if still present. */
    private void reselect(VyvernList<PregenHubView.TaskRow> list, PregenHubView v) {
        // Matching by id keeps the selection on the same task when the queue reorders; with
        // selectedId null nothing matches and it stays null.
        for (int i = 0; i < v.tasks.size(); i++)
            if (v.tasks.get(i).id().equals(selectedId)) { list.select(i); return; }
        selectedId = null;
    }

    /** Word-wrap {@code text} into at most {@code maxLines} lines of {@code width}. */
    private static List<String> wrap(Font font, String text, int width, int maxLines) {
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        // Greedy wrap: words are added to the current line until the next one would overflow; a
        // lone word wider than width still gets its own line.
        for (String word : text.split(" ")) {
            String candidate = current.isEmpty() ? word : current + " " + word;
            if (font.width(candidate) > width && !current.isEmpty()) {
                lines.add(current.toString());
                current = new StringBuilder(word);
                // On reaching maxLines - 1 full lines the loop stops; the pending word then
                // becomes the final line and later words are not shown.
                if (lines.size() == maxLines - 1) break;
            } else {
                current = new StringBuilder(candidate);
            }
        }
        if (!current.isEmpty() && lines.size() < maxLines) lines.add(current.toString());
        return lines;
    }
}
