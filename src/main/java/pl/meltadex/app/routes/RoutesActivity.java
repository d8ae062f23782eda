/*
 * Shows the saved routes in a list with search, sort and filter controls. Sort and filter choices
 * are kept in the "routes_preferences" SharedPreferences and passed into a
 * RouteFilterQueryProvider attached to the cursor adapter. Search edits, applied filters, a new
 * sort order, content changes under RouteDataProvider.CONTENT_URI and account updates all rerun
 * the adapter's filter with the current query text. A data set observer on the adapter updates the
 * empty-list note after each reload. Syncing goes through RoutesViewModel, whose LiveData streams
 * drive the refresh spinner, the error toasts and the login snackbar.
 */
package pl.meltadex.app.routes;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;

import app.tracking.Analytics;
import app.binding.ActivityRouteBinding;
import app.permission.FormatUtils;
import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import androidx.core.app.NavUtils;

import pl.meltadex.app.R;
import pl.meltadex.app.sync.AccountAuthenticator;
import pl.meltadex.app.widget.SortDialogFragment;

public class RoutesActivity extends AppCompatActivity
        implements AbsListView.OnScrollListener, OnAccountsUpdateListener,
        SortDialogFragment.SortOrderListener, SearchView.OnQueryTextListener, RoutesFilterDialogFragment.OnFilterAppliedListener {

    /**
     * The position of an entry here is what gets saved under "sort_order_item_id", so reordering
     * or inserting entries changes which order a stored preference selects. Each field appears
     * twice, first with 1 and then with 0 as the second argument.
     */
    public static final SortDialogFragment.SortOrder[] SORT_ORDERS = new SortDialogFragment.SortOrder[]{
            new SortDialogFragment.SortOrder("created", 1, R.string.sort_order_created_desc),
            new SortDialogFragment.SortOrder("created", 0, R.string.sort_order_created_asc),
            new SortDialogFragment.SortOrder("completed_at", 1, R.string.sort_order_completed_at_desc),
            new SortDialogFragment.SortOrder("completed_at", 0, R.string.sort_order_completed_at_asc),
            new SortDialogFragment.SortOrder("distance", 1, R.string.sort_order_distance_desc),
            new SortDialogFragment.SortOrder("distance", 0, R.string.sort_order_distance_asc),
            new SortDialogFragment.SortOrder("time", 1, R.string.sort_order_time_desc),
            new SortDialogFragment.SortOrder("time", 0, R.string.sort_order_time_asc)
    };

    /**
     * Used only to delay the search-query analytics in scheduleFilter, through filterRunnable.
     */
    public final Handler handler = new Handler();
    public final Runnable filterRunnable = () -> applySearchQuery();

    public ActivityRouteBinding binding;

    public SearchView searchView;
    public RoutesViewModel viewModel;

    public RouteCursorAdapter routesAdapter;
    public RoutesContentObserver contentObserver;
    public RoutesDataSetObserver dataSetObserver;

    /**
     * Counts filter groups, not selected values. Statuses and regions each add at most 1, so the
     * result is 0 to 2. For example, two statuses and three regions give 1 + 1 = 2.
     */
    public final int getActiveFilterCount() {
        return Math.min(getSelectedStatuses().size(), 1) + Math.min(getSelectedRegions().size(), 1);
    }

    @Override
    public void onFiltersApplied(List<RoutesFilterDialogFragment.Status> statuses, List<Integer> regionIds) {
        // Saves the choice so that getSelectedStatuses, getSelectedRegions and
        // getActiveFilterCount return it. apply updates the in-memory preferences at once, so the
        // reads below already see the new values.
        SharedPreferences.Editor editor = getSharedPreferences("routes_preferences", MODE_PRIVATE).edit();
        editor.putBoolean("filter_status_completed", statuses.contains(RoutesFilterDialogFragment.Status.COMPLETED));
        editor.putBoolean("filter_status_not_completed", statuses.contains(RoutesFilterDialogFragment.Status.NOT_COMPLETED));
        // Region ids are stored as a comma-joined string, for example [3, 7] becomes "3,7". They
        // are read back through RouteEntity.getRegionsIndices.
        editor.putString("filter_regions_indices", TextUtils.join(",", regionIds));
        editor.apply();

        // Updates the provider that setupList installed rather than replacing it, so the stored
        // sort order stays in place. The cast depends on setupList having set a
        // RouteFilterQueryProvider.
        RouteFilterQueryProvider queryProvider = (RouteFilterQueryProvider) routesAdapter.getFilterQueryProvider();
        queryProvider.setStatuses(statuses);
        queryProvider.setRegionIds(regionIds);

        // Must come after the preference edits above, because the button count is read back from
        // preferences.
        updateFilterButtons();
        routesAdapter.getFilter().filter(getSearchQuery());

        // The property names the active groups: statuses alone give "status,", regions alone give
        // ",regions", and neither gives ",".
        EventProperties eventProperties = EventProperties.of("filter",
                String.format(Locale.US, "%s,%s",
                        statuses.isEmpty() ? "" : "status", regionIds.isEmpty() ? "" : "regions"));
        Analytics.getInstance(this).track(AnalyticsEvent.FILTER_ROUTES, eventProperties);
    }

    public final void onPullToRefresh() {
        viewModel.refresh();
        Analytics.getInstance(this).track(AnalyticsEvent.PULL_TO_ROUTES_REFRESH);
    }

    /**
     * The event value is not read; the parameter only fits the LiveData observer signature used in
     * onCreate.
     */
    public final void showLoginSnackbar(Object event) {
        Snackbar.make(binding.refreshLayout, R.string.snackbar_login_to_sync_routes_message, Snackbar.LENGTH_LONG)
                .setAction(R.string.action_sign_in_short, this::onSignInClick)
                .show();
    }

    public final void showRefreshing(Boolean refreshing) {
        binding.refreshLayout.setRefreshing(refreshing);
    }

    /**
     * Only codes 1 and 2 show a toast; any other value shows nothing.
     */
    public final void showSyncMessage(Integer resId) {
        switch (resId) {
            case 1:
                Toast.makeText(this, R.string.toast_routes_sync_error, Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this, R.string.toast_no_internet_connection, Toast.LENGTH_LONG).show();
        }
    }

    public final void onSignInClick(View view) {
        AccountAuthenticator.startAddAccount(this);
        Analytics.getInstance(this).track(AnalyticsEvent.CLICK_ROUTES_SNACKBAR_LOGIN);
    }

    /**
     * The tag check stops repeated taps from stacking a second dialog. onCreate looks up the same
     * tag to reattach the listener after the activity is recreated.
     */
    public final void showFilterDialog(View view) {
        if (getSupportFragmentManager().findFragmentByTag("RoutesFilterDialogFragment") != null) {
            return;
        }
        RoutesFilterDialogFragment dialog = RoutesFilterDialogFragment.newInstance(
                getSelectedStatuses(),
                getSelectedRegions());
        dialog.setListener(this);

        dialog.show(getSupportFragmentManager(), "RoutesFilterDialogFragment");

        Analytics.getInstance(this).track(AnalyticsEvent.CLICK_FILTER_ROUTES);
    }

    public final void showSortDialog(View view) {
        if (getSupportFragmentManager().findFragmentByTag("SortDialogFragment") != null) {
            return;
        }
        // Passes the position of the current order so the dialog can mark it. getSelectedSortOrder
        // always returns an element of SORT_ORDERS.
        SortDialogFragment dialog = SortDialogFragment.newInstance(SORT_ORDERS,
                Arrays.asList(SORT_ORDERS).indexOf(getSelectedSortOrder()));
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "SortDialogFragment");

        Analytics.getInstance(this).track(AnalyticsEvent.CLICK_SORT_ROUTES);
    }

    /**
     * A details dialog that is already showing blocks another one. Otherwise the item at the
     * clicked position is cast to a Cursor and read into a RouteEntity.
     */
    public final void onRouteItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getSupportFragmentManager().findFragmentByTag("RouteDetailsDialogFragment") != null) {
            return;
        }
        Cursor cursor = (Cursor) routesAdapter.getItem(position);
        RouteEntity route = RouteEntity.fromCursor(cursor);

        RouteDetailsFragment dialog = RouteDetailsFragment.newInstance(route, false);
        dialog.show(getSupportFragmentManager(), "RouteDetailsDialogFragment");

        Analytics.getInstance(this).track(AnalyticsEvent.CLICK_SAVED_ROUTE);
    }

    /**
     * Submitting refilters the list immediately; scheduleFilter only delays the analytics report
     * of the query.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        searchView.clearFocus();
        routesAdapter.getFilter().filter(getSearchQuery());
        scheduleFilter();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        routesAdapter.getFilter().filter(getSearchQuery());
        scheduleFilter();
        return true;
    }

    /**
     * The adapter starts without a cursor. The filter call at the end loads the first rows through
     * the query provider, using the stored statuses, regions and sort order. getSearchQuery
     * returns null while searchView is still unset.
     */
    public final void setupList() {
        routesAdapter = new RouteCursorAdapter(this, null);
        routesAdapter.setFilterQueryProvider(new RouteFilterQueryProvider(this,
                getSelectedStatuses(), getSelectedRegions(), getSelectedSortOrder()));
        binding.routesList.setAdapter(routesAdapter);
        binding.routesList.setEmptyView(findViewById(R.id.routes_list_empty_view));
        binding.routesList.setOnScrollListener(this);
        binding.routesList.setOnItemClickListener(this::onRouteItemClick);

        // Both observers are only created here. onCreate registers them after setupList returns,
        // and onDestroy unregisters them.
        contentObserver = new RoutesContentObserver(null);
        dataSetObserver = new RoutesDataSetObserver();

        routesAdapter.getFilter().filter(getSearchQuery());
    }

    // Reports the search query only after typing has paused.
    public final void scheduleFilter() {
        // Removing the pending runnable restarts the 750 ms wait on each call. Typing "abc"
        // quickly therefore sends a single report, 750 ms after the last letter.
        handler.removeCallbacks(filterRunnable);
        handler.postDelayed(filterRunnable, 750L);
    }

    public final void applySearchQuery() {
        // A null or empty query is not reported.
        if (!TextUtils.isEmpty(getSearchQuery())) {
            EventProperties eventProperties = EventProperties.of(
                    "query", String.valueOf(getSearchQuery()));
            Analytics.getInstance(this).track(AnalyticsEvent.FILTER_ROUTES_BY_QUERY, eventProperties);
        }
    }

    /**
     * Leaves the label alone while rows exist. For an empty list, an active search or filter shows
     * the filter note. Otherwise a signed-in user sees the sync note and anyone else the login
     * note.
     */
    public final void updateEmptyView() {
        if (routesAdapter.getCount() > 0) {
            return;
        }

        if (!TextUtils.isEmpty(getSearchQuery()) || getActiveFilterCount() > 0) {
            binding.emptyLabel.setText(FormatUtils.fromHtml(getString(R.string.routes_empty_note_filter)));
            return;
        }

        if (AccountAuthenticator.getCurrentUser(this) != null) {
            binding.emptyLabel.setText(FormatUtils.fromHtml(getString(R.string.routes_empty_note_sync)));
        } else {
            binding.emptyLabel.setText(FormatUtils.fromHtml(getString(R.string.routes_empty_note_login)));
        }
    }

    public final void updateFilterButtons() {
        int activeFilters = getActiveFilterCount();

        // Exactly one of the two buttons is visible. The applied button's label carries the group
        // count, 1 or 2.
        binding.sortFilterButtons.filterButton.setVisibility(activeFilters > 0 ? View.GONE : View.VISIBLE);
        binding.sortFilterButtons.appliedFilterButton.setVisibility(activeFilters > 0 ? View.VISIBLE : View.GONE);
        binding.sortFilterButtons.appliedFilterButton.setText(getString(R.string.routes_filter_applied, activeFilters));
    }

    public final CharSequence getSearchQuery() {
        // Stays null until onCreateOptionsMenu assigns searchView.
        return searchView != null ? searchView.getQuery() : null;
    }

    /**
     * Missing keys default to false, so a fresh install yields an empty list, meaning no status
     * filter. COMPLETED is always added before NOT_COMPLETED.
     */
    public final List<RoutesFilterDialogFragment.Status> getSelectedStatuses() {
        List<RoutesFilterDialogFragment.Status> statuses = new ArrayList<>();

        SharedPreferences prefs = getSharedPreferences("routes_preferences", MODE_PRIVATE);
        if (prefs.getBoolean("filter_status_completed", false)) {
            statuses.add(RoutesFilterDialogFragment.Status.COMPLETED);
        }
        if (prefs.getBoolean("filter_status_not_completed", false)) {
            statuses.add(RoutesFilterDialogFragment.Status.NOT_COMPLETED);
        }

        return statuses;
    }

    public final List<Integer> getSelectedRegions() {
        SharedPreferences prefs = getSharedPreferences("routes_preferences", MODE_PRIVATE);
        // null when nothing has been saved yet; the result comes from
        // RouteEntity.getRegionsIndices.
        String regionsJoined = prefs.getString("filter_regions_indices", null);
        return RouteEntity.getRegionsIndices(regionsJoined);
    }

    public final SortDialogFragment.SortOrder getSelectedSortOrder() {
        SharedPreferences prefs = getSharedPreferences("routes_preferences", MODE_PRIVATE);

        // With no saved value, index 0 picks the first entry. A stored value past the end of the
        // array also falls back to 0; for example, 9 with eight entries gives 0.
        int itemId = prefs.getInt("sort_order_item_id", 0);
        int index = (itemId > (SORT_ORDERS.length - 1)) ? 0 : itemId;

        return SORT_ORDERS[index];
    }

    @Override
    public void onSortOrderSelected(SortDialogFragment.SortOrder order) {
        SharedPreferences.Editor editor = getSharedPreferences("routes_preferences", MODE_PRIVATE).edit();
        // Saves the position rather than the field name, so the order of SORT_ORDERS is the stored
        // format.
        editor.putInt("sort_order_item_id", Arrays.asList(SORT_ORDERS).indexOf(order));
        editor.apply();

        RouteFilterQueryProvider queryProvider = (RouteFilterQueryProvider) routesAdapter.getFilterQueryProvider();
        // Swaps the order on the existing provider and reloads, keeping the current filters and
        // search text.
        queryProvider.setSortOrder(order);
        routesAdapter.getFilter().filter(getSearchQuery());

        EventProperties eventProperties = EventProperties.of("sort_order", order.toString());
        Analytics.getInstance(this).track(AnalyticsEvent.SORT_ROUTES, eventProperties);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityRouteBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Dialogs restored after recreation have no listener because it is set through setListener
        // and not saved in their arguments. Reattaching here lets their results reach this
        // activity.
        SortDialogFragment sortDialog = (SortDialogFragment)
                getSupportFragmentManager().findFragmentByTag("SortDialogFragment");
        if (sortDialog != null) {
            sortDialog.setListener(this);
        }

        RoutesFilterDialogFragment filterDialog = (RoutesFilterDialogFragment)
                getSupportFragmentManager().findFragmentByTag("RoutesFilterDialogFragment");
        if (filterDialog != null) {
            filterDialog.setListener(this);
        }

        binding.refreshLayout.setOnRefreshListener(this::onPullToRefresh);
        binding.refreshLayout.setColorSchemeResources(R.color.ts_primary);

        binding.sortFilterButtons.sortButton.setOnClickListener(this::showSortDialog);
        binding.sortFilterButtons.filterButton.setOnClickListener(this::showFilterDialog);
        binding.sortFilterButtons.appliedFilterButton.setOnClickListener(this::showFilterDialog);

        // Must run before the registrations below, because it creates routesAdapter,
        // contentObserver and dataSetObserver.
        setupList();
        updateFilterButtons();

        // true also reports changes to URIs below CONTENT_URI.
        getContentResolver().registerContentObserver(RouteDataProvider.CONTENT_URI, true, contentObserver);
        routesAdapter.registerDataSetObserver(dataSetObserver);

        // A null handler delivers callbacks on the main thread. false skips an immediate call with
        // the current accounts.
        AccountManager.get(this).addOnAccountsUpdatedListener(this, null, false);

        // The ViewModel outlives configuration changes. Its observers are bound to this activity's
        // lifecycle, so they stop with it.
        viewModel = new ViewModelProvider(this).get(RoutesViewModel.class);
        viewModel.getSyncingState().observe(this, this::showRefreshing);
        viewModel.getErrorEvents().observe(this, this::showSyncMessage);
        viewModel.getLoginRequiredEvents().observe(this, this::showLoginSnackbar);
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        // Signing in or out can change what the query returns and which empty note applies, so the
        // list is reloaded.
        routesAdapter.getFilter().filter(getSearchQuery());
    }

    @Override
    public void onDestroy() {
        // Undoes each registration made in onCreate.
        getContentResolver().unregisterContentObserver(contentObserver);
        routesAdapter.unregisterDataSetObserver(dataSetObserver);

        AccountManager.get(this).removeOnAccountsUpdatedListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.routes, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Setting searchView here is what lets getSearchQuery return the typed text instead of
        // null.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Going up uses the parent activity declared for this one.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        if (id == R.id.action_routes_refresh) {
            // The menu refresh runs the same sync as pull-to-refresh but reports a different
            // analytics event.
            viewModel.refresh();
            Analytics.getInstance(this).track(AnalyticsEvent.CLICK_ROUTES_REFRESH);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh only works when the list is scrolled to the top. canScrollVertically(-1)
        // is true while rows remain above the visible ones.
        binding.refreshLayout.setEnabled(!binding.routesList.canScrollVertically(-1));
    }

    // Re-runs the current query whenever the stored routes change.
    public class RoutesContentObserver extends ContentObserver {

        public RoutesContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // selfChange is ignored, so any change under the URI reloads the list with the current
            // query.
            routesAdapter.getFilter().filter(getSearchQuery());
        }
    }

    /**
     * Both callbacks update the empty-list note, so the note is rechecked after each adapter
     * notification.
     */
    public class RoutesDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onInvalidated() {
            updateEmptyView();
        }
    }
}
