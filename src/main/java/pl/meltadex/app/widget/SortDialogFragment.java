/*
 * Shows a single-choice sort dialog over an array of SortOrder items and reports a changed choice
 * to a listener. newInstance packs the items and the starting index into the fragment arguments.
 * onCreate, which runs before onCreateDialog, turns them into the adapter and selectedIndex that
 * the dialog then uses. Pressing the positive button reads the list's checked row and calls the
 * listener only when it differs from the starting index. The listener is not stored in the
 * arguments, so a recreated fragment has none until setListener is called again.
 */
package pl.meltadex.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.permission.FormatUtils;

import java.util.Locale;

import pl.meltadex.app.R;

public class SortDialogFragment extends DialogFragment {

    public SortOrderAdapter adapter;
    /**
     * Index into the adapter; starts as the argument value and is overwritten with the checked row
     * when the positive button is pressed.
     */
    public int selectedIndex;
    public SortOrderListener listener;

    /**
     * selectedSortOrderItem is an index into sortOrder, despite the "id" in its key. Both keys
     * must match those read in onCreate and onSortItemSelected.
     */
    public static SortDialogFragment newInstance(SortOrder[] sortOrder, int selectedSortOrderItem) {
        final SortDialogFragment f = new SortDialogFragment();
        final Bundle args = new Bundle();
        args.putParcelableArray("key:sort_order_items", sortOrder);
        args.putInt("key:selected_sort_order_item_id", selectedSortOrderItem);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.dialog_sort_title)
                .setSingleChoiceItems(adapter, selectedIndex, null)
                .setPositiveButton(R.string.dialog_sort_positive_button, (dialog, which) -> onSortItemSelected(dialog, which))
                .setNegativeButton(R.string.dialog_sort_negative_button, null)
                .create();
    }

    public void setListener(SortOrderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; a fragment built another way has none to read.
        final SortOrder[] sortOrder = (SortOrder[]) getArguments().getParcelableArray("key:sort_order_items");
        adapter = new SortOrderAdapter(getActivity(), sortOrder);
        selectedIndex = getArguments().getInt("key:selected_sort_order_item_id");
    }

    private void onSortItemSelected(DialogInterface dialog, int which) {
        final ListView list = ((AlertDialog) dialog).getListView();
        // Compared against the original argument, not the field. For example, opening at 2 and
        // confirming row 0 notifies with item 0, while confirming row 2 again notifies nobody.
        selectedIndex = list.getCheckedItemPosition();
        if (selectedIndex != getArguments().getInt("key:selected_sort_order_item_id")) {
            if (listener != null) {
                listener.onSortOrderSelected((SortOrder) adapter.getItem(selectedIndex));
            }
        }
    }

    public static class SortOrder implements Parcelable {
        public String label;
        public int direction;
        public int labelResId;

        public SortOrder(String label, int direction, int labelResource) {
            this.label = label;
            this.direction = direction;
            this.labelResId = labelResource;
        }

        @Override
        public boolean equals(Object obj) {
            // Two SortOrders are equal when label, direction and label resource all match; other
            // objects fall back to identity comparison.
            if (obj instanceof SortOrder) {
                final SortOrder right = (SortOrder) obj;
                return label.equals(right.label)
                        && this.direction == right.direction
                        && this.labelResId == right.labelResId;
            }
            return super.equals(obj);
        }

        @Override
        public String toString() {
            // Direction 0 prints ASC and any other value prints DESC, so label name with direction
            // 1 gives "name DESC". Locale.US keeps the format independent of the device locale.
            return String.format(Locale.US, "%s %s", label, (direction == 0) ? "ASC" : "DESC");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written in label, direction, labelResId order; the Parcel constructor must read in
            // that same order.
            dest.writeString(label);
            dest.writeInt(direction);
            dest.writeInt(labelResId);
        }

        public SortOrder(Parcel source) {
            label = source.readString();
            direction = source.readInt();
            labelResId = source.readInt();
        }

        public static final Parcelable.Creator<SortOrder> CREATOR = new Parcelable.Creator<SortOrder>() {
            public SortOrder createFromParcel(Parcel in) {
                return new SortOrder(in);
            }

            public SortOrder[] newArray(int size) {
                return new SortOrder[size];
            }
        };

    }

    public static class SortOrderAdapter extends ArrayAdapter {

        public SortOrderAdapter(Context context, SortOrder[] items) {
            // ArrayAdapter fills each row from the item's toString, and getView then replaces that
            // text.
            super(context, R.layout.item_sort_order, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View v = super.getView(position, convertView, parent);
            final TextView label = v.findViewById(R.id.sort_item_label);
            // The shown text comes from labelResId passed through FormatUtils.fromHtml, not from
            // label. The raw adapter returns Object, hence the cast.
            label.setText(FormatUtils.fromHtml(v.getContext().getString(((SortOrder) getItem(position)).labelResId)));
            return v;
        }
    }

    /**
     * Called at most once per positive-button press, and only for a changed choice.
     */
    public interface SortOrderListener {
        void onSortOrderSelected(SortOrder item);
    }
}
