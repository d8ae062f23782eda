/*
 * Lays out a route's GOT points as one header row, one row per segment and one footer row with the
 * total. getItemViewType maps each position to a type, onCreateViewHolder inflates the matching
 * binding, and bindItem casts the holder back to fill it from the shared points object. Segment
 * rows are offset by one because the header takes position 0. The item count is read from the
 * segment list on every call, so the adapter needs a notify call if that list's size changes.
 */
package pl.meltadex.app.routes;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import app.binding.ItemGotDetailsFooterBinding;
import app.binding.ItemGotDetailsGotSegmentBinding;
import app.binding.ItemGotDetailsHeaderBinding;

import app.permission.FormatUtils;

import java.security.InvalidParameterException;

import pl.meltadex.app.R;
import pl.meltadex.app.api.GotPoints;
import pl.meltadex.app.api.GotSegment;

/**
 * Class is adapter for segments belong to got
 */
public class GotSegmentsAdapter extends RecyclerView.Adapter {

    /**
     * got points
     */
    @NonNull
    public final GotPoints points;

    /**
     * Creates adapter
     *
     * @param points got points
     */
    public GotSegmentsAdapter(@NonNull final GotPoints points) {
        // The same points object feeds the header, the footer and every segment row.
        this.points = points;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // The cases must match the values returned by getItemViewType: 0 is the header, 1 is the
        // footer and 2 is a segment.
        switch (viewType) {
            case 0:
                return new HeaderViewHolder(ItemGotDetailsHeaderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            case 1:
                return new TotalViewHolder(ItemGotDetailsFooterBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            case 2:
                return new SegmentViewHolder(ItemGotDetailsGotSegmentBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            default:
                // getItemViewType returns only 0, 1 or 2, so reaching this branch means the two
                // methods no longer agree.
                throw new InvalidParameterException("invalid view type");
        }
    }

    /**
     * Binds row
     *
     * @param holder   view holder
     * @param position position
     */
    public void bindItem(final BaseViewHolder holder, final int position) {
        // The holder's own view type selects the cast. This matches the holder class
        // onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            case 0:
                ((HeaderViewHolder) holder).bindPoints(points);
                break;
            case 1:
                ((TotalViewHolder) holder).bindTotal(points);
                break;
            // The segment index is position minus one because the header sits at 0. For example,
            // position 1 binds segment 0.
            case 2:
                ((SegmentViewHolder) holder).bindSegment(points.getGotSegments().get(position - 1));
                break;
            default:
                throw new InvalidParameterException("invalid view type");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Every holder this adapter creates extends BaseViewHolder, so the cast holds for its own
        // rows.
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(final int position) {
        // Three segments give header 0, segments 1 to 3 and footer 4. With no segments, position 1
        // equals 0 + 1 and becomes the footer, leaving only the header and the footer.
        if (position == 0) {
            return 0;
        } else if (position == points.getGotSegments().size() + 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        // The count is the number of segments plus two, for the header and the footer. Three
        // segments give 5 rows and an empty list gives 2.
        return points.getGotSegments().size() + 2;
    }

    /**
     * Class is base view holder
     */
    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * binding
         */
        public ViewBinding binding;

        /**
         * Constructor
         *
         * @param binding view binding
         */
        public BaseViewHolder(final ViewBinding binding) {
            // The binding's root becomes the item view. The binding is kept so subclasses can cast
            // it back to their generated binding type.
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Class is header view holder
     */
    public static class HeaderViewHolder extends BaseViewHolder {

        /**
         * Creates view
         *
         * @param binding view binding
         */
        public HeaderViewHolder(final ItemGotDetailsHeaderBinding binding) {
            super(binding);
        }

        /**
         * Binds points
         *
         * @param points points
         */
        public void bindPoints(@NonNull final GotPoints points) {
            // The note text depends on which kinds of calculated segments exist: domestic only,
            // foreign only, or both. Links are made clickable only in the foreign and mixed cases.
            // When neither kind exists, no text is set.
            if (points.hasCalculatedDomesticGotSegments() && !points.hasCalculatedForeignGotSegments()) {
                ((ItemGotDetailsHeaderBinding) binding).noteCalculation.setText(FormatUtils.fromHtml(itemView.getResources().getString(R.string.got_details_note_calculation_domestic)));
            } else if (points.hasCalculatedForeignGotSegments() && !points.hasCalculatedDomesticGotSegments()) {
                ((ItemGotDetailsHeaderBinding) binding).noteCalculation.setText(FormatUtils.fromHtml(itemView.getResources().getString(R.string.got_details_note_calculation_foreign)));
                ((ItemGotDetailsHeaderBinding) binding).noteCalculation.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (points.hasCalculatedDomesticGotSegments() && points.hasCalculatedForeignGotSegments()) {
                ((ItemGotDetailsHeaderBinding) binding).noteCalculation.setText(FormatUtils.fromHtml(itemView.getResources().getString(R.string.got_details_note_calculation)));
                ((ItemGotDetailsHeaderBinding) binding).noteCalculation.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // The calculation note and formula are shown whenever any segment was calculated.
            // Nothing here hides them, so otherwise the layout's default visibility applies.
            if (points.hasCalculatedDomesticGotSegments() || points.hasCalculatedForeignGotSegments()) {
                ((ItemGotDetailsHeaderBinding) binding).noteCalculation.setVisibility(View.VISIBLE);
                ((ItemGotDetailsHeaderBinding) binding).noteFormula.setVisibility(View.VISIBLE);
            }
            // A total in the header appears only above eight segments, so 9 segments show it and 8
            // do not. The footer row always shows the total.
            if (points.getGotSegments().size() > 8) {
                ((ItemGotDetailsHeaderBinding) binding).total.setVisibility(View.VISIBLE);
            }
            ((ItemGotDetailsHeaderBinding) binding).gotPoints.setText(String.valueOf(points.getTotal()));
        }
    }

    /**
     * Class is footer view holder
     */
    public static class TotalViewHolder extends BaseViewHolder {

        /**
         * Creates view
         *
         * @param binding view binding
         */
        public TotalViewHolder(final ItemGotDetailsFooterBinding binding) {
            super(binding);
        }

        /**
         * Binds total
         *
         * @param points points
         */
        public void bindTotal(@NonNull final GotPoints points) {
            ((ItemGotDetailsFooterBinding) binding).gotPoints.setText(String.valueOf(points.getTotal()));
        }
    }

    /**
     * Class is view holder for single got segment
     */
    public static class SegmentViewHolder extends BaseViewHolder {

        /**
         * Constructor
         *
         * @param binding view binding
         */
        public SegmentViewHolder(@NonNull final ItemGotDetailsGotSegmentBinding binding) {
            super(binding);
        }

        /**
         * Binds segment
         *
         * @param segment got segment
         */
        public void bindSegment(final GotSegment segment) {
            ((ItemGotDetailsGotSegmentBinding) binding).name.setText(segment.getName());
            // A segment with points falls into one of three cases. Inside the same node, it shows
            // a note and "no data". If calculated, it shows the distance and ascent parameters
            // with the computed points. Otherwise it shows the plain points value. A segment
            // without points shows a note instead. Every branch sets both params and note
            // visibility, so a recycled holder keeps nothing from its previous segment.
            if (segment.hasGotPoints()) {
                if (segment.isInsideGotNode()) {
                    ((ItemGotDetailsGotSegmentBinding) binding).params.setVisibility(View.GONE);
                    ((ItemGotDetailsGotSegmentBinding) binding).note.setVisibility(View.VISIBLE);
                    ((ItemGotDetailsGotSegmentBinding) binding).note.setText(R.string.got_details_note_same_got_node);
                    ((ItemGotDetailsGotSegmentBinding) binding).gotPoints.setText(R.string.got_details_got_points_no_data);
                } else if (segment.isCalculated()) {
                    ((ItemGotDetailsGotSegmentBinding) binding).params.setVisibility(View.VISIBLE);
                    ((ItemGotDetailsGotSegmentBinding) binding).note.setVisibility(View.GONE);
                    ((ItemGotDetailsGotSegmentBinding) binding).gotPoints.setText(itemView.getContext().getString(R.string.got_details_got_points_calculated, segment.getGotPoints()));
                    ((ItemGotDetailsGotSegmentBinding) binding).distance.setText(FormatUtils.formatDistance(itemView.getContext(), segment.getDistance()));
                    ((ItemGotDetailsGotSegmentBinding) binding).ascent.setText(FormatUtils.formatElevationChange(itemView.getContext(), segment.getAscent()));
                } else {
                    ((ItemGotDetailsGotSegmentBinding) binding).params.setVisibility(View.GONE);
                    ((ItemGotDetailsGotSegmentBinding) binding).note.setVisibility(View.GONE);
                    ((ItemGotDetailsGotSegmentBinding) binding).gotPoints.setText(String.valueOf(segment.getGotPoints()));
                }
            } else {
                ((ItemGotDetailsGotSegmentBinding) binding).params.setVisibility(View.GONE);
                ((ItemGotDetailsGotSegmentBinding) binding).note.setVisibility(View.VISIBLE);
                ((ItemGotDetailsGotSegmentBinding) binding).note.setText(R.string.got_details_note_no_got_points);
                ((ItemGotDetailsGotSegmentBinding) binding).gotPoints.setText(R.string.got_details_got_points_no_data);
            }
            // The symbol and name together are formatted as HTML. The symbol alone is shown as
            // plain text. Without a symbol the region row is hidden, even if a name is present.
            if (segment.getRegionSymbol() != null) {
                if (segment.getRegionName() != null) {
                    ((ItemGotDetailsGotSegmentBinding) binding).region.setText(FormatUtils
                      .fromHtml(itemView.getResources()
                        .getString(R.string.got_details_got_points_region, segment.getRegionSymbol(), segment.getRegionName())));
                } else {
                    ((ItemGotDetailsGotSegmentBinding) binding).region.setText(segment.getRegionSymbol());
                }
                ((ItemGotDetailsGotSegmentBinding) binding).region.setVisibility(View.VISIBLE);
            } else {
                ((ItemGotDetailsGotSegmentBinding) binding).region.setVisibility(View.GONE);
            }
        }
    }
}
