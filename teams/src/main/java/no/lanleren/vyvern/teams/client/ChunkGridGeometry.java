/*
 * Sizes a square grid of 2*radius+1 cells to fit the screen minus fixed margins, centres it, and
 * converts between row-major indices, column/row pairs, pixel corners and mouse hits.
 */
package no.lanleren.vyvern.teams.client;

/**
 * Pure math mapping (gridIndex, mouse position) <-> screen rectangle for the
 * chunk map. Uses no Minecraft rendering types.
 */
public final class ChunkGridGeometry {

    private static final int MIN_CELL = 6;
    private static final int SIDE_PADDING = 20;
    private static final int TOP_RESERVE = 36;
    private static final int BOTTOM_RESERVE = 52;

    private final int side;
    private final int cellSize;
    private final int originX;
    private final int originY;

    public ChunkGridGeometry(int screenWidth, int screenHeight, int radius) {
        this.side = 2 * radius + 1;
        int availW = screenWidth - 2 * SIDE_PADDING;
        int availH = screenHeight - TOP_RESERVE - BOTTOM_RESERVE;
        int budget = Math.min(availW, availH);
        // Example: a 400x300 screen with radius 5 gives side 11, availW 360, availH 212, budget
        // 212, cellSize 19.
        this.cellSize = Math.max(MIN_CELL, budget / side);
        int gridPx = cellSize * side;
        // When MIN_CELL outweighs the budget, the grid can exceed the screen, so originX may go
        // negative while originY stays at least TOP_RESERVE.
        this.originX = (screenWidth - gridPx) / 2;
        this.originY = TOP_RESERVE + Math.max(0, (availH - gridPx) / 2);
    }

    public int side() { return side; }
    public int cellSize() { return cellSize; }
    public int cellLeft(int col) { return originX + col * cellSize; }
    public int cellTop(int row) { return originY + row * cellSize; }
    public int col(int index) { return index % side; }
    public int row(int index) { return index / side; }
    public int index(int col, int row) {
        // Returns -1 for any out-of-range column or row, which cellAt passes on as outside the
        // grid.
        if (col < 0 || col >= side || row < 0 || row >= side) return -1;
        return row * side + col;
    }

    /** Grid index containing the given mouse position, or -1 if outside the grid. */
    public int cellAt(double mouseX, double mouseY) {
        // Floor instead of an int cast, so a point slightly left of or above the origin gives -1
        // rather than column or row 0.
        int col = (int) Math.floor((mouseX - originX) / cellSize);
        int row = (int) Math.floor((mouseY - originY) / cellSize);
        return index(col, row);
    }
}
