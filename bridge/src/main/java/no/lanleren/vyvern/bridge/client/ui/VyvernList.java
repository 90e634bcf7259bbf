/*
 * Draws a clipped, scrollable column of fixed-height rows over a flat background, handing row
 * content to a Row callback while painting selected or hovered row backgrounds itself. The scroll
 * offset is clamped at the start of every render and on every wheel event. Render and onClick
 * derive the same row width, narrowing it when a scrollbar is needed so the gutter is excluded
 * from hover and clicks. The caller's list is read on each frame and each click rather than copied
 * here.
 */
package no.lanleren.vyvern.bridge.client.ui;

import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A scrollable list with one selectable row. Rows are rendered by a {@link Row} callback so each
 * screen draws its own content while the widget owns scrolling, hover, selection and the thin
 * scrollbar. Rows are clipped to the widget.
 */
public final class VyvernList<T> extends AbstractWidget {

    /** Renders one row of the list. */
    public interface Row<T> {
        void render(GuiGraphics graphics, T item, int x, int y, int w, int h, boolean hovered, boolean selected);
    }

    private static final int SCROLLBAR_W = 4;

    private final List<T> items;
    private final int rowH;
    private final Row<T> row;
    private final IntConsumer onSelect;

    /**
     * -1 means no selection; select stores any value, so readers go through selectedIndex, which
     * maps anything outside 0..size-1 to -1.
     */
    private int selected = -1;
    /**
     * Pixel offset of the content top above the widget top, kept within 0..maxScroll.
     */
    private int scroll;

    public VyvernList(int x, int y, int w, int h, int rowH, List<T> items, Row<T> row, IntConsumer onSelect) {
        super(x, y, w, h, Component.empty());
        this.items = items;
        this.rowH = rowH;
        this.row = row;
        this.onSelect = onSelect;
    }

    public int selectedIndex() {
        return selected >= 0 && selected < items.size() ? selected : -1;
    }

    public T selectedItem() {
        int i = selectedIndex();
        return i < 0 ? null : items.get(i);
    }

    public void select(int index) {
        this.selected = index;
    }

    private int contentHeight() {
        return items.size() * rowH;
    }

    /**
     * Zero whenever all rows fit; 10 rows of 22 pixels in a 100-pixel list give 220 - 100 = 120.
     */
    private int maxScroll() {
        return Math.max(0, contentHeight() - getHeight());
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Re-clamped here because the item list or height may have shrunk since the last wheel
        // event, which would leave scroll past the new end.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        // Container fill behind the rows.
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), Theme.BG);

        graphics.enableScissor(getX(), getY(), getX() + getWidth(), getY() + getHeight());
        // Reserves the 4-pixel bar plus a 2-pixel gap only when content overflows; onClick repeats
        // this formula, so both must change together.
        int rowW = getWidth() - (maxScroll() > 0 ? SCROLLBAR_W + 2 : 0);
        // Hover only counts while the mouse is inside this list.
        boolean inside = isMouseOver(mouseX, mouseY);
        for (int i = 0; i < items.size(); i++) {
            int ry = getY() - scroll + i * rowH;
            // Skips rows wholly outside the viewport; partly visible rows are still drawn and
            // trimmed by the scissor.
            if (ry + rowH < getY() || ry > getY() + getHeight()) {
                continue;
            }
            boolean hovered = inside && mouseY >= ry && mouseY < ry + rowH && mouseX < getX() + rowW;
            boolean sel = i == selected;
            // Selected and hovered rows get a nine-sliced background across the row width.
            if (sel) {
                Atlas.nineSlice(graphics, Theme.TAB_ACTIVE, getX(), ry, rowW, rowH);
            } else if (hovered) {
                Atlas.nineSlice(graphics, Theme.ROW_HOVER, getX(), ry, rowW, rowH);
            }
            // Row content is inset 4 pixels on each side of the row background.
            row.render(graphics, items.get(i), getX() + 4, ry, rowW - 8, rowH, hovered, sel);
        }
        graphics.disableScissor();

        renderScrollbar(graphics, rowW);
    }

    private void renderScrollbar(GuiGraphics graphics, int rowW) {
        if (maxScroll() <= 0) {
            return;
        }
        int trackX = getX() + getWidth() - SCROLLBAR_W;
        graphics.fill(trackX, getY(), trackX + SCROLLBAR_W, getY() + getHeight(), Theme.BG_ACTIVE);
        // Thumb length follows the visible fraction with a 12-pixel floor: a 100-pixel list over
        // 220 pixels of content gives 100 * 100 / 220 = 45.
        int thumbH = Math.max(12, getHeight() * getHeight() / contentHeight());
        // Maps scroll 0..maxScroll onto the free track; with the numbers above, scroll 60 of 120
        // gives (100 - 45) * 60 / 120 = 27 pixels down.
        int thumbY = getY() + (getHeight() - thumbH) * scroll / maxScroll();
        graphics.fill(trackX, thumbY, trackX + SCROLLBAR_W, thumbY + thumbH, Theme.BORDER);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int rowW = getWidth() - (maxScroll() > 0 ? SCROLLBAR_W + 2 : 0);
        if (mouseX >= getX() + rowW) {
            return; // scrollbar / gutter, not a row
        }
        // Converts the click into content space before dividing: 30 pixels below the top with
        // scroll 40 hits row (30 + 40) / 22 = 3.
        int index = (int) ((mouseY - getY() + scroll) / rowH);
        if (index >= 0 && index < items.size()) {
            selected = index;
            if (onSelect != null) {
                onSelect.accept(index);
            }
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Returning false leaves the wheel event unconsumed when nothing can scroll.
        if (maxScroll() <= 0) {
            return false;
        }
        // One notch moves one row height; a positive scrollY lowers the offset and reveals earlier
        // rows.
        scroll = Math.max(0, Math.min((int) (scroll - scrollY * rowH), maxScroll()));
        return true;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        // The list itself is not narrated.
    }
}
