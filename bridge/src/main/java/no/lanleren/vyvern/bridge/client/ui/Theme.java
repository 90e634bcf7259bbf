package no.lanleren.vyvern.bridge.client.ui;

import net.minecraft.resources.ResourceLocation;

/**
 * The Vyvern GUI design tokens: one dark, emerald-accented system. Screens pull color,
 * spacing and atlas regions from here; art is drawn from {@link #ATLAS}.
 */
public final class Theme {

    private Theme() {
    }

    // Surfaces (0xAARRGGBB).
    /** Page background / field fill. */
    public static final int BG = 0xFF08080B;
    /** Raised card / button surface. */
    public static final int BG_RAISED = 0xFF0E0E13;
    /** Active / pressed surface. */
    public static final int BG_ACTIVE = 0xFF1A1A22;
    /** Subtle borders and dividers. */
    public static final int BORDER = 0xFF2A2A32;

    // Accent (Vyvern emerald).
    public static final int EMERALD = 0xFF34d399;

    // Text.
    public static final int FG = 0xFFFAFAFA;
    /**
     * Colors are 0xAARRGGBB. SCRIM's alpha of 0xCC makes it the only partly transparent color
     * here.
     */
    public static final int FG_DIM = 0xFF71717A;

    // Overlays.
    /** Dimmed backdrop painted directly. */
    public static final int SCRIM = 0xCC050507;

    // Spacing scale (pixels).
    public static final int PAD = 8;
    public static final int ROW_H = 22;
    public static final int HEADER_H = 30;
    public static final int RAIL_W = 36;
    public static final int TAB_SIZE = 28;

    // Textures.
    public static final ResourceLocation ATLAS = ResourceLocation.fromNamespaceAndPath("vyvern_bridge", "textures/gui/atlas.png");
    public static final ResourceLocation LOGO = ResourceLocation.fromNamespaceAndPath("vyvern_bridge", "textures/gui/logo.png");
    public static final ResourceLocation LOGO_BUTTON = ResourceLocation.fromNamespaceAndPath("vyvern_bridge", "textures/gui/logo_button.png");
    /**
     * Atlas.region divides UVs by this on both axes, so it must match the square atlas image.
     * Every region below ends at or before 192 px.
     */
    public static final int ATLAS_SIZE = 256;
    /**
     * Used both as the logo texture size and as the full source extent in Atlas.logo.
     */
    public static final int LOGO_SIZE = 64;
    public static final int LOGO_BUTTON_SIZE = 16;

    // Nine-slice regions (48x48 panel with a 12px inset; chrome 48x24 with an 8px inset).
    public static final Sprite PANEL = new Sprite(0, 0, 48, 48, 12);
    /**
     * The 48x24 chrome sprites sit side by side at u 0, 48, 96 and 144 on v=0. The next row starts
     * at v=48, below the 48 px panel.
     */
    public static final Sprite BUTTON_NORMAL = new Sprite(48, 0, 48, 24, 8);
    public static final Sprite BUTTON_HOVER = new Sprite(96, 0, 48, 24, 8);
    /**
     * Also used for disabled buttons and as the text field's well.
     */
    public static final Sprite BUTTON_PRESS = new Sprite(144, 0, 48, 24, 8);
    public static final Sprite BUTTON_ACCENT = new Sprite(0, 48, 48, 24, 8);
    public static final Sprite ROW_HOVER = new Sprite(48, 48, 48, 24, 8);
    /**
     * Shared by selected tabs and selected list rows.
     */
    public static final Sprite TAB_ACTIVE = new Sprite(96, 48, 48, 24, 8);

    // Icons (16x16).
    public static final Sprite ICON_TEAM = new Sprite(0, 72, 16, 16);
    /**
     * Icons sit 16 px apart on v=72 (48 + 24, below the second chrome row). The ten icons end at
     * u=160.
     */
    public static final Sprite ICON_MEMBERS = new Sprite(16, 72, 16, 16);
    public static final Sprite ICON_CLAIMS = new Sprite(32, 72, 16, 16);
    public static final Sprite ICON_ADMIN = new Sprite(48, 72, 16, 16);
    public static final Sprite ICON_HOME = new Sprite(64, 72, 16, 16);
    public static final Sprite ICON_WARP = new Sprite(80, 72, 16, 16);
    public static final Sprite ICON_TPA = new Sprite(96, 72, 16, 16);
    public static final Sprite ICON_CLOSE = new Sprite(112, 72, 16, 16);
    public static final Sprite ICON_MINE = new Sprite(128, 72, 16, 16);
    public static final Sprite ICON_PREGEN = new Sprite(144, 72, 16, 16);
}
