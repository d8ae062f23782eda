package pl.meltadex.app.api;

import java.util.Date;

/**
 * A visitor's comment on a node, read from the node JSON (content may hold simple HTML).
 */
public class Comment {

    private String content;

    private String author;

    private Date date;

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public Date getDate() {
        return date;
    }
}
