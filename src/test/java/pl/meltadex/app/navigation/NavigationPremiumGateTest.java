/*
 * Builds a two-node route for a signed-in user without premium and presses the navigate button.
 * The premium check shows TryPremiumDialogFragment in place of starting navigation, and its
 * positive button offers the trial. The trial request then fails with the "already used" toast,
 * and the test confirms that NavigationService stays STOPPED throughout. Services are bound before
 * the activity is built so that the activity's bindings reach these instances. Waits for the route
 * and the toast poll the main looper in rounds of idle plus a 10 ms sleep, because those results
 * are delivered there from background work.
 */
package pl.meltadex.app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.route.TryPremiumDialogFragment;
import app.ui.TrialDialogFragment;
import pl.meltadex.app.MapActivity;
import pl.meltadex.app.MapScreen;
import pl.meltadex.app.R;
import pl.meltadex.app.api.Node;
import pl.meltadex.app.api.Resource;
import pl.meltadex.app.routes.RouteRepository;
import pl.meltadex.app.routes.RouteViewModel;
import pl.meltadex.app.tracks.TrackRecorderService;
import pl.meltadex.app.sync.AccountTestBase;
import premium.PremiumFeatures;

/** "Navigate" on a route without premium: the try-premium dialog offers the trial, the backend refuses it, no navigation starts. */
@RunWith(RobolectricTestRunner.class)
public class NavigationPremiumGateTest extends AccountTestBase {

    private NavigationService navigationService;

    @Before
    public void setUp() {
        // RouteRepository is a process-wide singleton, so clearing it keeps route state from
        // another test out of this one.
        RouteRepository.instance = null;
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The activity's track panel binds the recorder, so it must be bound before the activity
        // is built.
        MapScreen.bind(TrackRecorderService.class);
        navigationService = MapScreen.bind(NavigationService.class);
    }

    @Test
    public void navigateWithoutPremiumOffersTheTrialWhichIsRefused() throws Exception {
        // signIn comes from AccountTestBase, so the trial request is made for that account.
        signIn("hiker");
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        activity.getToolbarFragment().addFirstRouteNode(new Node(1, "Brannock", "place", 49.295, 19.83, 820f), "map");
        // Selecting a second node after the first one starts the route request in RouteViewModel.
        activity.getToolbarFragment().onNodeSelected(new Node(4, "Wolf Pass", "node", 49.245, 19.825, 1620f));
        RouteViewModel viewModel = new ViewModelProvider(activity).get(RouteViewModel.class);
        // Polls for at most 500 rounds of about 10 ms each, and stops early once the resource
        // reaches SUCCESS.
        for (int i = 0; i < 500 && (viewModel.getResource().getValue() == null
                || viewModel.getResource().getValue().state != Resource.State.SUCCESS); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();

        activity.findViewById(R.id.route_start_navigation_button).performClick();
        idle();

        // The state is still STOPPED at this point, which shows the button opened the dialog in
        // place of starting navigation.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("BuyPremiumDialogFragment") instanceof TryPremiumDialogFragment);
        assertEquals(NavigationService.NavigationState.STOPPED, navigationService.getState());
        Button positive = ShadowDialog.getLatestDialog().findViewById(R.id.try_premium_positive_button);
        // The positive button's label is the trial text, which shows the trial is offered.
        assertEquals(activity.getString(R.string.dialog_try_premium_positive_button_trial), positive.getText().toString());
        positive.performClick();
        idle();

        // The trial is asked for, and the backend refuses it.
        ShadowToast.reset();
        // Clearing toasts before this click means any toast seen afterwards comes from the trial
        // request.
        TrialDialogFragment trial = (TrialDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("StartTrialDialogFragment");
        ((AlertDialog) trial.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the backend's refusal arrives as a toast, for at most 500 rounds.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(activity.getString(R.string.toast_trial_already_used), ShadowToast.getTextOfLatestToast());
        // After the refusal, neither the premium feature nor the navigation has been enabled.
        assertFalse(PremiumFeatures.NAVIGATION.isAvailable());
        assertEquals(NavigationService.NavigationState.STOPPED, navigationService.getState());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
