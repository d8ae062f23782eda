/*
 * Shows one route over the map activity's map: a route details sheet (a header with parameters,
 * photo and communiques above a segment list), an elevation-profile sheet and a navigation panel.
 * Route data comes from LiveData on an activity-scoped RouteViewModel; onRouteResource stores it
 * in route, and bindRouteDetails fills the views, draws a dotted polyline and feeds the profile.
 * The fragment binds to NavigationService from onStart to onStop. While that service is not
 * STOPPED, only the navigated route is accepted, the toolbar is hidden, a NavigationFragment is
 * added and the screen is held in portrait. Map objects are tracked by integer ids where 0 means
 * none, and binding is null after onDestroyView.
 */
package pl.meltadex.app.routes;

import android.animation.ArgbEvaluator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.snackbar.Snackbar;

import app.tracking.Analytics;
import app.binding.AscentDescentBinding;
import app.binding.FragmentRouteBinding;
import app.route.StopNavigationDialogFragment;
import app.route.TryPremiumDialogFragment;
import app.domain.TrackStateChangedEvent;
import gallery.GalleryFragment;
import app.location.LocationPermissionsHelper;
import app.location.LocationTracker;
import app.core.Logger;
import premium.PremiumFeatures;
import regions.RegionRepository;
import helpers.ListenerRegistry;
import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import util.BitmapUtils;
import app.permission.FormatUtils;
import app.permission.GpxExporter;
import app.permission.MathUtils;
import app.permission.NetworkUtils;
import app.permission.PermissionsHelper;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import pl.meltadex.app.MapActivity;
import pl.meltadex.app.R;
import pl.meltadex.app.ToolbarFragment;
import pl.meltadex.app.api.Communique;
import pl.meltadex.app.api.GotPoints;
import pl.meltadex.app.api.Photo;
import pl.meltadex.app.api.Resource;
import pl.meltadex.app.api.Segment;
import pl.meltadex.app.map.GeoUtils;
import pl.meltadex.app.map.MapFragment;
import pl.meltadex.app.navigation.NavigationFragment;
import pl.meltadex.app.navigation.NavigationService;
import pl.meltadex.app.widget.BottomSheetBehavior;

/**
 * Shows route details, its elevation profile and the navigation panel.
 */
public class RouteFragment extends Fragment implements ListenerRegistry.Listener, ElevationProfileView.OnPositionChangeListener, Callback, NavigationService.NavigationListener,
        GalleryFragment.PhotoListener, View.OnClickListener
{
    /**
     * The route currently shown. It is null until a SUCCESS resource is accepted and again after
     * resetRouteView. Most handlers dereference it without a check, so they assume a route is
     * bound.
     */
    private RouteEntity route;
    /**
     * Taken from the activity's ViewModelProvider in onActivityCreated, so other components that
     * use the same activity scope get the same instance.
     */
    private RouteViewModel viewModel;
    /**
     * Set in onCreateView and cleared in onDestroyView. Callbacks that can outlive the view check
     * it for null.
     */
    private FragmentRouteBinding binding;
    /**
     * Retry snackbar for load errors. It is dismissed at the start of every onRouteResource call,
     * whatever the new state is.
     */
    private Snackbar snackbar;

    private GpxExporter gpxExporter;
    private Picasso imageLoader;
    /**
     * Map fragment id of the elevation-profile position marker; 0 means no marker exists.
     * onPositionChanged creates it lazily and clearPositionMarker resets it.
     */
    private int positionMarkerId;

    /**
     * Controls the route details sheet. Its state decides the sheet colors, which bottom button
     * shows, and whether the details are visible.
     */
    private BottomSheetBehavior routeSheetBehavior;
    /**
     * Created in onCreate with startNavigationIfReady and startNavigation as its two callbacks.
     */
    private LocationPermissionsHelper navigationPermissionHelper;
    /**
     * Non-null only while bound: set in onServiceConnected and cleared in onServiceDisconnected
     * and unbindNavigationService. Every navigation check tests it for null before reading its
     * state.
     */
    private NavigationService navigationService;

    /**
     * These views, like the others found through headerView, belong to the list header rather than
     * to binding, so they are looked up once per view creation.
     */
    private TextView ascentView;
    private TextView descentView;
    private View regionWrapper;
    private TextView regionView;
    private TextView highestPointView;

    /**
     * Inflated once per onCreateView and handed to segmentsAdapter together with the segments.
     * updateHeaderOffset compares it with the list's first child.
     */
    private View headerView;
    private TextView gotPointsView;
    private ImageView samplePhotoView;
    private View samplePhotoPlaceholder;
    private FrameLayout samplePhotoWrapper;
    private TextView morePhotosLabel;
    private LinearLayout communiquesLayout;

    /**
     * The ascent/descent pair in the details app bar. The one-shot layout listener in
     * bindRouteDetails may hide it.
     */
    private TextView ascentSummaryView;
    private TextView descentSummaryView;

    /**
     * Created in onCreate, so it outlives view recreation and is attached to each new RecyclerView
     * in onCreateView.
     */
    private RouteAdapter segmentsAdapter;
    /**
     * Map fragment id of the route polyline; 0 means no highlight is drawn. focusRouteStart reads
     * the polyline's first point through this id.
     */
    private int routeHighlightId;
    /**
     * The elevation-profile sheet. Swiping is turned off for it, so only showNavigationPanel and
     * showRoutePanel change its state.
     */
    private BottomSheetBehavior profileSheetBehavior;

    /** Existing route is highlighted on the map. */
    private void drawRoutePolyline(List<LatLng> points)
    {
        // Clearing first resets routeHighlightId to 0, so the check below always passes. Each call
        // therefore replaces the old highlight instead of adding a second one.
        clearRouteHighlight();

        if (routeHighlightId == 0) {
            // The pattern alternates a Dot with a Gap whose length comes from resources, which
            // gives a dotted line. zIndex 100 places it above polylines with a lower z-index, and
            // below the position marker at 500.
            PolylineOptions options = new PolylineOptions()
                    .color(androidx.core.content.ContextCompat.getColor(requireActivity(), R.color.route_highlight))
                    .pattern(Arrays.asList(new Dot(), new Gap(getResources().getDimension(R.dimen.route_highlight_gap_length))))
                    .width(getResources().getDimension(R.dimen.route_highlight_width))
                    .zIndex(100)
                    .addAll(points);

            // The stored id is what clearRouteHighlight later hides and what focusRouteStart reads
            // points from.
            routeHighlightId = ((MapActivity) requireActivity()).getMapFragment().addPolyline(options);
        }
    }

    /** Removes the route highlight from the map. */
    private void clearRouteHighlight()
    {
        // Hiding only a non-zero id and then writing 0 means a second call does nothing.
        if (routeHighlightId != 0) {
            ((MapActivity) requireActivity()).getMapFragment().hidePolyline(routeHighlightId);
            routeHighlightId = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        binding = FragmentRouteBinding.inflate(inflater, container, false);
        // The stop button only opens the confirmation dialog; navigation is stopped later through
        // the public stopNavigation.
        binding.routeNavigationBinding.stopButton.setOnClickListener(this::onStopNavigationClick);
        binding.showProfileButton.setOnClickListener(this::onNavigationPanelClick);
        binding.hideProfileButton.setOnClickListener(this::onSheetCollapseClick);
        binding.showDetailsButton.setOnClickListener(this::onExpandRouteClick);
        binding.showMapButton.setOnClickListener(this::onCollapseRouteClick);

        routeSheetBehavior = BottomSheetBehavior.from(binding.routeDetailsBinding.getRoot());
        routeSheetBehavior.addBottomSheetCallback(new com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback()
        {
            // Seeded from the sheet's state when the callback is made: 1 if the sheet is expanded,
            // 0 otherwise. This lets the first onSlide detect edge crossings correctly.
            float previousOffset = routeSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED ? 1 : 0;
            final ArgbEvaluator evaluator = new ArgbEvaluator();
            final androidx.interpolator.view.animation.FastOutSlowInInterpolator interpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();

            @Override
            public void onSlide(View bottomSheet, float slideOffset)
            {
                // binding is set to null in onDestroyView, and slide callbacks can still arrive after that,
                // so this return keeps them from touching views that are gone.
                if (binding == null) {
                    return;
                }

                // At most one branch runs per call, and only when an edge is crossed. Leaving 0
                // shows the details and returning to 0 hides them; leaving 1 shows the bottom
                // buttons and reaching 1 hides them. Example: a slide from 0 to 0.3 runs the first
                // branch, and a following slide from 0.3 to 0.6 runs none.
                if (previousOffset == 0 && slideOffset > 0) {
                    setDetailsVisible(true);
                } else if (previousOffset > 0 && slideOffset == 0) {
                    setDetailsVisible(false);
                } else if (previousOffset == 1 && slideOffset < 1) {
                    toggleBottomActions(true);
                } else if (previousOffset < 1 && slideOffset == 1) {
                    toggleBottomActions(false);
                }

                // Turns the sheet's dragged pixels into recoloring progress. Example: sheet height
                // 1000 and peek 200 give dragDistance 800; an app bar of 300 minus a 100 dimension
                // gives expandEnd 200. At slideOffset 0.1, progress is 80 / 200 = 0.4, and from
                // 0.25 on it is clamped to 1.
                float dragDistance = bottomSheet.getHeight() - routeSheetBehavior.getPeekHeight();
                float expandEnd = binding.routeDetailsBinding.appBar.getHeight() -
                        bottomSheet.getResources().getDimension(R.dimen.route_details_bottom_sheet_height);
                float progress = MathUtils.clampFloat(dragDistance * slideOffset / expandEnd, 0, 1);

                // The interpolator eases the clamped progress before the colors are blended.
                applySheetColors(evaluator, interpolator.getInterpolation(progress));

                // Kept for the edge detection on the next call.
                previousOffset = slideOffset;
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState)
            {
            }
        });

        profileSheetBehavior = BottomSheetBehavior.from(binding.routeProfileBinding.getRoot());
        // With swiping off, the profile sheet moves only through the profile buttons.
        profileSheetBehavior.setSwipeEnabled(false);
        profileSheetBehavior.addBottomSheetCallback(new com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback()
        {
            @Override
            public void onSlide(View bottomSheet, float slideOffset)
            {
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState)
            {
                // The position marker becomes visible only once the profile sheet is fully
                // expanded; showRoutePanel hides it again.
                if (positionMarkerId != 0 && newState == BottomSheetBehavior.STATE_EXPANDED) {
                    ((MapActivity) requireActivity()).getMapFragment()
                            .setMarkerVisible(positionMarkerId, true);
                }
            }
        });

        // Empty click listener keeps clicks from passing through the navigation panel.
        binding.routeNavigationBinding.getRoot().setOnClickListener(v -> {});

        LinearLayoutManager segmentsLayoutManager = new LinearLayoutManager(inflater.getContext());
        binding.routeDetailsBinding.segmentsView.setLayoutManager(segmentsLayoutManager);

        // Header is shown by the segments adapter.
        headerView = inflater.inflate(R.layout.view_route_segments_header, binding.routeDetailsBinding.segmentsView, false);

        ascentView = headerView.findViewById(R.id.route_params_ascent);
        descentView = headerView.findViewById(R.id.route_params_descent);
        regionWrapper = headerView.findViewById(R.id.route_params_region_wrapper);
        regionView = headerView.findViewById(R.id.route_params_region);
        highestPointView = headerView.findViewById(R.id.route_params_highest_point);
        gotPointsView = headerView.findViewById(R.id.route_params_got_points);

        // The GOT points details link shares this fragment's onClick dispatch with the other
        // header buttons.
        headerView.findViewById(R.id.route_params_got_points_details).setOnClickListener(this);

        AscentDescentBinding ascentDescentBinding = binding.routeDetailsBinding.ascentDescentBinding;
        ascentSummaryView = ascentDescentBinding.ascent;
        descentSummaryView = ascentDescentBinding.descent;

        // Sets references to different layouts that use descent/ascent values.
        AscentDescentBinding navigationBinding = binding.routeNavigationBinding.ascentDescentBinding;
        // The navigation panel has its own ascent/descent pair, which updateNavigationInfo fills
        // from navigation progress.
        navAscentView = navigationBinding.ascent;
        navDescentView = navigationBinding.descent;

        samplePhotoWrapper = headerView.findViewById(R.id.route_sample_photo_wrapper);
        samplePhotoPlaceholder = binding.routeDetailsBinding.samplePhotoDividerBinding.getRoot();
        samplePhotoView = headerView.findViewById(R.id.route_sample_photo_view);
        samplePhotoView.setOnClickListener(this);
        morePhotosLabel = headerView.findViewById(R.id.route_more_photos_label);
        communiquesLayout = headerView.findViewById(R.id.route_communiques_summaries_view);

        binding.routeProfileBinding.elevationProfile.setOnPositionChangeListener(this);

        headerView.findViewById(R.id.route_share_button).setOnClickListener(this);
        headerView.findViewById(R.id.route_start_navigation_button).setOnClickListener(this);
        headerView.findViewById(R.id.route_start_external_navigation_button).setOnClickListener(this);
        headerView.findViewById(R.id.route_export_gpx_button).setOnClickListener(this);

        // Uses placeholder coordinates to check whether any installed app can handle a navigation
        // intent. If none can, the external navigation button is hidden. onClick checks again with
        // the real start point.
        if (NetworkUtils.createNavigationIntent(0, 0).resolveActivity(inflater.getContext().getPackageManager()) == null) {
            headerView.findViewById(R.id.route_start_external_navigation_button).setVisibility(View.GONE);
        }

        binding.routeDetailsBinding.editButton.setOnClickListener(this);
        binding.routeDetailsBinding.saveButton.setOnClickListener(this);

        // The adapter comes from onCreate, so the segment data it holds survives a view rebuild.
        binding.routeDetailsBinding.segmentsView.setAdapter(segmentsAdapter);

        // Keeps the FAB and the header shadow in sync with scrolling.
        binding.routeDetailsBinding.segmentsView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Each scroll step recomputes the FAB position and the app bar shadow.
                updateHeaderOffset();
            }
        });

        return binding.getRoot();
    }

    private void toggleBottomActions(boolean showNavigationButtons)
    {
        // Exactly one of the two buttons is visible: true shows the details button, false shows
        // the map button.
        binding.showDetailsButton.setVisibility(showNavigationButtons ? View.VISIBLE : View.GONE);
        binding.showMapButton.setVisibility(!showNavigationButtons ? View.VISIBLE : View.GONE);
    }

    private void onSheetCollapseClick(View view)
    {
        // Closes the profile first, so the route sheet can be swiped again before it collapses.
        showRoutePanel();
        routeSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void onExpandRouteClick(View view)
    {
        // Sets the button pair directly, without waiting for the slide callback, so the map button
        // appears at once.
        showRoutePanel();
        toggleBottomActions(false);
        routeSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void onCollapseRouteClick(View view)
    {
        showRoutePanel();
        toggleBottomActions(true);
        routeSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Reverses showNavigationPanel: it swaps the profile buttons back and hides the position
     * marker while keeping its id so it can reappear. It then collapses the profile sheet and
     * turns route sheet swiping back on.
     */
    private void showRoutePanel()
    {
        binding.showProfileButton.setVisibility(View.VISIBLE);
        binding.hideProfileButton.setVisibility(View.GONE);

        if (positionMarkerId != 0) {
            ((MapActivity) requireActivity()).getMapFragment()
                    .setMarkerVisible(positionMarkerId, false);
        }

        profileSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        routeSheetBehavior.setSwipeEnabled(true);
    }

    private void onNavigationPanelClick(View view)
    {
        // Collapses the route sheet after the profile opens, so the profile is not covered by the
        // details.
        showNavigationPanel();
        routeSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void onStopNavigationClick(View view)
    {
        // The "stop" value tells this path apart from the back-button path in handleBackPressed,
        // which logs the same event with "back".
        EventProperties properties = EventProperties.of("button", "stop");
        Analytics.getInstance(view.getContext())
                .logEvent(AnalyticsEvent.CLICK_STOP_NAVIGATION, properties);
        showStopNavigationDialog();
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on the clicked view's id. The header buttons, the edit and save FABs, the
        // sample photo and the GOT details link all register this fragment as their listener.
        Context context = v.getContext();

        if (v.getId() == R.id.route_share_button) {
            RouteOperations.shareRoute(context, route);
            Analytics.getInstance(context).logEvent(AnalyticsEvent.CLICK_SHARE_ROUTE, EventProperties.of("view", "RouteFragment"));
        } else if (v.getId() == R.id.route_save_button) {
            try {
                // A new RouteEntity replaces the shown one before it is named and saved. The save
                // event is logged below whether or not saving succeeded.
                route = new RouteEntity(route.getRoute());
                // The name is built from the new entity, so the saved record gets a generated
                // name.
                route.setName(FormatUtils.routeName(context, route));

                // An SQLiteException thrown while saving skips the success toast and goes to the
                // catch below.
                RouteOperations.saveRoute(context, route);

                Toast.makeText(context, R.string.toast_route_saved, Toast.LENGTH_LONG).show();
            } catch (SQLiteException e) {
                Logger.logThrowableWithMessage(e, "cannot save route");
                Toast.makeText(context, R.string.toast_route_not_saved, Toast.LENGTH_LONG).show();
            }

            Analytics.getInstance(context).logEvent(AnalyticsEvent.CLICK_SAVE_ROUTE, EventProperties.of("view", "RouteFragment"));
        } else if (v.getId() == R.id.route_edit_button) {
            // Looking up the tag keeps a second details dialog from opening while one is already
            // shown, for example after a double tap.
            Fragment fragment = getParentFragmentManager().findFragmentByTag("RouteDetailsDialogFragment");

            if (fragment == null) {
                RouteDetailsFragment dialog = RouteDetailsFragment.newInstance(route, true);
                dialog.show(getParentFragmentManager(), "RouteDetailsDialogFragment");
                Analytics.getInstance(context).logEvent(AnalyticsEvent.CLICK_EDIT_ROUTE);
            }
        } else if (v.getId() == R.id.route_start_navigation_button) {
            // The click is logged before the premium check, so it is counted even when only the
            // premium dialog appears.
            Analytics.getInstance(context).logEvent(AnalyticsEvent.CLICK_START_NAVIGATION);

            // The premium check comes before permissions. When checkPermissions returns false,
            // nothing starts here; the helper built in onCreate holds startNavigationIfReady and
            // startNavigation as its callbacks.
            if (!PremiumFeatures.NAVIGATION.isAvailable()) {
                TryPremiumDialogFragment dialog = new TryPremiumDialogFragment();
                dialog.show(getParentFragmentManager(), "BuyPremiumDialogFragment");
            } else if (navigationPermissionHelper.checkPermissions()) {
                startNavigationIfReady();
            }
        } else if (v.getId() == R.id.route_start_external_navigation_button) {
            // Navigates to the first segment's coordinates, which assumes the route has at least
            // one segment.
            Intent navigationIntent = NetworkUtils.createNavigationIntent(
                    route.getSegments().get(0).getLatitude(),
                    route.getSegments().get(0).getLongitude());

            // The intent is resolved again here because the check in onCreateView used placeholder
            // coordinates.
            if (navigationIntent.resolveActivity(context.getPackageManager()) != null) {
                startActivity(navigationIntent);
            }

            EventProperties properties = EventProperties.of("view", "RouteFragment");
            Analytics.getInstance(context).logEvent(AnalyticsEvent.CLICK_START_EXTERNAL_NAVIGATION, properties);
        } else if (v.getId() == R.id.route_export_gpx_button) {
            // The exporter gets its content through the createGpxSource supplier, which reads
            // route when the export actually runs.
            gpxExporter.export(RouteExportSource.fileName(route));

            EventProperties properties = EventProperties.of("view", "RouteFragment");
            Analytics.getInstance(context).logEvent(AnalyticsEvent.CLICK_EXPORT_ROUTE_GPX, properties);
        } else if (v.getId() == R.id.route_sample_photo_view) {
            // Without a sample photo there is nothing to open the gallery on, so the click is
            // ignored and not logged.
            if (route.getSamplePhoto() == null) {
                return;
            }

            if (!NetworkUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.toast_no_internet_connection, Toast.LENGTH_LONG).show();
                return;
            }

            // Opens the gallery at the sample photo. setListener(this) sends the user's choice
            // back to onPhotoSelected.
            GalleryFragment dialog = GalleryFragment.newInstance(route.getPhotosQuery(), route.getSamplePhoto().getId(), "route");
            dialog.setListener(this);
            dialog.show(getParentFragmentManager(), "GalleryDialogFragment");
            Analytics.getInstance(context).logEvent(AnalyticsEvent.OPEN_GALLERY, EventProperties.of("screen_name", "route"));
        } else if (v.getId() == R.id.route_params_got_points_details) {
            // The request returns through the GOT details LiveData observed in onActivityCreated,
            // which opens the dialog. The "no_data" property is true when the route has no GOT
            // points.
            viewModel.requestGotDetails();
            Analytics.getInstance(context).logEvent(AnalyticsEvent.CLICK_GOT_DETAILS, EventProperties.of("no_data", String.valueOf(route.getGotPoints() == null)));
        }
    }

    @Override
    public void onSuccess()
    {
        // Picasso success callback for the load started in updateSamplePhoto: the "more photos"
        // label appears only after the thumbnail has loaded.
        morePhotosLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(Exception e)
    {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Observers are set up here rather than in onCreate because they use
        // getViewLifecycleOwner, which requires a view.
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity, so the loaded route and status outlive this fragment's view.
        viewModel = new ViewModelProvider(requireActivity()).get(RouteViewModel.class);
        // Each observer is tied to the view lifecycle, so it stops with onDestroyView and is added
        // again with the next view.
        viewModel.getForceRefresh().observe(getViewLifecycleOwner(), value -> onRouteRequested(value));
        viewModel.getStatusMessage().observe(getViewLifecycleOwner(), value -> showRouteError(value));
        viewModel.getResource().observe(getViewLifecycleOwner(), value -> onRouteResource(value));
        viewModel.getGotDetailsRequest().observe(getViewLifecycleOwner(), value -> onGotDetailsRequested(value));
        viewModel.getSummary().observe(getViewLifecycleOwner(), value -> updateCommuniqueCount(value));
        // Regions can finish loading after the route is bound; onRegionsLoaded then refreshes the
        // region text.
        RegionRepository.getInstance(getContext()).getRegions()
                .observe(getViewLifecycleOwner(), value -> onRegionsLoaded(value));

        // After recreation, only the saved query is available, so the route is loaded again and
        // arrives through onRouteResource.
        if (savedInstanceState != null) {
            // Reads the key written in onSaveInstanceState. It must stay the same string as the key there.
            viewModel.loadRoute(savedInstanceState.getParcelable("state:route_query"));
        }
    }

    private void updateCommuniqueCount(Communique.Summary summary)
    {
        // Finds the list position of the segment whose communique ids match the summary and
        // scrolls the segment list there.
        int summaryIndex = segmentsAdapter.indexOfCommuniqueSegment(summary.getCommuniquesIds());
        binding.routeDetailsBinding.segmentsView.scrollToPosition(summaryIndex);
    }

    private void onRegionsLoaded(List<?> regions)
    {
        // updateRegion reads route, so it runs only when a route is bound and the region list is
        // non-empty.
        if (regions != null && !regions.isEmpty() && route != null) {
            updateRegion();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Non-view objects are created here, once per fragment instance, so they survive view
        // recreation.
        super.onCreate(savedInstanceState);

        imageLoader = Picasso.get();
        segmentsAdapter = new RouteAdapter();

        // The helper is given this fragment and both navigation entry points; it decides when each
        // callback is invoked.
        navigationPermissionHelper = new LocationPermissionsHelper(PermissionsHelper.PermissionType.NAVIGATION, this,
                this::startNavigationIfReady, this::startNavigation);

        // The exporter calls createGpxSource to get a writer for the current route.
        gpxExporter = new GpxExporter(this, this::createGpxSource);

        // Resets callback reference in a dialog if it's recreated along with Activity.
        GalleryFragment dialog = (GalleryFragment) getParentFragmentManager().findFragmentByTag("GalleryDialogFragment");

        if (dialog != null) {
            dialog.setListener(this);
        }
    }

    /**
     * Shows a loaded route or a Snackbar when loading failed.
     */
    private void onRouteResource(Resource resource)
    {
        // Any previous error snackbar is dismissed first, so a new state (including null) never
        // leaves an old retry prompt on screen.
        if (snackbar != null) {
            snackbar.dismiss();
        }

        // A null resource only dismisses the snackbar and changes nothing else.
        if (resource == null) {
            return;
        }

        switch (resource.state) {
            case SUCCESS:
                // During navigation only the navigated route is shown.
                if (navigationService == null
                        || navigationService.getState() == NavigationService.NavigationState.STOPPED
                        || route == null
                        || route.equals(resource.data))
                {
                    // Accepted when no service is bound, navigation is stopped, no route is shown
                    // yet, or the resource holds the same route. Example: while route A is being
                    // navigated, a SUCCESS for route B is ignored and A stays on screen.
                    route = (RouteEntity)resource.data;
                    // The view may have been hidden by resetRouteView or by an earlier ERROR, so
                    // it is made visible again.
                    requireView().setVisibility(View.VISIBLE);
                    // Posted on the shared EventBus so subscribers can react to the route being
                    // shown.
                    de.greenrobot.event.EventBus.getDefault().post(new TrackStateChangedEvent());
                    // bindRouteDetails runs before updateSamplePhoto and before the pending
                    // scroll, because both read state that it sets up.
                    bindRouteDetails();
                    updateSamplePhoto();

                    // Set by onRouteRequested and consumed once here. focusRouteStart
                    // reads the polyline drawn by bindRouteDetails, so it has to stay after that
                    // call.
                    if (pendingRouteScroll) {
                        binding.routeDetailsBinding.segmentsView.scrollToPosition(0);
                        focusRouteStart(false);
                        pendingRouteScroll = false;
                    }

                    ((MapActivity) requireActivity()).getMainMenuHelper().addListener(this);
                }
                break;
            // An ERROR hides the whole fragment view and posts the same track event as SUCCESS.
            case ERROR:
                requireView().setVisibility(View.GONE);
                de.greenrobot.event.EventBus.getDefault().post(new TrackStateChangedEvent());

                // When the status message LiveData holds a value, showRouteError reports the
                // problem with a toast, and no snackbar is added.
                if (viewModel.getStatusMessage().getValue() == null) {
                    snackbar = Snackbar.make(requireView(), R.string.snackbar_route_error_message, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.snackbar_route_error_action, this::onSnackbarRetry);
                    // LENGTH_INDEFINITE keeps the snackbar until retry is pressed or the next
                    // onRouteResource dismisses it.
                    snackbar.show();
                }
                break;
            // Any other state leaves the view as it is, apart from the snackbar dismissed above.
            default:
                break;
        }
    }

    private void showRouteError(Resource resource)
    {
        // Maps status states to toasts: ERROR means the route was not found and OFFLINE means
        // there is no connection. Null and other states show nothing.
        if (resource == null) {
            return;
        }

        switch (resource.state) {
            case ERROR:
                Toast.makeText(getContext(), R.string.toast_route_error_route_not_found, Toast.LENGTH_SHORT).show();
                break;
            case OFFLINE:
                Toast.makeText(getContext(), R.string.toast_route_error_no_internet_connection, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    private void onSnackbarRetry(View v)
    {
        // The retry result comes back through the resource LiveData into onRouteResource.
        viewModel.retryLoad();
    }

    private void bindRouteDetails()
    {
        // Requires route to be non-null. Fills the text fields first, then the communiques,
        // region, polyline, elevation profile and segment list, and finally the styling that
        // depends on sheet state and the navigation panel.
        Context context = requireContext();

        binding.routeDetailsBinding.timeView.setText(FormatUtils.formatTime(context, route.getTime()));
        binding.routeDetailsBinding.distanceView.setText(FormatUtils.formatDistance(context, route.getDistance()));
        ascentSummaryView.setText(FormatUtils.formatElevationChange(context, route.getAscent()));
        descentSummaryView.setText(FormatUtils.formatElevationChange(context, route.getDescent()));
        // Made visible first so the layout listener below measures it in place and then decides
        // whether it stays.
        binding.routeDetailsBinding.ascentDescentBinding.getRoot().setVisibility(View.VISIBLE);

        // Hides ascent and descent when they would overlap the distance.
        binding.routeDetailsBinding.appBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // Compares the right edge of the distance text with the left edge of the
                // ascent/descent group. Example: distance ending at x 240 and the group starting
                // at x 220 overlap, so the group is hidden.
                float distanceRight = binding.routeDetailsBinding.distanceView.getX() + binding.routeDetailsBinding.distanceView.getWidth();
                float ascentLeft = binding.routeDetailsBinding.ascentDescentBinding.getRoot().getX();
                binding.routeDetailsBinding.ascentDescentBinding.getRoot().setVisibility(distanceRight > ascentLeft ? View.GONE : View.VISIBLE);
                // The listener removes itself after the first layout change, so each
                // bindRouteDetails runs the check once.
                binding.routeDetailsBinding.appBar.removeOnLayoutChangeListener(this);
            }
        });

        binding.routeDetailsBinding.nameView.setText(route.getDefaultName());

        ascentView.setText(FormatUtils.formatElevationChange(context, route.getAscent()));
        descentView.setText(FormatUtils.formatElevationChange(context, route.getDescent()));
        highestPointView.setText(FormatUtils.formatElevation(context, route.findHighestPoint()));

        GotPoints gotPoints = route.getGotPoints();

        // Three cases: null GOT points shows the "no data" text, an empty segment list shows the
        // "no points" text, and otherwise the total is shown.
        if (gotPoints == null) {
            gotPointsView.setText(R.string.route_params_got_points_no_data);
        } else if (gotPoints.getGotSegments().isEmpty()) {
            gotPointsView.setText(R.string.route_params_got_points_no_points);
        } else {
            gotPointsView.setText(String.valueOf(gotPoints.getTotal()));
        }

        updateCommuniques();

        binding.routeProfileBinding.routeTime.setText(FormatUtils.formatTime(context, route.getTime()));
        binding.routeProfileBinding.routeDistance.setText(FormatUtils.formatDistance(context, route.getDistance()));
        updateRegion();

        // Coordinates are decoded here for the polyline and again below for the profile. The drawn
        // polyline is what focusRouteStart later reads.
        drawRoutePolyline(GeoUtils.decodeLatLngs(route.getEncodedCoordinates()));

        // With encoded elevations, both coordinates and elevations go to the profile; without
        // them, only coordinates are given.
        if (route.getEncodedElevations() != null) {
            binding.routeProfileBinding.elevationProfile.setData(
                    GeoUtils.decodeLatLngs(route.getEncodedCoordinates()),
                    GeoUtils.decodeFloats(route.getEncodedElevations()));
        } else {
            binding.routeProfileBinding.elevationProfile.setData(GeoUtils.decodeLatLngs(route.getEncodedCoordinates()));
        }

        // The header is passed along with the segments so the adapter can show it as the first
        // row.
        segmentsAdapter.setData(headerView, route.getSegments());
        // The sheet may already be expanded when a new route binds, so colors, buttons and
        // visibility are matched to the current states instead of waiting for a slide.
        updateSheetColors();
        updateSaveButtons();
        updateSheetButtons();
        syncDetailsVisibility();

        // Refreshes the navigation panel, which is visible only while navigation is running.
        updateNavigationInfo();
    }

    private void updateCommuniques()
    {
        // Rebuilt from scratch, so repeated binds do not stack duplicate summaries.
        communiquesLayout.removeAllViews();

        for (Communique.Summary summary: route.getCommuniquesSummaries()) {
            // Inflated directly into communiquesLayout with attach set to true, so the loop's
            // child count drives the visibility check below.
            ViewDataBinding binding = DataBindingUtil.inflate(getLayoutInflater(),
                    R.layout.item_route_communique_summary, communiquesLayout, true);
            binding.setVariable(2, summary);
            binding.setVariable(3, viewModel);
            // executePendingBindings applies the variables at once instead of on the next frame.
            binding.executePendingBindings();
        }

        // The container is hidden when the route has no summaries.
        communiquesLayout.setVisibility(communiquesLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        // Only the first summary's type picks the header icon: ALERT shows the alert icon and INFO
        // shows the info icon. An empty list or any other type shows neither.
        this.binding.routeDetailsBinding.communiqueAlertIcon.setVisibility(!route.getCommuniquesSummaries().isEmpty() && route.getCommuniquesSummaries().get(0).getType() == Communique.Type.ALERT ? View.VISIBLE : View.GONE);
        this.binding.routeDetailsBinding.communiqueInfoIcon.setVisibility(!route.getCommuniquesSummaries().isEmpty() && route.getCommuniquesSummaries().get(0).getType() == Communique.Type.INFO ? View.VISIBLE : View.GONE);
    }

    /** Background color depends on a pulled offset. */
    private void updateSheetColors()
    {
        // Snaps the colors to one end of the range: 1 when expanded and 0 for every other state,
        // including while dragging.
        float expandedOffset = routeSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED ? 1 : 0;
        applySheetColors(new ArgbEvaluator(), expandedOffset);
    }

    /** Applies sheet colors depending on a slide offset. */
    private void applySheetColors(ArgbEvaluator evaluator, float slideOffset)
    {
        // Shared by the slide callback, which passes eased progress, and updateSheetColors, which
        // passes 0 or 1.
        Context context = binding.getRoot().getContext();
        // At offset 0 the app bar is white with near-black text; at offset 1 it is dark grey with
        // white text. Values in between are blended.
        int background = (int) evaluator.evaluate(slideOffset, androidx.core.content.ContextCompat.getColor(context, R.color.ts_white), androidx.core.content.ContextCompat.getColor(context, R.color.ts_grey800));
        int foreground = (int) evaluator.evaluate(slideOffset, androidx.core.content.ContextCompat.getColor(context, R.color.ts_black87), androidx.core.content.ContextCompat.getColor(context, R.color.ts_white));
        // 255 and 0 are treated as packed colors, so only the lowest byte changes. Dividing by 255
        // gives alpha 1 at offset 0 and 0 at offset 1, so the ascent/descent group fades out as
        // the sheet expands.
        float foregroundAlpha = ((int) evaluator.evaluate(slideOffset, 255, 0)) / 255f;

        binding.routeDetailsBinding.appBar.setBackgroundColor(background);
        binding.routeDetailsBinding.distanceView.setTextColor(foreground);
        binding.routeDetailsBinding.timeView.setTextColor(foreground);
        binding.routeDetailsBinding.nameView.setTextColor(foreground);
        binding.routeDetailsBinding.dotView.setTextColor(foreground);
        binding.routeDetailsBinding.ascentDescentBinding.getRoot().setAlpha(foregroundAlpha);
    }

    /** Hidden fields and FAB should move along with details list. */
    private void updateHeaderOffset()
    {
        // Stays 0 when the list has no children, which puts the FAB directly below the app bar
        // plus the photo height.
        int listViewOffset = 0;
        View firstView = binding.routeDetailsBinding.segmentsView.getChildAt(0);

        if (firstView != null) {
            // The first child's top measured from the list padding; it goes negative as the list
            // scrolls up.
            listViewOffset = firstView.getTop() - binding.routeDetailsBinding.segmentsView.getPaddingTop();

            // Requires header height
            if (firstView != headerView) {
                // Once the header has scrolled out, its full height is subtracted. Example: a 400
                // px header and a first visible segment row at top -50 give an offset of -450.
                listViewOffset -= headerView.getMeasuredHeight();
            }
        }

        // Adds the sample photo's height only while the photo wrapper is not GONE.
        int samplePhotoOffset = samplePhotoWrapper.getVisibility() != View.GONE ? samplePhotoWrapper.getMeasuredHeight() : 0;
        // Centers the FAB on a line at the app bar bottom plus the visible content offset.
        // Example: app bar 120, offset 0, photo 300 and FAB 56 give y = 120 + 300 - 28 = 392. Once
        // that sum goes negative, max clamps it, and the FAB rests half over the app bar bottom.
        binding.routeDetailsBinding.fabWrapper.setY(binding.routeDetailsBinding.appBar.getHeight() + Math.max(0, listViewOffset + samplePhotoOffset)
                - binding.routeDetailsBinding.fabWrapper.getMeasuredHeight() / 2f);
        // The app bar casts a shadow whenever the list is not exactly at its top.
        binding.routeDetailsBinding.appBar.setElevation(listViewOffset != 0 ? getResources().getDimension(R.dimen.route_header_shadow_height) : 0);
    }

    /** Syncs FAB and details visibility with the state of a bottom sheet. */
    private void syncDetailsVisibility()
    {
        // Every state except COLLAPSED counts as showing details, including dragging and settling.
        setDetailsVisible(routeSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void setDetailsVisible(boolean visible)
    {
        // When details are visible the bottom shows the map button; otherwise it shows the details
        // button.
        if (visible) {
            toggleBottomActions(false);
            binding.routeDetailsBinding.nameView.setVisibility(View.VISIBLE);
            binding.routeDetailsBinding.fabWrapper.setVisibility(View.VISIBLE);
            binding.routeFooter.setElevation(getResources().getDimension(R.dimen.bottom_sheet_elevation));
            // The FAB may have moved while hidden, so its position is recomputed when it
            // reappears.
            updateHeaderOffset();
        } else {
            toggleBottomActions(true);
            // INVISIBLE rather than GONE keeps the name's layout space, so the app bar does not
            // reflow as the sheet slides.
            binding.routeDetailsBinding.nameView.setVisibility(View.INVISIBLE);
            binding.routeDetailsBinding.fabWrapper.setVisibility(View.INVISIBLE);
            binding.routeFooter.setElevation(0);
        }
    }

    /** Sets expanded/collapsed state of the profile buttons. */
    private void updateSheetButtons()
    {
        // Only a fully expanded profile sheet counts; every other state shows the show-profile
        // button.
        boolean sheetExpanded = profileSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
        binding.showProfileButton.setVisibility(sheetExpanded ? View.GONE : View.VISIBLE);
        binding.hideProfileButton.setVisibility(sheetExpanded ? View.VISIBLE : View.GONE);
    }

    /** Shows the regions the route passes through. */
    private void updateRegion()
    {
        // Region names come from the route. Empty joined text hides the whole wrapper.
        regionView.setText(FormatUtils.joinRegions(regionView.getContext(), RouteUtils.getRegionNames(regionView.getContext(), route)));
        regionWrapper.setVisibility(TextUtils.isEmpty(regionView.getText()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the edit button for saved routes and the save button otherwise.
     */
    private void updateSaveButtons()
    {
        // An id of 0 marks a route that has not been saved yet. A saved route shows the edit FAB
        // and the saved icon; an unsaved one shows the save FAB.
        boolean savedRoute = route.getId() != 0L;

        if (savedRoute) {
            binding.routeDetailsBinding.saveButton.hide();
            binding.routeDetailsBinding.editButton.show();
            binding.routeDetailsBinding.saveIcon.setVisibility(View.VISIBLE);
        } else {
            binding.routeDetailsBinding.saveButton.show();
            binding.routeDetailsBinding.editButton.hide();
            binding.routeDetailsBinding.saveIcon.setVisibility(View.GONE);
        }
    }

    private void onGotDetailsRequested(Boolean show)
    {
        // Each emission of the request LiveData opens the dialog.
        showGotDetailsDialog();
    }

    private void updateSamplePhoto()
    {
        // Either the photo wrapper or the divider placeholder is shown, never both.
        samplePhotoWrapper.setVisibility(route.getSamplePhoto() == null ? View.GONE : View.VISIBLE);
        samplePhotoPlaceholder.setVisibility(route.getSamplePhoto() == null ? View.VISIBLE : View.GONE);
        // Hidden on every update; only onSuccess() turns it back on.
        morePhotosLabel.setVisibility(View.GONE);

        if (route.getSamplePhoto() != null) {
            // Picasso fits and center-crops the thumbnail to the view's size, with a placeholder
            // while it loads. Passing this sends the result to onSuccess or onError.
            imageLoader.load(route.getSamplePhoto().getThumbnail())
                    .placeholder(R.drawable.ic_panorama_white_48dp)
                    .fit()
                    .centerCrop()
                    .into(samplePhotoView, this);
        }
    }

    /**
     * Set by onRouteRequested and cleared by the next accepted SUCCESS, which then scrolls to the
     * top and focuses the route start.
     */
    private boolean pendingRouteScroll;

    private void onRouteRequested(Boolean forceRefresh)
    {
        // Any non-null emission, true or false, clears the view and arms the scroll. Null is
        // ignored.
        if (forceRefresh != null) {
            resetRouteView();
            pendingRouteScroll = true;
        }
    }

    @Override
    public void onClose()
    {
        // Called through the main menu listener registered in onRouteResource. Running navigation
        // is stopped first, so its fragment, orientation lock and drawer lock are undone before
        // the view is cleared.
        if (navigationService != null && navigationService.getState() != NavigationService.NavigationState.STOPPED) {
            stopNavigation();
        }

        resetRouteView();
        viewModel.clearStatus();
    }

    private void resetRouteView()
    {
        // An open details dialog refers to the route being dropped, so it is dismissed.
        RouteDetailsFragment dialog = (RouteDetailsFragment) getParentFragmentManager().findFragmentByTag("RouteDetailsDialogFragment");
        if (dialog != null) {
            dialog.dismiss();
        }
        requireView().setVisibility(View.GONE);
        clearRouteHighlight();
        // clearPositionMarker sets the id to 0 first, so showRoutePanel below skips its marker
        // step.
        clearPositionMarker();
        showRoutePanel();

        // route becomes null only after the map objects are cleared. After this, onRegionsLoaded
        // skips its update and the next SUCCESS is accepted.
        route = null;
        binding.routeDetailsBinding.segmentsView.scrollToPosition(0);
        routeSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void startNavigationIfReady()
    {
        LocationTracker locationTracker = LocationTracker.getInstance(getActivity());
        // With GPS on, navigation starts at once; otherwise the helper asks for location settings.
        if (locationTracker.isGpsEnabled()) {
            startNavigation();
        } else {
            navigationPermissionHelper.requestLocationSettings();
        }
    }

    public void focusRouteStartAndCollapse()
    {
        // Public entry point that also collapses the route sheet before moving the camera.
        focusRouteStart(true);
    }

    private void focusRouteStart(boolean collapseSheet)
    {
        if (collapseSheet) {
            routeSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        MapFragment mapFragment = ((MapActivity) requireActivity()).getMapFragment();
        // Requires routeHighlightId to name a drawn polyline with at least one point, which
        // bindRouteDetails provides.
        LatLng startPoint = mapFragment.getPolylineOptions(routeHighlightId).getPoints().get(0);
        mapFragment.moveCameraTo(startPoint);
    }

    private void startNavigation()
    {
        // If navigation is already running, a second start only collapses the sheet.
        if (navigationService != null && navigationService.getState() != NavigationService.NavigationState.STOPPED) {
            routeSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return;
        }

        try {
            // A RuntimeException thrown here skips switchToNavigation, so the UI changes only
            // after the service has accepted the route.
            navigationService.startNavigation(route);
            switchToNavigation(false);
        } catch (RuntimeException e) {
            Logger.logThrowableWithMessage(e, "cannot start navigation");
        }
    }

    /**
     * Hides the toolbar, shows the navigation fragment and locks the screen in portrait.
     */
    private void switchToNavigation(boolean resuming)
    {
        // resuming is true when called from onServiceConnected and false from startNavigation.
        ToolbarFragment toolbarFragment = (ToolbarFragment) getParentFragmentManager().findFragmentById(R.id.toolbar_fragment);
        if (toolbarFragment != null && toolbarFragment.isAdded()) {
            // finishRoute is called only on an attached toolbar; the hide below needs only a
            // non-null fragment.
            toolbarFragment.finishRoute();
        }

        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        if (toolbarFragment != null) {
            transaction.hide(toolbarFragment);
        }

        // The tag check avoids adding a second NavigationFragment when navigation is resumed.
        if (getParentFragmentManager().findFragmentByTag("NavigationFragment") == null) {
            transaction.add(R.id.map_wrapper, new NavigationFragment(), "NavigationFragment");
        }

        // commit is asynchronous, so the fragment changes take effect after this method returns.
        transaction.commit();
        updateNavigationInfo();
        // A peek height of 0 hides the route sheet entirely during navigation; stopNavigation
        // restores it from resources.
        routeSheetBehavior.setPeekHeight(0);

        // When resuming, the sheet state and map mode are left as they were.
        if (!resuming) {
            routeSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            ((MapActivity) requireActivity()).getMapFragment().setMapMode(MapFragment.MapMode.COMPASS);
        }

        ((MapActivity) requireActivity()).lockDrawer();
        // Portrait is held until stopNavigation sets the orientation back to UNSPECIFIED.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        de.greenrobot.event.EventBus.getDefault().post(new TrackStateChangedEvent());
    }

    @Override
    public void onNavigationUpdate(NavigationService.NavigationState state, NavigationService.NavigationProgress data)
    {
        // Service updates can arrive after the fragment is detached, and the update below needs
        // its resources and activity.
        if (!isAdded()) {
            return;
        }

        // The state and progress arguments are not used; the panel reads fresh values from the
        // service.
        updateNavigationInfo();
    }

    /**
     * The navigation panel's ascent/descent views, assigned in onCreateView.
     */
    private TextView navDescentView;
    private TextView navAscentView;

    private void updateNavigationInfo()
    {
        Context context = binding.routeNavigationBinding.getRoot().getContext();

        // The panel is shown only while bound to a service whose state is not STOPPED.
        boolean visible = navigationService != null && navigationService.getState() != NavigationService.NavigationState.STOPPED;
        binding.routeNavigationBinding.getRoot().setVisibility(visible ? View.VISIBLE : View.GONE);

        if (visible) {
            NavigationService.NavigationProgress progress = navigationService.getProgress();
            int remainingMinutes = progress.getRemainingTime();
            // Arrival clock time is now plus the remaining minutes. Example: 90 minutes adds
            // 5,400,000 ms. The long literal keeps the product in long arithmetic.
            long arrivalTime = new Date().getTime() + remainingMinutes * 60000L;

            binding.routeNavigationBinding.timeView.setText(FormatUtils.formatTime(context, remainingMinutes));
            binding.routeNavigationBinding.distanceView.setText(FormatUtils.formatShortDistance(context, progress.getRemainingDistance()));
            binding.routeNavigationBinding.endTimeView.setText(FormatUtils.formatClock(arrivalTime));

            navAscentView.setText(FormatUtils.formatElevationChange(context, progress.getRemainingAscent()));
            navDescentView.setText(FormatUtils.formatElevationChange(context, progress.getRemainingDescent()));
        }
    }

    /** Expands the elevation profile sheet and locks the route sheet. */
    private void showNavigationPanel()
    {
        binding.showProfileButton.setVisibility(View.GONE);
        binding.hideProfileButton.setVisibility(View.VISIBLE);
        // MapActivity has no panel fragment with a collapse(), so nothing is collapsed here.
        // ((MapActivity) requireActivity()).getPanelFragment().collapse();
        profileSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // The route sheet cannot be dragged while the profile is open; showRoutePanel turns
        // swiping back on.
        routeSheetBehavior.setSwipeEnabled(false);
    }

    private GpxExporter.ExportWriter createGpxSource()
    {
        // Wraps the current route; called by the exporter at export time.
        return new RouteExportSource(route);
    }

    private void showGotDetailsDialog()
    {
        GotDetailsDialogFragment dialog = new GotDetailsDialogFragment();
        // The dialog is shown from the parent fragment manager under its own tag.
        dialog.show(getParentFragmentManager(), "GotDetailsDialogFragment");
    }

    private void showStopNavigationDialog()
    {
        // Shows only the confirmation; stopping goes through the public stopNavigation.
        StopNavigationDialogFragment dialog = StopNavigationDialogFragment.newInstance(null);
        dialog.show(getParentFragmentManager(), "StopNavigationDialogFragment");
        Analytics.getInstance(getContext()).logEvent(AnalyticsEvent.SHOW_STOP_NAVIGATION_DIALOG);
    }

    public void stopNavigation()
    {
        try {
            // A RuntimeException from the service or from the transaction skips every restoration
            // step after it and is only logged.
            navigationService.stopNavigation();

            // Shows the toolbar again and removes the navigation fragment.
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction()
                    .show(getParentFragmentManager().findFragmentById(R.id.toolbar_fragment));

            // The tag lookup avoids a remove call when no NavigationFragment was added.
            if (getParentFragmentManager().findFragmentByTag("NavigationFragment") != null) {
                transaction.remove(getParentFragmentManager().findFragmentByTag("NavigationFragment"));
            }

            transaction.commit();

            updateNavigationInfo();
            // Restores the peek height that switchToNavigation set to 0.
            routeSheetBehavior.setPeekHeight((int)getResources().getDimension(R.dimen.route_details_bottom_sheet_height));
            ((MapActivity) requireActivity()).getMapFragment().setMapMode(MapFragment.MapMode.NORMAL);
            ((MapActivity) requireActivity()).unlockDrawer();
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            de.greenrobot.event.EventBus.getDefault().post(new TrackStateChangedEvent());
        } catch (RuntimeException e) {
            Logger.logThrowableWithMessage(e, "cannot stop navigation");
        }
    }

    public boolean handleBackPressed()
    {
        // Returns true when the back press is consumed: during navigation it opens the stop dialog
        // instead of leaving.
        if (navigationService != null && navigationService.getState() != NavigationService.NavigationState.STOPPED) {
            EventProperties properties = EventProperties.of("button", "back");
            Analytics.getInstance(getContext()).logEvent(AnalyticsEvent.CLICK_STOP_NAVIGATION, properties);
            showStopNavigationDialog();
            return true;
        }

        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Only the route query is saved, not the entity. onActivityCreated reloads the route from
        // it, and nothing is saved when no route is shown.
        if (route != null) {
            outState.putParcelable("state:route_query", route.getRouteQuery());
        }
    }

    @Override
    public void onDestroyView()
    {
        // The profile listener is detached before binding is cleared, so no position callback
        // arrives after the view is gone.
        binding.routeProfileBinding.elevationProfile.setOnPositionChangeListener(null);
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Binding here and unbinding in onStop keep each bind paired with one unbind.
        bindNavigationService();
    }

    @Override
    public void onStop()
    {
        // Unbinding happens before super.onStop, while the activity is still available.
        unbindNavigationService();
        super.onStop();
    }

    @Override
    public void onPhotoSelected(Photo photo)
    {
        // Updates the route in memory and refreshes the photo; only a route with a non-zero id is
        // also written to storage.
        route.setSamplePhoto(photo);
        updateSamplePhoto();

        // Updates persistent photo if already saved
        if (route.getId() != 0L) {
            RouteOperations.updateRoute(samplePhotoWrapper.getContext(), route);
        }
    }

    /**
     * One connection object is reused for every bind and unbind pair.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // If the connection arrives after the fragment dropped below STARTED, onStop found
            // navigationService null and did not unbind. This block unbinds and keeps no
            // reference.
            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                if (getContext() != null) {
                    getContext().unbindService(this);
                }

                return;
            }

            // The LocalBinder cast gives direct access to the service object.
            navigationService = ((NavigationService.LocalBinder) service).getService();

            // The navigation fragment is still shown while the service has stopped, so its state is restored.
            if (getParentFragmentManager().findFragmentByTag("NavigationFragment") != null
                    && navigationService.getState() == NavigationService.NavigationState.STOPPED)
            {
                navigationService.logDebug("route fragment, restore service state");
                // A NavigationFragment that still exists with a STOPPED service means navigation
                // was running, so the service is asked to restore its state before being read
                // below.
                navigationService.restoreState("RouteFragment");
            }

            // Registered before the state check, so updates from a resumed navigation reach
            // onNavigationUpdate.
            navigationService.addListener(RouteFragment.this);

            if (navigationService.getState() != NavigationService.NavigationState.STOPPED) {
                // Hands the navigated route to the view model, so it arrives through
                // onRouteResource like any loaded route.
                viewModel.loadRouteEntity(navigationService.getRoute().getRouteQuery(), navigationService.getRoute());

                try {
                    // true keeps the current sheet state and map mode. An IllegalStateException
                    // from the fragment transaction is logged and navigation continues without its
                    // view.
                    switchToNavigation(true);
                } catch (IllegalStateException e) {
                    Logger.logThrowableWithMessage(e, "cannot init navigation view");
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            // Clears the reference so no navigation check uses a service whose connection was
            // lost.
            if (navigationService != null) {
                navigationService.removeListener(RouteFragment.this);
                navigationService = null;
            }
        }
    };

    private void bindNavigationService()
    {
        Intent intent = new Intent(getActivity(), NavigationService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The result arrives later in
        // onServiceConnected.
        requireActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindNavigationService()
    {
        // Only unbinds once connected. If the connection is still pending, onServiceConnected sees
        // the stopped lifecycle and unbinds itself.
        if (navigationService != null) {
            requireActivity().unbindService(this.serviceConnection);
            navigationService.removeListener(this);
            navigationService = null;
        }
    }

    @Override
    public void onPositionChanged(LatLng point)
    {
        // The marker is created on the first position report and starts visible only if the
        // profile sheet is expanded. Later reports only move it.
        if (positionMarkerId == 0) {
            Bitmap markerBitmap = BitmapUtils.fromDrawable(getResources(), R.drawable.map_profile_indicator);
            // The marker is flat and anchored at its center; zIndex 500 draws it above the route
            // highlight at 100.
            positionMarkerId = ((MapActivity) requireActivity()).getMapFragment()
                    .addMarker(new MarkerOptions().position(point)
                            .flat(true)
                            .visible(profileSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                            .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
                            .zIndex(500)
                            .anchor(0.5f, 0.5f), null);
        }

        ((MapActivity) requireActivity()).getMapFragment()
                .setMarkerPosition(positionMarkerId, point);
    }

    private void clearPositionMarker()
    {
        if (positionMarkerId != 0) {
            ((MapActivity) requireActivity()).getMapFragment()
                    .hideMarker(positionMarkerId);
            // Resetting to 0 makes the next onPositionChanged create a new marker.
            positionMarkerId = 0;
        }
    }

}
