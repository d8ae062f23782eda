package pl.wp.ads.api.nativead;

import gk.t_2;

/**
 * Same message format as the interstitial NoParameter, e.g. "Parameter assets is not passed".
 */
public final class NoParameter extends IllegalArgumentException {
    public NoParameter(String parameterName) {
        t_2.f(parameterName, "parameterName");
        super("Parameter " + parameterName + " is not passed");
    }
}
