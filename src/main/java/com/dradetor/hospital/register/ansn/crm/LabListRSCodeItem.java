package com.dradetor.hospital.register.ansn.crm;

/**
 * One line of the lab-item file: "number,desc" (a group title; the number is a multiple of 1000)
 * or "number,code,desc" (a lab code). codeNubmer is numeric text.
 */
public class LabListRSCodeItem {
    public String codeNubmer;
    public String code;
    public String codeDesc;

    public String getCodeNubmer() {
        return codeNubmer;
    }

    public String getCodeDesc() {
        return codeDesc;
    }
}
