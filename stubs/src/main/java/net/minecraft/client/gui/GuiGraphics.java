// Stand-in for Minecraft's GuiGraphics (not the real game): paints into a BufferedImage and records the text it draws.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class GuiGraphics {
    /** One text the stand-in drew: its string, screen position (after the pose) and ARGB colour. */
    public record Text(String text, int x, int y, int color) {}

    static { System.setProperty("java.awt.headless", "true"); }

    private static final Map<String, Optional<BufferedImage>> TEXTURES = new HashMap<>();
    private static java.awt.Font awtFont;
    private static boolean awtFontFailed;

    private final BufferedImage image;
    private final Graphics2D g2;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<Text> texts = new ArrayList<>();

    /**
     * Draws into the given image instead of the game window, so guiWidth and guiHeight are the
     * image's pixel size with no GUI scale applied.
     */
    public GuiGraphics(BufferedImage image) {
        this.image = image;
        this.g2 = image.createGraphics();
        g2.setComposite(AlphaComposite.SrcOver);
    }

    public BufferedImage image() { return image; }
    public List<Text> texts() { return texts; }

    public int guiWidth() { return image.getWidth(); }
    public int guiHeight() { return image.getHeight(); }
    public PoseStack pose() { return pose; }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if (x1 > x2) { int t = x1; x1 = x2; x2 = t; }
        if (y1 > y2) { int t = y1; y1 = y2; y2 = t; }
        if ((color >>> 24) == 0 || x1 == x2 || y1 == y2) return;
        prepare(color);
        g2.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        if (!scissors.isEmpty()) r = r.intersection(scissors.peek());
        scissors.push(r);
    }

    public void disableScissor() { scissors.pop(); }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        if ((color & 0xFC000000) == 0) color |= 0xFF000000; // like the game: no alpha means opaque text
        Vector3f at = pose.matrix().transformPosition(new Vector3f(x, y, 0));
        int w = font.width(text);
        Rectangle clip = scissors.peek();
        if (!text.isEmpty() && (clip == null || clip.intersects(new Rectangle(Math.round(at.x), Math.round(at.y), Math.max(1, w), font.lineHeight)))) {
            texts.add(new Text(text, Math.round(at.x), Math.round(at.y), color));
        }
        if (dropShadow) paintText(text, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | (color & 0xFF000000));
        paintText(text, x, y, color);
        return x + w + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text == null ? null : text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text == null ? null : text.getString(), centerX, y, color);
    }

    /**
     * The box always sits 12 px right of and 12 px above the mouse, with no flip or clamp at the
     * screen edges as in the game, and is drawn with flat fills instead of gradients.
     */
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        String s = text.getString();
        int x = mouseX + 12, y = mouseY - 12, w = font.width(s);
        fill(x - 3, y - 3, x + w + 3, y + font.lineHeight + 2, 0xF0100010);
        renderOutline(x - 3, y - 3, w + 6, font.lineHeight + 5, 0x505000FF);
        drawString(font, s, x, y, 0xFFFFFF, false);
    }

    /** Texture region scaled into (x, y, width, height); the art comes from assets/NS/PATH on the classpath. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        BufferedImage tex = texture(texture);
        // A texture that cannot be loaded draws nothing in this stub, while the game shows its
        // missing-texture pattern.
        if (tex == null || width <= 0 || height <= 0) return;
        double sx = (double) tex.getWidth() / textureWidth, sy = (double) tex.getHeight() / textureHeight;
        prepare(0xFFFFFFFF);
        g2.drawImage(tex, x, y, x + width, y + height, (int) Math.round(u * sx), (int) Math.round(v * sy),
                (int) Math.round((u + uWidth) * sx), (int) Math.round((v + vHeight) * sy), null);
    }

    private static synchronized BufferedImage texture(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        return TEXTURES.computeIfAbsent(path, p -> {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = GuiGraphics.class.getClassLoader();
            try (InputStream in = cl.getResourceAsStream(p)) {
                return in == null ? Optional.empty() : Optional.ofNullable(ImageIO.read(in));
            } catch (Exception e) {
                return Optional.empty();
            }
        }).orElse(null);
    }

    private void prepare(int argb) {
        g2.setTransform(new AffineTransform());
        g2.setClip(scissors.isEmpty() ? null : scissors.peek());
        Matrix4f m = pose.matrix();
        // Only the 2D part of the pose (x/y scale, shear and translation) reaches the AWT
        // transform, so z and rotations about other axes are dropped, unlike the game.
        g2.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        g2.setColor(new Color(argb, true));
    }

    /**
     * Glyphs come from the AWT monospaced font at a fixed 6 px step, or solid blocks when no font
     * works, not from the game's own font.
     */
    private void paintText(String text, int x, int y, int color) {
        prepare(color);
        java.awt.Font f = awtFont();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ') continue;
            int cx = x + i * Font.CHAR_WIDTH;
            try {
                if (f == null) throw new IllegalStateException("no font");
                g2.setFont(f);
                g2.drawString(String.valueOf(c), cx, y + 7);
            } catch (Throwable t) { // no usable fonts on this machine: a block per character
                awtFontFailed = true;
                awtFont = null;
                f = null;
                g2.fillRect(cx, y + 1, 5, 7);
            }
        }
    }

    private static synchronized java.awt.Font awtFont() {
        if (awtFont == null && !awtFontFailed) {
            try {
                awtFont = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);
            } catch (Throwable t) {
                awtFontFailed = true;
            }
        }
        return awtFont;
    }
}
