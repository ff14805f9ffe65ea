/*
 * Checks that parcelable news items come back unchanged through writeToParcel and CREATOR, and
 * that null strings in required fields throw.
 */
package app.ixsarex.model.data.usedview

import android.os.Parcel
import android.os.Parcelable
import app.ixsarex.model.data.usedview.news.NewsItem
import app.ixsarex.model.data.usedview.news.OnlyTextNewsItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewsItemsParcelTest {

    /**
     * Writes into a fresh parcel, rewinds it and reads one item back. Without setDataPosition(0),
     * reading would start after the written data.
     */
    private fun <T : Parcelable> Parcelable.Creator<T>.read(write: Parcel.() -> Unit): T {
        val parcel = Parcel.obtain()
        parcel.write()
        parcel.setDataPosition(0)
        return createFromParcel(parcel)
    }

    private fun <T : Parcelable> Parcelable.Creator<T>.roundTrip(item: T) = read { item.writeToParcel(this, 0) }

    @Test
    fun newsItemsComeBackEqual() {
        val live = LiveNewsItem("a", "b", "c", "d", "zh", "web", "t", "u", 3)
        assertEquals(live, LiveNewsItem.CREATOR.roundTrip(live))
        val news = NewsItem(null, null, 5L, "i.jpg", "t", "u", null, "m")
        assertEquals(news, NewsItem.CREATOR.roundTrip(news))
        // A set sourceName and updateTime must survive the round trip just as the nulls do.
        assertEquals(news.copy(sourceName = "s", updateTime = 9L), NewsItem.CREATOR.roundTrip(news.copy(sourceName = "s", updateTime = 9L)))
        val text = OnlyTextNewsItem(null, "icon", "t", "u", 9L, md5 = "m")
        assertEquals(text, OnlyTextNewsItem.CREATOR.roundTrip(text))
        // uploadTime and thumbnail are not parceled
        assertEquals(text, OnlyTextNewsItem.CREATOR.roundTrip(text.copy(uploadTime = 5L, thumbnail = "i.jpg")))
    }

    @Test(expected = NullPointerException::class)
    fun aNullStringOfALiveItemThrows() {
        // A null first string makes the creator throw NullPointerException.
        LiveNewsItem.CREATOR.read { writeString(null) }
    }

    @Test(expected = NullPointerException::class)
    fun aNullTitleOfANewsItemThrows() {
        // Two nulls, a long and a string read fine, and the null fifth string, the title, is what
        // throws.
        NewsItem.CREATOR.read { writeString(null); writeString(null); writeLong(1); writeString("i"); writeString(null) }
    }
}
