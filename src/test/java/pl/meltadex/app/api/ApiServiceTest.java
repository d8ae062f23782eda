package pl.meltadex.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import pl.meltadex.app.sync.SyncData;
import pl.meltadex.app.sync.SyncResponse;
import pl.meltadex.app.tracks.Track;
import pl.meltadex.stub.BackendServer;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Each endpoint family of the backend stand-in, through the app's own Retrofit client. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    private BackendServer server;
    private ApiService api;

    @Before
    public void setUp() {
        server = new BackendServer(0).start();
        System.setProperty("meltadex.backend", server.getUrl());
        api = ApiService.Factory.createApiService();
    }

    @After
    public void tearDown() {
        System.clearProperty("meltadex.backend");
        server.stop();
    }

    /** Runs an asynchronous call and idles the main looper until its callback answers. */
    private static <T> Object call(Class<T> type, Consumer<Callback<T>> request) {
        final Object[] result = new Object[1];
        request.accept(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                result[0] = t;
            }

            @Override
            public void failure(RetrofitError error) {
                result[0] = error;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertNotNull("no answer", result[0]);
        return result[0];
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void regionsAndMapData() {
        List<Region> regions = (List<Region>) call(List.class, cb -> api.getOfflineRegions((Callback) cb));
        assertEquals(2, regions.size());
        String tile = regions.get(0).getFiles().get(0);
        MapData data = api.getMapData(Integer.parseInt(tile));
        assertFalse(data.getNodes().isEmpty());
        assertFalse(data.getTree().isEmpty());
    }

    @Test
    public void searchFindsANodeAndItsDetails() {
        List<DistantNode> hits = api.search("Alder Hut", null);
        assertEquals("Alder Hut", hits.get(0).getName());
        Node node = (Node) call(Node.class, cb -> api.getNode(String.valueOf(hits.get(0).getId()), cb));
        assertEquals("Alder Hut", node.getName());
    }

    @Test
    public void routeBetweenNodesAndNoRouteError() {
        Route route = api.getRoute(Collections.singletonMap("q", "3n,5n"));
        assertTrue(route.getDistance() > 0);
        assertTrue(route.getSegments().size() >= 2);
        try {
            api.getRoute(Collections.singletonMap("q", "3n,31n"));
            fail("routed to a node no trail reaches");
        } catch (RetrofitError e) {
            assertEquals(404, e.getResponse().getStatus());
        }
        assertFalse(api.getCommuniques().isEmpty());
    }

    @Test
    public void loginErrorRegisterPhotosLikeSyncAndTrial() {
        RetrofitError wrong = (RetrofitError) call(User.class, cb -> api.login("nobody", "bad", "d", "h", cb));
        assertEquals(ApiService.Error.INVALID_USERNAME_OR_PASSWORD, ApiService.Factory.getApiServiceError(wrong).getMessage());

        User user = (User) call(User.class, cb -> api.register("walker", "walker@example.org", "secret1", User.PrivacyConsent.TRUE, "d", "h", cb));
        User again = (User) call(User.class, cb -> api.login("walker", "secret1", "d", "h", cb));
        assertEquals(user.getId(), again.getId());
        assertEquals(User.PrivacyConsent.TRUE, api.getPrivacyConsent(again.getAuthToken()).getPrivacyConsent());

        Gallery gallery = (Gallery) call(Gallery.class, cb -> api.getPhotos("5n,8n", 0, 0, cb));
        assertEquals(2, gallery.getPhotos().size());
        Photo photo = gallery.getPhotos().get(0);
        assertTrue(call(Like.class, cb -> api.like("bad-token", photo.getId(), cb)) instanceof RetrofitError);
        Like like = (Like) call(Like.class, cb -> api.like(again.getAuthToken(), photo.getId(), cb));
        assertEquals(photo.getId(), like.getLikeableId());

        SyncResponse<Track> synced = api.syncTracks(again.getAuthToken(), new SyncData<>("d", 0, 0));
        assertEquals(SyncResponse.Status.OK, synced.getStatus());
        try {
            api.activateTrial(again.getAuthToken(), "h");
            fail("the stand-in grants no trial");
        } catch (RetrofitError e) {
            assertEquals(403, e.getResponse().getStatus());
        }
    }
}
