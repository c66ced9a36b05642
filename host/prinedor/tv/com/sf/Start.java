package prinedor.tv.com.sf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.security.Permission;

import com.dalsaria.euthenia.core.ad.type.AdPosition;

/**
 * The app's start under Robolectric: the launcher activity on a TV-sized screen with the stand-in
 * server (or, with -Dopen=URI, the screen another app's VIEW intent opens), -Dpush=JSON delivered
 * through the push stand-in, then the keys of -Dkeys (comma separated, e.g. DPAD_DOWN,ENTER,BACK),
 * -Dafter ms more, then a screenshot (target/screenshot.png) and the texts and class of the top
 * activity and of a dialog over it. -Dad=splash (or pause) stores a splash (or pause) placement
 * first, the ad service's part; splash turns the config's appopen on. When the app ends its own
 * process, the start says so.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Set when the app calls System.exit, which is kept from ending the JVM. */
    private static volatile boolean ended;

    @Test
    public void run() throws Throwable {
        AppHost host = new AppHost();
        if ("splash".equals(System.getProperty("ad"))) {
            // a splash placement as the ad service would have stored it, and the config that opens it
            host.server.catalog().getJSONObject("appopen").put("open", 1);
            AppHost.storePlacement(AdPosition.SPLASH, 1, 5, 2, 1);
        } else if ("pause".equals(System.getProperty("ad"))) {
            AppHost.storePlacement(AdPosition.VIDEO_PAUSE, 3, 30, -1, 5);
        }
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                ended = true;
                throw new SecurityException("the app ended its process");
            }
        });
        try {
            String open = System.getProperty("open");
            if (open == null) {
                host.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
            } else {
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(open));
                String screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name;
                host.start(Class.forName(screen).asSubclass(Activity.class), view);
            }
            host.settle(Long.getLong("settle", 8000));
            String push = System.getProperty("push");
            if (push != null) {
                host.push(push);
                host.settle(1000);
            }
            for (String key : System.getProperty("keys", "").split(",")) {
                if (key.trim().isEmpty() || ended) continue;
                host.press(KeyEvent.keyCodeFromString("KEYCODE_" + key.trim()));
            }
            host.settle(Long.getLong("after", 3000));
        } catch (Throwable e) {
            if (!ended) throw e;
        } finally {
            System.setSecurityManager(null);
        }
        if (ended) {
            System.out.println("=== the app ended its process (System.exit)");
            return;
        }
        Activity top = host.top();
        host.screenshot(new File("target/screenshot.png"));
        System.out.println("=== top activity: " + top.getClass().getName());
        System.out.println(AppHost.texts(top.getWindow().getDecorView()));
        Window focused = host.focusedWindow();
        if (focused != top.getWindow()) {
            System.out.println("=== dialog over it:\n" + AppHost.texts(focused.getDecorView()));
        }
        System.out.println("=== screens opened: " + String.join(", ", host.opened));
        for (String report : host.server.reports) System.out.println("=== a report the server got: " + report);
        for (Intent other : host.skipped) System.out.println("=== started outside the app: " + other.toUri(0));
        System.out.println("=== screenshot: target/screenshot.png");
    }
}
