/*
 * One news-list row that travels between Android components as a Parcelable, with a getter and a
 * setter for each of its three strings. writeToParcel writes title, dateString and urlString in
 * that order, and CREATOR hands the parcel to the private constructor, which reads them back in
 * the same order.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a news list: title, date text and the link of the article.
 */
public class NewsItem implements Parcelable {
   private String title;
   /**
    * Kept as the text it is given; nothing here parses or checks it as a date.
    */
   private String dateString;
   private String urlString;

   public NewsItem() {

   }

   private NewsItem(Parcel in) {
      title = in.readString();
      dateString = in.readString();
      urlString = in.readString();
   }

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public String getDateString() {
      return dateString;
   }

   public void setDateString(String dateString) {
      this.dateString = dateString;
   }

   public String getUrlString() {
      return urlString;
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
      dest.writeString(dateString);
      dest.writeString(urlString);
   }

   /**
    * Android finds this public static field by the name CREATOR when unparceling; newArray returns
    * an array filled with nulls.
    */
   public static final Parcelable.Creator<NewsItem> CREATOR = new Parcelable.Creator<NewsItem>() {
      @Override
      public NewsItem createFromParcel(Parcel in) {
         return new NewsItem(in);
      }

      @Override
      public NewsItem[] newArray(int size) {
         return new NewsItem[size];
      }
   };
}
