/*
 * Keeps a list of communiques in a JSON file in the app's files directory and decides on each
 * request whether to serve that copy or fetch a fresh one. fetchCommuniques reads the file first
 * and goes to the network when the caller asks for an id newer than any cached one, or when the
 * file is more than an hour old. A successful network fetch rewrites the file, which also resets
 * its modification time and so restarts the hour. Failures in reading, fetching or parsing are
 * logged and yield an empty list instead of throwing.
 */
package pl.meltadex.app.routes;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import app.core.Logger;
import app.permission.IoUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.api.Communique;

import retrofit.RetrofitError;

public class CommuniqueCache {

    private static final long MILLISECONDS_PER_HOUR = 60 * 60 * 1000L;
    public final Context context;
    public static volatile CommuniqueCache instance;

    /**
     * Double-checked locking on the volatile field creates the instance once, and it holds the
     * application context rather than whatever context the first caller passed in.
     */
    public static CommuniqueCache getInstance(final Context context) {
        if (instance == null) {
            synchronized (CommuniqueCache.class) {
                if (instance == null) {
                    instance = new CommuniqueCache(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public CommuniqueCache(final Context context) {
        this.context = context;
    }

    public static int compareById(final Communique o1, final Communique o2) {
        return Integer.compare(o1.getId(), o2.getId());
    }

    public boolean isCacheExpired() {
        // Staleness comes from the file's last-modified time, and File.lastModified returns 0 for
        // a missing file, so a missing cache always counts as expired.
        return new Date().getTime() - getCacheFile().lastModified() > MILLISECONDS_PER_HOUR;
    }

    public File getCacheFile() {
        return new File(context.getFilesDir(), "communique.json");
    }

    public List<Communique> fetchCommuniques(final int oldestId) {
        final List<Communique> output = readFromFile();
        // Example: cached ids 3, 7 and 5 give a maximum of 7, so oldestId 8 forces a network
        // fetch, while oldestId 7 returns the file contents unless they are over an hour old. An
        // empty cache compares against Integer.MIN_VALUE, so every oldestId except that value goes
        // to the network.
        return oldestId > (output.isEmpty() ? Integer.MIN_VALUE : Collections.max(output, CommuniqueCache::compareById).getId()) ||
                isCacheExpired() ? fetchFromNetwork() : output;
    }

    public List<Communique> readFromFile() {
        FileReader reader = null;
        List<Communique> output;
        try {
            final File file = getCacheFile();
            if (!file.exists()) return Collections.emptyList();
            reader = new FileReader(file);
            // Gson returns null for an empty file, and Arrays.asList then throws a
            // NullPointerException, which the catch below handles like a parse error.
            output = Arrays.asList(new Gson().fromJson(reader, Communique[].class));
        } catch (final IOException | JsonParseException | NullPointerException e) {
            Logger.logThrowableWithMessage(e, "cannot load communiques from file");
            output = Collections.emptyList();
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return output;
    }

    public List<Communique> fetchFromNetwork() {
        List<Communique> output;
        try {
            output = ApiService.Factory.createApiService().getCommuniques();
            // A null body is turned into an exception so it takes the same catch path as a network
            // error and is never written over the cached file.
            if (output == null) throw new NullPointerException("invalid communiques data");
            writeToFile(output);
        } catch (final NullPointerException | RetrofitError e) {
            Logger.logThrowableWithMessage(e, "cannot load communiques from network");
            output = Collections.emptyList();
        }
        return output;
    }

    public void writeToFile(final List<Communique> communiques) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(getCacheFile());
            writer.write(new Gson().toJson(communiques));
        } catch (final IOException e) {
            Logger.logThrowableWithMessage(e, "cannot save communiques to file");
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }
}
