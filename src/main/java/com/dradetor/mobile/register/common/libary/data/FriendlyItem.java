/*
 * Carries one friendly link between Android components as a Parcelable. writeToParcel writes title
 * then urlString, and CREATOR rebuilds an item through the private Parcel constructor, which reads
 * in that order. Items start blank and are filled with the two setters.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One friendly link: its title and address.
 */
public class FriendlyItem implements Parcelable {
   private String title;
   private String urlString;

   public FriendlyItem() {

   }

   /**
    * Reads must follow the write order; either field may be null, because writeString and
    * readString carry nulls.
    */
   private FriendlyItem(Parcel in) {
      title = in.readString();
      urlString = in.readString();
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public void setUrlString(String urlString) {
      this.urlString = urlString;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(title);
      dest.writeString(urlString);
   }

   public static final Parcelable.Creator<FriendlyItem> CREATOR = new Parcelable.Creator<FriendlyItem>() {
      @Override
      public FriendlyItem createFromParcel(Parcel in) {
         return new FriendlyItem(in);
      }

      @Override
      public FriendlyItem[] newArray(int size) {
         return new FriendlyItem[size];
      }
   };
}
