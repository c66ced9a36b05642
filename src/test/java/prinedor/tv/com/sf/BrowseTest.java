package prinedor.tv.com.sf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import cn.dolit.p2ptrans.P2PTrans;
import prinedor.tv.com.sf.View.SpeicalRelativeLayout;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * History, the exit screen, special topics, new films and albums, live rooms and live play.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    private <T extends android.app.Activity> T open(Class<T> cls, Intent extras) {
        host.start(cls, extras.setClass(RuntimeEnvironment.getApplication(), cls));
        host.settle(2000);
        return cls.cast(host.top());
    }

    @Test
    public void historyListsPlayedVideosByDayAndClears() throws Exception {
        open(PlayActivity.class, new Intent().putExtra("id", 1004));
        host.settle(4000);
        host.press(KeyEvent.KEYCODE_BACK);
        open(PlayActivity.class, new Intent().putExtra("id", 1009));
        host.settle(4000);
        host.press(KeyEvent.KEYCODE_BACK);
        // one watched five days ago
        ContentValues old = new ContentValues();
        old.put("tvid", 1000);
        old.put("tvname", "星河");
        old.put("cdate", Common.dateFormat(Common.dateAddDay(new Date(), -5), "yyyy-MM-dd"));
        old.put("cdatetime", Common.dateFormat(Common.dateAddDay(new Date(), -5), "yyyy-MM-dd HH:mm:ss"));
        new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("tv_history", null, old);
        HistoryActivity history = open(HistoryActivity.class, new Intent());
        GridView grid = history.findViewById(R.id.cgv_list);
        int[] expected = {2, 0, 0, 3, 3};
        for (int tab = 0; tab < 5; tab++) {
            history.getFh().nextFocus(tab, HistoryActivity._focus_btns);
            host.settle(500);
            assertEquals("tab " + tab, expected[tab], grid.getAdapter() == null ? 0 : grid.getAdapter().getCount());
        }
        history.getFh().nextFocus(0, HistoryActivity._focus_btns);
        host.settle(500);
        history.getFh().nextFocus(0, HistoryActivity._focus_list);
        host.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.top() instanceof PlayActivity);
        host.press(KeyEvent.KEYCODE_BACK);
        history.findViewById(R.id.ctv_clear).performClick();
        host.settle(500);
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void historyPagesGrowTheGridOnlyWhenItIsToldAndALoadOutlivesItsScreen() throws Exception {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (int i = 0; i < 150; i++) {
            ContentValues row = new ContentValues();
            row.put("tvid", 2000 + i);
            row.put("tvname", "t" + i);
            row.put("cdate", Common.dateFormat(new Date(), "yyyy-MM-dd"));
            row.put("cdatetime", Common.dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
            db.insert("tv_history", null, row);
        }
        HistoryActivity history = open(HistoryActivity.class, new Intent());
        GridView grid = history.findViewById(R.id.cgv_list);
        assertEquals(100, grid.getAdapter().getCount());
        // down near the end loads the next page; the grid's data grows on the main thread, when it is told
        history.getFh().nextFocus(60, HistoryActivity._focus_list);
        history.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        Thread.sleep(1000);
        assertEquals(100, grid.getAdapter().getCount());
        host.settle(200);
        assertEquals(150, grid.getAdapter().getCount());
        // the screen closes while its load still waits for a worker: the load runs to its end
        ExecutorService pool = Common.getInstance().getThreadPools();
        CountDownLatch hold = new CountDownLatch(1);
        for (int i = 0; i < 6; i++) {
            pool.execute(() -> {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            history = host.start(HistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class));
            host.press(KeyEvent.KEYCODE_BACK);
            assertTrue(history.isDestroyed());
            hold.countDown();
            Thread.sleep(1000);
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            hold.countDown();
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void theExitScreenShowsTheTopFiveAndItsButtonsStayOrEndTheApp() throws Exception {
        ExitActivity exit = open(ExitActivity.class, new Intent());
        assertEquals(5, ((GridView) exit.findViewById(R.id.cgv_list)).getAdapter().getCount());
        ((ViewGroup) exit.findViewById(R.id.ll_btns)).getChildAt(1).performClick();
        assertTrue(exit.isFinishing());
        // the first button stops the P2P streams and server, then ends the process (left unrun here)
        exit = open(ExitActivity.class, new Intent());
        int port = SGApplcation.getInstace().p2pm.serverPort;
        assertTrue(P2PTrans.testStream(port));
        ((ViewGroup) exit.findViewById(R.id.ll_btns)).getChildAt(0).performClick();
        for (int i = 0; i < 40 && P2PTrans.testStream(port); i++) Thread.sleep(50);
        assertFalse(P2PTrans.testStream(port));
        P2PTrans.run("", port);
    }

    @Test
    public void specialTopicsFollowTheFocusAlongEachStripAndOpenAnAlbum() throws Exception {
        SpecialActivity special = open(SpecialActivity.class, new Intent());
        ListView strips = special.findViewById(R.id.lv_list);
        TextView name = special.findViewById(R.id.tv_name);
        host.settle(1000);
        // the first strip has seven albums: it turns like a carousel, the focus staying on its second card
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, special.getFh().getCurIndex().getX());
        assertEquals("刘洋特辑", ((TextView) ((SpeicalRelativeLayout) strips.getChildAt(0)).getImg(1).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("刘洋特辑", name.getText().toString());
        // down to the third strip, then right: the detail follows that strip
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(2, special.getFh().getCurIndex().getY());
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, special.getFh().getCurIndex().getX());
        assertEquals("春雷", name.getText().toString());
        host.press(KeyEvent.KEYCODE_ENTER);
        assertEquals(1004, ((SearchListActivity) host.top()).getIntent().getIntExtra("id", 0));
        host.press(KeyEvent.KEYCODE_BACK);
        // the last strip, the third one the list shows
        for (int i = 0; i < 3; i++) host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(5, special.getFh().getCurIndex().getY());
        assertEquals("南山", name.getText().toString());
        for (int i = 0; i < 3; i++) host.press(KeyEvent.KEYCODE_DPAD_UP);
        host.press(KeyEvent.KEYCODE_DPAD_UP);
        host.press(KeyEvent.KEYCODE_DPAD_UP);
        host.press(KeyEvent.KEYCODE_ENTER);
        NewActivity album = (NewActivity) host.top();
        host.settle(1000);
        assertTrue(host.server.requests.contains("/_datastatic/album/" + album.getIntent().getIntExtra("dataId", 0) + ".json"));
        assertTrue(((GridView) album.findViewById(R.id.cgv_list)).getAdapter().getCount() > 0);
    }

    @Test
    public void newFilmsListTheNewestTitles() throws Exception {
        NewActivity news = open(NewActivity.class, new Intent());
        GridView grid = news.findViewById(R.id.cgv_list);
        assertEquals(100, grid.getAdapter().getCount());
        assertTrue(host.server.requests.stream().anyMatch(r -> r.contains("t=getdata&vg=0") && r.contains("od=new")));
        host.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.top() instanceof PlayActivity);
    }

    @Test
    public void theLiveTabReachesTheRoomsAndEnterPlaysOne() throws Exception {
        host.start(LivePlayActivity.class, new Intent(RuntimeEnvironment.getApplication(), LivePlayActivity.class));
        host.settle(2000);
        WonderfulActivity rooms = (WonderfulActivity) host.top();
        assertEquals(2, ((ListView) rooms.findViewById(R.id.lv_list)).getAdapter().getCount());
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("http://video.example/live/m1.ts", rooms._tvid);
        host.press(KeyEvent.KEYCODE_ENTER);
        LivePlayActivity live = (LivePlayActivity) host.top();
        assertEquals("http://video.example/live/m1.ts", live.getIntent().getStringExtra("dataId"));
        host.settle(2000);
        assertTrue(host.server.requests.contains("/live/m1.ts"));
        assertTrue(((prinedor.tv.com.sf.VideoPlay.SGVideo.SGVideoLayout) live.findViewById(R.id.cvv_play)).getCurrentPosition() > 0);
        host.press(KeyEvent.KEYCODE_BACK);
        assertEquals(rooms, host.top());
    }
}
