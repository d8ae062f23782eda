/*
 * Turns a list of route segments into RecyclerView rows of three kinds: a caller-supplied header,
 * one row per segment, and a communique row after each segment that has communiques. setData
 * builds the flat rows list and asks for a full rebind. getItemViewType reads each row's view
 * type, onCreateViewHolder picks the matching holder, and onBindViewHolder fills it from the row's
 * Segment. bindTrailTypes keeps the trail-type chips in step with the grouped trail types, reusing
 * child views. indexOfCommuniqueSegment lets callers find the first communique row that matches a
 * set of IDs.
 */
package pl.meltadex.app.routes;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.RouteSegmentBinding;
import app.binding.RouteSegmentCommuniquesBinding;
import app.binding.ViewRouteSegmentTrailTypeBinding;

import app.permission.FormatUtils;
import app.permission.TrailIconFactory;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.meltadex.app.R;
import pl.meltadex.app.api.Communique;
import pl.meltadex.app.api.Node;
import pl.meltadex.app.api.Segment;
import pl.meltadex.app.api.TrailType;

public class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.RouteViewHolder> {

    /**
     * A single entry of the flat row list. Its viewType is 0 for the header, 1 for a segment and 2
     * for a segment's communiques.
     */
    public static class RowItem {

        public final int viewType;
        public final Segment segment;

        /**
         * Used only for the header row, which carries no segment, so segment stays null.
         */
        public RowItem(int viewType) {
            this.viewType = viewType;
            this.segment = null;
        }

        public RowItem(int viewType, Segment segment) {
            this.viewType = viewType;
            this.segment = segment;
        }

        public static Segment segmentOf(RowItem item) {
            return item.segment;
        }

        public static int viewTypeOf(RowItem item) {
            return item.viewType;
        }

    }

    /**
     * Common base so the adapter can be typed over all three holder kinds.
     */
    public static abstract class RouteViewHolder extends RecyclerView.ViewHolder {

        public RouteViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Wraps the view set by setData as it is; its content is the caller's responsibility.
     */
    public static class HeaderViewHolder extends RouteViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class SegmentViewHolder extends RouteViewHolder {

        public RouteSegmentBinding segmentBinding;

        public SegmentViewHolder(RouteSegmentBinding binding) {
            super(binding.getRoot());
            this.segmentBinding = binding;
        }
    }

    public static class CommuniqueViewHolder extends RouteViewHolder {

        public RouteSegmentCommuniquesBinding communiqueBinding;

        public CommuniqueViewHolder(RouteSegmentCommuniquesBinding binding) {
            super(binding.getRoot());
            this.communiqueBinding = binding;
        }
    }

    /**
     * Starts empty, so getItemCount is 0 before setData runs. setData replaces the list instead of
     * changing it in place.
     */
    public List<RowItem> rows = Collections.emptyList();
    /**
     * The single header instance, so at most one header holder can show it at a time.
     */
    public View headerView;

    @Override
    public int getItemViewType(int position) {
        return RowItem.viewTypeOf(rows.get(position));
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These numbers must match the view types that setData assigns to each RowItem.
        switch (viewType) {
            case 0:
                return new HeaderViewHolder(headerView);
            case 1:
                // Inflated with a null parent and attachToParent false because RecyclerView
                // attaches item views itself.
                final RouteSegmentBinding segmentBinding = RouteSegmentBinding.inflate(
                        LayoutInflater.from(parent.getContext()), null, false);
                return new SegmentViewHolder(segmentBinding);
            case 2:
                final RouteSegmentCommuniquesBinding communiquesBinding = RouteSegmentCommuniquesBinding.inflate(
                        LayoutInflater.from(parent.getContext()), null, false);
                return new CommuniqueViewHolder(communiquesBinding);
            default:
                // Any type outside 0–2 means the rows list holds an unexpected view type.
                throw new InvalidParameterException("invalid view type");
        }
    }

    @Override
    public void onBindViewHolder(RouteViewHolder viewHolder, int position) {
        // Type 0 has no case: the header view is already populated by whoever supplied it.
        switch (viewHolder.getItemViewType()) {
            case 1:
                // The cast matches onCreateViewHolder, which builds a SegmentViewHolder for type
                // 1.
                SegmentViewHolder segmentViewHolder = (SegmentViewHolder) viewHolder;
                RouteSegmentBinding segmentBinding = segmentViewHolder.segmentBinding;

                // Each position indexes rows directly, and position 1 is the first segment under
                // the header, which is why it gets no divider. For rows header, A, B,
                // communiques-of-B, the count is 4, and B at position 2 is lone because row 3 is
                // type 2; A is not lone.
                Segment segment = RowItem.segmentOf(rows.get(position));
                // The final segment is followed at most by its own communique row. It has no
                // following leg to describe.
                boolean lone = position == getItemCount() - 1
                        || (position == getItemCount() - 2 && RowItem.viewTypeOf(rows.get(position + 1)) == 2);

                // Divider.
                segmentBinding.divider.setVisibility(position == 1 ? View.GONE : View.VISIBLE);

                // Time/distance to next segment.
                segmentBinding.timeDistance.setVisibility(!lone ? View.VISIBLE : View.GONE);

                // Trail types for next segment.
                segmentBinding.trailTypes.setVisibility(!lone ? View.VISIBLE : View.INVISIBLE);

                // Node name with icon.
                segmentBinding.nodeName.setText(segment.getNodeName());
                // The first drawable argument places the flat node icon before the text.
                segmentBinding.nodeName.setCompoundDrawablesWithIntrinsicBounds(Node.getIcon(segment.getNodeIcon(), Node.IconType.FLAT), 0, 0, 0);

                // Trail types.
                bindTrailTypes(segmentBinding.trailTypes, segment.getTrailTypes());

                // Segment time/distance.
                segmentBinding.timeDistance.setText(FormatUtils.formatTimeAndDistance(viewHolder.itemView.getContext(), segment.getTime(), segment.getDistance()));

                // Total time/distance.
                segmentBinding.totalTimeDistance.setText(FormatUtils.formatTimeAndDistance(viewHolder.itemView.getContext(), segment.getTotalTime(), segment.getTotalDistance()));

                break;
            case 2:
                CommuniqueViewHolder communiqueViewHolder = (CommuniqueViewHolder) viewHolder;
                RouteSegmentCommuniquesBinding communiqueBinding = communiqueViewHolder.communiqueBinding;
                Segment segmentWithCommunique = RowItem.segmentOf(rows.get(position));
                // Holders are recycled, so without clearing, communiques from an earlier binding
                // would pile up in the container.
                communiqueBinding.communiques.removeAllViews();
                for (Communique communique : segmentWithCommunique.getCommuniques()) {
                    // attachToParent true appends each item to the container, so they appear in
                    // getCommuniques order.
                    ViewDataBinding communiqueItemBinding = DataBindingUtil.inflate(
                        LayoutInflater.from(viewHolder.itemView.getContext()),
                            R.layout.item_route_communique,
                            communiqueBinding.communiques,
                        true
                    );
                    // Bind the communique to the inflated item layout.
                    communiqueItemBinding.setVariable(1, communique);
                    // Applies the bound values now rather than on the next frame, so the item is
                    // filled before it is first drawn.
                    communiqueItemBinding.executePendingBindings();

                    // Linkify communique content text.
                    TextView routeCommuniqueContent = communiqueItemBinding.getRoot().findViewById(R.id.route_communique_content);
                    // Without LinkMovementMethod, link spans in the content text would not react
                    // to taps.
                    routeCommuniqueContent.setMovementMethod(LinkMovementMethod.getInstance());
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Resizes the container to one child per group and then rewrites every child, so views are
     * reused across binds. With 2 children and 3 groups, one view is inflated; with 5 children and
     * 3 groups, the first 2 are removed.
     */
    public final void bindTrailTypes(ViewGroup trailTypesContainer, List<TrailType> trailTypes) {
        final Map<String, TrailType.Grouped> groups = FormatUtils.groupTrailTypes(trailTypesContainer.getContext(), trailTypes);

        while (trailTypesContainer.getChildCount() < groups.size()) {
            ViewRouteSegmentTrailTypeBinding.inflate(
                LayoutInflater.from(trailTypesContainer.getContext()),
                trailTypesContainer,
                true
            );
        }
        // After the loop the child count is at least the group count, so this removes only the
        // surplus from the front, or nothing when the counts are equal.
        trailTypesContainer.removeViews(0, trailTypesContainer.getChildCount() - groups.size());

        int i = 0;
        for (TrailType.Grouped group : groups.values()) {
            // Children are filled in the map's iteration order, so chip order follows
            // groupTrailTypes.
            final TextView trailType = (TextView) trailTypesContainer.getChildAt(i ++);
            trailType.setText(group.getI18nContent());
            // Only the third slot is set, which places the generated icon after the label.
            trailType.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    TrailIconFactory.createIcon(
                            trailType.getContext(),
                            group,
                            trailType.getResources().getDimension(R.dimen.route_trail_type_icon_size)
                    ),
                    null
            );
        }
    }

    /**
     * Scans for the first communique row whose segment shares at least one ID with the argument.
     * If none matches, it returns rows.size(), one past the last valid position.
     */
    public int indexOfCommuniqueSegment(Set<Integer> communiqueIds) {
        for (int i = 0; i < rows.size(); i ++) {
            if (RowItem.viewTypeOf(rows.get(i)) != 2) {
                continue;
            }
            // Rows built by setData with type 2 always carry a segment; the check still keeps
            // getCommuniquesIds from being called on null.
            if (RowItem.segmentOf(rows.get(i)) == null) {
                continue;
            }
            if (!Collections.disjoint(communiqueIds, RowItem.segmentOf(rows.get(i)).getCommuniquesIds())) {
                return i;
            }
        }
        return rows.size();
    }

    /**
     * Example: segments A without communiques and B with some give rows header, A, B,
     * communiques-of-B, for a count of 4.
     */
    public void setData(View headerView, final List<Segment> segments) {
        this.headerView = headerView;
        this.rows = new ArrayList<>();
        this.rows.add(new RowItem(0));

        for (Segment segment : segments) {
            this.rows.add(new RowItem(1, segment));
            if (!segment.getCommuniques().isEmpty()) {
                this.rows.add(new RowItem(2, segment));
            }
        }

        // The whole list is replaced, so a full rebind is requested instead of item-level
        // notifications.
        notifyDataSetChanged();
    }
}
