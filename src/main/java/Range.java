import java.util.Random;

public final class Range {
    private static Random generator = new Random();

    // A random int from min up to, not including, max
    public static final int random(int min, int max) {
        return min + generator.nextInt(max - min);
    }
}
