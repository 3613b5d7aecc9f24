/*
 * Bundles a Date with two strings, dateString and showDate, all set once by the constructor into
 * final fields and read back through getters.
 */
package com.dradetor.mobile.register.common.libary.data;

import java.util.Date;

public class RFBookingDateItem {

   private final Date date;
   private final String dateString;
   private final String showDate;

   public RFBookingDateItem(Date date, String dateString, String showDate) {
      this.date = date;
      this.dateString = dateString;
      this.showDate = showDate;
   }

   public Date getDate() {
      return date;
   }

   public String getDateString() {
      return dateString;
   }

   public String getShowDate() {
      return showDate;
   }

}
