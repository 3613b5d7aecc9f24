/*
 * The callback contract between CommonFunction and the screen that owns it, with one method per
 * kind of answer or dialog result. CommonFunctionCallBackActivity gives every method an empty
 * body, so a screen overrides only the ones it uses.
 */
package com.dradetor.mobile.register.common.libary;

import android.os.Bundle;

import com.dradetor.mobile.register.common.libary.data.ClinichHourList;
import com.dradetor.mobile.register.common.libary.data.ClinichRegisterItem;
import com.dradetor.mobile.register.common.libary.data.ClinichRestHourList;
import com.dradetor.mobile.register.common.libary.data.RegisterItem;

import java.util.ArrayList;

/**
 * What CommonFunction calls back on the screen that owns it, when the service answers or a
 * dialog closes.
 */
public interface CommonFunctionCallBack {

    void callBackFunction(ArrayList<ClinichHourList> clinicHourListList);

    void callBackFunctionRestart();

    void callBackfunctionRegisterClinicList(ArrayList<ClinichRegisterItem> registerClinicHourList, int year, int month, int maxDate, int day);

    void callBackFunction(Bundle bundle);

    /**
     * This has a name of its own because it and callBackFunction(ArrayList<ClinichHourList>) would
     * both erase to callBackFunction(ArrayList), which Java rejects.
     */
    void callBackFunctionArrayListString(ArrayList<String> dataList);

    void callBackFunction(int fun);

    void callBackFunction(String command);

    void callBackFunctionClinicRestList(ArrayList<ClinichRestHourList> clinicRestHourListList);

    void callBackFunctionReturn();

    void callBackFunctionRegister(ArrayList<RegisterItem> registerList);

    void callBackFunctionNewsList(String newsList);
}
