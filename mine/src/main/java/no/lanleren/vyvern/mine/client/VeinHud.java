package no.lanleren.vyvern.mine.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import no.lanleren.vyvern.bridge.client.ui.Theme;
import no.lanleren.vyvern.mine.VyvernMine;

/**
 * The block-count line below the crosshair, shown while the vein preview is
 * active: count, a note when tool durability is the limiter, and a hunger
 * warning instead of a count when the player can't vein mine.
 */
@EventBusSubscriber(modid = VyvernMine.MOD_ID, value = Dist.CLIENT)
public final class VeinHud {

    private static final int OFFSET_Y = 14;
    private static final int WARN = 0xF87171;

    private VeinHud() {}

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        VeinPreview.HudState state = VeinPreview.hudState();
        Minecraft mc = Minecraft.getInstance();
        // A null state means the preview has nothing to report. Hidden GUI (F1) hides this line
        // too.
        if (state == null || mc.options.hideGui) {
            return;
        }
        GuiGraphics graphics = event.getGuiGraphics();
        Font font = mc.font;
        int cx = graphics.guiWidth() / 2;
        // Placed 14 px below screen centre, under the crosshair.
        int y = graphics.guiHeight() / 2 + OFFSET_Y;

        // When starving, the warning replaces the count entirely; there is no durability note.
        if (state.starving()) {
            graphics.drawCenteredString(font, "Too hungry to vein mine", cx, y, WARN);
        } else {
            // For example, 1 gives "1 block" and 5 gives "5 blocks".
            String count = state.blocks() == 1 ? "1 block" : state.blocks() + " blocks";
            graphics.drawCenteredString(font, count, cx, y, ClientVeinPrefs.previewColor());
            if (state.limitedByTool()) {
                // The second line goes one font line plus 2 px below the count.
                graphics.drawCenteredString(font, "Limited by tool durability", cx, y + font.lineHeight + 2, Theme.FG_DIM);
            }
        }
    }
}
