/*
 * Creates a WebView inside a container and configures it through chained calls. Each setter
 * returns the same XWeb, and build runs a block on the WebView.
 */
package web

import android.annotation.SuppressLint
import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

class XWeb private constructor(val webView: WebView) {

    fun setWebViewClient(client: WebViewClient) = apply { webView.webViewClient = client }

    fun setWebChromeClient(client: WebChromeClient) = apply { webView.webChromeClient = client }

    fun build(block: WebView.() -> Unit) = apply { webView.block() }

    companion object {
        /**
         * a WebView filling [container], with JavaScript and DOM storage on
         */
        @SuppressLint("SetJavaScriptEnabled")
        fun with(activity: Activity, container: ViewGroup) = XWeb(WebView(activity).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // The WebView is added so that it fills the container in both directions.
            container.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        })
    }
}
