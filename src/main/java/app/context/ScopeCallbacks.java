package app.context;

import ge.l_2;

/**
 * Callback interface for scope events.
 */
public interface ScopeCallbacks {

    /**
     * Created reports an instance; entered and exited report only the scope type and a factory.
     */
    void onScopeCreated(
            oe.b_2 scopeType,
            oe.b_2 componentType,
            df.b_2 instance
    );

    void onScopeEntered(
            oe.b_2 scopeType,
            l_2 factory
    );

    void onScopeExited(
            oe.b_2 scopeType,
            l_2 factory
    );
}
