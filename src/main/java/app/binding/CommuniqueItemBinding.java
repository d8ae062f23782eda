/*
 * Data-binding row that shows one Communique: its formatted text in the content label and one of
 * two icons chosen by its type. setCommunique stores the object and sets a dirty bit, and the
 * library later calls executeBindings. executeBindings snapshots and clears the bits under the
 * object's lock, then pushes the new values into the views. hasPendingBindings reports whether any
 * bit is still set.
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

import pl.meltadex.app.api.Communique;

public class CommuniqueItemBinding extends CommuniqueBaseBinding {
  @Nullable
  public static final SparseIntArray sViewsWithIds = null;

  @NonNull
  public final ImageView alertIcon;

  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final ImageView infoIcon;

  /**
   * Bit 0x1 means the communique changed and 0x2 means a full refresh; the constructor's
   * invalidateAll replaces the -1 start value.
   */
  public long mDirtyFlags = -1L;

  public CommuniqueItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // Maps the row's four views into an array, and the other constructor reads indices 0 to 3 from
    // it.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  public CommuniqueItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (TextView) bindings[3]
        );
    this.rootLayout = (FrameLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.alertIcon = (ImageView) bindings[1];
    this.alertIcon.setTag(null);
    this.infoIcon = (ImageView) bindings[2];
    this.infoIcon.setTag(null);
    this.contentLabel.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs, so a pending 0x1 is dropped; the update still happens because
        // executeBindings tests 0x3, which covers both bits.
        mDirtyFlags = 2L;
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
    // Variable id 1 is the communique; any other id returns false so the caller knows the value
    // was not consumed.
    if (1 == variableId) {
      setCommunique((Communique) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setCommunique(@Nullable Communique Communique) {
    this.mCommunique = Communique;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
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
    Communique communique = mCommunique;
    Spanned formattedContent = null;
    Communique.Type communiqueType = null;

    // Mask 0x3 recomputes the row on a new communique or a full refresh. For example,
    // setCommunique leaves the flags at 0x1, and 0x1 & 0x3 is non-zero, so the row updates. A null
    // communique leaves the type null, so both icons become GONE and the label text is cleared.
    if ((dirtyFlags & 0x3L) != 0) {



        if (communique != null) {
            // read communique.formattedContent(root context)
            formattedContent = communique.getFormattedContent(getRoot().getContext());
            // read communique.type
            communiqueType = communique.getType();
        }


        // read (communique.type == Type.INFO) ? View.VISIBLE : View.GONE
        infoIconVisibility = ((communiqueType) == (Communique.Type.INFO)) ? (View.VISIBLE) : (View.GONE);
        // read (communique.type == Type.ALERT) ? View.VISIBLE : View.GONE
        alertIconVisibility = ((communiqueType) == (Communique.Type.ALERT)) ? (View.VISIBLE) : (View.GONE);
    }
    if ((dirtyFlags & 0x3L) != 0) {

        this.alertIcon.setVisibility(alertIconVisibility);
        this.infoIcon.setVisibility(infoIconVisibility);
        TextViewBindingAdapter.setText(this.contentLabel, formattedContent);
    }
  }
}
