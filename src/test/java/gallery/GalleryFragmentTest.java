/*
 * Opens GalleryFragment as a dialog over a bare activity and waits until its gallery has loaded
 * from BackendRule's server. One test pages the photos and reads the labels. The others press the
 * like button with no account, with an account, and with a stored token the server rejects, then
 * wait for the photo's like state to follow.
 */
package gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.meltadex.app.R;
import pl.meltadex.app.api.Photo;
import pl.meltadex.app.api.User;
import pl.meltadex.app.sync.AccountAuthenticator;
import pl.meltadex.app.sync.AccountTestBase;

/** The gallery of a route's nodes and trail, as RouteFragment opens it, paged and liked at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest extends AccountTestBase {

    /**
     * Each call builds its own activity, so tests share no fragment state. It returns only once
     * gallery is set, which the binding reads rely on.
     */
    private GalleryFragment open() throws InterruptedException {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GalleryFragment gallery = GalleryFragment.newInstance("5n,6t,8n", 2, "route");
        gallery.show(activity.getSupportFragmentManager(), "gallery");
        waitFor(() -> gallery.gallery != null);
        return gallery;
    }

    @Test
    public void pagesThePhotosStartingAtTheSample() throws InterruptedException {
        GalleryFragment gallery = open();

        assertEquals(3, gallery.binding.viewPager.getAdapter().getCount());
        // The gallery opens on pager position 1. The title shows the zero-based position plus one,
        // out of the adapter count, so position 2 below reads 3 of 3.
        assertEquals("2 of 3", gallery.binding.galleryTitleLabel.getText().toString());
        assertEquals("Eagle Crag summit cross", gallery.binding.photoTitleLabel.getText().toString());

        gallery.binding.viewPager.setCurrentItem(2);
        assertEquals("3 of 3", gallery.binding.galleryTitleLabel.getText().toString());
        assertEquals("Stormcrest - Raven Saddle", gallery.binding.placeLabel.getText().toString());
        assertEquals("ola", gallery.binding.authorLabel.getText().toString());
    }

    @Test
    public void likeWithoutAnAccountAsksToSignIn() throws InterruptedException {
        GalleryFragment gallery = open();
        gallery.binding.likeButton.performClick();
        // Idling the main looper runs what the click posted, so the snackbar text is in place
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = gallery.binding.snackbarWrapper.findViewById(R.id.snackbar_text);
        assertEquals(app.getString(R.string.snackbar_login_to_like_photos), message.getText().toString());
    }

    @Test
    public void likeWithAnAccountTogglesAtTheStandIn() throws Exception {
        signIn("hiker");
        GalleryFragment gallery = open();
        // Index 1 is the photo on the opening page, the one the like button acts on.
        Photo photo = gallery.gallery.getPhotos().get(1);

        gallery.binding.likeButton.performClick();
        // The wait needs a like with a nonzero id, not merely a like object.
        waitFor(() -> photo.getUserLike() != null && photo.getUserLike().getId() != 0);
        assertEquals("1", gallery.binding.likeButton.getText().toString());

        gallery.binding.likeButton.performClick();
        // The label is read right after the click, without waiting, so it must clear before the
        // unlike is answered.
        assertEquals("", gallery.binding.likeButton.getText().toString());
        waitFor(() -> photo.getUserLike() == null);
    }

    @Test
    public void aRejectedLikeIsUndoneAndTheNextLikeGetsANewToken() throws Exception {
        User user = signIn("hiker");
        Account account = AccountAuthenticator.getCurrentAccount(app);
        // A stale token under the read,write token type makes the server refuse the first like.
        AccountManager.get(app).setAuthToken(account, "auth_token:read,write", "stale");
        GalleryFragment gallery = open();
        Photo photo = gallery.gallery.getPhotos().get(1);

        gallery.binding.likeButton.performClick();
        // The refused like is expected to clear the stored token and undo the like on the photo.
        waitFor(() -> AccountManager.get(app).peekAuthToken(account, "auth_token:read,write") == null);
        waitFor(() -> photo.getUserLike() == null);
        assertEquals("", gallery.binding.likeButton.getText().toString());
        // Signing in again stores a new token, and the same photo can be liked again.
        AccountManager.get(app).setAuthToken(account, "auth_token:read,write", user.getAuthToken());
        gallery.binding.likeButton.performClick();
        waitFor(() -> photo.getUserLike() != null && photo.getUserLike().getId() != 0);
    }
}
