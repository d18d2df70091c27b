package app.target

import android.os.Parcel
import android.os.Parcelable

/**
 * One option of the game's target select: its text, its CSS colour, its form value and whether it
 * is the selected one.
 */
class TargetOption(val text: String, val color: String, val value: String, var selected: Boolean) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(color)
        parcel.writeString(value)
        parcel.writeInt(if (selected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TargetOption> {
            override fun createFromParcel(parcel: Parcel): TargetOption = TargetOption(
                    parcel.readString().orEmpty(),
                    parcel.readString().orEmpty(),
                    parcel.readString().orEmpty(),
                    parcel.readInt() != 0)

            override fun newArray(size: Int): Array<TargetOption?> = arrayOfNulls(size)
        }
    }
}
