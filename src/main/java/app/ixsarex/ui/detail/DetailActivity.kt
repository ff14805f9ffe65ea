/*
 * Shows a news article or any URL in a WebView built by XWeb, with a browser bar for search, text
 * size, push, back and forward, favorites and sharing. onCreate builds the web view, registers a
 * JavaScript bridge named "local_obj", loads the navArgs URL and binds text zoom to the view
 * model. Later pages arrive through onNewIntent or a search result. The WebViewClient intercepts
 * every resource request: it blanks some, and for matching news HTML it rebuilds the page around
 * its story block, adding image click handlers that call back through the bridge into
 * showImageViewer. The chrome client records browsing history from page titles for logged-in
 * users, and the go-home button's position is saved in onPause and restored in onCreate through
 * the view model.
 */
package app.ixsarex.ui.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.navArgs
import app.ixsarex.R
import app.ixsarex.basic.BasicActivity
import app.ixsarex.helper.dialog.AdjustTextSizeDialog
import app.ixsarex.helper.dialog.showAdjustTextSizeDialog
import app.ixsarex.helper.dialog.showLoginDialog
import app.ixsarex.ui.push.NewsPushActivity
import app.ixsarex.ui.search.SearchActivity
import app.ixsarex.utils.InviteUtils
import com.pikolive.module.share.ShareManager
import databinding.ActivityDetailBinding
import detail.DetailTracker
import detail.DetailViewModel
import favorite.showRemoveFavoriteDialog
import feed.NewsItemInfo
import io.ActivityResultHandler
import java.io.ByteArrayInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import message.AppMsgUtils
import navigation.safeNavigate
import org.jsoup.Jsoup
import setting.SettingManager
import user.UserManager
import web.XWeb

class DetailActivity :
    BasicActivity<DetailViewModel, ActivityDetailBinding>(
        DetailViewModel::class.java,
        R.layout.activity_detail
    ) {

    companion object {

        /**
         * onActivityResult handles this code itself and forwards every other request code to
         * ActivityResultHandler.
         */
        const val REQUEST_CODE_SEARCH = 222
        /**
         * Extra key for the URL that the search screen returns; a missing key loads the empty
         * string.
         */
        const val BUNDLE_NEWS_URL = "BUNDLE_NEWS_URL"

        /**
         * Only url is set, so the remaining DetailActivityArgs fields keep their defaults.
         */
        fun start(context: Context, url: String) {
            val intent = Intent(context, DetailActivity::class.java)
            intent.putExtras(
                DetailActivityArgs(
                    url = url
                ).toBundle()
            )
            context.startActivity(intent)
        }

        /**
         * A null thumbnail becomes "". sourceName is later used for history only while the loaded
         * URL equals args.url.
         */
        fun navigateWithNews(navController: NavController, news: NewsItemInfo) {
            val args = DetailActivityArgs(
                url = news.url,
                sourceName = news.sourceName,
                publishTime = news.uploadTime,
                image = news.thumbnail ?: ""
            )
            navController.safeNavigate(R.id.detailActivity, args.toBundle())
        }

        fun navigateWithUrl(navController: NavController, url: String) {
            navController.safeNavigate(
                R.id.detailActivity, DetailActivityArgs(url = url).toBundle()
            )
        }
    }

    /**
     * Read lazily from the launching intent; onNewIntent never calls setIntent, so args.url stays
     * the first URL even after other pages load.
     */
    private val args by navArgs<DetailActivityArgs>()

    /**
     * Assigned in onCreate; the webView getter reads it, so any webView access before onCreate
     * throws.
     */
    private lateinit var mXWeb: XWeb
    private val defaultTextZoom = 150

    private var tracker = DetailTracker()

    /**
     * Dispatches clicks from the browser bar and the go-home button by view id; unlisted ids do
     * nothing beyond super.
     */
    override fun OnClick(view: View) {
        super.OnClick(view)
        when (view.id) {
            R.id.fabGoHome -> onBackPressed()
            R.id.ivSearchNews -> {
                startActivityForResult(
                    Intent(this, SearchActivity::class.java),
                    REQUEST_CODE_SEARCH
                )
            }
            R.id.ivModifyTextSize -> {
                showAdjustTextSizeDialog(
                    supportFragmentManager, AdjustTextSizeDialog.Option(
                        disableAutoAdjust = false
                    )
                ).show()
            }
            R.id.ivBrowserPush -> {
                // Both title and url must be non-empty (TextUtils treats null as empty), otherwise
                // an error is shown and NewsPushActivity is not started.
                if (TextUtils.isEmpty(webView.title) || TextUtils.isEmpty(webView.url)) {
                    AppMsgUtils.showError(this, "無法轉換網址")
                    return
                }
                NewsPushActivity.start(this, webView.url!!, webView.title!!)
            }
            // Steps back through web history first and leaves the screen only from the first page.
            R.id.ivBrowserLastPage -> {
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    onBackPressed()
                }
            }
            R.id.ivBrowserNextPage -> {
                if (webView.canGoForward()) {
                    webView.goForward()
                }
            }
            R.id.ivBrowserFavorite -> {
                // Favorites need a login. A null favorite value counts as not favorite; removal
                // asks for confirmation, adding does not.
                if (UserManager.getInstance().isLogin()) {
                    if (viewModel.isFavorite().value ?: false) {
                        showRemoveFavoriteDialog(supportFragmentManager) {
                            viewModel.removeFavoriteStatus()
                        }.show()
                    } else {
                        viewModel.addFavoriteStatus(this)
                    }
                } else {
                    showLoginDialog(this, supportFragmentManager).show()
                }
            }
            R.id.ivBrowserShare -> {
                // Nothing is shared before the web view has a URL.
                webView.url?.let { shareUrl(it) }
            }
        }
    }

    private fun shareUrl(url: String) {
        InviteUtils.buildShareUri(url).let {
            ShareManager.getInstance()
                .showShareDialog(supportFragmentManager, getString(R.string.share_url_link), it.toString())
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A search result loads into the current web view, so it joins the back history instead of
        // opening a new screen.
        if (REQUEST_CODE_SEARCH == requestCode) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                val bundle = data.extras
                if (bundle != null) {
                    webView.loadUrl(bundle.getString(BUNDLE_NEWS_URL, ""))
                }
            }
        } else {
            ActivityResultHandler.getInstance().onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tracker.attach(this)

        // Reload ends its refresh animation in onPageFinished.
        binding.refreshLayout.setOnRefreshListener {
            webView.reload()
        }
        //是否開啟推送
        if (viewModel.isOpenNewsPush()) {
            binding.browserBar.ivBrowserPush.visibility = View.VISIBLE
        }
        // Restores the position saved in onPause; first is x, second is y.
        val goHomePosition = viewModel.onGetGoHomePosition()
        binding.fabGoHome.x = goHomePosition.first
        binding.fabGoHome.y = goHomePosition.second
        // Must run before any webView access, since webView reads mXWeb.
        mXWeb = XWeb
            .with(
                this,
                binding.llBrowser
            )
            .setWebViewClient(webViewClient())
            .setWebChromeClient(chromeClient())
            .build { }
        // Registered before the first load so that rewritten pages can call local_obj.showSource
        // from image clicks.
        webView.addJavascriptInterface(
            InJavaScriptLocalObj(
                showImageCallback = ::showImageViewer
            ), "local_obj"
        )
        webView.loadUrl(args.url)
        webView.overScrollMode = View.OVER_SCROLL_NEVER
        // Each emitted zoom value is applied to settings.textZoom for as long as this activity's
        // lifecycle is observed.
        viewModel.bindWebViewTextZoom {
            observe(this@DetailActivity) { webView.settings.textZoom = it }
        }
    }

    /**
     * Back is handled in a set order: first close the image viewer, then go back in web history,
     * and only then use the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        val showImagesFragment =
            supportFragmentManager.findFragmentByTag("ShowImagesFragment")
        if (keyCode == KeyEvent.KEYCODE_BACK && showImagesFragment != null) {
            supportFragmentManager.beginTransaction().remove(showImagesFragment).commit()
            return true
        }

        return if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Reuses the same web view, so the new URL joins its history; an intent without extras is
     * ignored.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val bundle = intent?.extras
        if (bundle != null) {
            val params = DetailActivityArgs.fromBundle(bundle)
            mXWeb.webView.loadUrl(params.url)
        }
    }

    /**
     * Saved here so that the next onCreate can put the button back where the user dragged it.
     */
    override fun onPause() {
        super.onPause()
        val fabGoHome = binding.fabGoHome
        viewModel.onSetGoHomePosition(fabGoHome.x, fabGoHome.y)
    }

    private val webView: WebView
        get() = mXWeb.webView

    private class InJavaScriptLocalObj(
        private val showImageCallback: (Int, List<String>) -> Unit
    ) {
        @JavascriptInterface
        fun showSource(index: String, src: Array<String>) {
            showImageCallback(index.toInt(), src.map { if (it.startsWith("//")) "https:$it" else it })
        }
    }

    private fun chromeClient() = object : WebChromeClient() {

        override fun onReceivedTitle(
            view: WebView,
            title: String
        ) {
            super.onReceivedTitle(view, title)

            // These fixed titles are skipped and never written to history.
            if (title == "YouTube" || title == "- YouTube" || title.contains("ETtodayAMP")) {
                return
            }

            val url = view.url ?: return

            val sourceName = if (url == args.url) {
                args.sourceName
            } else ""

            if (UserManager.getInstance().isLogin()) {
                viewModel.addBrowsingHistory(url, title, sourceName)
            }
        }

    }

    private fun webViewClient() = object : WebViewClient() {

        // containsMatchIn searches anywhere in the URL, and each unescaped dot matches any
        // character.
        private val newsUrlRegex = Regex(".*.ettoday.net/news")

        // Publishes back and forward availability once the new page is visible, so the browser bar
        // can update.
        override fun onPageCommitVisible(view: WebView, url: String?) {
            super.onPageCommitVisible(view, url)
            viewModel.canGoPreviousPage.value = view.canGoBack()
            viewModel.canGoForwardPage.value = view.canGoForward()
        }

        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            binding.refreshLayout.apply {
                if (isRefreshing) {
                    finishRefresh(true)
                }
            }
        }

        // Runs for every resource the page requests. The order is: blank the request, load it
        // through WebResourceLoader, then rewrite matching HTML. When the loader returns null,
        // super decides the response.
        override fun shouldInterceptRequest(
            view: WebView,
            request: WebResourceRequest
        ): WebResourceResponse? {
            val urlString = request.url.toString()

            // GIFs and ad requests get an empty response
            if (urlString.contains(".gif") || urlString.contains("ads")) {
                return WebResourceResponse(
                    "text/plain",
                    "utf-8",
                    ByteArrayInputStream(ByteArray(0))
                )
            }

            return WebResourceLoader.getInstance()
                .load(request)?.let {
                    // ETtoday news pages are rebuilt into a simplified reading layout
                    if (newsUrlRegex.containsMatchIn(urlString) && "text/html" == it.mimeType) {
                        // The body is read fully and then replaced with a fresh stream over the
                        // same bytes, so the original response can still be returned if the
                        // rewrite is skipped or fails. It is decoded as UTF-8 whatever the
                        // declared encoding.
                        val document = it.data
                            .use { data -> data.readBytes() }
                            .also { bytes -> it.data = ByteArrayInputStream(bytes) }
                            .toString(Charsets.UTF_8)
                            .let(Jsoup::parse)
                        // Pages without a story block are returned unchanged.
                        document.selectFirst("div.story,div.story.lazyload")?.apply {
                            attr("style", "color:var(--color_dary);")
                            try {
                                // The reading layout is built only when useOrigin is set;
                                // otherwise only the head scripts are removed. Any exception falls
                                // back to the original response.
                                if (SettingManager.getInstance().getSettings().useOrigin) {
                                    document.head()
                                        .append(
                                            "\n                                            <style>\n                                                body{\n                                                    --color_dary:#233;/*暗色*/\n                                                    --color_secondary:#3C3C3C;/*次要色*/\n    \n                                                    background-color: white;\n                                                    padding: 5%;\n                                                }\n                                                \n                                                .story p{\n                                                    line-height:1.7;\n                                                    margin-bottom:30px;\n                                                }\n                                                \n                                                .story p.no_margin{\n                                                    margin-bottom:0px;\n                                                }\n                                            </style>\n                                            "
                                        )
                                    // The rebuilt body is appended inside the existing body, so it
                                    // follows the page's own content.
                                    val body = document.createElement("body")
                                    val header = document.body()
                                        .selectFirst("header > h1, h1.title")
                                        .attr("style", "color:var(--color_dary);")
                                    val title = document.selectFirst(":containsOwn(推薦閱讀)")
                                    // Climb out of the "block_title" wrappers to the recommended-news block
                                    val recommendedNews = title?.parent()?.let {
                                        var parent = it
                                        while (true) {
                                            if (parent.className().contains("block_title")) {
                                                parent = parent.parent()
                                            } else break
                                        }
                                        parent
                                    } ?: document.selectFirst("div#recomm-news,div.block_b")
                                    val story = this
                                    story.select("iframe").remove()
                                    // Each image gets its position in indexOf. Its click sends
                                    // that position plus the src of every appnews_img element, in
                                    // document order, to showSource.
                                    story.select("img").forEachIndexed { index, element ->
                                        element.attr("width", "100%")
                                        element.removeAttr("height")
                                        element.attr("indexOf", index.toString())
                                        element.attr("class", "appnews_img")
                                        element.attr(
                                            "onclick",
                                            "local_obj.showSource(this.getAttribute('indexOf'),$(\".appnews_img\").map(function(){return this.getAttribute('src')}))"
                                        )
                                    }
                                    story.select("div.ad_in_news").remove()
                                    story.select("div.et_ad_group_1").remove()
                                    story.select("div.part_social_2.clearfix").remove()
                                    story.select("div.download_app").remove()
                                    recommendedNews?.apply {
                                        select("a").forEach { a ->
                                            a.attr("style", "color:var(--color_dary);")
                                        }
                                        // Recommended images take their data-original value as
                                        // src.
                                        select("img").forEach { img->
                                            img.attr("src", img.attr("data-original"))
                                        }
                                        select("span.date").remove()
                                    }
                                    // The new body is built in order: header, rule, story,
                                    // recommended news, then a line break.
                                    body.prependChild(header)
                                    body.append("<hr style=\"size:2px; align:center; width:100%;\">")
                                    body.append(story.html())
                                    recommendedNews?.let { body.append(it.outerHtml()) }
                                    body.append("<br>")
                                    document.body().appendChild(body)
                                }
                                // Runs in both branches, before the document is serialized again.
                                document.head().select("script").remove()
                                // toByteArray encodes as UTF-8, which matches the declared
                                // charset.
                                return@let WebResourceResponse(
                                    "text/html",
                                    "UTF-8",
                                    ByteArrayInputStream(
                                        document.outerHtml().toByteArray()
                                    )
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // Reached when there is no story block or the rewrite threw.
                        it
                    } else it
                } ?: super.shouldInterceptRequest(view, request)
        }
    }

    private fun showImageViewer(index: Int, images: List<String>) {
        // Bridge calls do not arrive on the main thread, so the fragment transaction is switched
        // to Dispatchers.Main.
        viewModel.launch(Dispatchers.Main) {
            supportFragmentManager.beginTransaction()
                .add(
                    android.R.id.content,
                    ShowImagesFragment().apply {
                        arguments = bundleOf(
                            "BUNDLE_INDEX" to index,
                            "BUNDLE_IMAGE_URL_LIST" to images.toTypedArray()
                        )
                    },
                    "ShowImagesFragment"
                )
                .commit()
        }
    }
}
