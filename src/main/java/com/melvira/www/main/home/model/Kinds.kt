/*
 * Holds a group's name, id and Child list, made Parcelable so it can travel between Android
 * components.
 */
package com.melvira.www.main.home.model

import android.os.Parcel
import android.os.Parcelable

data class Kinds(
    val child: List<Child>,
    val groupname: String?,
    val id: Int
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them (list, then name, then id), so
     * changing one order without the other misreads the parcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(Child) as List<Child>,
        parcel.readString(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(child)
        parcel.writeString(groupname)
        parcel.writeInt(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Kinds> {
        override fun createFromParcel(parcel: Parcel): Kinds {
            return Kinds(parcel)
        }

        override fun newArray(size: Int): Array<Kinds?> {
            return arrayOfNulls(size)
        }
    }
}
