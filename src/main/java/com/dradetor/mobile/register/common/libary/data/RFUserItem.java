package com.dradetor.mobile.register.common.libary.data;

/**
 * The patient of a refill (慢箋) query, filled by Gson from the "datas" object of the member
 * server's answers; field names are its JSON keys. birthdate is Gregorian yyyyMMdd.
 * popupMessage stays "" when the answer has none.
 */
public class RFUserItem {
   private String userid;
   private String birthdate;
   private String name;
   private String popupMessage = "";

   public RFUserItem() {

   }

   public String getUserid() {
      return userid;
   }

   public void setUserid(String userid) {
      this.userid = userid;
   }

   public String getBirthdate() {
      return birthdate;
   }

   public void setBirthdate(String birthdate) {
      this.birthdate = birthdate;
   }

   public String getName() {
      return name;
   }

   public String getPopupMessage() {
      return popupMessage;
   }
}
