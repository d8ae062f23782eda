/*
 * Carries a link's title, description and URL, set from outside and read through getters only.
 */
package pl.meltadex.app.api;

import java.net.URL;

public class Link {

    private int id;

    private String title;

    private String description;

    private URL url;

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public URL getUrl() {
        return url;
    }
}
