// Stand-in for Minecraft's MutableComponent (not the real game): only what Vyvern calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    public MutableComponent(String text) { this.text = text == null ? "" : text; }

    @Override public String text() { return text; }

    @Override public Style getStyle() { return style; }

    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent setStyle(Style style) { this.style = style; return this; }

    public MutableComponent append(Component c) { siblings.add(c); return this; }

    public MutableComponent append(String s) { return append(Component.literal(s)); }

    public MutableComponent withStyle(Style s) { style = s.applyTo(style); return this; }

    public MutableComponent withStyle(UnaryOperator<Style> op) { style = op.apply(style); return this; }

    public MutableComponent withStyle(ChatFormatting... formats) { style = style.applyFormats(formats); return this; }

    public MutableComponent withColor(int rgb) { style = style.withColor(rgb); return this; }

    @Override public String toString() { return getString(); }

    @Override public boolean equals(Object o) {
        // Style is not compared in this stub, so two texts that differ only in color are equal,
        // while Minecraft's MutableComponent also compares style.
        return o instanceof MutableComponent m && m.text.equals(text) && m.siblings.equals(siblings);
    }

    @Override public int hashCode() { return text.hashCode() * 31 + siblings.hashCode(); }
}
