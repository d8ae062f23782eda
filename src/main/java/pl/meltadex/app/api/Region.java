package pl.meltadex.app.api;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

/**
 * An area of the map offered as an offline package: its bounds, the package files that cover it
 * and their total size (plain and xhdpi tiles). The download state is set by the offline screens
 * and is not saved with the region.
 */
public class Region {

    private int id;

    private String name;

    private LatLngBounds bounds;

    private List<String> files;

    private long size;

    private long sizeXhdpi;

    private transient List<String> filesToDownload;

    private transient boolean downloading;

    private transient long downloadedSize;

    public static Region fromJson(String json) {
        return new Gson().fromJson(json, Region.class);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public List<String> getFiles() {
        return files == null ? Collections.emptyList() : files;
    }

    public long getSize(boolean xhdpi) {
        return xhdpi ? sizeXhdpi : size;
    }

    public List<String> getFilesToDownload() {
        return filesToDownload == null ? getFiles() : filesToDownload;
    }

    public void setFilesToDownload(List<String> filesToDownload) {
        this.filesToDownload = filesToDownload;
    }

    /**
     * Downloaded means every package file of the region is on the device.
     */
    public boolean isDownloaded() {
        return !getFiles().isEmpty() && getFilesToDownload().isEmpty();
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    /**
     * Whether the region's bounds overlap the given ones (bounds crossing the antimeridian are not
     * expected here).
     */
    public boolean intersects(LatLngBounds other) {
        return bounds != null && other != null
                && bounds.southwest.latitude <= other.northeast.latitude
                && other.southwest.latitude <= bounds.northeast.latitude
                && bounds.southwest.longitude <= other.northeast.longitude
                && other.southwest.longitude <= bounds.northeast.longitude;
    }

    /**
     * Regions are equal by id, so a region read again from JSON matches its running download.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Region && ((Region) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
