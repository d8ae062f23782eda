/*
 * Reads map data from JSON with Gson into nodes keyed by integer id, plus a tree mapping each
 * integer key to a collection of integer ids. toJson writes it back in the same shape.
 */
package pl.meltadex.app.api;

import com.google.gson.Gson;

import java.io.Reader;
import java.util.Collection;
import java.util.HashMap;

public class MapData {

    private HashMap<Integer, Node> nodes;
    private HashMap<Integer, Collection<Integer>> tree;

    public static MapData fromJson(final Reader json) {
        return new Gson().fromJson(json, MapData.class);
    }

    public HashMap<Integer, Node> getNodes() {
        return nodes;
    }

    public HashMap<Integer, Collection<Integer>> getTree() {
        return tree;
    }


    public String toJson() {
        return new Gson().toJson(this);
    }

}
