/*
 * Describes a title by a single required integer length.
 */
package pl.wp.ads.api.nativead

data class Title(val len: Int)
