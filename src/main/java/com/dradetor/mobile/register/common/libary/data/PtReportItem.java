/*
 * Holds one lab result as plain strings filled through setters; nothing here parses or checks any
 * value. ReportHelper looks up code in its lab-item map, dropping results whose code is not there,
 * and cuts checkTime down to a date.
 */
package com.dradetor.mobile.register.common.libary.data;

/**
 * One ItemResult of a patient's lab report: the Code, DataType and ParentCode attributes and the
 * child tags. checkTime starts with yyyyMMdd.
 */
public class PtReportItem {
   private String code;
   private String dataType;
   private String parentCode;
   private String name;
   private String value;
   private String unit;
   private String isNormal;
   /**
    * ReportHelper takes the first eight characters and turns yyyyMMdd into yyyy/MM/dd, so a null
    * value or one shorter than eight characters makes its report parse fail.
    */
   private String checkTime;
   /**
    * The normal and danger bounds stay text; any comparison with value is done by the code that
    * reads them.
    */
   private String normalUpper;
   private String normalDown;
   private String dangerUpper;
   private String dangerDown;

   public String getCode() {
      return code;
   }

   public void setCode(String code) {
      this.code = code;
   }

   public void setDataType(String dataType) {
      this.dataType = dataType;
   }

   public void setParentCode(String parentCode) {
      this.parentCode = parentCode;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }

   public void setUnit(String unit) {
      this.unit = unit;
   }

   public String getIsNormal() {
      return isNormal;
   }

   public void setIsNormal(String isNormal) {
      this.isNormal = isNormal;
   }

   public String getCheckTime() {
      return checkTime;
   }

   public void setCheckTime(String checkTime) {
      this.checkTime = checkTime;
   }

   public String getNormalUpper() {
      return normalUpper;
   }

   public void setNormalUpper(String normalUpper) {
      this.normalUpper = normalUpper;
   }

   public String getNormalDown() {
      return normalDown;
   }

   public void setNormalDown(String normalDown) {
      this.normalDown = normalDown;
   }

   public void setDangerUpper(String dangerUpper) {
      this.dangerUpper = dangerUpper;
   }

   public void setDangerDown(String dangerDown) {
      this.dangerDown = dangerDown;
   }
}
