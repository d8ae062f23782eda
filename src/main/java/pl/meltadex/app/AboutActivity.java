/*
 * Inflates the about layout through view binding, fills in the installed version name and gives
 * each link button a listener. Each listener resolves its URI from a string resource and opens it
 * in whatever app takes ACTION_VIEW. The rate button opens the store page for this package through
 * a market: URI. A link that no app handles is ignored.
 */
package pl.meltadex.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.ActivityAboutBinding;

/**
 * About the app: its version and links to the web site, help, legal pages and social media.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityAboutBinding binding = ActivityAboutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        try {
            // The version name is read from the package manager at run time; should this package's
            // info not be found, the label is hidden rather than left blank.
            binding.versionLabel.setText(getString(R.string.about_version,
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            binding.versionLabel.setVisibility(View.GONE);
        }
        link(binding.webSiteButton, R.string.uri_about_web_site);
        link(binding.blogButton, R.string.uri_about_blog);
        link(binding.faqButton, R.string.uri_about_faq);
        link(binding.helpButton, R.string.uri_about_help);
        link(binding.legendButton, R.string.uri_about_legend);
        link(binding.termsButton, R.string.uri_about_terms);
        link(binding.privacyPolicyButton, R.string.uri_about_privacy_policy);
        link(binding.licensingButton, R.string.uri_licensing);
        link(binding.facebookButton, R.string.uri_about_facebook);
        link(binding.instagramButton, R.string.uri_about_instagram);
        // The market: scheme needs a store app; without one, open swallows the failure and the tap
        // does nothing.
        binding.rateAppButton.setOnClickListener(v -> open("market://details?id=" + getPackageName()));
    }

    private void link(View button, int uriRes) {
        // The string is looked up at click time from the resource id that the lambda captures.
        button.setOnClickListener(v -> open(getString(uriRes)));
    }

    private void open(String uri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            // Nothing on the device opens the link.
        }
    }
}
