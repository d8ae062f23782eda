/*
 * Base type for the communique row binding: it holds the content label found in the layout and the
 * bound Communique, which the subclass reads when it rebinds its views.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import pl.meltadex.app.api.Communique;

public abstract class CommuniqueBaseBinding extends ViewDataBinding {
  @NonNull
  public final TextView contentLabel;

  public Communique mCommunique;

  public CommuniqueBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView contentLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentLabel = contentLabel;
  }
}
