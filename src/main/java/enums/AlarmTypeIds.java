/*
 * Converts between the one-based day type codes and zero-based positions. toIndex(4) is 3,
 * typeValues(3) is {1, 2, 3} and typeValues(0) is an empty array.
 */
package enums;

/**
 * Int codes of the day types (DayStatus.ordinal + 1): 1 default / every day, 2 work day,
 * 3 shortened day, 4 holiday, 5 day off.
 */
public final class AlarmTypeIds {

    private AlarmTypeIds() {
    }

    /** Zero-based index of a code, e.g. for a drop-down or an array. */
    public static int toIndex(int code) {
        return code - 1;
    }

    /** The codes 1..count. */
    public static int[] typeValues(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) values[i] = i + 1;
        return values;
    }

    public static boolean matches(int code, int other) {
        return code == other;
    }
}
