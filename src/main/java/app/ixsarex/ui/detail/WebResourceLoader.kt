/*
 * Fetches a WebView request over HttpURLConnection and turns the body and headers into a
 * WebResourceResponse. One shared instance serves all callers.
 */
package app.ixsarex.ui.detail

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class WebResourceLoader private constructor() {

    /**
     * fetches a GET request with its headers, following redirects; null for other methods or when the
     * fetch fails, so the WebView loads it itself
     */
    fun load(request: WebResourceRequest): WebResourceResponse? {
        if (request.method != "GET") return null
        return try {
            val connection = URL(request.url.toString()).openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = true
            request.requestHeaders.forEach(connection::setRequestProperty)
            // The whole body is read into memory. An error status makes inputStream throw an
            // IOException, which ends in null.
            val body = connection.inputStream.use { it.readBytes() }
            val contentType = connection.contentType.orEmpty()
            // A Content-Type of text/html; charset=ISO-8859-1 yields mime text/html and charset
            // ISO-8859-1, and without a Content-Type the result is text/html with UTF-8. The null
            // header key holds the status line and is dropped, while repeated headers are joined
            // with commas.
            WebResourceResponse(
                contentType.substringBefore(';').trim().ifEmpty { "text/html" },
                Regex("charset=([\\w-]+)").find(contentType)?.groupValues?.get(1) ?: "UTF-8",
                connection.responseCode,
                connection.responseMessage ?: "OK",
                connection.headerFields.filterKeys { it != null }.mapValues { it.value.joinToString(",") },
                ByteArrayInputStream(body)
            )
        } catch (e: IOException) {
            null
        }
    }

    companion object {
        private val instance = WebResourceLoader()

        fun getInstance() = instance
    }
}
