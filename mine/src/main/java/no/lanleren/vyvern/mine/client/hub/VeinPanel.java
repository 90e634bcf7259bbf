package no.lanleren.vyvern.mine.client.hub;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

import no.lanleren.vyvern.bridge.client.ClientNet;
import no.lanleren.vyvern.bridge.client.hub.HubContext;
import no.lanleren.vyvern.bridge.client.hub.HubPanel;
import no.lanleren.vyvern.bridge.client.hub.PanelHost;
import no.lanleren.vyvern.bridge.client.ui.Sprite;
import no.lanleren.vyvern.bridge.client.ui.Theme;
import no.lanleren.vyvern.bridge.client.ui.VyvernButton;
import no.lanleren.vyvern.bridge.client.ui.VyvernLabel;
import no.lanleren.vyvern.bridge.client.ui.VyvernTextField;
import no.lanleren.vyvern.mine.VeinAdmin;
import no.lanleren.vyvern.mine.client.ClientVeinConfig;
import no.lanleren.vyvern.mine.client.ClientVeinPrefs;
import no.lanleren.vyvern.mine.net.VeinAdminPayload;

/**
 * The vein mine hub section. It carries the vein-mine-specific settings: the
 * preview outline colour, for every player, and, for operators, the server's
 * maximum vein size. The on/off switch is the hub's own toggle, so this panel
 * only builds the settings block.
 */
public final class VeinPanel implements HubPanel {
    /** Preset outline colours. */
    private static final int[] PALETTE = {
            0x34D399, 0x22D3EE, 0x60A5FA, 0xA78BFA, 0xF472B6, 0xF87171,
            0xFB923C, 0xFACC15, 0xFAFAFA
    };
    private static final int SWATCH = 16;
    private static final int GAP = 6;

    /** Operator cap draft, held so a panel rebuild keeps the typed value. */
    private String maxBlocksDraft;

    @Override
    public String id() {
        return "mine.veinmine";
    }

    @Override
    public Component title() {
        return Component.literal("Vein Mine");
    }

    @Override
    public Sprite icon() {
        return Theme.ICON_MINE;
    }

    @Override
    public String featureId() {
        return "veinmine";
    }

    @Override
    public void build(HubContext ctx, PanelHost host) {
        Font font = host.font();
        int x = host.contentX();
        int w = host.contentWidth();
        int y = host.contentY() + 2;

        host.add(new VyvernLabel(x, y, w, Component.literal("Vein Mine")).color(Theme.FG));
        y += 13;
        for (String line : wrap(font, "Hold the vein-mine key (rebindable in Controls), then break a block to mine the whole vein.", w)) {
            host.add(new VyvernLabel(x, y, w, Component.literal(line)).color(Theme.FG_DIM));
            y += font.lineHeight + 1;
        }
        y += 8;

        // ---------- Preview colour: presets ----------
        // Every player can change the preview outline; it is pure client-side
        // visuals, so it does not need operator rights or a server round trip.
        host.add(new VyvernLabel(x, y, w, Component.literal("Preview outline colour")).color(Theme.FG));
        y += 14;

        // Adding GAP to w counts the last swatch without a trailing gap. For example, w = 100
        // gives (100 + 6) / 22 = 4 per row. Math.max keeps at least one per row when the content
        // is narrower than a swatch.
        int perRow = Math.max(1, (w + GAP) / (SWATCH + GAP));
        int col = 0;
        int sx = x;
        for (int rgb : PALETTE) {
            host.add(new ColorSwatch(sx, y, SWATCH, rgb, ClientVeinPrefs::previewColor, ClientVeinPrefs::setPreviewColor));
            // The loop finishes a row after perRow swatches and moves down; otherwise it steps
            // right.
            if (++col >= perRow) {
                col = 0;
                sx = x;
                y += SWATCH + GAP;
            } else {
                sx += SWATCH + GAP;
            }
        }
        // A full last row has already advanced y, so only a partial row needs the extra step.
        if (col != 0) {
            y += SWATCH + GAP;
        }

        // ---------- Operator-only: the server's maximum vein size ----------
        // Everyone else does not see it.
        if (ctx.isOp()) {
            y += 8;
            host.add(new VyvernLabel(x, y, w, Component.literal("Max vein size (operator)")).color(Theme.FG));
            y += 13;
            for (String line : wrap(font, "Cap on blocks broken per vein mine. Applies to everyone, live; also editable in the Vyvern panel.", w)) {
                host.add(new VyvernLabel(x, y, w, Component.literal(line)).color(Theme.FG_DIM));
                y += font.lineHeight + 1;
            }
            y += 4;
            // Leaves 56 pixels beside the field for the 6-pixel gap and the 50-pixel Save button.
            int fieldW = Math.min(64, w - 56);
            // Only digits are accepted, up to four of them, so the field holds at most 9999.
            // save() clamps the value.
            VyvernTextField field = host.add(new VyvernTextField(x, y, fieldW, 16, Component.literal("Max vein size"), null)
                .maxLength(4)
                .filter(Character::isDigit)
                .onChange(text -> maxBlocksDraft = text));
            // Restores a typed but unsaved value after a rebuild, so the rebuild does not reset
            // it.
            field.setValue(maxBlocksDraft != null ? maxBlocksDraft : String.valueOf(ClientVeinConfig.maxBlocks()));
            host.add(new VyvernButton(x + fieldW + 6, y, 50, 16, Component.literal("Save"),
                () -> save(field.getValue())).accent());
        }
    }

    /** Clamps and sends the draft to the server. */
    private void save(String draft) {
        int value;
        try {
            // The filter allows only digits, so only an empty field fails here. It is ignored,
            // nothing is sent and the draft stays.
            value = Integer.parseInt(draft.trim());
        } catch (NumberFormatException e) {
            return;
        }
        // For example, "0" becomes 1 and "9999" becomes 4096.
        value = Math.max(VeinAdmin.MIN_MAX_BLOCKS, Math.min(VeinAdmin.MAX_MAX_BLOCKS, value));
        ClientNet.sendToServer(new VeinAdminPayload(value));
        // Drop the draft so the field re-reads the current config value.
        maxBlocksDraft = null;
    }

    /**
     * Greedy word wrap. A word wider than maxWidth gets a line of its own and is never split.
     */
    private static List<String> wrap(Font font, String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            // The first word on a line is always taken, so no empty line is ever emitted.
            if (line.length() > 0 && font.width(candidate) > maxWidth) {
                lines.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
        }
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        return lines;
    }
}
