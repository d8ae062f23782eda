/*
 * A button that takes four compound drawables from its own attributes, tints them itself on API 23
 * and below when a tint color resource is given, and places them at their intrinsic sizes. During
 * measuring it narrows a wrap_content button whose text wraps onto several lines, so the width
 * hugs the widest line rather than the width the first pass chose.
 */
package pl.meltadex.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import androidx.core.content.ContextCompat;

import androidx.core.graphics.drawable.DrawableCompat;

import pl.meltadex.app.R;


public class Button extends AppCompatButton {

    public Button(Context context) {
        this(context, null);
    }

    public Button(Context context, AttributeSet attrs) {
        // Falls back to the theme's buttonStyle attribute for default styling.
        this(context, attrs, R.attr.buttonStyle);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attributes, as from the one-argument constructor, no custom drawables are set.
        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Button);
            // A missing drawable gives null.
            final Drawable drawableStart = typedArray.getDrawable(R.styleable.Button_buttonFirstDrawable);
            final Drawable drawableEnd = typedArray.getDrawable(R.styleable.Button_buttonLastDrawable);
            final Drawable drawableBottom = typedArray.getDrawable(R.styleable.Button_buttonBottomDrawable);
            final Drawable drawableTop = typedArray.getDrawable(R.styleable.Button_buttonTopDrawable);
            // Tinting happens only at or below API 23 (M); on newer versions the drawables are
            // shown as loaded.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                // -1 marks an absent tint attribute, since getResourceId returns the given default
                // in that case.
                final int tintResId = typedArray.getResourceId(R.styleable.Button_buttonTintColor, -1);
                if (tintResId != -1) {
                    final int tint = ContextCompat.getColor(context, tintResId);
                    // mutate gives each drawable its own state, so the tint does not spread to
                    // other users of the same resource.
                    if (drawableStart != null) DrawableCompat.setTint(drawableStart.mutate(), tint);
                    if (drawableEnd != null) DrawableCompat.setTint(drawableEnd.mutate(), tint);
                    if (drawableBottom != null) DrawableCompat.setTint(drawableBottom.mutate(), tint);
                    if (drawableTop != null) DrawableCompat.setTint(drawableTop.mutate(), tint);
                }
            }
            // Argument order is left, top, right, bottom, so the first drawable lands on the left
            // and the last on the right.
            setCompoundDrawablesWithIntrinsicBounds(drawableStart, drawableTop, drawableEnd, drawableBottom);
            typedArray.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final ViewGroup.LayoutParams lp = getLayoutParams();
        final Layout layout;
        // shrink a wrap_content button with multi-line text to its widest line
        if (lp != null && lp.width == ViewGroup.LayoutParams.WRAP_CONTENT && (layout = getLayout()) != null && layout.getLineCount() >= 2) {
            float widestLine = 0.f;
            for (int i = 0; i < layout.getLineCount(); i++) {
                widestLine = Math.max(widestLine, layout.getLineWidth(i));
            }
            // Example: lines of 120.4 and 87 pixels with 16 pixels of compound padding on each
            // side give an AT_MOST width of 121 + 32 = 153. The height spec is reused unchanged.
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec((int) Math.ceil(widestLine) + getCompoundPaddingLeft() + getCompoundPaddingRight(), MeasureSpec.AT_MOST),
                    heightMeasureSpec);
        }
    }
}
