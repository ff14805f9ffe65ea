/*
 * Adds the signed-in account to a shared url as its invite query parameter, and leaves the url
 * unchanged when nobody is signed in.
 */
package app.ixsarex.utils

import android.net.Uri
import user.UserManager

object InviteUtils {

    /**
     * the url carrying the signed-in account as its invite parameter
     */
    fun buildShareUri(url: String): Uri {
        val uri = Uri.parse(url)
        val account = UserManager.getInstance().account ?: return uri
        return uri.buildUpon().appendQueryParameter("invite", account).build()
    }
}
