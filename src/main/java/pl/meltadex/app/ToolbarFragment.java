/*
 * Runs the map screen's toolbar, which has two collapsible action views, a SearchView and a
 * RouteView that builds a route from map nodes. Expanding one action view hides the other menu
 * item, so only one is open at a time. Nodes come in from EventBus events, from onNodeSelected and
 * from saved routes loaded through RouteViewModel. Each added node gets a marker from
 * MapActivity's map fragment, and the marker id is stored in the node view's tag. Values that
 * arrive before setupMenu has created the views wait in the pending fields, and the applyPending
 * methods use them up. Expansion state, the search query and the route view state survive
 * recreation through the instance bundle.
 */
package pl.meltadex.app;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import app.binding.ToolbarFragmentBinding;

import app.domain.NamedNode;
import app.domain.NodeHolder;
import pl.meltadex.app.sync.SyncRepository;

import app.core.Logger;

import de.greenrobot.event.EventBus;

import pl.meltadex.app.api.Node;
import pl.meltadex.app.api.Resource;
import pl.meltadex.app.api.Route;
import pl.meltadex.app.routes.RouteEntity;
import pl.meltadex.app.routes.RouteView;
import pl.meltadex.app.routes.RouteViewModel;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;

import app.tracking.Analytics;

public class ToolbarFragment extends Fragment implements Toolbar.OnMenuItemClickListener {
    public ToolbarFragmentBinding binding;
    public SearchView searchView;
    public RouteView routeView;
    public RouteViewModel routeViewModel;
    /**
     * The three pending values are held until setupMenu has created searchView and routeView. Each
     * applyPending method uses its value once and then sets the field back to null.
     */
    public String pendingSearchQuery;
    public String pendingTrackName;
    public Route pendingRoute;
    /**
     * Guards onMenuItemActionCollapse against re-entry: dismissToolbarMenus collapses the search
     * item again, and this flag makes that nested call skip the route-restore branch.
     */
    public boolean suppressCollapse = false;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment.
     */
    public final Handler handler = new Handler();

    /**
     * Posted 500 ms late by showProgress, so a load that ends sooner is cancelled by hideProgress
     * and the bar never flashes.
     */
    public final Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // binding is cleared in onDestroyView, and this delayed runnable can still run after that.
            if (binding != null) {
                binding.toolbarProgress.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * One listener is shared by the search close button and the clickable parts of RouteView, and
     * it dispatches on the view id.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final int id = v.getId();
            // Leaves the route view and opens an empty, expanded search so the user can look up
            // the next node to add.
            if (id == R.id.route_add_node_button) {
                collapseRouteAction();
                searchView.setQuery("", false);
                searchView.setIconified(false);
                expandSearchAction();
            } else if (id == R.id.search_close_btn) {
                searchView.setQuery("", false);
                searchView.setIconified(false);
                if (!routeView.isActive()) {
                    resetRoute();
                }
            } else if (id == R.id.route_name_button) {
                updateCollapseRouteNodesButton();
           }
        }
    };

    public final MenuItem.OnActionExpandListener actionExpandListener = new MenuItem.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            final int id = item.getItemId();
            if (id == R.id.action_search) {
                // Shows the route item again, since it was hidden when search expanded.
                binding.mainToolbar.getMenu().findItem(R.id.action_route).setVisible(true);
                if (!routeView.isActive()) {
                    resetRoute();
                }
                // When a route is in progress, closing search collapses every action view and then
                // re-expands the route view. Returning false vetoes the outer collapse, and the
                // nested collapse takes the normal path because suppressCollapse is set.
                if (!suppressCollapse && routeView.isActive()) {
                    suppressCollapse = true;
                    dismissToolbarMenus();
                    suppressCollapse = false;
                    if (routeView.isActive()) {
                        expandRouteAction();
                    }
                    return false;
                }
            } else if (id == R.id.action_route) {
                binding.mainToolbar.getMenu().findItem(R.id.action_search).setVisible(true);
                if (!routeView.isActive()) {
                    resetRoute();
                }
                // Passing true hides the collapse button while the route view is closed, whatever
                // the route state.
                updateCollapseRouteNodesButton(true);
            }
            return true;
        }

        @Override
        public boolean onMenuItemActionExpand(final MenuItem item) {
            final int id = item.getItemId();
            if (id == R.id.action_search) {
                // Hiding the other item keeps only one action view usable at a time.
                binding.mainToolbar.getMenu().findItem(R.id.action_route).setVisible(false);
            } else if (id == R.id.action_route) {
                binding.mainToolbar.getMenu().findItem(R.id.action_search).setVisible(false);
                updateCollapseRouteNodesButton();
            }
            return true;
        }
    };

    /**
     * Keeps map markers in step with the route's node views. The marker id lives in the view tag
     * tag_marker_id, where 0 means the marker has already been hidden.
     */
    public final RouteView.RouteNodeStateListener routeNodeListener = new RouteView.RouteNodeStateListener() {
        @Override
        public void onNodeAdded(final View v, final Node node, final boolean isFirst, final boolean isLast) {
            // The start flag gets z-index 1001 and every other flag 1000, so the start is drawn on
            // top. The anchor is 37.5% across and 85.4% down the icon.
            v.setTag(R.id.tag_marker_id, ((MapActivity) requireActivity()).getMapFragment()
                    .addMarker(new MarkerOptions()
                            .position(new LatLng(node.getLatitude(), node.getLongitude()))
                            .icon(flagFor(isFirst, isLast))
                            .zIndex((isFirst ? 1.0f : 0.0f) + 1000f)
                            .anchor(0.375f, 0.854f), node));
        }

        @Override
        public void onNodeSelectionChanged(final View v, final boolean isSelected) {
            // The tag must already hold an Integer from onNodeAdded; unboxing a missing tag throws
            // NullPointerException.
            final int markerId = (Integer) v.getTag(R.id.tag_marker_id);
            // The marker is hidden at most once, because the tag is set to 0 afterwards. This
            // happens whichever way isSelected goes.
            if (markerId != 0) {
                ((MapActivity) requireActivity()).getMapFragment().hideMarker(markerId);
                v.setTag(R.id.tag_marker_id, 0);
            }
        }

        @Override
        public void onNodePositionChanged(final View v, final boolean isFirst, final boolean isLast) {
            final int markerId = (Integer) v.getTag(R.id.tag_marker_id);
            ((MapActivity) requireActivity()).getMapFragment().setMarkerIcon(markerId, flagFor(isFirst, isLast));
        }

        // Start wins over end, so a route with a single node, which is both first and last, shows
        // the start flag.
        public final BitmapDescriptor flagFor(final boolean isFirst, final boolean isLast) {
            if (isFirst) {
                return BitmapDescriptorFactory.fromResource(R.drawable.map_flag_start);
            } else if (isLast) {
                return BitmapDescriptorFactory.fromResource(R.drawable.map_flag_end);
            } else {
                return BitmapDescriptorFactory.fromResource(R.drawable.map_flag);
            }
        }

        @Override
        public void onRouteChanged() {
            // Ignored while pendingRoute is set, so changes made while a loaded route is being
            // rebuilt do not start a new name search.
            if (routeView.isActive() && pendingRoute == null) {
                final String name = routeView.getRoutePath();
                // With two or more nodes and a non-null path, a saved route is looked up by that
                // path. With zero or one node the route is reset. With one node and a null path,
                // only the collapse button is updated.
                if (name != null || routeView.getRouteNodesCount() == 0) {
                    if (routeView.getRouteNodesCount() > 1) {
                        routeViewModel.searchByName(name);
                    } else {
                        resetRoute();
                    }
                }
                updateCollapseRouteNodesButton();
            }
        }

        @Override
        public void onRouteReset() {

        }
    };

    public final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {

        @Override
        public void onViewDetachedFromWindow(final View v) {

        }

        @Override
        public void onViewAttachedToWindow(final View v) {
            // Sets the search view height to the theme's actionBarSize, and creates MATCH_PARENT
            // params if it has none. getDimension falls back to 0 when the attribute is missing,
            // and the TypedArray is recycled after being read.
            Toolbar.LayoutParams lp = (Toolbar.LayoutParams) searchView.getLayoutParams();
            if (lp == null) {
                lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
            }
            final TypedArray styledAttributes = v.getContext().obtainStyledAttributes(new int[] {R.attr.actionBarSize});
            lp.height = (int) styledAttributes.getDimension(0, 0);
            searchView.setLayoutParams(lp);
            styledAttributes.recycle();
        }

    };

    /**
     * Removing the runnable as well stops a show that was scheduled but has not yet fired from
     * appearing after the load has ended.
     */
    private void hideProgress() {
        handler.removeCallbacks(showProgressRunnable);
        binding.toolbarProgress.setVisibility(View.GONE);
    }

    private void showProgress() {
        handler.postDelayed(showProgressRunnable, 500);
    }

    /**
     * Records where the node came from and the node count after adding it.
     */
    public final void logAddRouteNode(final String nodeSource) {
        final EventProperties properties = EventProperties.of("node_source", nodeSource,
                        "number_of_nodes", routeView.getRouteNodesCount());
        Analytics.getInstance(getActivity()).logEventWithProperties(AnalyticsEvent.ADD_ROUTE_NODE, properties);
    }

    public final void updateCollapseRouteNodesButton() {
        updateCollapseRouteNodesButton(false);
    }

    /**
     * Shown only when not forced hidden, a route is active, its name is not shown and it has more
     * than one node. For example, an active route with 3 nodes and its name hidden shows the
     * button, while 1 node hides it.
     */
    public final void updateCollapseRouteNodesButton(boolean hidden) {
        boolean visible = !hidden && routeView.isActive() && !routeView.isRouteNameVisible() && routeView.getRouteNodesCount() > 1;
        binding.collapseRouteNodesButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both views are null until setupMenu has run, so nothing is saved before then. setupMenu
        // reads these same keys back.
        if (searchView != null && routeView != null) {
            if (binding.mainToolbar.getMenu().findItem(R.id.action_search).isActionViewExpanded()) {
                outState.putInt("state:expanded_view_id", R.id.action_search);
                outState.putString("state:search_view_query", searchView.getQuery().toString());
            } else if (binding.mainToolbar.getMenu().findItem(R.id.action_route).isActionViewExpanded()) {
                outState.putInt("state:expanded_view_id", R.id.action_route);
            }
            outState.putBundle("state:route_view", routeView.getInstanceState());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is undone in onStop.
        EventBus.getDefault().register(this, 1);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * When a sync event arrives, an unfinished route with more than one node is switched to
     * showing its name.
     */
    public void onEvent(final SyncRepository syncRepository) {
        if (routeView.isActive()) {
            if (!routeView.isRouteNameVisible() && routeView.getRouteNodesCount() > 1) {
                finishRoute();
            }
        }
    }

    /**
     * When a node event arrives and no route is active, a search that holds text is collapsed.
     */
    public void onEvent(final NodeHolder node) {
        if (!routeView.isActive()) {
            if (searchView != null && !TextUtils.isEmpty(searchView.getQuery().toString())) {
                collapseSearchAction();
            }
        }
    }

    public final void moveMapToNode(final Node node) {
        ((MapActivity) requireActivity()).getMapFragment().moveCameraTo(new LatLng(node.getLatitude(), node.getLongitude()));
    }

    public void dismissToolbarMenus() {
        binding.mainToolbar.collapseActionView();
    }

    /**
     * Moves the route view from node editing to its name display, but only for an active route of
     * two or more nodes whose name is not yet shown.
     */
    public void finishRoute() {
        if (routeView.isActive()) {
            if (!routeView.isRouteNameVisible() && routeView.getRouteNodesCount() > 1) {
                routeView.showRouteName();
                updateCollapseRouteNodesButton();
            }
        }
    }

    /**
     * The null check covers a menu that lacks the item, and collapsing is skipped when the item is
     * already closed.
     */
    public final void collapseSearchAction() {
        final MenuItem searchItem = binding.mainToolbar.getMenu().findItem(R.id.action_search);
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            searchItem.collapseActionView();
        }
    }

    public void collapseRouteAction() {
        final MenuItem searchItem = binding.mainToolbar.getMenu().findItem(R.id.action_route);
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            searchItem.collapseActionView();
        }
    }

    /**
     * Route is collapsed first so the two action views are never expanded together.
     */
    public final void expandSearchAction() {
        collapseRouteAction();
        if (!binding.mainToolbar.getMenu().findItem(R.id.action_search).isActionViewExpanded()) {
            binding.mainToolbar.getMenu().findItem(R.id.action_search).expandActionView();
        }
    }

    public final void expandRouteAction() {
        collapseSearchAction();
        if (!binding.mainToolbar.getMenu().findItem(R.id.action_route).isActionViewExpanded()) {
            binding.mainToolbar.getMenu().findItem(R.id.action_route).expandActionView();
        }
    }

    /**
     * binding already exists here because onCreateView ran first. The view model comes from the
     * activity, so it is shared with other fragments of MapActivity. It is observed with the view
     * lifecycle owner, so updates stop once the view is destroyed.
     */
    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupMenu(binding.mainToolbar.getMenu(), savedInstanceState);
        routeViewModel = new ViewModelProvider(requireActivity()).get(RouteViewModel.class);
        routeViewModel.getResource().observe(getViewLifecycleOwner(), resource -> handleRouteResource(resource));
    }

    /**
     * A LOADING state schedules the progress bar, and any other state, or null, hides it. A
     * SUCCESS is loaded into the toolbar only when no route is active, so it never overwrites a
     * route the user is building.
     */
    public final void handleRouteResource(final Resource<RouteEntity> resource) {
        if (resource != null && resource.state == Resource.State.LOADING) {
            showProgress();
        } else {
            hideProgress();
            if (resource != null && resource.state == Resource.State.SUCCESS && !hasActiveRoute()) {
                pendingRoute = resource.data.getRoute();
                applyPendingRoute();
            }
        }
    }

    public final boolean hasActiveRoute() {
        return routeView != null && routeView.isActive();
    }

    /**
     * Three cases apply. If the route view shows a track name, a new route is started. If a route
     * is active, the node is appended, the camera moves and the route view expands. Otherwise a
     * new route is started, unless the fragment is detached.
     */
    public void onEvent(final NamedNode entry) {
        if (routeView != null && routeView.isTrackNameShown()) {
            collapseRouteAction();
            addFirstRouteNode(entry.node, entry.name);
        } else if (routeView != null && routeView.isActive() && !isDetached()) {
            routeView.addNode(entry.node);
            moveMapToNode(entry.node);
            expandRouteAction();
            logAddRouteNode(entry.name);
        } else if (!isDetached()) {
            addFirstRouteNode(entry.node, entry.name);
        }
    }

    /**
     * Search and route clicks are logged and consumed by returning true, while edit opens the name
     * editor. Any other item returns false, leaving it to other handlers.
     */
    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_search) {
            Analytics.getInstance(getActivity()).logEvent(AnalyticsEvent.CLICK_SEARCH);
        } else if (id == R.id.action_route) {
            Analytics.getInstance(getActivity()).logEvent(AnalyticsEvent.CLICK_ROUTE);
        } else if (id == R.id.action_edit) {
            routeView.showNameEditor();
            updateCollapseRouteNodesButton();
            Analytics.getInstance(getActivity()).logEvent(AnalyticsEvent.CLICK_ROUTE_EDIT_MENU);
            return true;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater layoutInflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // The view is inflated without attaching to its container. The map menu supplies the
        // action_search and action_route items that setupMenu looks up.
        binding = ToolbarFragmentBinding.inflate(layoutInflater, container, false);
        binding.mainToolbar.inflateMenu(R.menu.map);
        binding.titleView.setOnClickListener(v -> onToolbarTitleClick(v));
        binding.collapseRouteNodesButton.setOnClickListener(v -> onCollapseRouteClick(v));
        return binding.getRoot();
    }

    public final void onCollapseRouteClick(final View v) {
        finishRoute();
        Analytics.getInstance(getActivity()).logEvent(AnalyticsEvent.CLICK_COLLAPSE_ROUTE_FORM);
    }

    public final void onToolbarTitleClick(final View view) {
        expandSearchAction();
        Analytics.getInstance(getActivity()).logEvent(AnalyticsEvent.CLICK_TOOLBAR_TITLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the view is not held. The delayed progress runnable checks for null, but
        // other methods that use binding assume the view exists.
        binding = null;
    }

    /**
     * Does nothing unless the fragment is added. An active route gets the node appended. Otherwise
     * the node's marker is shown and its name is put into the search view.
     */
    public void onNodeSelected(final Node node) {
        if (!isAdded()) {
            return;
        }
        if (routeView != null && routeView.isActive()) {
            routeView.addNode(node);
            moveMapToNode(node);
            expandRouteAction();
            logAddRouteNode("search");
        } else {
            ((MapActivity) requireActivity()).getMapFragment().showNodeMarker(node, true);
            setPendingSearchQuery(node.getName());
        }
    }

    public void setPendingTrackName(final String trackName) {
        pendingTrackName = trackName;
        applyPendingTrackName();
    }

    /**
     * setupMenu must run after onCreateView. Without saved state, expandedMenuItem is 0, which
     * matches neither menu id, so neither item is re-expanded.
     */
    public final void setupMenu(final Menu menu, final Bundle savedInstanceState) {
        int expandedMenuItem;

        if (savedInstanceState != null) {
            expandedMenuItem = savedInstanceState.getInt("state:expanded_view_id");
        } else {
            expandedMenuItem = 0;
        }

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();

        final SearchManager searchManager =
                (SearchManager) requireContext().getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
            searchView.setQueryHint(getString(R.string.search_hint));
        }
        searchView.setGravity(Gravity.CENTER);
        searchView.addOnAttachStateChangeListener(attachListener);
        searchItem.setOnActionExpandListener(actionExpandListener);
        searchView.findViewById(R.id.search_close_btn).setOnClickListener(clickListener);
        if (expandedMenuItem == R.id.action_search) {
            searchItem.expandActionView();
            // This branch runs only when the id came from the bundle, so savedInstanceState is
            // non-null here.
            searchView.setQuery(savedInstanceState.getString("state:search_view_query"), false);
            searchView.clearFocus();
        }

        final MenuItem routeItem = menu.findItem(R.id.action_route);
        routeView = (RouteView) routeItem.getActionView();
        routeView.setOnRouteViewClickListener(clickListener);
        routeView.setOnRouteNodeStateChangeListener(routeNodeListener);
        routeView.getRouteToolbar().setOnMenuItemClickListener(this);
        routeItem.setOnActionExpandListener(actionExpandListener);

        final Display display = requireActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        // Limits the route view to half the screen height minus the bottom margin. For example, a
        // 1920 px tall screen with a 48 px margin gives 912 px.
        final int maxNamesHeight =
                size.y / 2 - (int) getResources().getDimension(R.dimen.toolbar_bottom_margin);
        routeView.setMaximumHeight(maxNamesHeight);

        // Route state is restored before the route item is re-expanded, so the view opens with its
        // saved nodes.
        if (savedInstanceState != null && savedInstanceState.getBundle("state:route_view") != null) {
            routeView.restoreInstanceState(savedInstanceState.getBundle("state:route_view"));
        }
        if (expandedMenuItem == R.id.action_route) {
            routeItem.expandActionView();
        }
        // Values queued before the views existed are applied now. Each one expands its own action
        // view, so when several are queued the last applied, the search query, ends up expanded.
        applyPendingTrackName();
        applyPendingRoute();
        applyPendingSearchQuery();
        binding.mainToolbar.setOnMenuItemClickListener(this);
    }

    public final void setPendingSearchQuery(final String query) {
        pendingSearchQuery = query;
        applyPendingSearchQuery();
    }

    public final void applyPendingSearchQuery() {
        if (searchView != null && pendingSearchQuery != null) {
            expandSearchAction();
            searchView.setQuery(pendingSearchQuery, false);
            searchView.clearFocus();
            pendingSearchQuery = null;
        }
    }

    /**
     * Rebuilds the route from the loaded nodes. A route with no query nodes shows its name as a
     * track name, and otherwise the route name is shown. pendingRoute is cleared only at the end,
     * so onRouteChanged ignores the rebuild.
     */
    public final void applyPendingRoute() {
        if (routeView != null && pendingRoute != null) {
            expandRouteAction();
            routeView.clearRoute();
            for (final Node node : pendingRoute.getQueryNodes()) {
                routeView.addNodeUnchecked(node);
            }
            if (pendingRoute.getQueryNodes().isEmpty()) {
                final SpannableString name = new SpannableString(pendingRoute.getName());
                routeView.setTrackName(name);
            } else {
                routeView.showRouteName();
            }
            updateCollapseRouteNodesButton();
            pendingRoute = null;
        }
    }

    public Toolbar getToolbar() {
        return binding.mainToolbar;
    }

    /**
     * Always closes the main menu, but clears the selected marker only when no route is active.
     */
    public final void resetRoute() {
        final MapActivity activity = (MapActivity) requireActivity();
        activity.getMainMenuHelper().close();
        if (!routeView.isActive()) {
            activity.getMapFragment().clearSelectedMarker();
        }
    }

    /**
     * Shows the queued track name in an expanded route view, then clears it so it is applied only
     * once.
     */
    public final void applyPendingTrackName() {
        if (routeView != null && pendingTrackName != null) {
            expandRouteAction();
            final SpannableString trackName = new SpannableString(pendingTrackName);
            routeView.setTrackName(trackName);
            updateCollapseRouteNodesButton();
            pendingTrackName = null;
        }
    }

    /**
     * A null node is logged and ignored. Otherwise the old state is reset, the route view opens
     * with this node, the camera moves to it, and both the first-node event and the add-node event
     * are logged.
     */
    public final void addFirstRouteNode(@Nullable final Node node, @NonNull final String entryName) {
        if (node == null) {
            Logger.debug("node is null");
            return;
        }
        resetRoute();
        expandRouteAction();
        routeView.addNode(node);
        moveMapToNode(node);
        final EventProperties properties = EventProperties.of("node_source", entryName);
        Analytics.getInstance(getActivity()).logEventWithProperties(AnalyticsEvent.ADD_FIRST_ROUTE_NODE, properties);
        logAddRouteNode(entryName);
    }
}
