/*
 * Robolectric tests that drive the app's play, download-list and storage screens through an
 * AppHost and check what reached the host's HTTP server, the download queue as DownLoadP2pHelper
 * reads it back, the texts on screen and the toasts shown. Each test gets a fresh host from setUp.
 * Rows are put into the queue through row(), or by pressing the page's buttons. Episode numbers in
 * torrent URLs are one higher than the zero-based jiindex, so jiindex 0 maps to "_1.trt".
 */
package prinedor.tv.com.sf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.dolit.p2ptrans.P2PTrans;

import prinedor.tv.com.sf.VideoPlay.PPeasyService;
import prinedor.tv.com.sf.VideoPlay.SGVideo.SGVideoLayout;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.DBHelper;
import prinedor.tv.com.sf.common.DownLoadP2pHelper;
import prinedor.tv.com.sf.common.P2pPlayHelper;
import prinedor.tv.com.sf.common.SettingsHelper;
import prinedor.tv.com.sf.p2p.DownLoadInteface;
import prinedor.tv.com.sf.p2p.SGP2PDownLoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Torrent episodes played and downloaded through the P2P library, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class P2PTest {
    /**
     * Replaced before every test, so no test sees another test's host or the requests it recorded.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    /**
     * Starts PlayActivity with the title id in the "id" extra, then returns the host's top
     * activity cast to PlayActivity.
     */
    private PlayActivity open(int tvid) {
        host.start(PlayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("id", tvid));
        host.settle(5000);
        return (PlayActivity) host.top();
    }

    /**
     * Reads the download queue back as a JSONArray of rows, which the tests index in the order
     * returned.
     */
    private JSONArray queue() {
        return new DownLoadP2pHelper(RuntimeEnvironment.getApplication()).select("", null, null, "100");
    }

    @Test
    public void aTorrentEpisodePlaysFromTheLocalStreamWithItsStats() throws Exception {
        PlayActivity page = open(1006);
        host.settle(4000);
        // The torrent for episode 1 has to be requested first, and then the media file named as
        // its web seed has to be fetched from the server.
        assertTrue(host.server.requests.contains("/torrent/1006_1.trt"));
        assertTrue(host.server.requests.contains("/media/p2p/1006/1.mp4"));
        SGVideoLayout player = page.findViewById(R.id.cvv_play);
        // A position above zero means the player read bytes from the local stream and moved
        // forward, rather than only opening it.
        assertTrue(player.getCurrentPosition() > 0);
        String texts = AppHost.texts(player);
        assertTrue(texts.contains("P2P节点：") && texts.contains("已下载：96.0 KB"));
        // a non-VIP's daily quota on a 16 GB device: 3 titles
        assertTrue(texts.contains("3"));
    }

    @Test
    public void aNonVipPastTheDailyQuotaIsMovedToAnotherSource() throws Exception {
        // Records three P2P plays of another title (1002), each 31 * 60 = 1860 long and dated with
        // today's server date, so this user has used up the quota before opening 1006.
        P2pPlayHelper played = new P2pPlayHelper(RuntimeEnvironment.getApplication());
        String today = Common.dateFormat(Common._time_server, "yyyy-MM-dd");
        for (int i = 1; i <= 3; i++) {
            played.savePlayP2p("http://video.example/torrent/1002_" + i + ".trt", 31 * 60, today);
        }
        open(1006);
        host.settle(2000);
        // With the quota used up, no torrent is asked for, and the episode is fetched from the "a"
        // media path instead.
        assertFalse(host.server.requests.contains("/torrent/1006_1.trt"));
        assertTrue(host.server.requests.contains("/media/a/1006/1.mp4"));
    }

    @Test
    public void downloadAllQueuesTheChosenEpisodesAndTheQueueFetchesThem() throws Exception {
        PlayActivity page = open(1010);
        page.findViewById(R.id.cll_down_all).performClick();
        host.settle(1000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_down_select).getVisibility());
        GridView grid = page.findViewById(R.id.cgv_down_select);
        // Children 0 and 2 are the first and third episodes, so the queue should end up with two
        // rows and the second row's URL ending in 1010_3.trt.
        grid.getChildAt(0).performClick();
        grid.getChildAt(2).performClick();
        page.findViewById(R.id.ctv_down_select_yes).performClick();
        page.findViewById(R.id.ctv_down_select_yes).performClick();
        // Confirm is clicked twice, and there are still only two rows, so a second confirm adds no
        // duplicate rows.
        JSONArray rows = queue();
        assertEquals(2, rows.length());
        assertEquals("http://video.example/torrent/1010_3.trt", rows.getJSONObject(1).getString("tv_p2p_url"));
        // one that was downloading under a stream the engine no longer knows (as after a restart)
        String stale = "0123456789abcdef0123456789abcdef";
        // jiindex 1 gives episode 2 (1010_2.trt), which makes the queue three rows long, in state
        // 1 with size 0.
        row(1010, 1, 1, 0, stale);
        // closing the selection and leaving the page lets the queue run (it waits while a video plays)
        host.press(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, page.findViewById(R.id.rl_down_select).getVisibility());
        host.press(KeyEvent.KEYCODE_BACK);
        assertTrue(page.isDestroyed());
        // Polls for up to 90 seconds until no row is still in state 0 or 1. The compact JSON text
        // has no spaces, so the plain substring check matches those states.
        long until = System.currentTimeMillis() + 90000;
        while (System.currentTimeMillis() < until && (queue().toString().contains("\"down_state\":0") || queue().toString().contains("\"down_state\":1"))) {
            Thread.sleep(500);
        }
        rows = queue();
        assertEquals(3, rows.length());
        for (int i = 0; i < 3; i++) {
            assertEquals(4, rows.getJSONObject(i).getInt("down_state"));
            // 96 * 1024 = 98304 bytes, the same size the player screen shows as 96.0 KB.
            assertEquals(96 * 1024, rows.getJSONObject(i).getLong("down_size"));
            // A new stream id of 32 characters, different from the stale one, shows that the row
            // was started again on a fresh stream and not resumed under the id the engine had
            // lost.
            assertEquals(32, rows.getJSONObject(i).getString("stream_id").length());
            assertFalse(stale.equals(rows.getJSONObject(i).getString("stream_id")));
        }
    }

    @Test
    public void aTorrentUrlWithoutAFileExtensionFailsToStart() throws Exception {
        // The latch lets the test wait for the error callback, which may arrive on another thread,
        // and the await gives it 5 seconds.
        CountDownLatch failed = new CountDownLatch(1);
        SGP2PDownLoad.getInstance().download("http://video.example/torrent/1010", "", new DownLoadInteface() {
            @Override
            public void onStart(String url, String path, P2PTrans.StartStreamResult result) {
            }

            @Override
            public void onGetInfo(JSONObject jso, String memo, String streamid) {
            }

            @Override
            public void onError(int errcode, String info) {
                failed.countDown();
            }

            @Override
            public void onP2sp(String file_name) {
            }
        });
        assertTrue(failed.await(5, TimeUnit.SECONDS));
    }

    /**
     * Writes one queue row straight into the table with the given state, size and stream id. The
     * download and received sizes are set to the same value, and the URL and episode label both
     * use jiindex + 1.
     */
    private JSONObject row(int tvid, int ji, int state, long size, String streamId) throws Exception {
        JSONObject o = new JSONObject().put("tvname", "t" + tvid).put("tv_p2p_url", "http://video.example/torrent/" + tvid + "_" + (ji + 1) + ".trt")
                .put("resource", 0).put("tvid", tvid).put("jiindex", ji).put("down_state", state).put("down_memo", "m").put("down_progress", 0)
                .put("down_size", size).put("down_recsize", size).put("sub_name", "第" + (ji + 1) + "集").put("stream_id", streamId);
        new DownLoadP2pHelper(RuntimeEnvironment.getApplication()).add(o);
        return o;
    }

    @Test
    public void theDownloadListFiltersPausesDeletesAndPlaysAFinishedOne() throws Exception {
        // One finished row (state 4, 98304 bytes), one downloading (state 1) and one waiting
        // (state 0), all for title 1010.
        row(1010, 0, 4, 98304, "");
        row(1010, 1, 1, 0, "");
        row(1010, 2, 0, 0, "");
        host.start(DownLoadPPActivity.class, new Intent(RuntimeEnvironment.getApplication(), DownLoadPPActivity.class));
        host.settle(1000);
        DownLoadPPActivity list = (DownLoadPPActivity) host.top();
        ViewGroup rows = list.findViewById(R.id.ll_list);
        ViewGroup filters = list.findViewById(R.id.rl_operation);
        assertTrue(AppHost.texts(list.findViewById(R.id.tv_disksize)).contains("8.0 GB"));
        // The filter buttons in order: all rows (3), finished only (1), and the two that are not
        // finished (2).
        filters.getChildAt(0).performClick();
        assertEquals(3, rows.getChildCount());
        filters.getChildAt(1).performClick();
        assertEquals(1, rows.getChildCount());
        assertTrue(AppHost.texts(rows).contains("已完成"));
        filters.getChildAt(2).performClick();
        assertEquals(2, rows.getChildCount());
        // pause the downloading one
        View downloading = list._crlMap.get("http://video.example/torrent/1010_2.trt");
        downloading.findViewById(R.id.civ_run).performClick();
        assertTrue(AppHost.texts(downloading).contains("已暂停"));
        // The paused row is the second one in the queue, and its state changes from 1 to 2.
        assertEquals(2, queue().getJSONObject(1).getInt("down_state"));
        // delete the waiting one
        list._crlMap.get("http://video.example/torrent/1010_3.trt").findViewById(R.id.civ_del).performClick();
        assertEquals(1, rows.getChildCount());
        // Deleting the waiting row removes it both from the list and from the table, so the queue
        // goes from three rows to two.
        assertEquals(2, queue().length());
        // play the finished one
        filters.getChildAt(1).performClick();
        rows.getChildAt(0).findViewById(R.id.civ_run).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1010, play.getIntExtra("id", 0));
        // Both extras come from the finished row: jiindex 0 and resource 0.
        assertEquals(0, play.getIntExtra("_index_ji_down", -1));
        assertEquals(0, play.getIntExtra("_index_resource_down", -1));
    }

    @Test
    public void leftAndRightInTheSelectionGridStayInTheirRow() throws Exception {
        // 1022 has 16 episodes: two rows of eight
        PlayActivity page = open(1022);
        page.findViewById(R.id.cll_down_all).performClick();
        host.settle(1000);
        GridView grid = page.findViewById(R.id.cgv_down_select);
        grid.setSelection(15);
        page.getFh().nextFocus(15, PlayActivity._focus_down);
        host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        // From 15, moving left stays on the same row and lands on 14.
        assertEquals(14, page.getFh().getCurIndex().getX());
        page.getFh().nextFocus(8, PlayActivity._focus_down);
        host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        // 8 is the first cell of its row, so pressing left keeps the focus on 8 instead of moving
        // up to 7.
        assertEquals(8, page.getFh().getCurIndex().getX());
        page.getFh().nextFocus(7, PlayActivity._focus_down);
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // 7 is the last cell of the first row, so pressing right keeps the focus on 7 instead of
        // moving down to 8.
        assertEquals(7, page.getFh().getCurIndex().getX());
    }

    @Test
    public void theStorageScreenListsTheDeviceClearsTheCacheAndSwitchesTheSeedFolder() throws Exception {
        String cache = PPeasyService.getCfgValue("cachepath");
        // Puts a file in the configured cache folder so the test can check that clearing the cache
        // deletes it.
        File cached = new File(cache, "0123456789abcdef0123456789abcdef");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        host.start(DirActivity.class, new Intent(RuntimeEnvironment.getApplication(), DirActivity.class));
        DirActivity dir = (DirActivity) host.top();
        String devices = AppHost.texts(dir.findViewById(R.id.ll_list));
        assertTrue(devices.contains("SD卡") && devices.contains("可用：8.0 GB") && devices.contains("总空间：16.0 GB"));
        // Moves the focus down from the device row to the clear-cache entry before pressing ENTER.
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        host.press(KeyEvent.KEYCODE_ENTER);
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        // the seed-folder switch: to the device, back to the app's cache, and so on a first use
        dir.findViewById(R.id.ctv_zzlocal).performClick();
        assertEquals("已设置种子路径为外接存储", ShadowToast.getTextOfLatestToast());
        dir.findViewById(R.id.ctv_zzlocal).performClick();
        assertEquals("已设置种子路径为本机缓存", ShadowToast.getTextOfLatestToast());
        // Setting 6 holds the seed folder, stored as the app's cache directory with a trailing
        // slash.
        assertEquals(dir.getCacheDir() + "/", new SettingsHelper(dir).getValue(6)._sv1);
        // Removing setting 6 leaves no stored choice, and the next click must still produce the
        // cache directory.
        new DBHelper(dir).getWritableDatabase().delete("tv_settings", "tvkey = ?", new String[] {"6"});
        dir.findViewById(R.id.ctv_zzlocal).performClick();
        assertEquals(dir.getCacheDir() + "/", new SettingsHelper(dir).getValue(6)._sv1);
        // the list is rebuilt with the focus on its first device
        host.press(KeyEvent.KEYCODE_ENTER);
        assertEquals("缓存目录已重置", ShadowToast.getTextOfLatestToast());
    }
}
