/*
 * Takes a search keyword and returns the news site's search url for it as an activity result,
 * under DetailActivity.BUNDLE_NEWS_URL.
 */
package app.ixsarex.ui.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.ixsarex.ui.detail.DetailActivity
import java.net.URLEncoder
import message.AppMsgUtils

/**
 * a keyword field; on submit it returns the news site's search page for the keyword
 */
class SearchActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(EditText(this).apply {
            hint = "搜尋新聞"
            setSingleLine()
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            // The action id is ignored, so any editor action submits. Returning true consumes the
            // action either way.
            setOnEditorActionListener { _, _, _ ->
                if (text.isBlank()) {
                    AppMsgUtils.showError(this@SearchActivity, "請輸入關鍵字")
                } else {
                    // URLEncoder writes the keyword's UTF-8 bytes as percent escapes and a space
                    // as a plus, so two words separated by a space come out joined by +.
                    val url = "https://www.ettoday.net/news_search/doSearch.php?keywords=" +
                        URLEncoder.encode(text.toString(), "UTF-8")
                    setResult(RESULT_OK, Intent().putExtra(DetailActivity.BUNDLE_NEWS_URL, url))
                    finish()
                }
                true
            }
        })
    }
}
