/*
 * Binds the route details section, rooted in a frame layout, into typed fields for its app bar,
 * text views, icons, action buttons and segment list. There is no inflate here: the section is
 * bound from a view that already exists, as FragmentRouteBinding.bind does with the view it finds
 * under R.id.route_details. bind checks the required children in a fixed order and binds the
 * ascent-descent and divider subviews through their own binding classes as it reaches them. It
 * throws a NullPointerException naming the first id it cannot find.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pl.meltadex.app.R;

public final class RouteDetailsBinding implements ViewBinding {
    /**
     * This is the frame layout passed to bind. It is distinct from fabWrapper, which is a second
     * frame layout found by id inside it.
     */
    public final FrameLayout rootView;
    public final ConstraintLayout appBar;
    public final AscentDescentBinding ascentDescentBinding;
    public final ImageView communiqueAlertIcon;
    public final ImageView communiqueInfoIcon;
    public final TextView distanceView;
    public final TextView dotView;
    public final FloatingActionButton editButton;
    public final FrameLayout fabWrapper;
    public final TextView nameView;
    /**
     * The divider view is passed through PlainViewBinding.bind, so this field holds that binding
     * and not the view itself.
     */
    public final PlainViewBinding samplePhotoDividerBinding;
    public final FloatingActionButton saveButton;
    public final ImageView saveIcon;
    public final RecyclerView segmentsView;
    public final TextView timeView;

    /**
     * There are fifteen positional arguments with several repeated types, so order matters. The
     * first FrameLayout is the root and the second is the fab wrapper. The ImageViews go alert
     * icon, info icon, save icon, and the TextViews go distance, dot, name, time. Swapping two
     * arguments of the same type compiles but binds the wrong view.
     */
    public RouteDetailsBinding(FrameLayout frameLayout, ConstraintLayout constraintLayout, AscentDescentBinding ascentDescentBinding, ImageView imageView, ImageView imageView2, TextView textView, TextView textView2, FloatingActionButton floatingActionButton, FrameLayout frameLayout2, TextView textView3, PlainViewBinding plainViewBinding, FloatingActionButton floatingActionButton2, ImageView imageView3, RecyclerView recyclerView, TextView textView4) {
        this.rootView = frameLayout;
        this.appBar = constraintLayout;
        this.ascentDescentBinding = ascentDescentBinding;
        this.communiqueAlertIcon = imageView;
        this.communiqueInfoIcon = imageView2;
        this.distanceView = textView;
        this.dotView = textView2;
        this.editButton = floatingActionButton;
        this.fabWrapper = frameLayout2;
        this.nameView = textView3;
        this.samplePhotoDividerBinding = plainViewBinding;
        this.saveButton = floatingActionButton2;
        this.saveIcon = imageView3;
        this.segmentsView = recyclerView;
        this.timeView = textView4;
    }

    public static RouteDetailsBinding bind(View view) {
        // i holds the id of the view being looked up, for the error message
        int i = R.id.route_appbar;
        ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.route_appbar);
        if (constraintLayout != null) {
            i = R.id.route_ascent_descent_view;
            View ascentDescentView = ViewBindings.findChildViewById(view, R.id.route_ascent_descent_view);
            if (ascentDescentView != null) {
                // The subview is bound as soon as it is found, before i advances. The following
                // lookups run only if AscentDescentBinding.bind returns normally.
                AscentDescentBinding ascentDescent = AscentDescentBinding.bind(ascentDescentView);
                i = R.id.route_communique_alert_icon;
                ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.route_communique_alert_icon);
                if (imageView != null) {
                    i = R.id.route_communique_info_icon;
                    ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, R.id.route_communique_info_icon);
                    if (imageView2 != null) {
                        i = R.id.route_distance;
                        TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.route_distance);
                        if (textView != null) {
                            i = R.id.route_dot;
                            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.route_dot);
                            if (textView2 != null) {
                                i = R.id.route_edit_button;
                                // Both action buttons are fetched as FloatingActionButton, so a
                                // view with this id of another class fails the cast with
                                // ClassCastException.
                                FloatingActionButton floatingActionButton = (FloatingActionButton) ViewBindings.findChildViewById(view, R.id.route_edit_button);
                                if (floatingActionButton != null) {
                                    i = R.id.route_fab_wrapper;
                                    FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, R.id.route_fab_wrapper);
                                    if (frameLayout != null) {
                                        i = R.id.route_name;
                                        TextView textView3 = (TextView) ViewBindings.findChildViewById(view, R.id.route_name);
                                        if (textView3 != null) {
                                            i = R.id.route_sample_photo_divider;
                                            View dividerView = ViewBindings.findChildViewById(view, R.id.route_sample_photo_divider);
                                            if (dividerView != null) {
                                                PlainViewBinding divider = PlainViewBinding.bind(dividerView);
                                                i = R.id.route_save_button;
                                                FloatingActionButton floatingActionButton2 = (FloatingActionButton) ViewBindings.findChildViewById(view, R.id.route_save_button);
                                                if (floatingActionButton2 != null) {
                                                    i = R.id.route_save_icon;
                                                    ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(view, R.id.route_save_icon);
                                                    if (imageView3 != null) {
                                                        i = R.id.route_segments;
                                                        // The segment list is fetched as a RecyclerView.
                                                        // This binding sets no adapter or layout manager, so
                                                        // that is left to whoever uses segmentsView.
                                                        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, R.id.route_segments);
                                                        if (recyclerView != null) {
                                                            i = R.id.route_time;
                                                            TextView textView4 = (TextView) ViewBindings.findChildViewById(view, R.id.route_time);
                                                            if (textView4 != null) {
                                                                // This is reached only after all fourteen lookups
                                                                // succeed. The root is then cast to FrameLayout, and
                                                                // a different root type fails here with
                                                                // ClassCastException.
                                                                return new RouteDetailsBinding((FrameLayout) view, constraintLayout, ascentDescent, imageView, imageView2, textView, textView2, floatingActionButton, frameLayout, textView3, divider, floatingActionButton2, imageView3, recyclerView, textView4);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if the app bar and ascent-descent view exist but the alert icon does not, i
        // holds R.id.route_communique_alert_icon and the message ends with that id's resource
        // name.
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
