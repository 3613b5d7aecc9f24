package com.dradetor.mobile.register.common.libary.data;

import java.util.HashMap;

/**
 * One request for NetworkHelper. params and header start empty, so callers may put into them
 * directly. tag comes back unchanged in the TaskReturn.
 */
public class TaskParams {
   private String urlString;
   private int tag;
   private HashMap<String, String> params = new HashMap<>();
   private HashMap<String, String> header = new HashMap<>();

   public TaskParams() {

   }

   public String getUrlString() {
      return urlString;
   }

   public void setUrlString(String urlString) {
      this.urlString = urlString;
   }

   public int getTag() {
      return tag;
   }

   public void setTag(int tag) {
      this.tag = tag;
   }

   public HashMap<String, String> getParams() {
      return params;
   }

   public void setParams(HashMap<String, String> params) {
      this.params = params;
   }

   public HashMap<String, String> getHeader() {
      return header;
   }
}
