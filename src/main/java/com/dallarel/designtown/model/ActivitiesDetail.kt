/*
 * Holds one activity's details as Gson maps them from the JSON keys in the annotations, and can be
 * written to and read back from an Android Parcel. The Parcel constructor and writeToParcel must
 * handle the twelve fields in the same order and types. CREATOR rebuilds instances through that
 * constructor.
 */
package com.dallarel.designtown.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ActivitiesDetail(
    @SerializedName("activity_id")
    var activityId: Long,

    @SerializedName("activity_title")
    var activityTitle: String,


    @SerializedName("activity_hits")
    var activityHits: Int,


    @SerializedName("sign_up_start_time")
    var signUpStartTime: String,

    @SerializedName("sign_up_end_time")
    var signUpEndTime: String,

    @SerializedName("activity_address")
    var activityAddress: String,

    @SerializedName("activity_start_time")
    var activityStartTime: String,

    @SerializedName("activity_end_time")
    var activityEndTime: String,

    @SerializedName("published_time")
    var publishedTime: String,

    @SerializedName("activity_content")
    var activityContent: String,


    @SerializedName("activity_image")
    var activityImage: String,


    @SerializedName("status_text")
    var statusText: String

) : Parcelable {
    /**
     * Reads values back in exactly the order writeToParcel wrote them: a Long first, an Int third,
     * Strings elsewhere. One swapped read shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * Adding, removing or reordering a write here needs the same change in the Parcel constructor,
     * or reading the parcel goes wrong.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(activityId)
        parcel.writeString(activityTitle)
        parcel.writeInt(activityHits)
        parcel.writeString(signUpStartTime)
        parcel.writeString(signUpEndTime)
        parcel.writeString(activityAddress)
        parcel.writeString(activityStartTime)
        parcel.writeString(activityEndTime)
        parcel.writeString(publishedTime)
        parcel.writeString(activityContent)
        parcel.writeString(activityImage)
        parcel.writeString(statusText)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks this object up by the name CREATOR. newArray returns an all-null array of the
     * requested size.
     */
    companion object CREATOR : Parcelable.Creator<ActivitiesDetail> {
        override fun createFromParcel(parcel: Parcel): ActivitiesDetail {
            return ActivitiesDetail(parcel)
        }

        override fun newArray(size: Int): Array<ActivitiesDetail?> {
            return arrayOfNulls(size)
        }
    }


}
