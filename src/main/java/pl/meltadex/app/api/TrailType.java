/*
 * Pairs a trail category with a colour. Grouped collects several colour values and labels under
 * one category, along with text that the caller sets through setI18nContent.
 */
package pl.meltadex.app.api;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class TrailType {
    private String category;

    private String color;

    public TrailType() {
    }

    public TrailType(final String category, final String color) {
        this.category = category;
        this.color = color;
    }

    public String getCategory() {
        return category;
    }

    public String getColor() {
        return color;
    }

    public static class Grouped {
        private final String category;

        private final List<String> colorValues;

        private final List<String> colorLabels;

        private String i18nContent;

        public Grouped(final String category) {
            this.category = category;
            this.colorValues = new ArrayList<>();
            this.colorLabels = new ArrayList<>();
        }

        public String getCategory() {
            return category;
        }

        public List<String> getColorLabels() {
            return colorLabels;
        }

        public List<String> getColorValues() {
            return colorValues;
        }

        public String getI18nCategoryKindSuffix() {
            // Returns "_f" only for category hiking_trail_didactic and "_m" for every other
            // category. The category must not be null.
            return category.equals("hiking_trail_didactic") ? "_f" : "_m";
        }

        public String getI18nContent() {
            return i18nContent;
        }

        public void setI18nContent(final String i18nContent) {
            this.i18nContent = i18nContent;
        }
    }
}
