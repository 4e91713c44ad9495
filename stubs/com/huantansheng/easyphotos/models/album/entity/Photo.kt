/*
 * Stand-in for EasyPhotos' picked photo: its file path.
 */
package com.huantansheng.easyphotos.models.album.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Holds only the path, the one string parcelled and read back.
 */
class Photo(val path: String) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(path)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Photo> {
            override fun createFromParcel(source: Parcel) = Photo(source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<Photo>(size)
        }
    }
}
