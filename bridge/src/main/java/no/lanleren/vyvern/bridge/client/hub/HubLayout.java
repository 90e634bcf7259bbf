/*
 * Computes the hub's centred console rectangle from the screen size and tab count, then splits it
 * into a header band, a left tab rail and the content area to its right. The tab methods place
 * tabs inside that rail and shrink their spacing when they no longer fit.
 */
package no.lanleren.vyvern.bridge.client.hub;

import no.lanleren.vyvern.bridge.client.ui.Theme;

/**
 * Central dark console geometry. Layout adapts to the screen and the number of
 * visible panels.
 */
public final class HubLayout {

    private static final int MARGIN = 18;
    private static final int MAX_W = 440;
    private static final int MIN_W = 280;
    private static final int BASE_H = 224;
    private static final int MIN_H = 180;
    private static final int TAB_TOP_PAD = 4;
    private static final int TAB_GAP = 4;
    private static final int TAB_MIN = 16;

    /** Panel bounds (centered). */
    public final int x, y, w, h;
    /** Left tab rail. */
    public final int railX, railY, railW, railH;
    /** Right content region. */
    public final int contentX, contentY, contentW, contentH;
    /** Header band height (logo + title + separator). */
    public final int headerH;

    public HubLayout(int screenW, int screenH) {
        this(screenW, screenH, 0);
    }

    public HubLayout(int screenW, int screenH, int tabCount) {
        headerH = Theme.HEADER_H;
        w = clamp(screenW - MARGIN * 2, MIN_W, MAX_W);
        // Each tab reserves 32 pixels, the same ideal step tabStep uses. Width is clamped to
        // 280..440, so a 480-wide screen gives 440, and h never drops below 180 even on a shorter
        // screen.
        int tabsBlock = TAB_TOP_PAD + Math.max(0, tabCount) * 32;
        int wantH = Math.max(BASE_H, headerH + tabsBlock + Theme.PAD);
        int maxAvail = screenH - MARGIN * 2;
        h = Math.max(MIN_H, Math.min(wantH, maxAvail));
        x = (screenW - w) / 2;
        y = (screenH - h) / 2;

        railX = x + Theme.PAD;
        railY = y + headerH;
        railW = Theme.RAIL_W;
        railH = h - headerH - Theme.PAD;

        contentX = railX + railW + Theme.PAD;
        contentY = y + headerH;
        contentW = (x + w - Theme.PAD) - contentX;
        contentH = h - headerH - Theme.PAD;
    }

    public int tabStep(int count) {
        int ideal = 32;
        if (count <= 1) return ideal;
        // With a 200-pixel rail, 3 tabs keep the ideal step of 32, but 8 tabs get (200 - 4) / 8 =
        // 24.
        int fit = (railH - TAB_TOP_PAD) / count;
        return Math.min(ideal, Math.max(1, fit));
    }

    public int tabSize(int count) {
        int step = tabStep(count);
        // A step of 24 gives a 20-pixel tab unless Theme.TAB_SIZE is smaller. The 16-pixel floor
        // is itself capped by the step, so tabs never overlap.
        return Math.min(step, Math.min(Theme.TAB_SIZE, Math.max(TAB_MIN, step - TAB_GAP)));
    }

    public int tabX(int count) {
        return railX + (railW - tabSize(count)) / 2;
    }

    public int tabY(int index, int count) {
        return railY + TAB_TOP_PAD + index * tabStep(count);
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
