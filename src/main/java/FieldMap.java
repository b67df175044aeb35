import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents the game field holding the background image and tiles.
 */
public final class FieldMap {
    public TileMap board;
    private Tile[][] tiles;
    public int pixelWidth;
    public int pixelHeight;
    private int tileWidth = 0;
    private int tileHeight = 0;
    private int originX = 0;
    private int originY = 0;
    private int marginX = 0;
    private int marginY = 0;
    private int colCount;
    private int rowCount;
    public Cursor focus;
    public Image tileImage;
    public Image borderImage;
    private Rect viewport;

    /**
     * Leaves images, sizes and viewport unset; loadTiles on such a map builds a board with zero
     * tile sizes.
     */
    public FieldMap() {
    }

    /**
     * Constructs a new field map.
     *
     * @param tileImage   Image containing tiles to be drawn
     * @param borderImage The image to be drawn around the edges
     * @param originX     Horizontal origin passed on to the board
     * @param originY     Vertical origin passed on to the board
     * @param tileWidth   The width of a single tile on the screen
     * @param tileHeight  The height of a single tile on the screen
     * @param marginX     The width of the border margin
     * @param marginY     The height of the border margin
     */
    public FieldMap(Image tileImage, Image borderImage,
                    int originX, int originY,
                    int tileWidth, int tileHeight,
                    int marginX, int marginY, Rect viewport) {

        this.viewport = viewport;
        this.borderImage = borderImage;
        this.tileImage = tileImage;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.marginX = marginX;
        this.marginY = marginY;
        this.originX = originX;
        this.originY = originY;
    }

    /**
     * Updates the board, keeping it centered on the focus if one is set.
     */
    public final void update(int delta) {
        if (focus != null) {
            // Centering comes before the board's update, so this frame is drawn around the focus's
            // current place.
            board.centerOn(focus);
        }

        board.update(delta);
    }

    public final void refresh() {
        board.markDirty();
    }

    public final void shift(int x, int y) {
        board.setPan(x, y);
    }

    /**
     * Sets the value of a tile in this tile map
     * at the specified coordinates.
     *
     * @param x     The x position of the tile.
     * @param y     The y position of the tile.
     * @param value The value to set the tile
     */
    public final void setTile(int x, int y, int value) {
        // Rows come first, so y picks the row. Tiles is null until loadTiles has run.
        this.tiles[y][x].id = value;
    }

    /**
     * Generates grid of tile lines from data.
     *
     * @param data The short array data of the tiles.
     * @param cols The number of tiles per row (columns)
     * @param rows The number of rows
     */
    public final void loadTiles(short[][] data, int cols, int rows) {
        this.rowCount = rows;
        this.colCount = cols;
        this.tiles = new Tile[this.rowCount][this.colCount];

        int locX = 0;
        int locY = 0;

        for (int row = 0; row < this.rowCount; row++) {
            for (int col = 0; col < this.colCount; col++) {
                // Row 2, column 5 is named "id_2_5".
                String name = new StringBuffer().append("id_").append(row).append("_").append(col).toString();

                // data must hold at least rows by cols entries.
                short id = data[row][col];

                this.tiles[row][col] = new Tile(name, id, this.tileWidth, this.tileHeight, locX, locY);

                // Corners in pixels: with 20-pixel tiles, the tile at row 1, column 3 sits at x
                // 60, y 20.
                locX += this.tileWidth;
            }

            locX = 0;
            locY += this.tileHeight;
        }

        // From here the counts come from data itself, which needs at least one row.
        this.colCount = data[0].length;
        this.rowCount = data.length;

        // 10 rows of 16-pixel tiles give 160 pixels.
        this.pixelHeight = this.rowCount * this.tileHeight;
        this.pixelWidth = this.colCount * this.tileWidth;

        // The board exists only once tiles are loaded; update, refresh, shift and draw need it.
        this.board = new TileMap(this.tiles, this.tileImage, this.borderImage,
                this.originX, this.originY,
                this.tileWidth, this.tileHeight,
                this.marginX, this.marginY, viewport);
    }

    /**
     * Camera X position relative to the viewport.
     */
    public final int getScreenX() {
        // Both values are fixed point, and so is the result.
        return Fixed.subtract(this.board.cameraPos.posX, Fixed.fromInt(viewport.x));
    }

    public final int getScreenY() {
        return Fixed.subtract(this.board.cameraPos.posY, Fixed.fromInt(viewport.y));
    }

    public final int getOffsetX() {
        return board.centerOffsetX;
    }

    public final int getOffsetY() {
        return board.centerOffsetY;
    }

    public final void draw(Graphics g) {
        board.paint(g);
    }
}
