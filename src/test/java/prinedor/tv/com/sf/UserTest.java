/*
 * Robolectric tests that drive the user centre (MyActivity) and the screens reached from it
 * through an AppHost harness, which starts activities, presses keys, delivers push payloads and
 * records the paths the app requests. Each test gets a new host, opens the screen it needs and
 * calls host.settle after each step before checking the view, the activity's fields or the
 * recorded request lists. Tests that need a logged-in user go through my(), which relies on the
 * harness's login screen signing in the demo user with open id demo-open-id and session
 * demo-session. Later checks use those ids.
 */
package prinedor.tv.com.sf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import prinedor.tv.com.sf.View.TimeEndDialog;
import prinedor.tv.com.sf.common.DownLoadP2pHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The user centre with login, the VIP dialog, card recharge and push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class UserTest {
    /**
     * A new harness for each test, so activities, stored state and recorded requests do not carry
     * over between tests.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    /** The user centre; with no saved login it goes through the login screen and comes back. */
    private MyActivity my() {
        host.start(MyActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyActivity.class));
        host.settle(3000);
        // Throws ClassCastException if the login screen, or anything else, is still on top after
        // the settle.
        return (MyActivity) host.top();
    }

    private static String texts(android.app.Activity a) {
        // Collects the text under the window's decor view into one String, which the tests search
        // with contains.
        return AppHost.texts(a.getWindow().getDecorView());
    }

    @Test
    public void withNoLoginTheLoginScreenSignsTheDemoUserIn() throws Exception {
        MyActivity my = my();
        // The login goes through the secure request list; the VIP order in the next test is looked
        // up in host.server.requests instead.
        assertTrue(host.server.secure.contains("/IFS/UserLogin/Loginhtml.aspx?type=sgtv"));
        assertTrue(texts(my).contains("演示用户"));
        assertTrue(texts(my).contains("2025-01-01"));
        // the session helpers carry that user now, and he is not a VIP
        assertTrue(my.getSessionUrl("http://media.example/x").endsWith("?uid=demo-open-id&sid=demo-session"));
        assertFalse(my.isVip());
        // The push-message fetch carries the logged-in uid, so it can only start after the login
        // has returned.
        assertTrue(host.server.secure.stream().anyMatch(r -> r.startsWith("/IFS/DataGet/PushMsg.ashx?uid=demo-open-id")));
        // the update panel: this version and the server's
        assertEquals("当前版本：1.0", ((android.widget.TextView) my.findViewById(R.id.my_update_ver)).getText().toString());
        assertEquals("发现新版本：2.0", ((android.widget.TextView) my.findViewById(R.id.my_update_ver_new)).getText().toString());
    }

    @Test
    public void theUserCentreListsMessagesAndTheSubscriptionsAndClearsThem() throws Exception {
        my();
        // Leaves the user centre so that the later my() builds a new one, which loads the
        // subscription made below.
        host.press(KeyEvent.KEYCODE_BACK);
        // subscribe on the video page as this user
        host.start(PlayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("id", 1004));
        host.settle(5000);
        // Subscribes to video 1004 for the logged-in user, which is why my() was called first.
        host.top().findViewById(R.id.cll_collect).performClick();
        host.settle(1000);
        host.press(KeyEvent.KEYCODE_BACK);
        MyActivity my = my();
        // One entry, for the single video subscribed above.
        assertEquals(1, my.m_MyCollectViewInfo.m_arrVideoViewData.size());
        // the messages: recommended, system and recharge
        assertEquals("本周推荐：春雷，现已更新全集。", my.m_textMyHintItem.m_arrInfoTuiJian.get(0).strTitle);
        assertEquals(1, my.m_textMyHintItem.m_arrInfoSys.size());
        assertEquals("2024-12-01", my.m_textMyHintItem.m_arrInfoChongZhi.get(0).strTime);
        // clear (the focus on its button): it asks, then unsubscribes each
        my.m_MyCollectViewInfo.m_bCheckBtnAll = true;
        my.m_MyCollectViewInfo.OnCheckItem();
        // The confirmation dialog that OnCheckItem shows; nothing is unsubscribed before its
        // positive button is clicked.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(1000);
        // The unsubscribe request names the video (v=1004) along with the uid and session ids.
        assertTrue(host.server.secure.stream().anyMatch(r -> r.startsWith("/IFS/DataGet/CusRss.ashx?uid=demo-open-id&sid=demo-session&v=1004")));
        assertEquals(0, my.m_MyCollectViewInfo.m_arrVideoViewData.size());
        // reloaded with fewer titles than the page being shown begins with
        my.m_MyCollectViewInfo.m_nPage = 1;
        my.getUserData();
        host.settle(1000);
        // The reload with an empty list must leave the activity open.
        assertFalse(my.isFinishing());
        // leaving a panel's inner focus gives that panel (item 9, the subscriptions) the full size
        my.ShowUserInfoView(true, 9);
        assertEquals(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, my.m_MyCollectViewInfo.m_llParent.getLayoutParams().height);
    }

    @Test
    public void theVipDialogShowsTheCardsAndAPurchaseEndsUnpaid() throws Exception {
        MyActivity my = my();
        TimeEndDialog vip = new TimeEndDialog(my);
        vip.showType(1);
        // The dialog's own decor view, because the cards are not in the activity's window.
        String cards = AppHost.texts(vip.getWindow().getDecorView());
        assertTrue(cards.contains("20元") && cards.contains("60元") && cards.contains("200元"));
        vip.findViewById(R.id.crl_month).performClick();
        host.settle(1000);
        // Item crl_month asks for an order with pid=1.
        assertTrue(host.server.requests.stream().anyMatch(r -> r.contains("LocalOrder.aspx?pid=1")));
        // the pay SDK's screen came and went, unpaid: still not a VIP
        assertTrue(host.top() instanceof MyActivity);
        assertFalse(my.isVip());
    }

    @Test
    public void cardRechargeAnswersTheUserCentre() throws Exception {
        MyActivity my = my();
        my.showCdkChongZhiView();
        host.settle(500);
        // The recharge view does not move to another activity or close the user centre.
        assertEquals(my, host.top());
        assertFalse(my.isFinishing());
    }

    @Test
    public void pushMessagesOpenAVideoShowThePlayerDialogAndQueueDownloads() throws Exception {
        // Starts from an unrelated screen so the play push has to open PlayActivity itself.
        host.start(ExitActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExitActivity.class));
        host.settle(500);
        host.push("{\"action\":\"play\",\"isfree\":1,\"videoid\":1004,\"isfull\":1}");
        host.settle(5000);
        PlayActivity page = (PlayActivity) host.top();
        assertEquals(1004, page.getIntent().getIntExtra("id", 0));
        // isfull 1 in the push gives a player that is already full screen.
        assertTrue(((prinedor.tv.com.sf.VideoPlay.SGVideo.SGVideoLayout) page.findViewById(R.id.cvv_play)).getFullScreened());
        host.push("{\"action\":\"play\",\"isfree\":2,\"name\":\"player-b\",\"resid\":2,\"sourceSiteId\":\"player-b-1004\"}");
        // No settle comes before this check, so the dialog naming player-b has to be showing when
        // push returns.
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("player-b"));
        host.push("{\"action\":\"down\",\"videoid\":1010}");
        host.settle(1000);
        // A new helper on the application context reads what the down push for video 1010 stored;
        // the test expects a length of 5 from this select.
        assertEquals(5, new DownLoadP2pHelper(RuntimeEnvironment.getApplication()).select("", null, null, "100").length());
    }
}
