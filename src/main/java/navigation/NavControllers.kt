/*
 * Navigates to resId only when it is an action of the current destination or a node of its graph.
 * A repeated tap therefore finds nothing to reach and is ignored.
 */
package navigation

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.NavGraph

/**
 * navigates only where [resId] can be reached from the current destination, so a second tap does nothing
 */
fun NavController.safeNavigate(@IdRes resId: Int, args: Bundle?) {
    val current = currentDestination ?: graph
    if (current.getAction(resId) != null || (current as? NavGraph ?: current.parent)?.findNode(resId) != null) {
        navigate(resId, args)
    }
}
