package no.lanleren.vyvern.bridge.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** An atlas-drawn button (nine-sliced chrome). {@code accent} draws it with the accent chrome. */
public final class VyvernButton extends AbstractWidget {

    private final Runnable onPress;
    private boolean accent;

    public VyvernButton(int x, int y, int w, int h, Component label, Runnable onPress) {
        super(x, y, w, h, label);
        this.onPress = onPress;
    }

    /** Marks this as the primary action (accent chrome instead of the plain surface). */
    public VyvernButton accent() {
        this.accent = true;
        return this;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Sprite bg;
        // The disabled check comes first, so a disabled accent button still shows the pressed
        // chrome.
        if (!active) {
            bg = Theme.BUTTON_PRESS;
        } else if (accent) {
            // Accent has no hover variant and looks the same under the mouse.
            bg = Theme.BUTTON_ACCENT;
        } else if (isHoveredOrFocused()) {
            bg = Theme.BUTTON_HOVER;
        } else {
            bg = Theme.BUTTON_NORMAL;
        }
        Atlas.nineSlice(graphics, bg, getX(), getY(), getWidth(), getHeight());

        // Enabled buttons use the normal foreground, disabled ones the dim foreground.
        int color = active ? Theme.FG : Theme.FG_DIM;
        Font font = Minecraft.getInstance().font;
        // Integer centering: height 20 with lineHeight 9 puts the text at y + 5.
        graphics.drawCenteredString(font, getMessage(), getX() + getWidth() / 2, getY() + (getHeight() - font.lineHeight) / 2, color);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // onPress is run without a null check, so the constructor must always receive a Runnable.
        onPress.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
