package no.lanleren.vyvern.bridge.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A static text label. It is inactive and draws with {@link Theme#FG} by default, or any color
 * set through {@link #color}.
 */
public final class VyvernLabel extends AbstractWidget {

    public enum Align {
        LEFT, CENTER, RIGHT
    }

    private int color = Theme.FG;
    private Align align = Align.LEFT;

    public VyvernLabel(int x, int y, int w, Component text) {
        // The height is always one font line, whatever the text, so multi-line or wrapped text
        // does not fit.
        super(x, y, w, Minecraft.getInstance().font.lineHeight, text);
        this.active = false; // labels are not interactive
    }

    public VyvernLabel color(int color) {
        this.color = color;
        return this;
    }

    public VyvernLabel align(Align align) {
        this.align = align;
        return this;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        int textW = font.width(getMessage());
        int x = switch (align) {
            case LEFT -> getX();
            // Text wider than the label gives an x left of getX(). Nothing clips it, so the text
            // overflows on both sides.
            case CENTER -> getX() + (getWidth() - textW) / 2;
            case RIGHT -> getX() + getWidth() - textW;
        };
        // Drawn without a shadow.
        graphics.drawString(font, getMessage(), x, getY(), color, false);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        // Non-interactive: nothing for the narrator to announce.
    }
}
