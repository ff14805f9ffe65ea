/*
 * Robolectric helpers for DetailActivity tests: startDetail launches it from the intent a caller
 * really sends, webView pulls its browser out of the layout, request fakes a WebView's call to its
 * client, and UntitledWebView shadows a page without a title.
 */
package app.ixsarex.ui.detail

import android.app.Activity
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.ixsarex.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowWebView

/** DetailActivity as Android starts it when another screen calls DetailActivity.start */
fun startDetail(url: String): ActivityController<DetailActivity> {
    // A bare Activity serves only as caller; its shadow queues the intent start fires, and
    // nextStartedActivity hands exactly those extras to the activity built below.
    val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
    DetailActivity.start(caller, url)
    return Robolectric.buildActivity(DetailActivity::class.java, shadowOf(caller).nextStartedActivity).setup()
}

/**
 * Relies on the WebView being llBrowser's first child; any other child, or none, makes the cast
 * fail.
 */
val DetailActivity.webView get() = findViewById<ViewGroup>(R.id.llBrowser).getChildAt(0) as WebView

/** a request as the WebView hands it to its client */
fun request(url: String, method: String = "GET") = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    // Only url and method vary; the rest is fixed as for a plain top-level page load.
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = method
    override fun getRequestHeaders() = mapOf("Accept" to "text/html")
}

/** a WebView whose page has its url but no title yet */
@Implements(WebView::class)
class UntitledWebView : ShadowWebView() {
    @Implementation
    override fun getTitle(): String? = null
}
