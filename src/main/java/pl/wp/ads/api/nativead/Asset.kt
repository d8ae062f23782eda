/*
 * Holds one asset: an id, a required flag that defaults to false, and an optional title, image and
 * data.
 */
package pl.wp.ads.api.nativead

data class Asset(val id: Int, val required: Boolean = false, val title: Title? = null, val img: Image? = null, val data: Data? = null)
