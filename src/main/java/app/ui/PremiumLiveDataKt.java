package app.ui;

import androidx.lifecycle.b0_2;
import androidx.lifecycle.k_2;

import premium.PremiumFeatures;

public abstract class PremiumLiveDataKt {
    /**
     * Exposes the premium info flow through this conversion to observers.
     */
    public static final b0_2 getPremiumInfoLiveData() {
        // Mask 3 keeps the default context and timeout of the conversion
        return k_2.b(PremiumFeatures.instance.getPremiumInfoFlow(), null, 0L, 3, null);
    }
}
