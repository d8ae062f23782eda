/*
 * Hook called before each API 28 bullet span rebuild; it has no effect.
 */
package pl.meltadex.app.ads;

public abstract class PieApiCompat {

    public static void apply() {
        // Intentionally empty.
    }
}
