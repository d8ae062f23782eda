/*
 * Holds premium data as deserialized and converts it to the shared PremiumInfoResource. Orders,
 * trial availability and refresh time are passed through unchanged.
 */
package pl.meltadex.app.api;

import java.util.List;

import pl.meltadex.shared.premium.data.network.PremiumInfoResource;
import pl.meltadex.shared.premium.data.network.PremiumOrderResource;

public class Premium {

    private boolean isTrialAvailable;

    private List<PremiumOrderResource> orders;

    private long refreshedAt;

    public PremiumInfoResource toPremiumInfoResource() {
        return new PremiumInfoResource(
            orders,
            isTrialAvailable,
            refreshedAt
        );
    }
}
