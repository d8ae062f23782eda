/*
 * Small static helpers for closing resources, gzip packing and unpacking of byte arrays, stream
 * copying, file deletion, free-space queries and reading asset text. gzip, gunzip and
 * readAssetText build on copy and closeQuietly; copy leaves both streams open for its caller.
 */
package app.permission;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.core.Logger;

/**
 * I/O utilities.
 */
public abstract class IoUtils {

    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }

    public static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputStream gzOut = new GZIPOutputStream(out);
        gzOut.write(data);
        // Closing finishes the gzip stream and writes its trailer, so it must come before
        // toByteArray.
        closeQuietly(gzOut);
        return out.toByteArray();
    }

    public static long copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        long count = 0;
        int n = 0;
        // Reads in 4096-byte chunks until end of stream and returns the total byte count.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static byte[] gunzip(byte[] data) throws IOException {
        // Null and empty input are returned unchanged instead of failing on the missing gzip
        // header.
        if (data == null || data.length == 0) {
            return data;
        }

        ByteArrayInputStream in = new ByteArrayInputStream(data);
        GZIPInputStream gin = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(gin, out);
        closeQuietly(gin);
        return out.toByteArray();
    }

    public static void deleteFile(File file) {
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    /** Deletes a file, or a directory with all it holds. */
    public static void deleteRecursively(File file) {
        // listFiles is null for a plain file or an unreadable directory, which ends the recursion.
        // Children are deleted first because a directory must be empty to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        deleteFile(file);
    }

    public static long availableBytes(File file) {
        if (file == null) {
            return 0;
        }
        try {
            StatFs stats = new StatFs(file.getPath());
            // Free space is block size times available blocks. A null file, or a path StatFs
            // rejects, gives 0.
            return stats.getBlockSizeLong() * stats.getAvailableBlocksLong();
        } catch (IllegalArgumentException e) {
            Logger.logThrowableWithMessage(e, "this occur if the SD card is removed");
            return 0;
        }
    }

    public static boolean isGzipped(byte[] bytes) {
        // Checks the first two bytes against GZIP_MAGIC, low byte first as gzip stores it; arrays
        // of two bytes or fewer give false.
        return bytes != null && bytes.length > 2
                && bytes[0] == (byte) GZIPInputStream.GZIP_MAGIC
                && bytes[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8);
    }

    public static boolean isRemovableStorage(File file) {
        return Environment.isExternalStorageRemovable(file)
                && !Environment.isExternalStorageEmulated(file);
    }

    public static String readAssetText(Context context, String path) {
        InputStream in = null;
        try {
            try {
                in = context.getAssets().open(path);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                IoUtils.copy(in, out);
                // Returns null when the asset can't be opened or read, and the outer finally
                // closes the stream either way.
                return out.toString("UTF-8");
            } catch (IOException e) {
                Logger.logThrowableWithMessage(e, "cannot read from assets");
                return null;
            }
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

}
