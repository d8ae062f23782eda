/*
 * Shows the navigation panel over the map and keeps it in step with NavigationService. onStart
 * binds to the service and onStop unbinds; once connected, the fragment builds a
 * NavigationPagerAdapter over the service's progress and registers itself for updates. Each
 * onNavigationUpdate switches between three panels (pending start, segment pager, success) and
 * moves a navigation arrow marker that lives in MapActivity's map fragment. The arrow is created
 * in onCreateView and hidden in onDestroyView. When the user pages to a segment by hand,
 * mapDetached stops updates from moving the pager until recenterMap clears it.
 */
package pl.meltadex.app.navigation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Animatable;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.binding.NavigationBinding;
import app.location.LocationTracker;
import app.route.SegmentData;
import app.tracking.Analytics;
import app.permission.FormatUtils;
import app.permission.NetworkUtils;

import java.util.Locale;

import pl.meltadex.app.MapActivity;
import pl.meltadex.app.R;

public class NavigationFragment extends Fragment implements ViewPager.OnPageChangeListener, NavigationService.NavigationListener {

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A connection arriving while isAdded() is false is ignored, so no adapter is built and no
            // listener is registered.
            if (!isAdded()) {
                return;
            }

            // The cast needs the binder to be NavigationService.LocalBinder, which is what the
            // bind request in bindNavigationService is expected to return.
            navigationService = ((NavigationService.LocalBinder)service).getService();
            // The state is checked again after restoring because restoreState can leave it
            // STOPPED; in that case no adapter is attached and no listener is registered.
            if (navigationService.getState() == NavigationService.NavigationState.STOPPED) {
                navigationService.logDebug("navigation fragment, restore service state");
                navigationService.restoreState("NavigationFragment");
            }

            if (navigationService.getState() != NavigationService.NavigationState.STOPPED) {
                // The adapter is built once with the progress at that moment and is kept across
                // reconnects; STARTED updates later hand it fresh progress.
                if (adapter == null) {
                    adapter = new NavigationPagerAdapter(navigationService.getProgress());
                    adapter.setItemClickListener(view -> NavigationFragment.this.centerOnCurrentSegment(view));
                }
                // After the view is recreated, the new ViewPager has no adapter, so this branch
                // runs again. The identity check stops the fragment being added as a page listener
                // twice to the same pager, which would call onPageSelected twice per change.
                if (binding.segmentsViewPager.getAdapter() != adapter) {
                    binding.segmentsViewPager.setAdapter(adapter);
                    binding.segmentsViewPager.addOnPageChangeListener(NavigationFragment.this);
                }

                // Registration comes last so that STARTED updates, which call adapter.setProgress,
                // only arrive after the adapter exists.
                navigationService.registerListener(NavigationFragment.this, true);
            } else {
                navigationService.logDebug("navigation fragment, restore service state failed");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (navigationService != null) {
                navigationService.removeListener(NavigationFragment.this);
                navigationService = null;
            }
        }
    };

    /**
     * Null while unbound. Every click handler below dereferences it without a check.
     */
    public NavigationService navigationService;
    public NavigationBinding binding;
    public NavigationPagerAdapter adapter;
    /**
     * mapDetached is set when the user picks a segment and cleared by recenterMap. userScrolling
     * runs from drag start to idle, or is set by the prev/next buttons.
     */
    public boolean mapDetached, userScrolling;
    /**
     * Id returned by the map fragment's addMarker in onCreateView, used for every later move,
     * rotation or hide.
     */
    public int navigationMarkerId;

    private void bindNavigationService() {
        Intent intent = new Intent(getActivity(), NavigationService.class);
        requireActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindNavigationService() {
        // Always unbinds; the listener is removed only once a service has been obtained.
        requireActivity().unbindService(serviceConnection);
        if (navigationService != null) {
            navigationService.removeListener(NavigationFragment.this);
            navigationService = null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Nothing to be done
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // SCROLL_STATE_SETTLING leaves the flag as it is, so a drag that settles on a new page
        // still counts as the user's when onPageSelected fires.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            userScrolling = true;
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            userScrolling = false;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // With 4 pages, position 0 hides prev, and position 3 (since 3 < 3 is false) hides next.
        binding.prevSegmentButton.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        binding.nextSegmentButton.setVisibility(position < adapter.getCount() - 1 ?  View.VISIBLE : View.GONE);

        // Programmatic page changes from onNavigationUpdate arrive with userScrolling false, so
        // only user changes move the camera and detach the map.
        if (userScrolling) {
            centerOnPoint(navigationService.getProgress().getSegments().get(position));
            mapDetached = true;

            int maxIndex = adapter.getCount();
            // The label is 1-based over the page count, so position 0 of 4 pages reports "1/4".
            EventProperties properties = EventProperties.of("segment", String.format(Locale.US, "%d/%d", position + 1, maxIndex));
            Analytics.getInstance(getActivity()).track(AnalyticsEvent.CHANGE_NAVIGATION_SEGMENT, properties);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Puts the arrow at the last known fix right away instead of waiting for the next service
        // update.
        Location location = LocationTracker.getInstance(getActivity()).getLastLocation();
        if (location != null) {
            ((MapActivity) requireActivity()).getMapFragment().setMarkerPosition(navigationMarkerId, new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        bindNavigationService();
    }

    @Override
    public void onStop() {
        // Unbinds before super.onStop(), while requireActivity() is still used for unbindService.
        unbindNavigationService();

        super.onStop();
    }

    @Override
    public void onNavigationUpdate(NavigationService.NavigationState state, NavigationService.NavigationProgress progress) {

        // Updates arriving while isAdded() is false are dropped entirely, including marker moves.
        if (!isAdded()) {
            return;
        }

        switch (state) {
            case PENDING:
                // A negative distance leaves the label's previous text unchanged.
                if (progress.getDistanceToStart() >= 0) {
                    binding.distanceLabel.setText(getResources().getString(R.string.external_navigation_distance, FormatUtils.formatShortDistance(getActivity(), progress.getDistanceToStart())));
                }

                binding.nodeNameLabel.setText(getResources().getString(R.string.external_navigation_to_start, progress.getSegments().get(0).getNodeName()));

                // If no app resolves the external intent, the external button keeps whatever
                // visibility it already had.
                if (progress.isOnTrack()) {
                    binding.startNowButton.setVisibility(View.VISIBLE);
                    binding.startExternalNavigationButton.setVisibility(View.GONE);
                } else {
                    binding.startNowButton.setVisibility(View.GONE);
                    // Disable if there is no suitable navigation app
                    if (createExternalNavigationIntent().resolveActivity(requireActivity().getPackageManager()) != null) {
                        binding.startExternalNavigationButton.setVisibility(View.VISIBLE);
                    }
                }

                binding.externalNavigationWrapper.setVisibility(View.VISIBLE);
                binding.segmentsWrapper.setVisibility(View.GONE);
                binding.successWrapper.setVisibility(View.GONE);
                break;

            case STARTED:
                // The adapter takes the service's current progress rather than the progress
                // argument. notifyDataSetChanged makes the pager call getItemPosition, which
                // rebinds every live page.
                adapter.setProgress(navigationService.getProgress());
                adapter.notifyDataSetChanged();

                if (!mapDetached) {
                    // setCurrentItem with the item already shown fires no onPageSelected, so the
                    // else branch calls it directly.
                    if (binding.segmentsViewPager.getCurrentItem() != navigationService.getProgress().getSegmentIndex()) {
                        binding.segmentsViewPager.setCurrentItem(navigationService.getProgress().getSegmentIndex());
                    } else {
                        // User may have moved to another segment, ensure buttons are valid
                        onPageSelected(navigationService.getProgress().getSegmentIndex());
                    }
                }

                binding.backOnTrackLabel.setVisibility((progress.isOnTrack()) ? View.GONE : View.VISIBLE);

                if (!progress.isOnTrack()) {
                    binding.backOnTrackLabel.setText(getString(R.string.navigation_back_on_track, FormatUtils.formatShortDistance(getActivity(), progress.getDistanceFromTrack())));
                }

                binding.startNowButton.setVisibility(View.GONE);
                binding.externalNavigationWrapper.setVisibility(View.GONE);
                binding.segmentsWrapper.setVisibility(View.VISIBLE);
                binding.successWrapper.setVisibility(View.GONE);
                break;

            case COMPLETED:
                // The success panel names the node of the last segment, the route's destination.
                binding.successNodeNameLabel.setText(progress.getSegments().get(progress.getSegments().size() - 1).getNodeName());
                binding.backOnTrackLabel.setVisibility(View.GONE);
                binding.startNowButton.setVisibility(View.GONE);
                binding.externalNavigationWrapper.setVisibility(View.GONE);
                binding.segmentsWrapper.setVisibility(View.GONE);
                binding.successWrapper.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

        // Runs for every state, including PENDING and COMPLETED, so the arrow tracks each update's
        // location and heading.
        if (progress.getLocation() != null) {
            ((MapActivity) requireActivity()).getMapFragment().setMarkerPosition(navigationMarkerId, progress.getLocation());
            ((MapActivity) requireActivity()).getMapFragment().setMarkerRotation(navigationMarkerId, (float) progress.getHeading());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = NavigationBinding.inflate(inflater, container, false);

        binding.prevSegmentButton.setOnClickListener(view -> onPreviousSegmentClick(view));
        binding.nextSegmentButton.setOnClickListener(view -> onNextSegmentClick(view));
        binding.externalNavigationWrapper.setOnClickListener(view -> onStartClick(view));
        binding.successWrapper.setOnClickListener(view -> onEndClick(view));
        binding.successImage.setOnClickListener(view -> onIconFlapClick(view));
        binding.startNowButton.setOnClickListener(view -> onStartNowClick(view));
        binding.startExternalNavigationButton.setOnClickListener(view -> onExternalNavigationClick(view));

        // The arrow starts at 0,0 until a location arrives. The default location marker is hidden
        // while this view exists; onDestroyView() removes the arrow and shows the default marker again.
        navigationMarkerId = ((MapActivity) requireActivity()).getMapFragment().addMarker(
                new MarkerOptions()
                        .position(new LatLng(0, 0))
                        .flat(true)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_navigation_arrow))
                        .zIndex(900)
                        .anchor(0.5f, 0.5f),
                null
        );

        ((MapActivity) requireActivity()).getMapFragment().setLocationMarkerVisible(false);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        ((MapActivity) requireActivity()).getMapFragment().hideMarker(navigationMarkerId);
        ((MapActivity) requireActivity()).getMapFragment().setLocationMarkerVisible(true);

        super.onDestroyView();

        // binding stays null until the next onCreateView, while the service may still be bound.
        binding = null;
    }

    public void recenterMap() {
        // "recenter" is in fact "revert to segment"
        binding.segmentsViewPager.setCurrentItem(navigationService.getProgress().getSegmentIndex());
        // Clearing the flag lets the next STARTED update keep the pager on the service's segment
        // again.
        mapDetached = false;

        Analytics.getInstance(getActivity()).track(AnalyticsEvent.CLICK_NAVIGATION_CENTER_MAP);
    }

    /**
     * Move map to the location of a specific segment
     */
    public final void centerOnPoint(SegmentData segment) {
        ((MapActivity) requireActivity()).getMapFragment().animateCameraTo(new LatLng(segment.getLatitude(), segment.getLongitude()));
    }

    public final Intent createExternalNavigationIntent() {
        // Targets the first segment's coordinates, the start of the route.
        return NetworkUtils.navigationIntent(navigationService.getProgress().getSegments().get(0).getLatitude(), navigationService.getProgress().getSegments().get(0).getLongitude());
    }

    public final void onEndClick(View view) {
        // Centres on the last segment, matching the destination shown in the success panel.
        centerOnPoint(navigationService.getProgress().getSegments().get(navigationService.getProgress().getSegments().size() - 1));
    }

    public final void onStartClick(View view) {
        centerOnPoint(navigationService.getProgress().getSegments().get(0));
    }

    public final void onExternalNavigationClick(View view) {
        Intent intent = createExternalNavigationIntent();
        // Analytics is tracked even when no app can handle the intent.
        if (intent.resolveActivity(requireActivity().getPackageManager()) != null) {
            startActivity(intent);
        }

        EventProperties properties = EventProperties.of("view", "NavigationFragment");
        Analytics.getInstance(getActivity()).track(AnalyticsEvent.CLICK_START_EXTERNAL_NAVIGATION, properties);
    }

    public final void onStartNowClick(View view) {
        Analytics.getInstance(getActivity()).track(AnalyticsEvent.CLICK_NAVIGATION_START_NOW);
        navigationService.activatePendingNavigation();
    }

    public final void onNextSegmentClick(View view) {
        // Marked as a user change so onPageSelected centers the map and detaches it. ViewPager clamps
        // out-of-range items, and the buttons are hidden at the ends.
        userScrolling = true;
        // Page p describes segment p, so moving one page moves the camera to the next segment's
        // coordinates.
        binding.segmentsViewPager.setCurrentItem(binding.segmentsViewPager.getCurrentItem() + 1);
    }

    public final void onPreviousSegmentClick(View view) {
        userScrolling = true;
        binding.segmentsViewPager.setCurrentItem(binding.segmentsViewPager.getCurrentItem() - 1);
    }

    public final void onIconFlapClick(View view) {
        // The view tag counts taps and starts at 0 on the first tap.
        if (view.getTag() == null) {
            view.setTag(0);
        }

        // Allow the animation once for every third tap
        view.setTag((int)view.getTag() + 1);
        // Taps 1 and 2 only raise the count; tap 3 reaches 3, starts the drawable's animation and
        // resets to 0. The cast requires the image's drawable to be Animatable.
        if ((int)view.getTag() == 3) {
            ((Animatable)((ImageView) view).getDrawable()).start();
            view.setTag(0);

            Analytics.getInstance(getActivity()).track(AnalyticsEvent.NAVIGATION_SUCCESS_FLAPPING);
        }
    }

    /**
     * Recenter view on currently selected segment
     */
    public final void centerOnCurrentSegment(View view) {
        // Pager position p maps directly to segment p, the segment page p describes.
        centerOnPoint(navigationService.getProgress().getSegments().get(binding.segmentsViewPager.getCurrentItem()));
    }
}
