/*
 * Immutable wrapper around a single Node reference, which may be null.
 */
package app.domain;

import pl.meltadex.app.api.Node;

public class NodeHolder {

    public final Node node;

    public NodeHolder(Node node) {
        this.node = node;
    }
}
