package app.starter;

import ge.l_2;

public interface AppStarter {
    ig.b_2 startApplication(l_2 appDeclaration);

    /**
     * Returns the started instance; the implementation throws when nothing has been started yet.
     */
    ig.a_2 get();
}
