/*
 * Opens NodeDialogFragment the way a user does, by showing a node marker in a MapActivity launched
 * through MapScreen and clicking its info window. The tests then check what the dialog binds for
 * each node: title, elevation, region, comment and link rows, photo and buttons, and the snackbar
 * for an offline or unknown node. Because the node loads asynchronously, openFromInfoWindow polls
 * the dialog's view model until the node's Resource leaves LOADING, idling the main looper between
 * tries.
 */
package pl.meltadex.app.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.permission.FormatUtils;
import gallery.GalleryFragment;
import pl.meltadex.app.MapActivity;
import pl.meltadex.app.MapScreen;
import pl.meltadex.app.R;
import pl.meltadex.app.api.Node;
import pl.meltadex.app.api.Resource;
import pl.meltadex.stub.BackendRule;

/** A node's info window on the map opens its details, loaded from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NodeDialogFragmentTest {

    /**
     * Tarn Hut is expected to come with a photo, comments and a link; Wolf Pass with none.
     */
    private static final Node TARN_HUT = new Node(9, "Tarn Hut", "shelter", 49.25, 19.935, 1650f);
    private static final Node WOLF_PASS = new Node(4, "Wolf Pass", "node", 49.245, 19.825, 1620f);

    @Rule
    public final BackendRule backend = new BackendRule();
    private MapActivity activity;

    @Before
    public void setUp() {
        activity = MapScreen.start(new Intent()).get();
    }

    /** Taps the node's info window (not its route button), then waits for the load to finish. */
    private NodeDialogFragment openFromInfoWindow(Node node) throws InterruptedException {
        // The shown marker becomes selectedMarker, which the info-window click reads.
        activity.getMapFragment().showNodeMarker(node, false);
        activity.getMapFragment().onInfoWindowClick(activity.getMapFragment().selectedMarker);
        // Idles so the dialog's fragment transaction is committed before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        NodeDialogFragment dialog = (NodeDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("NodeDialogFragment");
        // At most 500 tries of 10 ms, about 5 s; if the node is still LOADING afterwards, the
        // dialog is returned anyway and the assertions fail. The id goes in as a String key.
        for (int i = 0; i < 500 && dialog.viewModel.getNode("" + node.getId()).getValue().state
                == Resource.State.LOADING; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle so observers of the final state have updated the views.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String snackbarText(NodeDialogFragment dialog) {
        // Looks up the snackbar's text view inside the dialog's own view tree.
        return ((TextView) dialog.requireView().findViewById(R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void showsTheNodeWithCommentsLinksAndPhotoAndOpensTheGallery() throws InterruptedException {
        NodeDialogFragment dialog = openFromInfoWindow(TARN_HUT);

        assertEquals("Tarn Hut", dialog.binding.toolbar.getTitle().toString());
        assertEquals("1650 m", dialog.binding.elevation.getText().toString());
        assertEquals("Granite Ridge", dialog.binding.region.getText().toString());
        // Heading and divider, then one row per comment / link.
        assertEquals(2 + 2, dialog.binding.commentsWrapper.getChildCount());
        // Links follow the same layout: two fixed children, then the single link row at index 2.
        assertEquals(2 + 1, dialog.binding.linksWrapper.getChildCount());
        assertEquals("Tarn Hut opening hours: Open from May to October.",
                ((TextView) dialog.binding.linksWrapper.getChildAt(2)).getText().toString());
        assertEquals(View.VISIBLE, dialog.binding.samplePhotoWrapper.getVisibility());

        // Tapping the photo adds a GalleryFragment, tagged GalleryDialogFragment, to the
        // activity's fragment manager.
        dialog.binding.samplePhoto.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("GalleryDialogFragment") instanceof GalleryFragment);
    }

    @Test
    public void nodeWithoutPhotoCopiesCoordinatesAndStartsARoute() throws InterruptedException {
        NodeDialogFragment dialog = openFromInfoWindow(WOLF_PASS);

        // With nothing attached, the photo, comments and links sections are hidden entirely.
        assertEquals(View.GONE, dialog.binding.samplePhotoWrapper.getVisibility());
        assertEquals(View.GONE, dialog.binding.commentsWrapper.getVisibility());
        assertEquals(View.GONE, dialog.binding.linksWrapper.getVisibility());

        dialog.binding.copyCoordsButton.performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The clipboard holds the coordinates formatted by FormatUtils.formatLatLng.
        assertEquals(FormatUtils.formatLatLng(49.245, 19.825),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        dialog.binding.routeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The route button dismisses the dialog and leaves an active route in the toolbar.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("NodeDialogFragment"));
        assertTrue(activity.getToolbarFragment().hasActiveRoute());
    }

    @Test
    public void offlineShowsTheKnownNodeAndTheOfflineMessage() throws InterruptedException {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Clears both the default-network flag and the active network info, so the device reads as
        // offline either way.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        NodeDialogFragment dialog = openFromInfoWindow(TARN_HUT);

        assertEquals(activity.getString(R.string.snackbar_node_error_message_offline), snackbarText(dialog));
        // The title is still filled in although the load ran offline.
        assertEquals("Tarn Hut", dialog.binding.toolbar.getTitle().toString());
        assertEquals(View.GONE, dialog.binding.commentsWrapper.getVisibility());
    }

    @Test
    public void unknownNodeShowsTheLoadingErrorWithRetry() throws InterruptedException {
        // Id 999 with no elevation; the load is expected to end in ERROR.
        NodeDialogFragment dialog = openFromInfoWindow(new Node(999, "Nowhere", "node", 49.3, 19.9, null));

        assertEquals(Resource.State.ERROR, dialog.viewModel.getNode("999").getValue().state);
        assertEquals(activity.getString(R.string.snackbar_node_error_message_loading), snackbarText(dialog));
        // The error snackbar carries the retry action's label.
        assertEquals(activity.getString(R.string.snackbar_node_error_action),
                ((TextView) dialog.requireView().findViewById(R.id.snackbar_action)).getText().toString());
    }
}
