/*
 * One ad, as a Parcelable that holds only its mipmap name, so lists of ads can travel in Intent
 * extras. writeToParcel and CREATOR must read and write the fields in the same order.
 */
package com.dradetor.mobile.register.common.libary.adhelper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ad: the name of its picture among the app's mipmaps (e.g. "home1401").
 */
public class ADItem implements Parcelable {
    private final String imageName;

    public ADItem(String imageName) {
        this.imageName = imageName;
    }

    public String getImageName() {
        return imageName;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This single string is the whole parcel; createFromParcel reads it back from the same
        // position.
        dest.writeString(imageName);
    }

    public static final Creator<ADItem> CREATOR = new Creator<ADItem>() {
        @Override
        public ADItem createFromParcel(Parcel in) {
            return new ADItem(in.readString());
        }

        @Override
        public ADItem[] newArray(int size) {
            return new ADItem[size];
        }
    };
}
