package pl.wp.ads.banner;

import android.content.Context;
import android.util.AttributeSet;

import pl.wp.ads.render.AdContainer;

/**
 * Placement for the banner ad.
 **
 *  ```xml
 *  <pl.wp.ads.banner.BannerAdPlacement
 *      android:layout_width="match_parent"
 *      android:layout_height="wrap_content"
 *      android:id="@+id/banner_tile"/>
 *  ```
 */
public final class BannerAdPlacement extends AdContainer {

    //region Constructors
    public BannerAdPlacement(Context context) {
        // Passes null attributes so placements created in code go through the same constructor as
        // XML-inflated ones.
        this(context, null);
    }
    public BannerAdPlacement(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    //endregion
}
