package androidx.databinding;

import android.view.View;

import app.binding.CommuniqueItemBinding;
import app.binding.SummaryItemBinding;

import pl.meltadex.app.R;

/**
 * Mapper the data-binding compiler generates for the app's data-binding layouts: DataBindingUtil
 * asks it for the binding of an inflated layout. The root's tag names the layout variant.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    Object tag = view.getTag();
    if (layoutId == R.layout.item_route_communique) {
      if ("layout/item_route_communique_0".equals(tag)) {
        return new CommuniqueItemBinding(component, view);
      }
      throw new IllegalArgumentException("The tag for item_route_communique is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.item_route_communique_summary) {
      if ("layout/item_route_communique_summary_0".equals(tag)) {
        return new SummaryItemBinding(component, view);
      }
      throw new IllegalArgumentException("The tag for item_route_communique_summary is invalid. Received: " + tag);
    }
    return null;
  }
}
