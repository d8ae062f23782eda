/*
 * Full-screen dialog that shows one route's name, description and completion date for editing,
 * with actions to save, delete, share, show on map and export as GPX. Typed text flows into
 * RouteDetailsViewModel through its setters, and the view model's LiveData flow back into the
 * views; the setters ignore equal values, which stops a value from bouncing back and forth. The
 * date picker and the delete confirmation are separate dialogs whose results come back through
 * activity-scoped PairViewModel and MessageViewModel and are matched by dialog tag. The route
 * field is set only when onRouteLoaded receives a successful resource, so every action that uses
 * route depends on that load having happened.
 */
package pl.meltadex.app.routes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.binding.DialogRouteDetailsBinding;
import app.core.DateFormattingKt;
import app.permission.GpxExporter;
import app.ui2.ConfirmDialogFragment;
import app.ui2.DatePickerDialogFragment;
import app.ui2.MessageViewModel;
import app.ui2.PairViewModel;
import app.ui2.TextViewUtils;

import app.tracking.Analytics;

import java.util.Objects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pl.meltadex.app.MapActivity;
import pl.meltadex.app.R;
import pl.meltadex.app.api.Resource;

public class RouteDetailsFragment extends DialogFragment implements Toolbar.OnMenuItemClickListener {

    /**
     * Tags identify this fragment's child dialogs in the parent fragment manager and in the shared
     * result view models.
     */
    private static final String DIALOG_TAG_COMPLETION_DATE_PICKER = "dialog_tag:completion_date_picker";
    private static final String DIALOG_TAG_CONFIRM_DELETE = "dialog_tag:confirm_delete";
    public DialogRouteDetailsBinding binding;
    public RouteDetailsViewModel viewModel;
    public GpxExporter exportLauncher;
    public RouteEntity route;

    /**
     * The route travels as a Parcelable argument, so it survives recreation. open_from_map decides
     * whether Show on map returns to the existing map fragment or starts MapActivity, and it is
     * also reported in analytics.
     */
    public static RouteDetailsFragment newInstance(final RouteEntity route, final boolean openFromMap) {
        final RouteDetailsFragment instance = new RouteDetailsFragment();
        final Bundle args = new Bundle();
        args.putParcelable("key:route", route);
        args.putBoolean("key:open_from_map", openFromMap);
        instance.setArguments(args);
        return instance;
    }

    public void hideKeyboard() {
        final InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the first of the two text fields that has focus is handled. The keyboard is hidden
        // only if the input method is active for that view, but focus is cleared either way.
        for (final View view : new View[]{binding.name, binding.description}) {
            if (view.hasFocus()) {
                if (inputMethodManager != null && inputMethodManager.isActive(view)) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                view.clearFocus();
                break;
            }
        }
    }

    public void setDescriptionText(final String text) {
        TextViewUtils.setTextIfChanged(binding.description, text);
    }

    public void setNameText(final String text) {
        TextViewUtils.setTextIfChanged(binding.name, text);
    }

    public void onShareClicked(final View view) {
        shareRoute();
    }

    public void onShowOnMapClicked(final View view) {
        showOnMap();
    }

    public void onSaveClicked(final View view) {
        // The keyboard is dismissed before saving. The view model compares its values against
        // route and writes nothing when nothing has changed.
        hideKeyboard();
        viewModel.saveRoute(route);
    }

    public void onCompletionDateClicked(final View view) {
        viewModel.requestDatePicker();
    }

    public void shareRoute() {
        // Clicks that arrive while the fragment is below STARTED are ignored, because the steps
        // below need a context and the arguments.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;
        RouteOperations.shareRoute(requireContext(), route);
        final EventProperties properties = EventProperties.of(
                "view", "RoutesDetailsDialog",
                "open_from_map",
                String.valueOf(requireArguments().getBoolean("key:open_from_map")));
        Analytics.getInstance(getActivity()).track(AnalyticsEvent.CLICK_SHARE_ROUTE, properties);
    }

    public void onNameInput(final String value) {
        viewModel.setName(value);
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            viewModel.requestDelete();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Observers are bound to getViewLifecycleOwner, so they are detached when the view is
        // destroyed and do not reach this null binding.
        binding = null;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The details view model is scoped to this fragment, while the two result view models
        // below are scoped to the activity, so results from dialogs shown through the parent
        // fragment manager still reach this fragment.
        viewModel = new ViewModelProvider(this).get(RouteDetailsViewModel.class);
        viewModel.getRouteResource().observe(getViewLifecycleOwner(), resource -> onRouteLoaded(resource));
        viewModel.getName().observe(getViewLifecycleOwner(), name -> setNameText(name));
        viewModel.getDescription().observe(getViewLifecycleOwner(), description -> setDescriptionText(description));
        viewModel.getCompletedAt().observe(getViewLifecycleOwner(), completedAt -> setCompletionDateText(completedAt));
        viewModel.getDatePickerRequest().observe(getViewLifecycleOwner(), event -> showCompletionDatePicker(event));
        viewModel.getDeleteRequest().observe(getViewLifecycleOwner(), event -> showDeleteConfirmation(event));
        viewModel.getOperationResult().observe(getViewLifecycleOwner(), code -> showOperationResult(code));
        new ViewModelProvider(requireActivity()).get(PairViewModel.class).getResult().observe(getViewLifecycleOwner(), pair -> onDatePicked(pair));
        new ViewModelProvider(requireActivity()).get(MessageViewModel.class).getResult().observe(getViewLifecycleOwner(), tag -> onDeleteConfirmed(tag));
        // loadRoute does nothing when the view model already holds a route with the same id, so
        // edits kept in the view model survive recreation instead of being reset from the
        // argument.
        viewModel.loadRoute(Objects.requireNonNull(requireArguments().getParcelable("key:route")));
    }

    private void navigateBack(final View v) {
        dismiss();
    }

    public void onRouteLoaded(final Resource<RouteEntity> resource) {
        // Any resource other than a successful one with data closes the dialog.
        if (resource == null || resource.state != Resource.State.SUCCESS || resource.data == null) {
            dismiss();
        } else {
            route = resource.data;
            // Both the note and the end icon follow the saved route's completion date, not the
            // value being edited: once a date is saved, the clear icon is removed.
            binding.completionNote.setText(route.getCompletedAt() != null ?
                    R.string.route_details_completion_note_completed :
                    R.string.route_details_completion_note_complete);
            binding.completionDateLayout.setEndIconMode(route.getCompletedAt() != null ?
                    TextInputLayout.END_ICON_NONE : TextInputLayout.END_ICON_CLEAR_TEXT);
        }
    }

    public void setCompletionDateText(final Long completedAt) {
        // completedAt is in seconds, so it is multiplied by 1000 to get the milliseconds the
        // formatter takes; a null value clears the field.
        TextViewUtils.setTextIfChanged(binding.completionDate, completedAt != null ?
                DateFormattingKt.formatDate(completedAt * 1000L) : null);
    }

    public void onDescriptionInput(final String value) {
        viewModel.setDescription(value);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
        // The exporter receives createExportSource as a callback, which builds the writer from
        // whatever the route field holds when it is called.
        exportLauncher = new GpxExporter(this, RouteDetailsFragment.this::createExportSource);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dialog has no title bar, so only the toolbar in the layout shows at the top.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        binding = DialogRouteDetailsBinding.inflate(inflater, container, false);
        binding.toolbar.inflateMenu(R.menu.route_details);
        // The toolbar's navigation icon closes the dialog, and its menu only handles delete.
        binding.toolbar.setNavigationOnClickListener(this::navigateBack);
        binding.toolbar.setOnMenuItemClickListener(this);
        // Each keystroke is pushed into the view model. Disabling horizontal scrolling and lifting
        // the line limit lets the name wrap over several lines.
        binding.name.addTextChangedListener(new TextViewUtils.TextChangeListener(this::onNameInput));
        binding.name.setHorizontallyScrolling(false);
        binding.name.setMaxLines(Integer.MAX_VALUE);
        binding.description.addTextChangedListener(new TextViewUtils.TextChangeListener(this::onDescriptionInput));
        // Any text change in the date field is parsed back into a timestamp, whether typed, set by
        // the picker or cleared with the end icon.
        binding.completionDate.addTextChangedListener(new TextViewUtils.TextChangeListener(this::onCompletionDateInput));
        binding.completionDate.setOnClickListener(this::onCompletionDateClicked);
        binding.saveButton.setOnClickListener(this::onSaveClicked);
        binding.showOnMapButton.setOnClickListener(this::onShowOnMapClicked);
        binding.shareButton.setOnClickListener(this::onShareClicked);
        binding.exportGpxButton.setOnClickListener(this::onExportClicked);
        return binding.getRoot();
    }

    // the completion date is kept in seconds since the epoch
    public void onCompletionDateInput(final String value) {
        Long timestamp = null;
        if (!TextUtils.isEmpty(value)) {
            try {
                // The pattern is fixed at dd.MM.yyyy and uses the default time zone, so a valid
                // day parses to local midnight, and dividing its milliseconds by 1000 gives
                // seconds. Empty or unparseable text stores null, which clears the completion
                // date.
                final Date date = new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(value);
                if (date != null) {
                    timestamp = date.getTime() / 1000L;
                }
            } catch (final ParseException ignored) {
            }
        }
        viewModel.setCompletedAt(timestamp);
    }

    public void showCompletionDatePicker(final Void event) {
        // If a picker with this tag is already showing, the method returns, so repeated requests
        // do not stack dialogs.
        if (getParentFragmentManager().findFragmentByTag(DIALOG_TAG_COMPLETION_DATE_PICKER) != null) return;
        final Calendar selectedDate = Calendar.getInstance();
        // The picker starts at the current completion date, or at the present moment when there is
        // none, and it is given a range from the epoch up to now.
        if (viewModel.getCompletedAt().getValue() != null) {
            selectedDate.setTimeInMillis(viewModel.getCompletedAt().getValue() * 1000L);
        }
        final Calendar minDate = Calendar.getInstance();
        minDate.setTimeInMillis(0L);
        final Calendar maxDate = Calendar.getInstance();
        DatePickerDialogFragment.newInstance(selectedDate, minDate, maxDate)
                .show(getParentFragmentManager(), DIALOG_TAG_COMPLETION_DATE_PICKER);
    }

    public void showDeleteConfirmation(final Void event) {
        final ConfirmDialogFragment dialog = new ConfirmDialogFragment.Builder()
                .setTitleRes(R.string.dialog_confirm_delete_route_title)
                .setPositiveButtonRes(R.string.dialog_confirm_delete_route_positive_button)
                .setNegativeButtonRes(R.string.cancel)
                .build();
        // The confirmation is shown under its tag, which onDeleteConfirmed checks before deleting.
        dialog.show(getParentFragmentManager(), DIALOG_TAG_CONFIRM_DELETE);
    }

    public void showOperationResult(final Integer code) {
        // Codes other than these four are ignored, and only a successful delete closes the dialog.
        switch (code) {
            case RouteDetailsViewModel.MESSAGE_ROUTE_UPDATED:
                Toast.makeText(getActivity(), getString(R.string.toast_route_updated), Toast.LENGTH_SHORT).show();
                break;
            case RouteDetailsViewModel.MESSAGE_ROUTE_UPDATE_ERROR:
                Toast.makeText(getActivity(), getString(R.string.toast_route_not_updated), Toast.LENGTH_SHORT).show();
                break;
            case RouteDetailsViewModel.MESSAGE_ROUTE_DELETED:
                Toast.makeText(getActivity(), getString(R.string.toast_route_deleted), Toast.LENGTH_SHORT).show();
                dismiss();
                break;
            case RouteDetailsViewModel.MESSAGE_ROUTE_DELETE_ERROR:
                Toast.makeText(getActivity(), getString(R.string.toast_route_not_deleted), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public void onDeleteConfirmed(final String tag) {
        // MessageViewModel is shared across the activity, so the tag check stops results from
        // other dialogs from deleting this route.
        if (DIALOG_TAG_CONFIRM_DELETE.equals(tag)) {
            viewModel.deleteRoute(route);
        }
    }

    public void onDatePicked(final Pair<String, Calendar> pickerValue) {
        if (DIALOG_TAG_COMPLETION_DATE_PICKER.equals(pickerValue.first)) {
            // The picked day is written into the text field rather than into the view model, so it
            // goes through onCompletionDateInput like typed text and is stored in seconds.
            binding.completionDate.setText(DateFormattingKt.formatDate(pickerValue.second.getTimeInMillis()));
        }
    }

    public void showOnMap() {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;
        // When opened from the map, the RouteFragment already on screen is asked to focus the
        // route start, and the dialog closes. Otherwise MapActivity is started with the route
        // query; this dialog stays open.
        if (requireArguments().getBoolean("key:open_from_map")) {
            final RouteFragment routeFragment = (RouteFragment) getParentFragmentManager().findFragmentById(R.id.route_fragment);
            if (routeFragment != null) {
                routeFragment.focusRouteStartAndCollapse();
            }
            dismiss();
        } else {
            final Intent intent = new Intent(getActivity(), MapActivity.class);
            intent.setAction("pl.meltadex.app.show_route");
            intent.putExtra("pl.meltadex.app.route_query", route.getRouteQuery());
            startActivity(intent);
        }
        // Analytics is recorded on both paths, with open_from_map as a string.
        final EventProperties properties = EventProperties.of("open_from_map",
                String.valueOf(requireArguments().getBoolean("key:open_from_map")));
        Analytics.getInstance(getActivity()).track(AnalyticsEvent.CLICK_SHOW_ROUTE_ON_MAP, properties);
    }

    public void onExportClicked(final View view) {
        exportGpx();
    }

    public void exportGpx() {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;
        // The file name comes from the route, and the exporter gets its writer through
        // createExportSource.
        exportLauncher.export(RouteExportSource.fileName(route));
        final EventProperties properties = EventProperties.of(
                "view", "RoutesDetailsDialog",
                "open_from_map",
                String.valueOf(requireArguments().getBoolean("key:open_from_map")));
        Analytics.getInstance(getActivity()).track(AnalyticsEvent.CLICK_EXPORT_ROUTE_GPX, properties);
    }

    /**
     * A new writer is built for each call, so it reflects the route as last loaded or saved.
     */
    public GpxExporter.ExportWriter createExportSource() {
        return new RouteExportSource(route);
    }
}
