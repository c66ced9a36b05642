package prinedor.tv.com.sf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search by initials, a title's sources with the external-player dialog, and an actor's titles.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    private SearchActivity search() {
        host.start(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        host.settle(2000);
        return (SearchActivity) host.top();
    }

    private static void key(SearchActivity s, char c) {
        GridView keys = s.findViewById(R.id.cgv_btn);
        // Maps a character to its cell in cgv_btn: letters A to Z take cells 0 to 25, digits 1 to
        // 9 take cells 26 to 34, and 0 takes cell 35. For example, 'H' gives 7, '3' gives 25 + 3 =
        // 28 and '0' gives 35. Only uppercase letters and digits are meant.
        keys.getChildAt(c >= 'A' ? c - 'A' : c == '0' ? 35 : 25 + (c - '0')).performClick();
    }

    private static Set<Integer> tvids(GridView grid) throws Exception {
        Set<Integer> ids = new HashSet<>();
        // Collected into a set, so comparing its size with the adapter count is what catches
        // repeated titles in nearTheEndTheNextHundredFollowWithoutRepeats.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) ids.add(((JSONObject) grid.getAdapter().getItem(i)).getInt("tvid"));
        return ids;
    }

    @Test
    public void typedInitialsFindTheirTitlesOnceTypingPauses() throws Exception {
        SearchActivity s = search();
        host.server.requests.clear();
        key(s, 'X');
        // X and H are typed 200 ms apart, and only the combined query XH may be sent. The trailing
        // '&' in both patterns keeps "search=X&" from matching the XH request.
        host.settle(200);
        key(s, 'H');
        host.settle(1000);
        assertTrue(host.server.requests.stream().anyMatch(r -> r.contains("searchType=zimu&search=XH&")));
        assertFalse(host.server.requests.stream().anyMatch(r -> r.contains("search=X&")));
        GridView results = s.findViewById(R.id.gv_list);
        assertEquals(Set.of(1000), tvids(results));
        // backspace, then a group on the title row narrows the results
        ((ViewGroup) s.findViewById(R.id.rl_opbtns)).getChildAt(1).performClick();
        host.settle(1000);
        assertEquals(Set.of(1000, 1016, 1019), tvids(results));
        // Moving focus onto index 2 of the title row switches the group by itself, with no click.
        s.getFh().nextFocus(0, SearchActivity._focues_btn_title);
        s.getFh().nextFocus(2, SearchActivity._focues_btn_title);
        host.settle(1000);
        assertEquals(Set.of(1016, 1019), tvids(results));
        // nothing matches: the tip
        key(s, 'Q');
        host.settle(1000);
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(View.VISIBLE, s.findViewById(R.id.iv_wx_tip).getVisibility());
    }

    @Test
    public void nearTheEndTheNextHundredFollowWithoutRepeats() throws Exception {
        SearchActivity s = search();
        key(s, 'Q');
        host.settle(1000);
        GridView results = s.findViewById(R.id.gv_list);
        assertEquals(100, results.getAdapter().getCount());
        s.getFh().nextFocus(0, SearchActivity._focues_btn_title);
        s.getFh().nextFocus(0, SearchActivity._focues_list);
        // The selection is set at 60 of 100 and focus is moved there, so one DOWN asks for the
        // next page at offset 100. 123 distinct tvids equal to the adapter count means the second
        // page added 23 titles with no repeats.
        results.setSelection(60);
        s.getFh().nextFocus(60, SearchActivity._focues_list);
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(host.server.requests.stream().anyMatch(r -> r.contains("&i=100&n=100&") && r.contains("searchType=zimu")));
        assertEquals(123, tvids(results).size());
        assertEquals(123, results.getAdapter().getCount());
    }

    @Test
    public void enterOpensTheResultAndBackLeavesTheListThenTheScreen() throws Exception {
        SearchActivity s = search();
        key(s, 'X');
        host.settle(1000);
        GridView results = s.findViewById(R.id.gv_list);
        s.getFh().nextFocus(0, SearchActivity._focues_btn_title);
        s.getFh().nextFocus(0, SearchActivity._focues_list);
        int first = ((JSONObject) results.getAdapter().getItem(0)).getInt("tvid");
        // ENTER opens PlayActivity for the focused first result, and BACK returns to the same
        // SearchActivity.
        host.press(KeyEvent.KEYCODE_ENTER);
        assertEquals(first, ((PlayActivity) host.top()).getIntent().getIntExtra("id", 0));
        host.press(KeyEvent.KEYCODE_BACK);
        assertEquals(s, host.top());
        // BACK from the results returns to the keyboard, then leaves
        s.getFh().nextFocus(0, SearchActivity._focues_list);
        host.press(KeyEvent.KEYCODE_BACK);
        // From the results, BACK only moves focus to the _focues_btn_search row. A second BACK
        // then finishes the screen.
        assertEquals(SearchActivity._focues_btn_search, s.getFh().getCurIndex().getY());
        assertFalse(s.isFinishing());
        host.press(KeyEvent.KEYCODE_BACK);
        assertTrue(s.isFinishing());
    }

    private SearchListActivity sources(Intent intent) {
        host.start(SearchListActivity.class, intent);
        host.settle(2000);
        return (SearchListActivity) host.top();
    }

    /** The list's row n, scrolled into view. */
    private View row(SearchListActivity list, int n) {
        ListView rows = list.findViewById(R.id.lv_list);
        // ListView children exist only for visible rows, so after scrolling and a 200 ms layout
        // settle, the child index is offset by the first visible position. For example, n = 5 with
        // row 3 first gives child 2.
        rows.setSelection(n);
        host.settle(200);
        return rows.getChildAt(n - rows.getFirstVisiblePosition());
    }

    @Test
    public void aTitlesSourcesListTheInAppOneAndTheExternalPlayers() throws Exception {
        SearchListActivity list = sources(new Intent(Intent.ACTION_VIEW, Uri.parse("sgtv://seek?id=1004")));
        String texts = AppHost.texts(list.getWindow().getDecorView());
        assertTrue(texts.contains("春雷"));
        assertTrue(texts.contains("示例市"));
        ListView rows = list.findViewById(R.id.lv_list);
        // The four rows are the in-app row 0, which starts PlayActivity with id 1004, and the
        // external players, whose dialog names the player.
        assertEquals(4, rows.getAdapter().getCount());
        row(list, 0).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1004, play.getIntExtra("id", 0));
        row(list, 2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && AppHost.texts(dialog.getWindow().getDecorView()).contains("player-b"));
        // a link without an id opens the screen, with no sources
        SearchListActivity none = sources(new Intent(Intent.ACTION_VIEW, Uri.parse("sgtv://seek")));
        assertEquals(none, host.top());
        // A link without an id still opens the screen, but no adapter is ever set.
        assertNull(((ListView) none.findViewById(R.id.lv_list)).getAdapter());
    }

    @Test
    public void aMissingPlayerIsDownloadedAndStartedWhenItsInstallArrives() throws Exception {
        SearchListActivity list = sources(new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class).putExtra("id", 1004));
        row(list, 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Row 1's player is not installed, so confirming downloads /apk/player-a.apk and starts an
        // ACTION_VIEW install whose data ends with qiyi.apk.
        dialog.findViewById(R.id.tv_ok).performClick();
        host.settle(2000);
        assertTrue(host.server.requests.contains("/apk/player-a.apk"));
        Intent install = host.skipped.get(host.skipped.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(install.getDataString().endsWith("qiyi.apk"));
        // the installer's part: the package arrives
        list.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.gitvdemo.video")));
        host.settle(500);
        Intent player = host.skipped.get(host.skipped.size() - 1);
        assertEquals("com.gitvdemo.video", player.getComponent().getPackageName());
        assertTrue(player.getStringExtra("playInfo").contains("player-a-1004"));
        // closing the dialog afterwards is safe
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anInstalledPlayerIsStartedOnTheTitle() throws Exception {
        PackageInfo cibn = new PackageInfo();
        cibn.packageName = "com.cibn.tv";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(cibn);
        SearchListActivity list = sources(new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class).putExtra("id", 1004));
        row(list, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        host.settle(500);
        Intent player = host.skipped.get(host.skipped.size() - 1);
        assertTrue(player.getDataString().startsWith("ykott://") && player.getDataString().contains("player-b-1004"));
        // started, the dialog waits for no install: a later one starts nothing
        int started = host.skipped.size();
        list.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.cibn.tv")));
        host.settle(500);
        assertEquals(started, host.skipped.size());
    }

    @Test
    public void anActorsTitlesAreListed() throws Exception {
        host.start(SearchStarActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchStarActivity.class).putExtra("name", "黄丽"));
        host.settle(2000);
        // The actor's name from the "name" extra is searched with searchType=yanyuan and fills the
        // grid with 100 titles.
        assertTrue(host.server.requests.stream().anyMatch(r -> r.contains("searchType=yanyuan")));
        GridView grid = host.top().findViewById(R.id.cgv_list);
        assertEquals(100, grid.getAdapter().getCount());
    }
}
