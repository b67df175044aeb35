// A cell of the board, and the tile it held when it was noted.
public final class Point2 {
    public int x;
    public int y;
    public int tile;

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point2(int x, int y, int tile) {
        this.x = x;
        this.y = y;
        this.tile = tile;
    }
}
