/*
 * Data-binding row for a Communique.Summary: it shows the summary's formatted text and a type
 * icon, and forwards taps on the row to a RouteViewModel. The two setters store their values and
 * set separate dirty bits. executeBindings snapshots and clears the bits under the object's lock
 * and updates only the views whose inputs changed. A tap goes through the OnClickListener made in
 * the constructor back into _internalCallbackOnClick, which reads the current fields at that
 * moment.
 */
package app.binding;

import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import callback.OnClickListener;
import pl.meltadex.app.api.Communique;
import pl.meltadex.app.routes.RouteViewModel;

public class SummaryItemBinding extends SummaryBaseBinding implements OnClickListener.Listener {
  @Nullable
  public static final SparseIntArray sViewsWithIds = null;

  @NonNull
  public final ImageView alertIcon;

  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final TextView contentLabel;

  @NonNull
  public final ImageView infoIcon;

  /**
   * Created once with source ID 1 and attached to the root layout on a full refresh; it routes
   * clicks back into this binding.
   */
  public final View.OnClickListener mCallback2;

  /**
   * Bits: 0x1 means the summary changed, 0x2 the route handler changed, and 0x4 is the full
   * refresh set by invalidateAll.
   */
  public long mDirtyFlags = -1L;

  public SummaryItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  public SummaryItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.rootLayout = (FrameLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.alertIcon = (ImageView) bindings[1];
    this.alertIcon.setTag(null);
    this.infoIcon = (ImageView) bindings[2];
    this.infoIcon.setTag(null);
    this.contentLabel = (TextView) bindings[3];
    this.contentLabel.setTag(null);
    setRootTag(root);
    // listeners
    mCallback2 = new OnClickListener(this, 1);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Variable id 2 is the summary and id 3 the route handler; any other id returns false.
    if (2 == variableId) {
      setSummary((Communique.Summary) variable);
    }
    else if (3 == variableId) {
      setRouteHandler((RouteViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setSummary(@Nullable Communique.Summary Summary) {
    this.mSummary = Summary;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  public void setRouteHandler(@Nullable RouteViewModel RouteHandler) {
    this.mRouteHandler = RouteHandler;
    synchronized(this) {
      // No mask in executeBindings includes 0x2, so a new handler changes no view: with the flags
      // at 0x2, both 0x2 & 0x5 and 0x2 & 0x4 are 0. The handler is read at click time instead.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int infoIconVisibility = 0;
    int alertIconVisibility = 0;
    Communique.Summary summary = mSummary;
    Spanned formattedContent = null;
    Communique.Type summaryType = null;

    // Mask 0x5 recomputes the row on a new summary or a full refresh. A null summary leaves the
    // type null, so both icons become GONE and the text is cleared.
    if ((dirtyFlags & 0x5L) != 0) {



        if (summary != null) {
            // read summary.type
            summaryType = summary.getType();
            // read summary.formattedContent(root context)
            formattedContent = summary.getFormattedContent(getRoot().getContext());
        }


        // read (summary.type == Type.INFO) ? View.VISIBLE : View.GONE
        infoIconVisibility = ((summaryType) == (Communique.Type.INFO)) ? (View.VISIBLE) : (View.GONE);
        // read (summary.type == Type.ALERT) ? View.VISIBLE : View.GONE
        alertIconVisibility = ((summaryType) == (Communique.Type.ALERT)) ? (View.VISIBLE) : (View.GONE);
    }
    // The listener is set only on a full refresh, because mCallback2 is final and never changes
    // after construction.
    if ((dirtyFlags & 0x4L) != 0) {

        this.rootLayout.setOnClickListener(mCallback2);
    }
    if ((dirtyFlags & 0x5L) != 0) {

        this.alertIcon.setVisibility(alertIconVisibility);
        this.infoIcon.setVisibility(infoIconVisibility);
        TextViewBindingAdapter.setText(this.contentLabel, formattedContent);
    }
  }

  @Override
  public final void _internalCallbackOnClick(int sourceId , View view) {
    Communique.Summary summary = mSummary;
    RouteViewModel routeHandler = mRouteHandler;
    boolean hasRouteHandler = false;



    // Clicks that arrive before a route handler is set are dropped. The summary is passed on as it
    // is, even when it is null.
    hasRouteHandler = (routeHandler) != (null);
    if (hasRouteHandler) {


        routeHandler.publishSummary(summary);
    }
  }
}
