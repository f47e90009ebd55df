/*
 * Parcelable wrapper for a response holding a list of Kinds. The secondary constructor reads
 * fields back in the exact order writeToParcel writes them.
 */
package com.melvira.www.main.home.model

import android.os.Parcel
import android.os.Parcelable

data class HotItemBean(
    val code: String?,
    val `data`: List<Kinds>,
    val message: String?,
    val success: Boolean
):Parcelable {
    /**
     * The read order (string, typed list, string, byte) must match writeToParcel, or each field
     * gets the wrong bytes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.createTypedArrayList(Kinds.CREATOR) as List<Kinds>,
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeTypedList(data)
        parcel.writeString(message)
        // Stored as a single byte; the constructor reads any nonzero byte as true.
        parcel.writeByte(if (success) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a companion named CREATOR when rebuilding the object from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<HotItemBean> {
        override fun createFromParcel(parcel: Parcel): HotItemBean {
            return HotItemBean(parcel)
        }

        override fun newArray(size: Int): Array<HotItemBean?> {
            return arrayOfNulls(size)
        }
    }
}
