// Stand-in for DataBindingUtil of the androidx data-binding runtime (databinding-runtime), which is
// not served on Maven Central. It looks the binding up in the app's generated
// androidx.databinding.DataBinderMapperImpl, which it loads by name so that the stand-ins build on
// their own.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public class DataBindingUtil {
    private static DataBinderMapper sMapper;

    private DataBindingUtil() {
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            @Nullable ViewGroup parent, boolean attachToParent) {
        boolean attached = parent != null && attachToParent;
        int startChildren = attached ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attached) {
            // inflate then returns the parent; the layout's root is the child it added.
            view = parent.getChildAt(startChildren);
        }
        @SuppressWarnings("unchecked")
        T binding = (T) mapper().getDataBinder(null, view, layoutId);
        if (binding == null) {
            throw new IllegalArgumentException("Layout " + view.getResources().getResourceName(layoutId)
                    + " is no data-binding layout");
        }
        return binding;
    }

    private static synchronized DataBinderMapper mapper() {
        if (sMapper == null) {
            try {
                sMapper = (DataBinderMapper) Class.forName("androidx.databinding.DataBinderMapperImpl")
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("The app's DataBinderMapperImpl is missing", e);
            }
        }
        return sMapper;
    }
}
