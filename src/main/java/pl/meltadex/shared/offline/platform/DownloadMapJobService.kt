/*
 * Runs the map download as a user-initiated JobScheduler job. The companion object schedules or
 * cancels the single job by its fixed ID. The system then calls onStartJob, which tells the
 * controller the job started and launches downloadMap on an IO coroutine scope. Progress statuses
 * from the downloader become notifications attached to the job, while final statuses are shown
 * through the notifier. onStopJob cancels the scope, and downloadMap's finally block reports the
 * job finished in every outcome.
 */
package pl.meltadex.shared.offline.platform

import android.annotation.SuppressLint
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context

import aq.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import kp.DownloadStatus

import lp.MapDownloader

import java.util.concurrent.CancellationException

import np.DownloadNotifier
import np.notificationId
import np.stopCause
import np.stopReasonName

import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DownloadMapJobService : JobService() {
    companion object Scheduler : DownloadScheduler, KoinComponent {
        /**
         * Koin supplies the Context, so start and cancel work without a running instance of the
         * service.
         */
        private val context: Context by inject()

        @SuppressLint("JobSchedulerService")
        override fun start(params: DownloadScheduler.NetworkOptions) {
            Logger.info("starting download map service...")
            val service =
                context.getSystemService(JobScheduler::class.java)

            // A pending job with the same ID blocks a new schedule, so repeated start calls leave
            // the existing job and its network setting unchanged.
            if (service.getPendingJob(MAP_DOWNLOADER_JOB_ID) != null) {
                Logger.warn("service already started, skipping")
                return
            }
            service.schedule(
                JobInfo
                    .Builder(
                        MAP_DOWNLOADER_JOB_ID,
                        ComponentName(context, DownloadMapJobService::class.java)
                    )
                    // 2 = unmetered network only, 1 = any network
                    .setRequiredNetworkType(if (params.wifiOnly) 2 else 1)
                    .setUserInitiated(true)
                    .build()
            )
        }

        override fun cancel() {
            val service =
                context.getSystemService(JobScheduler::class.java)

            // Cancelling by the shared ID removes the job whether it is waiting or running; a
            // running job then gets onStopJob.
            service.cancel(MAP_DOWNLOADER_JOB_ID)
        }

        private const val MAP_DOWNLOADER_JOB_ID = 0x4D545F44
    }

    /**
     * The SupervisorJob keeps one failed child from cancelling the scope, and onStopJob cancels
     * the whole scope, which ends the running download.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val downloader: MapDownloader by inject()

    private val notifier: DownloadNotifier by inject()

    private val controller: DownloadController by inject()

    override fun onStartJob(params: JobParameters): Boolean {
        Logger.info("download map service has started successfully")

        controller.onJobStarted()

        scope.launch {
            downloadMap(params)
        }

        // True tells the system the work continues in the coroutine, so the job stays alive until
        // jobFinished is called.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        Logger.report(RuntimeException("download map service has stopped, reason=${params.stopReasonName()}"))

        scope.cancel(stopCause(params.stopReason))

        // False asks the system not to reschedule the stopped job.
        return false
    }

    private suspend fun downloadMap(params: JobParameters) {
        coroutineScope {
            try {
                notifier.prepare()

                downloader.download { status ->
                    updateNotification(params, status)
                }
            } catch (error: CancellationException) {
                // Cancellation is rethrown so the coroutine ends as cancelled instead of being
                // logged as a download error.
                throw error
            } catch (error: Exception) {
                Logger.error(error, "download map service error")
            } finally {
                // Runs after success, error and cancellation; false means the job is not
                // rescheduled.
                jobFinished(params, false)
            }
        }
    }

    private fun updateNotification(params: JobParameters, status: DownloadStatus) {
        val notification = notifier.createNotification(status)

        // Progress keeps the notification tied to the running job, and the REMOVE policy clears it
        // when the job ends, so Finished and Cancelled go through the notifier instead.
        when (status) {
            is DownloadStatus.InProgress -> setNotification(
                params,
                notificationId(notification),
                notification,
                JOB_END_NOTIFICATION_POLICY_REMOVE
            )

            is DownloadStatus.Finished, DownloadStatus.Cancelled -> notifier.show(notification)
        }
    }
}
