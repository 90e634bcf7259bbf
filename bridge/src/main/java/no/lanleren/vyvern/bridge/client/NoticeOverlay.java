/*
 * Keeps server-sent notices as short-lived banners stacked down from the top center of the HUD.
 * show appends under the deque's lock, each client tick ages every notice and drops expired ones,
 * and the render pass copies the deque under the same lock and draws the copy outside it. Banners
 * draw oldest first, each tinted with an accent colour chosen by its kind.
 */
package no.lanleren.vyvern.bridge.client;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import no.lanleren.vyvern.bridge.client.ui.Theme;
import no.lanleren.vyvern.bridge.net.NoticePayload;

/**
 * Transient toast stack drawn in the top-center of the HUD. Backed by the
 * static {@link #notices} deque, guarded by its own monitor.
 *
 * <p>Each notice fades in over 5 ticks, holds for its configured duration,
 * then fades out over 12 ticks before being removed. The stack tops out at
 * 4 visible notices; older ones are dropped.
 */
@EventBusSubscriber(modid = "vyvern_bridge", value = Dist.CLIENT)
public final class NoticeOverlay {

    private NoticeOverlay() {}

    private static final int MAX_VISIBLE = 4;
    private static final int FADE_IN_TICKS = 5;
    private static final int FADE_OUT_TICKS = 12;
    private static final int TOP_MARGIN = 18;
    private static final int BANNER_GAP = 5;
    private static final int PAD_X = 10;
    private static final int PAD_Y = 6;
    private static final int ACCENT_W = 3;
    private static final int WARN = 0xFFFACC15;
    private static final int DANGER = 0xFFF87171;

    /**
     * One queued banner; age counts client ticks since it was queued and drives both its fade and
     * its removal.
     */
    private static final class Notice {
        final String message;
        final int accent;
        final int durationTicks;
        int age;

        Notice(String message, int accent, int durationTicks) {
            this.message = message;
            this.accent = accent;
            this.durationTicks = durationTicks;
        }
    }

    private static final Deque<Notice> notices = new ArrayDeque<>();

    /** Enqueue a notice for display. Drops the oldest if we exceed the visible cap. */
    public static void show(NoticePayload payload) {
        synchronized (notices) {
            // Durations below 20 ticks are raised to 20, so a zero or negative payload duration
            // still shows briefly; trimming from the front keeps the newest four.
            notices.addLast(new Notice(
                    payload.message(),
                    accentFor(payload.kind()),
                    Math.max(20, payload.durationTicks())));
            while (notices.size() > MAX_VISIBLE) notices.removeFirst();
        }
    }

    private static int accentFor(String kind) {
        // A null kind is treated as info, and any kind other than warn or danger gets the emerald
        // accent.
        return switch (kind == null ? "info" : kind) {
            case "warn" -> WARN;
            case "danger" -> DANGER;
            default -> Theme.EMERALD;
        };
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        synchronized (notices) {
            Iterator<Notice> it = notices.iterator();
            while (it.hasNext()) {
                Notice n = it.next();
                // Age is bumped before the check, so a 20-tick notice is removed on its 21st tick.
                if (++n.age > n.durationTicks) it.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui) return;

        Notice[] active;
        synchronized (notices) {
            if (notices.isEmpty()) return;
            active = notices.toArray(new Notice[0]);
        }

        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.font;
        // With a 9-pixel font line each banner is 21 pixels tall, and banners start at y = 18, 44,
        // 70, 96.
        int bannerH = font.lineHeight + PAD_Y * 2;
        int y = TOP_MARGIN;
        for (Notice n : active) {
            drawBanner(g, font, n, y, bannerH);
            y += bannerH + BANNER_GAP;
        }
    }

    private static void drawBanner(GuiGraphics g, Font font, Notice n, int y, int h) {
        int alpha = alphaFor(n);
        // Near-invisible banners are skipped, such as a fresh notice at age 0.
        if (alpha <= 8) return;

        int w = font.width(n.message) + PAD_X * 2 + ACCENT_W;
        int x = (g.guiWidth() - w) / 2;

        // Border, fill, accent strip.
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, withAlpha(Theme.BORDER, alpha));
        g.fill(x, y, x + w, y + h, withAlpha(Theme.BG_RAISED, alpha));
        g.fill(x, y, x + ACCENT_W, y + h, withAlpha(n.accent, alpha));
        g.drawString(font, n.message, x + ACCENT_W + PAD_X, y + PAD_Y, withAlpha(Theme.FG, alpha));
    }

    private static int alphaFor(Notice n) {
        // Alpha is the smaller of a fade-in ramp from age 0 and a fade-out ramp toward
        // durationTicks, clamped to 0..255. For a 60-tick notice, age 2 gives 102 and age 55 gives
        // 106.
        int in = (n.age * 255) / FADE_IN_TICKS;
        int out = ((n.durationTicks - n.age) * 255) / FADE_OUT_TICKS;
        return Math.max(0, Math.min(255, Math.min(in, out)));
    }

    private static int withAlpha(int argb, int alpha) {
        // Scales the colour's own alpha rather than replacing it: an opaque colour at alpha 128
        // gets 0x80, and a half-transparent one gets about a quarter.
        int base = (argb >> 24) & 0xFF;
        return ((base * alpha / 255) << 24) | (argb & 0x00FFFFFF);
    }
}
