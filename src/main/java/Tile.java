// One cell of a TileMap: id is the tile type drawn there (0 draws nothing).
public final class Tile {
    public int id;

    public Tile(String name, int id, int width, int height, int x, int y) {
        this.id = id;
    }
}
