package no.lanleren.vyvern.bridge.client.ui;

/**
 * An atlas region. When {@code inset} is positive the region is nine-sliced (fixed {@code inset}
 * border, center stretched); an {@code inset} of 0 means the region is drawn whole (icons).
 */
public record Sprite(int u, int v, int w, int h, int inset) {

    /** A whole (non nine-sliced) region such as an icon. */
    public Sprite(int u, int v, int w, int h) {
        // An inset of 0 makes NineSlice emit one segment for the whole region.
        this(u, v, w, h, 0);
    }
}
