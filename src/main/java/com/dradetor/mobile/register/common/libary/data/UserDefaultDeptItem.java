/*
 * Records a user's chosen department for a clinic, copied from a DeptItem, and keeps it either as
 * a semicolon-joined string or in a Parcel. The string constructor reverses toString, and
 * createFromParcel reverses writeToParcel field for field.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class UserDefaultDeptItem implements Parcelable {
    private int clinicID;
    private String groupID;
    private String deptID;
    private String name;
    private String index;

    public UserDefaultDeptItem(){

    }

    public UserDefaultDeptItem(int clinicID,DeptItem deptItem){
        this.clinicID = clinicID;
        groupID = deptItem.getGroupID();
        deptID = deptItem.getDeptID();
        index = deptItem.getIndex();
        name = deptItem.getName();
    }

    public UserDefaultDeptItem(String str){
        // A string of ten characters or fewer leaves every field at its default: clinicID 0 and
        // the strings null. A longer string needs at least five semicolon-separated parts with a
        // numeric first part, or parsing throws. For example, "3;G1;D2;4;Eye;" has length 14 and
        // gives clinicID 3, groupID G1, deptID D2, index 4 and name Eye.
        if(str.length() > 10){
            String[] s = str.split(";");
            clinicID = Integer.parseInt(s[0]);
            groupID = s[1];
            deptID = s[2];
            index = s[3];
            name = s[4];
        }
    }

    public String toString() {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(clinicID).append(";");
        stringBuilder.append(groupID).append(";");
        stringBuilder.append(deptID).append(";");
        stringBuilder.append(index).append(";");
        // The trailing semicolon does no harm on reading, because String.split drops trailing
        // empty strings. A semicolon inside name or any other field would shift the parts.
        stringBuilder.append(name).append(";");
        return stringBuilder.toString();
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getDeptID() {
        return deptID;
    }

    public void setDeptID(String deptID) {
        this.deptID = deptID;
    }

    public int getClinicID() {
        return clinicID;
    }

    public void setClinicID(int clinicID) {
        this.clinicID = clinicID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(clinicID);
        dest.writeString(groupID);
        dest.writeString(deptID);
        dest.writeString(index);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<UserDefaultDeptItem> CREATOR = new Parcelable.Creator<UserDefaultDeptItem>() {
        @Override
        public UserDefaultDeptItem[] newArray(int size) {
            return new UserDefaultDeptItem[size];
        }
        @Override
        public UserDefaultDeptItem createFromParcel(Parcel in) {
            // Reads in the writeToParcel order: clinicID first, then groupID, deptID, index and
            // name.
            UserDefaultDeptItem d = new UserDefaultDeptItem();
            d.clinicID = in.readInt();
            d.groupID = in.readString();
            d.deptID = in.readString();
            d.index = in.readString();
            d.name = in.readString();
            return d;
        }
    };

}
