package no.lanleren.vyvern.bridge.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The console shell drawn behind Vyvern screens: the {@link Theme#PANEL} nine-slice, plus the
 * centred text and divider lines drawn on it.
 */
public final class VyvernPanel {

    private VyvernPanel() {
    }

    public static void render(GuiGraphics g, int x, int y, int w, int h) {
        Atlas.nineSlice(g, Theme.PANEL, x, y, w, h);
    }

    /** Draws {@code text} centred on {@code centerX}, without a shadow. */
    public static void centered(GuiGraphics g, Component text, int centerX, int y, int color) {
        Font font = Minecraft.getInstance().font;
        g.drawString(font, text, centerX - font.width(text) / 2, y, color, false);
    }

    /** A 1 px {@link Theme#BORDER} line. */
    public static void separator(GuiGraphics g, int x, int y, int w) {
        g.fill(x, y, x + w, y + 1, Theme.BORDER);
    }
}
