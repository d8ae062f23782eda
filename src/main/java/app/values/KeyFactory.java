/*
 * Wraps a name in a Koin StringQualifier for naming dependency definitions.
 */
package app.values;

import org.koin.core.qualifier.StringQualifier;

public abstract class KeyFactory {

    public static final StringQualifier create(final String name) {
        return new StringQualifier(name);
    }
}
