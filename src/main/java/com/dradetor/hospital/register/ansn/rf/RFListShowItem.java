/*
 * Holds one row of the refill list: a type code plus either the prescription, for info rows, or
 * one of its refill entries, for the other types. RFList.showData sets the type from the entry's
 * fields, and RFList's getView chooses the row layout by it.
 */
package com.dradetor.hospital.register.ansn.rf;

import com.dradetor.mobile.register.common.libary.data.RFPrescriptionDataItem;
import com.dradetor.mobile.register.common.libary.data.RFPrescriptionItem;

public class RFListShowItem {
    public static final int RFListShowItemTypeInfo = 0;     // 處方資訊
    public static final int RFListShowItemTypeGet = 1;      // 確認藥已經領完
    public static final int RFListShowItemTypePrint = 2;
    public static final int RFListShowItemTypeBooking = 3;  // 確認藥還沒拿
    public static final int RFListShowItemTypeBooked = 4;   // 確認藥還沒拿已預約
    public static final int RFListShowItemTypeNotYet = 5;

    /**
     * One of the six constants above. It stays 0, the info type, if it is never set.
     */
    private int type;
    private RFPrescriptionItem prescriptionItem;
    private RFPrescriptionDataItem prescriptionDataItem;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public RFPrescriptionItem getPrescriptionItem() {
        return prescriptionItem;
    }

    public void setPrescriptionItem(RFPrescriptionItem prescriptionItem) {
        this.prescriptionItem = prescriptionItem;
    }

    public RFPrescriptionDataItem getPrescriptionDataItem() {
        return prescriptionDataItem;
    }

    public void setPrescriptionDataItem(RFPrescriptionDataItem prescriptionDataItem) {
        this.prescriptionDataItem = prescriptionDataItem;
    }
}
