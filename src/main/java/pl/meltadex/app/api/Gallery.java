/*
 * Photo list filled from getPhotos responses and converted to and from JSON with the API's Gson
 * settings; the empty list from the constructor remains when the JSON has no photos key.
 */
package pl.meltadex.app.api;

import java.util.ArrayList;
import java.util.List;

public class Gallery {
    private List<Photo> photos;

    public Gallery() {
        photos = new ArrayList<>();
    }

    public static Gallery fromJson(final String json) {
        return ApiService.Factory.createGson().fromJson(json, Gallery.class);
    }

    public String toJson() {
        return ApiService.Factory.createGson().toJson(this);
    }

    public List<Photo> getPhotos() {
        return photos;
    }
}
