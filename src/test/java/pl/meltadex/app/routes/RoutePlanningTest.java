package pl.meltadex.app.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.meltadex.app.api.Resource;
import pl.meltadex.stub.BackendServer;

/** The route builder's search (two nodes as "lat,lng;lat,lng", as ToolbarFragment sends it). */
@RunWith(RobolectricTestRunner.class)
public class RoutePlanningTest {

    private BackendServer server;
    private RouteViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(0).start();
        System.setProperty("meltadex.backend", server.getUrl());
        RouteRepository.instance = null;
        viewModel = new RouteViewModel((Application) ApplicationProvider.getApplicationContext());
        viewModel.getResource().observeForever(resource -> { });
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("meltadex.backend");
        RouteRepository.instance = null;
    }

    @Test
    public void twoNodesGiveTheRouteTheStandInComputed() throws InterruptedException {
        // Brannock (1) to Wolf Pass (4).
        viewModel.searchByName("49.295,19.83;49.245,19.825");
        Resource<RouteEntity> resource = await();

        assertEquals(Resource.State.SUCCESS, resource.state);
        RouteEntity route = resource.data;
        assertTrue(route.getDistance() > 0);
        assertTrue(route.getTime() > 0);
        assertEquals("Brannock", route.getSegments().get(0).getNodeName());
        assertEquals("Wolf Pass", route.getSegments().get(route.getSegments().size() - 1).getNodeName());
        assertNotNull(route.getEncodedElevations());
    }

    @Test
    public void nodesWithoutAPathGiveRouteNotFound() throws InterruptedException {
        // Hermit's Lake (30) lies on trails that do not reach Brannock.
        viewModel.searchByName("49.295,19.83;49.16,19.82");
        Resource<RouteEntity> resource = await();

        assertEquals(Resource.State.ERROR, resource.state);
        assertTrue(resource.error instanceof RouteRepository.RouteNotFoundException);
        // The status message is what RouteFragment turns into its "route not found" toast.
        assertEquals(resource, viewModel.getStatusMessage().getValue());
    }

    /** The request runs on the network executor; its result is posted to the main thread. */
    private Resource<RouteEntity> await() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Resource<RouteEntity> resource = viewModel.getResource().getValue();
            if (resource != null && resource.state != Resource.State.LOADING) {
                return resource;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no route result");
    }
}
