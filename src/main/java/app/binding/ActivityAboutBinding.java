/*
 * Holds typed references to the views of the about screen layout, built in one pass so the screen
 * can use them without repeated lookups. inflate creates the layout from R.layout.activity_about
 * and hands its root to bind. bind looks up each required child by id in a fixed order and either
 * builds the binding or throws on the first absent one. Every field is final and set once by the
 * constructor, and getRoot returns the same scroll view that bind received.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

public final class ActivityAboutBinding implements ViewBinding {
    /**
     * The root is the view passed to bind, cast rather than looked up by id, so it is the view
     * itself and not one of its children.
     */
    public final ScrollView rootView;
    public final AppCompatButton blogButton;
    public final AppCompatButton facebookButton;
    public final AppCompatButton faqButton;
    public final AppCompatButton helpButton;
    public final AppCompatButton instagramButton;
    public final AppCompatButton legendButton;
    public final AppCompatButton licensingButton;
    public final AppCompatButton privacyPolicyButton;
    public final AppCompatButton rateAppButton;
    public final AppCompatButton termsButton;
    public final TextView versionLabel;
    public final AppCompatButton webSiteButton;

    /**
     * The arguments are positional and mostly share one type, so swapping two AppCompatButton
     * arguments still compiles but wires the wrong view to a field. bind passes them in field
     * order, with the text view second to last and the web site button last.
     */
    public ActivityAboutBinding(ScrollView scrollView, AppCompatButton appCompatButton, AppCompatButton appCompatButton2, AppCompatButton appCompatButton3, AppCompatButton appCompatButton4, AppCompatButton appCompatButton5, AppCompatButton appCompatButton6, AppCompatButton appCompatButton7, AppCompatButton appCompatButton8, AppCompatButton appCompatButton9, AppCompatButton appCompatButton10, TextView textView, AppCompatButton appCompatButton11) {
        this.rootView = scrollView;
        this.blogButton = appCompatButton;
        this.facebookButton = appCompatButton2;
        this.faqButton = appCompatButton3;
        this.helpButton = appCompatButton4;
        this.instagramButton = appCompatButton5;
        this.legendButton = appCompatButton6;
        this.licensingButton = appCompatButton7;
        this.privacyPolicyButton = appCompatButton8;
        this.rateAppButton = appCompatButton9;
        this.termsButton = appCompatButton10;
        this.versionLabel = textView;
        this.webSiteButton = appCompatButton11;
    }

    /**
     * Each lookup runs only after the previous one succeeded, and i is updated just before each
     * lookup. For example, if the blog and Facebook buttons are present but the FAQ button is
     * absent, control falls out of the nesting with i equal to R.id.about_faq_button. Only that id
     * is reported, even if later views are missing too.
     */
    public static ActivityAboutBinding bind(View view) {
        // i holds the id of the view being looked up, for the error message
        int i = R.id.about_blog_button;
        // findChildViewById searches below view, so a matching id is found at any depth. A found
        // view of another class fails at the cast with ClassCastException rather than with the
        // missing-view message.
        AppCompatButton appCompatButton = (AppCompatButton) ViewBindings.findChildViewById(view, R.id.about_blog_button);
        if (appCompatButton != null) {
            i = R.id.about_facebook_button;
            AppCompatButton appCompatButton2 = (AppCompatButton) ViewBindings.findChildViewById(view, R.id.about_facebook_button);
            if (appCompatButton2 != null) {
                i = R.id.about_faq_button;
                AppCompatButton appCompatButton3 = (AppCompatButton) ViewBindings.findChildViewById(view, R.id.about_faq_button);
                if (appCompatButton3 != null) {
                    i = R.id.about_help_button;
                    AppCompatButton appCompatButton4 = (AppCompatButton) ViewBindings.findChildViewById(view, R.id.about_help_button);
                    if (appCompatButton4 != null) {
                        i = R.id.about_instagram_button;
                        AppCompatButton appCompatButton5 = (AppCompatButton) ViewBindings.findChildViewById(view, R.id.about_instagram_button);
                        if (appCompatButton5 != null) {
                            i = R.id.about_legend_button;
                            AppCompatButton appCompatButton6 = (AppCompatButton) ViewBindings.findChildViewById(view, R.id.about_legend_button);
                            if (appCompatButton6 != null) {
                                i = R.id.about_licensing_button;
                                AppCompatButton appCompatButton7 = (AppCompatButton) ViewBindings.findChildViewById(view, R.id.about_licensing_button);
                                if (appCompatButton7 != null) {
                                    i = R.id.about_privacy_policy_button;
                                    AppCompatButton appCompatButton8 = (AppCompatButton) ViewBindings.findChildViewById(view, R.id.about_privacy_policy_button);
                                    if (appCompatButton8 != null) {
                                        i = R.id.about_rate_app_button;
                                        AppCompatButton appCompatButton9 = (AppCompatButton) ViewBindings.findChildViewById(view, R.id.about_rate_app_button);
                                        if (appCompatButton9 != null) {
                                            i = R.id.about_terms_button;
                                            AppCompatButton appCompatButton10 = (AppCompatButton) ViewBindings.findChildViewById(view, R.id.about_terms_button);
                                            if (appCompatButton10 != null) {
                                                i = R.id.about_version_label;
                                                TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.about_version_label);
                                                if (textView != null) {
                                                    i = R.id.about_web_site_button;
                                                    AppCompatButton appCompatButton11 = (AppCompatButton) ViewBindings.findChildViewById(view, R.id.about_web_site_button);
                                                    if (appCompatButton11 != null) {
                                                        // This is reached only when all twelve lookups
                                                        // returned non-null. The root is cast to ScrollView,
                                                        // so a layout with another root type fails here with
                                                        // ClassCastException.
                                                        return new ActivityAboutBinding((ScrollView) view, appCompatButton, appCompatButton2, appCompatButton3, appCompatButton4, appCompatButton5, appCompatButton6, appCompatButton7, appCompatButton8, appCompatButton9, appCompatButton10, textView, appCompatButton11);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This turns the numeric id into the resource name that Resources.getResourceName gives
        // for it, so the message names the view readably.
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static ActivityAboutBinding inflate(LayoutInflater layoutInflater) {
        // No parent is passed, so the root gets no layout params from one. The attach branch below
        // is skipped, so the null parent is never touched.
        return inflate(layoutInflater, null, false);
    }

    public static ActivityAboutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // This inflates with attachToRoot false even when attaching, because
        // LayoutInflater.inflate with true returns the parent instead of the new root, and bind
        // needs the root. The parent is still passed so that the root's layout params can be built
        // from it.
        View inflate = layoutInflater.inflate(R.layout.activity_about, viewGroup, false);
        // When z is true, viewGroup must be non-null, because the new root is added to it
        // directly.
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public ScrollView getRoot() {
        return this.rootView;
    }
}
