// Stand-in for DataBinderMapper of the androidx data-binding runtime (databinding-runtime), which is
// not served on Maven Central. The app's generated DataBinderMapperImpl extends it.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    /** The binding for a layout's root view, or null when layoutId is no data-binding layout. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
