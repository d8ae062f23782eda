/*
 * Models a photo with its like count and the current user's like, plus a thumbnail address derived
 * from its URL. setUserLike and setLikesCount let callers change the like state locally.
 */
package pl.meltadex.app.api;

import java.net.URL;
import java.util.Locale;

@SuppressWarnings("unused")
public class Photo {
    /**
     * Pixel size used for both thumbnail dimensions.
     */
    private static final int THUMBNAIL_PHOTO_SIZE = 1080;

    private int id;

    private String title;

    private String place;

    private int likesCount;

    private Like userLike;

    private String username;

    private URL url;

    public Photo() {
    }

    public Photo(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public String getPlace() {
        return place;
    }

    public String getThumbnail() {

        return BackendHost.url(String.format(Locale.US, "https://%s/images/cache/p%d-%dx%ds.jpg", this.url.getAuthority(), this.id, THUMBNAIL_PHOTO_SIZE, THUMBNAIL_PHOTO_SIZE));
    }

    public String getTitle() {
        return title;
    }

    public Like getUserLike() {
        return userLike;
    }

    public String getUsername() {
        return username;
    }

    public boolean isUserLiked() {
        if (userLike != null) {
            // A PENDING like still counts as liked. Only a DELETED like or no like at all counts
            // as not liked.
            return !userLike.getState().equals(Like.State.DELETED);
        }
        return false;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public void setUserLike(Like userLike) {
        this.userLike = userLike;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof Photo) {
            final Photo p = (Photo) o;
            // Photos are equal when their ids match, whatever their other fields hold.
            return id == p.id;
        }
        return super.equals(o);
    }
}
