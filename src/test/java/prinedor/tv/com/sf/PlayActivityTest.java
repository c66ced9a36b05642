/*
 * Robolectric tests that drive PlayActivity through AppHost. Each test opens the page with an "id"
 * extra and advances time with host.settle. It then checks views, toasts, started intents and the
 * paths recorded in host.server.requests. The ids are picked for their catalog entries: 1004 has
 * two sources and three episodes, 1005 is used for subscribing, 1008 has sources with unequal
 * episode lists, and 1001 has a first source that does not start. Tests that change
 * host.server.failing or the static Common._jso_user undo the change in a finally block, so a
 * failed assertion still leaves them reset.
 */
package prinedor.tv.com.sf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prinedor.tv.com.sf.VideoPlay.SGVideo.SGVideoLayout;
import prinedor.tv.com.sf.common.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video page as a grid opens it (extra id), against the stand-in server's catalog.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    /**
     * Rebuilt by setUp before each test; every helper below reaches the page and the server
     * through it.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // With followed true, the error button leads to ErrorActivity;
        // backClosesTheFollowPageOpenedByTheErrorButton sets it false to get the follow web view
        // instead.
        host.server.followed = true;
    }

    /** Opens the page of tvid and lets its pre-roll image and loading pass. */
    private PlayActivity open(int tvid) {
        // Settling 5000 ms covers the pre-roll countdown (3 s, per the pre-roll test) plus
        // loading, so tests start on a page whose first episode has already been requested.
        host.start(PlayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("id", tvid));
        host.settle(5000);
        return (PlayActivity) host.top();
    }

    private static SGVideoLayout player(PlayActivity page) {
        return page.findViewById(R.id.cvv_play);
    }

    private boolean requested(String path) {
        // Whole-string match against the recorded entries, so only a path recorded without a query
        // string equals it; query checks such as the getdata one use substring search instead.
        return host.server.requests.contains(path);
    }

    @Test
    public void thePageShowsTheVideoItsCastSourcesEpisodesAndRelatedVideos() throws Exception {
        PlayActivity page = open(1004);
        String texts = AppHost.texts(page.getWindow().getDecorView());
        assertTrue(texts.contains("春雷"));
        assertTrue(texts.contains("电视剧/韩国/"));
        assertEquals(2, ((GridView) page.findViewById(R.id.cgv_resource)).getCount());
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.ll_ji_play)).getChildCount());
        assertTrue(((GridView) page.findViewById(R.id.cgv_list)).getCount() > 0);
        // The related list must come from a getdata request carrying n=6&od=play; substrings are
        // matched because that request has more parameters.
        assertTrue(host.server.requests.stream().anyMatch(r -> r.contains("t=getdata") && r.contains("n=6&od=play")));
        ViewGroup cast = page.findViewById(R.id.ll_staring);
        assertEquals(4, cast.getChildCount());
        // The first cast entry opens the synopsis dialog, while each later entry opens
        // SearchStarActivity with that entry's own text as the "name" extra.
        cast.getChildAt(0).performClick();
        Dialog synopsis = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(synopsis.getWindow().getDecorView()).contains("春雷讲述了"));
        synopsis.dismiss();
        cast.getChildAt(1).performClick();
        Intent star = shadowOf(page).getNextStartedActivity();
        assertEquals(SearchStarActivity.class.getName(), star.getComponent().getClassName());
        assertEquals(((TextView) cast.getChildAt(1)).getText().toString(), star.getStringExtra("name"));
    }

    @Test
    public void thePageLoadsWhenItsSubscriptionStateCantBeRead() throws Exception {
        // Making the subscription-state endpoint fail shows that the page still fills its title
        // and its two sources without it.
        host.server.failing.add("/IFS/DataGet/CusRssnotlogin.ashx");
        try {
            PlayActivity page = open(1004);
            assertTrue(AppHost.texts(page.getWindow().getDecorView()).contains("春雷"));
            assertEquals(2, ((GridView) page.findViewById(R.id.cgv_resource)).getCount());
        } finally {
            host.server.failing.clear();
        }
    }

    @Test
    public void episodesPlayInTurnFullScreenAndTheLastOneLeavesFullScreen() throws Exception {
        PlayActivity page = open(1004);
        assertTrue(requested("/media/a/1004/1.mp4"));
        // Position is sampled before and after 2 s of settle; growth proves the episode really
        // plays rather than just being requested.
        int before = player(page).getCurrentPosition();
        host.settle(2000);
        assertTrue(player(page).getCurrentPosition() > before);
        // the config's scrolling banner, after its delay
        assertTrue(AppHost.texts(player(page)).contains("本片由示例点播提供"));
        // ENTER on the playing page switches the player to full screen, which must hold while the
        // episodes advance.
        host.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(player(page).getFullScreened());
        // 20 s carries episode 1 to its end so episode 2 is requested. A further 42 s reaches
        // episode 3, the last one, which brings the last-episode toast and leaves full screen.
        host.settle(20000);
        assertTrue(requested("/media/a/1004/2.mp4"));
        host.settle(42000);
        assertTrue(requested("/media/a/1004/3.mp4"));
        assertTrue(ShadowToast.showedToast("已经是最后一集"));
        assertFalse(player(page).getFullScreened());
    }

    @Test
    public void reopeningResumesTheSavedSourceEpisodeAndPosition() throws Exception {
        // 1008's first source lacks the third episode that the second source has
        PlayActivity page = open(1008);
        ((ViewGroup) page.findViewById(R.id.cgv_resource)).getChildAt(1).performClick();
        // Settling after choosing source b lets its episode row be rebuilt before index 2, the
        // episode only that source has, is clicked.
        host.settle(1000);
        ((ViewGroup) page.findViewById(R.id.ll_ji)).getChildAt(2).performClick();
        // 8 s of play is what makes the later position check of at least 8000 ms meaningful.
        host.settle(8000);
        assertTrue(requested("/media/b/1008/3.mp4"));
        // Requests are cleared after leaving, so finding episode 3 of source b again proves the
        // reopened page chose it by itself.
        host.press(KeyEvent.KEYCODE_BACK);
        host.server.requests.clear();
        page = open(1008);
        assertTrue(requested("/media/b/1008/3.mp4"));
        // Only the toast's prefix is compared.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("上次播放到:"));
        assertTrue(player(page).getCurrentPosition() >= 8000);
    }

    /** Opens the page of 1004 and tells whether the pre-roll image shows before it loads. */
    private boolean preRollShows() {
        host.start(PlayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("id", 1004));
        // Polls in 100 ms steps, 20 rounds or 2 s in all, and returns on the first visible frame,
        // so a short pre-roll is not stepped over by one long settle.
        for (int i = 0; i < 20; i++) {
            host.settle(100);
            if (host.top().findViewById(R.id.iv_sad).getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }

    @Test
    public void thePreRollImageCountsDownAndShowsTwiceADay() throws Exception {
        assertTrue(preRollShows());
        PlayActivity page = (PlayActivity) host.top();
        // the image on the screen, over the player, with its countdown of the config's 3 seconds
        assertTrue(page.findViewById(R.id.iv_sad).getGlobalVisibleRect(new Rect()));
        TextView number = page.findViewById(R.id.tv_gg_number);
        assertTrue(number.isShown());
        // The countdown may already have ticked when the poll saw the image, so any value from 1
        // to 3 is accepted.
        int left = Integer.parseInt(number.getText().toString());
        assertTrue(left > 0 && left <= 3);
        host.settle(3000);
        assertEquals(View.GONE, page.findViewById(R.id.iv_sad).getVisibility());
        // BACK closes the page so each preRollShows opens a new one. The image shows on the first
        // and second openings and not on the third.
        host.press(KeyEvent.KEYCODE_BACK);
        assertTrue(preRollShows());
        host.press(KeyEvent.KEYCODE_BACK);
        assertFalse(preRollShows());
    }

    @Test
    public void aVipSeesNoPreRollImage() throws Exception {
        // A user whose endData lies far ahead gets no pre-roll. Common._jso_user is static, so it
        // is nulled afterwards to keep other tests anonymous.
        Common._jso_user = new JSONObject().put("nickName", "v").put("email", "v@example.org").put("endData", "2099-01-01T00:00:00");
        try {
            assertFalse(preRollShows());
        } finally {
            Common._jso_user = null;
        }
    }

    @Test
    public void subscribingTogglesAndSurvivesReopening() throws Exception {
        PlayActivity page = open(1005);
        TextView state = page.findViewById(R.id.tv_collect);
        assertEquals("订阅", state.getText().toString());
        // Clicking cll_collect flips tv_collect. The subscribed text must survive BACK and
        // reopening, and a second click turns it back.
        page.findViewById(R.id.cll_collect).performClick();
        host.settle(1000);
        assertEquals("已订阅", state.getText().toString());
        host.press(KeyEvent.KEYCODE_BACK);
        page = open(1005);
        state = page.findViewById(R.id.tv_collect);
        assertEquals("已订阅", state.getText().toString());
        page.findViewById(R.id.cll_collect).performClick();
        host.settle(1000);
        assertEquals("订阅", state.getText().toString());
    }

    @Test
    public void anErrorReportReachesTheServerAndThePageShowsItsTip() throws Exception {
        PlayActivity page = open(1004);
        page.findViewById(R.id.cll_error).performClick();
        host.settle(1000);
        // Because setUp marked the user followed, the error button leads to ErrorActivity.
        // Choosing rl_noplay there returns to the page.
        ErrorActivity error = (ErrorActivity) host.top();
        error.findViewById(R.id.rl_noplay).performClick();
        host.settle(1000);
        assertEquals(page, host.top());
        assertEquals(1, host.server.reports.size());
        // The single report starts with the tvid and names the media path of the episode that was
        // playing.
        assertTrue(host.server.reports.get(0).startsWith("1004: ") && host.server.reports.get(0).contains("/media/a/1004/1.mp4"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_tip_err).getVisibility());
    }

    @Test
    public void backClosesTheFollowPageOpenedByTheErrorButton() throws Exception {
        host.server.followed = false;
        PlayActivity page = open(1004);
        page.findViewById(R.id.cll_error).performClick();
        host.settle(1000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.wv_follow).getVisibility());
        host.press(KeyEvent.KEYCODE_BACK);
        // BACK first hides wv_follow and keeps the page, instead of finishing it.
        assertFalse(page.isFinishing());
        assertEquals(View.GONE, page.findViewById(R.id.wv_follow).getVisibility());
    }

    @Test
    public void aSourceThatDoesNotStartMovesToTheNextSource() throws Exception {
        PlayActivity page = open(1001);
        // 1001's first source lives under /media/gone. After 45 s without a start, the page
        // requests episode 1 of source a and plays it.
        assertTrue(requested("/media/gone/1001/1.mp4"));
        host.settle(45000);
        assertTrue(requested("/media/a/1001/1.mp4"));
        assertTrue(player(page).getCurrentPosition() > 0);
    }
}
