/**
 * Mutable 2D position; the int constructor stores coordinates converted by Fixed.fromInt, while
 * toString and copyFrom use those stored values unchanged.
 */
public final class Point {
    public int posX;
    public int posY;

    public Point() {
        this.posX = 0;
        this.posY = 0;
    }

    public Point(int x, int y) {
        this.posX = Fixed.fromInt(x);
        this.posY = Fixed.fromInt(y);
    }

    public final String toString() {
        return new StringBuffer().append("{X:").append(this.posX).append(" Y:").append(this.posY).append("}").toString();
    }

    /**
     * Copies raw stored fields, so Fixed.fromInt is not applied a second time.
     */
    public final void copyFrom(Point other) {
        this.posX = other.posX;
        this.posY = other.posY;
    }
}
