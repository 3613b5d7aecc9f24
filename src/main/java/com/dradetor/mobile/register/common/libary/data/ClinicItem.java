/*
 * Holds one clinic session or booking (date, weekday, department, room, doctor, session slot,
 * queue and reminder numbers) and converts it between several text formats. Instances come from a
 * RegItem, from a Parcel, or from '#'-separated strings in two different layouts, and pares
 * refills an existing instance from a comma-separated string. toRemindString writes the '#' record
 * that the (String, Boolean) constructor reads back. Other methods build numeric and string keys,
 * a comma-separated remote message, and display sentences that index CommandPool.timeList by time.
 * The year may be held in ROC form (Western minus 1911) or as a four-digit Western year, and
 * several formatters branch on which.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradetor.mobile.register.common.libary.CommandPool;

import java.util.Locale;

public class ClinicItem implements Parcelable, Comparable<ClinicItem> {


   public ClinicItem(){

   }
   /**
    * CLINIC_DATE must be an eight-digit yyyyMMdd string: characters 0–3 minus 1911 become year
    * (ROC form), 4–5 become month and 6–7 become day. WEEK must parse to 0–7 to index the week
    * array, and 0 gives an empty name. Any unparseable number throws NumberFormatException.
    */
   public ClinicItem(RegItem regItem) {
      String week[] = {"", "星期一","星期二","星期三","星期四","星期五","星期六", "星期日"};
      year = Integer.parseInt(regItem.getCLINIC_DATE().substring(0,4))-1911;
      month = Integer.parseInt(regItem.getCLINIC_DATE().substring(4,6));
      day = Integer.parseInt(regItem.getCLINIC_DATE().substring(6,8));
      weekday = Integer.parseInt(regItem.getWEEK());
      weekDayName = week[Integer.parseInt(regItem.getWEEK())];
      deptName = regItem.getCLINIC_NAME();
      deptID = regItem.getDIV_NO();
      // Makes time zero-based, so CLINIC_APN 1 becomes slot 0, the index later used into
      // CommandPool.timeList.
      time = Integer.parseInt(regItem.getCLINIC_APN()) - 1;
      status = 0;
      roomName = regItem.getCLINIC_NO();
      roomID = regItem.getCLINIC_NO();
      docName = regItem.getDOCTOR_NAME();
      title = "";
      registerNo = Integer.parseInt(regItem.getVIEW_NO());
      // The reminder number is five below the queue number: VIEW_NO 12 gives 7, VIEW_NO 3 gives
      // -2, which is raised to 1, and VIEW_NO 5 gives 0, which is kept.
      remindNo = registerNo - 5;
      if(remindNo<0)
         remindNo = 1;

   }
   /**
    * Reads the 22 values in exactly the order writeToParcel writes them, so a change to either
    * method must be mirrored in the other.
    */
   private ClinicItem(Parcel in) {

      year = in.readInt();
      month = in.readInt();
      day = in.readInt();
      weekday = in.readInt();
      time = in.readInt();
      status = in.readInt();
      registerNo = in.readInt();
      remindNo = in.readInt();
      weekDayName = in.readString();
      deptName = in.readString();
      deptID = in.readString();
      memo = in.readString();
      roomID = in.readString();
      roomName = in.readString();
      docName = in.readString();
      docID = in.readString();
      urlString = in.readString();
      title = in.readString();
      remindTime = in.readString();
      tokenString = in.readString();
      clinidID = in.readInt();
      consultingHour = in.readString();
   }

   public static final Creator<ClinicItem> CREATOR = new Creator<ClinicItem>() {
      @Override
      public ClinicItem createFromParcel(Parcel in) {
         return new ClinicItem(in);
      }

      @Override
      public ClinicItem[] newArray(int size) {
         return new ClinicItem[size];
      }
   };

   public static Creator<ClinicItem> getCreator() {
      return CREATOR;
   }
   /**
    * Returns true whenever Double.parseDouble accepts the string, so decimals, signs and exponent
    * forms such as "1e3" count as numeric. Only NumberFormatException is caught.
    */
   public static boolean isNumeric(String str){
      try{
         Double.parseDouble(str);

      }catch(NumberFormatException nfe){
         return false;
      }
      return true;
   }
   /**
    * Builds the sort key used by compareTo, for example time 2 with deptID "05" gives "2-05".
    */
   public String toComparatorString(){
      StringBuilder sBuilder = new  StringBuilder();
      sBuilder.append(time).append("-");
      sBuilder.append(deptID);
      return sBuilder.toString();
   }
   /**
    * Joins all 22 fields with '#' in the Parcel order, and unset strings appear as "null".
    */
   public String toString(){
      StringBuilder sBuilder = new  StringBuilder();
      sBuilder.append(year).append("#");
      sBuilder.append(month).append("#");
      sBuilder.append(day).append("#");
      sBuilder.append(weekday).append("#");
      sBuilder.append(time).append("#");
      sBuilder.append(status).append("#");
      sBuilder.append(registerNo).append("#");
      sBuilder.append(remindNo).append("#");
      sBuilder.append(weekDayName).append("#");
      sBuilder.append(deptName).append("#");
      sBuilder.append(deptID).append("#");
      sBuilder.append(memo).append("#");
      sBuilder.append(roomID).append("#");
      sBuilder.append(roomName).append("#");
      sBuilder.append(docName).append("#");
      sBuilder.append(docID).append("#");
      sBuilder.append(urlString).append("#");
      sBuilder.append(title).append("#");
      sBuilder.append(remindTime).append("#");
      sBuilder.append(tokenString).append("#");
      sBuilder.append(clinidID).append("#");
      sBuilder.append(consultingHour);
      return sBuilder.toString();
   }
   /**
    * Overwrites this instance from 22 comma-separated fields in the writeToParcel order and
    * returns this for chaining. Fields 0–7 and 20 must be integers. split drops trailing empty
    * strings, so an empty final field leaves fewer than 22 entries and throws
    * ArrayIndexOutOfBoundsException.
    */
   public ClinicItem pares(String para){
      String params[]= para.split(",");
      year = Integer.parseInt(params[0]);
      month = Integer.parseInt(params[1]);
      day = Integer.parseInt(params[2]);
      weekday = Integer.parseInt(params[3]);
      time = Integer.parseInt(params[4]);
      status = Integer.parseInt(params[5]);
      registerNo = Integer.parseInt(params[6]);
      remindNo = Integer.parseInt(params[7]);
      weekDayName = params[8];
      deptName = params[9];
      deptID = params[10];
      memo = params[11];
      roomID = params[12];
      roomName = params[13];
      docName = params[14];
      docID = params[15];
      urlString = params[16];
      title = params[17];
      remindTime = params[18];
      tokenString = params[19];
      clinidID = Integer.parseInt(params[20]);
      consultingHour = params[21];

      return this;
   }

   /**
    * Reads the 17-field '#' record that toRemindString writes, field for field, so the two must
    * change together. roomName, status, title, docID and consultingHour are absent from that
    * record and keep their defaults.
    */
   public ClinicItem(String para, Boolean remind){
      String params[]= para.split("#");
      year = Integer.parseInt(params[0]);
      month = Integer.parseInt(params[1]);
      day = Integer.parseInt(params[2]);
      weekday = Integer.parseInt(params[3]);
      weekDayName = params[4];
      deptName = params[5];
      deptID = params[6];
      time = Integer.parseInt(params[7]);
      memo = params[8];
      roomID = params[9];
      docName = params[10];
      urlString = params[11];
      registerNo = Integer.parseInt(params[12]);
      remindNo = Integer.parseInt(params[13]);
      remindTime = params[14];
      tokenString = params[15];
      clinidID = Integer.parseInt(params[16]);
   }
   /**
    * Reads a different '#' layout of 14 or 15 fields. Index 8 is the status, 9 the room name, 10
    * the room ID, 11 the doctor, 12 the title and 13 the URL. The optional 14th field is the
    * consulting hour, which defaults to an empty string.
    */
   public ClinicItem(String para){
      String params[]= para.split("#");
      year = Integer.parseInt(params[0]);
      month = Integer.parseInt(params[1]);
      day = Integer.parseInt(params[2]);
      weekday = Integer.parseInt(params[3]);
      weekDayName = params[4];
      // Keeps only the text before the first '(', so "Dept(2)" becomes "Dept", and a name with no
      // '(' is kept whole.
      deptName = params[5].split("\\(")[0];
      deptID = params[6];
      time = Integer.parseInt(params[7]);
      setStatus(Integer.parseInt(params[8]));
      setRoomName(params[9]);
      roomID = params[10];
      docName = params[11];
      title = params[12];
      urlString = params[13];
      if(params.length>14)
      consultingHour = params[14];
      else
         consultingHour = "";
   }
   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(year);
      dest.writeInt(month);
      dest.writeInt(day);
      dest.writeInt(weekday);
      dest.writeInt(time);
      dest.writeInt(status);
      dest.writeInt(registerNo);
      dest.writeInt(remindNo);
      dest.writeString(weekDayName);
      dest.writeString(deptName);
      dest.writeString(deptID);
      dest.writeString(memo);
      dest.writeString(roomID);
      dest.writeString(roomName);
      dest.writeString(docName);
      dest.writeString(docID);
      dest.writeString(urlString);
      dest.writeString(title);
      dest.writeString(remindTime);
      dest.writeString(tokenString);
      dest.writeInt(clinidID);
      dest.writeString(consultingHour);
   }
   /**
    * Compares the "time-deptID" keys as text, so items group by slot and then by department in
    * character order. For example, "1-10" sorts before "1-9".
    */
   @Override
   public int compareTo(ClinicItem previous) {
      return this.toComparatorString().compareTo(previous.toComparatorString());
   }
   /**
    * For example, year 1, month 2 and day 3 give 10203. The result is in whatever year form the
    * item holds.
    */
   public int getDayIndex(){
      return year * 10000 + month * 100 + day;
   }
   /**
    * Assumes an ROC year and adds 1911 first, so the same item gives 19120203.
    */
   public int getDCDayIndex(){
      return (year+1911) * 10000 + month * 100 + day;
   }
   public String toDayString(){
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(year).append("年");
      stringBuilder.append(month).append("月");
      stringBuilder.append(day).append("日 ");
      stringBuilder.append(weekDayName);
      return stringBuilder.toString();
   }

   /**
    * Writes the 17-field record read by the (String, Boolean) constructor. A year below 1000 is
    * treated as ROC and has 1911 added, so the record always carries a Western year.
    */
   public String toRemindString(){
      StringBuilder stringBuilder = new StringBuilder();

      if(year<1000) {
         stringBuilder.append(year+1911).append("#");
      }else{
         stringBuilder.append(year).append("#");
      }
      stringBuilder.append(month).append("#");
      stringBuilder.append(day).append("#");
      stringBuilder.append(weekday).append("#");
      stringBuilder.append(weekDayName).append("#");
      stringBuilder.append(deptName).append("#");
      stringBuilder.append(deptID).append("#");
      stringBuilder.append(time).append("#");
      stringBuilder.append(memo).append("#");
      stringBuilder.append(roomID).append("#");
      stringBuilder.append(docName).append("#");
      stringBuilder.append(urlString).append("#");
      stringBuilder.append(registerNo).append("#");
      stringBuilder.append(remindNo).append("#");
      stringBuilder.append(remindTime).append("#");
      stringBuilder.append(tokenString).append("#");
      stringBuilder.append(clinidID);
      return stringBuilder.toString();
   }

   /**
    * Builds a comma-joined message that starts with the fixed field "3", then the token with every
    * ':' turned into '#', followed by the department, room ID, doctor, queue number and reminder
    * number. tokenString must be non-null.
    */
   public String toRemoteString(){
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("3,");
      stringBuilder.append(tokenString.replaceAll(":", "#")).append(",");
      stringBuilder.append(deptName).append(",");
      stringBuilder.append(roomID).append(",");
      stringBuilder.append(docName).append(",");
      stringBuilder.append(registerNo).append(",");
      stringBuilder.append(remindNo);
      return stringBuilder.toString();
   }
   /**
    * Unlike toLocalRemindID, this key keeps the year and any room ID text as it is.
    */
   public String toLocalRemindIDString(){
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(year).append(",");
      stringBuilder.append(month).append(",");
      stringBuilder.append(day).append(",");
      stringBuilder.append(time).append(",");
      stringBuilder.append(roomID);
      return stringBuilder.toString();
   }
   /**
    * For example, month 3, day 7, time 1 and room "12" give (307*100+1)*10000+12 = 307010012, and
    * a non-numeric room gives 307019999. The year is not part of the ID.
    */
   public int toLocalRemindID(){
      int search = (month * 100 + day )* 100 + time;
      if(isNumeric(roomID)) {
         int roomIDInt = Integer.parseInt(roomID);
         return (search * 10000) + roomIDInt;
      }else{
         return (search * 10000)+9999;
      }
   }
   /**
    * Prints the year as stored, with no ROC conversion. time must be a valid index into
    * CommandPool.timeList, or ArrayIndexOutOfBoundsException is thrown.
    */
   public String toAskBookingString(){
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("請問是否要預約");
      stringBuilder.append(year).append("年");
      stringBuilder.append(month).append("月");
      stringBuilder.append(day).append("日");
      stringBuilder.append(CommandPool.timeList[time]);
      stringBuilder.append(docName).append("醫師門診?");
      return stringBuilder.toString();
   }
   /**
    * Always subtracts 1911, so it expects a Western year, such as one rebuilt from a
    * toRemindString record.
    */
   public String toAddRemindString(){
      StringBuilder stringBuilder = new StringBuilder();
      int yearInt = year;
      yearInt = yearInt-1911;
      stringBuilder.append(yearInt).append("年");
      stringBuilder.append(month).append("月");
      stringBuilder.append(day).append("日");
      stringBuilder.append(CommandPool.timeList[time]);
      stringBuilder.append(docName).append("醫師門診，已經加入提醒");
      return stringBuilder.toString();
   }
   /**
    * Converts only years above 1000, so both year forms print as ROC, then appends the queue
    * number.
    */
   public String toBookingBackString(){
      StringBuilder stringBuilder = new StringBuilder();
      int yearInt = year;
      if(yearInt>1000) {
         yearInt = yearInt - 1911;
         stringBuilder.append(yearInt).append("年");
      }else{
         stringBuilder.append(yearInt).append("年");
      }
      stringBuilder.append(month).append("月");
      stringBuilder.append(day).append("日");
      stringBuilder.append(CommandPool.timeList[time]);
      stringBuilder.append(docName).append("醫師門診，已經預約完成，預約號碼為");
      stringBuilder.append(registerNo);
      return stringBuilder.toString();
   }
   public String toCancelRemindString(){
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(year).append("年");
      stringBuilder.append(month).append("月");
      stringBuilder.append(day).append("日");
      stringBuilder.append(CommandPool.timeList[time]);
      stringBuilder.append(docName).append("醫師門診，已經取消提醒");
      return stringBuilder.toString();
   }
   /**
    * For example, month 3, day 7, time 1 and room "12" give "03070112" followed by the doctor
    * name.
    */
   public String toCheckString(){
      return String.format(Locale.getDefault(), "%02d",month)+
              String.format(Locale.getDefault(), "%02d",day)+
              String.format(Locale.getDefault(),"%02d", time)+
              roomID+
              docName;
   }
   /**
    * %03d pads to at least three digits, so year 99, month 3 and day 7 give "099/03/07", while a
    * four-digit year prints in full.
    */
   public String toBookingCheckString(){
      return String.format(Locale.getDefault(), "%03d/",year)+
              String.format(Locale.getDefault(), "%02d/",month)+
              String.format(Locale.getDefault(), "%02d",day);
   }
   /**
    * Holds either the ROC year set by the RegItem constructor or a Western year read back from
    * toRemindString, and several formatters test it against 1000 to tell the two apart.
    */
   private int year;
   private int month;
   private int day;
   /**
    * Holds 1–7 from RegItem WEEK, and weekDayName carries the matching display text.
    */
   private int weekday;
   /**
    * The zero-based session slot, used as an index into CommandPool.timeList.
    */
   private int time;
   private int status;
   private int registerNo;//診號
   private int remindNo;//提醒號碼
   private String weekDayName;
   private String deptName;//科別名稱
   private String deptID;
   private String memo;
   private String roomID;//診號
   private String roomName;//診間號碼
   private String docName;//醫生
   private String docID;//醫生ID
   private String urlString;
   private String title;
   private String remindTime;
   private String tokenString;
   /**
    * Set only through the Parcel, pares, the remind-record constructor and its setter.
    */
   private int clinidID;
   private String consultingHour;
   public int getYear() {
      return year;
   }

   public void setYear(int year) {
      this.year = year;
   }

   public int getMonth() {
      return month;
   }

   public void setMonth(int month) {
      this.month = month;
   }

   public int getDay() {
      return day;
   }

   public void setDay(int day) {
      this.day = day;
   }

   public int getWeekday() {
      return weekday;
   }

   public void setWeekday(int weekday) {
      this.weekday = weekday;
   }

   public int getTime() {
      return time ;
   }

   public void setTime(int time) {
      this.time = time;
   }

   public int getRegisterNo() {
      return registerNo;
   }

   public void setRegisterNo(int registerNo) {
      this.registerNo = registerNo;
   }

   public int getRemindNo() {
      return remindNo;
   }

   public void setRemindNo(int remindNo) {
      this.remindNo = remindNo;
   }

   public String getWeekDayName() {
      return weekDayName;
   }

   public void setWeekDayName(String weekDayName) {
      this.weekDayName = weekDayName;
   }

   public String getDeptName() {
      return deptName;
   }

   public void setDeptName(String deptName) {
      this.deptName = deptName;
   }




   public String getMemo() {
      return memo;
   }

   public void setMemo(String memo) {
      this.memo = memo;
   }

   public String getRoomID() {
      return roomID;
   }

   public void setRoomID(String roomID) {
      this.roomID = roomID;
   }

   public String getDocName() {
      return docName;
   }

   public void setDocName(String docName) {
      this.docName = docName;
   }

   public String getUrlString() {
      return urlString;
   }

   public void setUrlString(String urlString) {
      this.urlString = urlString;
   }

   public String getTokenString() {
      return tokenString;
   }

   public void setTokenString(String tokenString) {
      this.tokenString = tokenString;
   }

   public String getDeptID() {
      return deptID;
   }

   public void setDeptID(String deptID) {
      this.deptID = deptID;
   }

   public String getDocID() {
      return docID;
   }

   public void setDocID(String docID) {
      this.docID = docID;
   }

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public String getRoomName() {
      return roomName;
   }

   public void setRoomName(String roomName) {
      this.roomName = roomName;
   }

   public int getStatus() {
      return status;
   }

   public void setStatus(int status) {
      this.status = status;
   }

   public String getRemindTime() {
      return remindTime;
   }

   public void setRemindTime(String remindTime) {
      this.remindTime = remindTime;
   }

   /**
    * Splits remindTime on ':', so "08:30" gives 8, and any string without exactly one colon falls
    * back to 7. remindTime must be non-null, and a non-numeric hour throws NumberFormatException.
    */
   public int getRemindHour() {
      String []times = remindTime.split(":");
      if(times.length == 2){
         return Integer.parseInt(times[0]);
      }else{
         return 7;
      }
   }
   /**
    * Uses the same split, so "08:30" gives 30 and the fallback is 0, which together with
    * getRemindHour makes an unparseable time mean 7:00.
    */
   public int getRemindMin() {
      String []times = remindTime.split(":");
      if(times.length == 2){
         return Integer.parseInt(times[1]);
      }else{
         return 0;
      }
   }

   public int getClinidID() {
      return clinidID;
   }

   public void setClinidID(int clinidID) {
      this.clinidID = clinidID;
   }

   public String getConsultingHour() {
      return consultingHour;
   }

   public void setConsultingHour(String consultingHour) {
      this.consultingHour = consultingHour;
   }
}
