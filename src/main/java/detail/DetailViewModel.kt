/*
 * Holds the detail screen's back and forward flags and the page identity. Favorites and history
 * are kept in SharedPreferences files named per signed-in account. The page url starts from the
 * saved arguments and is replaced by addBrowsingHistory, which also supplies the title a favorite
 * stores. Settings are fetched from SettingManager on every access.
 */
package detail

import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.ixsarex.model.data.usedview.news.NewsItem
import crypto.md5
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.json.JSONObject
import setting.SettingManager
import user.UserManager

/**
 * the article screen's state; [state] holds the screen's DetailActivityArgs
 */
class DetailViewModel(application: Application, private val state: SavedStateHandle) :
    AndroidViewModel(application), CoroutineScope by MainScope() {

    val canGoPreviousPage = MutableLiveData(false)
    val canGoForwardPage = MutableLiveData(false)

    private val settings get() = SettingManager.getInstance().getSettings()
    /**
     * Until addBrowsingHistory runs, favorites refer to the argument url with an empty title.
     */
    private var pageUrl = state.get<String>("url").orEmpty()
    private var pageTitle = ""
    private val favorite = MutableLiveData<Boolean>()

    fun onGetGoHomePosition() = settings.goHomePosition

    fun onSetGoHomePosition(x: Float, y: Float) {
        settings.goHomePosition = x to y
    }

    fun isOpenNewsPush() = settings.newsPush

    fun bindWebViewTextZoom(block: LiveData<Int>.() -> Unit) = settings.textZoom.block()

    /**
     * Re-reads the store on each call and sets the value immediately, so it must run on the main
     * thread.
     */
    fun isFavorite(): LiveData<Boolean> = favorite.apply { value = store("favorites").contains(pageUrl.md5()) }

    fun addFavoriteStatus(context: Context) {
        val news = NewsItem(
            state["sourceName"], null, state["publishTime"] ?: 0L, state["image"] ?: "",
            pageTitle, pageUrl, null, pageUrl.md5()
        )
        val json = JSONObject(mapOf("sourceName" to news.sourceName, "uploadTime" to news.uploadTime,
            "thumbnail" to news.thumbnail, "title" to news.title, "url" to news.url))
        // The favorite is stored under the url's md5, the same key that isFavorite and
        // removeFavoriteStatus use.
        store("favorites").edit().putString(news.md5, json.toString()).apply()
        favorite.value = true
        Toast.makeText(context, "已加入收藏", Toast.LENGTH_SHORT).show()
    }

    fun removeFavoriteStatus() {
        store("favorites").edit().remove(pageUrl.md5()).apply()
        favorite.value = false
    }

    /**
     * records the page in the signed-in user's browsing history; it is also the page a favorite is made of
     */
    fun addBrowsingHistory(url: String, title: String, sourceName: String?) {
        pageUrl = url
        pageTitle = title
        val json = JSONObject(mapOf("title" to title, "sourceName" to sourceName, "time" to System.currentTimeMillis()))
        // History is keyed by the url itself, so a revisit overwrites the entry with a new time.
        store("history").edit().putString(url, json.toString()).apply()
    }

    /**
     * With no account signed in, the file name ends in null, for example history_null.
     */
    private fun store(name: String) = getApplication<Application>()
        .getSharedPreferences("${name}_${UserManager.getInstance().account}", Context.MODE_PRIVATE)

    override fun onCleared() {
        // Cancels the coroutines started in this scope when the ViewModel is discarded.
        cancel()
    }
}
