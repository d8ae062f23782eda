/*
 * Shows the system splash screen, then opens MapActivity with the launching intent's action, data
 * and type copied over. The map is started in one of two ways: a fallback post delayed by 2
 * seconds, or an immediate post when ConsentManager runs the runWhenReady callback, which first
 * removes the delayed one. The keep-on-screen condition never holds the splash, because canProceed
 * always returns true.
 */
package pl.meltadex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import services.ConsentManager;
import androidx.core.splashscreen.SplashScreen;

public class SplashScreenActivity extends Activity {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Runnable openMapRunnable = this::openMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        splashScreen.setKeepOnScreenCondition(() -> !canProceed());
        mainHandler.postDelayed(openMapRunnable, 2000);
        ConsentManager.getInstance(this).runWhenReady(this::scheduleOpenMap);
    }

    public static boolean canProceed() {
        return true;
    }

    public final void scheduleOpenMap() {
        // Replace the pending delayed start with an immediate one
        mainHandler.removeCallbacks(openMapRunnable);
        mainHandler.post(openMapRunnable);
    }

    public final void openMap() {
        Intent intent = new Intent(this, MapActivity.class);
        // Copies the launch intent's action, data and type so MapActivity receives the same
        // request that opened the app.
        intent.setAction(getIntent().getAction());
        intent.setDataAndType(getIntent().getData(), getIntent().getType());
        startActivity(intent);
    }
}
