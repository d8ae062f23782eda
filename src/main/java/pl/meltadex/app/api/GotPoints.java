/*
 * Summarizes a list of segments once, in the constructor: it adds up their points and records
 * whether any calculated segment is domestic or foreign.
 */
package pl.meltadex.app.api;

import java.util.List;

public class GotPoints {
    private List<GotSegment> gotSegments;
    private int total;
    private boolean hasCalculatedDomesticGotSegments;
    private boolean hasCalculatedForeignGotSegments;

    /**
     * Totals are computed only here, so a later change to the list does not update them; segments
     * worth 3 and 5 points give a total of 8.
     */
    public GotPoints(List<GotSegment> gotSegments) {
        this.gotSegments = gotSegments;

        for (GotSegment segment : gotSegments) {
            total += segment.getGotPoints();
            hasCalculatedDomesticGotSegments = hasCalculatedDomesticGotSegments || (segment.isCalculated() && segment.isDomestic());
            hasCalculatedForeignGotSegments = hasCalculatedForeignGotSegments || (segment.isCalculated() && segment.isForeign());
        }
    }

    public List<GotSegment> getGotSegments() {
        return gotSegments;
    }

    public int getTotal() {
        return total;
    }

    public boolean hasCalculatedDomesticGotSegments() {
        return hasCalculatedDomesticGotSegments;
    }

    public boolean hasCalculatedForeignGotSegments() {
        return hasCalculatedForeignGotSegments;
    }
}
