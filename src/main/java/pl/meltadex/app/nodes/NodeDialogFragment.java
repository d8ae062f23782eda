/*
 * Shows a full-screen dialog with one node's details, photo, links and comments, loaded by slug.
 * newInstance packs the slug and an optional serialized node into the arguments. onCreateView
 * reads the node for a provisional title, and onActivityCreated seeds the view model with it and
 * observes the slug's resource. onResourceChanged drives the rest: LOADING schedules the progress
 * indicator and hides the sections, while later states hide progress, show any error snackbar and
 * refill the sections from the loaded node. The click handlers read the loaded node from
 * currentNode.
 */
package pl.meltadex.app.nodes;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;

import com.google.android.material.snackbar.Snackbar;

import app.binding.DialogNodeBinding;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import gallery.GalleryFragment;

import java.net.URL;

import androidx.core.content.ContextCompat;

import pl.meltadex.app.MapActivity;
import pl.meltadex.app.R;
import pl.meltadex.app.api.Comment;
import pl.meltadex.app.api.Link;
import pl.meltadex.app.api.Node;
import pl.meltadex.app.api.Resource;

import app.core.Logger;
import app.domain.NamedNode;

import app.tracking.Analytics;

import app.permission.FormatUtils;
import app.permission.NetworkUtils;

public class NodeDialogFragment extends DialogFragment
        implements View.OnClickListener {

    /**
     * Binding with views.
     */
    public DialogNodeBinding binding;

    /**
     * Screen's view model.
     */
    public NodeViewModel viewModel;

    /**
     * Node displayed in this fragment.
     */
    public Node currentNode;

    /**
     * Handler scheduling view state updates.
     */
    public final Handler handler = new Handler();

    /**
     * Runnable showing the loading progress indicator.
     */
    public final Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable can fire after onDestroyView() has cleared binding, so it checks for null before
            // touching views.
            if (binding != null) {
                binding.progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the toolbar navigation uses this listener, so any click on it leads to dismiss().
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dialog's own title bar is dropped; the toolbar in the layout shows the title
        // instead. The feature must be requested before the dialog gets its content, which is why
        // it is done here right after creation.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager attaches the returned root view
        // itself.
        binding = DialogNodeBinding.inflate(inflater, container, false);
        binding.toolbar.setNavigationOnClickListener(this);
        // initial title guess
        Node node = Node.fromString(requireArguments().getString("key:node"));
        // The node string comes from newInstance and may be missing, so the title can stay empty
        // until populateDetails sets the loaded name.
        binding.toolbar.setTitle(node != null ? FormatUtils.fromHtml(node.getName()) : null);
        // not yet loaded views
        binding.samplePhoto.setOnClickListener(view -> openGallery(view));
        // bottom buttons
        binding.routeButton.setOnClickListener(view -> routeFromNode(view));
        binding.copyCoordsButton.setOnClickListener(view -> copyCoordinates(view));
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super so the views are released last; showProgressRunnable checks for this
        // null.
        binding = null;
    }

    /**
     * Schedules showing the loading progress indicator.
     */
    public final void postShowProgress() {
        // The 500 ms delay keeps fast loads from flashing the indicator: if hideProgress runs 300
        // ms after LOADING, the pending runnable is removed and the bar never appears.
        handler.postDelayed(showProgressRunnable, 500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog frame and applies the app theme to the dialog window.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoping the provider to this fragment keeps the same view model across configuration
        // changes.
        viewModel = new ViewModelProvider(this).get(NodeViewModel.class);
        Node node = Node.fromString(requireArguments().getString("key:node"));
        // Seeds the view model with the preloaded node before observing the full data for the
        // slug.
        viewModel.setNode(node);
        // Observing with the view lifecycle owner stops updates once the view is destroyed, so the
        // handler does not run against a cleared binding from this source.
        viewModel.getNode(requireArguments().getString("key:node_slug")).observe(getViewLifecycleOwner(), this::onResourceChanged);
    }

    /**
     * Opens the clicked link.
     *
     * @param view view that was clicked
     */
    private void onLinkClicked(View view) {
        // The tag was set to the link's URL in populateLinks.
        URL url = (URL) view.getTag();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
        // If no installed app handles the URL, the click does nothing instead of failing to start
        // an activity.
        if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Reacts to {@link NodeViewModel} node data state update.
     *
     * @param resource node data resource
     */
    private void onResourceChanged(Resource<Node> resource) {
        // A null resource leaves the current views unchanged.
        if (resource == null) {
            return;
        }
        switch (resource.state) {
            case LOADING:
                postShowProgress();
                // Clearing currentNode here means a later state without data leaves it null.
                currentNode = null;
                binding.detailsWrapper.setVisibility(View.GONE);
                binding.routeButton.hide();
                binding.samplePhotoWrapper.setVisibility(View.GONE);
                binding.linksWrapper.setVisibility(View.GONE);
                binding.commentsWrapper.setVisibility(View.GONE);
                break;
            case SUCCESS:
            // SUCCESS, OFFLINE and ERROR share one path; data carried by an OFFLINE or ERROR
            // resource is still displayed.
            case OFFLINE:
            case ERROR:
                hideProgress();
                // For SUCCESS this shows nothing, since showErrorSnackbar only handles OFFLINE and
                // ERROR.
                showErrorSnackbar(resource.state);
                if (resource.data != null) {
                    currentNode = resource.data;
                    populateDetails();
                    populatePhoto();
                    populateLinks();
                    populateComments();
                }
                break;
        }
    }

    /**
     * Handler of click in error message. Retries loading screen data.
     *
     * @param view clicked view
     */
    private void onRetryClicked(View view) {
        // Reloads by the same slug that was given to newInstance.
        viewModel.reload(requireArguments().getString("key:node_slug"));
    }

    /**
     * Hides loading progress indicator.
     */
    public final void hideProgress() {
        // The pending runnable is removed first so it cannot show the bar again after it is
        // hidden.
        handler.removeCallbacks(showProgressRunnable);
        binding.progressBar.setVisibility(View.GONE);
    }

    /**
     * Copies node coordinates to user's clipboard.
     *
     * @param view view that was clicked
     */
    public final void copyCoordinates(View view) {
        // Clicks are ignored unless the fragment is at least STARTED; the same guard is used by
        // openGallery and routeFromNode.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        try {
            ClipboardManager manager = (ClipboardManager) view.getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            String coords = FormatUtils.formatLatLng(
                    currentNode.getLatitude(), currentNode.getLongitude());
            // The formatted coordinates serve as both the clip label and its text.
            manager.setPrimaryClip(ClipData.newPlainText(coords, coords));
            Toast.makeText(getActivity(), R.string.toast_node_coords_copied, Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            // A SecurityException from the clipboard is logged and shown as an error toast; the
            // analytics event below is logged either way.
            Logger.logThrowableWithMessage(e, "cannot copy to clipboard");
            Toast.makeText(getActivity(), R.string.toast_node_coords_copy_error, Toast.LENGTH_SHORT).show();
        }
        Analytics.getInstance(getActivity())
                .logEvent(AnalyticsEvent.CLICK_COPY_NODE_COORDS);
    }

    /**
     * Opens the node gallery if the device is online.
     */
    public final void openGallery(View view) {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        if (NetworkUtils.isOnline(view.getContext())) {
            // The gallery opens on the node's sample photo by its ID and is shown through the
            // parent fragment manager.
            GalleryFragment f = GalleryFragment.newInstance(currentNode.getPhotosQuery(),
                    currentNode.getSamplePhoto().getId(),
                    "node");
            f.show(getParentFragmentManager(), "GalleryDialogFragment");
            EventProperties params = EventProperties.of(
                    "screen_name",
                    "node");
            Analytics.getInstance(getActivity()).logEventWithParams(
                    AnalyticsEvent.OPEN_GALLERY, params);
        } else {
            // Offline, only a toast is shown and no analytics event is logged.
            Toast.makeText(getActivity(),
                    R.string.toast_no_internet_connection, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts a route from the current node.
     */
    public final void routeFromNode(View view) {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        Analytics.getInstance(getActivity())
                .logEvent(AnalyticsEvent.CLICK_ROUTE_FROM_NODE_DETAILS);
        // The node is posted on the default EventBus with a source label; then the selected marker
        // is cleared and the dialog closed. The cast requires the host activity to be a
        // MapActivity.
        de.greenrobot.event.EventBus.getDefault().post(new NamedNode(currentNode, "node_detail"));
        ((MapActivity) requireActivity()).getMapFragment().clearSelectedMarker();
        dismiss();
    }

    /**
     * Populates node details card with data about current node.
     */
    public final void populateDetails() {
        binding.toolbar.setTitle(FormatUtils.fromHtml(currentNode.getName()));
        binding.detailsWrapper.setVisibility(View.VISIBLE);
        // populate details
        binding.elevation.setText(
                String.format(getResources().getString(R.string.formatted_elevation),
                        currentNode.getElevation()));
        binding.elevationWrapper.setVisibility(currentNode.getElevation() != null
                ? View.VISIBLE
                : View.GONE);
        binding.region.setText(currentNode.getRegion());
        // TextUtils.isEmpty treats both null and an empty string as no region.
        binding.regionWrapper.setVisibility(
                TextUtils.isEmpty(currentNode.getRegion())
                        ? View.GONE
                        : View.VISIBLE);
        binding.coords.setText(
                FormatUtils.formatLatLng(currentNode.getLatitude(),
                        currentNode.getLongitude()));
        binding.routeButton.show();
        MapActivity mapActivity = (MapActivity) requireActivity();
        // Marks the loaded node on the host activity's map fragment, which again requires a
        // MapActivity host.
        mapActivity.getMapFragment()
                .showNodeMarker(currentNode, true);
    }

    /**
     * Shows the node's sample photo.
     */
    public final void populatePhoto() {
        binding.samplePhotoWrapper.setVisibility(
                currentNode.getSamplePhoto() == null
                        ? View.GONE
                        : View.VISIBLE);
        // The overlay starts hidden. Only the loader's onSuccess() callback makes it visible.
        binding.morePhotosLabel.getRoot().setVisibility(View.GONE);
        if (currentNode.getSamplePhoto() != null) {
            Picasso loader = Picasso.get();
            // fit() waits until the image view has been measured and scales the image to its size;
            // centerCrop fills it without distortion.
            loader.load(
                    currentNode.getSamplePhoto().getThumbnail())
                    .placeholder(R.drawable.ic_panorama_white_48dp)
                    .fit()
                    .centerCrop()
                    .into(binding.samplePhoto,
                            new Callback() {
                                @Override
                                public void onError(Exception e) {
                                }

                                @Override
                                public void onSuccess() {
                                    binding.morePhotosLabel.getRoot().setVisibility(View.VISIBLE);
                                }
                            });
            // A new observer is added each time a photo is populated. On onStop() it cancels the
            // request for binding.samplePhoto and removes itself.
            getLifecycle().addObserver(new DefaultLifecycleObserver() {

                /**
                 * Cancels the photo request and stops observing.
                 */
                @Override
                public void onStop(LifecycleOwner owner) {
                    loader.cancelRequest(binding.samplePhoto);
                    getLifecycle().removeObserver(this);
                }
            });
        }
    }

    /**
     * Fills views with data about Comments.
     */
    public final void populateComments() {
        binding.commentsWrapper.setVisibility(
                currentNode.getComments().isEmpty()
                        ? View.GONE
                        : View.VISIBLE);
        // Walking backwards from the last child down to index 2 keeps the first two children and
        // removes entries from a previous fill, so repeated updates do not duplicate comments;
        // with 5 children, indices 4, 3 and 2 are removed.
        for (int i = binding.commentsWrapper.getChildCount() - 1; i > 1; i--) {
            binding.commentsWrapper.removeViewAt(i);
        }
        for (Comment comment : currentNode.getComments()) {
            View view = getLayoutInflater().inflate(R.layout.view_comment,
                    binding.commentsWrapper, false);
            ((TextView) view.findViewById(R.id.comment_content))
                    .setText(FormatUtils.fromHtml(comment.getContent()).toString());
            ((TextView) view.findViewById(R.id.comment_author_date))
                    .setText(getString(R.string.comment_author_date,
                            FormatUtils.fromHtml(comment.getAuthor()),
                            comment.getDate().toLocaleString()));
            binding.commentsWrapper.addView(view);
        }
    }

    /**
     * Fills views with data about node's links.
     */
    public final void populateLinks() {
        binding.linksWrapper.setVisibility(
                currentNode.getLinks().isEmpty()
                        ? View.GONE
                        : View.VISIBLE);
        // Same backward removal as in populateComments, keeping the first two children of the
        // links wrapper.
        for (int i = binding.linksWrapper.getChildCount() - 1; i > 1; i--) {
            binding.linksWrapper.removeViewAt(i);
        }
        for (Link link : currentNode.getLinks()) {
            View view = getLayoutInflater().inflate(R.layout.view_link,
                    binding.linksWrapper, false);
            Button button = view.findViewById(R.id.link_content);
            button.setOnClickListener(v -> onLinkClicked(v));
            // onLinkClicked reads this tag back as a URL.
            button.setTag(link.getUrl());
            String content = FormatUtils.fromHtml(link.getTitle()).toString();
            // boxed is how many leading characters are colored: for a title of 5 characters it is
            // 5, covering the whole title.
            int boxed = content.length();
            if (!TextUtils.isEmpty(link.getDescription())) {
                content = getString(R.string.link_description,
                        content,
                        FormatUtils.fromHtml(link.getDescription()));
                // With a description the text becomes the formatted string and boxed grows by one,
                // so for that 5-character title the first 6 characters of the formatted text are
                // colored.
                boxed++;
            }
            Spannable spannableContent = new SpannableString(content);
            // The blue color span runs from index 0 to boxed, exclusive at both ends.
            spannableContent.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.ts_blue_700)),
                    0, boxed, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            button.setText(spannableContent);
            binding.linksWrapper.addView(view);
        }
    }

    /**
     * Creates a new instance of this dialog with the node preloaded
     * into the dialog. Full node data is loaded using the node slug.
     *
     * @param nodeSlug unique node identifier
     * @param node     node data
     * @return new instance of this fragment
     */
    public static NodeDialogFragment newInstance(String nodeSlug, Node node) {
        NodeDialogFragment fragment = new NodeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key:node_slug", nodeSlug);
        // Without a node the key is absent, so the dialog starts without a title and the view
        // model is seeded from a missing node string.
        if (node != null) {
            // toString() is the serialized form that Node.fromString reads back in onCreateView
            // and onActivityCreated.
            bundle.putString("key:node", node.toString());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shows Snackbar with error message.
     *
     * @param errorState resource state
     */
    public final void showErrorSnackbar(Resource.State errorState) {
        // Returns early when there is no view, because requireView below would throw.
        if (getView() == null) {
            return;
        }
        // LOADING and SUCCESS have no case here, so no snackbar is shown for them.
        switch (errorState) {
            case OFFLINE:
                // An indefinite snackbar stays until it is dismissed or replaced.
                Snackbar.make(requireView(),
                        R.string.snackbar_node_error_message_offline,
                        Snackbar.LENGTH_INDEFINITE)
                        .show();
                break;
            case ERROR:
                // The retry action reloads the node through onRetryClicked.
                Snackbar.make(requireView(),
                        R.string.snackbar_node_error_message_loading,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.snackbar_node_error_action,
                                view -> onRetryClicked(view))
                        .show();
                break;
        }
    }
}
