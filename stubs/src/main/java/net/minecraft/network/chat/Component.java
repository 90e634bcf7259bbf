// Stand-in for Minecraft's Component (not the real game): only what Vyvern calls.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    String text();

    Style getStyle();

    List<Component> getSiblings();

    /** Plain text of this component and all its siblings. */
    default String getString() {
        StringBuilder sb = new StringBuilder(text());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }

    default MutableComponent copy() {
        MutableComponent m = new MutableComponent(text());
        m.setStyle(getStyle());
        for (Component c : getSiblings()) m.append(c.copy());
        return m;
    }

    static MutableComponent literal(String text) { return new MutableComponent(text); }

    static MutableComponent empty() { return new MutableComponent(""); }

    static MutableComponent nullToEmpty(String text) { return new MutableComponent(text == null ? "" : text); }
}
