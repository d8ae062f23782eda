package pl.meltadex.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.permission.NotificationChannels
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/**
 * Starts the object graph (Koin), creates the notification channels and tracks whether any activity is
 * started, which analytics reports as foreground state.
 */
open class BaseApplication : Application() {

    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        // A test runner may create the application more than once in one process.
        stopKoin()
        startKoin {
            androidContext(this@BaseApplication)
            modules(appModule)
        }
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

    fun isForeground(): Boolean = startedActivities > 0

    fun isInForeground(): Boolean = isForeground()
}
