/*
 * Wraps the radius-taking BulletSpan constructor, which needs API 28.
 */
package pl.meltadex.app.ads;

import android.text.style.BulletSpan;

public abstract class BulletSpanFactory {

    public static BulletSpan createBulletSpan(int gapWidth, int color, int radius) {
        return new BulletSpan(gapWidth, color, radius);
    }
}
