package no.lanleren.vyvern.teams.client;

import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import no.lanleren.vyvern.bridge.client.ClientNet;
import no.lanleren.vyvern.teams.net.ChunkActionPayload;
import no.lanleren.vyvern.teams.net.ChunkCell;
import no.lanleren.vyvern.teams.net.OpenChunkMapPayload;

/**
 * Chunk map screen: a top-down terrain map of the surrounding chunks with
 * claim overlays, hover highlight, player arrows and click-drag
 * claiming/unclaiming (with Shift to force-load/unforce).
 */
public final class ChunkMapScreen extends Screen {

    private static final int SAMPLES_PER_CHUNK = 8;

    private static final int COLOR_BG = 0xC0101014;
    private static final int COLOR_GRID_BASE = 0xFF15151A;
    private static final int COLOR_GRID_LINE = 0x33FFFFFF;
    private static final int COLOR_HOVER = 0x66FFFFFF;
    private static final int COLOR_SELF_ARROW = 0xFFFFFFFF;
    private static final int COLOR_OTHER_ARROW = 0xFFD8D8DC;
    private static final int COLOR_ARROW_OUTLINE = 0xE6101014;

    private OpenChunkMapPayload data;
    private ChunkGridGeometry geometry;
    private int[] terrain;
    private int terrainSize;
    private int terrainCenterX, terrainCenterZ;

    public ChunkMapScreen(OpenChunkMapPayload data) {
        super(Component.literal("Vyvern · Chunk Map"));
        this.data = data;
    }

    public void update(OpenChunkMapPayload data) {
        // Compared with the center the terrain was last sampled at, not with the previous payload.
        boolean recentred = data.centerX() != terrainCenterX
                || data.centerZ() != terrainCenterZ;
        this.data = data;
        // Terrain is only re-sampled when the map's center moved.
        if (recentred && geometry != null) sampleTerrain();
    }

    @Override
    protected void init() {
        // Rebuilt on every init, including resizes, because cell size and origin depend on screen
        // size.
        geometry = new ChunkGridGeometry(width, height, data.radius());
        sampleTerrain();
        addRenderableWidget(
                Button.builder(Component.literal("Close"), b -> onClose())
                        .bounds(width / 2 - 50, height - 26, 100, 20).build());
    }

    private void sampleTerrain() {
        terrainCenterX = data.centerX();
        terrainCenterZ = data.centerZ();
        // Must match the sampler's row length. Example: radius 8 gives 17*8 = 136, so the array
        // holds 136*136 colors.
        terrainSize = geometry.side() * SAMPLES_PER_CHUNK;
        terrain = TerrainSampler.sample(Minecraft.getInstance().level,
                data.centerX(), data.centerZ(), data.radius(), SAMPLES_PER_CHUNK);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int side = geometry.side();
        int cell = geometry.cellSize();
        int originX = geometry.cellLeft(0);
        int originY = geometry.cellTop(0);
        int gridPx = side * cell;

        // Base fill, visible wherever no terrain color was sampled.
        graphics.fill(originX, originY, originX + gridPx, originY + gridPx, COLOR_GRID_BASE);

        // Terrain: one flat color per sample, drawn blocky over each chunk.
        // Alpha 0 = not sampled, so the base grid fill shows through.
        if (terrain != null && terrainSize > 0) {
            for (int sz = 0; sz < terrainSize; sz++) {
                // Edges come from integer scaling of the whole grid, so blocks tile with no gaps
                // when the cell size is not a multiple of the sample count. Example: 391 px over
                // 136 samples gives blocks 2 or 3 px wide.
                int y0 = originY + sz * gridPx / terrainSize;
                int y1 = originY + (sz + 1) * gridPx / terrainSize;
                for (int sx = 0; sx < terrainSize; sx++) {
                    int color = terrain[sz * terrainSize + sx];
                    if ((color >>> 24) == 0) continue;
                    int x0 = originX + sx * gridPx / terrainSize;
                    int x1 = originX + (sx + 1) * gridPx / terrainSize;
                    graphics.fill(x0, y0, x1, y1, color);
                }
            }
        }

        // Overlays go over the terrain. Cell indexes are row-major, matching the payload's state
        // and color arrays.
        for (int index = 0; index < side * side; index++) {
            int x = geometry.cellLeft(geometry.col(index));
            int y = geometry.cellTop(geometry.row(index));
            int overlay = overlayFor(index);
            if (overlay != 0) graphics.fill(x, y, x + cell, y + cell, overlay);
            graphics.renderOutline(x, y, cell, cell, borderFor(index));
        }

        // Drawn after overlays and outlines so the hover tint lightens whatever is under it.
        int hovered = geometry.cellAt(mouseX, mouseY);
        if (hovered >= 0) {
            graphics.fill(geometry.cellLeft(geometry.col(hovered)),
                    geometry.cellTop(geometry.row(hovered)),
                    geometry.cellLeft(geometry.col(hovered)) + cell,
                    geometry.cellTop(geometry.row(hovered)) + cell,
                    COLOR_HOVER);
        }

        drawPlayers(graphics, originX, originY, gridPx);

        graphics.drawCenteredString(font, title, width / 2, 8, 0xFFFFFF);
        String info = String.format("Claims %d/%d   Force-load %d/%d",
                data.claimsUsed(), data.claimsMax(), data.forcedUsed(), data.forcedMax());
        graphics.drawCenteredString(font, Component.literal(info),
                width / 2, 20, 0xAAAAAA);
        graphics.drawCenteredString(font,
                Component.literal("Click or drag: claim   Shift+drag: force-load"),
                width / 2, height - 40, 0x888888);
    }

    /**
     * Player arrows (point = facing) at their world position on the map: the
     * local player in white, others in grey with a name label above.
     */
    private void drawPlayers(GuiGraphics graphics, int originX, int originY, int gridPx) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        double cell = geometry.cellSize();
        double minChunkX = data.centerX() - data.radius();
        double minChunkZ = data.centerZ() - data.radius();

        // The grid's top-left corner is chunk (minChunkX, minChunkZ). Example: center 0 and radius
        // 8 give -8, so a player at x=-40 (chunk -2.5) lands 5.5 cells right of originX.
        for (Player p : mc.level.players()) {
            // Block -> chunk is /16, then chunk -> pixel via the grid cell size.
            float px = (float) (originX + (p.getX() / 16.0 - minChunkX) * cell);
            float py = (float) (originY + (p.getZ() / 16.0 - minChunkZ) * cell);
            // Players outside the grid or too close to its edge aren't drawn.
            if (px < originX + 3 || py < originY + 3
                    || px > originX + gridPx - 3 || py > originY + gridPx - 3) continue;

            boolean self = p == mc.player;
            drawArrow(graphics, px, py, p.getYRot(), self);
            if (!self) {
                // Label sits 16 px above the arrow's center.
                graphics.drawCenteredString(font, p.getGameProfile().getName(),
                        (int) px, (int) py - 16, 0xFFE0E0E4);
            }
        }
    }

    /** Triangle arrow rotated to the player's yaw, drawn over a darker outline. */
    private static void drawArrow(GuiGraphics graphics, float x, float y, float yaw, boolean self) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);
        // The triangle's tip points up. Yaw 0 faces +Z, which is down on this map, so 180 is
        // added.
        graphics.pose().mulPose(Axis.ZP.rotationDegrees(yaw + 180));
        int h = self ? 11 : 8;   // tip -> base length
        int hw = self ? 5 : 4;   // base half-width
        // Centers the triangle on the player point. Example: h=11 gives rows -6 to 5.
        int top = -(h / 2) - 1;
        // The outline is drawn first. It is one row taller at each end and one pixel wider, so it
        // shows as a rim around the fill.
        fillTriangle(graphics, h + 2, hw + 1, top - 1, COLOR_ARROW_OUTLINE);
        fillTriangle(graphics, h, hw, top, self ? COLOR_SELF_ARROW : COLOR_OTHER_ARROW);
        graphics.pose().popPose();
    }

    /** Filled isosceles triangle, tip up, drawn as one-pixel row fills. */
    private static void fillTriangle(GuiGraphics graphics, int h, int hw, int top, int color) {
        for (int r = 0; r <= h; r++) {
            // Half-width grows linearly from 0 at the tip to hw at the base.
            int w = Math.round(hw * ((float) r / h));
            // The right edge is exclusive, so +1 keeps each row symmetric about x=0.
            graphics.fill(-w, top + r, w + 1, top + r + 1, color);
        }
    }

    // States: 0 = free, 1 = own claim, 2 = own force-loaded claim,
    // 3 = another claim, tinted in its own color.
    private int overlayFor(int index) {
        return switch (data.states()[index]) {
            case ChunkCell.MINE -> 0x553FB23F;
            case ChunkCell.MINE_FORCED -> 0x6633C0E0;
            // Only the RGB of the other claim's color is kept; the alpha is always 0x55.
            case ChunkCell.OTHER -> 0x55000000 | (data.colors()[index] & 0xFFFFFF);
            default -> 0;
        };
    }

    private int borderFor(int index) {
        return switch (data.states()[index]) {
            case ChunkCell.MINE -> 0xFF3FB23F;
            case ChunkCell.MINE_FORCED -> 0xFF33C0E0;
            case ChunkCell.OTHER -> 0xFF000000 | (data.colors()[index] & 0xFFFFFF);
            default -> COLOR_GRID_LINE;
        };
    }

    private enum DragMode { NONE, CLAIM, UNCLAIM, FORCE, UNFORCE }
    private DragMode dragMode = DragMode.NONE;
    private int lastCellIndex = -1;
    // Cells already acted on during the current drag, so each gets at most one packet.
    private final Set<Integer> actedCells = new HashSet<>();

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int index = geometry.cellAt(mouseX, mouseY);
            if (index >= 0) {
                // Each new press starts a fresh drag with no acted cells.
                actedCells.clear();
                dragMode = determineMode(index, hasShiftDown());
                lastCellIndex = index;
                applyToCell(index);
                // A click outside the grid falls through to super, so the Close button still gets
                // it.
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && dragMode != DragMode.NONE) {
            int index = geometry.cellAt(mouseX, mouseY);
            // Moves within the same cell are ignored. A line is filled in so that fast moves do
            // not skip cells.
            if (index >= 0 && index != lastCellIndex) {
                actLine(lastCellIndex, index);
                lastCellIndex = index;
            }
            // Drags off the grid are consumed but keep lastCellIndex. Re-entering elsewhere acts
            // on the line from the last grid cell.
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            dragMode = DragMode.NONE;
            lastCellIndex = -1;
            actedCells.clear();
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Decides a drag's mode from the state of the cell it STARTS on (fixed for
     * the whole drag, so dragging never flips mode across cells). A plain drag
     * claims free cells or unclaims own ones (forced included); a shift-drag
     * force-loads own claims or unforces forced ones.
     */
    private DragMode determineMode(int index, boolean shift) {
        byte state = data.states()[index];
        if (shift) {
            if (state == ChunkCell.MINE) return DragMode.FORCE;
            if (state == ChunkCell.MINE_FORCED) return DragMode.UNFORCE;
            return DragMode.NONE;
        }
        if (state == ChunkCell.UNCLAIMED) return DragMode.CLAIM;
        if (state == ChunkCell.MINE || state == ChunkCell.MINE_FORCED) return DragMode.UNCLAIM;
        return DragMode.NONE;
    }

    /** Grid-rounded line of points between two cell drag samples, each
     *  filtered by the drag mode inside {@link #applyToCell}. */
    private void actLine(int fromIndex, int toIndex) {
        // With no previous cell, only the target cell is acted on.
        if (fromIndex < 0) {
            applyToCell(toIndex);
            return;
        }
        int c0 = geometry.col(fromIndex), r0 = geometry.row(fromIndex);
        int c1 = geometry.col(toIndex), r1 = geometry.row(toIndex);
        // Step count is the larger axis distance, and i starts at 1 because the start cell was
        // already handled. Example: (2,3) to (5,4) visits (3,3), (4,4), (5,4).
        int steps = Math.max(Math.abs(c1 - c0), Math.abs(r1 - r0));
        for (int i = 1; i <= steps; i++) {
            int c = Math.round(c0 + (c1 - c0) * (float) i / steps);
            int r = Math.round(r0 + (r1 - r0) * (float) i / steps);
            applyToCell(geometry.index(c, r));
        }
    }

    /**
     * Apply the active drag mode to one cell: sends a single action packet if
     * the cell matches the drag's fixed mode, and never twice for the same
     * cell within a drag.
     */
    private void applyToCell(int index) {
        if (index < 0 || dragMode == DragMode.NONE) return;
        // States come from the last payload and do not change locally after a packet. Only
        // actedCells stops a repeat.
        byte state = data.states()[index];
        boolean applies = switch (dragMode) {
            case CLAIM -> state == ChunkCell.UNCLAIMED;
            case UNCLAIM -> state == ChunkCell.MINE || state == ChunkCell.MINE_FORCED;
            case FORCE -> state == ChunkCell.MINE;
            case UNFORCE -> state == ChunkCell.MINE_FORCED;
            case NONE -> false;
        };
        // A cell is recorded only when a packet is actually sent for it.
        if (!applies || !actedCells.add(index)) return;
        // Column 0 is chunk centerX - radius. Example: center 10 and radius 8 map columns 0 to 16
        // onto chunks 2 to 18.
        int chunkX = data.centerX() - data.radius() + geometry.col(index);
        int chunkZ = data.centerZ() - data.radius() + geometry.row(index);
        // Action 1 = force-load toggle, 0 = claim toggle.
        int action = (dragMode == DragMode.FORCE || dragMode == DragMode.UNFORCE)
                ? ChunkActionPayload.ACTION_FORCE
                : ChunkActionPayload.ACTION_CLAIM;
        ClientNet.sendToServer(new ChunkActionPayload(chunkX, chunkZ, action));
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the map is open.
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        // Dims the default background so the grid and text stand out.
        graphics.fill(0, 0, width, height, COLOR_BG);
    }
}
