package prinedor.tv.com.sf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.FocusHelper;
import prinedor.tv.com.sf.common.SettingsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the screens rest on: VIP by end date, image picking, focus rows, saved settings, the
 * session's URLs and its result coming even when the check fails.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

    @After
    public void forget() {
        Common._jso_user = null;
    }

    @Test
    public void vipOnlyWhileTheEndDateIsLaterThanTheServerTime() throws Exception {
        Common._time_server = Common.dateAddDay(new Date(), 0);
        assertFalse(Common.isVip());
        Common._jso_user = new JSONObject().put("endData", Common.dateFormat(Common.dateAddDay(new Date(), 3), "yyyy-MM-dd'T'HH:mm:ss"));
        assertTrue(Common.isVip());
        Common._jso_user.put("endData", Common.dateFormat(Common.dateAddDay(new Date(), -1), "yyyy-MM-dd'T'HH:mm:ss"));
        assertFalse(Common.isVip());
    }

    @Test
    public void imageUrlFallsBackWhenTheIndexIsMissing() {
        assertEquals("b.png", Common.getImgUrl("a.png,b.png,c.png", 1));
        assertEquals("a.png", Common.getImgUrl("a.png", 2));
        assertEquals("b.png", Common.getImgUrl("a.png,b.png", 2, 1));
    }

    @Test
    public void aFocusRowPastTheLastAnswersTheLastAndASettingWithoutDatesReadsBack() {
        assertEquals(1, new FocusHelper(new int[]{3, 2}, null).getViewRow(2));
        SettingsHelper settings = new SettingsHelper(RuntimeEnvironment.getApplication());
        SettingsHelper.Settings saved = settings.getNewSettgins(7);
        saved._sv1 = "/cache/";
        saved._dt1 = null;
        saved._dt2 = null;
        settings.setValue(saved);
        assertEquals("/cache/", settings.getValue(7)._sv1);
    }

    static class Probe extends BaseActivity {
        int results;

        @Override
        public void onSessionResult() {
            results++;
        }
    }

    @Test
    public void sessionCheckAnswersEvenWhenTheUserIsUnknown() throws Exception {
        AppHost host = new AppHost();
        Probe probe = host.start(Probe.class, new Intent());
        probe.checkSession();
        host.settle(2000);
        assertEquals(1, probe.results);
        assertEquals("", probe.getSession().openId);
        assertEquals("http://media.example/x?uid=&sid=", probe.getSessionUrl("http://media.example/x"));
        probe.getHttpJsonString("http://api.example/IFS/UserLogin/CusSetup.aspx?type=t", true);
        assertTrue(host.server.requests.contains("/IFS/UserLogin/CusSetup.aspx?type=t&uid=&sid="));
    }
}
