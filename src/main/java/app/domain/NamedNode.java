/*
 * Immutable pairing of a Node with a name; neither field is null-checked.
 */
package app.domain;

import pl.meltadex.app.api.Node;

public class NamedNode {

    public final Node node;

    public final String name;

    public NamedNode(Node node, String name) {
        this.node = node;
        this.name = name;
    }
}
