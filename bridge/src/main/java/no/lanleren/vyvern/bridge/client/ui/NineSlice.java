package no.lanleren.vyvern.bridge.client.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure scaling math for nine-slice panels and buttons. Border corners are drawn at their
 * natural size, edges stretch along one axis, and the middle stretches on both. The renderer
 * walks {@link #segments}.
 */
public final class NineSlice {

    private NineSlice() {
    }

    /** One drawn region: destination rect and source rect, both in their respective spaces. */
    public record Segment(int dx, int dy, int dw, int dh, int su, int sv, int sw, int sh) {
    }

    /**
     * Returns at most nine segments in row-major order (top row first). An inset of 0 yields one
     * segment with the whole sprite stretched.
     */
    public static List<Segment> segments(Sprite sprite, int x, int y, int width, int height) {
        if (sprite.inset() <= 0) {
            return List.of(new Segment(x, y, width, height, sprite.u(), sprite.v(), sprite.w(), sprite.h()));
        }
        // Clamp corners so a tiny widget never fits inset + inset > size.
        int cw = Math.min(sprite.inset(), width / 2);
        int ch = Math.min(sprite.inset(), height / 2);
        // The source inset is not clamped. On a widget 10 px high with inset 8, ch is 5, so the 8
        // px source corner is squashed into 5 px.
        int si = sprite.inset();

        // Four cut points per axis. Width 20 with inset 8 gives x, x+8, x+12, x+20, so the middle
        // column is 4 px.
        int[] dxs = { x, x + cw, x + width - cw, x + width };
        int[] dys = { y, y + ch, y + height - ch, y + height };
        int[] sus = { sprite.u(), sprite.u() + si, sprite.u() + sprite.w() - si, sprite.u() + sprite.w() };
        int[] svs = { sprite.v(), sprite.v() + si, sprite.v() + sprite.h() - si, sprite.v() + sprite.h() };

        List<Segment> out = new ArrayList<>(9);
        for (int row = 0; row < 3; row++) {
            int dh = dys[row + 1] - dys[row];
            int sh = svs[row + 1] - svs[row];
            for (int col = 0; col < 3; col++) {
                int dw = dxs[col + 1] - dxs[col];
                int sw = sus[col + 1] - sus[col];
                // Drops zero-size cells. For example, width 14 with inset 7 leaves a middle column
                // 0 wide.
                if (dw > 0 && dh > 0 && sw > 0 && sh > 0) {
                    out.add(new Segment(dxs[col], dys[row], dw, dh, sus[col], svs[row], sw, sh));
                }
            }
        }
        return out;
    }
}
