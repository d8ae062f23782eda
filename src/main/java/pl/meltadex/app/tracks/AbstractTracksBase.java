/*
 * Declares an empty abstract base type with no members or behavior.
 */
package pl.meltadex.app.tracks;

public abstract class AbstractTracksBase {
}
