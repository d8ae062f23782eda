/*
 * Immutable snapshot of one back-gesture event: touch position, progress and swipe edge. It can be
 * built from raw values or copied from a framework BackEvent, whose fields are read through
 * BackEventHelper; toString prints all four fields.
 */
package app.backnav;

import android.window.BackEvent;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BackEventCompat {
    public static final Companion companion = new Companion(null);
    public final float touchX;
    public final float touchY;
    public final float progress;
    public final int swipeEdge;

    public BackEventCompat(float touchX, float touchY, float progress, int swipeEdge) {
        this.touchX = touchX;
        this.touchY = touchY;
        this.progress = progress;
        this.swipeEdge = swipeEdge;
    }

    /**
     * Each field is read through the shared BackEventHelper rather than from the BackEvent
     * directly, then passed on to the four-value constructor.
     */
    public BackEventCompat(BackEvent frameworkBackEvent) {
        this(BackEventHelper.instance.getTouchX(frameworkBackEvent),
                BackEventHelper.instance.getTouchY(frameworkBackEvent),
                BackEventHelper.instance.getProgress(frameworkBackEvent),
                BackEventHelper.instance.getSwipeEdge(frameworkBackEvent));
    }

    @Override
    public String toString() {
        return "BackEventCompat{touchX=" + touchX + ", touchY=" + touchY + ", progress=" + progress + ", swipeEdge=" + swipeEdge + "}";
    }

    public final float getProgress() {
        return progress;
    }

    public final int getSwipeEdge() {
        return swipeEdge;
    }

    public final float getTouchY() {
        return touchY;
    }

    public static final class Companion {
        /**
         * The marker argument is ignored; this only delegates to the no-argument constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
