/*
 * Carries one live stream entry (account, names, image links, language, platform, title, URL name
 * and viewer count) as a Parcelable so it can be passed between Android components. writeToParcel
 * and the CREATOR must keep the same field order.
 */
package app.ixsarex.model.data.usedview

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class LiveNewsItem(
    val account: String,
    val displayName: String,
    val imageUrl: String,
    val userPicture: String,
    val language: String,
    val platform: String,
    val title: String,
    val urlName: String,
    val viewers: Int
) : Parcelable {
    // UI selection state; not part of equality and not parceled
    var isSelected = false

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the eight strings in constructor order and then viewers. createFromParcel reads them
     * back by position, so adding or reordering a field needs the same change in both methods.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(account)
        out.writeString(displayName)
        out.writeString(imageUrl)
        out.writeString(userPicture)
        out.writeString(language)
        out.writeString(platform)
        out.writeString(title)
        out.writeString(urlName)
        out.writeInt(viewers)
    }

    companion object CREATOR : Parcelable.Creator<LiveNewsItem> {
        override fun createFromParcel(parcel: Parcel): LiveNewsItem {
            // Each string is asserted non-null, which holds for data from writeToParcel because
            // every string it writes is a non-null property.
            return LiveNewsItem(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<LiveNewsItem?> {
            return arrayOfNulls(size)
        }
    }
}
