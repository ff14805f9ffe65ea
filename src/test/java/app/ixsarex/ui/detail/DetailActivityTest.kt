/*
 * Drives the detail screen under Robolectric through its entry points, browser bar, dialogs and
 * WebView clients. Results are read from shadows, toasts, logs and the same SharedPreferences
 * files the app writes. Clicks and dialog buttons idle the main looper afterwards, so posted work,
 * fragment transactions and LiveData updates finish before the assertions run. startDetail starts
 * the activity on a url and returns a controller whose get() is the activity. A local HttpServer
 * serves page bodies where a real fetch is needed.
 */
package app.ixsarex.ui.detail

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.NavController
import androidx.viewpager.widget.ViewPager
import app.ixsarex.R
import app.ixsarex.model.data.usedview.news.NewsItem
import app.ixsarex.ui.push.NewsPushActivity
import app.ixsarex.ui.search.SearchActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sun.net.httpserver.HttpServer
import crypto.md5
import io.ActivityResultHandler
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import user.UserManager

@RunWith(RobolectricTestRunner::class)
class DetailActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val url = "https://www.ettoday.net/news/20260101/1.htm"

    /**
     * Idling runs the work the click posted, such as showing a dialog fragment.
     */
    private fun DetailActivity.click(id: Int) = findViewById<View>(id).performClick().also {
        ShadowLooper.idleMainLooper()
    }

    private fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog()

    /**
     * Presses the positive button and lets its posted effects run.
     */
    private fun AlertDialog.yes() = getButton(AlertDialog.BUTTON_POSITIVE).performClick().also { ShadowLooper.idleMainLooper() }

    /**
     * Opens the app's own preference files, so tests can seed and inspect them.
     */
    private fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)

    @Test
    fun opensTheUrlFromEachEntryAndFromANewIntent() {
        val controller = startDetail(url)
        assertEquals(url, shadowOf(controller.get().webView).lastLoadedUrl)

        // A controller on the real graph lets the static helpers navigate. Clearing first makes
        // nextStartedActivity the activity they start.
        val navController = NavController(app).apply { setGraph(R.navigation.nav_graph) }
        shadowOf(app).clearNextStartedActivities()
        DetailActivity.navigateWithNews(navController, NewsItem("ETtoday", null, 5L, "i.jpg", "T", "$url?2", null, "m"))
        val args = DetailActivityArgs.fromBundle(shadowOf(app).nextStartedActivity.extras!!)
        // NewsItem's first, third, fourth and sixth values become sourceName, publishTime, image
        // and url.
        assertEquals(DetailActivityArgs("$url?2", "ETtoday", 5L, "i.jpg"), args)
        DetailActivity.navigateWithUrl(navController, "$url?3")
        // newIntent delivers the intent to the running activity, which must then load the new url.
        controller.newIntent(shadowOf(app).nextStartedActivity)
        assertEquals("$url?3", shadowOf(controller.get().webView).lastLoadedUrl)
    }

    @Test
    fun pullToRefreshReloadsUntilThePageFinishes() {
        val activity = startDetail(url).get()
        val refreshLayout = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout.autoRefresh()
        // Two seconds of looper time let the delayed refresh fire, which reloads the WebView
        // exactly once.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(1, shadowOf(activity.webView).reloadInvocations)
        assertTrue(refreshLayout.isRefreshing)
        // Only the finished page ends the refresh.
        shadowOf(activity.webView).webViewClient.onPageFinished(activity.webView, url)
        assertFalse(refreshLayout.isRefreshing)
    }

    @Test
    fun barAndBackKeyMoveThroughThePages() {
        val activity = startDetail(url).get()
        val web = shadowOf(activity.webView)
        // Two history entries, with the second one current, make going back possible but not going
        // forward.
        web.pushEntryToHistory(url)
        web.pushEntryToHistory("$url?2")
        // onPageCommitVisible is where the two flags are refreshed.
        web.webViewClient.onPageCommitVisible(activity.webView, "$url?2")
        assertEquals(true, activity.viewModel.canGoPreviousPage.value)
        assertEquals(false, activity.viewModel.canGoForwardPage.value)

        activity.click(R.id.ivBrowserLastPage)
        assertEquals(url, activity.webView.url)
        activity.click(R.id.ivBrowserNextPage)
        assertEquals("$url?2", activity.webView.url)
        // The back key goes back in the WebView and is consumed, so the activity stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(url, activity.webView.url)
        assertFalse(activity.isFinishing)
        // On the first page, the previous button closes the screen instead.
        activity.click(R.id.ivBrowserLastPage)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun goHomeLeavesAndKeepsItsPosition() {
        // commit writes synchronously, so the activity reads these values when it starts.
        prefs("settings").edit().putFloat("goHomeX", 12f).putFloat("goHomeY", 34f).commit()
        val controller = startDetail(url)
        val fab = controller.get().findViewById<View>(R.id.fabGoHome)
        assertEquals(12f to 34f, fab.x to fab.y)
        fab.x = 56f
        // Pausing saves the position the button was moved to.
        controller.pause()
        assertEquals(56f, prefs("settings").getFloat("goHomeX", 0f))
        controller.get().click(R.id.fabGoHome)
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun searchLoadsTheResultAndOtherResultsGoToTheHandler() {
        val activity = startDetail(url).get()
        activity.click(R.id.ivSearchNews)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DetailActivity.REQUEST_CODE_SEARCH, started.requestCode)

        // SearchActivity is started from the intent the detail screen sent, and its result is
        // handed back by hand.
        val search = Robolectric.buildActivity(SearchActivity::class.java, started.intent).setup().get()
        val keyword = search.window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as EditText
        // An empty keyword is refused with a toast, and the screen stays open.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("請輸入關鍵字", ShadowToast.getTextOfLatestToast())
        assertFalse(search.isFinishing)
        keyword.setText("台北 捷運")
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(search.isFinishing)
        shadowOf(activity).receiveResult(started.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        // These are the keyword's UTF-8 bytes as percent escapes, with its space as a plus.
        val searchUrl = "https://www.ettoday.net/news_search/doSearch.php?keywords=%E5%8F%B0%E5%8C%97+%E6%8D%B7%E9%81%8B"
        assertEquals(searchUrl, shadowOf(activity.webView).lastLoadedUrl)

        var handled: Int? = null
        // Request code 7 is not the search code, so its result reaches the registered handler
        // once.
        ActivityResultHandler.getInstance().register(7) { resultCode, _ -> handled = resultCode }
        val other = Intent("other")
        activity.startActivityForResult(other, 7)
        shadowOf(activity).receiveResult(other, Activity.RESULT_CANCELED, null)
        assertEquals(Activity.RESULT_CANCELED, handled)
    }

    @Test
    fun theChosenTextSizeBecomesThePageZoom() {
        val activity = startDetail(url).get()
        // 150 is the default zoom in Settings.
        assertEquals(150, activity.webView.settings.textZoom)
        activity.click(R.id.ivModifyTextSize)
        val dialog = latestDialog()
        // There are four items, the three fixed sizes plus the font-scale one, because auto adjust
        // is not disabled here.
        assertEquals(4, dialog.listView.count)
        // Item 0 is the 100 percent size.
        shadowOf(dialog).clickOnItem(0)
        ShadowLooper.idleMainLooper()
        assertEquals(100, activity.webView.settings.textZoom)
    }

    @Test
    fun pushSendsThePageAsANotificationThatOpensIt() {
        val activity = startDetail(url).get()
        // The push button is shown with default settings.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ivBrowserPush).visibility)
        activity.click(R.id.ivBrowserPush)
        // The push button starts NewsPushActivity with the page url as an extra.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(url, intent.getStringExtra("url"))
        val push = Robolectric.buildActivity(NewsPushActivity::class.java, intent).setup().get()
        val content = push.window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // Child 1 is the push button, after the title text.
        content.getChildAt(1).performClick()
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The notification's PendingIntent opens DetailActivity with its url in DetailActivityArgs
        // form.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(DetailActivity::class.java.name, open.component!!.className)
        assertEquals(url, DetailActivityArgs.fromBundle(open.extras!!).url)

        // An empty url cannot be pushed, and an error toast is shown instead.
        val empty = startDetail("").get()
        empty.click(R.id.ivBrowserPush)
        assertEquals("無法轉換網址", ShadowToast.getTextOfLatestToast())
    }

    @Test
    @Config(shadows = [UntitledWebView::class])
    fun pushOfAPageWithoutATitleShowsTheError() {
        startDetail(url).get().click(R.id.ivBrowserPush)
        assertEquals("無法轉換網址", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun favoriteNeedsSignInThenAddsOrAsksToRemove() {
        val activity = startDetail(url).get()
        // Without a signed-in account, the favorite button opens the login dialog.
        activity.click(R.id.ivBrowserFavorite)
        var login = latestDialog()
        // Confirming an empty account shows the error toast and leaves the user signed out.
        login.yes()
        assertEquals("請輸入帳號", ShadowToast.getTextOfLatestToast())
        assertFalse(UserManager.getInstance().isLogin())
        activity.click(R.id.ivBrowserFavorite)
        // The second login dialog's view is the account field, which is filled before confirming.
        login = latestDialog()
        (shadowOf(login).view as EditText).setText("amy")
        login.yes()
        assertTrue(UserManager.getInstance().isLogin())

        // The received title becomes the title stored with the favorite.
        shadowOf(activity.webView).webChromeClient.onReceivedTitle(activity.webView, "News")
        activity.click(R.id.ivBrowserFavorite)
        // The favorite sits in the signed-in account's favorites file, under the url's md5.
        val favorite = prefs("favorites_amy").getString(url.md5(), null)!!
        assertTrue(favorite.contains("\"title\":\"News\""))
        assertEquals(true, activity.viewModel.isFavorite().value)
        // Once the page is a favorite, the button asks before removing it, and confirming deletes
        // the entry.
        activity.click(R.id.ivBrowserFavorite)
        latestDialog().yes()
        assertFalse(prefs("favorites_amy").contains(url.md5()))
    }

    @Test
    fun shareHandsTheInviteLinkToTheShareSheet() {
        // Signing in before the start puts the account into the link as its invite parameter.
        UserManager.getInstance().login("amy")
        val activity = startDetail(url).get()
        activity.click(R.id.ivBrowserShare)
        val dialog = latestDialog()
        assertEquals("$url?invite=amy", dialog.findViewById<TextView>(android.R.id.message).text)
        dialog.yes()
        val chooser = shadowOf(activity).nextStartedActivity
        // Confirming opens a chooser that wraps a text intent with the same link.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("$url?invite=amy", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun historyRecordsEachTitledPageOfASignedInUser() {
        val activity = startDetail(url).get()
        val chrome = shadowOf(activity.webView).webChromeClient
        chrome.onReceivedTitle(activity.webView, "News")
        // Signed out, a title writes nothing, not even to history_null, the file a null account
        // names.
        assertTrue(prefs("history_null").all.isEmpty())
        UserManager.getInstance().login("amy")
        // This title is not recorded even when a user is signed in.
        chrome.onReceivedTitle(activity.webView, "- YouTube")
        assertTrue(prefs("history_amy").all.isEmpty())
        chrome.onReceivedTitle(activity.webView, "News")
        // History is keyed by the page url.
        assertTrue(prefs("history_amy").getString(url, null)!!.contains("\"title\":\"News\""))
    }

    @Test
    fun gifAndAdRequestsGetAnEmptyResponse() {
        val activity = startDetail(url).get()
        // This ad script request is answered with an empty body.
        val response = shadowOf(activity.webView).webViewClient.shouldInterceptRequest(activity.webView, request("https://x.test/ads/1.js"))
        assertEquals(0, response!!.data.available())
    }

    @Test
    fun newsPagesAreRebuiltIntoTheReadingLayout() {
        val html = "<html><head><script>x()</script></head><body><header><h1>Headline</h1></header>" +
            "<div class=\"story\"><p>Body</p><img src=\"//i.test/1.jpg\"><div class=\"ad_in_news\">AD</div></div></body></html>"
        // Port 0 binds a free port, and the page path embeds the news site's host name. A response
        // length of 0 sends the body chunked.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { exchange ->
            exchange.responseHeaders.add("Content-Type", "text/html; charset=UTF-8")
            exchange.sendResponseHeaders(200, 0)
            // Paths ending in plain.htm get the plain page, and every other path gets the news
            // html.
            val page = if (exchange.requestURI.path.endsWith("plain.htm")) "<html><body>Plain</body></html>" else html
            exchange.responseBody.use { it.write(page.toByteArray()) }
        }
        server.start()
        try {
            val page = "http://localhost:${server.address.port}/www.ettoday.net/news/1.htm"
            val activity = startDetail(page).get()
            val client = shadowOf(activity.webView).webViewClient
            val rebuilt = client.shouldInterceptRequest(activity.webView, request(page))!!.data.bufferedReader().readText()
            // The rebuilt page drops scripts and the ad block and marks images with appnews_img.
            assertFalse(rebuilt.contains("<script>"))
            assertTrue(rebuilt.contains("class=\"appnews_img\""))
            assertFalse(rebuilt.contains("AD"))
            // POST requests are left to the WebView.
            assertNull(client.shouldInterceptRequest(activity.webView, request(page, "POST")))
            val plain = client.shouldInterceptRequest(activity.webView, request(page.replace("1.htm", "plain.htm")))!!
            // The plain page comes back exactly as served.
            assertEquals("<html><body>Plain</body></html>", plain.data.bufferedReader().readText())

            // Settings reads useOrigin on every access, so this change takes effect without
            // restarting the activity.
            prefs("settings").edit().putBoolean("useOrigin", false).commit()
            val origin = client.shouldInterceptRequest(activity.webView, request(page))!!.data.bufferedReader().readText()
            // Without the reading layout, scripts are still stripped, but images are not
            // rewritten.
            assertFalse(origin.contains("<script>"))
            assertFalse(origin.contains("appnews_img"))
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0)
        }
    }

    @Test
    fun tappingAnImageOpensTheViewerThatBackCloses() {
        val activity = startDetail(url).get()
        // The activity registers local_obj on its WebView. showSource is invoked by reflection
        // with an index string and image urls.
        val localObj = shadowOf(activity.webView).getJavascriptInterface("local_obj")
        localObj.javaClass.getMethod("showSource", String::class.java, Array<String>::class.java)
            .invoke(localObj, "1", arrayOf("//localhost:1/1.jpg", "//localhost:1/2.jpg"))
        ShadowLooper.idleMainLooper()
        val viewer = activity.supportFragmentManager.findFragmentByTag("ShowImagesFragment")!!
        // The index string 1 opens the pager on the second image.
        assertEquals(1, (viewer.requireView() as ViewPager).currentItem)
        // Back closes the viewer before doing anything else.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        ShadowLooper.idleMainLooper()
        assertNull(activity.supportFragmentManager.findFragmentByTag("ShowImagesFragment"))
    }

    @Test
    fun eachVisitIsTracked() {
        startDetail(url).pause()
        // Pausing produces exactly one DetailTracker log line for the url.
        assertTrue(ShadowLog.getLogsForTag("DetailTracker").single().msg.startsWith("$url read for"))
    }
}
