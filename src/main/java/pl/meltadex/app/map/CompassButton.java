/*
 * Provides a compass button that hides itself when not needed: a fade-out that starts after a
 * one-second delay ends by setting the view GONE, while fade-in is instant and cancels any pending
 * fade-out. Both animators target this view. The view acts as listener only for a fade-out run,
 * and drops that role when the run ends or is cancelled. Saved state keeps only the rotation, and
 * restoring it works out visibility again from that angle.
 */
package pl.meltadex.app.map;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

public class CompassButton extends AppCompatImageButton implements Animator.AnimatorListener {

    /**
     * Parcels the view's rotation along with the superclass state; the Parcel constructor must
     * read the float in the same order that writeToParcel wrote it.
     */
    public static class SavedState extends BaseSavedState {

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public float rotation;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            rotation = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(rotation);
        }
    }

    public ObjectAnimator fadeInAnimator;
    public ObjectAnimator fadeOutAnimator;

    public CompassButton(Context context) {
        this(context, null);
    }

    public CompassButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Zero duration makes the fade-in jump straight to full opacity.
        fadeInAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(context, android.R.animator.fade_in);
        fadeInAnimator.setDuration(0);
        fadeInAnimator.setTarget(this);

        fadeOutAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(context, android.R.animator.fade_out);
        fadeOutAnimator.setStartDelay(1000);
        fadeOutAnimator.setTarget(this);
    }

    public void fadeOut() {
        // Skips when the button is already hidden or a fade-out is pending, so the listener is
        // never added twice.
        if (getVisibility() != View.GONE && !fadeOutAnimator.isStarted()) {
            fadeOutAnimator.addListener(this);
            fadeOutAnimator.start();
        }
    }

    public void fadeIn() {
        // Acts only when the button is hidden or a fade-out is still running, including its
        // one-second delay; otherwise the button is already fully shown.
        if ((getVisibility() == View.GONE || fadeOutAnimator.isStarted())) {
            // Cancelling delivers onAnimationCancel, which strips the listener so the cancelled
            // fade-out does not go on to hide the button.
            fadeOutAnimator.cancel();
            fadeInAnimator.start();
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationStart(Animator cb) {

    }

    @Override
    public void onAnimationEnd(Animator cb) {
        // Listeners are dropped after each run because fadeOut adds this listener again on every
        // start.
        cb.removeAllListeners();
        setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator cb) {
        cb.removeAllListeners();
    }

    @Override
    public void onAnimationRepeat(Animator cb) {

    }

    @Override
    public void onDetachedFromWindow() {
        // Stops both animators so neither keeps changing a view that has left the window.
        fadeInAnimator.cancel();
        fadeOutAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        setRotation(savedState.rotation);
        // A rotation of exactly 0 restores the button as hidden; any other angle, e.g. 37.5, shows
        // it.
        setVisibility(savedState.rotation != 0 ? View.VISIBLE : View.GONE);
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);

        savedState.rotation = getRotation();

        return savedState;
    }
}
