/*
 * Wraps the fragment_download_maps layout, whose only bound view is its ConstraintLayout root. No
 * child is looked up, so bind cannot fail on a missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import pl.meltadex.app.R;

public final class FragmentDownloadMapsBinding implements ViewBinding {
    public final ConstraintLayout rootView;

    public FragmentDownloadMapsBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FragmentDownloadMapsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_download_maps, parent, false);

        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException for a null root and ClassCastException when the root is not a
     * ConstraintLayout. Children are never inspected.
     */
    public static FragmentDownloadMapsBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new FragmentDownloadMapsBinding((ConstraintLayout)rootView);
    }
}
