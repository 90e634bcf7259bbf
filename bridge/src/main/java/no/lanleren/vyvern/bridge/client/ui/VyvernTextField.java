/*
 * Single-line text editor that keeps its own string and caret index, inserting typed characters
 * and handling backspace, delete, arrows, home, end and enter only while focused. Rendering
 * scrolls the visible text so the caret stays in the inner well, and onClick uses the same
 * displayStart window to turn a click into a caret index. Edits that change the text fire
 * onChange, while caret moves and setValue do not; enter runs onEnter without touching the value.
 */
package no.lanleren.vyvern.bridge.client.ui;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A single-line text field — nine-sliced chrome (the inner {@link Theme#BUTTON_PRESS} well),
 * emerald caret, placeholder, typed filtering and {@code onChange} callbacks.
 */
public final class VyvernTextField extends AbstractWidget {

    private final Runnable onEnter;
    private String value = "";
    /**
     * Caret as an index into value, 0..value.length(); insertion and deletion both happen at this
     * position.
     */
    private int cursor;
    /**
     * Enforced only when typing, so setValue can store a longer string.
     */
    private int maxLength = 32;
    private String placeholder = "";
    /**
     * Accepts every character until a caller supplies its own predicate.
     */
    private java.util.function.Predicate<Character> filter = c -> true;
    private java.util.function.Consumer<String> onChange;

    public VyvernTextField(int x, int y, int w, int h, Component narration, Runnable onEnter) {
        super(x, y, w, h, narration);
        this.onEnter = onEnter;
    }

    public VyvernTextField maxLength(int max) {
        this.maxLength = max;
        return this;
    }

    public VyvernTextField placeholder(String text) {
        this.placeholder = text;
        return this;
    }

    /** Rejects typed characters the predicate denies. */
    public VyvernTextField filter(java.util.function.Predicate<Character> filter) {
        this.filter = filter;
        return this;
    }

    /** Fires on every content change, typing or delete. */
    public VyvernTextField onChange(java.util.function.Consumer<String> onChange) {
        this.onChange = onChange;
        return this;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        this.value = text == null ? "" : text;
        this.cursor = this.value.length();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Atlas.nineSlice(graphics, Theme.BUTTON_PRESS, getX(), getY(), getWidth(), getHeight());
        Font font = Minecraft.getInstance().font;
        int innerX = getX() + 4;
        int innerW = getWidth() - 8;
        int textY = getY() + (getHeight() - font.lineHeight) / 2;
        graphics.enableScissor(innerX, getY(), innerX + innerW, getY() + getHeight());
        // The placeholder shows only while the field is empty and unfocused, so focusing an empty
        // field shows the caret instead.
        if (value.isEmpty() && !isFocused()) {
            graphics.drawString(font, placeholder, innerX, textY, Theme.FG_DIM, false);
        } else {
            // Window the text around the cursor so long content scrolls like an editbox.
            int start = displayStart(font, innerW);
            // Draws from the window start to the end; the scissor trims whatever passes the right
            // edge.
            String visible = value.substring(start);
            graphics.drawString(font, visible, innerX, textY, Theme.FG, false);
            if (isFocused() && caretVisible()) {
                // Caret x is the pixel width of the text between the window start and the cursor.
                int caretX = innerX + font.width(value.substring(start, cursor));
                graphics.fill(caretX, textY - 1, caretX + 1, textY + font.lineHeight, Theme.EMERALD);
            }
        }
        graphics.disableScissor();
    }

    /** First rendered char index so the cursor stays inside the well. */
    private int displayStart(Font font, int innerW) {
        int start = 0;
        // Drops leading characters one at a time until the text before the caret fits: in a
        // 92-pixel well with 6-pixel glyphs, a caret at index 20 gives start 5, leaving 90 pixels.
        while (start < cursor && font.width(value.substring(start, cursor)) > innerW) {
            start++;
        }
        return start;
    }

    private static boolean caretVisible() {
        // Toggles every 500 ms from the wall clock, so all focused fields blink in step.
        return (System.currentTimeMillis() / 500) % 2 == 0;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (isFocused() && canEdit(c)) {
            // Inserts at the caret rather than appending, then advances past the new character.
            value = value.substring(0, cursor) + c + value.substring(cursor);
            cursor++;
            notifyChange();
            return true;
        }
        return false;
    }

    private void notifyChange() {
        if (onChange != null) {
            onChange.accept(value);
        }
    }

    private boolean canEdit(char c) {
        // Rejects input once the length limit is reached and any control character (below space,
        // or DEL) before the custom filter is asked.
        return value.length() < maxLength && c >= ' ' && c != 127 && filter.test(c);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isFocused()) {
            return false;
        }
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    notifyChange();
                }
                // Edit keys report handled even when nothing changed, such as backspace at the
                // start.
                return true;
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    // The caret stays put because the following text shifts left under it.
                    notifyChange();
                }
                return true;
            }
            case GLFW.GLFW_KEY_LEFT -> {
                cursor = Math.max(0, cursor - 1);
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                cursor = Math.min(value.length(), cursor + 1);
                return true;
            }
            case GLFW.GLFW_KEY_HOME -> {
                cursor = 0;
                return true;
            }
            case GLFW.GLFW_KEY_END -> {
                cursor = value.length();
                return true;
            }
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                if (onEnter != null) {
                    onEnter.run();
                }
                return true;
            }
            default -> {
                // Unhandled keys return false so the key is left for other handlers.
                return false;
            }
        }
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Place the caret by walking the rendered width.
        Font font = Minecraft.getInstance().font;
        int innerX = getX() + 4;
        // Uses the window computed from the current caret, matching what was last drawn, so the
        // click maps to the characters on screen.
        int start = displayStart(font, getWidth() - 8);
        // Click offset from the left of the text well; a click left of it is negative and leaves
        // the caret at the window start.
        int rel = (int) (mouseX - innerX);
        int idx = start;
        // Advances past each character whose right edge is at or left of the click, so the caret
        // lands before the character the click falls inside.
        while (idx < value.length() && font.width(value.substring(start, idx + 1)) <= rel) {
            idx++;
        }
        cursor = idx;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, getMessage());
        // The current text is narrated as usage after the title.
        output.add(NarratedElementType.USAGE, Component.literal(value));
    }
}
