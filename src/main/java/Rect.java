/**
 * Plain holder of a rectangle's position and size, whose toString prints them as X, Y, W and H.
 */
public final class Rect {
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;

	public final String toString() {
			
		return new StringBuffer()
		.append("X:")
		.append(this.x)
		.append(" Y:")
		.append(this.y)
		.append(" W:")
		.append(this.width)
		.append(" H:")
		.append(this.height)
		.toString();
	}
}
