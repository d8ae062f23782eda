/*
 * Supplies the gallery pager with one zoomable PhotoView per photo, loading each photo's thumbnail
 * through one Picasso instance that all adapters share. The list is the one passed in from the
 * gallery and is only read here.
 */
package gallery;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;

import app.core.Logger;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

import pl.meltadex.app.api.Photo;

public class PhotoPagerAdapter extends PagerAdapter {

    /**
     * Built once and reused by every adapter.
     */
    private static Picasso sharedLoader;

    public Picasso imageLoader;
    public List<Photo> photos;

    public PhotoPagerAdapter(Context context, List<Photo> photos) {
        this.photos = photos;

        imageLoader = sharedLoader(context);
    }

    /**
     * synchronized so two threads cannot both build an instance. The application context keeps the
     * loader from holding onto an activity, and load failures are only logged.
     */
    private static synchronized Picasso sharedLoader(Context context) {
        if (sharedLoader == null) {
            sharedLoader = new Picasso.Builder(context.getApplicationContext())
                    .listener(new Picasso.Listener() {
                        @Override
                        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                            Logger.logThrowableWithMessage(exception, "cannot load image");
                        }
                    })
                    .build();
        }
        return sharedLoader;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // Picasso loads into the view asynchronously, so the page is added and returned before the
        // image shows.
        PhotoView photoView = new PhotoView(container.getContext());

        imageLoader
                .load(photos.get(position).getThumbnail())
                .into(photoView);

         // The view is added filling the whole container.
         container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                 ViewGroup.LayoutParams.MATCH_PARENT);

        // The view itself serves as the page key, which matches the identity check in
        // isViewFromObject.
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added to the container.
        container.removeView((View) object);
    }
}
