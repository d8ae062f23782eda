/*
 * Keeps the list of offline map regions in memory, backed by "region.json" in the app's files
 * directory and refreshed from the API. loadRegions reads that file. fetchRegions loads it first,
 * then asks the server when the list is still empty or the first region's id is 0. The server
 * reply goes through saveRegions, which writes the file and replaces the list. getRegions and
 * findRegionsNear first call updateFilesToDownload, which loads the list if needed and marks on
 * each region the files not yet on disk. getInstance returns one shared instance built on the
 * application context.
 */
package app.offline;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import app.core.Logger;

import app.permission.IoUtils;
import app.permission.NetworkUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.api.Region;
import pl.meltadex.app.map.GeoUtils;
import pl.meltadex.app.offline.DownloadMapsService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.tracking.Analytics;

public class OfflineRegionManager {
  
  /**
   * Set by the first getInstance call and reused after that.
   */
  public static 
  OfflineRegionManager instance;
  
  /**
   * Holds Region objects. It starts empty, and after loadRegions it is a fixed-size list from
   * Arrays.asList.
   */
  public List regions;
  
  public Context context;
  
  public static 
  OfflineRegionManager getInstance(Context context) {
    // The outer check skips the lock once the instance exists. The inner check stops two threads
    // that both passed the outer check from each creating one.
    if (instance == null) {
      synchronized (OfflineRegionManager.class) {
        if (instance == null) {
          // Stores the application context, not the caller's, so the long-lived instance does not
          // hold on to the passed activity.
          instance = 
        new OfflineRegionManager(
            context.getApplicationContext()
          );
        }
      }
    }
    return instance;
  }
  
  public OfflineRegionManager(Context context) {
    this.context =
    context;
    regions = 
    new ArrayList();
  }
  
  /**
   * Returns at most n regions that intersect bounds, nearest first. A null bounds gives an empty
   * list without loading anything.
   */
  public List findRegionsNear(
        LatLngBounds bounds, int n) {
    if (bounds == null) {
      return new ArrayList<>();
    } else {
      updateFilesToDownload();
      List<Region> ret =
      new ArrayList<>();
      for (Region r: (List<Region>) regions) {
        if (r.intersects(bounds)) {
          ret.add(r);
        }
      }
      LatLng cen = bounds.getCenter();
      // Regions are ordered by the distance from the centre of bounds to the centre of each
      // region's own bounds. For example, with n = 3 and five matches, the three nearest centres
      // are kept.
      Collections.sort(ret, (lhs, rhs) -> compareByDistance(cen, lhs, rhs));
      // Math.min handles n larger than the match count. n must not be negative, or subList throws.
      // The result is a view of the new local list.
      return ret.subList(
        0, Math.min(n, ret.size())
      );
    }
  }
  
  /**
   * Returns the live field itself, after refreshing each region's pending files.
   */
  public List getRegions() {
    updateFilesToDownload();
    return regions;
  }
  
  public final void loadRegions() {
    FileReader in =
    null;
    try {
      File regionFile =
      new File(
        context.getFilesDir(), "region.json"
      );
      // A missing file leaves regions as it was, usually empty.
      if (regionFile.exists()) {
        in =
        new FileReader(regionFile);
        Gson parser =
        new Gson();
        Region[] r =
        parser.fromJson(
          in, Region[].class
        );
        regions =
        Arrays.asList(r);
      }
    } catch (
      IOException | JsonParseException | NullPointerException ex
    ) {
      Logger.logThrowableWithMessage(
        ex, "cannot load regions file"
      );
      EventProperties eventProps =
      EventProperties.of(
        "error_message",
        "cannot load regions file"
      );
      Analytics.getInstance(
        context
        ).track(
        AnalyticsEvent.OFFLINE_MAPS_ERROR,
        eventProps
      );
    } finally {
      // Closes the reader on every path; it is still null when the file was missing.
      IoUtils.closeQuietly(in);
    }
  }
  
  // Sets on each region the files that are not downloaded yet
  public final void updateFilesToDownload() {
    // Loads the list lazily. If the file is absent the list stays empty and the loop below does
    // nothing.
    if (regions.isEmpty()) {
      loadRegions();
    }
    List downloadedFiles =
    DownloadMapsService.listDownloadedFiles(context);
    for (Region r: (List<Region>) regions) {
      // Copies the region's files so that removeAll leaves the region's own list untouched. For
      // example, files [a, b, c] with b downloaded leave [a, c] to download, matched by equals.
      ArrayList allFiles =
      new ArrayList(r.getFiles());
      allFiles.removeAll(
        downloadedFiles
      );
      r.setFilesToDownload(allFiles);
    }
  }
  
  public void fetchRegions() {
    if (regions.isEmpty()) {
      loadRegions();
    }
    // Only the first region's id is checked. An id of 0 there causes a new fetch, as does an empty
    // list.
    if (
      regions.isEmpty() || ((Region) regions.get(0)).getId() == 0
    ) {
      if (NetworkUtils.isConnected(context)) {
        ApiService apiService =
        ApiService.Factory.createApiService();
        // The call is asynchronous, so the list changes later, when success runs saveRegions. A
        // failure is ignored and the current list stays.
        apiService.getOfflineRegions(
          new Callback<List<Region>>() {
          @Override
          public void success(List<Region> regions, Response response) {
                saveRegions(
                  regions
                );
          }
          @Override
          public void failure(RetrofitError error) {
          }
          }
          );
      }
    }
  }
  
  /**
   * FileWriter empties any existing file on open. The field is replaced only after the write
   * succeeds; on an IOException the old list is kept and the error is logged and tracked.
   */
  public void saveRegions(List regions) {
    FileWriter out =
    null;
    try {
      File regionFile =
      new File(context.getFilesDir(), "region.json");
      out =
      new FileWriter(regionFile);
      Gson parser =
      new Gson();
      String ser =
      parser.toJson(regions);
      out.write(ser);
      this.regions = regions;
    } catch (IOException ex) {
      Logger.logThrowableWithMessage(
        ex,
        "cannot save regions file"
      );
      EventProperties eventProps =
      EventProperties.of(
        "error_message",
        "cannot save regions file"
      );
      Analytics.getInstance(
        context
        ).track(
        AnalyticsEvent.OFFLINE_MAPS_ERROR,
        eventProps
      );
    } finally {
      IoUtils.closeQuietly(out);
    }
  }
  
  /**
   * Orders regions by ascending distance from cen to each region's bounds centre, so nearer
   * regions sort first.
   */
  public static
  int compareByDistance(LatLng cen, Region lhs, Region rhs) {
    return Double.compare(
      GeoUtils.distance(cen, lhs.getBounds().getCenter()),
      GeoUtils.distance(cen, rhs.getBounds().getCenter())
    );
  }
  
}
