/*
 * Loads and saves the single PremiumInfoEntity through continuation-based, coroutine-style calls.
 */
package app.premium2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface PremiumDataStore {

    Object load(Continuation<? super PremiumInfoEntity> continuation);

    Object save(PremiumInfoEntity premiumInfoEntity, Continuation<? super Unit> continuation);
}
