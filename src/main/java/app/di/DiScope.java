package app.di;

import he.j_2;
import he.s_2;

/**
 * Holds the values passed in; parameters may be null, and the mask constructor below passes null
 * for it.
 */
public final class DiScope {
    public final ig.a_2 koin;
    public final qg.a_2 parameters;
    public final tg.a_2 scope;

    public DiScope(ig.a_2 koin, tg.a_2 scope, qg.a_2 parameters) {
        s_2.e(koin, "koin");
        s_2.e(scope, "scope");
        this.koin = koin;
        this.scope = scope;
        this.parameters = parameters;
    }

    public final ig.a_2 getKoin() {
        return this.koin;
    }

    public final qg.a_2 getParameters() {
        return this.parameters;
    }

    public final tg.a_2 getScope() {
        return this.scope;
    }

    // Default-argument constructor: bit 4 of the mask leaves the parameters unset
    public DiScope(ig.a_2 koin, tg.a_2 scope, qg.a_2 parameters, int mask, j_2 marker) {
        // Any mask with bit 4 set (4, 5, 6, 7) drops parameters; other bits keep the passed value.
        this(koin, scope, (mask & 4) != 0 ? null : parameters);
    }
}
