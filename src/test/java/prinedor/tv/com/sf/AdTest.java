package prinedor.tv.com.sf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalsaria.euthenia.core.ad.type.AdPosition;
import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.manager.OnAdDisplayListener;
import com.dalsaria.euthenia.ui.IAdContainer;
import com.dalsaria.euthenia.ui.ad.AdContainer;
import com.dalsaria.euthenia.ui.ad.widget.AdTagView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The ad SDK's containers as the app opens them: the splash at start, the pause ad in the player.
 */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    private AppHost host;
    private String appopen;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        appopen = host.server.catalog().getJSONObject("appopen").toString();
    }

    @After
    public void restore() throws Exception {
        host.server.catalog().put("appopen", new JSONObject(appopen));
    }

    /** Records the endings a container reports. */
    static class Endings implements OnAdDisplayListener {
        final List<String> seen = new ArrayList<>();

        public void onDisplaying() { seen.add("displaying"); }
        public void onTerminated() { seen.add("terminated"); }
        public void onFailed(Throwable th) { seen.add("failed"); }
        public void onFinished() { seen.add("finished"); }
        public void onClosed() { seen.add("closed"); }
        public void onSkipped() { seen.add("skipped"); }
        public void onTriggered() { seen.add("triggered"); }
    }

    private static AdContainer shown(View root) {
        if (root instanceof AdContainer) return (AdContainer) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                AdContainer c = shown(((ViewGroup) root).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    @Test
    public void theSplashAdShowsWithItsWidgetsSkipsOnRightAndTheDailyCapEndsIt() throws Throwable {
        host.server.catalog().getJSONObject("appopen").put("open", 1);
        AppHost.storePlacement(AdPosition.SPLASH, 1, 5, 2, 1);
        MainActivity main = host.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        host.settle(4000);
        AdContainer ad = shown(main.getWindow().getDecorView());
        assertTrue(ad != null && ad.isDisplaying());
        assertTrue(host.server.requests.contains("/img/ad/1.png"));
        String widgets = AppHost.texts(ad);
        assertTrue(widgets.contains("广告"));
        host.settle(2500);
        assertTrue(ad.canSkip());
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertFalse(ad.isDisplaying());
        assertTrue(shown(main.getWindow().getDecorView()) == null);
        host.settle(1000);
        assertTrue(host.server.requests.contains("/ifs/dataget/syscon.ashx?type=sgtv"));
        // the daily cap of one is reached: the next open fails and the app's own splash follows
        Endings endings = new Endings();
        IAdContainer again = DalsariaAdManager.getInstance().createSplashAdContainer(main);
        again.setOnAdDisplayListener(endings);
        again.open();
        host.settle(500);
        assertEquals(List.of("failed"), endings.seen);
    }

    @Test
    public void enteringAVideoShowsTheSplashPlacementThenThePageLoads() throws Throwable {
        host.server.catalog().getJSONObject("appopen").put("open", 1);
        AppHost.storePlacement(AdPosition.SPLASH, 4, 3, -1, 5);
        host.server.requests.clear();
        host.start(PlayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("id", 1004));
        host.settle(1500);
        PlayActivity page = (PlayActivity) host.top();
        assertTrue(shown(page.getWindow().getDecorView()).isDisplaying());
        assertFalse(host.server.requests.contains("/_datastatic/video/1004.json"));
        host.settle(6000);
        assertTrue(shown(page.getWindow().getDecorView()) == null);
        assertTrue(host.server.requests.contains("/_datastatic/video/1004.json"));
    }

    @Test
    public void eachOpenEndsOnceAndCloseIsSafe() throws Throwable {
        MainActivity main = host.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        host.settle(500);
        // no placement stored: failed
        Endings none = new Endings();
        IAdContainer empty = DalsariaAdManager.getInstance().createVideoPauseAdContainer(main);
        empty.setOnAdDisplayListener(none);
        empty.open();
        host.settle(500);
        empty.close();
        assertEquals(List.of("failed"), none.seen);
        // one that runs to its end: displaying, then finished only, though closed afterwards
        AppHost.storePlacement(AdPosition.SPLASH, 2, 2, -1, 5);
        Endings run = new Endings();
        IAdContainer ad = DalsariaAdManager.getInstance().createSplashAdContainer(main);
        ad.setOnAdDisplayListener(run);
        ad.open();
        host.settle(3500);
        ad.close();
        host.settle(200);
        assertEquals(List.of("displaying", "finished"), run.seen);
        assertFalse(ad.isDisplaying());
        // a tag not attached (or released) takes its layout and stays without a label
        AdTagView tag = new AdTagView(main);
        tag.setWidgetLayoutParams(new RelativeLayout.LayoutParams(60, 30));
        assertTrue(tag.getAdTextTv() == null);
    }

    @Test
    public void pausingPlaybackShowsThePauseAdInThePlayerAndResumingHidesIt() throws Throwable {
        AppHost.storePlacement(AdPosition.VIDEO_PAUSE, 3, 30, -1, 5);
        host.start(PlayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("id", 1004));
        host.settle(5000);
        PlayActivity page = (PlayActivity) host.top();
        ViewGroup area = page.findViewById(R.id.rl_gg);
        // full screen, then OK pauses
        host.press(KeyEvent.KEYCODE_ENTER);
        host.press(KeyEvent.KEYCODE_ENTER);
        assertEquals(View.VISIBLE, area.getVisibility());
        assertTrue(shown(area) != null && shown(area).isDisplaying());
        assertTrue(host.server.requests.contains("/img/ad/3.png"));
        // OK resumes
        host.press(KeyEvent.KEYCODE_ENTER);
        assertEquals(View.GONE, area.getVisibility());
        assertTrue(shown(area) == null);
    }
}
