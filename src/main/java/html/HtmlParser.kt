package html

import org.jsoup.Jsoup
import org.jsoup.nodes.Document

object HtmlParser {
    fun parse(html: String): Document = Jsoup.parse(html)
}
