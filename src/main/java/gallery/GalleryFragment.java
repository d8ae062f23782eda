/*
 * Shows a photo search as a paged dialog in which a signed-in user can like or unlike the photo in
 * view. onCreateView either requests the gallery through ApiService, with the fragment itself as
 * the Callback, or redraws one restored from saved state. success then picks the starting page
 * before showGallery fills the pager. A like goes through onLikeClick, then through AccountManager
 * into run when no token is held, then into toggleLike, which changes the photo at once and leaves
 * LikeCallback to keep or undo that change. Page changes keep viewPagerPosition and
 * viewedPhotosCount current for updatePhotoInfo and the exit analytics event.
 */
package gallery;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.binding.GalleryBinding;
import app.core.Logger;

import app.permission.FormatUtils;
import app.permission.MathUtils;
import app.permission.NetworkUtils;

import app.tracking.Analytics;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;

import pl.meltadex.app.R;
import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.api.Gallery;
import pl.meltadex.app.api.Like;
import pl.meltadex.app.api.Photo;
import pl.meltadex.app.api.User;
import pl.meltadex.app.sync.AccountAuthenticator;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("unused")
public class GalleryFragment extends DialogFragment
        implements Callback<Gallery>, ViewPager.OnPageChangeListener, AccountManagerCallback<Bundle> {

    public ApiService apiService;

    /**
     * Stores all three values as arguments so they survive recreation. onCreate and onCreateView
     * read them back with requireArguments, which throws when the fragment was built without
     * arguments.
     */
    public static GalleryFragment newInstance(String query,
                                              int samplePhotoId,
                                              String sourceScreenName) {
        Bundle arguments = new Bundle();
        arguments.putString(GalleryFragment.QUERY_EXTRA_KEY, query);
        arguments.putInt(GalleryFragment.SAMPLE_PHOTO_ID_EXTRA_KEY, samplePhotoId);
        arguments.putString(GalleryFragment.SOURCE_SCREEN_NAME_EXTRA_KEY, sourceScreenName);

        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public GalleryBinding binding;

    private static final String QUERY_EXTRA_KEY =
            "pl.meltadex.app.gallery_query";
    private static final String SAMPLE_PHOTO_ID_EXTRA_KEY =
            "pl.meltadex.app.gallery_sample_photo_id";
    private static final String SOURCE_SCREEN_NAME_EXTRA_KEY =
            "pl.meltadex.app.gallery_source_screen_name";

    /**
     * Keys for saved state, which carries the loaded gallery as JSON along with the page and view
     * count.
     */
    private static final String GALLERY_STATE_KEY = "state:gallery";
    private static final String VIEW_PAGER_POSITION_STATE_KEY = "state:view_pager_position";
    private static final String VIEWED_PHOTOS_COUNT_STATE_KEY = "state:viewed_photos_count";

    /**
     * A missing argument reads as 0. success replaces this with the first photo's id when the
     * loaded gallery lacks the sample photo.
     */
    public int samplePhotoId;
    public String sourceScreenName;

    /**
     * updatePhotoInfo reads the page from here rather than from the pager, so onPageSelected and
     * success must keep it in step.
     */
    public int viewPagerPosition;
    public Gallery gallery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting the style in onCreate means it is in place before the dialog is built;
        // STYLE_NO_FRAME drops the dialog frame.
        setStyle(STYLE_NO_FRAME, R.style.GalleryTheme);

        samplePhotoId = requireArguments().getInt(SAMPLE_PHOTO_ID_EXTRA_KEY, 0);
        sourceScreenName = requireArguments().getString(SOURCE_SCREEN_NAME_EXTRA_KEY);

        // Restoring the gallery from JSON lets onCreateView show it without loading it again. The count and
        // position carry on from before.
        if (savedInstanceState != null) {
            gallery = Gallery.fromJson(savedInstanceState.getString(GALLERY_STATE_KEY, null));
            viewPagerPosition = savedInstanceState.getInt(VIEW_PAGER_POSITION_STATE_KEY);
            viewedPhotosCount = savedInstanceState.getInt(VIEWED_PHOTOS_COUNT_STATE_KEY, 0);
        }

        // Built after the restore step; onCreateView and toggleLike both depend on it.
        apiService = ApiService.Factory.createApiService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {
        binding = GalleryBinding.inflate(inflater, container, false);

        // getDimension returns pixels as a float, and the cast drops the fraction.
        int viewPagerMargin = (int) getResources().getDimension(R.dimen.view_pager_margin);

        binding.viewPager.setPageMargin(viewPagerMargin);
        binding.viewPager.addOnPageChangeListener(this);
        binding.toolbar.setNavigationOnClickListener(this::onBackClick);

        binding.likeButton.setOnClickListener(this::onLikeClick);

        // gallery is null on first open or when saved state held none. A user id of 0 is sent when
        // nobody is signed in.
        if (gallery == null) {
            String query = requireArguments().getString(QUERY_EXTRA_KEY);
            User loggedUser = AccountAuthenticator.getCurrentUser(getActivity());
            apiService.getPhotos(query, samplePhotoId, loggedUser != null ? loggedUser.getId() : 0,
                    this);
        } else {
            showGallery();
        }

        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(VIEW_PAGER_POSITION_STATE_KEY, viewPagerPosition);
        outState.putInt(VIEWED_PHOTOS_COUNT_STATE_KEY, viewedPhotosCount);
        // The gallery is written only once loaded, so an unloaded dialog saves just the page and
        // the count.
        if (gallery != null) outState.putString(GALLERY_STATE_KEY, gallery.toJson());
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCancel(DialogInterface dialog) {
        // Dismissing does not come through here, which is why onBackClick sends the exit event
        // itself.
        super.onCancel(dialog);
        sendExitEvent();
    }

    public final void onBackClick(View v) {
        dismiss();
        sendExitEvent();
    }

    public final void onLoginClick(View v) {
        // Passing the activity lets AccountManager start the sign-in screen; no callback is given,
        // so the result is not watched here.
        AccountManager.get(v.getContext()).addAccount(
                getString(R.string.account_type),
                "auth_token:read,write",
                null,
                null,
                GalleryFragment.this.getActivity(),
                null,
                null
        );
        Analytics.getInstance(v.getContext()).logEvent(AnalyticsEvent.CLICK_LIKE_PHOTO_SNACKBAR_LOGIN);
    }

    /**
     * Checks run in order: no user shows a sign-in snackbar, no network shows a toast, no token
     * fetches one, and only then is the like toggled.
     */
    public void onLikeClick(View v) {
        Analytics.getInstance(v.getContext()).logEvent(AnalyticsEvent.CLICK_LIKE_PHOTO);
        if (AccountAuthenticator.getCurrentUser(v.getContext()) == null) {
            // user not logedin
            Snackbar.make(binding.snackbarWrapper, R.string.snackbar_login_to_like_photos,
                    Snackbar.LENGTH_LONG)
                    .setAction(R.string.action_sign_in_short, this::onLoginClick)
                    .setActionTextColor(ContextCompat.getColor(v.getContext(), R.color.ts_primary))
                    .show();
        } else if (!NetworkUtils.isConnected(v.getContext())) {
            Toast.makeText(v.getContext(), getString(R.string.toast_no_internet_connection),
                    Toast.LENGTH_LONG).show();
        } else if (authToken == null) {
            // The token arrives in run, which then toggles, so the tap is not lost. If the account
            // needs the user to sign in again, the bundle has no token, and toggleLike returns
            // without change.
            Account account = AccountAuthenticator.getCurrentAccount(v.getContext());
            AccountManager.get(v.getContext())
                    .getAuthToken(account, "auth_token:read,write", null, true,
                            GalleryFragment.this, null);
        } else {
            toggleLike();
        }
    }

    /**
     * Null until run fills it, and reset to null when a like request gets a 401.
     */
    public String authToken;

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            // On failure the token is left as it was and the like is not toggled; the error is
            // only logged.
            Bundle bundle = future.getResult();
            authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
            toggleLike();
        } catch (OperationCanceledException | IOException | AuthenticatorException e) {
            Logger.logThrowableWithMessage(e, "cannot retrieve auth token");
        }
    }

    public final void toggleLike() {
        User loggedUser = AccountAuthenticator.getCurrentUser(getActivity());
        // Guards against a sign-out, or a fetch that returned no token, between the tap and this
        // call.
        if (loggedUser == null || TextUtils.isEmpty(authToken)) {
            return;
        }

        // Uses the pager's current item; updatePhotoInfo relies on viewPagerPosition.
        Photo photo = gallery.getPhotos().get(binding.viewPager.getCurrentItem());

        // Sends nothing while Like.isLikeInProgress holds for the photo's current like.
        if (Like.isLikeInProgress(photo.getUserLike())) {
            return;
        }

        // The change shows before the server answers. A photo with 5 likes and no user like shows
        // 6 with a PENDING like at once; LikeCallback.failure brings it back to 5.
        if (photo.isUserLiked()) {
            apiService.unlike(authToken, photo.getId(), photo.getUserLike().getId(),
                    new LikeCallback(photo));
            photo.getUserLike().setState(Like.State.DELETED);
            photo.setLikesCount(photo.getLikesCount() - 1);
            Analytics.getInstance(getActivity()).logEvent(AnalyticsEvent.UNLIKE_PHOTO);
        } else {
            apiService.like(authToken, photo.getId(), new LikeCallback(photo));
            photo.setUserLike(new Like(Like.LikeableType.PHOTO, photo.getId(), Like.State.PENDING));
            photo.setLikesCount(photo.getLikesCount() + 1);
            Analytics.getInstance(getActivity()).logEvent(AnalyticsEvent.LIKE_PHOTO);
        }
        updatePhotoInfo();
    }

    @Override
    public void success(Gallery gallery, Response response) {
        // The reply can arrive after the fragment is detached, when getActivity and dismiss are no
        // longer usable.
        if (!isAdded()) return;

        if (gallery == null) {
            Toast.makeText(getActivity(), R.string.toast_cannot_open_gallery,
                    Toast.LENGTH_LONG).show();
            dismiss();
        } else if (gallery.getPhotos().isEmpty()) {
            // An empty gallery reports a null photo to the listener before closing.
            if (listener != null) listener.onPhotoSelected(null);
            Toast.makeText(getActivity(), R.string.toast_cannot_open_gallery_no_photos,
                    Toast.LENGTH_LONG).show();
            dismiss();
        } else {
            // The check depends on how Photo compares, since a new Photo holding only the id is
            // the probe.
            if (!gallery.getPhotos().contains(new Photo(samplePhotoId))) {
                // Sample photo is not in the gallery - use the first photo instead.
                samplePhotoId = gallery.getPhotos().get(0).getId();

                // The listener gets a randomly picked photo, not the first one the pager opens on.
                if (listener != null) {
                    Random random = new Random();
                    Photo randomPhoto = gallery.getPhotos()
                            .get(random.nextInt(gallery.getPhotos().size()));
                    listener.onPhotoSelected(randomPhoto);
                }
            }

            this.gallery = gallery;
            // The index is bounded to 0 through size minus one; with 12 photos a lookup result of
            // -1 comes out as 0.
            viewPagerPosition = MathUtils.clampInt(
                    gallery.getPhotos().indexOf(new Photo(samplePhotoId)),
                    0, gallery.getPhotos().size() - 1);
            showGallery();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        Logger.logThrowableWithMessage(error, "cannot load photos");
        // The progress bar is hidden but the dialog stays open with no photos and no retry.
        binding.progressBar.setVisibility(View.GONE);
    }

    /**
     * Holds the photo it was made for, so failure can undo the change on that photo even after the
     * user pages away.
     */
    public class LikeCallback implements Callback<Like> {

        private final Photo photo;

        public LikeCallback(Photo photo) {
            this.photo = photo;
        }

        @Override
        public void success(Like like, Response response) {
            handleLikeResponse(like, response);
        }

        @Override
        public void failure(RetrofitError error) {
            Account account = AccountAuthenticator.getCurrentAccount(getActivity());
            if (error.getResponse() != null && error.getResponse().getStatus() == 401
                    && account != null) {
                // Invalid token - refresh.
                Logger.logThrowableWithMessage(error, "cannot like photo (invalid auth token)");
                // On a 401 the stale token is dropped and a new one requested with no callback.
                // The next tap, seeing authToken null, asks again through onLikeClick.
                AccountManager.get(getActivity()).invalidateAuthToken(account.type, authToken);
                authToken = null;
                AccountManager.get(getActivity()).getAuthToken(account, "auth_token:read,write", null,
                        true, null, null);
            } else {
                Logger.logThrowableWithMessage(error, "cannot like photo (retrofit error)");
            }
            // The count and state that toggleLike changed ahead of the reply are put back.
            if (photo.getUserLike().getState() == Like.State.PENDING) {
                photo.setUserLike(null);
                photo.setLikesCount(photo.getLikesCount() - 1);
            } else {
                photo.getUserLike().setState(Like.State.OK);
                photo.setLikesCount(photo.getLikesCount() + 1);
            }
            updatePhotoInfo();
        }

        public void handleLikeResponse(Like like, Response response) {
            // Finds the photo by the like's photo id in the current gallery, not through the held
            // photo. The labels are not redrawn here; the next updatePhotoInfo call shows the
            // result.
            int photoIndex = gallery.getPhotos().indexOf(new Photo(like.getLikeableId()));
            if (photoIndex != -1) {
                Photo photo = gallery.getPhotos().get(photoIndex);
                photo.setUserLike(like.getId() == 0 ? null : like); // A like without an id clears the user's like.
            }
        }
    }

    /**
     * success passes null when the gallery is empty, and a random photo when the sample photo is
     * missing.
     */
    public interface PhotoListener {
        void onPhotoSelected(Photo photo);
    }

    public PhotoListener listener;

    public void setListener(PhotoListener listener) {
        this.listener = listener;
    }

    public final void showGallery() {
        // A new adapter is built on every call. The jump to viewPagerPosition skips the scroll
        // animation.
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(getActivity(), gallery.getPhotos());
        binding.viewPager.setAdapter(adapter);
        binding.viewPager.setCurrentItem(viewPagerPosition, false);
        updatePhotoInfo();
        binding.progressBar.setVisibility(View.GONE);
        binding.viewsWrapper.setVisibility(View.VISIBLE);
    }

    public final void updatePhotoInfo() {
        Photo photo = gallery.getPhotos().get(viewPagerPosition);

        // A null title shows as empty; the place goes to FormatUtils.fromHtml without a null
        // check.
        binding.photoTitleLabel.setText(photo.getTitle() != null ? FormatUtils.fromHtml(photo.getTitle()) : "");
        binding.placeLabel.setText(FormatUtils.fromHtml(photo.getPlace()));
        binding.authorLabel.setText(photo.getUsername());
        int drawableId = photo.isUserLiked()
                ? R.drawable.ic_favorite_white_24dp
                : R.drawable.ic_favorite_outline_white_24dp;
        binding.likeButton.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        // Zero likes shows no number, only the icon.
        binding.likeButton.setText(photo.getLikesCount() > 0
                ? String.valueOf(photo.getLikesCount()) : "");
        // The position is shown counting from one, so page 0 of 12 passes 1 and 12 into the
        // format.
        binding.galleryTitleLabel.setText(String.format(getString(R.string.gallery_title), viewPagerPosition + 1,
                gallery.getPhotos().size()));
    }

    @SuppressWarnings("unused")
    @Override
    public void onPageSelected(int position) {
        viewPagerPosition = position;
        updatePhotoInfo();
        // Returning to a page counts it again, so the count can exceed the number of photos.
        viewedPhotosCount++;
    }

    /**
     * Required by the listener interface; scroll progress is not used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public int viewedPhotosCount;

    /**
     * Called from both onCancel and onBackClick, so it must work before the gallery has loaded.
     */
    public final void sendExitEvent() {
        int totalPhotosCount = gallery != null ? gallery.getPhotos().size() : 0;
        float viewedPhotosRatio =
                totalPhotosCount != 0 ? (float) viewedPhotosCount / totalPhotosCount : 0;
        EventProperties params = EventProperties.of(
                "screen_name", sourceScreenName,
                "viewed_photos_count", String.valueOf(viewedPhotosCount),
                "photos_count", String.valueOf(totalPhotosCount),
                "viewed_photos_ratio",
                String.format(Locale.US, "%.2f", viewedPhotosRatio)
        );
        Analytics.getInstance(getActivity())
                .logEventWithParams(AnalyticsEvent.EXIT_GALLERY, params);
    }
}
