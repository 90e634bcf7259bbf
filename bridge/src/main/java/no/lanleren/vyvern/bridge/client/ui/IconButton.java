/*
 * A square button that paints a nine-sliced background chosen by state, centers a 16-pixel icon on
 * it and shows its message as a tooltip while hovered; clicks run the supplied callback. The
 * selected flag, set through the fluent selected method, is checked before hover, so an active tab
 * keeps the active fill even under the mouse.
 */
package no.lanleren.vyvern.bridge.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** A square atlas-drawn icon button with a tooltip. */
public final class IconButton extends AbstractWidget {

    /**
     * Icon edge used only for centering; Atlas.sprite draws the sprite at its own size, so this
     * must match the sprite dimensions to stay centered.
     */
    private static final int ICON = 16;

    private final Sprite icon;
    private final Runnable onPress;
    private boolean selected;

    public IconButton(int x, int y, int size, Sprite icon, Component tooltip, Runnable onPress) {
        super(x, y, size, size, tooltip);
        this.icon = icon;
        this.onPress = onPress;
    }

    /** Marks this as the active tab/pane so it uses the active fill. */
    public IconButton selected(boolean value) {
        this.selected = value;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Sprite bg = selected ? Theme.TAB_ACTIVE : (isHoveredOrFocused() ? Theme.BUTTON_HOVER : Theme.BUTTON_NORMAL);
        Atlas.nineSlice(graphics, bg, getX(), getY(), getWidth(), getHeight());
        // Integer centering: a 28-pixel button gives an offset of (28 - 16) / 2 = 6 pixels.
        int ix = getX() + (getWidth() - ICON) / 2;
        int iy = getY() + (getHeight() - ICON) / 2;
        Atlas.sprite(graphics, icon, ix, iy);
        if (isHovered()) {
            graphics.renderTooltip(Minecraft.getInstance().font, getMessage(), mouseX, mouseY);
        }
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
