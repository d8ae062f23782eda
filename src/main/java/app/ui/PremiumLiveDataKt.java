package app.ui;

import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.LiveData;

import app.premium.PremiumInfo;

import premium.PremiumFeatures;

public abstract class PremiumLiveDataKt {
    /**
     * Exposes the premium info flow through this conversion to observers.
     */
    public static final LiveData<PremiumInfo> getPremiumInfoLiveData() {
        // Mask 3 keeps the default context and timeout of the conversion
        return FlowLiveDataConversions.asLiveData(PremiumFeatures.instance.getPremiumInfoFlow());
    }
}
