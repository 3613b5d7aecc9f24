/*
 * Holds one doctor's clinic slot as integer codes plus display strings. It moves between
 * components three ways: an Android Parcel, the comma-joined text from toString, and the
 * comma-split parse in pares. writeToParcel and the private Parcel constructor must handle the
 * same thirteen fields in the same order. CREATOR is the entry point Android uses to rebuild an
 * instance from a Parcel.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RegisterItem implements Parcelable {
    /**
     * Integer fields default to 0 and string fields to null when a constructor leaves them unset.
     */
    private int doctor, no, room, time, title, status;
    private String roomString, doctorName, titleString ,deptNO, deptName, consultingHour;
    private String doctorIDString;

    public String getDeptNO() {
        return deptNO;
    }

    public void setDeptNO(String deptNO) {
        this.deptNO = deptNO;
    }

    public String getDoctorIDString() {
        return doctorIDString;
    }

    public void setDoctorIDString(String doctorIDString) {
        this.doctorIDString = doctorIDString;
    }

    /**
     * Leaves doctorIDString and every other string field null. The next constructor is the same
     * except it takes the doctor ID as a string and leaves doctor at 0.
     */
    public RegisterItem(int time, int room, int doctor, int no, int status, int title) {
        this.time = time;
        this.room = room;
        this.doctor = doctor;
        this.no = no;
        this.status = status;
        this.title = title;


    }

    public RegisterItem(int time, int room, String doctorIDString, int no, int status, int title) {
        this.time = time;
        this.room = room;
        this.doctorIDString = doctorIDString;
        this.no = no;
        this.status = status;
        this.title = title;


    }

    public RegisterItem() {
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }

    public void setRoom(int room) {
        this.room = room;
    }

    public int getRoom() {
        return room;
    }

    public void setDoctor(int doctor) {
        this.doctor = doctor;
    }

    public int getDoctor() {
        return doctor;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public int getNo() {
        return no;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public int getTitle() {
        return title;
    }





// Using the Parcelable.Creator gives us a nice block of code to implement the interface,
    // leaving us to just use the inner workings of the object.
    public static final Parcelable.Creator<RegisterItem> CREATOR = new Parcelable.Creator<RegisterItem>() {

        @Override
        public RegisterItem createFromParcel(Parcel in) {
            // Delegates to the private Parcel constructor, so the read order lives in one place
            // next to writeToParcel.
            return new RegisterItem(in);
        }

        @Override
        public RegisterItem[] newArray(int size) {
            return new RegisterItem[size];
        }
    };










    public int compare(Object obj, Object obj2) {

        RegisterItem b = (RegisterItem) obj;
        RegisterItem a = (RegisterItem) obj2;
        int re = -1;

        if (b.room < a.room) {
            re = 1;
        } else {
            re = 0;
        }
        return re;
    }

    /**
     * Joins ten fields with commas in the order doctor, no, room, time, title, status,
     * doctorIDString, deptNO, deptName, consultingHour. A null string appears as the text null.
     */
    public String toString() {


        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(doctor).append(",");
        stringBuilder.append(no).append(",");
        stringBuilder.append(room).append(",");
        stringBuilder.append(time).append(",");
        stringBuilder.append(title).append(",");
        stringBuilder.append(status).append(",");
        stringBuilder.append(doctorIDString).append(",");
        stringBuilder.append(deptNO).append(",");
        stringBuilder.append(deptName).append(",");
        stringBuilder.append(consultingHour);


        return stringBuilder.toString();


    }

    /**
     * Builds a new item from a comma-separated string and leaves this instance untouched. The
     * string needs at least thirteen fields, or ArrayIndexOutOfBoundsException is thrown. The
     * first six are parsed as integers, so a non-numeric one throws NumberFormatException. A comma
     * inside a text field shifts every later field. For example,
     * "5,2,301,1,0,1,D9,07,R3,Doc,T,Eye,AM" sets doctor 5, room 301 and consultingHour AM.
     */
    public RegisterItem pares(String str) {
        RegisterItem item = new RegisterItem();
        String[] s = str.split(",");
        item.doctor = Integer.parseInt(s[0]);
        item.no = Integer.parseInt(s[1]);
        item.room = Integer.parseInt(s[2]);
        item.time = Integer.parseInt(s[3]);
        item.title = Integer.parseInt(s[4]);
        item.status = Integer.parseInt(s[5]);
        item.doctorIDString = s[6];
        item.deptNO = s[7];
        item.roomString = s[8];
        item.doctorName = s[9];
        item.titleString = s[10];
        item.deptName = s[11];
        item.consultingHour = s[12];
        return item;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is fixed: six ints, then seven strings. Any change here needs the same
        // change in the private Parcel constructor, or values land in the wrong fields.
        dest.writeInt(doctor);
        dest.writeInt(no);
        dest.writeInt(room);
        dest.writeInt(time);
        dest.writeInt(title);
        dest.writeInt(status);
        dest.writeString(doctorIDString);
        dest.writeString(deptNO);
        dest.writeString(roomString);
        dest.writeString(doctorName);
        dest.writeString(titleString);
        dest.writeString(deptName);
        dest.writeString(consultingHour);
    }

    /**
     * Reads in exactly the writeToParcel order. A Parcel carries no field names, so position alone
     * decides which value goes where.
     */
    private RegisterItem(Parcel in) {
        doctor = in.readInt();
        no = in.readInt();
        room = in.readInt();
        time = in.readInt();
        title = in.readInt();
        status = in.readInt();
        doctorIDString = in.readString();
        deptNO = in.readString();
        roomString = in.readString();
        doctorName = in.readString();
        titleString = in.readString();
        deptName = in.readString();
        consultingHour = in.readString();
    }

    public String getRoomString() {
        return roomString;
    }

    public void setRoomString(String roomString) {
        this.roomString = roomString;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getTitleString() {
        return titleString;
    }

    public void setTitleString(String titleString) {
        this.titleString = titleString;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getConsultingHour() {
        return consultingHour;
    }

    public void setConsultingHour(String consultingHour) {
        this.consultingHour = consultingHour;
    }
}
