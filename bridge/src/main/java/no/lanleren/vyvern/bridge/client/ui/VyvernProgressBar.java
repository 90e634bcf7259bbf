/*
 * Non-interactive bar that paints a one-pixel border, a dark interior, an emerald fill
 * proportional to the stored fraction and an optional centered label. The fluent progress and
 * label setters sanitize their input, so rendering can rely on a fraction within 0..1 and a
 * non-null label.
 */
package no.lanleren.vyvern.bridge.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A thin progress bar with an optional centered label — drawn with the emerald accent fill on
 * the dark surface. It is inactive.
 */
public final class VyvernProgressBar extends AbstractWidget {

    private float progress;
    private String label = "";

    public VyvernProgressBar(int x, int y, int w, int h) {
        super(x, y, w, h, Component.empty());
        this.active = false;
    }

    public VyvernProgressBar progress(float fraction) {
        // Out-of-range fractions are clamped, so 1.5 draws a full bar and -0.2 an empty one.
        this.progress = Math.max(0f, Math.min(1f, fraction));
        return this;
    }

    public VyvernProgressBar label(String text) {
        // Null becomes empty, which the render step treats as no label.
        this.label = text == null ? "" : text;
        return this;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), Theme.BORDER);
        graphics.fill(getX() + 1, getY() + 1, getX() + getWidth() - 1, getY() + getHeight() - 1, Theme.BG);
        // The fill spans the interior, the width minus both border pixels, and is rounded: a
        // 102-pixel bar at 0.333 fills round(100 * 0.333) = 33 pixels.
        int fillW = Math.round((getWidth() - 2) * progress);
        // A zero width skips the fill so an empty bar shows only the dark interior.
        if (fillW > 0) {
            graphics.fill(getX() + 1, getY() + 1, getX() + 1 + fillW, getY() + getHeight() - 1, Theme.EMERALD);
        }
        if (!label.isEmpty()) {
            Font font = Minecraft.getInstance().font;
            // Centers the text vertically, then moves it one pixel down.
            int ty = getY() + (getHeight() - font.lineHeight) / 2 + 1;
            graphics.drawCenteredString(font, label, getX() + getWidth() / 2, ty, Theme.FG);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        // Non-interactive.
    }
}
