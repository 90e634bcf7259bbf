package no.lanleren.vyvern.bridge.client.ui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws regions of the GUI textures. Sprites come from {@link Theme#ATLAS}; the logo comes from
 * {@link Theme#LOGO}.
 */
public final class Atlas {

    /**
     * Holds only static draw helpers, so it is never instantiated.
     */
    private Atlas() {
    }

    /**
     * Draws {@code src} (u, v, w, h in texture space) into {@code dest} (x, y, w, h on screen).
     * Empty source or destination rects are skipped.
     */
    public static void region(GuiGraphics g, ResourceLocation texture, int textureSize, int dx, int dy, int dw, int dh,
            int su, int sv, int sw, int sh) {
        // spriteScaled and logo pass a caller-supplied size, so a size of 0 or below stops here
        // and never reaches blit.
        if (dw <= 0 || dh <= 0 || sw <= 0 || sh <= 0) {
            return;
        }
        // textureSize is passed as both texture width and height, so every texture drawn here must
        // be square.
        g.blit(texture, dx, dy, dw, dh, su, sv, sw, sh, textureSize, textureSize);
    }

    /** Nine-slice draw of {@code sprite} stretched to {@code width x height}. */
    public static void nineSlice(GuiGraphics g, Sprite sprite, int x, int y, int width, int height) {
        for (NineSlice.Segment s : NineSlice.segments(sprite, x, y, width, height)) {
            region(g, Theme.ATLAS, Theme.ATLAS_SIZE, s.dx(), s.dy(), s.dw(), s.dh(), s.su(), s.sv(), s.sw(), s.sh());
        }
    }

    /** Draws a sprite at its natural size at {@code (x, y)}. */
    public static void sprite(GuiGraphics g, Sprite sprite, int x, int y) {
        region(g, Theme.ATLAS, Theme.ATLAS_SIZE, x, y, sprite.w(), sprite.h(), sprite.u(), sprite.v(), sprite.w(), sprite.h());
    }

    /** Draws a square sprite resized to {@code size} (icons). */
    public static void spriteScaled(GuiGraphics g, Sprite sprite, int x, int y, int size) {
        // The source keeps the sprite's own w and h while the destination is size x size, so a
        // non-square sprite is stretched.
        region(g, Theme.ATLAS, Theme.ATLAS_SIZE, x, y, size, size, sprite.u(), sprite.v(), sprite.w(), sprite.h());
    }

    /** Draws the full logo at {@code (x, y)} resized to {@code size}. */
    public static void logo(GuiGraphics g, int x, int y, int size) {
        // The source covers the whole logo texture, from 0,0 to LOGO_SIZE on both axes.
        region(g, Theme.LOGO, Theme.LOGO_SIZE, x, y, size, size, 0, 0, Theme.LOGO_SIZE, Theme.LOGO_SIZE);
    }
}
