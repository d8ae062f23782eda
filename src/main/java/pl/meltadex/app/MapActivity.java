/*
 * Hosts the main map screen. It wires together the map, toolbar and route fragments, the
 * navigation drawer and account state, and passes the launch intent and each new intent through
 * handleIntent. onCreate inflates the layout and sets initialized only when that succeeds; it then
 * looks up the fragments and handles the launch intent. onNewIntent and the search callback feed
 * later intents into the same method, which hands deep links to handleUri and from there to
 * handleRouteUri, the map fragment, the route view model or a node dialog. The initialized flag
 * guards the intent handler, back handling, resume and EventBus registration, because the fragment
 * fields stay null when startup aborts.
 */
package pl.meltadex.app;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import app.tracking.Analytics;
import services.ConsentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.binding.MapActivityBinding;

import de.greenrobot.event.EventBus;

import app.domain.AccountsChangedEvent;
import app.domain.PrivacyConsentRevokedEvent;
import app.domain.TimestampFlag;

import helpers.FeedbackDialog;
import helpers.ListenerRegistry;
import helpers.SearchHistoryRecorder;

import hotchemi.android.rate.AppRate;

import app.core.Logger;

import app.route.StopNavigationDialogFragment;

import pl.meltadex.app.nodes.NodeDialogFragment;

import pl.meltadex.app.ads.HuqConsentHelper;
import pl.meltadex.app.ads.TcfConsent;
import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.api.DistantNode;
import pl.meltadex.app.api.Node;
import pl.meltadex.app.api.User;
import pl.meltadex.app.map.GeoUtils;
import pl.meltadex.app.map.MapFragment;
import pl.meltadex.app.offline.DownloadMapsActivity;
import pl.meltadex.app.premium.PremiumActivity;
import pl.meltadex.app.routes.RouteFragment;
import pl.meltadex.app.routes.RouteQuery;
import pl.meltadex.app.routes.RouteViewModel;
import pl.meltadex.app.routes.RoutesActivity;
import pl.meltadex.app.settings.SettingsActivity;
import pl.meltadex.app.sync.AccountAuthenticator;
import pl.meltadex.app.tracks.TracksActivity;

import premium.PremiumFeatures;

import app.privacy.PrivacyConsentDialog;
import app.privacy.PrivacyConsentScheduler;

import app.offline.OfflineRegionManager;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;

import app.permission.AppUpdateHelper;
import app.permission.NetworkUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MapActivity extends AppCompatActivity implements
        com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener,
        Toolbar.OnMenuItemClickListener, OnAccountsUpdateListener {

    /**
     * Set while an error dialog raised by checkPlayServices is pending. onResume skips its check
     * while this is true. It is cleared when the dialog is dismissed or when request code 100
     * comes back in onActivityResult.
     */
    public boolean playServicesErrorShown = false;
    /**
     * True only once onCreate has inflated the layout. While false, the binding and fragment
     * fields may be null, so handleIntent, onBackPressed, onResume, onStart and onStop skip the
     * work that needs them.
     */
    public boolean initialized = false;

    /**
     * View binding for the drawer layout and the navigation view. It stays null if onCreate
     * returned before inflating.
     */
    public MapActivityBinding binding;

    public ToolbarFragment toolbarFragment;

    public MapFragment mapFragment;

    public ListenerRegistry mainMenuHelper;

    /**
     * Activity-scoped route view model. handleIntent and handleRouteUri push route loads and
     * searches into it.
     */
    public RouteViewModel routesViewModel;

    // Lets callbacks forward a follow-up intent to handleIntent.
    public static void dispatchIntent(MapActivity mapActivity, Intent intent) {
        mapActivity.handleIntent(intent);
    }

    /**
     * Asks Play services for its status. On anything but SUCCESS it logs the reason, sets
     * playServicesErrorShown and shows the resolution dialog. onResume calls it only when no such
     * dialog is pending.
     */
    public final void checkPlayServices() {
        int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        if (errorCode != ConnectionResult.SUCCESS) {
            Logger.debug("Google Play services error: %s", GoogleApiAvailability.getInstance()
                    .getErrorString(errorCode));

            playServicesErrorShown = true;

            showPlayServicesError(errorCode);
        }
    }

    public MapFragment getMapFragment() {
        return mapFragment;
    }

    public ListenerRegistry getMainMenuHelper() {
        return mainMenuHelper;
    }

    public ToolbarFragment getToolbarFragment() {
        return toolbarFragment;
    }

    public final void handleUri(Intent intent, Uri uri) {
        if (!"tracks-search".equals(uri.getScheme()) &&
                !"trailguide.example".equals(uri.getHost())) {
            return;
        }

        NodeDialogFragment nodeDialog = (NodeDialogFragment)getSupportFragmentManager().findFragmentByTag("NodeDialogFragment");
        if (nodeDialog != null) {
            nodeDialog.dismiss();
        }

        mapFragment.clearSelectedMarker();

        if ("tracks-search".equals(uri.getScheme()) && "route".equals(uri.getHost())) {
            handleRouteUri(uri);
        } else if ("tracks-search".equals(uri.getScheme()) && "premium".equals(uri.getHost())) {
            Intent premiumIntent = new Intent(this, PremiumActivity.class);
            premiumIntent.putExtra("intent:open_from_ad", true);
            startActivity(premiumIntent);
        } else if ("trailguide.example".equals(uri.getHost())) {
            // Paths are tested in order: "/", then the /node/, /coords/, /route and /region/
            // prefixes each take their own branch. Anything else falls through to the app-link
            // check at the end.
            if (uri.getPath().equals("/")) {
                Analytics.getInstance(this).logEvent(AnalyticsEvent.OPEN_APP_FROM_MAIN_PAGE_APP_INDEXING);
            } else if (uri.getPath().startsWith("/node/")) {
                // The last path segment becomes the search token for the node dialog and is also
                // logged as node_query.
                String token = uri.getLastPathSegment();
                EventProperties eventProperties = EventProperties.of("node_query", token);

                Analytics.getInstance(this).logEventWithProperties(AnalyticsEvent.OPEN_APP_FROM_NODE_APP_INDEXING,
                        eventProperties);

                showNodeDialog(token, null);
            } else if (uri.getPath().startsWith("/coords/")) {
                String query = uri.getLastPathSegment();

                // GeoUtils.parseLatLng parses the segment. A null segment or an unparseable one
                // leaves the map untouched.
                if (query != null) {
                    LatLng latLng = GeoUtils.parseLatLng(query);

                    if (latLng != null) {
                        Node node = new Node(latLng.latitude, latLng.longitude);

                        mapFragment.showNodeMarker(node, true);
                    }
                }
            } else if (uri.getPath().startsWith("/route")) {
                handleRouteUri(uri);
            } else if (uri.getPath().startsWith("/region/")) {
                // The last segment is split on commas, so /region/50.1,19.9 gives lat 50.1 and lon
                // 19.9. A segment without a comma throws IndexOutOfBoundsException on
                // coordsString[1], and a non-number throws NumberFormatException; both are logged
                // below instead of crashing.
                String[] coordsString = uri.getLastPathSegment().split(",");

                try {
                    double lat = Double.parseDouble(coordsString[0]);
                    double lon = Double.parseDouble(coordsString[1]);

                    mapFragment.moveCameraTo(new LatLng(lat, lon));

                    EventProperties eventProperties = EventProperties.of("region_coordinates",
                            TextUtils.join(",", coordsString));

                    Analytics.getInstance(this).logEventWithProperties(
                            AnalyticsEvent.OPEN_APP_FROM_REGION_APP_INDEXING, eventProperties);
                } catch (IndexOutOfBoundsException|NumberFormatException e) {
                    Logger.logThrowableWithMessage(e, "cannot parse region coordinates");
                }
            } else {
                // Other trailguide.example paths are opened only when the intent's action is the
                // app-link action built from the facebook_app_id resource. Even then, some
                // activity must be able to handle a plain ACTION_VIEW of the same URI.
                String facebookAction = String.format(Locale.US, "com.facebook.application.%s",
                        getString(R.string.facebook_app_id));

                if (facebookAction.equals(intent.getAction())) {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);

                    if (viewIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(viewIntent);
                    }
                }
            }
        }
    }

    /**
     * Central intent dispatcher; it does nothing until initialized. First it lets a running
     * navigation session intercept. An existing stop-navigation dialog takes the intent over. If
     * navigation is showing and the intent is not ACTION_MAIN, a new stop dialog is shown holding
     * the intent instead of acting on it. Otherwise the method branches on the action: search,
     * show a chosen result, a recorded track, a route or a region, start an update, or handle a
     * deep link.
     */
    public final void handleIntent(Intent intent) {
        if (!initialized) {
            return;
        }

        // The extra defaults to true, so every intent that does not set it to false goes through
        // the navigation check below. That includes the ACTION_VIEW intent built by the search
        // callback.
        if (intent.getBooleanExtra("intent:show_stop_navigation_dialog", true)) {
            StopNavigationDialogFragment stopDialog = (StopNavigationDialogFragment)getSupportFragmentManager()
                    .findFragmentByTag("StopNavigationDialogFragment");

            if (stopDialog != null) {
                // The open dialog keeps the newest intent and decides later what to do with it;
                // nothing else runs now.
                stopDialog.setIntentArgument(intent);
                return;
            } else if (!Intent.ACTION_MAIN.equals(intent.getAction()) && getSupportFragmentManager()
                    .findFragmentByTag("NavigationFragment") != null) {
                StopNavigationDialogFragment.newInstance(intent).show(getSupportFragmentManager(),
                    "StopNavigationDialogFragment");

                Analytics.getInstance(MapActivity.this).logEvent(AnalyticsEvent.SHOW_STOP_NAVIGATION_DIALOG);

                return;
            }
        }

        Logger.info("Handle intent with action %s", intent.getAction());

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            final String query = intent.getStringExtra(SearchManager.QUERY);

            final EventProperties queryProps = EventProperties.of("query", query);
            final Analytics analytics = Analytics.getInstance(this);

            analytics.logEventWithProperties(AnalyticsEvent.CLICK_SEARCH_BUTTON, queryProps);

            ApiService apiService = ApiService.Factory.createApiService();

            // The search request is sent only when a network is available; otherwise a long toast
            // is shown and no request is made.
            if (NetworkUtils.isNetworkAvailable(this)) {
                apiService.search(query, null, new Callback() {

                    @Override
                    public void success(Object result, Response response) {
                        onSearchResult((List<DistantNode>)result, response);
                    }
                    // Only an exact name match, ignoring case, navigates. With query "Lake" and a
                    // first result named "lake", an ACTION_VIEW intent is built carrying that
                    // result's toString as EXTRA_DATA_KEY and the query as USER_QUERY.
                    public void onSearchResult(List<DistantNode> searchResults, Response response) {
                        if (searchResults.size() > 0 &&
                                searchResults.get(0).getName().toLowerCase().equals(query.toLowerCase())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);

                            intent.putExtra(SearchManager.EXTRA_DATA_KEY, searchResults.get(0).toString());
                            intent.putExtra(SearchManager.USER_QUERY, query);

                            // Re-enters handleIntent with the built intent, so a typed query and a
                            // picked suggestion share the same ACTION_VIEW path.
                            MapActivity.dispatchIntent(MapActivity.this, intent);
                        } else {
                            // An empty result list, or a first result with a different name,
                            // counts as nothing found.
                            analytics.logEventWithProperties(AnalyticsEvent.NOTHING_FOUND_AFTER_SEARCH, queryProps);

                            Toast.makeText(MapActivity.this, R.string.toast_nothing_found,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Failures are only logged; the user sees no toast in this case.
                        Logger.logThrowableWithMessage(error, "cannot load search results for '" +
                                query + "'");
                    }
                });
            } else {
                Toast.makeText(this, getString(R.string.toast_no_internet_connection),
                        Toast.LENGTH_LONG).show();
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // A USER_QUERY extra marks a chosen search result. The EXTRA_DATA_KEY string is
            // decoded with Node.fromString and recorded in the search history with the node's name
            // and region, the user's query and the raw data. The node is then handed to the
            // toolbar fragment.
            if (intent.getExtras() != null && intent.getExtras().get(SearchManager.USER_QUERY) != null) {
                Analytics.getInstance(this).logEvent(AnalyticsEvent.USE_SEARCH);

                Object userQuery = intent.getExtras().get(SearchManager.USER_QUERY);
                String searchData = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
                Node node = Node.fromString(searchData);

                SearchHistoryRecorder searchHistoryRecorder = new SearchHistoryRecorder(this);
                searchHistoryRecorder.record(node.getName(), node.getRegion(), userQuery.toString(), searchData);

                toolbarFragment.onNodeSelected(node);
            } else if (intent.getData() != null) {
                handleUri(intent, intent.getData());
            }
        } else if ("pl.meltadex.app.show_user_track".equals(intent.getAction())) {
            // The track id defaults to -1 when the extra is missing. The toolbar gets the pending
            // name, falling back to the track_empty_name string for a null or empty name. A
            // TimestampFlag carrying the id and the new-track flag is posted on the default
            // EventBus.
            long trackId = intent.getLongExtra("pl.meltadex.app.user_track_id", -1L);
            String trackName = intent.getStringExtra("pl.meltadex.app.user_track_name");
            boolean isNewTrack = intent.getBooleanExtra("bundle:is_new_track", false);

            toolbarFragment.setPendingTrackName(TextUtils.isEmpty(trackName) ?
                    getString(R.string.track_empty_name) : trackName);

            EventBus.getDefault().post(new TimestampFlag(trackId, isNewTrack));
        } else if ("pl.meltadex.app.show_route".equals(intent.getAction())) {
            // Closes the toolbar menus before forcing the route view model to load the RouteQuery
            // passed in the intent.
            toolbarFragment.dismissToolbarMenus();

            routesViewModel.loadRouteForced(
                    (RouteQuery)intent.getParcelableExtra("pl.meltadex.app.route_query"), true);
        } else if ("pl.meltadex.app.show_region".equals(intent.getAction())) {
            // Switches the map to type 0 and centers it on the bounds' center at zoom level 10.
            // The intent must carry a bounds extra, because getCenter is called on it directly.
            LatLngBounds bounds = intent.getParcelableExtra("bounds");
            mapFragment.setMapType(0);
            mapFragment.moveCameraToZoom(bounds.getCenter(), 10);
        } else if ("intent:action_update".equals(intent.getAction())) {
            AppUpdateHelper.startUpdate(this);
        } else if (intent.getData() != null) {
            String facebookAction = String.format(Locale.US, "com.facebook.application.%s",
                    getString(R.string.facebook_app_id));

            if (facebookAction.equals(intent.getAction())) {
                handleUri(intent, intent.getData());
            }
        }

        // Replaces the activity's intent with a plain ACTION_MAIN one. A later getIntent() then no
        // longer returns the intent just handled, so it cannot be acted on twice.
        setIntent(new Intent(Intent.ACTION_MAIN, null, this, MapActivity.class));
    }

    /**
     * Turns a route URI into a route search. Without a q parameter, the last path segment is the
     * keyword: /route/ridge-walk searches for ridge-walk. With q, every query parameter name goes
     * into a TreeMap, sorted by name, with its first value: ?region=north&q=lake gives {q=lake,
     * region=north}. Both paths close the toolbar menus first and log the slug or the raw query
     * string.
     */
    public final void handleRouteUri(Uri uri) {
        if (uri.getQueryParameter("q") == null) {
            toolbarFragment.dismissToolbarMenus();

            routesViewModel.searchByKeyword(uri.getLastPathSegment());

            EventProperties eventProperties = EventProperties.of("slug", uri.getLastPathSegment());
            Analytics.getInstance(this).logEventWithProperties(AnalyticsEvent.OPEN_APP_FROM_ROUTE_APP_INDEXING,
                    eventProperties);
        } else {
            Map<String, Object> params = new TreeMap<>();

            for (String param : uri.getQueryParameterNames()) {
                params.put(param, uri.getQueryParameter(param));
            }

            toolbarFragment.dismissToolbarMenus();

            routesViewModel.searchByParams(params);

            EventProperties eventProperties = EventProperties.of("query", uri.getQuery());
            Analytics.getInstance(this).logEventWithProperties(AnalyticsEvent.OPEN_APP_FROM_ROUTE_APP_INDEXING,
                    eventProperties);
        }
    }

    /**
     * Maps the rate-dialog button to its analytics event; any other value is ignored.
     */
    public final void handleRateDialogResult(int result) {
        if (result == Dialog.BUTTON_POSITIVE) {
            Analytics.getInstance(this).logEvent(AnalyticsEvent.CLICK_RATE_THIS_APP_RATE_IT);
        } else if (result == Dialog.BUTTON_NEGATIVE) {
            Analytics.getInstance(this).logEvent(AnalyticsEvent.CLICK_RATE_THIS_APP_NO_THANKS);
        } else if (result == Dialog.BUTTON_NEUTRAL) {
            Analytics.getInstance(this).logEvent(AnalyticsEvent.CLICK_RATE_THIS_APP_REMIND_ME_LATER);
        }
    }

    /**
     * Dismissing the Play services dialog clears the pending flag and finishes the activity, so
     * the user does not stay on a map without Play services.
     */
    public final void onPlayServicesDialogDismissed(DialogInterface dialog) {
        playServicesErrorShown = false;

        finish();
    }

    /**
     * Locks the drawer closed so it cannot be swiped open; unlockDrawer undoes this.
     */
    public void lockDrawer() {
        binding.drawerLayout.setDrawerLockMode(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Runs only with stored consent. It sets up the rating library with thresholds of 7 days since
     * install and 4 launches, and monitor() counts this launch. The dialog itself is offered only
     * when neither TcfConsent nor HuqConsentHelper reports a consent prompt to show, so the two
     * dialogs do not stack. The library shows nothing if its thresholds are not met.
     */
    public final void showRatingPrompt() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR &&
                ConsentManager.getInstance(this).hasConsent()) {
            AppRate.with(this)
                .setInstallDays(7)
                .setLaunchTimes(4)
                .setOnClickButtonListener(which -> handleRateDialogResult(which))
                .monitor();

            if (!TcfConsent.shouldShowConsentDialog(this) &&
                    !HuqConsentHelper.shouldAskConsent(this)) {
                AppRate.showRateDialogIfMeetsConditions(this);
            }
        }
    }

    /**
     * Shows the resolution dialog with request code 100, which onActivityResult watches for, and
     * hooks its dismissal to onPlayServicesDialogDismissed. The logged status is read again from
     * isGooglePlayServicesAvailable, so it can differ from errorCode, for example when onCreate
     * passes SERVICE_INVALID.
     */
    public final void showPlayServicesError(int errorCode) {
        Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, 100);
        errorDialog.setOnDismissListener(dialog -> onPlayServicesDialogDismissed(dialog));
        errorDialog.show();

        EventProperties eventProperties = EventProperties.of("google_play_services_status",
                GoogleApiAvailability.getInstance().getErrorString(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)));

        Analytics.getInstance(this).logEventWithProperties(AnalyticsEvent.SHOW_GOOGLE_PLAY_SERVICES_ERROR_DIALOG,
                eventProperties);
    }

    /**
     * Showing a fragment after state is saved throws IllegalStateException, so in that case the
     * dialog is simply skipped. searchToken and node may each be null; the event records the node
     * name only when a node is given.
     */
    public void showNodeDialog(String searchToken, Node node) {
        if (getSupportFragmentManager().isStateSaved()) {
            return;
        }

        NodeDialogFragment.newInstance(searchToken, node).show(getSupportFragmentManager(), "NodeDialogFragment");

        EventProperties eventProperties = EventProperties.of("node_name", node != null ? node.getName() : null,
                                                             "slug", searchToken);
        Analytics.getInstance(this).logEventWithProperties(AnalyticsEvent.OPEN_NODE_DIALOG, eventProperties);
    }

    /**
     * Posts a one-time, low-priority notification on the updates channel that opens the premium
     * screen. On Android 13 and later it returns without POST_NOTIFICATIONS permission and leaves
     * the flag untouched, so a later start can still post it. Otherwise the flag in this
     * activity's private preferences is set to false even if no notification manager was
     * available, and the notification never repeats.
     */
    public final void showWhatsNewNotification() {
        int notificationId = 102;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (getPreferences(Context.MODE_PRIVATE).getBoolean("show_what_is_new_notification", true)) {
            // FLAG_IMMUTABLE exists only from Android 6, hence the version check; older versions
            // pass no flags.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0, new Intent(this, PremiumActivity.class), Build.VERSION.SDK_INT >=
                    Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

            NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "updates")
                    .setTicker(getResources().getString(R.string.what_is_new_notification_ticker))
                    .setContentTitle(getResources().getString(R.string.what_is_new_notification_title))
                    .setContentText(getResources().getString(R.string.what_is_new_notification_content))
                    .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.ic_tracks_search_white_24dp)
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        .setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager)getSystemService(Context
                    .NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                notificationManager.notify(notificationId, notificationBuilder.build());
            }

            SharedPreferences.Editor preferencesEditor = getPreferences(Context.MODE_PRIVATE).edit();
            preferencesEditor.putBoolean("show_what_is_new_notification", false);
            preferencesEditor.apply();
        }
    }

    public void unlockDrawer() {
        binding.drawerLayout.setDrawerLockMode(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Each drawer item starts its screen or dialog and logs its analytics event. Unknown ids do
     * nothing, but the drawer is closed for every item. Returning false keeps the tapped item from
     * being shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();

        if (itemId == R.id.action_premium) {
            startActivity(new Intent(this, PremiumActivity.class));

            Analytics.getInstance(this).logEvent(AnalyticsEvent.CLICK_PREMIUM);
        } else if (itemId == R.id.action_maps_offline) {
            // Offline maps are gated on premium. Premium users get the download screen with the
            // map's visible bounds and source "menu". Others get the premium screen scrolled to
            // the offline section. The click is logged either way.
            if (PremiumFeatures.INSTANCE.isPremium()) {
                Intent offlineMapIntent = new Intent(this, DownloadMapsActivity.class);
                offlineMapIntent.putExtra("intent:bounds", mapFragment
                        .getVisibleBounds());
                offlineMapIntent.putExtra("intent:source", "menu");

                startActivity(offlineMapIntent);
            } else {
                Intent premiumIntent = new Intent(this, PremiumActivity.class);
                premiumIntent.putExtra("intent:scroll_to_offline", true);

                startActivity(premiumIntent);
            }

            Analytics.getInstance(this).logEvent(AnalyticsEvent.CLICK_OFFLINE_MAPS_MENU);
        } else if (itemId == R.id.action_saved_routes) {
            startActivity(new Intent(this, RoutesActivity.class));

            Analytics.getInstance(this).logEvent(AnalyticsEvent.CLICK_SAVED_ROUTES);
        } else if (itemId == R.id.action_recorded_tracks) {
            startActivity(new Intent(this, TracksActivity.class));

            Analytics.getInstance(this).logEvent(AnalyticsEvent.CLICK_MY_TRACKS);
        } else if (itemId == R.id.action_send_feedback) {
            new FeedbackDialog().show(getSupportFragmentManager(), "SendFeedbackDialogFragment");

            Analytics.getInstance(this).logEvent(AnalyticsEvent.CLICK_SEND_FEEDBACK);
        } else if (itemId == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));

            Analytics.getInstance(this).logEvent(AnalyticsEvent.CLICK_ABOUT_APP);
        } else if (itemId == R.id.action_settings) {
            Intent preferencesIntent = new Intent(this, SettingsActivity.class);
            startActivity(preferencesIntent);

            EventProperties eventProperties = EventProperties.of("view", "MapActivity");
            Analytics.getInstance(this).logEventWithProperties(AnalyticsEvent.CLICK_SETTINGS, eventProperties);
        } else if (itemId == R.id.action_register) {
            // Register and login both start the platform add-account flow for the app's account
            // type with the auth_token:read,write token type. Register differs only by passing the
            // bundle:register_user option.
            Bundle bundle = new Bundle();
            bundle.putBoolean("bundle:register_user", true);

            AccountManager accountManager = AccountManager.get(this);
            accountManager.addAccount(getString(R.string.account_type), "auth_token:read,write", null,
                    bundle, this, null, null);

            Analytics.getInstance(this).logEvent(AnalyticsEvent.CLICK_REGISTER);
        } else if (itemId == R.id.action_login) {
            AccountManager accountManager = AccountManager.get(this);
            accountManager.addAccount(getString(R.string.account_type), "auth_token:read,write", null,
                    null, this, null, null);

            Analytics.getInstance(this).logEvent(AnalyticsEvent.CLICK_LOGIN);
        }

        binding.drawerLayout.closeDrawer(binding.navigationView);

        return false;
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        binding.navigationView.refreshUserHeader();

        EventBus.getDefault().post(new AccountsChangedEvent());

        PrivacyConsentScheduler.scheduleForConsent(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 belongs to the Google Play services error dialog.
        if (requestCode == 100) {
            playServicesErrorShown = false;
        }

        AppUpdateHelper.onActivityResult(this, requestCode, resultCode);
    }

    /**
     * Back is consumed by the first handler that applies, in this order: deselecting a map marker,
     * the route fragment, then collapsing an expanded toolbar action view. Only when none applies
     * does the default back behavior run.
     */
    @Override
    public void onBackPressed() {
        if (!initialized) {
            super.onBackPressed();
            return;
        }

        if (mapFragment.dismissSelectedMarker()) {
            return;
        }

        RouteFragment routeFragment = (RouteFragment)getSupportFragmentManager()
                .findFragmentById(R.id.route_fragment);
        if (routeFragment != null && routeFragment.handleBackPressed()) {
            return;
        }

        if (toolbarFragment.getToolbar().hasExpandedActionView()) {
            try {
                // Collapsing can throw IllegalStateException; it is swallowed so it does not crash
                // the back press.
                toolbarFragment.getToolbar().collapseActionView();
            } catch (IllegalStateException e) {
                // Ignored.
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.getInstance(this).logEvent(AnalyticsEvent.OPEN_APPLICATION);

        // Returning here leaves initialized false, so later callbacks skip the work that needs
        // views.
        if (!NetworkUtils.canStart(this)) {
            return;
        }

        try {
            binding = MapActivityBinding.inflate(getLayoutInflater());
            setContentView(binding.getRoot());

            initialized = true;
        } catch (NullPointerException e) {
            // A NullPointerException during inflation is handled as a Play services problem. The
            // error dialog is shown with SERVICE_INVALID, and the logged event records the actual
            // status.
            Logger.logThrowableWithMessage(e, "cannot initialize app");

            if (NetworkUtils.canStart(this)) {
                showPlayServicesError(ConnectionResult.SERVICE_INVALID);
            }

            EventProperties eventProperties = EventProperties.of("google_play_services_status",
                    GoogleApiAvailability.getInstance().getErrorString(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)));

            Analytics.getInstance(this).logEventWithProperties(AnalyticsEvent.OPEN_APPLICATION_ERROR,
                    eventProperties);

            return;
        }

        mainMenuHelper = new ListenerRegistry(this);
        routesViewModel = new ViewModelProvider(this).get(RouteViewModel.class);

        toolbarFragment = (ToolbarFragment)getSupportFragmentManager()
                .findFragmentById(R.id.toolbar_fragment);
        mapFragment = (MapFragment)getSupportFragmentManager().findFragmentById(R.id.map_fragment);

        // The header's user toolbar carries the user_context menu. Its clicks go to
        // onMenuItemClick, which acts only on action_logout.
        Toolbar userToolbar = (Toolbar) binding.navigationView.getHeaderView(0)
                .findViewById(R.id.user_toolbar);
        userToolbar.inflateMenu(R.menu.user_context);
        userToolbar.setOnMenuItemClickListener(this);

        binding.navigationView.setNavigationItemSelectedListener(this);

        AccountManager accountManager = AccountManager.get(this);
        // Passing true makes onAccountsUpdated run right away, so the drawer header matches the
        // current account from the start.
        accountManager.addOnAccountsUpdatedListener(this, null, true);

        // Initialize navigation drawer.
        ActionBarDrawerToggle drawerToggle =
            new ActionBarDrawerToggle(this, binding.drawerLayout, toolbarFragment.getToolbar(),
                R.string.content_description_drawer_open,
                R.string.content_description_drawer_close) {

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);

                    Analytics.getInstance(drawerView.getContext()).logEvent(AnalyticsEvent.OPEN_NAVIGATION_DRAWER);
                }
            };

        // syncState matches the toolbar's drawer icon to the drawer's current state. The toggle is
        // then added as a drawer listener so the overridden onDrawerOpened logs each opening.
        drawerToggle.syncState();

        binding.drawerLayout.addDrawerListener(drawerToggle);

        // With readAgain false, defaults from R.xml.preferences are written only when they have
        // not been applied before.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // The launch intent is handled here; intents that arrive later come through onNewIntent.
        handleIntent(getIntent());

        showWhatsNewNotification();
        showRatingPrompt();
        AppUpdateHelper.checkForUpdate(this);
        HuqConsentHelper.initHuq(this);

        OfflineRegionManager.getInstance(this).fetchRegions();
    }

    @Override
    public void onDestroy() {
        // Releases the analytics instance and removes the account listener added in onCreate.
        Analytics.getInstance(this).release();

        AccountManager accountManager = AccountManager.get(this);
        accountManager.removeOnAccountsUpdatedListener(this);

        super.onDestroy();
    }

    /**
     * EventBus delivers this on the main thread. Because registration is sticky, a revocation
     * posted while the activity was stopped arrives at the next onStart. The sticky event is
     * removed first so it is not delivered again. The consent dialog is shown only when the
     * current user's consent is FALSE and no such dialog is already open; its argument is true
     * when the user has no email.
     */
    public void onEventMainThread(PrivacyConsentRevokedEvent event) {
        EventBus.getDefault().removeStickyEvent(PrivacyConsentRevokedEvent.class);

        User user = AccountAuthenticator.getCurrentUser(this);

        if (user != null && user.getPrivacyConsent() == User.PrivacyConsent.FALSE &&
                getSupportFragmentManager().findFragmentByTag("PrivacyConsentDialogFragment") == null) {
            PrivacyConsentDialog.newInstance(TextUtils.isEmpty(user.getEmail()))
                .show(getSupportFragmentManager(), "PrivacyConsentDialogFragment");
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Logout is the only item handled here; returning false for others lets them fall through.
        if (menuItem.getItemId() == R.id.action_logout) {
            Analytics.getInstance(this).logEvent(AnalyticsEvent.CLICK_LOGOUT);

            AccountAuthenticator.logout(this);

            return true;
        }

        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The check is skipped while an error dialog is pending, so returning from that dialog
        // does not raise a second one. The drawer header is refreshed on each resume so it
        // reflects the current account.
        if (!playServicesErrorShown) {
            checkPlayServices();
        }

        if (initialized) {
            binding.navigationView.refreshUserHeader();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration and unregistration are both guarded by initialized, so they stay paired.
        // registerSticky also delivers any pending PrivacyConsentRevokedEvent.
        if (initialized) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    public void onStop() {
        if (initialized) {
            EventBus.getDefault().unregister(this);
        }

        super.onStop();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (NullPointerException e) {
            Logger.logThrowableWithMessage(e, "cannot start Google Play Services");
        }
    }
}
