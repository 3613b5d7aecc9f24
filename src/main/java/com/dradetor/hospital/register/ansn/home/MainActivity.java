/*
 * Startup routing. It copies an optional push payload into the shared application object and
 * broadcasts to HospitalServices with flag 10011. It then stops any running HospitalServices,
 * unpacks the doctor files if needed, and opens either the clinic picker or the login status
 * check. The choice depends on whether a clinic index has been saved.
 */
package com.dradetor.hospital.register.ansn.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.hospital.register.ansn.function.CheckLoginStatus;
import com.dradetor.mobile.register.common.libary.AnsnServices.HospitalServices;
import com.dradetor.mobile.register.common.libary.data.RFPushItem;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;
import com.dradetor.mobile.register.common.libary.subfunction.UnzipAssets;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 檢查已存在的 service，若正在執行則將其停止，再依就診單位設定進入下一頁
 */
public class MainActivity extends Activity {
    private final Context context = this;

    /**
     * memo.txt serves as the marker that doctor.zip was already unpacked into the files directory.
     * If it is missing, the archive is extracted again. An IOException is only logged, so startup
     * goes on.
     */
    public void checkDoctorFile() {

        File f = new File(context.getFilesDir() + "/doctor/memo.txt");
        if (!f.exists()) {
            try {
                UnzipAssets.unZip(context, "doctor.zip", context.getFilesDir().toString(), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        try {
            ApplicationShare applicationShare = (ApplicationShare) getApplication();
            Intent intent = getIntent();
            String action = intent.getStringExtra("action info");
            if (action != null) {
                // The extra is a JSON object whose "rf" member holds a JSON string for Gson.
                // Malformed JSON or a missing "rf" throws JSONException, which is caught and
                // leaves rfPushItem unchanged.
                JSONObject json = new JSONObject(action);
                applicationShare.rfPushItem = new Gson().fromJson(json.getString("rf"), RFPushItem.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent openService = new Intent(this, HospitalServices.class);
        // The 10011 value travels as the "Intent.Flag" extra of this broadcast.
        openService.putExtra("Intent.Flag", 10011);
        context.sendBroadcast(openService);

        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE); //獲取系統的Service
        // Integer.MAX_VALUE lists every running service visible to the app, and a match is made by
        // full class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.dradetor.mobile.register.common.libary.AnsnServices.HospitalServices".equals(service.service.getClassName())) { // 如果服務列表中有這個service，那麼就結束這個service

                Intent stopIntent = new Intent(context, HospitalServices.class);

                stopService(stopIntent);
            }
        }

        checkDoctorFile();
        SharedPerferenceHelper sp = new SharedPerferenceHelper(this, "clinicIndex");
        // -1 means no clinic has been chosen yet, so the picker is shown first; any other value
        // goes straight to the login check.
        int success_Clinic_Index = sp.getIntData("clinic Index");

        if (success_Clinic_Index == -1) {
            startActivity(new Intent(this, ClinicSelect.class));
            MainActivity.this.finish();
        } else {
            startActivity(new Intent(this, CheckLoginStatus.class));
            finish();
        }

    }

}
