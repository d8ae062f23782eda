/*
 * Shows the GOT points of the route held by the activity's RouteViewModel, as a segment list or as
 * a single note when there is nothing to list. onCreateView inflates the layout and stores the
 * list and note views. onActivityCreated then subscribes to the shared resource, so showRoute only
 * runs after those views exist. The toolbar's navigation button dismisses the dialog through
 * onClick.
 */
package pl.meltadex.app.routes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import pl.meltadex.app.R;
import pl.meltadex.app.api.GotPoints;
import pl.meltadex.app.api.Resource;

/**
 * Dialog showing GOT points details of the route
 */
public class GotDetailsDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * recycler showing got segment
     */
    public RecyclerView segmentsList;

    /**
     * text view with information message
     */
    public TextView noteView;

    /**
     * Shows GOT points of the loaded route
     *
     * @param resource resource
     */
    private void showRoute(final Resource resource) {
        // Loading, failed or empty resources return early, so whatever an earlier successful
        // emission rendered stays on screen.
        if (resource == null || resource.state != Resource.State.SUCCESS || resource.data == null) {
            return;
        }
        // The observed resource's data is cast to RouteEntity, so the view model must publish
        // route entities here.
        final RouteEntity entity = (RouteEntity) resource.data;
        final GotPoints gotPoints = entity.getGotPoints();
        if (gotPoints == null) {
            noteView.setVisibility(View.VISIBLE);
            noteView.setText(R.string.got_details_no_data);
            // Clearing the adapter keeps a segment list from an earlier emission from showing
            // under the "no data" note.
            segmentsList.setAdapter(null);
        } else if (gotPoints.getGotSegments().isEmpty()) {
            noteView.setVisibility(View.VISIBLE);
            noteView.setText(R.string.got_details_no_points);
            segmentsList.setAdapter(null);
        } else {
            noteView.setVisibility(View.GONE);
            segmentsList.setAdapter(new GotSegmentsAdapter(gotPoints));
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with the app theme makes the dialog draw its own full layout without the
        // standard dialog frame.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_dialog_got_details, container, false);
        segmentsList = view.findViewById(R.id.got_details_got_segments);
        noteView = view.findViewById(R.id.got_details_note);
        final Toolbar toolbar = view.findViewById(R.id.got_details_toolbar);
        toolbar.setNavigationOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity activity = requireActivity();
        final RouteViewModel model = new ViewModelProvider(activity).get(RouteViewModel.class);
        // The model is scoped to the activity, so this dialog receives the route the activity
        // already loaded. Observing with the view lifecycle owner stops callbacks once the
        // dialog's view is destroyed.
        model.getResource().observe(getViewLifecycleOwner(), resource -> showRoute(resource));
    }

    @Override
    public void onClick(final View view) {
        // Only the toolbar's navigation button is registered with this listener, so any click
        // closes the dialog.
        dismiss();
    }
}
