/*
 * Runs the offline map download as a background worker, and schedules or cancels it under the
 * single key download_offline_map. The companion's schedule call does nothing when an unfinished
 * entry exists under that key. Otherwise it enqueues a non-expedited request whose network
 * constraint follows NetworkOptions. Once started, the worker prepares notifications, collects
 * DownloadState values from the progress store, and turns each into either a foreground
 * notification or a final one, completing its future when collection ends. When stopped, it
 * reports a readable stop reason, passes workScope and a code-derived value to q0_2.d, and then
 * calls c with its own id.
 */
package pl.meltadex.shared.offline.platform

import android.content.Context
import android.os.Build
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import common.Connectivity
import common.Logger
import downloadprogress.DownloadProgressStore
import downloadstate.DownloadState
import downloadwork.DownloadNotifications
import downloadwork.NotificationIds
import downloadwork.WorkerStop
import e8.d0_2
import e8.j_2
import e8.m0_2
import e8.x_2
import java.util.Objects
import java.util.concurrent.CancellationException
import oj.n_2
import tk.f1_2
import tk.i_2
import tk.q0_2
import tk.x2_2
import xe.d_2

class DownloadMapWorker internal constructor(
    context: Context,
    workerParams: WorkerParameters
) : ListenableWorker(context, workerParams), an.a_2 {

    /**
     * The companion owns appContext, and onStopped reads it too, so scheduling, cancelling and
     * stop handling all get their manager from the same context.
     */
    companion object : DownloadScheduler, an.a_2 {

        private val appContext: Context by n_2.b(sn.a_2.a.b()) {
            i().k().e().e(
                Context::class,
                null,
                null
            )
        }

        /**
         * Uses the same key as schedule, so it acts on whatever schedule enqueued under
         * download_offline_map.
         */
        override fun cancel() {
            m0_2.a.a(appContext)
                .b("download_offline_map")
        }

        override fun schedule(params: DownloadScheduler.NetworkOptions) {
            Logger.info("starting download map worker...")

            val workManager = m0_2.a.a(appContext)
            val workInfosFuture = workManager.i("download_offline_map")

            // Blocks until the work infos are loaded.
            val workInfos = workInfosFuture.get()
            // Any unfinished work means a download is already scheduled or running.
            if (!Objects.nonNull(workInfos) || !workInfos.isEmpty()) {
                for (workInfo in workInfos) {
                    val state = workInfo.a()
                    if (!state.c()) {
                        Logger.warn("worker already started, skipping")
                        return
                    }
                }
            }

            // When unmeteredOnly is true the request gets UNMETERED, otherwise CONNECTED, so the
            // work waits for that kind of network.
            val constraints = e8.d_2.a_2()
                .b(
                    if (params.unmeteredOnly()) {
                        e8.v_2.UNMETERED
                    } else {
                        e8.v_2.CONNECTED
                    }
                ).a()

            val workRequest = x_2.a_2(
                DownloadMapWorker::class.java
            ).k(
                d0_2.RUN_AS_NON_EXPEDITED_WORK_REQUEST
            ).j(
                constraints
            ).b()

            // Execution reaches this call only when no entry under the key is unfinished, so
            // REPLACE acts here only on finished entries found by the check above.
            workManager.f(
                "download_offline_map",
                e8.i_2.REPLACE,
                workRequest
            )
        }
    }

    private val progressStore: DownloadProgressStore by n_2.b(sn.a_2.a.b()) {
        i().k().e().e(
            DownloadProgressStore::class,
            null,
            null
        )
    }

    private val notificationFactory: DownloadNotifications by n_2.b(sn.a_2.a.b()) {
        i().k().e().e(
            DownloadNotifications::class,
            null,
            null
        )
    }

    val offlineMapTracker: DownloadController by n_2.b(sn.a_2.a.b()) {
        i().k().e().e(
            DownloadController::class,
            null,
            null
        )
    }

    /**
     * onStopped uses this value for its cancellation. Below S only two values are possible: 7 when
     * either connectivity check fails, and -512 when both pass.
     */
    val stopReasonCode: Int
        get() = if (Build.VERSION.SDK_INT >=
            Build.VERSION_CODES.S
        ) {
            this.stopReason
        } else {
            // Without a platform stop reason, a missing network is reported as a connectivity stop (7).
            if (!Connectivity.isConnected())
                7
            else if (!Connectivity.hasInternet())
                7
            else
                -512
        }

    /**
     * Below S this returns undefined even when stopReasonCode gives 7, so the logged name and the
     * code can disagree. On S and above, a stopReason of 3 gives timeout, and an unlisted value
     * such as 99 gives unknown (99).
     */
    val stopReasonName: String
        get() = if (Build.VERSION.SDK_INT >=
            Build.VERSION_CODES.S
        ) {
            // Job stop reason codes
            when (stopReason) {
                -256 -> "not_stopped"
                1 -> "cancelled_by_app"
                2 -> "preempt"
                3 -> "timeout"
                4 -> "device_state"
                5 -> "constraint_battery_not_low"
                6 -> "constraint_charging"
                7 -> "constraint_connectivity"
                8 -> "constraint_device_idle"
                9 -> "constraint_storage_not_low"
                10 -> "quota"
                11 -> "background_restriction"
                12 -> "app_standby"
                13 -> "user"
                14 -> "system_processing"
                15 -> "estimated_app_launch_time_changed"
                -128 -> "foreground_service_timeout"
                -512 -> "unknown"
                else -> "unknown ($stopReason)"
            }
        } else {
            "undefined"
        }

    /**
     * startWork launches doWork in this one scope, and onStopped passes the same scope to q0_2.d.
     */
    private val workScope = q0_2.a(
        x2_2.b().f1(
            f1_2.b()
        )
    )

    override fun onStopped() {
        Logger.report(
            RuntimeException(
                "download map worker has stopped, reason=$stopReasonName"
            )
        )

        // Below S the value passed here depends on connectivity at the moment of the stop, not on
        // the platform's reason.
        q0_2.d(workScope, WorkerStop.cancellationFor(stopReasonCode))
        val workManager = m0_2.a.a(appContext)
        // Called with this worker's own id, not with the download_offline_map key that cancel
        // uses.
        workManager.c(id)
    }

    private suspend fun applyForegroundState(progress: DownloadState) {
        // InProgress states update the foreground notification through setForegroundAsync, while
        // Finished and Cancelled post a separate notification built by the same factory. Cancelled
        // is matched by equality, not by type.
        when (progress) {
            is DownloadState.InProgress -> y3.e_2.a(setForegroundAsync(createForegroundInfo(progress)))
            is DownloadState.Finished, DownloadState.Cancelled -> {
                notificationFactory.show(notificationFactory.build(progress))
            }
        }
    }

    /**
     * Builds its foreground info from a default InProgress state, because no collected progress is
     * passed in here.
     */
    override fun getForegroundInfoAsync(): d_2<j_2> = y3.c_2.a { completer ->
        completer.c(createForegroundInfo())
    }

    /**
     * Pairs the built notification with the id that NotificationIds.idOf derives from that
     * notification.
     */
    fun createForegroundInfo(
        progress: DownloadState = DownloadState.InProgress()
    ): j_2 = notificationFactory.build(progress).let { notification ->
        j_2(
            NotificationIds.idOf(notification),
            notification
        )
    }

    private suspend fun doWork(completer: y3.c_2.a_2<ListenableWorker.Result>): Boolean = q0_2.f {
        try {
            // Called before collection starts, so it precedes every notification built from a
            // collected state.
            notificationFactory.prepare()
            progressStore.collect {
                applyForegroundState(it)
            }
            // Reached only after collect returns, so the future stays incomplete for as long as
            // the store keeps emitting.
            completer.c(ListenableWorker.Result.c())
        } catch (e: CancellationException) {
            // Rethrown so that cancellation is not logged and passed to completer.f the way other
            // exceptions are.
            throw e
        } catch (e: Exception) {
            Logger.error(e, "download map worker error")
            completer.f(e)
        }
    }

    override fun startWork(): d_2<ListenableWorker.Result> = y3.c_2.a { completer ->
        Logger.info("download map worker has started successfully")
        // Runs before doWork is launched, so the tracker is told of the start even if collection
        // fails at once.
        offlineMapTracker.onWorkerStarted()

        i_2.d(workScope) {
            doWork(completer)
        }
    }
}
