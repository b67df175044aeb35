// Fixed-point numbers in an int: 16 whole bits, 16 fraction bits.
// A frame of 1 ms is 65 here, where 8 fraction bits would round it to 0.
public final class Fixed {
    private static final int FRACTION_BITS = 16;

    public static final int fromInt(int value) {
        return value << FRACTION_BITS;
    }

    public static final int toFixed(int value) {
        return fromInt(value);
    }

    public static final int toInt(int value) {
        return value >> FRACTION_BITS;
    }

    // whole + thousandths / 1000, such as fromParts(0, 250) for a quarter
    public static final int fromParts(int whole, int thousandths) {
        return fromInt(whole) + (int) (((long) thousandths << FRACTION_BITS) / 1000);
    }

    public static final int add(int a, int b) {
        return a + b;
    }

    public static final int sub(int a, int b) {
        return a - b;
    }

    public static final int subtract(int a, int b) {
        return a - b;
    }

    public static final int multiply(int a, int b) {
        return (int) (((long) a * b) >> FRACTION_BITS);
    }

    public static final int divide(int a, int b) {
        return (int) (((long) a << FRACTION_BITS) / b);
    }

    public static final boolean isGreater(int a, int b) {
        return a > b;
    }

    public static final boolean hasReached(int a, int b) {
        return a >= b;
    }

    public static final boolean atMost(int a, int b) {
        return a <= b;
    }

    public static final boolean lessThan(int a, int b) {
        return a < b;
    }
}
