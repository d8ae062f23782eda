/*
 * Binds the route screen layout, whose root is a frame layout, into typed fields, including three
 * sub-bindings for included sections. inflate builds R.layout.fragment_route and passes the root
 * to bind. bind finds each child by id in order. For the details, navigation and profile sections,
 * it hands the found view straight to that section's own bind, so the whole tree is bound in one
 * call. A required view that is absent ends the call with a NullPointerException naming its id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;
import pl.meltadex.app.widget.Button;

public final class FragmentRouteBinding implements ViewBinding {
    public final FrameLayout rootView;
    public final CoordinatorLayout routeCoordinatorLayout;
    /**
     * Built by RouteDetailsBinding.bind from the route_details view, so its fields point at views
     * inside that section rather than at this layout's top level.
     */
    public final RouteDetailsBinding routeDetailsBinding;
    public final LinearLayout routeFooter;
    /**
     * Button here is the app's own widget type imported from its widget package, not
     * android.widget.Button.
     */
    public final Button hideProfileButton;
    public final RouteNavigationBinding routeNavigationBinding;
    public final ElevationProfileBinding routeProfileBinding;
    public final Button showDetailsButton;
    public final Button showMapButton;
    public final Button showProfileButton;

    /**
     * One Button argument comes before the section bindings and three come after them. Because
     * these three share a type, passing them out of order compiles but swaps the show-details,
     * show-map and show-profile buttons.
     */
    public FragmentRouteBinding(FrameLayout frameLayout, CoordinatorLayout coordinatorLayout, RouteDetailsBinding routeDetailsBinding, LinearLayout linearLayout, Button button, RouteNavigationBinding routeNavigationBinding, ElevationProfileBinding elevationProfileBinding, Button button2, Button button3, Button button4) {
        this.rootView = frameLayout;
        this.routeCoordinatorLayout = coordinatorLayout;
        this.routeDetailsBinding = routeDetailsBinding;
        this.routeFooter = linearLayout;
        this.hideProfileButton = button;
        this.routeNavigationBinding = routeNavigationBinding;
        this.routeProfileBinding = elevationProfileBinding;
        this.showDetailsButton = button2;
        this.showMapButton = button3;
        this.showProfileButton = button4;
    }

    public static FragmentRouteBinding bind(View view) {
        // i holds the id of the view being looked up, for the error message
        int i = R.id.route_coordinator_layout;
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) ViewBindings.findChildViewById(view, R.id.route_coordinator_layout);
        if (coordinatorLayout != null) {
            i = R.id.route_details;
            View detailsView = ViewBindings.findChildViewById(view, R.id.route_details);
            if (detailsView != null) {
                // This runs before i moves on. If the details section lacks one of its own
                // children, RouteDetailsBinding.bind throws with that inner id, and the outer
                // lookups after this one never run.
                RouteDetailsBinding details = RouteDetailsBinding.bind(detailsView);
                i = R.id.route_footer;
                LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.route_footer);
                if (linearLayout != null) {
                    i = R.id.route_hide_profile_button;
                    Button button = (Button) ViewBindings.findChildViewById(view, R.id.route_hide_profile_button);
                    if (button != null) {
                        i = R.id.route_navigation;
                        View navigationView = ViewBindings.findChildViewById(view, R.id.route_navigation);
                        if (navigationView != null) {
                            RouteNavigationBinding navigation = RouteNavigationBinding.bind(navigationView);
                            i = R.id.route_profile;
                            View profileView = ViewBindings.findChildViewById(view, R.id.route_profile);
                            if (profileView != null) {
                                // The profile view is handed to ElevationProfileBinding.bind in
                                // the same way, and the later lookups run only if that call
                                // returns normally.
                                ElevationProfileBinding profile = ElevationProfileBinding.bind(profileView);
                                i = R.id.route_show_details_button;
                                Button button2 = (Button) ViewBindings.findChildViewById(view, R.id.route_show_details_button);
                                if (button2 != null) {
                                    i = R.id.route_show_map_button;
                                    Button button3 = (Button) ViewBindings.findChildViewById(view, R.id.route_show_map_button);
                                    if (button3 != null) {
                                        i = R.id.route_show_profile_button;
                                        Button button4 = (Button) ViewBindings.findChildViewById(view, R.id.route_show_profile_button);
                                        if (button4 != null) {
                                            // The root is cast to FrameLayout only after every
                                            // lookup and nested bind has succeeded. Another root
                                            // type fails here with ClassCastException.
                                            return new FragmentRouteBinding((FrameLayout) view, coordinatorLayout, details, linearLayout, button, navigation, profile, button2, button3, button4);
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

    public static FragmentRouteBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // attachToRoot stays false so that inflate returns the new root that bind needs. If z is
        // true, the root is then added to viewGroup by hand, which requires viewGroup to be
        // non-null.
        View inflate = layoutInflater.inflate(R.layout.fragment_route, viewGroup, false);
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
