/*
 * Function0 wrapper whose invoke calls FragmentRoutesFilterBinding.setFlag with false on the
 * stored binding and returns Unit, so it can be passed where a callback with no result is
 * expected.
 */
package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Lambda that clears the flag on the binding
public final class FlagResetAction extends Lambda implements Function0 {
    public final FragmentRoutesFilterBinding binding;
    
    public FlagResetAction(FragmentRoutesFilterBinding binding) {
        super(0);
        this.binding = binding;
    }
    
    public final void resetFlag() {
        FragmentRoutesFilterBinding.setFlag(binding, false);
    }
    
    @Override
    public Object invoke() {
        resetFlag();
        return Unit.INSTANCE;
    }
}
