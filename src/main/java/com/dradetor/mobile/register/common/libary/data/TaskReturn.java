/*
 * Holds what one request brought back: the HTTP status code, the body text, the tag copied from
 * the matching TaskParams so that a caller with several requests can tell the answers apart, and
 * any cookie. Values are set one at a time without checks, and responseCode and tag read 0 until
 * they are set.
 */
package com.dradetor.mobile.register.common.libary.data;

/**
 * Answer of a NetworkHelper call. cookieString is null when the server set no cookie.
 */
public class TaskReturn {
   private int responseCode;
   private String responseMessage;
   private int tag;
   private String cookieString;

   public int getResponseCode() {
      return responseCode;
   }

   public void setResponseCode(int responseCode) {
      this.responseCode = responseCode;
   }

   public String getResponseMessage() {
      return responseMessage;
   }

   public void setResponseMessage(String responseMessage) {
      this.responseMessage = responseMessage;
   }

   public int getTag() {
      return tag;
   }

   public void setTag(int tag) {
      this.tag = tag;
   }

   public String getCookieString() {
      return cookieString;
   }

   public void setCookieString(String cookieString) {
      this.cookieString = cookieString;
   }
}
