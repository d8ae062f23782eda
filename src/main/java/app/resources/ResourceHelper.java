/*
 * Offers two static lookups by resource ID. Drawables go through AppCompat's shared
 * ResourceManagerInternal, and color state lists go through ContextCompat.
 */
package app.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;

import androidx.core.content.ContextCompat;

/**
 * Static interface to access some of the resources.
 */
public abstract class ResourceHelper {
    public static Drawable getDrawable(Context context, int resId) {
        // get() returns the shared ResourceManagerInternal instance, so every drawable lookup here
        // goes through that one object.
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        // ContextCompat covers the differences between Android platform versions for this lookup.
        return ContextCompat.getColorStateList(context, resId);
    }
}
