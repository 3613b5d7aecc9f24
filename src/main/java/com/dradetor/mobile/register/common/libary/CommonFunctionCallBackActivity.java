/*
 * Base activity whose callbacks all have empty bodies, so a screen extending it overrides only the
 * ones it reacts to and the others are silently ignored.
 */
package com.dradetor.mobile.register.common.libary;

import android.app.Activity;
import android.os.Bundle;

import com.dradetor.mobile.register.common.libary.data.ClinichHourList;
import com.dradetor.mobile.register.common.libary.data.ClinichRegisterItem;
import com.dradetor.mobile.register.common.libary.data.ClinichRestHourList;
import com.dradetor.mobile.register.common.libary.data.RegisterItem;

import java.util.ArrayList;

public class CommonFunctionCallBackActivity extends Activity implements CommonFunctionCallBack  {

    @Override
    public void callBackFunction(ArrayList<ClinichHourList> clinicHourListList) {

    }

    @Override
    public void callBackFunctionRestart() {

    }

    public void getMessageFromSubClass(int fun) {

    }



    @Override
    public void callBackfunctionRegisterClinicList(ArrayList<ClinichRegisterItem> registerClinicHourList,int year, int month, int maxDate, int day){

    }

    /**
     * The callBackFunction overloads differ only in parameter type (list, Bundle, int, String), so
     * the compiler picks one from the argument's declared type.
     */
    @Override
    public void callBackFunction(Bundle bundle) {

    }
    @Override
    public void callBackFunctionArrayListString(ArrayList<String> dataList) {

    }

    @Override
    public void callBackFunction(int fun) {

    }
    @Override
    public void callBackFunction(final String command) {}
    @Override
    public void callBackFunctionClinicRestList(ArrayList<ClinichRestHourList> clinicRestHourListList) {

    }

@Override
   public void callBackFunctionReturn() {

}

    @Override
    public void callBackFunctionRegister(ArrayList<RegisterItem> registerList) {

    }

    @Override
    public void callBackFunctionNewsList(String newsList) {

    }
}
