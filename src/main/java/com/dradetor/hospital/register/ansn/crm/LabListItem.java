/*
 * Plain holder for one clinic date's lab response: the date, a status string and the list of
 * LabListRSItem results, with no logic beyond getters and setters.
 */
package com.dradetor.hospital.register.ansn.crm;

import java.util.ArrayList;

public class LabListItem {
	private String clinic_date;
	private ArrayList<LabListRSItem> rs;
	private String status;

	public String getClinic_date() {
		return clinic_date;
	}

	public void setClinic_date(String clinic_date) {
		this.clinic_date = clinic_date;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ArrayList<LabListRSItem> getRs() {
		return rs;
	}

	public void setRs(ArrayList<LabListRSItem> rs) {
		this.rs = rs;
	}

}
