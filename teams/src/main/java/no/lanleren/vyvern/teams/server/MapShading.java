package no.lanleren.vyvern.teams.server;

/**
 * Hillshade + water-depth shading model for the live map: turns a sampled color + height grid
 * into brightness-modulated ARGB so relief (slopes/ridges) and water depth are visible.
 *
 * <p>The model per sample:
 * <ul>
 *   <li><b>Land → relief.</b> The surface block's color is scaled by a brightness derived from how
 *       this sample's surface height compares to the north neighbour's: a neutral
 *       {@value #LAND_BASE} for flat, higher than the north neighbour ⇒ brighter, lower ⇒ darker,
 *       clamped so cliffs never blow out.</li>
 *   <li><b>Water → depth ramp.</b> Shallow is pale, deeper is darker.</li>
 * </ul>
 * Land and water both get a checkerboard dither on the modifier.
 */
public final class MapShading {

    private MapShading() {}

    /** Baseline brightness for flat land. */
    public static final int LAND_BASE = 220;
    /** Brightness gained per block of rise over the north neighbour (+) or lost (−), before clamping. */
    static final int LAND_GAIN = 10;
    /** Clamp on the signed height delta so steep cliffs don't go fully black or white. */
    static final int MAX_SLOPE = 8;
    /** Per-sample noise amplitude on the modifier (checkerboard dither). Shared by land and water. */
    static final int DITHER = 4;
    /** Floor and ceiling of the brightness modifier. */
    public static final int MIN_BRIGHTNESS = 130;
    public static final int MAX_BRIGHTNESS = 255;

    /**
     * Water depth ramp: a pale shallow base that darkens toward the {@value #MAX_DEPTH} cap.
     */
    public static final int WATER_BASE = 250;
    static final int WATER_GAIN = 6;
    static final int MAX_DEPTH = 18;

    /** Land brightness: neutral at flat, rising/falling with the slope against the north neighbour, dithered. */
    public static int landBrightness(int height, int northHeight, int parity) {
        // The delta is clamped to ±8, so the relief term stays within ±80 before the dither and
        // the final clamp.
        int slope = Math.max(-MAX_SLOPE, Math.min(MAX_SLOPE, height - northHeight));
        // For example, height 70 with north 67 gives slope 3, so 220+30 = 250, or 254 with dither.
        // A +8 cliff reaches 300 and is clamped to 255. A −8 drop gives 140, which stays above the
        // floor of 130.
        return clamp(LAND_BASE + slope * LAND_GAIN + parity * DITHER, MIN_BRIGHTNESS, MAX_BRIGHTNESS);
    }

    /** Water brightness for a depth below the surface (1 = just under the surface, capped). */
    public static int waterBrightness(int depth, int parity) {
        // Depth is forced into the range 1..18. Depth 1 gives 250−6 = 244, and the 18 cap gives
        // 142. Because of the cap, the 130 floor is never reached.
        int capped = Math.min(Math.max(depth, 1), MAX_DEPTH);
        return clamp(WATER_BASE - capped * WATER_GAIN + parity * DITHER, MIN_BRIGHTNESS, MAX_BRIGHTNESS);
    }

    /** Multiply an RGB by a brightness modifier (0..255); the result is opaque. */
    public static int shade(int rgb, int modifier) {
        // The modifier scales each channel, so 255 leaves the color unchanged and 220 maps 255 to
        // 220. The product is at most 255*255, which fits in an int.
        int r = ((rgb >> 16) & 0xFF) * modifier / 255;
        int g = ((rgb >> 8) & 0xFF) * modifier / 255;
        int b = (rgb & 0xFF) * modifier / 255;
        // The input alpha is discarded and the output is always fully opaque.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Shade a sampled {@code (size×size)} grid into ARGB: water (marked via {@code waterDepth},
     * where 0 = dry land) gets the depth ramp, land gets the north-neighbour relief modifier. A
     * negative {@code baseCol} sample is a gap and stays fully transparent; a gap to the north is
     * treated as flat.
     */
    public static int[] toArgb(int[] baseCol, int[] height, int[] waterDepth, int size) {
        int[] argb = new int[size * size];
        for (int gz = 0; gz < size; gz++) {
            for (int gx = 0; gx < size; gx++) {
                int idx = gz * size + gx;
                if (baseCol[idx] < 0) {
                    argb[idx] = 0; // no data
                    continue;
                }
                // Parity is 0 or 1, so the dither only ever adds 0 or +4 and alternates in a
                // checkerboard pattern.
                int parity = (gx + gz) & 1;
                int modifier;
                if (waterDepth[idx] > 0) {
                    modifier = waterBrightness(waterDepth[idx], parity);
                } else {
                    // North is -Z, the previous row; a north neighbour lower than this sample shades brighter.
                    int northHeight = (gz > 0 && baseCol[idx - size] >= 0) ? height[idx - size] : height[idx];
                    modifier = landBrightness(height[idx], northHeight, parity);
                }
                argb[idx] = shade(baseCol[idx], modifier);
            }
        }
        return argb;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
