package pl.meltadex.app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.route.TryPremiumDialogFragment;
import app.ui.TrialDialogFragment;
import pl.meltadex.app.MapActivity;
import pl.meltadex.app.R;
import pl.meltadex.app.api.Node;
import pl.meltadex.app.api.Resource;
import pl.meltadex.app.routes.RouteRepository;
import pl.meltadex.app.routes.RouteViewModel;
import pl.meltadex.app.tracks.TrackRecorderService;
import pl.meltadex.stub.BackendServer;
import premium.PremiumFeatures;

/** "Navigate" on a route without premium: the try-premium dialog offers the trial, the backend refuses it, no navigation starts. */
@RunWith(RobolectricTestRunner.class)
public class NavigationPremiumGateTest {

    private BackendServer server;
    private NavigationService navigationService;

    @Before
    public void setUp() {
        server = new BackendServer(0).start();
        System.setProperty("meltadex.backend", server.getUrl());
        RouteRepository.instance = null;
        Robolectric.setupContentProvider(PicassoProvider.class);
        bind(TrackRecorderService.class);
        navigationService = (NavigationService) bind(NavigationService.class);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("meltadex.backend");
        RouteRepository.instance = null;
    }

    @Test
    public void navigateWithoutPremiumOffersTheTrialWhichIsRefused() throws Exception {
        signIn(ApplicationProvider.getApplicationContext());
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        activity.getToolbarFragment().addFirstRouteNode(new Node(1, "Brannock", "place", 49.295, 19.83, 820f), "map");
        activity.getToolbarFragment().onNodeSelected(new Node(4, "Wolf Pass", "node", 49.245, 19.825, 1620f));
        RouteViewModel viewModel = new ViewModelProvider(activity).get(RouteViewModel.class);
        for (int i = 0; i < 500 && (viewModel.getResource().getValue() == null
                || viewModel.getResource().getValue().state != Resource.State.SUCCESS); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();

        activity.findViewById(R.id.route_start_navigation_button).performClick();
        idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("BuyPremiumDialogFragment") instanceof TryPremiumDialogFragment);
        assertEquals(NavigationService.NavigationState.STOPPED, navigationService.getState());
        Button positive = ShadowDialog.getLatestDialog().findViewById(R.id.try_premium_positive_button);
        assertEquals(activity.getString(R.string.dialog_try_premium_positive_button_trial), positive.getText().toString());
        positive.performClick();
        idle();

        // The trial is asked for, and the backend refuses it.
        ShadowToast.reset();
        TrialDialogFragment trial = (TrialDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("StartTrialDialogFragment");
        ((AlertDialog) trial.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(activity.getString(R.string.toast_trial_already_used), ShadowToast.getTextOfLatestToast());
        assertFalse(PremiumFeatures.NAVIGATION.isAvailable());
        assertEquals(NavigationService.NavigationState.STOPPED, navigationService.getState());
    }

    /** A user of the backend stand-in, signed in on the device. */
    private void signIn(Context context) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "/register.json").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("username=hiker&email=hiker@example.org&password=secret1&privacy_consent=true".getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher token = Pattern.compile("\"auth_token\"\\s*:\\s*\"([^\"]+)\"").matcher(body);
        assertTrue(token.find());
        Account account = new Account("hiker", context.getString(R.string.account_type));
        Bundle user = new Bundle();
        user.putString("id", "1");
        user.putString("username", "hiker");
        AccountManager.get(context).addAccountExplicitly(account, "secret1", user);
        AccountManager.get(context).setAuthToken(account, "auth_token:read,write", token.group(1));
    }

    /** Binding reaches the service the way Android would hand over its binder. */
    private static Service bind(Class<? extends Service> serviceClass) {
        Application app = ApplicationProvider.getApplicationContext();
        Intent intent = new Intent(app, serviceClass);
        Service service = Robolectric.setupService(serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), service.onBind(intent));
        return service;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
