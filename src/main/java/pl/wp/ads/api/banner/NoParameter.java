/*
 * Thrown when a required builder parameter is missing, naming it.
 */
package pl.wp.ads.api.banner;

public final class NoParameter extends IllegalArgumentException {
    public NoParameter(String parameterName) {
        super("Parameter " + parameterName + " is not passed");
    }
}
