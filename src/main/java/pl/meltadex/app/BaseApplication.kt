package pl.meltadex.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.core.Logger
import app.permission.NotificationChannels
import androidx.work.Configuration
import com.google.firebase.FirebaseApp
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import timber.log.Timber

/**
 * Starts the object graph (Koin), creates the notification channels and tracks whether any activity is
 * started, which analytics reports as foreground state.
 */
open class BaseApplication : Application(), Configuration.Provider {

    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        // A test runner may create the application more than once in one process.
        stopKoin()
        startKoin {
            androidContext(this@BaseApplication)
            modules(appModule)
        }
        // Firebase's start-up provider is not in this manifest: start it from the string resources
        // (google_app_id ...), so Crashlytics is there for the logger and the analytics.
        FirebaseApp.initializeApp(this)
        // One logging tree, also when the application is created again in one process.
        Timber.uprootAll()
        Logger.INSTANCE.plantCrashlytics()
        NotificationChannels.createNotificationChannels(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) { startedActivities++ }
            override fun onActivityStopped(activity: Activity) { startedActivities-- }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    // WorkManager starts from here: the manifest does not merge its start-up provider.
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    fun isForeground(): Boolean = startedActivities > 0

    fun isInForeground(): Boolean = isForeground()
}
