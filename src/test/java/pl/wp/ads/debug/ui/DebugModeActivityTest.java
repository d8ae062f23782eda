/*
 * Checks that clicking the webview-debug checkbox on DebugModeActivity changes a setting that
 * outlives the screen, by reading the box again on a second instance.
 */
package pl.wp.ads.debug.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pl.meltadex.app.R;
import pl.wp.ads.AppContextProvider;

@RunWith(RobolectricTestRunner.class)
public class DebugModeActivityTest {

    @Test
    public void debugScreenTogglesASetting() {
        // Robolectric does not create the manifest's providers; Android would at process start.
        Robolectric.setupContentProvider(AppContextProvider.class);
        ActivityController<DebugModeActivity> screen = Robolectric.buildActivity(DebugModeActivity.class).setup();
        // Runs tasks posted to the main looper during setup before the checkbox is read.
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox webviewDebug = screen.get().findViewById(R.id.webviewDebug);
        // A box that began checked would be cleared by the click, and the final assertTrue would
        // fail.
        assertFalse(webviewDebug.isChecked());

        webviewDebug.performClick();
        screen.pause().stop().destroy();

        // A new screen shows the stored setting.
        DebugModeActivity again = Robolectric.buildActivity(DebugModeActivity.class).setup().get();
        // Idles the main looper again, for the same reason as after the first setup.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) again.findViewById(R.id.webviewDebug)).isChecked());
    }
}
