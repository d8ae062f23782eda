/*
 * Search result node with a distance, filled by Gson from the search response.
 */
package pl.meltadex.app.api;

public class DistantNode extends Node {
    private float distance;

    public float getDistance() {
        return distance;
    }
}
