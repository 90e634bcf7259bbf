package no.lanleren.vyvern.qol.client.hub;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Shared helpers for the QoL hub panels.
 */
final class QolUi {

    private QolUi() {
    }

    /** A single-line name row for every name list. */
    static void nameRow(GuiGraphics g, String name, int x, int y, int w, int h, boolean hovered, boolean selected) {
        Font font = Objects.requireNonNull(Minecraft.getInstance().font);
        // 9 is the font line height, so this centres the text vertically. For example h = 16 gives
        // an offset of 3.
        int ty = y + (h - 9) / 2;
        g.drawString(font, name, x, ty, selected ? 0xFF34D399 : 0xFFFAFAFA, false);
    }

    /** Characters allowed in warp/home names. */
    static boolean nameChar(char c) {
        // isLetterOrDigit accepts Unicode letters and digits, not only ASCII ones.
        return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+';
    }
}
