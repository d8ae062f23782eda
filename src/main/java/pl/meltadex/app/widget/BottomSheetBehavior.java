/*
 * Extends the Material bottom sheet behavior with a swipeEnabled switch that gates every touch and
 * nested-scroll callback it overrides. While the flag is false, each of these skips the parent's
 * handler and either returns false or does nothing, so drags and flings neither move the sheet nor
 * get consumed by it. The flag survives configuration changes inside a SavedState that wraps the
 * parent's own saved state. onSaveInstanceState writes that state and onRestoreInstanceState
 * unwraps it.
 */
package pl.meltadex.app.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.customview.view.AbsSavedState;

/**
 * Bottom sheet behavior whose dragging and nested scrolling can be switched off.
 */
public class BottomSheetBehavior<V extends View> extends com.google.android.material.bottomsheet.BottomSheetBehavior<V> {
    /**
     * Checked on each gated callback, so a change applies from the next event delivered.
     */
    public boolean swipeEnabled = true;

    public BottomSheetBehavior() {
    }

    public BottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static BottomSheetBehavior from(View view) {
        // The cast succeeds only when the view's behavior is this subclass; a plain Material
        // behavior in the layout makes it throw ClassCastException.
        return (BottomSheetBehavior) com.google.android.material.bottomsheet.BottomSheetBehavior.from(view);
    }

    @Override
    public void onRestoreInstanceState(CoordinatorLayout layout, V child, Parcelable state) {
        // Assumes the state is the SavedState built by onSaveInstanceState, and any other
        // Parcelable fails this cast. The parent gets back only its own wrapped state.
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(layout, child, savedState.getSuperState());
        swipeEnabled = savedState.swipeEnabled;
    }

    @Override
    public Parcelable onSaveInstanceState(CoordinatorLayout layout, V child) {
        return new SavedState(super.onSaveInstanceState(layout, child), swipeEnabled);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout layout, V child, View directTargetChild, View target, int axes, int type) {
        // Refusing the start means the sheet receives none of the following nested pre-scroll,
        // scroll or fling calls for this gesture, so a scrolling child inside handles it alone.
        return swipeEnabled ? super.onStartNestedScroll(layout, child, directTargetChild, target, axes, type) : false;
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout layout, V child, View target, int type) {
        if (swipeEnabled) {
            // A NullPointerException from the parent's handler is swallowed, so the stop ends
            // quietly; other exceptions still propagate.
            try {
                super.onStopNestedScroll(layout, child, target, type);
            } catch (NullPointerException ignored) {
            }
        }
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout layout, V child, MotionEvent event) {
        // Returning false leaves the event unhandled by the sheet.
        return swipeEnabled ? super.onTouchEvent(layout, child, event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return swipeEnabled ? super.onInterceptTouchEvent(parent, child, event) : false;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY, boolean consumed) {
        return swipeEnabled ? super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed) : false;
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
        return swipeEnabled ? super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY) : false;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout layout, V child, View target, int dx, int dy, int[] consumed, int type) {
        // Skipping the parent leaves consumed untouched, so the scrolling child keeps the whole
        // dy.
        if (swipeEnabled) {
            super.onNestedPreScroll(layout, child, target, dx, dy, consumed, type);
        }
    }

    public static class SavedState extends AbsSavedState {
        public static final Creator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SavedState(in, loader);
            }

            public SavedState createFromParcel(Parcel in) {
                // Without a loader, the parent state is read with a null class loader.
                return new SavedState(in, null);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        public final boolean swipeEnabled;

        public SavedState(Parcel source, ClassLoader loader) {
            super(source, loader);
            // Read after the parent's fields, in the same order writeToParcel writes them; 1 means
            // enabled and any other value means disabled.
            swipeEnabled = source.readInt() == 1;
        }

        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(swipeEnabled ? 1 : 0);
        }

        public SavedState(Parcelable superState, boolean swipeEnabled) {
            super(superState);
            this.swipeEnabled = swipeEnabled;
        }
    }
}
