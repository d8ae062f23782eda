/*
 * Opens the offline maps screen: the companion builds the launching intent with optional map
 * bounds, the source screen and a scroll flag, and onCreate reads those extras back to create the
 * screen's fragment. The extra keys written in buildIntent must match the ones read in onCreate,
 * since both sides use the same string literals. The fragment is only created when there is no
 * saved state.
 */
package pl.meltadex.app.offline;

import analytics.ScreenView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.BundleKt;

import geo.MapBounds;

import intents.NavigatedFromExtras;

import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import navigation.NavigationSource;

import pl.meltadex.app.map.MapBoundsBundler;

import tracking.ScreenViewTracking;

public final class OfflineMapsActivity extends AppCompatActivity {
    /**
     * Shared companion instance; the static createIntent helpers delegate to it.
     */
    public static final Companion Companion = new Companion(null);

    public static final Intent createIntent(Context context, NavigationSource navigatedFrom) {
        return Companion.createIntent(context, navigatedFrom);
    }

    public static final Intent createIntentWithBounds(Context context, NavigationSource navigatedFrom, MapBounds bounds) {
        return Companion.createIntentWithBounds(context, navigatedFrom, bounds);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Reports the screen opening together with the screen it was reached from.
        ScreenViewTracking.track(ScreenView.Companion, NavigatedFromExtras.read(getIntent()));
        // A non-null bundle means the activity is being recreated from saved state, so this block
        // runs only on the first creation.
        if (bundle == null) {
            MapBounds bounds = MapBoundsBundler.fromBundle(MapBounds.Companion, getIntent().getBundleExtra("intent:bounds"));
            // Defaults to false when the extra is absent; createIntent and createIntentWithBounds
            // both write false, so only a direct buildIntent call can set it.
            boolean shouldScrollToFirstSignificant = getIntent().getBooleanExtra("intent:scroll_to_first_significant", false);
            OfflineMapsFragment fragment = OfflineMapsFragment.Companion.newInstance(bounds, shouldScrollToFirstSignificant);
            w0().p().o(android.R.id.content, fragment).g();
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Mask bits pick defaults: bit 4 clears the bounds and bit 8 clears the scroll flag.
         * createIntent passes 12, so both are defaulted; createIntentWithBounds passes 8, so the
         * given bounds are kept.
         */
        public static Intent createIntentDefault(Companion companion, Context context, NavigationSource navigatedFrom, MapBounds bounds, boolean scrollToFirstSignificant, int mask, Object marker) {
            if ((mask & 4) != 0) {
                bounds = null;
            }
            if ((mask & 8) != 0) {
                scrollToFirstSignificant = false;
            }
            return companion.buildIntent(context, navigatedFrom, bounds, scrollToFirstSignificant);
        }

        public final Intent createIntent(Context context, NavigationSource navigatedFrom) {
            return createIntentDefault(this, context, navigatedFrom, null, false, 12, null);
        }

        public final Intent createIntentWithBounds(Context context, NavigationSource navigatedFrom, MapBounds bounds) {
            return createIntentDefault(this, context, navigatedFrom, bounds, false, 8, null);
        }

        public final Intent buildIntent(Context context, NavigationSource navigatedFrom, MapBounds bounds, boolean scrollToFirstSignificant) {
            Intent intent = new Intent(context, OfflineMapsActivity.class);
            // Bounds become a nested bundle only when present; otherwise a null value is stored
            // under the bounds key.
            Bundle extras = BundleKt.bundleOf(TuplesKt.to("intent:bounds", bounds != null ? MapBoundsBundler.toBundle(bounds) : null), TuplesKt.to("intent:navigated_from", navigatedFrom), TuplesKt.to("intent:scroll_to_first_significant", Boolean.valueOf(scrollToFirstSignificant)));
            intent.putExtras(extras);
            // setFlags replaces any flags already on the intent with this combined bit mask.
            intent.setFlags(603979776);
            return intent;
        }
    }
}
