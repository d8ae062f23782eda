package app.starter;

import ge.l_2;

import he.s_2;

/**
 * Static helpers to interact with application start.
 */
public abstract class KoinStarter {
    public static final ig.b_2 startApplication(l_2 appDeclaration) {
        // Checks the declaration argument, by name, before any start is attempted.
        s_2.e(appDeclaration, "appDeclaration");
        return xg.b_2.a.a().startApplication(appDeclaration);
    }
}
