/*
 * A full-screen dialog for choosing route status and region filters. newInstance passes in the
 * current selections as arguments. Apply reports the checked values to the listener only when they
 * differ from those arguments. Region checkboxes are built once loader 1 delivers route rows. The
 * dialog offers only regions that some route's "regions" column references or that are already
 * selected, and names them from RegionRepository's region list. When that list is empty or some
 * offered region is missing from the cache, it asks the repository to fetch regions.
 */
package pl.meltadex.app.routes;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.binding.DialogRoutesFilterBinding;
import cache.RegionCache;
import regions.RegionRepository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.meltadex.app.R;
import pl.meltadex.app.api.Region;

public class RoutesFilterDialogFragment extends DialogFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    public DialogRoutesFilterBinding binding;
    public OnFilterAppliedListener listener;

    /**
     * The lists are copied into ArrayLists as Bundle needs. Statuses can travel in the Bundle
     * because Status is Parcelable.
     */
    public static RoutesFilterDialogFragment newInstance(
            List<Status> selectedStatuses,
            List<Integer> selectedRegionsIndices) {
        RoutesFilterDialogFragment fragment = new RoutesFilterDialogFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("key:selected_statuses", new ArrayList<>(selectedStatuses));
        args.putIntegerArrayList("key:selected_regions_indices", new ArrayList<>(selectedRegionsIndices));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
        // 1 is the only loader id that onCreateLoader accepts; any other id throws.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogRoutesFilterBinding.inflate(inflater, container, false);
        binding.toolbar.setNavigationOnClickListener(this::onBackClicked);
        binding.applyButton.setOnClickListener(this::onApplyClicked);
        binding.clearButton.setOnClickListener(this::onResetClicked);

        // Only the status boxes are set here. Region boxes are built and checked later in
        // bindRegions, when the loader delivers.
        List<Status> selectedStatuses =
                getArguments().getParcelableArrayList("key:selected_statuses");
        if (selectedStatuses != null) {
            binding.completedButton.setChecked(selectedStatuses.contains(Status.COMPLETED));
            binding.notCompletedButton.setChecked(selectedStatuses.contains(Status.NOT_COMPLETED));
        }

        return binding.getRoot();
    }

    public void setListener(OnFilterAppliedListener listener) {
        this.listener = listener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id != 1) {
            throw new IllegalArgumentException("invalid loader id");
        }
        return RouteOperations.createLoader(requireContext());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        bindRegions(loader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void onBackClicked(View view) {
        dismiss();
    }

    /**
     * Statuses are added in the same order as RoutesActivity.getSelectedStatuses, so an unchanged
     * status choice compares equal to the arguments.
     */
    public final void onApplyClicked(View view) {
        if (listener != null) {
            List<Status> statuses = new ArrayList<>();
            if (binding.completedButton.isChecked()) {
                statuses.add(Status.COMPLETED);
            }
            if (binding.notCompletedButton.isChecked()) {
                statuses.add(Status.NOT_COMPLETED);
            }

            List<Integer> regionIds = new ArrayList<>();
            int childCount = binding.regionsWrapper.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = binding.regionsWrapper.getChildAt(i);
                if ((child instanceof CompoundButton) && (((CompoundButton) child).isChecked())) {
                    // Each tag holds the region id that bindRegions set on the checkbox.
                    regionIds.add((Integer) child.getTag());
                }
            }

            // Listener and comparison aside, the dialog always closes.
            if (!statuses.equals(getArguments().getParcelableArrayList("key:selected_statuses")) ||
                    !regionIds.equals(getArguments().getIntegerArrayList("key:selected_regions_indices"))) {
                listener.onFiltersApplied(statuses, regionIds);
            }
        }
        dismiss();
    }

    /**
     * Only clears the boxes; nothing reaches the listener until Apply.
     */
    public final void onResetClicked(View view) {
        binding.completedButton.setChecked(false);
        binding.notCompletedButton.setChecked(false);

        int childCount = binding.regionsWrapper.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = binding.regionsWrapper.getChildAt(i);
            if (child instanceof CompoundButton) {
                ((CompoundButton) child).setChecked(false);
            }
        }
    }

    /**
     * Labels and boxes are reset first, so each loader delivery rebuilds the region list from
     * scratch.
     */
    public void bindRegions(Loader<Cursor> loader, Cursor cursor) {
        binding.regionsLabel.setVisibility(View.VISIBLE);
        binding.noRoutesLabel.setVisibility(View.GONE);
        binding.noRegionsLabel.setVisibility(View.GONE);
        binding.regionsWrapper.removeAllViews();

        // With no routes there is nothing to filter by region, so only the no-routes note shows.
        if (cursor.getCount() == 0) {
            binding.noRoutesLabel.setVisibility(View.VISIBLE);
            return;
        }

        RegionRepository repo = RegionRepository.getInstance(requireContext());
        LiveData<List<Region>> regions = repo.getRegions();

        // With no region names yet, the no-regions note shows, a fetch is requested and no boxes
        // are built in this pass.
        if ((regions.getValue() == null) || regions.getValue().isEmpty()) {
            binding.noRegionsLabel.setVisibility(View.VISIBLE);
            RegionRepository.getInstance(requireContext()).fetchRegions();
            return;
        }

        // Offer only regions used by saved routes, plus the ones already selected.
        Set<Integer> regionsIndices = new HashSet<>();
        // Rewinds to before the first row, because the cursor may already have been read.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String indices = cursor.getString(cursor.getColumnIndexOrThrow("regions"));
            regionsIndices.addAll(RouteEntity.getRegionsIndices(indices));
        }

        // Adding the selected ids keeps a chosen region on screen even when no route still
        // references it.
        List<Integer> selectedRegionIds = getArguments().getIntegerArrayList("key:selected_regions_indices");
        if (selectedRegionIds != null) {
            regionsIndices.addAll(selectedRegionIds);
        }

        // Boxes follow the repository list's order. An offered id that is missing from the list
        // gets no box.
        for (Region region : regions.getValue()) {
            if (!regionsIndices.contains(region.getId())) {
                continue;
            }

            CheckBox box = (CheckBox) getLayoutInflater()
                    .inflate(R.layout.item_region_filter, binding.regionsWrapper, false);
            box.setText(region.getName());
            box.setChecked((selectedRegionIds != null) && selectedRegionIds.contains(region.getId()));
            box.setTag(region.getId());

            binding.regionsWrapper.addView(box);
        }

        // At most one fetch is requested, on the first offered id that is not in the cache.
        RegionCache cache = RegionRepository.getInstance(requireContext()).getCache();
        for (Integer regionId : regionsIndices) {
            if (!cache.isCached(regionId)) {
                RegionRepository.getInstance(requireContext()).fetchRegions();
                break;
            }
        }

        // Hides the regions header when no box was added.
        if (binding.regionsWrapper.getChildCount() == 0) {
            binding.regionsLabel.setVisibility(View.GONE);
        }
    }

    public interface OnFilterAppliedListener {

        void onFiltersApplied(List<Status> statuses, List<Integer> regionIds);
    }

    /**
     * The enum is parcelled as its code int, which lets status lists be stored in fragment
     * arguments.
     */
    public enum Status implements Parcelable {

        COMPLETED(0),
        NOT_COMPLETED(1);

        public static final Creator<Status> CREATOR = new Creator<Status>() {
            @Override
            public Status createFromParcel(Parcel in) {
                return Status.fromCode(in.readInt());
            }

            @Override
            public Status[] newArray(int size) {
                return new Status[size];
            }
        };
        public final int code;

        Status(int code) {
            this.code = code;
        }

        public static Status[] getAll() {
            return new Status[]{COMPLETED, NOT_COMPLETED};
        }

        /**
         * An unknown code falls back to COMPLETED; for example, 5 gives COMPLETED.
         */
        public static Status fromCode(int code) {
            for (Status status : values()) {
                if (status.code == code) {
                    return status;
                }
            }
            return COMPLETED;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(code);
        }
    }
}
