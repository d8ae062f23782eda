/*
 * Gson model of one route segment with its distance, ascent, region and points; the checks below
 * classify it by region symbol, distance and points.
 */
package pl.meltadex.app.api;

public class GotSegment {
    private String name;
    private double distance;
    private double ascent;
    private String regionSymbol;
    private String regionName;
    private int gotPoints;

    public double getAscent() {
        return ascent;
    }

    public double getDistance() {
        return distance;
    }

    public int getGotPoints() {
        return gotPoints;
    }

    public String getName() {
        return name;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getRegionSymbol() {
        return regionSymbol;
    }

    public boolean hasGotPoints() {
        return regionSymbol != null;
    }

    /**
     * A segment with a region symbol but zero distance counts as not calculated.
     */
    public boolean isCalculated() {
        return regionSymbol != null && distance != 0.0;
    }

    public boolean isDomestic() {
        // A symbol of one or more characters, a dot, then digits is domestic, so "AB.12" is
        // domestic and "AB" is foreign.
        return regionSymbol != null && regionSymbol.matches("^.+\\.\\d+$");
    }

    public boolean isForeign() {
        return regionSymbol != null && !isDomestic();
    }

    /**
     * A segment inside a node has a region symbol but zero distance and zero points.
     */
    public boolean isInsideGotNode() {
        return regionSymbol != null && distance == 0.0 && gotPoints == 0;
    }
}
