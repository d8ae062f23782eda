/*
 * Stateless singleton that reads the four gesture fields off a framework BackEvent and, in create,
 * builds a new BackEvent from those same four values, the reverse of BackEventCompat's copy.
 */
package app.backnav;

import android.window.BackEvent;

public final class BackEventHelper {
    /**
     * Set once by the static block when the class loads.
     */
    public final static BackEventHelper instance;

    static {
        BackEventHelper object = new BackEventHelper();
        instance = object;
    }

    public final float getProgress(BackEvent backEvent) {
        return backEvent.getProgress();
    }

    public final int getSwipeEdge(BackEvent backEvent) {
        return backEvent.getSwipeEdge();
    }

    public final float getTouchX(BackEvent backEvent) {
        return backEvent.getTouchX();
    }

    public final float getTouchY(BackEvent backEvent) {
        return backEvent.getTouchY();
    }

    public final BackEvent create(float touchX, float touchY, float progress, int swipeEdge) {
        return new BackEvent(touchX, touchY, progress, swipeEdge);
    }
}
