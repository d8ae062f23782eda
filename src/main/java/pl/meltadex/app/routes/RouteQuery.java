/*
 * Identifies a route request by its query string, its type and the local route id. It travels
 * between components as a parcel and becomes request parameters through toParams.
 */
package pl.meltadex.app.routes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class RouteQuery implements Parcelable {

    public static final Creator<RouteQuery> CREATOR = new Creator<RouteQuery>() {
        @Override
        public RouteQuery createFromParcel(Parcel source) {
            return new RouteQuery(source);
        }

        @Override
        public RouteQuery[] newArray(int size) {
            return new RouteQuery[size];
        }
    };

    public final String query;
    public final String type;
    public final long routeId;

    public RouteQuery(String query, String type, long routeId) {
        this.query = query;
        this.type = type;
        this.routeId = routeId;
    }

    /**
     * Compares all three fields and handles null strings. The class does not override equals, so
     * this method is the value comparison.
     */
    public boolean isSameAs(RouteQuery other) {
        return this == other || other != null
                && routeId == other.routeId
                && Objects.equals(query, other.query)
                && Objects.equals(type, other.type);
    }

    public long getRouteId() {
        return routeId;
    }

    /**
     * Puts only the query and the type under "q" and "t"; routeId is not sent. A null field
     * becomes a null map value.
     */
    public Map toParams() {
        final Map params = new HashMap();
        params.put("q", query);
        params.put("t", type);
        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the parcel constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(query);
        dest.writeString(type);
        dest.writeLong(routeId);
    }

    public RouteQuery(Parcel source) {
        query = source.readString();
        type = source.readString();
        routeId = source.readLong();
    }
}
