/*
 * Holds a weekday, start and end strings, and a maximum count, all exposed through getters only.
 */
package com.dradetor.mobile.register.common.libary.data;

public class RFBookingBarrier {

   public int getWeekday() {
      return weekday;
   }

   public String getStart() {
      return start;
   }

   public String getEnd() {
      return end;
   }

   public int getMax() {
      return max;
   }

   private int weekday;
   private String start;
   private String end;
   private int max;
}
