/*
 * Gson model of a route notice with localized content and summary, a type, an active flag, an
 * optional source URL and a date window. isEffective decides whether the notice applies today. The
 * from and to values are date templates evaluated against the current date, the window may wrap
 * when from falls after to, and an optional mask must match today's date written as year-month-day
 * slash weekday number. Summary merges several notices into one entry, and it becomes ALERT as
 * soon as any merged notice is an alert.
 */
package pl.meltadex.app.api;

import android.content.Context;
import android.os.Build;
import android.text.Spanned;

import app.core.Logger;

import app.permission.FormatUtils;
import app.permission.LocalizedStrings;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import pl.meltadex.app.R;

public class Communique {

    private static final Date DATE_FROM_DEFAULT = new GregorianCalendar(1970, 0, 1).getTime();
    private static final Date DATE_TO_DEFAULT = new GregorianCalendar(2200, 0, 1).getTime();
    /**
     * Shared format that truncates dates to whole days and checks evaluated templates.
     */
    private static final SimpleDateFormat DATE_FORMAT_YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Maps keyed by language, from which LocalizedStrings.pickLocalized picks the text to show.
     */
    private Map<String, String> i18nContent;

    private Map<String, String> i18nRouteSummary;

    private int id;
    private Type type;
    private boolean isActive;

    private URL sourceUrl;

    /**
     * Date template using %Y, %m, %d and %N placeholders; null means no lower bound.
     */
    private String dateFrom;

    private String dateTo;

    private String dateMask;

    public int getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public String getRouteSummary() {
        return LocalizedStrings.pickLocalized(i18nRouteSummary);
    }

    /**
     * Formats the current time with the template and parses the result as a year-month-day date.
     * For example, a template with %Y and a literal month and day gives that month and day in the
     * current year.
     */
    private Date evaluateDate(String xdate)
            throws ParseException {

        xdate = normalizeDateFormat(xdate);

        SimpleDateFormat sdf = new SimpleDateFormat(xdate, Locale.US);
        String xdatestr = sdf.format(new Date());

        Date d = DATE_FORMAT_YYYY_MM_DD.parse(xdatestr);

        // The round trip rejects templates that do not produce a full, valid year-month-day
        // string.
        if (d == null || !(DATE_FORMAT_YYYY_MM_DD.format(d).equals(xdatestr)))
            throw new ParseException(String.format("cannot parse date, date format=%s", xdate), 0);

        return d;
    }

    /**
     * Turns the placeholders into SimpleDateFormat letters, where u is the weekday number from
     * Monday 1 to Sunday 7.
     */
    private String normalizeDateFormat(String dateFormat) {

        dateFormat = dateFormat.replace("%Y", "yyyy");
        dateFormat = dateFormat.replace("%m", "MM");
        dateFormat = dateFormat.replace("%d", "dd");
        dateFormat = dateFormat.replace("%N", "u");

        // Below API N the weekday is written in as a literal number. Calendar gives Sunday 1
        // through Saturday 7, so subtracting one turns Wednesday's 4 into 3, and Sunday's 0 is
        // moved to 7.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            int i = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1; //set sunday as day no 7, not 0
            dateFormat = dateFormat.replace("u", String.valueOf(i == 0 ? 7 : i));
        }

        return dateFormat;
    }

    /**
     * Chooses the alert or info wrapper by type, adds the source link when present, and renders
     * the result as HTML.
     */
    public Spanned getFormattedContent(Context context) {
        String result;

        if (type == Type.ALERT)
            result = context.getString(R.string.route_communique_alert, LocalizedStrings.pickLocalized(i18nContent));
        else
            result = context.getString(R.string.route_communique_info, LocalizedStrings.pickLocalized(i18nContent));

        if (sourceUrl != null)
            result = context.getString(R.string.route_communique_with_source, result, sourceUrl);

        return FormatUtils.fromHtml(result);
    }

    /**
     * Inactive notices are never effective, and any parse, regex or null failure is logged and
     * also gives false.
     */
    public boolean isEffective() {
        if (!isActive)
            return false;

        try {
            Date d_from = dateFrom == null ? DATE_FROM_DEFAULT : evaluateDate(dateFrom);
            Date d_to = dateTo == null ? DATE_TO_DEFAULT : evaluateDate(dateTo);

            Date d_today = new Date();
            // Formatting and reparsing drops the time of day, so a notice is effective on the
            // whole of its from and to days.
            d_today = DATE_FORMAT_YYYY_MM_DD.parse(DATE_FORMAT_YYYY_MM_DD.format(d_today));
            Objects.requireNonNull(d_today);

            String r_today = null;
            String r_to = null;
            if(dateMask != null) {
                r_today = new SimpleDateFormat(normalizeDateFormat(dateMask), Locale.US).format(d_today);
                r_to = String.format(Locale.US,"^%s$", r_today);
            }

            String xdate = "%Y-%m-%d/%N";
            xdate = normalizeDateFormat(xdate);
            // r_today is overwritten with the date and weekday string, which is what the mask
            // regex is tested against.
            r_today = new SimpleDateFormat(xdate, Locale.US).format(d_today);

            // The first branch is an inclusive window with from on or before to. The second
            // handles a wrapped window, such as one starting late in the year and ending early,
            // where today must be on or after from or on or before to.
            if ((!d_from.after(d_to) && !d_today.before(d_from) && !d_today.after(d_to)) ||
                    (d_from.after(d_to) && (!d_today.before(d_from) || !d_today.after(d_to)))) {
                return r_to == null || r_today.matches(r_to);
            }

            return false;
        }
        catch (ParseException | PatternSyntaxException | NullPointerException ex) {
            Logger.logThrowableWithMessage(ex, "cannot parse communique date, communique id=%d", id);
            return false;
        }
    }

    public enum Type {
        @SerializedName("info")
        INFO,

        @SerializedName("alert")
        ALERT
    }

    /**
     * Holds the route summary text of the first notice added; later notices contribute only their
     * ids and may raise the type.
     */
    public static class Summary {
        private Map<String, String> i18nContent;
        private Type type;
        private Set<Integer> communiquesIds;

        public Summary(Communique communique) {
            i18nContent = communique.i18nRouteSummary;
            type = communique.type;
            communiquesIds = new HashSet<>();
            communiquesIds.add(communique.id);
        }

        public void addCommunique(Communique communique) {
            // Once ALERT the type stays ALERT; otherwise it takes the newest type, so adding INFO,
            // then ALERT, then INFO gives ALERT.
            if (type != Type.ALERT)
                type = communique.type;

            // Ids go into a set, so adding the same notice twice records it once.
            communiquesIds.add(communique.id);
        }

        public Set<Integer> getCommuniquesIds() {
            return communiquesIds;
        }

        public Spanned getFormattedContent(Context context) {
            String result;

            if (type == Type.ALERT)
                result = context.getString(R.string.route_communique_alert, LocalizedStrings.pickLocalized(i18nContent));
            else
                result = context.getString(R.string.route_communique_info, LocalizedStrings.pickLocalized(i18nContent));

            return FormatUtils.fromHtml(result);
        }

        public Type getType() {
            return type;
        }
    }
}
