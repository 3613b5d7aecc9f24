package com.dradetor.hospital.register.ansn.crm;

/**
 * One care-plan entry from the "plan" reply: clinic date, owner (e.g. "回診\t主治醫師") and plan text.
 */
public class PlanItem {
    private String clinic_date;
    private String owner_name;
    private String plan;

    public String getClinic_date() {
        return clinic_date;
    }

    public void setClinic_date(String clinic_date) {
        this.clinic_date = clinic_date;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }
}
