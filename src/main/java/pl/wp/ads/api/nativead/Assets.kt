/*
 * Wraps a list of Asset items in one immutable value.
 */
package pl.wp.ads.api.nativead

data class Assets(val items: List<Asset>)
