/*
 * Carries one baby picture entry between Android components as a Parcelable. writeToParcel writes
 * name then pictureURL, and CREATOR rebuilds an item through the private Parcel constructor, which
 * reads them back in that same order.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One baby picture: the baby's name and the picture address.
 */
public class BabyItem implements Parcelable {
   private String name;
   private String pictureURL;

   public BabyItem() {

   }

   /**
    * Swapping these two reads would put the address into name and the name into pictureURL.
    */
   private BabyItem(Parcel in) {
      name = in.readString();
      pictureURL = in.readString();
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setPictureURL(String pictureURL) {
      this.pictureURL = pictureURL;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(name);
      dest.writeString(pictureURL);
   }

   public static final Parcelable.Creator<BabyItem> CREATOR = new Parcelable.Creator<BabyItem>() {
      @Override
      public BabyItem createFromParcel(Parcel in) {
         return new BabyItem(in);
      }

      @Override
      public BabyItem[] newArray(int size) {
         return new BabyItem[size];
      }
   };
}
