/*
 * Describes an image whose type, sizes and MIME list are all optional.
 */
package pl.wp.ads.api.nativead

data class Image(
    val type: Int? = null,
    val w: Int? = null,
    val wMin: Int? = null,
    val h: Int? = null,
    val hMin: Int? = null,
    val mimes: List<String>? = null
)
