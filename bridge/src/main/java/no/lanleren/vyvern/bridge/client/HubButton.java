package no.lanleren.vyvern.bridge.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import no.lanleren.vyvern.bridge.client.ui.Atlas;
import no.lanleren.vyvern.bridge.client.ui.Theme;
import no.lanleren.vyvern.bridge.net.HubOpenRequestPayload;

/**
 * The in-inventory hub button: a 18×18 slot-style button drawn with a
 * nine-slice frame and the Vyvern logo. Clicking asks the server to open the hub.
 */
public final class HubButton extends AbstractWidget {

    public static final int SIZE = 18;
    private static final int LOGO_PX = 14;

    public HubButton(int x, int y) {
        super(x, y, SIZE, SIZE, Component.literal("Vyvern"));
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Keyboard focus also gets the hover frame, so the button shows when it is tabbed to.
        Atlas.nineSlice(graphics, isHoveredOrFocused() ? Theme.BUTTON_HOVER : Theme.BUTTON_NORMAL,
                getX(), getY(), getWidth(), getHeight());

        // Centres the logo in the frame: (18 - 14) / 2 gives a 2 px inset on each side.
        int pad = (getWidth() - LOGO_PX) / 2;
        Atlas.region(graphics, Theme.LOGO_BUTTON, Theme.LOGO_BUTTON_SIZE, getX() + pad, getY() + pad, LOGO_PX, LOGO_PX, 0, 0,
                Theme.LOGO_BUTTON_SIZE, Theme.LOGO_BUTTON_SIZE);

        // The tooltip follows mouse hover only, not keyboard focus.
        if (isHovered()) {
            graphics.renderTooltip(Minecraft.getInstance().font, Component.literal("Vyvern"), mouseX, mouseY);
        }
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // The screen itself is opened by the server's state reply.
        ClientNet.sendToServer(HubOpenRequestPayload.INSTANCE);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narration) {
        // Narration reads the literal "Vyvern" message given to the constructor.
        defaultButtonNarrationText(narration);
    }
}
