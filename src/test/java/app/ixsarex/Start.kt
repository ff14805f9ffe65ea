/*
 * Runs the detail screen under Robolectric for one url. It then prints the url its WebView loaded
 * and the body its WebViewClient returns for that url, or a note when the client returns null.
 */
package app.ixsarex

import app.ixsarex.ui.detail.request
import app.ixsarex.ui.detail.startDetail
import app.ixsarex.ui.detail.webView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app on the url given as -Durl, with Robolectric as Android, and prints what the screen loaded:
 * mvn -B test -Dtest=Start -Durl=https://www.ettoday.net/news/20260101/1.htm
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val webView = startDetail(System.getProperty("url")).get().webView
        val url = shadowOf(webView).lastLoadedUrl
        println("DetailActivity loaded $url")
        val page = shadowOf(webView).webViewClient.shouldInterceptRequest(webView, request(url))
        println(page?.data?.bufferedReader()?.readText() ?: "(not fetched: the WebView loads it itself)")
    }
}
