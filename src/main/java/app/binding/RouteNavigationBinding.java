/*
 * Binds the in-navigation route panel, rooted in a relative layout, into typed fields for
 * distance, time, end time, icons and a stop button. FragmentRouteBinding.bind calls bind with the
 * view it finds under R.id.route_navigation. bind first binds the nested ascent-descent view
 * through AscentDescentBinding, then checks the remaining children in order. It throws a
 * NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

public final class RouteNavigationBinding implements ViewBinding {
    /**
     * This is the view passed to bind, cast to RelativeLayout. Unlike the other fields, it is not
     * looked up by id.
     */
    public final RelativeLayout rootView;
    public final AscentDescentBinding ascentDescentBinding;
    public final TextView distanceView;
    public final TextView dotView;
    public final TextView endTimeView;
    public final ImageView endTimeIcon;
    public final ImageView flagIcon;
    /**
     * The stop button and its wrapper are separate fields: the ImageButton itself and the
     * FrameLayout around it are each found by their own id.
     */
    public final ImageButton stopButton;
    public final FrameLayout stopButtonWrapper;
    public final TextView timeView;

    /**
     * The arguments are positional with repeated types. The TextViews go distance, dot, end time,
     * and then time last, after the wrapper. The ImageViews go end-time icon, then flag. Swapping
     * two arguments of one type compiles but binds the wrong view.
     */
    public RouteNavigationBinding(RelativeLayout relativeLayout, AscentDescentBinding ascentDescentBinding, TextView textView, TextView textView2, TextView textView3, ImageView imageView, ImageView imageView2, ImageButton imageButton, FrameLayout frameLayout, TextView textView4) {
        this.rootView = relativeLayout;
        this.ascentDescentBinding = ascentDescentBinding;
        this.distanceView = textView;
        this.dotView = textView2;
        this.endTimeView = textView3;
        this.endTimeIcon = imageView;
        this.flagIcon = imageView2;
        this.stopButton = imageButton;
        this.stopButtonWrapper = frameLayout;
        this.timeView = textView4;
    }

    public static RouteNavigationBinding bind(View view) {
        // i holds the id of the view being looked up, for the error message
        int i = R.id.route_navigation_ascent_descent;
        View ascentDescentView = ViewBindings.findChildViewById(view, R.id.route_navigation_ascent_descent);
        if (ascentDescentView != null) {
            // This is the first lookup, so a missing ascent-descent view reports
            // R.id.route_navigation_ascent_descent. Once found, it is bound before i advances, so
            // the later lookups run only if AscentDescentBinding.bind returns normally.
            AscentDescentBinding ascentDescent = AscentDescentBinding.bind(ascentDescentView);
            i = R.id.route_navigation_distance;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.route_navigation_distance);
            if (textView != null) {
                i = R.id.route_navigation_dot;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.route_navigation_dot);
                if (textView2 != null) {
                    i = R.id.route_navigation_end_time;
                    TextView textView3 = (TextView) ViewBindings.findChildViewById(view, R.id.route_navigation_end_time);
                    if (textView3 != null) {
                        i = R.id.route_navigation_end_time_icon;
                        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.route_navigation_end_time_icon);
                        if (imageView != null) {
                            i = R.id.route_navigation_flag_icon;
                            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, R.id.route_navigation_flag_icon);
                            if (imageView2 != null) {
                                i = R.id.route_navigation_stop_button;
                                ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, R.id.route_navigation_stop_button);
                                if (imageButton != null) {
                                    i = R.id.route_navigation_stop_button_wrapper;
                                    FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, R.id.route_navigation_stop_button_wrapper);
                                    if (frameLayout != null) {
                                        i = R.id.route_navigation_time;
                                        TextView textView4 = (TextView) ViewBindings.findChildViewById(view, R.id.route_navigation_time);
                                        if (textView4 != null) {
                                            // This runs only after all nine lookups succeed. The
                                            // cast to RelativeLayout fails with ClassCastException
                                            // if the layout root is another type.
                                            return new RouteNavigationBinding((RelativeLayout) view, ascentDescent, textView, textView2, textView3, imageView, imageView2, imageButton, frameLayout, textView4);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
