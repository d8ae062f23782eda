/*
 * Base type for the summary row binding: it holds the bound Communique.Summary and the
 * RouteViewModel that row clicks go to, and the subclass reads both.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import pl.meltadex.app.api.Communique;
import pl.meltadex.app.routes.RouteViewModel;

public abstract class SummaryBaseBinding extends ViewDataBinding {
  public Communique.Summary mSummary;

  public RouteViewModel mRouteHandler;

  public SummaryBaseBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
