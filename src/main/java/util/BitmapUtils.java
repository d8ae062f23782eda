/*
 * Rasterizes drawable resources into ARGB_8888 bitmaps.
 */
package util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** Draws a drawable resource (bitmap, shape or vector) into a bitmap of its intrinsic size. */
    public static Bitmap fromDrawable(Resources resources, int drawableId) {
        Drawable drawable = ResourcesCompat.getDrawable(resources, drawableId, null);
        // Shapes and colors can report an intrinsic size of -1, and createBitmap rejects sizes
        // below 1, so such drawables become 1×1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A drawable draws into its bounds, so these must match the bitmap before draw.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
