package pl.wp.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;

import pl.wp.ads.render.AdContainer;

/**
 * Placement for the native ad.
 **
 *  ```xml
 *  <pl.wp.ads.nativead.NativeAdPlacement
 *      android:layout_width="match_parent"
 *      android:layout_height="wrap_content"
 *      android:id="@+id/native_tile"/>
 */
public final class NativeAdPlacement extends AdContainer {

    //region Constructors
    public NativeAdPlacement(Context context) {
        // Passes null attributes so placements created in code go through the same constructor as
        // XML-inflated ones.
        this(context, null);
    }
    public NativeAdPlacement(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    //endregion
}
