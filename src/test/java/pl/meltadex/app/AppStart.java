package pl.meltadex.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.meltadex.stub.BackendRule;

/**
 * The start: runs the app the way Android does, under Robolectric. It resolves the launcher activity from the
 * manifest, starts it, lets each screen hand on as the code does, saves a screenshot of each screen under
 * target/screens/ and prints what opened. The backend stand-in serves every host the app names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void returningUser() {
        // A returning user: the map opens where MapFragment last left its camera (MapActivity's preferences),
        // over the stand-in's trails at a zoom that shows their nodes.
        RuntimeEnvironment.getApplication().getSharedPreferences("MapActivity", 0).edit()
                .putFloat("preference:camera_position_latitude", 49.24f)
                .putFloat("preference:camera_position_longitude", 19.93f)
                .putFloat("preference:camera_zoom", 12f)
                .commit();
    }

    @Test
    public void startReachesTheNextScreen() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        assertTrue("no launcher activity in the manifest", !launchers.isEmpty());
        launch.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);

        hostLikeAndroid();
        List<String> opened = new ArrayList<>();
        Intent next = launch;
        while (next != null && opened.size() < 5) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // Tiles and map data arrive on background threads and are posted to the main looper; the map asks
            // for the tiles it draws, so frames are drawn as on a device's display.
            for (int i = 0; i < 40; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
                if (i % 5 == 0) {
                    frame(activity);
                }
            }
            opened.add(type.getName());
            System.out.println("opened: " + type.getName() + "  " + next);
            screenshot(activity, opened.size() + "-" + type.getSimpleName());
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("activities opened: " + opened);
        assertTrue("the launcher did not hand on", opened.size() > 1);
    }

    /**
     * What Android does that this host leaves to its caller: it creates the app's content providers when the
     * process starts, and creates a service that an activity binds, handing its binder over.
     */
    private static void hostLikeAndroid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                    provider.authority);
        }
        MapScreen.bindServices();
    }

    private static Bitmap frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        Bitmap bitmap = frame(activity);
        if (bitmap == null)
            return;
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
