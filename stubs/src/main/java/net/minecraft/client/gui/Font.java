// Stand-in for Minecraft's Font (not the real game): fixed-width, 6 px per character, 9 px lines.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) { return text == null ? 0 : text.length() * CHAR_WIDTH; }

    public int width(Component text) { return text == null ? 0 : width(text.getString()); }
}
