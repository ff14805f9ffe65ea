/*
 * Holds a text-only news entry that implements NewsItemInfo and can be parceled. uploadTime and
 * thumbnail have defaults, so only the other six values travel through the Parcel, and the writer
 * and the CREATOR must keep them in the same order.
 */
package app.ixsarex.model.data.usedview.news

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import feed.NewsItemInfo

@Keep
data class OnlyTextNewsItem(
    override val sourceName: String?,
    var sourceIconUrl: String?,
    override val title: String,
    override val url: String,
    val updateTime: Long?,
    override val uploadTime: Long = 0,
    override val thumbnail: String? = "",
    override val md5: String
) : Parcelable, NewsItemInfo {

    override fun describeContents(): Int {
        return 0
    }

    // uploadTime and thumbnail are not parceled; they fall back to their defaults
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(sourceName)
        out.writeString(sourceIconUrl)
        out.writeString(title)
        out.writeString(url)
        // A 0 flag marks a null updateTime. Otherwise 1 is followed by the long, which
        // createFromParcel reads only when the flag is nonzero.
        if (updateTime == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(updateTime)
        }
        out.writeString(md5)
    }

    companion object CREATOR : Parcelable.Creator<OnlyTextNewsItem> {
        override fun createFromParcel(parcel: Parcel): OnlyTextNewsItem {
            // md5 is passed by name because the defaulted uploadTime and thumbnail come before it,
            // so the rebuilt object has uploadTime 0 and thumbnail "".
            return OnlyTextNewsItem(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else parcel.readLong(),
                md5 = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<OnlyTextNewsItem?> {
            return arrayOfNulls(size)
        }
    }
}
