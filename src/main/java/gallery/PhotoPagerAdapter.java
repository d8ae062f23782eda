package gallery;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;

import app.core.Logger;

import h3.a_2;

import hc.t_2;

import java.util.List;

import pl.meltadex.app.api.Photo;

public class PhotoPagerAdapter extends a_2 implements
        t_2.d_2 {

    public t_2 imageLoader;
    public List<Photo> photos;

    /**
     * Keeps the caller's list itself, not a copy, so like changes made to the same Photo objects
     * show when pages are bound again.
     */
    public PhotoPagerAdapter(Context context, List<Photo> photos) {
        this.photos = photos;

        imageLoader = new t_2.b_2(context)
                .b(this)
                .a();
    }

    @Override
    public int e() {
        return photos.size();
    }

    @Override
    public boolean j(View view, Object object) {
        return view == object;
    }

    @Override
    public View i(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());

        imageLoader
                .j(photos.get(position).getThumbnail())
                .f(photoView);

         container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                 ViewGroup.LayoutParams.MATCH_PARENT);

        return photoView;
    }

    @Override
    public void b(ViewGroup container, int position, Object object) {
        // Removes the same view that i added to the container.
        container.removeView((View) object);
    }

    @Override
    public void a(t_2 picasso, Uri uri, Exception exception) {
        Logger.logThrowableWithMessage(exception, "cannot load image");
    }
}
