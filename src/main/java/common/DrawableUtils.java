/*
 * Turns a drawable resource into a bitmap by returning a bitmap resource's own image, or by
 * drawing any other kind once onto a new ARGB_8888 bitmap of its intrinsic size.
 */
package common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

public final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * Gives a bitmap of any drawable resource (bitmap, shape or vector) at its intrinsic size.
     */
    public static Bitmap loadBitmap(Resources resources, int drawableRes) {
        Drawable drawable = ResourcesCompat.getDrawable(resources, drawableRes, null);
        if (drawable instanceof BitmapDrawable) {
            // This is the drawable's own bitmap, not a copy.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports -1, and clamping to 1 keeps createBitmap from
        // throwing on a non-positive width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        // Bounds are empty until set, so without this step draw would paint nothing.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
