/*
 * Returns one string per index for the paint screen, for use as a lazy initializer: an intent
 * extra, or, for index 1, a file name cut from the image URL.
 */
package com.lorveno.paintbynumbers.mobile.paint

/**
 * Valores de texto de [PaintActivity], según [index]
 */
class ExtraStringProvider(private val index: Int, private val host: PaintActivity) : () -> String? {

    override fun invoke(): String? {
        return when (index) {
            0 -> host.intent.getStringExtra(
                "extra_category_id"
            )
            1 -> {
                // Keeps what follows the last slash, so "cat/house.png" gives "house.png"; with no
                // slash, lastIndexOf is -1 and the whole URL is kept.
                val imageUrl = host.imageUrl!!
                imageUrl.substring(imageUrl.lastIndexOf("/") + 1)
            }
            2 -> host.intent.getStringExtra(
                "extra_image_name"
            )
            3 -> host.intent.getStringExtra(
                "extra_image_original_url"
            )
            4 -> host.intent.getStringExtra(
                "extra_image_url"
            )
            else -> throw NullPointerException()
        }
    }
}
