/*
 * Downloads a region's tile files over HTTP into the chosen offline storage directory and keeps a
 * foreground notification showing combined progress and an estimated time left. startDownload
 * creates one DownloadTask per missing file, tags its OkHttp request with it, enqueues the call
 * and stores the task in downloads. On an OkHttp thread, onResponse streams the body into a .part
 * file, renames it and checks it, then posts the outcome to the main looper. There,
 * onRegionDownloaded or reportDownloadError removes the task, posts a DataChangedEvent and calls
 * stopIfIdle, which stops the service once downloads is empty.
 */
package pl.meltadex.app.offline;

import okio.Okio;
import okio.Source;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.collection.LongSparseArray;
import androidx.preference.PreferenceManager;

import app.core.Logger;
import app.domain.DataChangedEvent;
import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.permission.FormatUtils;
import app.permission.IoUtils;

import pl.meltadex.app.api.BackendHost;

import app.tracking.Analytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import pl.meltadex.app.R;
import pl.meltadex.app.api.Region;
import pl.meltadex.app.map.MapDataService;

/**
 * Foreground service that downloads a region's tile files into the selected storage directory, one
 * DownloadTask per file, and shows progress in notification 104. Results from onResponse and onFailure are posted
 * to the main looper before they touch downloads or downloadedFiles.
 */
public class DownloadMapsService extends Service implements Callback {
	/**
	 * Returned from onBind so that clients bound in the same process can reach this service
	 * through LocalBinder.getService.
	 */
	public final LocalBinder binder = new LocalBinder();
    public OkHttpClient httpClient;
    /**
     * Queued and running DownloadTasks keyed by their id; an empty map means the service is idle
     * and stopIfIdle will stop it.
     */
    public LongSparseArray downloads;
    /**
     * Wall-clock milliseconds when the current batch began; buildNotification divides the elapsed
     * time by the bytes received so far to estimate the time left.
     */
    public long downloadStartTime;
    /**
     * Names of completed files: loaded from disk in onCreate, extended by onRegionDownloaded and
     * shrunk by deleteRegionFiles, so startDownload skips what is already present.
     */
    public List downloadedFiles;

    // Removes offline map files from every storage location except the selected one.
    public static void clearOtherStorageDirs(Context context) {
        // Computed once before the loop, so that the currently selected directory is the only one
        // left untouched.
        File storageDir = getStorageDir(context);

        for (File dir : getOfflineDirs(context)) {
            // getExternalFilesDirs can return null entries for storage that is not mounted, and
            // listFiles returns null for a missing or unreadable directory.
            if (dir != null && !dir.equals(storageDir) && dir.listFiles() != null) {
                for (File file : dir.listFiles()) {
                    IoUtils.deleteRecursively(file);
                }
            }
        }
    }

    public static List<File> getOfflineDirs(Context context) {
        // One entry per storage volume (primary first), each with an "offline" subdirectory; the
        // array is wrapped in a new ArrayList, so callers may modify the result.
        File[] dirs = ContextCompat.getExternalFilesDirs(context, "offline");

        return new ArrayList<>(Arrays.asList(dirs));
    }

    public static File getDefaultOfflineDir(Context context) {
        // Returns null when shared storage is unavailable, which is why callers of getStorageDir
        // check for null.
        return context.getExternalFilesDir("offline");
    }

    public static List listDownloadedFiles(Context context) {
        List result = new ArrayList<>();

        try {
            File directory = getStorageDir(context);

            if (directory != null && directory.exists()) {
                for (File file : directory.listFiles()) {
                    // Only names made of exactly seven digits count, so "1234567" is listed but
                    // "1234567.part" and other leftovers are not.
                    if (file.getName().matches("^\\d{7}$")) {
                        result.add(file.getName());
                    }
                }
            }
        } catch (NullPointerException e) {
            Logger.logThrowableWithMessage(e, "cannot get downloaded files");
        }

        return result;
    }

    public static File getStorageDir(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A path saved by the user takes priority; with no saved path the app-specific default
        // directory is used.
        String directory = preferences.getString("pref:offline_maps_storage", null);

        if (directory != null) {
            return new File(directory);
        } else {
            return getDefaultOfflineDir(context);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The tag is the DownloadTask that startDownload attached to the request.
        DownloadTask task = (DownloadTask) call.request().tag();

        try {
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    // contentLength is -1 when the server sends no length; buildNotification only
                    // counts tasks with a positive total.
                    task.setTotalSize(response.body().contentLength());
                    long nextReportBytes = 0;

                    try (Source source = response.body().source();
                         okio.BufferedSink sink = Okio.buffer(Okio.sink(task.getPartFile()))) {

                        // Each read moves up to 8 KiB into the sink's buffer, and
                        // emitCompleteSegments writes full segments to the part file so the buffer
                        // does not grow with the download; -1 marks the end of the body.
                        for (long readBytes; (readBytes = source.read(sink.getBuffer(), 8 * 1024)) != -1; ) {
                            sink.emitCompleteSegments();
                            task.addDownloadedBytes(readBytes);

                            // Refresh the notification roughly every 64 KiB.
                            if (task.getDownloadedBytes() > nextReportBytes) {
                                new Handler(getMainLooper()).post(this::updateNotification);

                                // nextReportBytes starts at 0, so the first chunk triggers a
                                // refresh: after 8192 bytes the notification updates and the
                                // threshold becomes 65536, so the next update waits until more
                                // than 65536 bytes have been received.
                                nextReportBytes += 64 * 1024;
                            }
                        }
                    }

                    // The body goes to the part file first and is renamed to the target name only
                    // after it has been fully read, so listDownloadedFiles never sees a
                    // half-written file under its final name.
                    if (task.getPartFile().renameTo(task.getTargetFile())) {
                        // The file name is parsed as an integer; a non-numeric name throws
                        // NumberFormatException, which the catch below reports like any other
                        // failure.
                        if (MapDataService.getInstance(this).hasTileData(Integer.parseInt(task.getFileName()))) {
                            new Handler(getMainLooper()).post(() -> onDownloadFinished(task));
                        } else {
                            task.getTargetFile().delete();

                            throw new IOException("corrupted downloaded file");
                        }
                    } else {
                        task.getPartFile().delete();

                        throw new IOException("cannot rename file");
                    }
                } else {
                    throw new IOException("response is null");
                }
            } else {
                response.close();
                // Non-2xx responses become an IOException that carries the response description,
                // so the failure is logged and tracked.
                throw new IOException(String.format(Locale.US, "response error, %s", response));
            }
        } catch (Exception e) {
            // Any failure is handled on the main thread, where downloads is changed; if the call
            // was canceled while the body was being read, reportDownloadError ignores it.
            new Handler(getMainLooper()).post(() -> handleError(e, task));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Called for connection errors and for canceled calls; posting keeps all changes to
        // downloads on the main looper.
        new Handler(getMainLooper()).post(() -> handleNetworkError(e, call));
    }

    public long getDownloadedSize(Region region) {
        File directory = getStorageDir(this);
        long totalDownloaded = 0;

        for (String file : region.getFiles()) {
            File downloaded = new File(directory, file);
            // File.length returns 0 for a file that does not exist, so files not yet downloaded
            // add nothing to the sum.
            totalDownloaded += downloaded.length();
        }

        return totalDownloaded;
    }

    public void cancelDownload(Region region) {
        // The loop runs from the end so that removeAt(i) leaves the not-yet-visited indices below
        // i in place.
        for (int i = downloads.size() - 1; i >= 0; i--) {
			DownloadTask task = (DownloadTask) downloads.valueAt(i);

			if (region.equals(task.getRegion())) {
				// After cancel, OkHttp delivers onFailure, or a read error inside onResponse, for
				// this call; reportDownloadError then returns early because isCanceled is true.
				task.getCall().cancel();
				downloads.removeAt(i);
			}
		}

		de.greenrobot.event.EventBus.getDefault().post(new DataChangedEvent());
		stopIfIdle();
    }

	public final Notification buildNotification() {
        Intent intent = new Intent(this, DownloadMapsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("intent:source", "notification");

        // From Android M on the PendingIntent is marked immutable; FLAG_UPDATE_CURRENT refreshes
        // the extras of an existing PendingIntent with the same request code.
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, pendingFlags);

        List<String> downloading = new ArrayList<>();
        long totalSize = 0, downloaded = 0;

        for(int i = 0; i < downloads.size(); i++){
            DownloadTask task = (DownloadTask) downloads.valueAt(i);

            // Tasks whose response has not arrived (size 0) or whose length is unknown (-1) are
            // left out of the title, the file list and the progress totals.
            if(task.getTotalSize() > 0){
                downloading.add(task.getTitle());

                totalSize += task.getTotalSize();
                downloaded += task.getDownloadedBytes();
            }
		}

        long elapsedSinceStart = new Date().getTime() - downloadStartTime;
		long estimatedEndFromStart = 0;

        if (downloaded > 0) {
            // Assumes a steady rate: with 10 MB in total, 2 MB received and 30000 ms elapsed, the
            // estimate is (10 − 2) × 30000 / 2 = 120000 ms left.
            estimatedEndFromStart = (totalSize - downloaded) * elapsedSinceStart / downloaded;
        }

		return new NotificationCompat.Builder(this, "maps_download_no_sound")
				.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
				.setTicker(getString(R.string.offline_maps_notification_downloading_no_files))
                .setContentTitle(downloading.isEmpty() ? getString(R.string.offline_maps_notification_downloading_no_files) : getResources().getQuantityString(R.plurals.offline_maps_notification_downloading_files, downloading.size(), downloading.size()))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(TextUtils.join("\n", downloading)).setSummaryText(estimatedEndFromStart > 0 ? FormatUtils.formatDownloadDuration(this, estimatedEndFromStart) : null))
				.setProgress(1000, totalSize > 0 ? Math.round((downloaded * 1000f) / totalSize) : 0, totalSize == 0)
                .setOnlyAlertOnce(true)
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.ic_file_download_white_24dp)
                .setOngoing(true)
				.setPriority(Notification.PRIORITY_HIGH)
				.setCategory(Notification.CATEGORY_SERVICE)
				.setColor(ContextCompat.getColor(this, R.color.ts_primary))
				.setWhen(0)
				.build();
	}

    public void startDownload(Region region) {
        // The start time is reset only when downloads.isEmpty() holds, which is the same check
        // stopIfIdle uses to stop the service.
        if (downloads.isEmpty()) {
            downloadStartTime = new Date().getTime();
        }

		// Starts with every file of the region, then drops files that are already queued and files
		// already on disk, so calling this again for the same region enqueues nothing twice.
		Collection<String> missingFiles = new ArrayList<>(region.getFiles());

		for (int i = 0; i < downloads.size(); i++) {
			missingFiles.remove(((DownloadTask) downloads.valueAt(i)).getFileName());
		}

		missingFiles.removeAll(downloadedFiles);

		// The "(n/total)" title uses the size of getFilesToDownload as the total, while n counts
		// only the files enqueued in this call.
		int totalCount = region.getFilesToDownload().size(), index = 0;

		File storageDir = getStorageDir(this);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to true and chooses between the two tile URL paths; hasEnoughSpace and the
		// adapter read the same preference for region sizes.
		boolean xhdpi = preferences.getBoolean("pref:map_tiles_xhdpi", true);

		for (String fileName : missingFiles) {
            index++;

            Uri url = Uri.parse(BackendHost.url(String.format(xhdpi ? "https://m0.offline-tiles.example/off/xhdpi/%s" : "https://m0.offline-tiles.example/off/%s", fileName)));

			File targetFile = new File(storageDir, fileName);
            String title = String.format(Locale.US, "%s (%d/%d)", region.getName(), index, totalCount);

            DownloadTask downloadTask = new DownloadTask(region, fileName, url, targetFile, title);

			// The task passed to tag here is what onResponse and handleNetworkError cast back from
			// call.request().tag().
			Request request = new Request.Builder().url(downloadTask.getUrl().toString()).tag(downloadTask).build();

			Call call = httpClient.newCall(request);
			downloadTask.setCall(call);
			// The callback runs on an OkHttp thread; the Dispatcher set up in onCreate lets at
			// most three requests run at once and keeps the rest queued.
			downloadTask.getCall().enqueue(this);

			downloads.put(downloadTask.getId(), downloadTask);
		}

		de.greenrobot.event.EventBus.getDefault().post(new DataChangedEvent());

		if (downloads.size() > 0) {
			// onStartCommand must then call startForeground, which it does with notification 104
			// as soon as the start command arrives.
			ContextCompat.startForegroundService(this, new Intent(this, DownloadMapsService.class));
		}
    }

    public List getDownloadedFiles() {
        return downloadedFiles;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Dispatcher dispatcher = new Dispatcher();
        // With at most three concurrent requests, a region with many files downloads in waves of
        // three.
        dispatcher.setMaxRequests(3);

        httpClient = new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        downloads = new LongSparseArray();
        // Done once per service instance, so files added to disk by other means are picked up only
        // when the service is recreated.
        downloadedFiles = listDownloadedFiles(this);
    }

    @Override
    public void onDestroy() {
        // Canceled calls still reach onFailure, but reportDownloadError ignores them because
        // isCanceled is true.
        for (int i = 0; i < downloads.size(); i++) {
            DownloadTask task = (DownloadTask) downloads.valueAt(i);
            task.getCall().cancel();
        }

        downloads.clear();

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm != null) {
            // Removes the progress notification in case stopForeground did not already do so.
            nm.cancel(104);
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startForeground(104, buildNotification());

        // If the system kills the process, the service is not restarted and any downloads still in
        // downloads are lost.
        return START_NOT_STICKY;
    }

    public boolean hasEnoughSpace(Region region) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean xhdpi = preferences.getBoolean("pref:map_tiles_xhdpi", true);

		// The comparison is strict, so a region exactly as large as the free space is rejected.
		return region.getSize(xhdpi) < IoUtils.availableBytes(getStorageDir(this));
    }

    public boolean isDownloading(Region region) {
        for (int i = 0; i < downloads.size(); i++) {
            DownloadTask task = (DownloadTask) downloads.valueAt(i);

            if (task.getRegion().equals(region)) {
                return true;
            }
        }

        return false;
    }

    public final void handleNetworkError(IOException e, Call call) {
        DownloadTask task = (DownloadTask) call.request().tag();
        reportDownloadError(e, task);
    }

    public final void onDownloadFinished(DownloadTask task) {
        onRegionDownloaded(task);
    }

    public final void handleError(Exception e, DownloadTask task) {
        reportDownloadError(e, task);
    }

    public final void onRegionDownloaded(DownloadTask task) {
        downloads.remove(task.getId());
        downloadedFiles.add(task.getFileName());

        EventProperties eventProperties = EventProperties.of("region", task.getRegion().getName(), "filename", task.getFileName());
        Analytics.getInstance(this).track(AnalyticsEvent.DOWNLOAD_REGION_SUCCESS, eventProperties);

        de.greenrobot.event.EventBus.getDefault().post(new DataChangedEvent());
        stopIfIdle();
    }

    public final void reportDownloadError(Throwable e, DownloadTask task) {
        // Canceled tasks have already been removed by cancelDownload or onDestroy, so the error
        // toast and the analytics event are skipped for them.
        if (task.getCall().isCanceled()) {
            return;
        }

        Logger.logThrowableWithMessage(e, "cannot download offline map");

        downloads.remove(task.getId());
        de.greenrobot.event.EventBus.getDefault().post(new DataChangedEvent());

        Toast.makeText(this, R.string.toast_offline_maps_download_error, Toast.LENGTH_LONG).show();

        EventProperties eventProperties = EventProperties.of("error_message", e.getMessage(), "region", task.getRegion().getName(),
                "target", task.getTargetFile().getAbsolutePath(), "url", task.getUrl());

        Analytics.getInstance(this).track(AnalyticsEvent.OFFLINE_MAPS_ERROR, eventProperties);

        stopIfIdle();
    }

    public void deleteRegionFiles(ArrayList files) {
        File directory = getStorageDir(this);

        if (directory == null) {
            Toast.makeText(this, R.string.toast_external_storage_is_unavailable, Toast.LENGTH_LONG).show();
        } else {
            for (String fileName : (ArrayList<String>) files) {
                File file = new File(directory, fileName);

                // A file is dropped from downloadedFiles only when its deletion succeeds; the
                // DataChangedEvent is posted even if some deletions failed.
                if (file.delete()) {
                    downloadedFiles.remove(fileName);
                } else {
                    Logger.debug("cannot deleted region file (%s)", file.getPath());
                }
            }

            de.greenrobot.event.EventBus.getDefault().post(new DataChangedEvent());
        }
    }

    public final void stopIfIdle() {
        if (downloads.isEmpty()) {
            // Passing true also removes notification 104.
            stopForeground(true);
            stopSelf();
        } else {
            updateNotification();
        }
    }

    public final void updateNotification() {
        // Stops a refresh, posted from onResponse after the last task finished, from showing notification
        // 104 again once stopForeground has removed it.
        if (downloads.isEmpty()) {
            return;
        }

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm != null) {
            nm.notify(104, buildNotification());
        }
    }

    /**
     * One file download. The id comes from a static counter and is the key in downloads. Sizes are
     * written by onResponse and read by buildNotification.
     */
    public static class DownloadTask {
        /**
         * Static, so ids keep counting up from 0 across service instances for as long as the
         * process lives, and each task gets a distinct key in downloads.
         */
        private static long nextId = 0;

        private final Region region;
        private final String fileName;
        private final Uri url;
        private final String title;
        private final long id;
        private final File partFile;
        private final File targetFile;
        private Call call;
        /**
         * Zero until onResponse sets it from contentLength, which may be -1 when the length is
         * unknown.
         */
        private long totalSize = 0;
        /**
         * Grows on the OkHttp thread in onResponse and is read by buildNotification on the main
         * thread.
         */
        private long downloadedBytes = 0;

        DownloadTask(Region region, String fileName, Uri url, File targetFile, String title) {
            this.region = region;
            this.fileName = fileName;
            this.url = url;
            this.targetFile = targetFile;
			// The part file sits next to the target, named like "1234567.part", so renameTo only
			// moves the file within one directory.
			this.partFile = new File(targetFile.getParent(), String.format(Locale.US, "%s%s", fileName, ".part"));
            this.title = title;
            this.id = nextId++;
        }

        Call getCall() {
            return call;
        }

        Call setCall(Call call) {
            this.call = call;
            return call;
        }

        String getFileName() {
            return fileName;
        }

        String getTitle() {
            return title;
        }

        Uri getUrl() {
            return url;
        }

        long getId() {
            return id;
        }

        Region getRegion() {
            return region;
        }

        long getTotalSize() {
            return totalSize;
        }

        long setTotalSize(long totalSize) {
            this.totalSize = totalSize;
            return totalSize;
        }

        File getPartFile() {
            return partFile;
        }

        long getDownloadedBytes() {
            return downloadedBytes;
        }

        long addDownloadedBytes(long downloadedBytes) {
            // Returns the running total after adding the bytes from the latest read.
            this.downloadedBytes += downloadedBytes;
            return this.downloadedBytes;
        }

        File getTargetFile() {
            return targetFile;
        }
    }

    public class LocalBinder extends Binder {
        /**
         * Returns the outer service instance itself, so bound clients call its methods directly.
         */
        public DownloadMapsService getService() {
            return DownloadMapsService.this;
        }
    }
}
