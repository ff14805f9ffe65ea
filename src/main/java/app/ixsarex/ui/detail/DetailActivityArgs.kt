/*
 * Moves the detail screen's arguments into and out of a Bundle under the keys url, sourceName,
 * publishTime and image.
 */
package app.ixsarex.ui.detail

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs

/**
 * the arguments of the detailActivity destination, as Safe Args would generate them
 */
data class DetailActivityArgs(
    val url: String,
    val sourceName: String? = null,
    val publishTime: Long = 0L,
    val image: String = ""
) : NavArgs {

    fun toBundle(): Bundle =
        bundleOf("url" to url, "sourceName" to sourceName, "publishTime" to publishTime, "image" to image)

    companion object {
        // A bundle without url throws IllegalArgumentException. A missing publishTime reads as 0
        // and a missing image as an empty string, which match the constructor defaults.
        @JvmStatic
        fun fromBundle(bundle: Bundle) = DetailActivityArgs(
            bundle.getString("url") ?: throw IllegalArgumentException("Required argument \"url\" is missing"),
            bundle.getString("sourceName"),
            bundle.getLong("publishTime"),
            bundle.getString("image", "")
        )
    }
}
