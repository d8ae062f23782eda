package pl.meltadex.app.api;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class BackendHostTest {

    @After
    public void clearSetting() {
        System.clearProperty(BackendHost.PROPERTY);
    }

    @Test
    public void withoutTheSettingUrlsStayAsTheyAre() {
        assertEquals("https://api.outdoor-guide.example/node/1.json", BackendHost.url("https://api.outdoor-guide.example/node/1.json"));
    }

    @Test
    public void theSettingReplacesSchemeAndHostOfTheAppsHostsOnly() {
        System.setProperty(BackendHost.PROPERTY, "http://127.0.0.1:8765");

        assertEquals("http://127.0.0.1:8765", BackendHost.url("https://api.hiking-atlas.example"));
        assertEquals("http://127.0.0.1:8765/map-xhdpi/12/3/4.png", BackendHost.url("https://m1.trailguide.example/map-xhdpi/12/3/4.png"));
        assertEquals("http://127.0.0.1:8765/off/xhdpi/1234", BackendHost.url("https://m0.offline-tiles.example/off/xhdpi/1234"));
        // Other hosts, and look-alikes of the app's hosts, are left alone.
        assertEquals("https://play.google.com/store", BackendHost.url("https://play.google.com/store"));
        assertEquals("https://api.outdoor-guide.example.evil/x", BackendHost.url("https://api.outdoor-guide.example.evil/x"));
    }
}
