/*
 * Wraps map content in a FrameLayout that reports each touch-down position to an optional listener
 * before normal dispatch, and absorbs a StackOverflowError raised while dispatching.
 */
package pl.meltadex.app.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.core.Logger;

class MapLayout extends FrameLayout {

    public TouchListener touchListener;

    public MapLayout(Context context, TouchListener listener) {
        super(context);

        this.touchListener = listener;
    }

    public MapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is reported, in this view's coordinates; the attrs constructor leaves
        // the listener null, so no callback fires then.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && touchListener != null) {
            touchListener.onTouch(ev.getX(), ev.getY());
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (StackOverflowError e) {
            Logger.debug("google map stack overflow");
            // Returning false reports the event as not handled.
            return false;
        }
    }

    public interface TouchListener {
        void onTouch(float x, float y);
    }
}
