package app.permission;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.meltadex.app.api.TrailType;

/**
 * Draws the waymark of a trail type: one white-colour-white mark per trail colour, side by side
 * in a square of the given size. A type without colours gets a grey mark.
 */
public abstract class TrailIconFactory {

    private static final int UNKNOWN_COLOR = Color.rgb(158, 158, 158);

    private static final Map<String, Integer> COLORS = new HashMap<>();

    static {
        COLORS.put("red", Color.rgb(211, 47, 47));
        COLORS.put("blue", Color.rgb(25, 118, 210));
        COLORS.put("green", Color.rgb(56, 142, 60));
        COLORS.put("yellow", Color.rgb(251, 192, 45));
        COLORS.put("black", Color.rgb(33, 33, 33));
    }

    public static Drawable createIcon(Context context, TrailType.Grouped group, float size) {
        int px = Math.max(1, Math.round(size));
        Bitmap bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        List<String> colors = group.getColorValues();
        int count = Math.max(1, colors.size());
        float width = (float) px / count;
        for (int i = 0; i < count; i++) {
            Integer color = colors.isEmpty() ? null : COLORS.get(colors.get(i));
            float left = i * width;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRect(left, 0, left + width, px, paint);
            paint.setColor(color != null ? color : UNKNOWN_COLOR);
            canvas.drawRect(left, px / 3f, left + width, px * 2 / 3f, paint);
            // A thin outline keeps the white parts visible on light backgrounds.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(UNKNOWN_COLOR);
            canvas.drawRect(left, 0, left + width - 1, px - 1, paint);
        }

        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, px, px);
        return drawable;
    }

    public static Drawable createTrailTypeIcon(Context context, TrailType.Grouped group, float size) {
        return createIcon(context, group, size);
    }
}
