/*
 * The contract for an object that owns a swappable ListenerHolder and can be released.
 */
package location.client;

import remote.ListenerHolder;

public interface ListenerSource {
    void setListenerHolder(ListenerHolder listenerHolder);

    ListenerHolder getListenerHolder();

    void release();
}
