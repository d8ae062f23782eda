/*
 * Exports a GPX document produced by a caller-supplied writer. On Android Q and later it goes into
 * a file the user picks in the system document picker; below Q it is written straight into the
 * public Downloads folder after storage permission. The constructor sets up PermissionsHelper and
 * adds itself as a lifecycle observer, and onCreate then registers the picker launcher. export
 * branches by API level: the picker result comes back through onDocumentCreated and the permission
 * result through onStoragePermissionGranted. Both end in writeGpx, which opens the stream, runs
 * the writer and reports the outcome by toast.
 */
package app.permission;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.core.Logger;
import pl.meltadex.app.R;

public class GpxExporter implements DefaultLifecycleObserver {

    /**
     * createWriter is called once per writeGpx, so each export gets its own writer.
     */
    public final ExportWriterProvider exportWriters;
    public final Fragment fragment;

    public final PermissionsHelper permissionRequester;
    /**
     * Stays null until onCreate runs, and export on Q and later depends on it.
     */
    public ActivityResultLauncher<String> documentLauncher;

    public interface ExportWriterProvider {
        ExportWriter createWriter();
    }

    public interface ExportWriter {
        String getFileName();

        void writeTo(Context appContext, OutputStream outputStream) throws IOException;
    }

    public GpxExporter(Fragment fragment, ExportWriterProvider exportWriters) {
        this.fragment = fragment;
        this.exportWriters = exportWriters;

        this.permissionRequester = new PermissionsHelper(PermissionsHelper.PermissionType.EXPORT_GPX, fragment, this::onStoragePermissionGranted);

        fragment.getLifecycle().addObserver(this);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        // The key includes the owner's class name, so different hosts register distinct keys.
        String key = String.format("GpxExportUtils/%s", owner.getClass().getCanonicalName());
        Logger.info("GpxExportUtils::onCreate(), key=%s", key);

        // The registry rejects a lifecycle-bound registration once the owner is STARTED, so this
        // object must be built before the fragment starts.
        documentLauncher = fragment.requireActivity().getActivityResultRegistry().register(key, owner,
                new ActivityResultContracts.CreateDocument("application/gpx+xml"), this::onDocumentCreated);
    }

    public void export(String fileName) {
        // Calls made before STARTED, or after the fragment drops below it, are ignored.
        if (!fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // fileName is only the suggested document title; the path below Q names the file from
            // the writer's getFileName.
            documentLauncher.launch(fileName);
        } else {
            // Writes at once when checkPermissions is true; otherwise writing waits for the
            // onStoragePermissionGranted callback given to PermissionsHelper.
            if (permissionRequester.checkPermissions()) {
                writeGpx(null);
            }
        }
    }

    public final void onDocumentCreated(Uri uri) {
        Logger.info("GpxExportUtils::onDocumentCreated(), uri=%s", uri);
        // A null uri means the picker closed without a choice, so nothing is written.
        if (uri != null) {
            writeGpx(uri);
        }
    }

    public final void writeGpx(Uri uri) {
        // Results that arrive after the fragment left STARTED are dropped.
        if (!fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }

        Context appContext = fragment.requireContext();
        ExportWriter exportWriter = exportWriters.createWriter();

        File file = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        OutputStream out = null;
        try {
            if (uri == null) {
                // A null uri takes the Downloads path, creating the folder when it is missing.
                File dir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS
                );
                if (!dir.exists()) {
                    boolean created = dir.mkdirs();
                    if (!created) {
                        throw new FileNotFoundException("download directory doesn't exist");
                    }
                }

                file = new File(dir, exportWriter.getFileName());
                out = new FileOutputStream(file);
            } else {
                // The document is opened in "w" mode, and a null descriptor is turned into an
                // IOException so the error toast path handles it.
                parcelFileDescriptor = appContext.getContentResolver().openFileDescriptor(uri, "w");
                if (parcelFileDescriptor == null) {
                    throw new IOException("cannot retrieve file descriptor");
                }
                out = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
            }
            exportWriter.writeTo(appContext, out);

            Toast.makeText(appContext,
                    uri == null
                            ? appContext.getString(R.string.toast_gpx_exported_in_download, exportWriter.getFileName())
                            : appContext.getString(R.string.toast_gpx_exported),
                    Toast.LENGTH_LONG
            ).show();
        } catch (IOException | NullPointerException e) {
            Logger.logThrowableWithMessage(e, "cannot export gpx");
            // Clearing file makes the finally block skip the media scan for a failed export.
            file = null;
            Toast.makeText(appContext, R.string.toast_gpx_export_error, Toast.LENGTH_LONG).show();
        } finally {
            // Both are closed whichever branch opened them; closeQuietly ignores nulls.
            IoUtils.closeQuietly(parcelFileDescriptor);
            IoUtils.closeQuietly(out);

            if (file != null) {
                // Only a successful write into Downloads is scanned, so the file shows up in media
                // listings.
                MediaScannerConnection.scanFile(appContext, new String[]{file.getAbsolutePath()}, null, null);
            }
        }
    }

    public final void onStoragePermissionGranted() {
        Logger.info("GpxExportUtils::onStoragePermissionGranted()");
        writeGpx(null);
    }

}
