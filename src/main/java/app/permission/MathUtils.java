/*
 * Clamps numbers into an inclusive range and interpolates linearly between two values.
 */
package app.permission;

/**
 * Math utils.
 */
public abstract class MathUtils {

    /**
     * min is checked first, so if min is greater than max, values below min return min and all
     * others return max.
     */
    public static int clampInt(int value, int min, int max) {
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        } else {
            return value;
        }
    }

    public static double clampDouble(double value, double min, double max) {
        // NaN fails both comparisons and is returned unchanged.
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        } else {
            return value;
        }
    }

    public static float clampFloat(float value, float min, float max) {
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        } else {
            return value;
        }
    }

    /**
     * Linear interpolation.
     */
    public static double lerp(double a, double b, double t) {
        // t of 0 gives a and t of 1 gives b, while t outside that range extrapolates. For example,
        // 10, 20, 0.25 gives 12.5.
        return a * (1 - t) + b * t;
    }

}
