package com.dradetor.mobile.register.common.libary.data;

/**
 * A department of the team list order: group, department ID, sort index and name, all text.
 */
public class DeptItem {
    private String groupID;
    private String deptID;
    private String index;
    private String name;

    public String getGroupID() {
        return groupID;
    }

    public String getDeptID() {
        return deptID;
    }

    public String getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
