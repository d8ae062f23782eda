package app.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.i0_2;

import o0.b_2;

/**
 * Static interface to access some of the resources.
 */
public abstract class ResourceHelper {
    /**
     * These helpers only forward. Resolution, and any failure for an unknown id, comes from the
     * called libraries.
     */
    public static Drawable getDrawable(Context context, int resId) {
        return i0_2.h().j(context, resId);
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return b_2.d(context, resId);
    }
}
