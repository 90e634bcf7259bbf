package no.lanleren.vyvern.qol.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import no.lanleren.vyvern.qol.net.CastVotePayload;

/** The restart ballot: the tally when the screen was opened, a vote button and Close. */
public final class VoteScreen extends Screen {

    private static final int W = 220;
    private static final int H = 20;
    private static final int GAP = 24;

    private final int votes;
    private final int needed;
    private final int online;

    public VoteScreen(int votes, int needed, int online) {
        super(Component.literal("Vyvern · Restart Vote"));
        this.votes = votes;
        this.needed = needed;
        this.online = online;
    }

    @Override
    protected void init() {
        // The same centred 220 px column as the op panel; the two text lines sit above the buttons.
        int x = width / 2 - W / 2;
        int y = height / 5 + 2 * GAP;

        // The tally shown is not updated; the server announces the new count in chat, so the
        // screen closes after voting.
        addRenderableWidget(Button.builder(Component.literal("Vote to restart"), b -> {
            no.lanleren.vyvern.bridge.client.ClientNet.sendToServer(CastVotePayload.INSTANCE);
            onClose();
        }).bounds(x, y, W, H).build());
        y += GAP;

        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                .bounds(x, y, W, H).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int y = height / 5;
        graphics.drawCenteredString(font, title, width / 2, y - 24, 0xFFFFFF);
        graphics.drawCenteredString(font, Component.literal("Restart votes: " + votes + "/" + needed),
                width / 2, y, 0xFFFFFF);
        graphics.drawCenteredString(font, Component.literal("Players online: " + online),
                width / 2, y + GAP, 0xAAAAAA);
    }
}
