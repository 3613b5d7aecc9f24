package com.dradetor.hospital.register.ansn.crm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.AppTest;
import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ZzCrmScratchTmpTest extends AppTest {
    @Test
    public void scratch() throws Exception {
        chooseClinic(0);
        File d = new File(app().getFilesDir(), "doctor");
        d.mkdirs();
        Files.copy(Paths.get("stubs/data/memo.txt"), new File(d, "memo.txt").toPath());
        ApplicationShare share = (ApplicationShare) app();
        share.readMemoAndTeam(0);
        Intent in = new Intent().putExtra("clinic Index", 0);
        UserLogin login = launch(UserLogin.class, in);
        System.out.println("LOGIN " + texts(login.getWindow().getDecorView()));
        ((Button) login.findViewById(R.id.idNumber)).setText("A123456789");
        ((Button) login.findViewById(R.id.userPassword)).setText("pass1234");
        login.userLoginClick(login.findViewById(R.id.idNumber));
        CRMMenu menu = next(CRMMenu.class);
        settle(1500);
        System.out.println("MENU " + texts(menu.getWindow().getDecorView()));
        menu.findViewById(R.id.ib_plan).performClick();
        Plan plan = next(Plan.class);
        ListView lp = plan.findViewById(R.id.lv_plans);
        System.out.println("PLAN count " + lp.getAdapter().getCount());
        menu = launch(CRMMenu.class, in);
        settle(1500);
        menu.findViewById(R.id.ib_lablist).performClick();
        LabList lab = next(LabList.class);
        settle(500);
        System.out.println("LAB " + texts(lab.getWindow().getDecorView()));
        menu = launch(CRMMenu.class, in);
        settle(1500);
        menu.findViewById(R.id.ib_dmreport).performClick();
        DMReport dm = next(DMReport.class);
        System.out.println("DM " + share.crmHelper.getDmReportReturnData());
        menu = launch(CRMMenu.class, in);
        settle(500);
        menu.findViewById(R.id.ib_article).performClick();
        Article art = next(Article.class);
        settle(1000);
        System.out.println("ART " + ((ListView) art.findViewById(R.id.lv_Articles)).getAdapter().getCount());
        menu = launch(CRMMenu.class, in);
        menu.findViewById(R.id.ib_dailyrecord).performClick();
        DailyList dl = next(DailyList.class);
        settle(1500);
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("DL dialog showing=" + (dlg != null && dlg.isShowing()) + " " + texts(dl.getWindow().getDecorView()));
        if (dlg != null) dlg.dismiss();
        // insert a BS value
        dl.findViewById(R.id.bt_dailyListInsertOrUpdate).performClick();
        settle(300);
        ((Button) dl.findViewById(R.id.bt_measurePeriod)).setText("午餐後");
        ((Button) dl.findViewById(R.id.bt_measureValue)).setText("135");
        ((TextView) dl.findViewById(R.id.tv_measureDesc)).setText("吃麵");
        dl.findViewById(R.id.bt_send).performClick();
        settle(1500);
        System.out.println("DL after insert " + texts(dl.findViewById(R.id.replaceFragment)));
        ListView lv = dl.findViewById(R.id.lv_DailyList);
        View row = lv.getAdapter().getView(0, null, lv);
        row.findViewById(R.id.bt_updateBSValue4).performClick();
        settle(300);
        System.out.println("EDIT " + texts(dl.findViewById(R.id.replaceFragment)) + " selected=" + dl.findViewById(R.id.bt_dailyListInsertOrUpdate).isSelected());
        ((Button) dl.findViewById(R.id.bt_measureValue)).setText("128");
        dl.findViewById(R.id.bt_send).performClick();
        settle(1500);
        lv = dl.findViewById(R.id.lv_DailyList);
        System.out.println("AFTER UPDATE " + texts(lv.getAdapter().getView(0, null, lv)));
        dl.findViewById(R.id.bt_lastWeek).performClick();
        dl.findViewById(R.id.ib_BP).performClick();
        settle(1500);
        System.out.println("BP " + texts(dl.findViewById(R.id.replaceFragment)));
        dl.findViewById(R.id.ib_BMI).performClick();
        settle(1500);
        System.out.println("BMI " + texts(dl.findViewById(R.id.replaceFragment)));
        menu = launch(CRMMenu.class, in);
        menu.findViewById(R.id.ib_calltutor).performClick();
        MsgList ml = next(MsgList.class);
        settle(1500);
        System.out.println("MSG " + ((ListView) ml.findViewById(R.id.lv_msgs)).getAdapter().getCount());
    }
}
