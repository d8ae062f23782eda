/*
 * Draws a map scale bar in the bottom-right corner of the view. On each draw it measures the
 * ground distance spanned by the view's usable width through the map centre and rounds it down to
 * a 1-2-5 step. It then draws a bar of matching length with a left tick and a right-aligned label.
 * Each shape is painted twice, first with a widened, blurred white paint as a halo and then in
 * black on top. Paints and reusable geometry are created in onAttachedToWindow, and nothing is
 * drawn until setMap supplies a map.
 */
package pl.meltadex.app.map;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;

import pl.meltadex.app.R;


public class ScaleBarView extends AppCompatImageView {

    public GoogleMap map;
    public final float strokeWidth;
    public final float textSize;
    public final String metersFormat;
    public final String kilometersFormat;

    public Paint blackPaint;
    public Paint whitePaint;
    public Paint blackTextPaint;
    public Paint whiteTextPaint;
    public Rect textBounds;
    public RectF barRect;
    public RectF tickRect;
    public Point startPoint;
    public Point endPoint;

    public ScaleBarView(Context context) {
        this(context, null);
    }

    public ScaleBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScaleBarView, defStyleAttr, 0);
        // Both default to 0.
        strokeWidth = typedArray.getDimension(R.styleable.ScaleBarView_scaleBarStrokeWidth, 0);
        textSize = typedArray.getDimension(R.styleable.ScaleBarView_scaleBarTextSize, 0);
        typedArray.recycle();

        metersFormat = getResources().getString(R.string.scale_label_format_meters);
        kilometersFormat = getResources().getString(R.string.scale_label_format_kilometers);
    }

    /**
     * Below 1000 the meters format gets the value directly; otherwise the kilometers format gets
     * distance / 1000, e.g. 2000 gives 2.0.
     */
    public final String formatDistance(double distance) {
        if (distance < 1000) {
            return String.format(metersFormat, distance);
        } else {
            return String.format(kilometersFormat, distance / 1000);
        }
    }

    /**
     * Steps through 1, 2, 5, 10, 20, 50, 100 and so on: (i % 3)² + 1 gives 1, 2 or 5, and floor(i
     * / 3) gives the power of ten. Returns the largest step strictly below distance, or 1 when
     * distance is at most 1; e.g. 730 gives 500.
     */
    public final double niceDistance(double distance) {
        int i = 0;
        double last = 1;
        while ((Math.pow(i % 3, 2) + 1) * Math.pow(10, Math.floor(i / 3.0)) < distance) {
            // The cast to int truncates; the steps are whole numbers, so this only matters past
            // int range.
            last = (int) ((Math.pow((i % 3), 2) + 1) * Math.pow(10, Math.floor(i / 3.0)));
            i++;
        }

        return last;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Allocated here rather than in onDraw so drawing reuses them; onDraw relies on this
        // having run first.
        textBounds = new Rect();
        barRect = new RectF();
        tickRect = new RectF();
        startPoint = new Point();
        endPoint = new Point();

        blackPaint = new Paint();
        blackPaint.setColor(ContextCompat.getColor(getContext(), R.color.ts_black));
        blackPaint.setAntiAlias(true);

        whitePaint = new Paint();
        // Copies the black paint's settings, then overrides the colour and adds the stroke, round
        // caps and 1-pixel blur that form the halo.
        whitePaint.set(blackPaint);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        whitePaint.setStrokeWidth(strokeWidth);
        whitePaint.setStrokeCap(Paint.Cap.ROUND);
        whitePaint.setStrokeJoin(Paint.Join.ROUND);
        whitePaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));

        blackTextPaint = new Paint();
        blackTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.ts_black));
        blackTextPaint.setAntiAlias(true);
        blackTextPaint.setTextSize(textSize);

        whiteTextPaint = new Paint();
        whiteTextPaint.set(blackTextPaint);
        whiteTextPaint.setColor(Color.WHITE);
        whiteTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        whiteTextPaint.setStrokeWidth(strokeWidth);
        whiteTextPaint.setStrokeCap(Paint.Cap.ROUND);
        whiteTextPaint.setStrokeJoin(Paint.Join.ROUND);
        whiteTextPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (map == null) {
            return;
        }

        // Leaves one stroke width on each side so the halo is not clipped at the view's edges.
        float availableWidth = getWidth() - 2 * strokeWidth;

        Projection projection = map.getProjection();

        // A horizontal segment of availableWidth is centred on the camera target's screen point;
        // its two ends are converted back to map coordinates below.
        Point centerPoint = projection.toScreenLocation(map.getCameraPosition().target);
        startPoint.set((int) (centerPoint.x - availableWidth / 2), centerPoint.y);
        endPoint.set((int) (centerPoint.x + availableWidth / 2), centerPoint.y);

        // distance in meters
        double maxDistance = GeoUtils.distance(projection.fromScreenLocation(startPoint), projection.fromScreenLocation(endPoint)) * 1000;

        // Example: width 200 and stroke 2 give availableWidth 196. If maxDistance is 730, the nice
        // distance is 500 and the bar spans 500/730 × 196 ≈ 134.25 px. So barFloor = round(200 −
        // 134.25 − 2) = 64, and the bar ends at 198.
        double closestDistance = niceDistance(maxDistance);
        float barFloor = Math.round(getWidth() - (closestDistance / maxDistance) * availableWidth - strokeWidth);
        // The bar is one stroke width tall and sits one stroke width above the bottom edge.
        float barTop = getHeight() - strokeWidth - strokeWidth;
        float barRight = getWidth() - strokeWidth;
        float barBottom = getHeight() - strokeWidth;

        barRect.set(barFloor, barTop, barRight, barBottom);
        // The tick marks the bar's left end; it is one stroke wide and rises four stroke widths
        // above the bar.
        tickRect.set(barFloor, barTop - (4 * strokeWidth), barFloor + strokeWidth, barBottom);

        String distanceText = formatDistance(closestDistance);
        blackTextPaint.getTextBounds(distanceText, 0, distanceText.length(), textBounds);

        // right-aligned text
        float textLeft = getWidth() - textBounds.width() - strokeWidth - strokeWidth;
        // text baseline above the bar
        float textTop = getHeight() - strokeWidth - (4 * strokeWidth);

        // The white pass goes first so the black pass lands on top of its halo.
        canvas.drawRect(barRect, whitePaint);
        canvas.drawRect(tickRect, whitePaint);
        canvas.drawText(distanceText, textLeft, textTop, whiteTextPaint);

        canvas.drawRect(barRect, blackPaint);
        canvas.drawRect(tickRect, blackPaint);
        canvas.drawText(distanceText, textLeft, textTop, blackTextPaint);
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }
}
