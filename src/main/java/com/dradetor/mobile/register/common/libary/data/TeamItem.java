/*
 * Carries one doctor of the team list between Android components as a Parcelable, together with
 * three flags for which text blocks are open in the list. writeToParcel writes the eight strings
 * and then the three flags as ints, and CREATOR passes the parcel to the private constructor,
 * which reads them back in exactly that order. The getters and setters read and change the fields
 * directly, so an open state set in the list travels with the item when it is parceled.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One doctor of the team list. experienceShown, specialityShown and educationShown tell whether
 * the experience, speciality or education text is shown open in the list.
 */
public class TeamItem implements Parcelable {
   private String docID;
   private String pictureID;
   private String deptName;
   private String title;
   private String docName;
   private String education;
   private String experience;
   private String speciality;
   /**
    * These default to false, so a new item starts with every block closed.
    */
   private boolean experienceShown;
   private boolean specialityShown;
   private boolean educationShown;

   public TeamItem() {

   }

   /**
    * Reads in the order writeToParcel writes.
    */
   private TeamItem(Parcel in) {
      docID = in.readString();
      pictureID = in.readString();
      deptName = in.readString();
      title = in.readString();
      docName = in.readString();
      education = in.readString();
      experience = in.readString();
      speciality = in.readString();
      // Any int other than 1 reads as false; writeToParcel writes only 1 or 0.
      experienceShown = in.readInt() == 1;
      specialityShown = in.readInt() == 1;
      educationShown = in.readInt() == 1;
   }

   public void setDocID(String docID) {
      this.docID = docID;
   }

   public String getPictureID() {
      return pictureID;
   }

   public void setPictureID(String pictureID) {
      this.pictureID = pictureID;
   }

   public String getDeptName() {
      return deptName;
   }

   public void setDeptName(String deptName) {
      this.deptName = deptName;
   }

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public String getDocName() {
      return docName;
   }

   public void setDocName(String docName) {
      this.docName = docName;
   }

   public String getEducation() {
      return education;
   }

   public void setEducation(String education) {
      this.education = education;
   }

   public String getExperience() {
      return experience;
   }

   public void setExperience(String experience) {
      this.experience = experience;
   }

   public String getSpeciality() {
      return speciality;
   }

   public void setSpeciality(String speciality) {
      this.speciality = speciality;
   }

   public boolean isExperienceShown() {
      return experienceShown;
   }

   public void setExperienceShown(boolean experienceShown) {
      this.experienceShown = experienceShown;
   }

   public boolean isSpecialityShown() {
      return specialityShown;
   }

   public void setSpecialityShown(boolean specialityShown) {
      this.specialityShown = specialityShown;
   }

   public boolean isEducationShown() {
      return educationShown;
   }

   public void setEducationShown(boolean educationShown) {
      this.educationShown = educationShown;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // This order is the contract with the Parcel constructor: eight strings, then
      // experienceShown, specialityShown and educationShown. Inserting a field in only one of the
      // two methods shifts every later read.
      dest.writeString(docID);
      dest.writeString(pictureID);
      dest.writeString(deptName);
      dest.writeString(title);
      dest.writeString(docName);
      dest.writeString(education);
      dest.writeString(experience);
      dest.writeString(speciality);
      // Booleans go out as 1 or 0 ints, which the constructor turns back into booleans with == 1.
      dest.writeInt(experienceShown ? 1 : 0);
      dest.writeInt(specialityShown ? 1 : 0);
      dest.writeInt(educationShown ? 1 : 0);
   }

   public static final Parcelable.Creator<TeamItem> CREATOR = new Parcelable.Creator<TeamItem>() {
      @Override
      public TeamItem createFromParcel(Parcel in) {
         return new TeamItem(in);
      }

      @Override
      public TeamItem[] newArray(int size) {
         // newArray returns an array of the given size filled with nulls, which is what Android
         // expects.
         return new TeamItem[size];
      }
   };
}
