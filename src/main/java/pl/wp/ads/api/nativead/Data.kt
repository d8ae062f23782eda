/*
 * Describes data by an integer type and an optional length.
 */
package pl.wp.ads.api.nativead

data class Data(val type: Int, val len: Int? = null)
