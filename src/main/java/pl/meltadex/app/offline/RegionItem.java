package pl.meltadex.app.offline;

import pl.meltadex.app.api.Region;

/**
 * Either a region row with its filter, or a header whose title is passed to setText as a string
 * resource. A null region always makes the item a header.
 */
public class RegionItem {
    public enum RegionFilter {
        DOWNLOADED("downloaded"),
        IN_BOUNDS("in bounds"),
        ALL("all");

        public final String label;

        RegionFilter(String label) {
            this.label = label;
        }

        public static RegionFilter[] getAll(){
            // Fixed order: DOWNLOADED, IN_BOUNDS, ALL.
            return new  RegionFilter[] { DOWNLOADED, IN_BOUNDS, ALL };
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public Region region;
    public RegionFilter filter;
    public int titleRes;

    public RegionItem(Region region, RegionFilter filter){
        this.region = region;
        this.filter = filter;
    }

    public RegionItem(int titleRes){
        this.titleRes = titleRes;
    }

    public Region getRegion(){
        return region;
    }

    public RegionFilter getFilter(){
        return filter;
    }

    public int getTitleRes(){
        return titleRes;
    }

    public boolean isHeader(){
        return region == null;
    }
}
