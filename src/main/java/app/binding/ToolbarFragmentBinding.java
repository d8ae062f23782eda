/*
 * Binds the toolbar layout R.layout.fragment_toolbar, whose root is a frame layout, into typed
 * fields for the toolbar, its title, a progress bar, a collapse button and a wrapper frame.
 * inflate creates the layout and passes its root to bind. bind checks the five children in order
 * and builds the binding only if all are present; otherwise it throws a NullPointerException
 * naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import pl.meltadex.app.R;

public final class ToolbarFragmentBinding implements ViewBinding {
    public final FrameLayout rootView;
    public final FrameLayout autocompleteWrapper;
    public final ImageButton collapseRouteNodesButton;
    public final Toolbar mainToolbar;
    public final TextView titleView;
    public final LinearProgressIndicator toolbarProgress;

    /**
     * The two FrameLayout arguments come first: the root, then the autocomplete wrapper found by
     * id. Swapping them compiles but makes getRoot return the wrapper.
     */
    public ToolbarFragmentBinding(FrameLayout frameLayout, FrameLayout frameLayout2, ImageButton imageButton, Toolbar toolbar, TextView textView, LinearProgressIndicator linearProgressIndicator) {
        this.rootView = frameLayout;
        this.autocompleteWrapper = frameLayout2;
        this.collapseRouteNodesButton = imageButton;
        this.mainToolbar = toolbar;
        this.titleView = textView;
        this.toolbarProgress = linearProgressIndicator;
    }

    public static ToolbarFragmentBinding bind(View view) {
        // i holds the id of the view being looked up, for the error message
        int i = R.id.autocomplete_wrapper;
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, R.id.autocomplete_wrapper);
        if (frameLayout != null) {
            i = R.id.collapse_route_nodes_button;
            ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, R.id.collapse_route_nodes_button);
            if (imageButton != null) {
                i = R.id.main_toolbar;
                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, R.id.main_toolbar);
                if (toolbar != null) {
                    i = R.id.title_view;
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.title_view);
                    if (textView != null) {
                        i = R.id.toolbar_progress;
                        // The progress bar is a LinearProgressIndicator from the Material library.
                        // This lookup is reached only when the four earlier lookups succeeded.
                        LinearProgressIndicator linearProgressIndicator = (LinearProgressIndicator) ViewBindings.findChildViewById(view, R.id.toolbar_progress);
                        if (linearProgressIndicator != null) {
                            return new ToolbarFragmentBinding((FrameLayout) view, frameLayout, imageButton, toolbar, textView, linearProgressIndicator);
                        }
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static ToolbarFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // attachToRoot is false so the returned view is the new root rather than viewGroup. When z
        // is true, the root is added to viewGroup afterwards, which needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.fragment_toolbar, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
