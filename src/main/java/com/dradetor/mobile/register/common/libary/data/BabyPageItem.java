package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A page of the baby picture list. GetBabyList keeps a list of them that nothing fills, so it
 * carries no data.
 */
public class BabyPageItem implements Parcelable {

   public BabyPageItem() {

   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
   }

   public static final Parcelable.Creator<BabyPageItem> CREATOR = new Parcelable.Creator<BabyPageItem>() {
      @Override
      public BabyPageItem createFromParcel(Parcel in) {
         return new BabyPageItem();
      }

      @Override
      public BabyPageItem[] newArray(int size) {
         return new BabyPageItem[size];
      }
   };
}
