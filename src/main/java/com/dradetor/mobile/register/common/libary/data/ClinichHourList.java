/*
 * A Parcelable record of one doctor's schedule entry: department number, doctor ID and name,
 * weekday, day-time slot, room number and name, and department name. writeToParcel and the private
 * Parcel constructor must keep the same eight-value order for instances to survive a Parcel round
 * trip. toString gives a comma-joined summary of the entry.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ClinichHourList implements Parcelable {

   private int deptNo;
   private String docID;
   private int weekDay;
   private int dayTime;
   private int roomNO;
   private String roomName;
   private String docName;
   private String deptName;

   /**
    * Leaves out deptName, so the output has seven comma-separated values, and unset strings print
    * as "null".
    */
   @Override
   public String toString() {
      StringBuilder sBuilder = new StringBuilder();
      sBuilder.append(deptNo).append(",");
      sBuilder.append(docID).append(",");
      sBuilder.append(weekDay).append(",");
      sBuilder.append(dayTime).append(",");
      sBuilder.append(roomNO).append(",");
      sBuilder.append(roomName).append(",");
      sBuilder.append(docName);
      return sBuilder.toString();
   }

   public ClinichHourList(){

   }
   public void setDeptNo(int deptNo){
      this.deptNo = deptNo;
   }
   public int getDeptNo(){
      return this.deptNo;
   }
   public void setDocID(String docID){
      this.docID = docID;
   }
   public String getDocID(){
      return this.docID;
   }
   public void setWeekDay(int weekDay){
      this.weekDay = weekDay;
   }
   public int getWeekDay(){
      return this.weekDay;
   }
   public void setDayTime(int dayTime){
      this.dayTime = dayTime;
   }
   public int getDayTime(){
      return this.dayTime;
   }
   public void setRoomNO(int roomNO){
      this.roomNO = roomNO;
   }
   public int getRoomNO(){
      return this.roomNO;
   }
   public void setDocName(String docName){
      this.docName = docName;
   }
   public String getDocName(){
      return this.docName;
   }


   @Override
   public int describeContents() {
      return 0;
   }

   public String getRoomName() {
      return roomName;
   }

   public void setRoomName(String roomName) {
      this.roomName = roomName;
   }

   /**
    * The order must match the Parcel constructor exactly (int, String, int, int, int, String,
    * String, String), and a new field has to be appended in both places.
    */
   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(deptNo);
      dest.writeString(docID);
      dest.writeInt(weekDay);
      dest.writeInt(dayTime);
      dest.writeInt(roomNO);
      dest.writeString(roomName);
      dest.writeString(docName);
      dest.writeString(deptName);
   }
   public static final Creator<ClinichHourList> CREATOR = new Creator<ClinichHourList>() {
      @Override
      public ClinichHourList createFromParcel(Parcel in) {
         return new ClinichHourList(in);
      }

      @Override
      public ClinichHourList[] newArray(int size) {
         return new ClinichHourList[size];
      }
   };

   /**
    * Reached only through CREATOR when Android rebuilds an instance from a Parcel.
    */
   private ClinichHourList(Parcel in) {
      deptNo = in.readInt();
      docID = in.readString();
      weekDay = in.readInt();
      dayTime = in.readInt();
      roomNO = in.readInt();
      roomName = in.readString();
      docName = in.readString();
      deptName = in.readString();
   }

   public String getDeptName() {
      return deptName;
   }

   public void setDeptName(String deptName) {
      this.deptName = deptName;
   }
}
