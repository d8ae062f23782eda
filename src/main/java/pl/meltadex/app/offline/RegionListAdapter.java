/*
 * Feeds the offline-region list with RegionItem rows and chooses one of four layouts per row: a
 * section header, a region still downloading, a region with nothing left to download, or a region
 * still to download. getItemViewType decides the type and getView sends the row to the matching
 * bind method. Each bind method inflates a view binding once and keeps it in the view's tag for
 * recycled rows. Remove and cancel taps are forwarded to the RegionActionListener. Region sizes
 * follow the xhdpi tile preference, which is read again on every notifyDataSetChanged.
 */
package pl.meltadex.app.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import app.binding.ItemRegionDownloadedBinding;
import app.binding.ItemRegionDownloadingBinding;
import app.binding.ItemRegionSubheaderBinding;
import app.binding.ItemRegionToDownloadBinding;

import pl.meltadex.app.R;
import pl.meltadex.app.api.Region;

/**
 * Four row types: 0 still has files to download, 1 has none left, 2 is downloading, 3 is a header.
 * Type 0 binds through bindToDownloadItem with the to-download layout; type 1 binds through
 * bindUpToDateItem with the downloaded layout.
 */
public class RegionListAdapter extends ArrayAdapter<RegionItem> {
    /**
     * Set through setListener; the delete and cancel buttons call it directly with no null check.
     */
    public RegionActionListener listener;
    /**
     * Cached copy of the tile-density preference, used to pick which region size is shown; it
     * defaults to true like everywhere else the preference is read.
     */
    public boolean xhdpiTiles;

    @Override
    public boolean isEnabled(int position) {
        RegionItem item = getItem(position);

        // Headers cannot be clicked or selected in the list.
        return !item.isHeader();
    }

    @Override
    public void notifyDataSetChanged() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Refreshing the preference before the rows rebind lets a changed density setting show the
        // matching sizes.
        xhdpiTiles = preferences.getBoolean("pref:map_tiles_xhdpi", true);

        super.notifyDataSetChanged();
    }

    public interface RegionActionListener {
        void onCancelRequested(RegionItem region);
        void onRemoveRequested(RegionItem region);
    }

    public RegionListAdapter(Context context) {
        // getView is overridden, so this resource only satisfies the ArrayAdapter constructor.
        super(context, android.R.layout.simple_list_item_1);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        xhdpiTiles = preferences.getBoolean("pref:map_tiles_xhdpi", true);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns (0 to 3), so that ListView only hands
        // back a convertView of the same type and the tag casts in the bind methods match.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        RegionItem item = getItem(position);

        if(item.isHeader()) {
            return 3;
        }

        Region region = item.getRegion();

        // Downloading is checked before the remaining file count, so a region being downloaded
        // always shows the cancel layout.
        if (region.isDownloading()) {
            return 2;
        } else if(region.getFilesToDownload().size() == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Nullable
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled row, or null when a new view must be inflated by the bind method.
        View target = convertView;

        int type = getItemViewType(position);
        RegionItem item = getItem(position);

        switch(type) {
            case 0:
                target = bindToDownloadItem(target, item);
                break;

            case 1:
                target = bindUpToDateItem(target, item);
                break;

            case 2:
                target = bindDownloadingItem(target, item);
                break;

            case 3:
                target = bindHeader(target, item);
                break;

            default:
                // Not reached while getItemViewType returns only 0 to 3.
                throw new IllegalArgumentException("unknown type");
        }

        return target;
    }

    @NonNull
    @Override
    public RegionItem getItem(int position) {
        RegionItem item = super.getItem(position);

        if(item == null) {
            // Throws instead of returning null, so the callers in this adapter can dereference the
            // item directly.
            throw new NullPointerException("null region item");
        }

        return item;
    }

    @NonNull
    public final View bindHeader(@Nullable View view, RegionItem item) {
        ItemRegionSubheaderBinding binding;

        if(view != null) {
            // A recycled header view already carries its binding in the tag, so there is no second
            // inflation.
            binding = (ItemRegionSubheaderBinding) view.getTag();
        } else {
            binding = ItemRegionSubheaderBinding.inflate(LayoutInflater.from(getContext()), null, false);
            view = binding.getRoot();
            view.setTag(binding);
        }

        // The int overload resolves titleRes as a string resource.
        binding.subheaderLabel.setText(item.getTitleRes());

        return view;
    }

    @NonNull
    public final View bindToDownloadItem(@Nullable View view, RegionItem item) {
        ItemRegionToDownloadBinding binding;

        if(view != null) {
            binding = (ItemRegionToDownloadBinding) view.getTag();
        } else {
            binding = ItemRegionToDownloadBinding.inflate(LayoutInflater.from(getContext()), null, false);
            view = binding.getRoot();
            view.setTag(binding);
        }

        binding.nameText.setText(item.getRegion().getName());
        binding.descriptionText.setText(Formatter.formatFileSize(getContext(), item.getRegion().getSize(xhdpiTiles)));

        return view;
    }

    @NonNull
    public final View bindDownloadingItem(@Nullable View view, RegionItem item) {
        ItemRegionDownloadingBinding binding;

        if (view != null) {
            binding = (ItemRegionDownloadingBinding) view.getTag();
        } else {
            binding = ItemRegionDownloadingBinding.inflate(LayoutInflater.from(getContext()), null, false);
            view = binding.getRoot();
            view.setTag(binding);
        }

        // The click listener is set on every bind because a recycled view would otherwise keep a
        // listener for the item it showed before.
        binding.cancelButton.setOnClickListener((v) -> onCancelClick(item, v));
        binding.nameText.setText(item.getRegion().getName());
        // The formatted size follows xhdpiTiles, so it matches the size hasEnoughSpace checks in
        // DownloadMapsService.
        binding.descriptionText.setText(getContext().getString(R.string.downloading_region_description, Formatter.formatFileSize(getContext(), item.getRegion().getSize(xhdpiTiles))));

        return view;
    }

    @NonNull
    public final View bindUpToDateItem(@Nullable View convertView, RegionItem item) {
        ItemRegionDownloadedBinding binding;

        if (convertView != null) {
            binding = (ItemRegionDownloadedBinding) convertView.getTag();
        } else {
            binding = ItemRegionDownloadedBinding.inflate(LayoutInflater.from(getContext()), null, false);
            convertView = binding.getRoot();
            convertView.setTag(binding);
        }

        // Set again on every bind for the same reason as the cancel button: recycled rows must
        // point at their current item.
        binding.deleteButton.setOnClickListener((v) -> onRemoveClick(item, v));
        binding.nameText.setText(item.getRegion().getName());
        // Shows the size of the region's data already on disk, not the size that getSize reports
        // for the chosen density.
        binding.descriptionText.setText(Formatter.formatFileSize(getContext(), item.getRegion().getDownloadedSize()));

        return convertView;
    }

    public final void onRemoveClick(RegionItem item, View view) {
        listener.onRemoveRequested(item);
    }

    public final void onCancelClick(RegionItem item, View view) {
        listener.onCancelRequested(item);
    }

    public int findDownloadingPosition() {
        // Returns the first non-header row whose region is downloading, or -1 when there is none.
        for (int i = 0; i < getCount(); i++) {
            RegionItem item = getItem(i);

            if(!item.isHeader() && item.getRegion().isDownloading()) {
                return i;
            }
        }

        return -1;
    }

    public void setListener(RegionActionListener listener) {
        this.listener = listener;
    }
}
