/*
 * Looks up the detail layout's views by id once, when constructed from the root view. The single
 * View constructor is what BasicActivity calls by reflection.
 */
package databinding

import android.view.View
import android.view.ViewGroup
import app.ixsarex.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * the views of activity_detail.xml, as data binding would generate them
 */
class ActivityDetailBinding(val root: View) {
    val refreshLayout: SmartRefreshLayout = root.findViewById(R.id.refreshLayout)
    val llBrowser: ViewGroup = root.findViewById(R.id.llBrowser)
    val fabGoHome: View = root.findViewById(R.id.fabGoHome)
    /**
     * The browser bar gets a nested binding over its own root view.
     */
    val browserBar = LayoutBrowserBarBinding(root.findViewById(R.id.browserBar))
}

class LayoutBrowserBarBinding(val root: View) {
    val ivBrowserPush: View = root.findViewById(R.id.ivBrowserPush)
}
