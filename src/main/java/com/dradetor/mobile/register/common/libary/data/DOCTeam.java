/*
 * Loads the doctor roster for one clinic from the app-private file doctor/memo.txt. It indexes the
 * roster three ways: by doctor name, by department, and as a flat list, with the department names
 * kept in first-seen order. The constructor builds these indexes at once, and reloadAFTeam clears
 * and rebuilds all four, so calling it after the file changes refreshes every getter. Getters
 * return the live collections themselves.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class DOCTeam {
   private Context context;
   private int clinicID;
   private ArrayList<String> deptList;
   private HashMap<String,ArrayList<TeamItem>> docListByDept;
   private HashMap<String,TeamItem> docList;
   private ArrayList<TeamItem> teamList;

   public DOCTeam(Context context, int clinicID) {
      this.context = context;
      this.clinicID = clinicID;
      deptList = new ArrayList<>();
      docListByDept = new HashMap<>();
      docList = new HashMap<>();
      teamList = new ArrayList<>();
      reloadAFTeam();
   }
   public void reloadAFTeam(){
      deptList.clear();
      docListByDept.clear();
      docList.clear();
      teamList.clear();
      // getTeamString returns the literal text "null" when the file is missing or unreadable,
      // which leaves all four collections empty.
      String doctorS = getTeamString();
      int  lineIndex = 0;
      if(!doctorS.equals("null")) {
         String[] strings = doctorS.split("\n");
         // Matching rows carry clinicID + 14 as a zero-padded four-digit code, so clinicID 3
         // matches "0017".
         String cliniCodeString = String.format("%04d", clinicID + 14);
         // team entries start on the line after "teamlist"
         for (int line = 0; line < strings.length; line++) {
            lineIndex++;
            if (strings[line].equals("teamlist"))
               break;

         }
         // If no line equals "teamlist", lineIndex ends at strings.length and no rows are read.
         for (int i = lineIndex; i < strings.length; i++) {
            // The columns are clinic code, doctor name, doctor ID, title, department, experience
            // and an optional speciality. A matching row with fewer than six columns throws
            // ArrayIndexOutOfBoundsException.
            String[] memo = strings[i].split(",");
            if (memo[0].equals(cliniCodeString)) {
               TeamItem teamItem = new TeamItem();
               teamItem.setDocID(memo[2]);
               teamItem.setPictureID(memo[2]);
               teamItem.setDeptName(memo[4]);
               teamItem.setTitle(memo[3]);
               teamItem.setDocName(memo[1]);
               teamItem.setEducation("");
               teamItem.setExperience("");
               teamItem.setSpeciality("");
               teamItem.setExperience(memo[5]);
               // Speciality is read only when the row has exactly seven columns, and any other
               // count leaves it empty.
               if (memo.length == 7)
                  teamItem.setSpeciality(memo[6]);
               teamItem.setExperienceShown(false);
               teamItem.setSpecialityShown(false);
               // Keyed by name, so a later row with the same doctor name replaces the earlier one
               // here, while both stay in teamList and in their department lists.
               docList.put(teamItem.getDocName(), teamItem);
               teamList.add(teamItem);
               ArrayList<TeamItem> teamItemS = docListByDept.get(teamItem.getDeptName());
               // The first time a department appears, a new list is created and the name is
               // appended to deptList, so deptList keeps first-seen order without duplicates.
               if (teamItemS == null) {
                  teamItemS = new ArrayList<>();
                  teamItemS.add(teamItem);
                  docListByDept.put(teamItem.getDeptName(), teamItemS);
                  deptList.add(teamItem.getDeptName());
               } else {
                  teamItemS.add(teamItem);
               }
            }
         }
      }
   }

   public String getTeamString(){
      // Reads line by line and rejoins the lines with '\n', adding one after the last line too. An
      // IOException is swallowed and falls through to the "null" result.
      String openPath = context.getFilesDir()+"/doctor/memo.txt";
      File memo = new File(openPath);
      StringBuilder text = new StringBuilder();
      try {
         if(memo.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(memo))) {
               String line;
               while ((line = br.readLine()) != null) {
                  text.append(line);
                  text.append('\n');
               }
            }
            return text.toString();
         }
      } catch (IOException ignored) {

      }


      return "null";
   }

   public ArrayList<String> getDeptList() {
      return deptList;
   }

   public void setDeptList(ArrayList<String> deptList) {
      this.deptList = deptList;
   }

   public HashMap<String, ArrayList<TeamItem>> getDocListByDept() {
      return docListByDept;
   }

   public void setDocListByDept(HashMap<String, ArrayList<TeamItem>> docListByDept) {
      this.docListByDept = docListByDept;
   }

   public HashMap<String, TeamItem> getDocList() {
      return docList;
   }

   public void setDocList(HashMap<String, TeamItem> docList) {
      this.docList = docList;
   }

   public ArrayList<TeamItem> getTeamList() {
      return teamList;
   }

   public void setTeamList(ArrayList<TeamItem> teamList) {
      this.teamList = teamList;
   }
}
