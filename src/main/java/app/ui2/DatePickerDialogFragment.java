/*
 * Shows the platform date picker, preset to a date and optionally bounded by minimum and maximum
 * dates, all stored in the arguments as epoch milliseconds. When the user picks a day, the year,
 * month and day are packed into a Calendar. That Calendar is submitted, paired with the fragment
 * tag, to an activity-scoped PairViewModel obtained in onCreate, so an observer can route the
 * result by tag.
 */
package app.ui2;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Pair;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment {

    public static String SELECTED_DATE_KEY = "key:selected_date";
    public static String MIN_DATE_KEY = "key:min_date";
    public static String MAX_DATE_KEY = "key:max_date";
    public PairViewModel viewModel;

    /**
     * Any argument may be null; its key is then omitted, so the picker opens on today's date or
     * has no bound on that side. Only the instant in milliseconds is kept, not the Calendar's time
     * zone.
     */
    public static DatePickerDialogFragment newInstance(Calendar selectedDate, @Nullable Calendar minDate, @Nullable Calendar maxDate) {
        DatePickerDialogFragment df = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        if (selectedDate != null)
            args.putLong(SELECTED_DATE_KEY, selectedDate.getTimeInMillis());
        if (minDate != null)
            args.putLong(MIN_DATE_KEY, minDate.getTimeInMillis());
        if (maxDate != null)
            args.putLong(MAX_DATE_KEY, maxDate.getTimeInMillis());
        df.setArguments(args);
        return df;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Defaults to the current moment in the device's default time zone when no selected date
        // was passed.
        Calendar c = Calendar.getInstance();
        if (requireArguments().containsKey(SELECTED_DATE_KEY)) {
            c.setTimeInMillis(requireArguments().getLong(SELECTED_DATE_KEY));
        }
        DatePickerDialog dialog = new DatePickerDialog(requireContext(),
                (view, year, month, dayOfMonth) -> onDateSet(view, year, month, dayOfMonth),
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        if (requireArguments().containsKey(MIN_DATE_KEY))
            dialog.getDatePicker().setMinDate(requireArguments().getLong(MIN_DATE_KEY));
        if (requireArguments().containsKey(MAX_DATE_KEY))
            dialog.getDatePicker().setMaxDate(requireArguments().getLong(MAX_DATE_KEY));
        return dialog;
    }

    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // set() only changes year, month and day, so the result keeps the hour, minute and second
        // of the moment the date was picked; month is zero-based, as the picker reports it.
        c.set(year, month, dayOfMonth);
        viewModel.submit(Pair.create(getTag(), c));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(PairViewModel.class);
    }
}
