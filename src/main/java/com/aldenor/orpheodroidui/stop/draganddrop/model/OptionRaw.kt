package com.aldenor.orpheodroidui.stop.draganddrop.model

import android.os.Parcel
import android.os.Parcelable

/** The saved state of an option: the index of its answer (-1 for none) and whether it is right. */
class OptionRaw(val answerIndex: Int, val isRight: Boolean) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(answerIndex)
        parcel.writeInt(if (isRight) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<OptionRaw> {
        override fun createFromParcel(parcel: Parcel) = OptionRaw(parcel.readInt(), parcel.readInt() == 1)

        override fun newArray(size: Int) = arrayOfNulls<OptionRaw>(size)
    }
}
