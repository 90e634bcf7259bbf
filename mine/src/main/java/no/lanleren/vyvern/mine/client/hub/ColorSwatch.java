package no.lanleren.vyvern.mine.client.hub;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import no.lanleren.vyvern.bridge.client.ui.Theme;

/**
 * One preset colour in the vein panel: a filled square, outlined when it is
 * the current colour (or hovered), that picks its colour when clicked.
 */
public final class ColorSwatch extends AbstractWidget {

    private final int rgb;
    private final IntSupplier current;
    private final IntConsumer onPick;

    public ColorSwatch(int x, int y, int size, int rgb, IntSupplier current, IntConsumer onPick) {
        super(x, y, size, size, Component.literal(String.format("#%06X", rgb)));
        this.rgb = rgb;
        this.current = current;
        this.onPick = onPick;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The current colour is read every frame, so a pick shows at once without a rebuild.
        boolean selected = current.getAsInt() == rgb;
        // A 1 px border frame; the colour is opaque inside it.
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), Theme.BORDER);
        graphics.fill(getX() + 1, getY() + 1, getX() + getWidth() - 1, getY() + getHeight() - 1, 0xFF000000 | rgb);
        if (selected) {
            // Light outside ring plus a dark inner one, visible on both light and dark colours.
            graphics.renderOutline(getX() - 1, getY() - 1, getWidth() + 2, getHeight() + 2, Theme.FG);
            graphics.renderOutline(getX() + 1, getY() + 1, getWidth() - 2, getHeight() - 2, Theme.BG);
        } else if (isHoveredOrFocused()) {
            graphics.renderOutline(getX(), getY(), getWidth(), getHeight(), Theme.FG_DIM);
        }
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPick.accept(rgb);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narration) {
        // Narration reads the hex label given to the constructor.
        defaultButtonNarrationText(narration);
    }
}
