/*
 * Holds one news entry that implements NewsItemInfo and can be parceled. writeToParcel and the
 * CREATOR form a matched pair and must keep the same field order. The nullable updateTime is
 * encoded as a presence flag followed by its value.
 */
package app.ixsarex.model.data.usedview.news

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import feed.NewsItemInfo

@Keep
data class NewsItem(
    override val sourceName: String?,
    var sourceIconUrl: String?,
    override val uploadTime: Long,
    override val thumbnail: String,
    override val title: String,
    override val url: String,
    val updateTime: Long?,
    override val md5: String
) : Parcelable,
    NewsItemInfo {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(sourceName)
        out.writeString(sourceIconUrl)
        out.writeLong(uploadTime)
        out.writeString(thumbnail)
        out.writeString(title)
        out.writeString(url)
        // Parcel has no nullable long, so an int flag goes first. For example, null writes only 0,
        // while 1700 writes 1 and then 1700.
        if (updateTime == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(updateTime)
        }
        out.writeString(md5)
    }

    companion object CREATOR : Parcelable.Creator<NewsItem> {
        override fun createFromParcel(parcel: Parcel): NewsItem {
            // sourceName and sourceIconUrl are read without assertion because they may be null.
            // The updateTime argument reads the flag and reads a long only when the flag is
            // nonzero, mirroring writeToParcel.
            return NewsItem(
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<NewsItem?> {
            return arrayOfNulls(size)
        }
    }
}
