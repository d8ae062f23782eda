/*
 * Supplies one ViewPager page per leg of the route, where page p shows the travel over segment p
 * to the node of segment p+1. Each page stores its view binding and position in view tags so
 * bindSegmentView can redraw it from the current progress. getItemPosition rebinds the page and
 * reports it unchanged, so notifyDataSetChanged refreshes live pages in place instead of
 * recreating them. The owning fragment pushes new progress through setProgress before notifying.
 */
package pl.meltadex.app.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import app.binding.NavigationRouteSegmentBinding;
import app.permission.FormatUtils;
import app.permission.TrailIconFactory;

import java.util.Map;

import pl.meltadex.app.R;
import pl.meltadex.app.api.TrailType;

public class NavigationPagerAdapter extends PagerAdapter {

    public NavigationPagerAdapter(NavigationService.NavigationProgress progress) {
        this.progress = progress;
    }

    @Override
    public int getCount() {
        // Five segments give four pages; the last segment is reached only as the destination of
        // the page before it.
        return progress.getSegments().size() - 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Rebinding here is how data changes reach pages that already exist. Returning
        // POSITION_UNCHANGED keeps the pager from destroying and re-instantiating them.
        bindSegmentView((View) object);
        return POSITION_UNCHANGED;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated without a parent and then added to the container, because
        // instantiateItem must both add the view and return it.
        NavigationRouteSegmentBinding binding = NavigationRouteSegmentBinding.inflate(LayoutInflater.from(container.getContext()), null, false);
        View view = binding.getRoot();

        container.addView(view);

        // Both tags must be set before bindSegmentView, which reads them back.
        view.setTag(R.id.tag_binding, binding);
        view.setTag(R.id.tag_position, position);

        bindSegmentView(view);

        // The listener is applied only at instantiation, so calling setItemClickListener later
        // does not reach pages that already exist.
        if (itemClickListener != null) {
            view.setOnClickListener(itemClickListener);
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View)object;
        view.setOnClickListener(null);

        container.removeView(view);
    }

    public void setProgress(NavigationService.NavigationProgress progress) {
        this.progress = progress;
    }

    /**
     * Set listener for individual slide view
     */
    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public final void bindSegmentView(View view) {
        NavigationRouteSegmentBinding binding = (NavigationRouteSegmentBinding)view.getTag(R.id.tag_binding);
        int position = (Integer) view.getTag(R.id.tag_position);

        // apply colors based on whether the segment is the active one
        binding.progressBar.setIndicatorColor(ContextCompat.getColor(view.getContext(), (position == progress.getSegmentIndex()) ? R.color.ts_blue_900 : R.color.ts_grey700));
        binding.toNodeNameLabel.setText(view.getResources().getString(R.string.navigation_to_node_name, progress.getSegments().get(position + 1).getNodeName()));

        if (position == progress.getSegmentIndex()) {
            // Current segment, display remaining time
            binding.timeLabel.setText(FormatUtils.formatTime(view.getContext(), (int)Math.round(progress.getTimeLeftOnSegment())));
            binding.distanceLabel.setText(FormatUtils.formatShortDistance(view.getContext(), progress.getDistanceLeftOnSegment()));
            // A segment progress of 0.426 becomes 43.
            binding.progressBar.setProgress((int)Math.round(progress.getSegmentProgress() * 100));
        } else {
            // Pending or completed segment, display total time
            binding.timeLabel.setText(FormatUtils.formatTime(view.getContext(), progress.getSegments().get(position).getTime()));
            binding.distanceLabel.setText(FormatUtils.formatShortDistance(view.getContext(), progress.getSegments().get(position).getTotalDistance()));
            // Earlier segments show a full bar and later ones an empty bar.
            binding.progressBar.setProgress((position < progress.getSegmentIndex()) ? 100 : 0);
        }

        // Only the icon of the first group the map iterates is shown; with no groups the icon is
        // cleared.
        Map<?, TrailType.Grouped> trailTypes = FormatUtils.groupTrailTypes(view.getContext(), progress.getSegments().get(position).getTrailTypes());
        binding.colorIconsWrapper.setImageDrawable((trailTypes.size() > 0) ?
                TrailIconFactory.createTrailTypeIcon(view.getContext(), trailTypes.values().iterator().next(), view.getResources().getDimension(R.dimen.navigation_trail_type_icon_size)) :
                null
        );

        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), (position == progress.getSegmentIndex()) ? R.color.ts_blue_700 : R.color.ts_grey500));
    }

    public NavigationService.NavigationProgress progress;
    public View.OnClickListener itemClickListener;
}
