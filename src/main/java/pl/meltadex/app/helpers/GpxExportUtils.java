/*
 * Exports a GPX document produced by a caller-supplied writer. On API 29 and up the target is a
 * location the user picks through the system create-document screen; on older APIs it is the
 * public Downloads directory, once the storage permission is held. It observes the fragment's
 * lifecycle so that its launcher is registered in onCreate, and it owns a PermissionsHelper whose
 * granted callback re-enters the write. Both paths end in writeGpx, which opens the stream, lets
 * the writer fill it, reports the outcome by toast, and closes everything.
 */
package pl.meltadex.app.helpers;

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

import app.core.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.permission.IoUtils;

import pl.meltadex.app.R;

public class GpxExportUtils implements DefaultLifecycleObserver {

    /**
     * Registered in onCreate, and requestExport uses it on API 29 and up, so the fragment's
     * onCreate must have been dispatched before the first export.
     */
    public ActivityResultLauncher<String> documentLauncher;

    public final PermissionsHelper permissionsHelper;

    public final Fragment fragment;

    public final WriterFactory writerFactory;

    /**
     * The fragment must already be attached, because PermissionsHelper reads its context at once.
     * Adding the observer after the fragment's own onCreate still delivers onCreate here, since a
     * new lifecycle observer is brought up to the owner's current state.
     */
    public GpxExportUtils(Fragment fragment, WriterFactory writerFactory) {
        this.fragment = fragment;
        this.writerFactory = writerFactory;
        permissionsHelper = new PermissionsHelper(
            PermissionsHelper.PermissionType.EXPORT_GPX, fragment, this::onStoragePermissionGranted);
        fragment.getLifecycle().addObserver(this);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        // The key is "GpxExportUtils/" followed by the owner's fully qualified class name, so it
        // stays the same when the fragment is recreated.
        final String key = String.format("GpxExportUtils/%s", owner.getClass().getCanonicalName());
        Logger.debug("GpxExportUtils::onCreate(), key=%s", key);
        documentLauncher = fragment.requireActivity().getActivityResultRegistry()
            .register(key, owner, new ActivityResultContracts.CreateDocument("application/gpx+xml"),
            this::onDocumentCreated
        );
    }

    public void requestExport(String defaultFileName) {
        if (!fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            // Fragment not started.
            return;
        }
        // API 29 and up need no storage permission: the user picks the target, and the chosen Uri
        // comes back through onDocumentCreated. Below that, the write starts now only if the
        // permission is already held; otherwise checkPermissions launches the request and the
        // write follows in onStoragePermissionGranted.
        if (Build.VERSION.SDK_INT >= 29) {
            documentLauncher.launch(defaultFileName);
        } else {
            if (permissionsHelper.checkPermissions()) {
                writeGpx(null);
            }
        }
    }

    public final void onDocumentCreated(Uri uri) {
        Logger.debug("GpxExportUtils::onDocumentCreated(), uri=%s", uri);
        // A null Uri means the user backed out of the picker, so nothing is written.
        if (uri != null) {
            writeGpx(uri);
        }
    }

    public final void onStoragePermissionGranted() {
        Logger.debug("GpxExportUtils::onStoragePermissionGranted()");
        writeGpx(null);
    }

    /**
     * A null uri selects a Downloads file named by the writer; a non-null uri is opened for
     * writing through the content resolver.
     */
    public final void writeGpx(Uri uri) {
        if (!fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            // Fragment not started.
            return;
        }
        final Context context = fragment.requireContext();
        // A fresh writer is taken for each export, so its file name and content are fixed at this
        // moment.
        final GpxWriter writer = writerFactory.createWriter();
        OutputStream stream = null;
        ParcelFileDescriptor pfd = null;
        File file = null;
        try {
            if (uri == null) {
                // Api 28 or lower.
                final File directory = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
                // mkdirs is tried only when the directory is missing; if it fails, the
                // FileNotFoundException ends in the shared error toast below.
                if (!directory.exists() && !directory.mkdirs()) {
                    throw new FileNotFoundException("download directory doesn't exist");
                }
                file = new File(directory, writer.getFileName());
                stream = new FileOutputStream(file);
            } else {
                pfd = context.getContentResolver().openFileDescriptor(uri, "w");
                if (pfd != null) {
                    stream = new FileOutputStream(pfd.getFileDescriptor());
                } else {
                    throw new IOException("cannot retrieve file descriptor");
                }
            }
            // Write gpx.
            writer.write(context, stream);
            // Show toast.
            String message;
            if (uri == null) {
                // File saved to download.
                message = context.getString(
                    R.string.toast_gpx_exported_in_download, writer.getFileName());
            } else {
                message = context.getString(R.string.toast_gpx_exported);
            }
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } catch (IOException | NullPointerException e) {
            Logger.error(e, "cannot export gpx");
            // A failed export is not scanned.
            file = null;
            Toast.makeText(context, R.string.toast_gpx_export_error, Toast.LENGTH_LONG).show();
        } finally {
            // The streams are closed before the scan is requested, so the scanner sees the
            // finished file.
            IoUtils.closeQuietly(pfd);
            IoUtils.closeQuietly(stream);
            if (file != null) {
                // Make file visible in download.
                MediaScannerConnection.scanFile(
                    context, new String[]{ file.getAbsolutePath() }, null, null);
            }
        }
    }

    /**
     * Called once per writeGpx call, so each export gets its own writer.
     */
    public interface WriterFactory {
        GpxWriter createWriter();
    }

    /**
     * getFileName matters only for the Downloads path and its toast; write receives an
     * already-open stream that writeGpx closes afterwards.
     */
    public interface GpxWriter {
        String getFileName();
        void write(Context context, OutputStream stream) throws IOException;
    }

}
