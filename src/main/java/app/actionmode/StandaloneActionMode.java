/*
 * Implements an action mode that shows its title, subtitle and custom view in an
 * ActionBarContextView and owns a MenuBuilder whose events it forwards to the supplied callback.
 * Menu item selection reaches onActionItemClicked, menu mode changes and invalidate reach
 * onPrepareActionMode, and finish reaches onDestroyActionMode at most once. The custom view is
 * held only weakly, so getCustomView can return null once that view has been collected.
 */
package app.actionmode;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class StandaloneActionMode extends ActionMode implements MenuBuilder.Callback {
  public ActionBarContextView contextView;
  public ActionModeCallback callback;
  public WeakReference customViewRef;
  public MenuBuilder menu;
  public Context context;
  /**
   * Set by the first finish call so that onDestroyActionMode is delivered at most once per
   * instance.
   */
  public boolean finished;
  public boolean focusable;

  public StandaloneActionMode(Context context, ActionBarContextView contextView,
      ActionModeCallback callback, boolean focusable) {
    super();
    this.context = context;
    this.contextView = contextView;
    this.callback = callback;
    // Items go to the bar when there is space.
    this.menu = (new MenuBuilder(contextView.getContext())).setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    // Registering this object makes the menu report item selections and mode changes to the
    // methods below.
    this.menu.setCallback(this);
    this.focusable = focusable;
  }

  @Override
  public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
    return this.callback.onActionItemClicked(this, item);
  }

  @Override
  public void onMenuModeChange(MenuBuilder menu) {
    // Re-runs onPrepareActionMode before the overflow is shown, so the items reflect the
    // callback's latest state.
    this.invalidate();
    this.contextView.showOverflowMenu();
  }

  @Override
  public void finish() {
    if (!this.finished) {
      this.finished = true;
      this.callback.onDestroyActionMode(this);
    }
  }

  @Override
  public View getCustomView() {
    WeakReference ret = this.customViewRef;
    return ret != null ? (View) ret.get() : null;
  }

  @Override
  public Menu getMenu() {
    return this.menu;
  }

  @Override
  public MenuInflater getMenuInflater() {
    // A new inflater is built on every call, bound to the context view's context rather than the
    // constructor's context.
    return new SupportMenuInflater(this.contextView.getContext());
  }

  @Override
  public CharSequence getSubtitle() {
    return this.contextView.getSubtitle();
  }

  @Override
  public CharSequence getTitle() {
    return this.contextView.getTitle();
  }

  @Override
  public void invalidate() {
    this.callback.onPrepareActionMode(this, this.menu);
  }

  @Override
  public boolean isUiFocusable() {
    return this.focusable;
  }

  @Override
  public void setCustomView(View view) {
    this.contextView.setCustomView(view);
    // A null view clears the reference, so getCustomView then returns null instead of a stale
    // view.
    this.customViewRef = view != null ? new WeakReference(view) : null;
  }

  @Override
  public void setSubtitleResource(int resId) {
    // Resolves the string through the constructor context and then follows the same path as a
    // direct subtitle.
    this.setSubtitle(this.context.getString(resId));
  }

  @Override
  public void setSubtitle(CharSequence subtitle) {
    this.contextView.setSubtitle(subtitle);
  }

  @Override
  public void setTitleResource(int resId) {
    this.setTitle(this.context.getString(resId));
  }

  @Override
  public void setTitle(CharSequence title) {
    this.contextView.setTitle(title);
  }

  @Override
  public void setTitleOptional(boolean titleOptional) {
    // Keeps the inherited field and the context view in step.
    super.setTitleOptional(titleOptional);
    this.contextView.setTitleOptional(titleOptional);
  }
}
