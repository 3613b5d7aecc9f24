package zzprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import java.security.Security;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZzStandInProbeTest {
    @Test
    public void probe() throws Exception {
        System.out.println("first provider " + Security.getProviders()[0].getName());
        stubs.StandInServer.start();
        for (String u : new String[]{"https://clinic-files.example/team/ansn/memo.txt", "https://clinic-app.example/ansn/showHistory",
                "http://clinic.example/common/showWeeklyClinicTable?method=show&clinicID=0016", "https://media.example/team/clinic/lived1401.jpg"}) {
            TaskParams p = new TaskParams();
            p.setUrlString(u);
            TaskReturn r = NetworkHelper.get(p);
            System.out.println(r.getResponseCode() + " " + u + " " + r.getResponseMessage().length());
            assertEquals(200, r.getResponseCode());
        }
        TaskParams p = new TaskParams();
        p.setUrlString("https://clinic-service.example/ansn/getUserRemindList");
        p.getParams().put("key", "202612180");
        p.getParams().put("method", "addRemind");
        p.getParams().put("token", "3,tok#1,家醫科,101,王大明,5,30");
        TaskReturn r = NetworkHelper.post(p);
        System.out.println(r.getResponseCode() + " " + r.getResponseMessage() + " " + stubs.Reminders.forToken("tok:1"));
        assertTrue(stubs.Reminders.forToken("tok:1").get(0).dept.equals("家醫科"));
    }
}
