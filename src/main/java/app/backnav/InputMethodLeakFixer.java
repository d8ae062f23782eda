/*
 * Lifecycle observer that, when its activity is destroyed, uses reflection on hidden
 * InputMethodManager fields to drop a reference to a view that has left its window. The three
 * Field handles and reflectionState are static and shared by all instances: 0 means not tried, 2
 * tried and failed, 1 ready. initReflection runs only while the state is 0, and only state 1 leads
 * to any field access.
 */
package app.backnav;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.reflect.Field;

public final class InputMethodLeakFixer implements LifecycleEventObserver {
    public static int reflectionState = 0;
    public static Field mHField;
    public static Field mNextServedViewField;
    public static Field mServedViewField;
    public Activity activity;

    public InputMethodLeakFixer(Activity activity) {
        this.activity = activity;
    }

    public static void initReflection() {
        try {
            // Marks the lookup as attempted so a failure is not retried
            reflectionState = 2;
            mServedViewField = InputMethodManager.class.getDeclaredField("mServedView");
            mServedViewField.setAccessible(true);
            mNextServedViewField = InputMethodManager.class.getDeclaredField("mNextServedView");
            mNextServedViewField.setAccessible(true);
            mHField = InputMethodManager.class.getDeclaredField("mH");
            mHField.setAccessible(true);
            reflectionState = 1;
        } catch (NoSuchFieldException ignored) {
        }
    }

    // Called when the lifecycle of this observer changes; on destroy clears
    // mNextServedView when the served view is no longer attached
    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        if (event != Lifecycle.Event.ON_DESTROY) return;
        if (reflectionState == 0) {
            initReflection();
        }
        if (reflectionState == 1) {
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            Object imManager = null;
            try {
                // A denied read leaves imManager null, which ends the handler on the next check.
                imManager = mHField.get(imm);
            } catch (IllegalAccessException ignored) {
            }
            if (imManager == null) return;
            // The object held in mH serves as the lock, so the read of mServedView and the write
            // of mNextServedView happen together under that monitor.
            synchronized (imManager) {
                View servedView = null;
                try {
                    // A value that is not a View, or a denied read, ends the handler without
                    // changes.
                    servedView = (View) mServedViewField.get(imm);
                } catch (IllegalAccessException | ClassCastException ignored) {
                    return;
                }
                if (servedView == null) return;
                // Only a served view that is no longer attached leads to clearing mNextServedView;
                // a null or still-attached view is left alone.
                if (servedView.isAttachedToWindow()) return;
                try {
                    mNextServedViewField.set(imm, null);
                } catch (IllegalAccessException ignored) {
                    return;
                }
            }
            // Runs after the monitor is released; its result is discarded.
            imm.isActive();
        }
    }
}
