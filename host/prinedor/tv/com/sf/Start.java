package prinedor.tv.com.sf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The app's start under Robolectric: the launcher activity on a TV-sized screen with the stand-in
 * server, then the keys of -Dkeys (comma separated, e.g. DPAD_DOWN,ENTER,BACK), -Dafter ms more, then a screenshot
 * (target/screenshot.png) and the texts and class of the top activity. -Dad=splash stores a splash
 * placement first (the ad service's part) and turns the config's appopen on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Throwable {
        AppHost host = new AppHost();
        if ("splash".equals(System.getProperty("ad"))) {
            // a splash placement as the ad service would have stored it, and the config that opens it
            host.server.catalog().getJSONObject("appopen").put("open", 1);
            AppHost.storePlacement(com.dalsaria.euthenia.core.ad.type.AdPosition.SPLASH, 1, 5, 2, 1);
        }
        host.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        host.settle(Long.getLong("settle", 8000));
        String keys = System.getProperty("keys", "");
        for (String key : keys.split(",")) {
            if (key.trim().isEmpty()) continue;
            host.press(KeyEvent.keyCodeFromString("KEYCODE_" + key.trim()));
        }
        host.settle(Long.getLong("after", 3000));
        Activity top = host.top();
        AppHost.screenshot(top, new File("target/screenshot.png"));
        System.out.println("=== top activity: " + top.getClass().getName());
        System.out.println(AppHost.texts(top.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
        if (dialog != null && dialog.isShowing() && owner == top) {
            System.out.println("=== dialog over it:\n" + AppHost.texts(dialog.getWindow().getDecorView()));
        }
        System.out.println("=== screenshot: target/screenshot.png");
    }
}
