/*
 * Holds static geometry helpers for the map. They convert between latitude/longitude, a 256-pixel
 * Web Mercator world and tile indices. They compute great-circle distances in kilometres and
 * bearings. They build and unpack quad keys by interleaving tile x and y bits. They decode compact
 * strings of delta-encoded coordinates and floats. Tile helpers chain: toTileCoord turns a point
 * into tile indices, quadKey or tileKey packs those indices, tileFromKey unpacks them, and
 * tileToLatLng or tileBounds maps them back to coordinates.
 */
package pl.meltadex.app.map;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.permission.MathUtils;

import java.util.ArrayList;
import java.util.List;

import static java.lang.Math.atan;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.exp;
import static java.lang.Math.floor;
import static java.lang.Math.log;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

public abstract class GeoUtils
{
	/**
	 * Earth's mean diameter in kilometres. haversine multiplies atan2 by this value, which is 2R,
	 * so distances come out in kilometres.
	 */
	private static final double EARTH_DIAMETER = 12742.0;

	/**
	 * Initial bearing from p1 to p2 in degrees, -180..180.
	 */
	public static double bearing(LatLng p1, LatLng p2)
	{
		final double φ1 = toRadians(p1.latitude);
		final double λ1 = toRadians(p1.longitude);
		final double φ2 = toRadians(p2.latitude);
		final double λ2 = toRadians(p2.longitude);
		final double Δλ = λ2 - λ1;
		// This is the standard initial-bearing formula. atan2 already yields -π..π, so the clamp
		// only guards rounding.
		final double b = atan2(
				sin(Δλ) * cos(φ2),
				cos(φ1) * sin(φ2) - sin(φ1) * cos(φ2) * cos(Δλ)
		);
		return MathUtils.clampDouble(toDegrees(b), -180, 180);
	}

	/**
	 * Returns the signed angle in radians (-π..π) between the vectors from `before` to `vertex`
	 * and from `before` to `after`, computed in world coordinates. atan2(cross, dot) gives the
	 * signed angle between the two vectors.
	 */
	public static double angleAtVertex(Location before, Location vertex, Location after)
	{
		WorldPoint p1 = GeoUtils.toWorldPoint(before.getLatitude(), before.getLongitude());
		WorldPoint p2 = GeoUtils.toWorldPoint(vertex.getLatitude(), vertex.getLongitude());
		WorldPoint p3 = GeoUtils.toWorldPoint(after.getLatitude(), after.getLongitude());
		WorldPoint pq = new WorldPoint(p2.x - p1.x, p2.y - p1.y);
		WorldPoint pr = new WorldPoint(p3.x - p1.x, p3.y - p1.y);
		return atan2(pq.x*pr.y-pq.y*pr.x, pq.x*pr.x+pq.y*pr.y);
	}

	public static double combineScore(double length, double timeScore)
	{
		// Example: length 2 and timeScore 50 give 2*15 + 50*10/100 = 30 + 5 = 35.
		return length * 15.0 + timeScore * 10.0 / 100.0;
	}

	public static LatLngBounds tileBounds(WorldPoint p, int zoom)
	{
		// In world coordinates y grows southward. (x, y+1) is therefore the tile's southwest
		// corner and (x+1, y) its northeast corner.
		return new LatLngBounds.Builder()
				.include(tileToLatLng(new WorldPoint(p.x, p.y + 1), zoom))
				.include(tileToLatLng(new WorldPoint(p.x + 1, p.y), zoom))
				.build();
	}

	/**
	 * Each character minus '0' gives 6 bits. The low 5 bits are data, and chunks arrive most
	 * significant first. Values alternate latitude and longitude, each a zigzag-encoded delta in
	 * 1e-7 degrees added to the previous point. A trailing unpaired value adds no point. Example:
	 * 'R' gives 0x22, so the data is 2 and the chunk is final; zigzag turns 2 into +1, which is
	 * +1e-7 degrees.
	 */
	public static List<LatLng> decodeLatLngs(String encodedPath)
	{
		int len = encodedPath.length();
		final List<LatLng> path = new ArrayList<>();
		int index = 0;
		double[] diff = new double[] { 0, 0 };
		int result = 0;
		for (int i = 0; i < len; i++) {
			int b = encodedPath.charAt(i) - 0x30;
			result = (result << 5) | (b & 31);
			// a set 0x20 bit marks the last 5-bit chunk of a value
			if ((b & 32) != 0) {
				// This is the zigzag decode: an odd raw value becomes negative (1 turns into -1),
				// and an even one is halved (2 turns into 1).
				result = (result >> 1) ^ ((result & 1) != 0 ? 0xffffffff : 0);
				diff[index] = result * 1e-7;
				index = (index + 1) % 2;
				// A point is appended only after both deltas of a pair are read. The first point
				// is taken relative to 0,0.
				if (index == 0) {
					final LatLng last = path.size() > 0
							? path.get(path.size() - 1) : new LatLng(0, 0);
					path.add(new LatLng(last.latitude + diff[0], last.longitude + diff[1]));
				}
				result = 0;
			}
		}
		return path;
	}

	/**
	 * Uses the same 6-bit chunk and zigzag scheme as decodeLatLngs, with one value per entry. Each
	 * value is a delta in hundredths added to the previous float, so 'R' after 1.5 yields 1.51.
	 */
	public static List<Float> decodeFloats(String encodedValues)
	{
		final List<Float> floats = new ArrayList<>();
		int result = 0;
		for (int i = 0; i < encodedValues.length(); i++) {
			int b = encodedValues.charAt(i) - 0x30;
			result = (result << 5) | (b & 31);
			// a set 0x20 bit marks the last 5-bit chunk of a value
			if ((b & 32) != 0) {
				final float last = floats.isEmpty() ? 0.0f
						: floats.get(floats.size() - 1);
				result = (result >> 1) ^ ((result & 1) != 0 ? 0xffffffff : 0);
				floats.add(last + result * 0.01f);
				result = 0;
			}
		}
		return floats;
	}

	public static int tileKey(int x, int y, int zoom)
	{
		// Maps a tile at zoom 10 or higher to its ancestor at zoom 10 and packs it with bit 20 as
		// the level-10 marker. Example: zoom 12, x=2050, y=1030 gives scale 4 and ancestor (512,
		// 257).
		double scale = 1L << (zoom - 10);
		return (int)(((long)1 << 20) | interleave((int)floor(x / scale),
				(int)floor(y / scale)));
	}

	public static long quadKey(int x, int y, int zoom)
	{
		// The marker bit at 2*zoom records the level above the interleaved bits. Example:
		// quadKey(3, 5, 3) = 39 | 64 = 103.
		return interleave(x, y) | ((long) 1 << (zoom * 2));
	}

	public static int quadKeyLevel(long quadKey)
	{
		// Shifts two bits at a time until only the marker is left. 103 goes to 25, then 6, then 1,
		// giving level 3. A key of 0, or one whose top bit sits at an odd position, returns 0.
		int level = 0;
		while (quadKey != 0) {
			if (quadKey == 1L) {
				return level;
			}
			quadKey >>= 2;
			level++;
		}
		return 0;
	}

	public static WorldPoint tileFromKey(long quadKey, int level)
	{
		// Clears the marker, then takes x from the even bits and y from the odd bits. For 103 at
		// level 3 this gives n=39, so x=3 and y=5.
		long n = quadKey & ~((long) 1 << (level * 2));
		return new WorldPoint(compactBits(n), compactBits(n >> 1));
	}

	public static WorldPoint toWorldPoint(double latitude, double longitude)
	{
		// Mercator y uses 0.5*ln((1+sin φ)/(1-sin φ)). Latitude 0, longitude 0 maps to (128, 128),
		// and longitude 180 maps to x=256.
		double sinY = sin(latitude * Math.PI / 180);
		// 256 px world: 256 / 360 px per degree, 256 / (2 * PI) px per radian
		return new WorldPoint(
				longitude * 0.7111111111111111 + 128.0,
				128.0 - log((sinY + 1) / (1 - sinY)) * 0.5 * 40.74366543152521
		);
	}

	public static WorldPoint toWorldPoint(LatLng p)
	{
		return toWorldPoint(p.latitude, p.longitude);
	}

	public static WorldPoint toTileCoord(LatLng p, int zoom)
	{
		final WorldPoint ptWorldCoord = toWorldPoint(p);
		// Scale is 2^zoom tiles per side. At zoom 10, world point (128, 128) falls in tile (512,
		// 512). The result holds whole numbers stored as doubles.
		double scale = 1 << zoom;
		return new WorldPoint(
				(int) floor(ptWorldCoord.x * scale / 256.0),
				(int) floor(ptWorldCoord.y * scale / 256.0)
		);
	}

	public static LatLng worldToLatLng(WorldPoint p)
	{
		// This is the inverse of toWorldPoint. It uses the Gudermannian form 2*atan(e^t) - 90° for
		// latitude.
		return new LatLng(
				atan(exp((128.0 - p.y) / 40.74366543152521)) * 2.0 * 180.0 / Math.PI - 90.0,
				(p.x - 128.0) / 0.7111111111111111);
	}

	public static LatLng tileToLatLng(WorldPoint p, int zoom)
	{
		double scale = 1 << zoom;
		return worldToLatLng(new WorldPoint(
				p.x * 256.0 / scale, p.y * 256.0 / scale
		));
	}

	public static long interleave(int x, int y)
	{
		// x bits land in even positions and y bits in odd positions. interleave(3, 5) = (0b10001
		// << 1) + 0b101 = 39.
		return (spreadBits(y) << 1) + spreadBits(x);
	}

	public static long spreadBits(long z)
	{
		// Masking to 32 bits treats a negative int as unsigned. Each step then moves bit i to bit
		// 2i, so 0b11 becomes 0b101.
		z &= 0xffffffffL;
		z = (z ^ (z << 16)) & 0x0000FFFF0000FFFFL;
		z = (z ^ (z << 8))  & 0x00FF00FF00FF00FFL;
		z = (z ^ (z << 4))  & 0x0F0F0F0F0F0F0F0FL;
		z = (z ^ (z << 2))  & 0x3333333333333333L;
		z = (z ^ (z << 1))  & 0x5555555555555555L;
		return z;
	}

	public static int compactBits(long x)
	{
		// This is the inverse of spreadBits. It keeps only the even bits and packs them back
		// together, so 0b101 becomes 0b11.
		x &=                   0x5555555555555555L;
		x = (x ^ (x >> 1))  & 0x3333333333333333L;
		x = (x ^ (x >> 2))  & 0x0F0F0F0F0F0F0F0FL;
		x = (x ^ (x >> 4))  & 0x00FF00FF00FF00FFL;
		x = (x ^ (x >> 8))  & 0x0000FFFF0000FFFFL;
		x = (x ^ (x >> 16)) & 0x00000000FFFFFFFFL;
		return (int) x;
	}

	public static LatLng parseLatLng(String rawLatLngLine)
	{
		// Both numbers need a decimal point and there may be no spaces. "52.2,21.0" parses, while
		// "52,21" returns null.
		if (!rawLatLngLine.matches("^-?\\d+\\.\\d+,-?\\d+\\.\\d+$")) {
			return null;
		}
		String[] parts = rawLatLngLine.split(",\\s?");
		LatLng latLng = new LatLng(
				Double.parseDouble(parts[0]),
				Double.parseDouble(parts[1])
		);
		// A match that is out of range, for example latitude 91.0, returns null rather than a
		// clamped value.
		if (latLng.latitude > 90 || latLng.latitude < -90
				|| latLng.longitude > 180 || latLng.longitude < -180) {
			return null;
		}
		return latLng;
	}

	public static double haversine(double lat1, double lon1, double lat2, double lon2)
	{
		final double a = pow(sin((lat2 - lat1) * (Math.PI / 180) * 0.5), 2) +
				pow(sin((lon2 - lon1) * (Math.PI / 180) * 0.5), 2) *
						cos(lat1 * (Math.PI / 180)) * cos(lat2 * (Math.PI / 180));
		return atan2(sqrt(a), sqrt(1 - a)) * EARTH_DIAMETER;
	}

	public static double distance(Location l1, Location l2)
	{
		return haversine(l1.getLatitude(), l1.getLongitude(),
				l2.getLatitude(), l2.getLongitude());
	}

	public static double distance(LatLng p1, LatLng p2)
	{
		return haversine(p1.latitude, p1.longitude, p2.latitude, p2.longitude);
	}

	public static double distance3d(LatLng p1, LatLng p2, double alt1, double alt2)
	{
		final double hDist = distance(p1, p2);
		// The altitude difference is scaled by 0.001 to match the kilometre horizontal distance,
		// so altitudes are taken in metres.
		return sqrt(pow(hDist, 2) + pow((alt2 - alt1) * 0.001, 2));
	}

	/**
	 * Checks each axis as an interval from the southwest corner to the northeast corner. True when
	 * the intervals overlap (touching counts).
	 */
	public static boolean boundsIntersect(LatLngBounds b1, LatLngBounds b2)
	{
		return b1.southwest.latitude <= b2.northeast.latitude && b2.southwest.latitude <= b1.northeast.latitude
				&& b1.southwest.longitude <= b2.northeast.longitude
				&& b2.southwest.longitude <= b1.northeast.longitude;
	}
}
