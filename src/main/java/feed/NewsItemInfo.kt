/*
 * Read-only fields a news item exposes, down to its md5 key.
 */
package feed

interface NewsItemInfo {
    val sourceName: String?
    val uploadTime: Long
    val thumbnail: String?
    val title: String
    val url: String
    val md5: String
}
