/*
 * Supplies the CreationExtras used when a fragment's view model is created lazily. It asks the
 * optional producer first and otherwise falls back to the host activity's defaults, which matches
 * the activity-owned store and factory from the sibling lambdas.
 */
package pl.meltadex.app.tracks;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CreationExtrasLambda extends Lambda implements Function0 {
    public final Function0 extrasProducer;
    public final Fragment fragment;

    public CreationExtrasLambda(Function0 function0, Fragment fragment) {
        super(0);
        this.extrasProducer = function0;
        this.fragment = fragment;
    }

    @Override
    public final CreationExtras invoke() {
        CreationExtras extras;
        Function0 function0 = this.extrasProducer;
        // A null producer and a null result both fall through to the activity.
        // TrackErrorDialogFragment passes null, so there it always gets the activity's extras.
        if (function0 != null && (extras = (CreationExtras) function0.invoke()) != null) {
            return extras;
        }
        CreationExtras defaultViewModelCreationExtras = this.fragment.requireActivity().getDefaultViewModelCreationExtras();
        return defaultViewModelCreationExtras;
    }
}
