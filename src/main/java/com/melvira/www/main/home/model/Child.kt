/*
 * Holds one app entry's images, links, name, introduction, score and id, and passes it between
 * Android components as a Parcelable. writeToParcel writes the fields in one fixed order. The
 * secondary constructor reads them back in that same order, and CREATOR rebuilds instances through
 * it.
 */
package com.melvira.www.main.home.model

import android.os.Parcel
import android.os.Parcelable

data class Child(
    val app_img: String?,
    val app_introduction: String?,
    val app_introduction_url: String?,
    val app_name: String?,
    val app_proxy_url: String?,
    val app_url: String?,
    val avg_score: Double,
    val id: Int,
    val imgpath: String?,
    val introduction_proxy_url: String?
) :Parcelable {
    /**
     * Reads six strings, a double, an int, then two strings, matching writeToParcel exactly; any
     * reordering shifts values into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(app_img)
        parcel.writeString(app_introduction)
        parcel.writeString(app_introduction_url)
        parcel.writeString(app_name)
        parcel.writeString(app_proxy_url)
        parcel.writeString(app_url)
        parcel.writeDouble(avg_score)
        parcel.writeInt(id)
        parcel.writeString(imgpath)
        parcel.writeString(introduction_proxy_url)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this object by the name CREATOR when unparcelling Child values.
     */
    companion object CREATOR : Parcelable.Creator<Child> {
        override fun createFromParcel(parcel: Parcel): Child {
            return Child(parcel)
        }

        override fun newArray(size: Int): Array<Child?> {
            return arrayOfNulls(size)
        }
    }
}
