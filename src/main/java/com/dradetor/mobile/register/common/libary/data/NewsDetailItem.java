/*
 * Carries the four text parts of one news page between Android components as a Parcelable.
 * Instances start blank from the no-argument constructor and are filled by the setters.
 * writeToParcel writes title, department, date and text in that order, and CREATOR rebuilds a copy
 * through the private Parcel constructor.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parts of one news page: title, issuing department, date and the text.
 */
public class NewsDetailItem implements Parcelable {
   private String releaseTitle;
   private String releaseDept;
   private String releaseDate;
   private String releaseMemo;

   public NewsDetailItem() {

   }

   /**
    * The four reads mirror the four writes one for one, so a new field must be added at the same
    * place in both methods.
    */
   private NewsDetailItem(Parcel in) {
      releaseTitle = in.readString();
      releaseDept = in.readString();
      releaseDate = in.readString();
      releaseMemo = in.readString();
   }

   public void setReleaseTitle(String releaseTitle) {
      this.releaseTitle = releaseTitle;
   }

   public void setReleaseDept(String releaseDept) {
      this.releaseDept = releaseDept;
   }

   public void setReleaseDate(String releaseDate) {
      this.releaseDate = releaseDate;
   }

   public void setReleaseMemo(String releaseMemo) {
      this.releaseMemo = releaseMemo;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(releaseTitle);
      dest.writeString(releaseDept);
      dest.writeString(releaseDate);
      dest.writeString(releaseMemo);
   }

   public static final Parcelable.Creator<NewsDetailItem> CREATOR = new Parcelable.Creator<NewsDetailItem>() {
      @Override
      public NewsDetailItem createFromParcel(Parcel in) {
         return new NewsDetailItem(in);
      }

      @Override
      public NewsDetailItem[] newArray(int size) {
         return new NewsDetailItem[size];
      }
   };
}
