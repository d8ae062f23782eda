/*
 * Models a location button with three drawable states (enabled, fixed and aligned) kept in its own
 * fields rather than in the View's enabled flag. Fixed and aligned exclude each other: setting
 * either one clears the other. A fix requested while disabled is remembered in pendingFix and
 * applied the next time setEnabled(true) changes the state.
 */
package pl.meltadex.app.map;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import pl.meltadex.app.R;

public class LocationButton extends AppCompatImageButton {

    /**
     * Custom state attributes merged into the drawable state so selectors can pick an image for
     * each mode.
     */
    public static final int[] ENABLED_STATE_SET = new int[]{R.attr.state_enabled};
    public static final int[] FIXED_STATE_SET = new int[]{R.attr.state_fixed};
    public static final int[] ALIGNED_STATE_SET = new int[]{R.attr.state_aligned};

    public boolean enabled = false;
    public boolean fixed = false;
    public boolean aligned = false;
    public boolean pendingFix = false;

    public LocationButton(Context context) {
        this(context, null);
    }

    public LocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void requestFix() {
        // Only records the request; setEnabled applies it later.
        if (!fixed && !pendingFix) {
            pendingFix = true;
        }
    }

    public boolean isAligned() {
        return aligned;
    }

    public boolean isFixed() {
        return fixed;
    }

    public boolean isLocked() {
        return fixed || aligned;
    }

    public void clearPendingFix() {
        pendingFix = false;
    }

    @Override
    public boolean isEnabled() {
        // Reports the custom field; super.setEnabled is never called, so this value, not the
        // View's flag, drives the drawable state.
        return enabled;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves three extra slots, one for each custom state that may be merged below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);

        if (enabled) {
            mergeDrawableStates(drawableState, ENABLED_STATE_SET);
        }

        if (fixed) {
            mergeDrawableStates(drawableState, FIXED_STATE_SET);
        }

        if (aligned) {
            mergeDrawableStates(drawableState, ALIGNED_STATE_SET);
        }

        return drawableState;
    }

    public void setAligned(boolean aligned) {
        if (this.aligned != aligned) {
            this.aligned = aligned;
            this.fixed = false;
            refreshDrawableState();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            // Example: requestFix while disabled, then setEnabled(true), leads to setFixed(true),
            // which refreshes the drawable state itself.
            if (enabled && pendingFix) {
                setFixed(true);
            } else {
                refreshDrawableState();
            }
            // Any change of enabled discards a pending request, so disabling drops it too.
            this.pendingFix = false;
        }
    }

    public void setFixed(boolean fixed) {
        if (this.fixed != fixed) {
            this.fixed = fixed;
            this.aligned = false;
            refreshDrawableState();
        }
    }
}
