/*
 * Shows error text to the user as a short toast.
 */
package message

import android.app.Activity
import android.widget.Toast

object AppMsgUtils {
    fun showError(activity: Activity, text: String) = Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
}
