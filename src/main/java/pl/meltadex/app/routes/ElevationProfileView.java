/*
 * Draws a route's elevation profile as a filled, outlined curve with grid bands and elevation
 * labels, and lets the user scrub along it to read elevation, distance and map position. setData
 * precomputes cumulative 3D distances and a padded elevation range, updateGeometry turns them into
 * paths after attach and layout, and onDraw paints them. onAttachedToWindow must run before layout
 * and drawing, because it finds the label and indicator views in the root view and creates the
 * drawables, paths and paints. Touches move the indicator, update the labels, notify the listener
 * and are reported to analytics.
 */
package pl.meltadex.app.routes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.permission.MathUtils;
import app.tracking.Analytics;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import pl.meltadex.app.R;
import pl.meltadex.app.map.GeoUtils;
import pl.meltadex.app.map.WorldPoint;

public class ElevationProfileView extends AppCompatImageView {

    public interface OnPositionChangeListener {
        void onPositionChanged(LatLng latLng);
    }

    /**
     * Pixel sizes read from styled attributes in the constructor, each 0 when unset.
     */
    public float strokeWidth;
    public float labelTextSize;
    public float labelPadding;

    public OnPositionChangeListener listener;
    public TouchInteractionTracker interactionTracker;

    /**
     * Found by id in the root view on attach, not children of this view; showPositionAt writes to
     * them.
     */
    public TextView elevationLabel;
    public TextView distanceLabel;

    public View indicator;

    public ShapeDrawable backgroundDrawable;
    public ShapeDrawable outlineDrawable;
    public ShapeDrawable gridDrawable;

    public Path profilePath;
    public Path gridPath;
    /**
     * Rebuilt by updateGeometry; each label's y is the pixel row of the grid line it marks.
     */
    public List<ElevationLabel> labels;
    public Paint labelPaint;
    public Rect textBounds;

    /**
     * Parallel lists indexed by route vertex; distances holds the cumulative length up to each
     * vertex, starting at 0, and showPositionAt binary-searches it.
     */
    public List<LatLng> points;
    public List<Float> elevations;

    public List<Double> distances;
    /**
     * Display range after the padding applied in setData, not the raw data extremes.
     */
    public double minElevation;
    public double maxElevation;
    public double routeLength;
    public String elevationFormat;
    public String distanceFormat;

    public ElevationProfileView(Context context) {
        this(context, null);
    }

    public ElevationProfileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElevationProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ElevationProfileView, defStyleAttr, 0);
        strokeWidth = a.getDimension(R.styleable.ElevationProfileView_profileStrokeWidth, 0);
        labelTextSize = a.getDimension(R.styleable.ElevationProfileView_profileLabelTextSize, 0);
        labelPadding = a.getDimension(R.styleable.ElevationProfileView_profileLabelPadding, 0);
        a.recycle();

        elevationFormat = getResources().getString(R.string.formatted_elevation);
        distanceFormat = getResources().getString(R.string.formatted_distance);

        interactionTracker = new TouchInteractionTracker();
    }

    public void setData(List<LatLng> points) {
        // Every vertex gets elevation 0, which gives a flat profile and the default range of 0 to
        // 1000.
        List<Float> defaultElevations = new ArrayList<Float>(Collections.nCopies(points.size(), 0.0f));
        setData(points, defaultElevations);
    }

    /**
     * Requires a non-empty points list and at least as many elevations as points; both lists are
     * kept by reference.
     */
    public void setData(List<LatLng> points, List<Float> elevations) {
        this.points = points;
        this.elevations = elevations;
        distances = new ArrayList<>(points.size());
        // Calc min and max elevations
        minElevation = elevations.get(0);
        maxElevation = elevations.get(0);
        routeLength = 0;

        distances.add(0.0);
        for (int i = 1; i < points.size(); i++) {
            minElevation = Math.min(minElevation, elevations.get(i));
            maxElevation = Math.max(maxElevation, elevations.get(i));
            // Each segment adds its 3D length, so distances[i] is the route length up to vertex i.
            routeLength += GeoUtils.distance3d(points.get(i), points.get(i - 1), elevations.get(i), elevations.get(i - 1));
            distances.add(routeLength);
        }

        // A flat profile is handled separately so the range is never zero, which would divide by
        // zero when elevations are mapped to pixels.
        if (minElevation != maxElevation) {
            // Round the range outward to tens and pad it by 100
            minElevation = Math.floor(minElevation / 10) * 10 - 100;
            // Example: data from 123 to 487 gives floor(12.3)*10-100 = 20 and ceil(48.7)*10+100 =
            // 590.
            maxElevation = Math.ceil(maxElevation / 10) * 10 + 100;
        } else {
            // Flat profile: use a default range
            maxElevation = minElevation + 1000;
        }

        // Triggers onLayout, which rebuilds the paths and refreshes the readout under the
        // indicator.
        requestLayout();
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateGeometry();
        // Re-reads the position under the indicator's centre so the labels match the new geometry
        // and data.
        showPositionAt(indicator.getX() + 0.5f * indicator.getMeasuredWidth());
    }

    public final void updateGeometry() {
        // Does nothing until onAttachedToWindow has created the paths and drawables and setData
        // has supplied points.
        if (androidx.core.view.ViewCompat.isAttachedToWindow(this) && points != null) {
            int paddingTop = getPaddingTop();
            int width = getMeasuredWidth();
            int height = getMeasuredHeight() - paddingTop;

            // Generate profile path
            profilePath.reset();

            for (int i = 0; i < distances.size(); i++) {
                // x is proportional to distance along the route; e.g. distance 250 of 1000 on a
                // 400 px view gives x = 100.
                double distFrac = distances.get(i) / routeLength;
                float x = (float)(width * distFrac);

                // Measured from the top, because canvas y grows downward, so maxElevation lands on
                // paddingTop.
                double elevFrac = (maxElevation - elevations.get(i)) / (maxElevation - minElevation);
                float y = (float) (paddingTop + height * elevFrac);

                // The line starts and ends 10 px beyond the view edges, so neither end of the
                // stroked outline is visible.
                if (i == 0) {
                    profilePath.moveTo(-10, y);
                }

                profilePath.lineTo(x, y);

                if (i == distances.size() - 1) {
                    profilePath.lineTo(x + 10, y);
                }
            }

            float y = paddingTop + height - strokeWidth * 0.5f;
            profilePath.lineTo(width + 10, y + 10);
            profilePath.lineTo(-10, y + 10);
            profilePath.close();

            // Both drawables share one path: the background fills it and the outline strokes it.
            backgroundDrawable.setShape(
                    new PathShape(profilePath, (float) width, (float) height));
            backgroundDrawable.setBounds(0, 0, width, height);

            outlineDrawable.setShape(
                    new PathShape(profilePath, (float) width, (float) height));
            outlineDrawable.setBounds(0, 0, width, height);

            // Generate grid path
            gridPath.reset();
            labels.clear();

            // Gives about six steps over the range, rounded down to tens; e.g. a range of 570
            // gives floor(9.5) = 9, so a step of 90, and a range under 60 gives 0 and no grid.
            int gridStep = (int)(10.0 * Math.floor((maxElevation - minElevation) / 60));
            int labelValue = (int)minElevation;

            // Labels go every two steps; in the example starting at 20 they land at 20, 200 and
            // 380, and 560 ends the loop because it is not below 590 - 90.
            while (labelValue < (maxElevation - gridStep) && gridStep > 0) {
                float y1 = (float) (paddingTop + height * (maxElevation - labelValue) / (maxElevation - minElevation));
                // The first label sits at minElevation on the bottom edge, so it gets no band.
                if (!labels.isEmpty()) {
                    // A band 1 px tall centred on the label's row.
                    gridPath.addRect(0, y1 - 0.5f, width, y1 + 0.5f, Path.Direction.CW);
                }

                labels.add(new ElevationLabel(String.format(Locale.US, "%d", labelValue), y1));

                labelValue += gridStep * 2;
            }

            gridDrawable.setShape(
                    new PathShape(gridPath, (float)width, (float)height));
            gridDrawable.setBounds(0, 0, width, height);
        }
    }

    public class ElevationLabel {
        public ElevationLabel(String text, float y) {

            this.text = text;
            this.y = y;
        }

        public String text;
        public float y;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // These views must exist under the same root before layout or touches reach this view.
        elevationLabel = getRootView().findViewById(R.id.elevation_profile_elevation_label);
        distanceLabel = getRootView().findViewById(R.id.elevation_profile_distance_label);
        indicator = getRootView().findViewById(R.id.elevation_profile_indicator);

        backgroundDrawable = new ShapeDrawable();
        backgroundDrawable.getPaint().setColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.ts_profile_background));
        backgroundDrawable.getPaint().setStyle(Paint.Style.FILL);

        outlineDrawable = new ShapeDrawable();
        outlineDrawable.getPaint().setAntiAlias(true);
        outlineDrawable.getPaint().setColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.ts_profile_outline));
        outlineDrawable.getPaint().setStyle(Paint.Style.STROKE);
        outlineDrawable.getPaint().setStrokeWidth(strokeWidth);
        // Rounded line caps and joins
        outlineDrawable.getPaint().setStrokeCap(Paint.Cap.ROUND);
        outlineDrawable.getPaint().setStrokeJoin(Paint.Join.ROUND);

        gridDrawable = new ShapeDrawable();
        gridDrawable.getPaint().setColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.ts_profile_grid_background));
        gridDrawable.getPaint().setStyle(Paint.Style.FILL);

        // Created here rather than in the constructor, which is why updateGeometry and onDraw
        // depend on attachment.
        profilePath = new Path();
        gridPath = new Path();
        labels = new ArrayList<>();

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.ts_profile_grid_label));
        labelPaint.setTextSize(labelTextSize);
        textBounds = new Rect();

        // Forces a layout pass so updateGeometry runs now that the paths exist.
        requestLayout();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (points == null) {
            return;
        }

        // The order sets the layering: fill, then outline, then grid bands, with labels on top.
        backgroundDrawable.draw(canvas);
        outlineDrawable.draw(canvas);
        gridDrawable.draw(canvas);

        for (ElevationLabel label : labels) {
            labelPaint.getTextBounds(label.text, 0, label.text.length(), textBounds);
            // Right-aligns each label labelPadding from the right edge, with its baseline half a
            // padding above its grid line.
            canvas.drawText(label.text, getWidth() - textBounds.width() - labelPadding, label.y - labelPadding * 0.5f, labelPaint);
        }
    }

    public final void showPositionAt(float x) {
        // Clamping pins touches beyond either edge to the route's start or end.
        double distance = MathUtils.clampDouble(routeLength * x / getMeasuredWidth(), 0, routeLength);

        if (points == null || Double.isNaN(distance)) {
            return;
        }

        LatLng position;
        double elevation;

        // An exact match reads the vertex directly; otherwise binarySearch returns -(insertion
        // point) - 1.
        int i = Collections.binarySearch(distances, distance);
        if (i >= 0) {
            elevation = elevations.get(i);
            position = points.get(i);
        } else {
            i = -i;

            // After i = -i, i is the insertion point + 1, so left and right bracket the distance.
            // Example: distances [0, 100, 250] and distance 160 give -3, then 3, so left 1, right
            // 2 and f = 60 / 150 = 0.4. Clamping makes 0 and routeLength exact hits, so left is
            // never negative, and the strict bracket keeps the divisor non-zero.
            int left = i - 2, right = i - 1;
            double f = (distance - distances.get(left)) / (distances.get(right) - distances.get(left));

            elevation = MathUtils.lerp(elevations.get(left), elevations.get(right), f);

            // Interpolate in world coordinates
            WorldPoint p1 = GeoUtils.toWorldPoint(points.get(left)), p2 = GeoUtils.toWorldPoint(points.get(right));
            double lerpX = MathUtils.lerp(p1.x, p2.x, f), lerpY = MathUtils.lerp(p1.y, p2.y, f);
            position = GeoUtils.worldToLatLng(new WorldPoint(lerpX, lerpY));
        }

        elevationLabel.setText(String.format(Locale.US, elevationFormat, elevation));
        distanceLabel.setText(String.format(Locale.US, distanceFormat, distance));

        // Centres the indicator on x; onLayout reads that centre back.
        indicator.setX(x - indicator.getMeasuredWidth() * 0.5f);

        if (listener != null) {
            listener.onPositionChanged(position);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every action, including down and up, moves the readout.
        showPositionAt(event.getX());
        // false leaves ancestors free to intercept the gesture.
        getParent().requestDisallowInterceptTouchEvent(false);
        interactionTracker.trackTouch(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    public class TouchInteractionTracker {
        // milliseconds since epoch
        public long downTime;
        public float lastX;
        /**
         * Sum of absolute horizontal moves, so back-and-forth scrubbing counts in full; e.g. 300
         * px right then 200 px left is 500 px.
         */
        public float totalDistance;

        public void trackTouch(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    lastX = event.getX();
                    totalDistance = 0;
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // dragged distance relative to the view width
                    float distance = totalDistance / getWidth();
                    // interaction duration in seconds
                    float elapsedTime = (System.currentTimeMillis() - downTime) / 1000.f;
                    // track [elapsedTime, dragDistance] pair
                    EventProperties props = EventProperties.of(
                            "interaction_time", Float.toString(elapsedTime),
                            "interaction_distance", Float.toString(distance));
                    // Example: 500 px of dragging on a 1000 px wide view logs 0.5.
                    Analytics.getInstance(getContext()).logEvent(AnalyticsEvent.ELEVATION_PROFILE_INTERACTION, props);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Only the first pointer's x is used.
                    totalDistance += Math.abs(event.getX() - lastX);
                    lastX = event.getX();
                    break;

                default:break;
            }
        }
    }
}
