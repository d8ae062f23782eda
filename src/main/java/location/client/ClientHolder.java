/*
 * Keeps no state; its constructor takes a ContextHolder and stores nothing.
 */
package location.client;

import app.ContextHolder;

public final class ClientHolder {
    public ClientHolder(ContextHolder contextHolder) {
    }

}
