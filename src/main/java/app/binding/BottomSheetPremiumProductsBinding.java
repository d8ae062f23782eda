/*
 * Holds typed references to the views of the premium-products bottom sheet, whose root is a
 * NestedScrollView. The sheet contains two subscription rows (month and year, each a
 * ConstraintLayout with a radio, a title and a subtitle), two labels and three buttons. Callers
 * either call inflate, which builds the tree and passes it to bind, or call bind directly on a
 * tree they already have. bind looks up each required child and then either constructs the binding
 * or throws, so a binding that exists always has all its views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

/**
 * The fields are final and set only in the constructor, so each binding stays tied to the one view
 * tree it was built from.
 */
public final class BottomSheetPremiumProductsBinding implements ViewBinding {
  @NonNull
  public final NestedScrollView rootView;

  @NonNull
  public final TextView explanationNote;

  @NonNull
  public final TextView orLabel;

  @NonNull
  public final RadioButton subs1MonthRadio;

  @NonNull
  public final TextView subs1MonthSubtitle;

  @NonNull
  public final TextView subs1MonthTitle;

  @NonNull
  public final ConstraintLayout subs1MonthView;

  @NonNull
  public final RadioButton subs1YearRadio;

  @NonNull
  public final TextView subs1YearSubtitle;

  @NonNull
  public final TextView subs1YearTitle;

  @NonNull
  public final ConstraintLayout subs1YearView;

  @NonNull
  public final AppCompatButton subsButton;

  @NonNull
  public final AppCompatButton subsButtonSecondary;

  @NonNull
  public final AppCompatButton trialButton;

  /**
   * This is the same object as rootView, because bind passes the cast root for both parameters, so
   * either name reaches the scrolling container.
   */
  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Stores the views as given without checking them; bind is the path that makes sure every one
   * was actually found.
   */
  public BottomSheetPremiumProductsBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView explanationNote, @NonNull TextView orLabel,
      @NonNull RadioButton subs1MonthRadio, @NonNull TextView subs1MonthSubtitle,
      @NonNull TextView subs1MonthTitle, @NonNull ConstraintLayout subs1MonthView,
      @NonNull RadioButton subs1YearRadio, @NonNull TextView subs1YearSubtitle,
      @NonNull TextView subs1YearTitle, @NonNull ConstraintLayout subs1YearView,
      @NonNull AppCompatButton subsButton, @NonNull AppCompatButton subsButtonSecondary,
      @NonNull AppCompatButton trialButton, @NonNull NestedScrollView scrollView) {
    this.rootView = rootView;
    this.explanationNote = explanationNote;
    this.orLabel = orLabel;
    this.subs1MonthRadio = subs1MonthRadio;
    this.subs1MonthSubtitle = subs1MonthSubtitle;
    this.subs1MonthTitle = subs1MonthTitle;
    this.subs1MonthView = subs1MonthView;
    this.subs1YearRadio = subs1YearRadio;
    this.subs1YearSubtitle = subs1YearSubtitle;
    this.subs1YearTitle = subs1YearTitle;
    this.subs1YearView = subs1YearView;
    this.subsButton = subsButton;
    this.subsButtonSecondary = subsButtonSecondary;
    this.trialButton = trialButton;
    this.scrollView = scrollView;
  }

  /**
   * Returns the NestedScrollView root, which is the view a parent or dialog should host.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null, because the new view is added to it
   * directly with addView.
   */
  @NonNull
  public static BottomSheetPremiumProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false still lets parent supply layout params, while addView below does the
    // attaching. Passing true would make inflate return parent instead of the layout root, and
    // bind would then search the wrong tree.
    View root = inflater.inflate(R.layout.bottom_sheet_premium_products, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the thirteen children in a fixed order. The first missing child stops the search, so
   * only that id is reported even if later children are also absent.
   */
  @NonNull
  public static BottomSheetPremiumProductsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Each break jumps past the return to the error path with id still holding the view that was
    // not found. The block itself never falls through, because it ends in a return.
    missingId: {
      id = R.id.premium_product_explanation_note;
      TextView explanationNote = ViewBindings.findChildViewById(rootView, id);
      if (explanationNote == null) {
        break missingId;
      }

      id = R.id.premium_product_or_label;
      TextView orLabel = ViewBindings.findChildViewById(rootView, id);
      if (orLabel == null) {
        break missingId;
      }

      id = R.id.premium_product_subs_1_month_radio;
      RadioButton subs1MonthRadio = ViewBindings.findChildViewById(rootView, id);
      if (subs1MonthRadio == null) {
        break missingId;
      }

      id = R.id.premium_product_subs_1_month_subtitle;
      TextView subs1MonthSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (subs1MonthSubtitle == null) {
        break missingId;
      }

      id = R.id.premium_product_subs_1_month_title;
      TextView subs1MonthTitle = ViewBindings.findChildViewById(rootView, id);
      if (subs1MonthTitle == null) {
        break missingId;
      }

      id = R.id.premium_product_subs_1_month_view;
      ConstraintLayout subs1MonthView = ViewBindings.findChildViewById(rootView, id);
      if (subs1MonthView == null) {
        break missingId;
      }

      id = R.id.premium_product_subs_1_year_radio;
      RadioButton subs1YearRadio = ViewBindings.findChildViewById(rootView, id);
      if (subs1YearRadio == null) {
        break missingId;
      }

      id = R.id.premium_product_subs_1_year_subtitle;
      TextView subs1YearSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (subs1YearSubtitle == null) {
        break missingId;
      }

      id = R.id.premium_product_subs_1_year_title;
      TextView subs1YearTitle = ViewBindings.findChildViewById(rootView, id);
      if (subs1YearTitle == null) {
        break missingId;
      }

      id = R.id.premium_product_subs_1_year_view;
      ConstraintLayout subs1YearView = ViewBindings.findChildViewById(rootView, id);
      if (subs1YearView == null) {
        break missingId;
      }

      id = R.id.premium_product_subs_button;
      AppCompatButton subsButton = ViewBindings.findChildViewById(rootView, id);
      if (subsButton == null) {
        break missingId;
      }

      id = R.id.premium_product_subs_button_secondary;
      AppCompatButton subsButtonSecondary = ViewBindings.findChildViewById(rootView, id);
      if (subsButtonSecondary == null) {
        break missingId;
      }

      id = R.id.premium_product_trial_button;
      AppCompatButton trialButton = ViewBindings.findChildViewById(rootView, id);
      if (trialButton == null) {
        break missingId;
      }

      // The root itself is the scroll view, so no lookup is made for it. A root of any other type
      // fails this cast with ClassCastException rather than the missing-view message.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      return new BottomSheetPremiumProductsBinding((NestedScrollView) rootView, explanationNote,
          orLabel, subs1MonthRadio, subs1MonthSubtitle, subs1MonthTitle, subs1MonthView,
          subs1YearRadio, subs1YearSubtitle, subs1YearTitle, subs1YearView, subsButton,
          subsButtonSecondary, trialButton, scrollView);
    }
    // Example: if explanationNote and orLabel are found but subs1MonthRadio is not, id holds
    // R.id.premium_product_subs_1_month_radio here. The message then ends with that entry's
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
