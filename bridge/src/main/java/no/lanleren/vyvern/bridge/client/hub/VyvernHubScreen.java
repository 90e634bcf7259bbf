package no.lanleren.vyvern.bridge.client.hub;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import no.lanleren.vyvern.bridge.client.ClientNet;
import no.lanleren.vyvern.bridge.client.ui.Atlas;
import no.lanleren.vyvern.bridge.client.ui.IconButton;
import no.lanleren.vyvern.bridge.client.ui.Theme;
import no.lanleren.vyvern.bridge.client.ui.VyvernPanel;

/**
 * The Vyvern hub screen, driven entirely by the registered {@link HubPanel}s. It
 * renders a dark console shell plus a left column of icon tabs (one per panel
 * visible to the viewer), the selected panel's title as the heading, and that
 * panel's widgets in the content region. With no visible panels it shows only
 * the chrome and a short notice.
 *
 * <p>Tab switching is a {@link HubPanel#build} re-run into a single content
 * region, so the screen itself knows nothing about any feature.
 */
public final class VyvernHubScreen extends Screen implements PanelHost {

    private static final int LOGO_PX = 20;
    private static final int CLOSE_PX = 16;

    private HubContext context;
    private HubLayout layout;
    private List<HubPanel> panels = List.of();
    private final List<IconButton> tabButtons = new ArrayList<>();
    private final List<AbstractWidget> contentWidgets = new ArrayList<>();
    /**
     * Selection is kept by position in the visible list, not by panel id, across state refreshes.
     */
    private int activeIndex;

    public VyvernHubScreen(HubContext context) {
        super(Component.literal("Vyvern"));
        this.context = context;
    }

    /** Replace state from a server push and refresh in place once initialized. */
    public void applyState(HubContext newContext) {
        this.context = newContext;
        // minecraft is null until the screen is initialised, and init() then builds from the
        // stored context.
        if (this.minecraft != null) {
            rebuildAll();
        }
    }

    @Override
    protected void init() {
        rebuildAll();
    }

    /** Rebuild the shell and tabs from the current context, clamping the active tab. */
    private void rebuildAll() {
        // clearWidgets also drops the close button, so everything below is recreated.
        this.clearWidgets();
        tabButtons.clear();
        contentWidgets.clear();

        panels = VyvernHub.visible(context);
        // If the visible list shrank past the selection, this falls back to the first tab.
        if (activeIndex >= panels.size()) activeIndex = 0;
        // The layout depends on the tab count because the panel grows to fit the tab column.
        layout = new HubLayout(this.width, this.height, panels.size());

        // Right-aligns the close button with an 8 px inset, matching the rail's left inset.
        int closeX = layout.x + layout.w - Theme.PAD - CLOSE_PX;
        int closeY = layout.y + 7;
        this.addRenderableWidget(new IconButton(closeX, closeY, CLOSE_PX, Theme.ICON_CLOSE,
                Component.literal("Close"), this::onClose));

        int count = panels.size();
        int tabSize = layout.tabSize(count);
        for (int i = 0; i < count; i++) {
            HubPanel p = panels.get(i);
            // Captured per iteration so each tab selects its own index.
            final int idx = i;
            IconButton tab = new IconButton(layout.tabX(count), layout.tabY(i, count), tabSize, p.icon(),
                    p.title(), () -> selectTab(idx));
            // The highlight must match activeIndex before buildContent builds that panel.
            tab.selected(i == activeIndex);
            tabButtons.add(this.addRenderableWidget(tab));
        }

        buildContent();
    }

    private void selectTab(int index) {
        // Clicking the already open tab does nothing, so its widgets are not rebuilt.
        if (index == activeIndex) return;
        activeIndex = index;
        for (int i = 0; i < tabButtons.size(); i++) {
            tabButtons.get(i).selected(i == index);
        }
        buildContent();
    }

    /** Clear the content region and let the active panel lay out its widgets. */
    private void buildContent() {
        // Only panel widgets are removed. The close button and the tabs stay.
        for (AbstractWidget w : contentWidgets) {
            this.removeWidget(w);
        }
        contentWidgets.clear();
        if (!panels.isEmpty()) {
            // build() registers its widgets through add(), which records them for the next clear.
            panels.get(activeIndex).build(context, this);
        }
    }

    // ── PanelHost ──────────────────────────────────────────────────────────────

    @Override
    public int contentX() {
        return layout.contentX;
    }

    @Override
    public int contentY() {
        return layout.contentY;
    }

    @Override
    public int contentWidth() {
        return layout.contentW;
    }

    @Override
    public int contentHeight() {
        return layout.contentH;
    }

    @Override
    public Font font() {
        return this.font;
    }

    @Override
    public <T extends AbstractWidget> T add(T widget) {
        // Tracked so that buildContent removes exactly these widgets on the next switch.
        contentWidgets.add(widget);
        return this.addRenderableWidget(widget);
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        ClientNet.sendToServer(payload);
    }

    @Override
    public void close() {
        this.onClose();
    }

    // ── Rendering ──────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawing order is backdrop, shell and header first, then widgets over them, then tooltips
        // above everything.
        this.renderBackground(g, mouseX, mouseY, partialTick);
        VyvernPanel.render(g, layout.x, layout.y, layout.w, layout.h);

        drawHeader(g);

        for (Renderable r : this.renderables) {
            r.render(g, mouseX, mouseY, partialTick);
        }

        if (panels.isEmpty()) {
            MutableComponent none = Component.literal("No Vyvern features available here.");
            // With no panels there is no title and no content. The notice is centred vertically in
            // the content region.
            VyvernPanel.centered(g, none, layout.contentX + layout.contentW / 2,
                    layout.contentY + layout.contentH / 2 - font.lineHeight / 2, Theme.FG_DIM);
        }

        drawTabTooltips(g, mouseX, mouseY);
    }

    private void drawHeader(GuiGraphics g) {
        int logoX = layout.x + Theme.PAD;
        // Centres the logo in the header: a 30 px band and a 20 px logo give a 5 px offset.
        int logoY = layout.y + (layout.headerH - LOGO_PX) / 2;
        Atlas.logo(g, logoX, logoY, LOGO_PX);

        int textY = layout.y + (layout.headerH - font.lineHeight) / 2;
        g.drawString(font, "Vyvern", logoX + LOGO_PX + 6, textY, Theme.EMERALD, false);

        if (!panels.isEmpty()) {
            Component title = panels.get(activeIndex).title();
            int tw = font.width(title);
            // The active panel's title is centred over the content region, not over the whole
            // panel.
            g.drawString(font, title, layout.contentX + (layout.contentW - tw) / 2, textY, Theme.FG, false);
        }

        VyvernPanel.separator(g, layout.x + Theme.PAD, layout.y + layout.headerH - 1, layout.w - 2 * Theme.PAD);
    }

    private void drawTabTooltips(GuiGraphics g, int mouseX, int mouseY) {
        for (int i = 0; i < tabButtons.size(); i++) {
            // tabButtons and panels are filled in the same loop, so index i names the same panel
            // in both. Only the first hovered tab's tooltip is drawn.
            if (tabButtons.get(i).isMouseOver(mouseX, mouseY)) {
                g.renderTooltip(font, panels.get(i).title(), mouseX, mouseY);
                return;
            }
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // A flat translucent fill over the whole screen replaces the default screen background.
        g.fill(0, 0, this.width, this.height, Theme.SCRIM);
    }

    @Override
    public boolean isPauseScreen() {
        return false; // the hub doesn't pause the singleplayer world
    }
}
