/*
 * Holds a like on a likeable item, here only photos. The state field is transient, so Gson leaves
 * it out of JSON and only the id, type and target id are sent or read.
 */
package pl.meltadex.app.api;

import com.google.gson.annotations.SerializedName;

public class Like {

    private long id;

    private LikeableType likeableType;

    private int likeableId;

    private transient State state;

    public Like() {
        // Gson builds objects through this no-argument constructor, so a like parsed from JSON
        // starts in the settled OK state.
        this.state = State.OK;
    }

    public Like(LikeableType likeableType, int likeableId, State state) {
        this.likeableType = likeableType;
        this.likeableId = likeableId;
        this.state = state;
    }

    public static boolean isLikeInProgress(Like like) {
        if (like != null) {
            // Any state other than OK, that is PENDING or DELETED, counts as in progress. A null
            // like does not.
            return !like.state.equals(State.OK);
        }
        return false;
    }

    public long getId() {
        return id;
    }

    public int getLikeableId() {
        return likeableId;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public enum LikeableType {
        @SerializedName("photo")
        PHOTO
    }

    public enum State {
        OK, PENDING, DELETED
    }
}
