// Stand-in for Minecraft's Style (not the real game): only what Vyvern calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, false, null, null);

    private final Integer color;
    private final boolean bold;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(Integer color, boolean bold, ClickEvent click, HoverEvent hover) {
        this.color = color;
        this.bold = bold;
        this.clickEvent = click;
        this.hoverEvent = hover;
    }

    public Integer getColor() { return color; }

    public boolean isBold() { return bold; }

    public ClickEvent getClickEvent() { return clickEvent; }

    public HoverEvent getHoverEvent() { return hoverEvent; }

    public Style withColor(int rgb) { return new Style(rgb, bold, clickEvent, hoverEvent); }

    public Style withColor(ChatFormatting f) { return f != null && f.isColor() ? withColor(f.getColor()) : this; }

    public Style withBold(Boolean b) { return new Style(color, b != null && b, clickEvent, hoverEvent); }

    public Style withClickEvent(ClickEvent e) { return new Style(color, bold, e, hoverEvent); }

    public Style withHoverEvent(HoverEvent e) { return new Style(color, bold, clickEvent, e); }

    Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        // Only BOLD and color codes take effect in this stub; ITALIC, UNDERLINE and other formats
        // are dropped, and RESET does not clear the style as it does in Minecraft.
        for (ChatFormatting f : formats) s = f == ChatFormatting.BOLD ? s.withBold(true) : s.withColor(f);
        return s;
    }

    Style applyTo(Style base) {
        return new Style(color != null ? color : base.color, bold || base.bold,
                clickEvent != null ? clickEvent : base.clickEvent, hoverEvent != null ? hoverEvent : base.hoverEvent);
    }
}
