/*
 * A FrameLayout whose setView replaces any existing children with the single given view. It also
 * acts as a coroutine scope, whose context comes from a MainScope created for each instance.
 */
package pl.wp.ads.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * Container for the ad.
 **
 *  ```xml
 *  <pl.wp.ads.render.AdContainer
 *      android:layout_width="match_parent"
 *      android:layout_height="wrap_content"
 *      android:id="@+id/tile"/>
 */
public class AdContainer extends FrameLayout implements CoroutineScope {

    //region Constructors
    public AdContainer(Context context) {
        this(context, null);
    }
    public AdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    //endregion

    public final CoroutineScope scope = CoroutineScopeKt.MainScope();

    public final void setView$core_release(View view) {
        // removeAllViewsInLayout drops children without requesting a layout; the addView that
        // follows does request one.
        this.removeAllViewsInLayout();
        this.addView(view);
    }

    public final void clearViews() {
        this.removeAllViewsInLayout();
    }

    /**
     * Coroutines launched on this view run on the main dispatcher under the MainScope's
     * SupervisorJob.
     */
    @Override
    public CoroutineContext getCoroutineContext() {
        return scope.getCoroutineContext();
    }
}
