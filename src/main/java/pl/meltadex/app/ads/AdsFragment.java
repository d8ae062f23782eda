/*
 * Hosts the banner ad and drives the consent flow around it. onViewCreated builds an
 * AdsConsentManager with maybeShowConsent as its callback and subscribes to the
 * AdsConsentViewModel events raised by AdsConsentDialogFragment. updateAdsVisibility runs on view
 * creation, on resume and on connectivity or premium changes. It hides the ad when the premium ads
 * feature is available and otherwise calls consentManager.show(false, false). maybeShowConsent
 * then either initializes Mobile Ads once and loads an ad, or shows the consent dialog while TCF
 * consent is missing.
 */
package pl.meltadex.app.ads;

import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import app.binding.AdsFragmentBinding;

import app.permission.ConnectivityMonitor;

import app.ui.PremiumLiveDataKt;

import app.tracking.Analytics;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.Objects;

import pl.meltadex.app.R;
import pl.meltadex.app.premium.PremiumActivity;

import app.analytics.AnalyticsEvent;

@SuppressWarnings("SameParameterValue")
public class AdsFragment extends Fragment {

    /**
     * Keeps MobileAds.initialize to one call per fragment instance; it is set right after the
     * call, before initialization completes.
     */
    public boolean adsInitialized;
    public AdsFragmentBinding binding;
    public AdsConsentManager consentManager;

    @Override
    public void onResume() {
        super.onResume();

        updateAdsVisibility();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must exist before updateAdsVisibility, at the end of this method and in onResume, calls
        // into it.
        consentManager = new AdsConsentManager(requireActivity(), this::maybeShowConsent);

        AdsConsentViewModel viewModel = new ViewModelProvider(requireActivity()).get(AdsConsentViewModel.class);
        // Bound to the view lifecycle, so these observers go away with the view and are not
        // duplicated when it is recreated.
        viewModel.getLoginEvent().observe(getViewLifecycleOwner(), this::addAccount);
        viewModel.getPremiumEvent().observe(getViewLifecycleOwner(), this::openPremium);
        viewModel.getManageConsentEvent().observe(getViewLifecycleOwner(), this::onManageConsent);
        viewModel.getPrivacySettingsEvent().observe(getViewLifecycleOwner(), this::openAdsPrivacySettings);
        viewModel.getLearnMoreEvent().observe(getViewLifecycleOwner(), this::openLearnMore);

        ConnectivityMonitor.getInstance(requireContext()).observe(getViewLifecycleOwner(), this::onConnectivityChanged);
        PremiumLiveDataKt.getPremiumInfoLiveData().observe(getViewLifecycleOwner(), this::onPremiumChanged);

        updateAdsVisibility();
    }

    @SuppressWarnings("deprecation")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = AdsFragmentBinding.inflate(inflater, container, false);

        // requireNonNull throws if the ad view has no size. Setting the minimum height to the
        // banner's pixel height holds its space before any ad loads.
        AdSize adSize = binding.adView.getAdSize();
        Objects.requireNonNull(adSize);
        binding.adView.setMinimumHeight(adSize.getHeightInPixels(inflater.getContext()));

        return binding.getRoot();
    }

    /**
     * Completion callback of MobileAds.initialize; the status is ignored and a default request is
     * loaded.
     */
    public final void loadAd(InitializationStatus status) {
        AdRequest adRequest = new AdRequest.Builder().build();
        binding.adView.loadAd(adRequest);
    }

    private void openLearnMore(Void event) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.uri_blog_ads_consent)));
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, requireContext().getPackageName());

        // If nothing can open the URL the click does nothing visible, but the analytics event is
        // still logged.
        try {
            requireContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            /* ignore */
        }

        Analytics.getInstance(requireContext()).logEvent(AnalyticsEvent.CLICK_ADS_CONSENT_LEARN_MORE);
    }


    private void addAccount(Void event) {
        AccountManager accountManager = AccountManager.get(getContext());
        // Passing the activity lets AccountManager launch the authenticator's add-account screen
        // itself.
        accountManager.addAccount(getString(R.string.account_type), "auth_token:read,write", null, null, getActivity(), null, null);

        Analytics.getInstance(requireContext()).logEvent(AnalyticsEvent.CLICK_ADS_CONSENT_LOGIN);
    }

    private void openAdsPrivacySettings(Void event) {
        Intent intent = new Intent("com.google.android.gms.settings.ADS_PRIVACY");

        // Shows an error toast instead of throwing ActivityNotFoundException when no activity
        // handles the settings intent.
        if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(requireContext(), R.string.toast_ads_consent_error, Toast.LENGTH_SHORT).show();
        }

        Analytics.getInstance(requireContext()).logEvent(AnalyticsEvent.CLICK_ADS_CONSENT_SETTINGS);
    }

    public final void openPremium(Void event) {
        Intent intent = new Intent(getContext(), PremiumActivity.class);
        startActivity(intent);

        Analytics.getInstance(requireContext()).logEvent(AnalyticsEvent.CLICK_ADS_CONSENT_PREMIUM);
    }

    public final void onManageConsent(Void event) {
        // While the form is loading only a toast is shown. Otherwise the form is requested with
        // both flags true, unlike the false, false call in updateAdsVisibility.
        if (consentManager.isLoading()) {
            Toast.makeText(requireContext(), R.string.toast_ads_consent_loading, Toast.LENGTH_SHORT).show();
        } else {
            consentManager.show(true, true);
        }

        Analytics.getInstance(requireContext()).logEvent(AnalyticsEvent.CLICK_ADS_CONSENT_MANAGE);
    }

    public final void onConnectivityChanged(Boolean connected) {
        updateAdsVisibility();
    }

    public final void onPremiumChanged(@SuppressWarnings("unused") Object status) {
        updateAdsVisibility();
    }

    public final void maybeShowConsent() {
        // Committing the dialog after state is saved would throw, so nothing is attempted below
        // STARTED.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }

        if (!TcfConsent.isConsentSupported()) {
            return;
        }

        // && binds tighter than ||, so ads load when the form is disabled, or when consent is
        // resolved and nothing required is missing. Otherwise the dialog is shown unless one with
        // the tag already exists, which also covers a dialog restored after recreation.
        if (!AdsConsentManager.isConsentFormEnabled() || TcfConsent.isConsentResolved(requireContext()) && !TcfConsent.hasMissingConsents(requireContext())) {
            if (!adsInitialized) {
                MobileAds.initialize(requireContext(), this::loadAd);

                adsInitialized = true;
            }
        } else if (getChildFragmentManager().findFragmentByTag("AdsConsentDialogFragment") == null) {
            AdsConsentDialogFragment dialog = AdsConsentDialogFragment.newInstance();
            dialog.show(getChildFragmentManager(), "AdsConsentDialogFragment");

            Analytics.getInstance(requireContext()).logEvent(AnalyticsEvent.OPEN_ADS_CONSENT_DIALOG);
        }
    }

    public final void updateAdsVisibility() {
        // Visibility depends only on the premium ads feature, not on whether an ad has loaded.
        binding.adView.setVisibility(TcfConsent.isConsentUiAllowed() ? View.VISIBLE : View.GONE);

        // Once premium makes consent unsupported, an open consent dialog becomes cancelable so the
        // user can leave it, and the manager's form is dismissed.
        if (TcfConsent.isConsentSupported()) {
            consentManager.show(false, false);
        } else {
            DialogFragment dialog = (DialogFragment) getChildFragmentManager().findFragmentByTag("AdsConsentDialogFragment");

            if (dialog != null) {
                dialog.setCancelable(true);
            }

            consentManager.dismiss();
        }
    }
}
