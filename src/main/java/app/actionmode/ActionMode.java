/*
 * Declares an abstract contextual action mode whose concrete subclass supplies the menu, inflater,
 * title, subtitle and custom view. The base class itself only stores an arbitrary tag object and a
 * title-optional flag. A nested callback interface receives the mode's lifecycle: creation,
 * preparation, item clicks and destruction.
 */
package app.actionmode;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public abstract class ActionMode {
  /**
   * Opaque per-mode value kept for the caller; the base class never reads it itself.
   */
  public Object tag;
  /**
   * Plain stored flag; subclasses can override the setter to pass it on to their view as well.
   */
  public boolean titleOptional;

  public static interface ActionModeCallback {
    boolean onCreateActionMode(ActionMode mode, Menu menu);
    boolean onActionItemClicked(ActionMode mode, MenuItem menuItem);
    boolean onPrepareActionMode(ActionMode mode, Menu menu);
    void onDestroyActionMode(ActionMode mode);
  }

  public abstract void finish();

  public abstract View getCustomView();

  public abstract Menu getMenu();

  public abstract MenuInflater getMenuInflater();

  public abstract CharSequence getSubtitle();

  public abstract CharSequence getTitle();

  public Object getTag() {
    return this.tag;
  }

  public boolean isTitleOptional() {
    return this.titleOptional;
  }

  public abstract void invalidate();

  public abstract boolean isUiFocusable();

  public abstract void setCustomView(View view);

  public abstract void setSubtitleResource(int resId);

  public abstract void setSubtitle(CharSequence subtitle);

  public abstract void setTitleResource(int resId);

  public abstract void setTitle(CharSequence title);

  public void setTag(Object tag) {
    this.tag = tag;
  }

  public void setTitleOptional(boolean titleOptional) {
    this.titleOptional = titleOptional;
  }
}
