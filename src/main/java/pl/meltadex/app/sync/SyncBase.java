/*
 * Declares SyncBase, an abstract class with no fields or methods.
 */
package pl.meltadex.app.sync;

public abstract class SyncBase {
}
