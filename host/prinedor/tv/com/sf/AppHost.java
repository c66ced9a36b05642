package prinedor.tv.com.sf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric: the stand-in server, the device's storage,
 * the media the player is given, time passing on the main looper, remote-control keys, and following the
 * activities the app starts.
 */
public class AppHost {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    public final ContentServer server;
    private final Map<Activity, Intent> forResult = new HashMap<>();
    /** What the app started that no app on this device answers (other apps' screens, the installer). */
    public final List<Intent> skipped = new ArrayList<>();
    /** The screens the app opened, in order. */
    public final List<String> opened = new ArrayList<>();
    private final Map<WebView, String> rendered = new WeakHashMap<>();

    public AppHost() throws Exception {
        // a TV: no touch screen, so the windows are never in touch mode and a window's first
        // focusable view holds the focus
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        server = ContentServer.start();
        freshProcess();
        // The app was created before this server started, so its start-time config fetch (a worker
        // thread's Common.getSysCon) found no server: it is made again now that one answers.
        Thread config = new Thread(() -> prinedor.tv.com.sf.common.Common.getInstance().getSysCon());
        config.start();
        config.join();
        // The user allows what the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(prinedor.tv.com.sf.common.PermisionUtils.PERMISSIONS_STORAGE);
        // The device's storage: 16 GB, half of it free.
        ShadowStatFs.registerStats("/", 4 * 1024 * 1024, 2 * 1024 * 1024, 2 * 1024 * 1024);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // Twenty seconds of media when the server has the file; one that isn't there never gets ready.
                return new ShadowMediaPlayer.MediaInfo(20000, fetch(location(dataSource)) != null ? 100 : -1);
            }
        });
    }

    /**
     * Each test is a new run of the app, but the JVM keeps static state Robolectric doesn't reset:
     * the FileProvider's roots, the download folder chosen in an earlier run, the ad store's open
     * database.
     */
    private static void freshProcess() throws ReflectiveOperationException {
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Field folder = prinedor.tv.com.sf.common.DownLoadManager.class.getDeclaredField("savePath");
        folder.setAccessible(true);
        folder.set(null, "/sdcard/updatedemo/");
        Field adStore = com.dalsaria.euthenia.core.storage.db.dao.BaseDao.class.getDeclaredField("helper");
        adStore.setAccessible(true);
        adStore.set(null, null);
    }

    private static String location(DataSource dataSource) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return (String) f.get(dataSource);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The body at url, or null when it can't be had. */
    static String fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The ad service's part (it is not rebuilt): what it would have stored through the SDK's own
     * DAOs, a placement of the position with its ad, content (an image of the stand-in server) and caps.
     */
    public static void storePlacement(com.dalsaria.euthenia.core.ad.type.AdPosition position, long id, int seconds, long skipTime, int dailyCap) throws Throwable {
        String pkg = com.dalsaria.euthenia.manager.DalsariaAdManager.getInstance().getPackageName();
        com.dalsaria.euthenia.core.storage.db.entity.Advertisement ad = new com.dalsaria.euthenia.core.storage.db.entity.Advertisement();
        ad.setAdId(id);
        ad.setAdPosition(position.getCode());
        ad.setSeconds(seconds);
        ad.setSkipTime(skipTime);
        ad.setClickable(1);
        ad.setOpenDate(System.currentTimeMillis() - 3600_000L);
        ad.setCloseDate(System.currentTimeMillis() + 86_400_000L);
        new com.dalsaria.euthenia.storage.dao.AdvertisementDao() {
        }.insert(ad);
        com.dalsaria.euthenia.core.storage.db.entity.AdContent content = new com.dalsaria.euthenia.core.storage.db.entity.AdContent();
        content.setUuid("c" + id);
        content.setAdId(id);
        content.setAdMediaUrl("http://media.example/img/ad/" + id + ".png");
        new com.dalsaria.euthenia.storage.dao.AdContentDao() {
        }.insert(content);
        com.dalsaria.euthenia.core.storage.db.entity.AdPlacement p = new com.dalsaria.euthenia.core.storage.db.entity.AdPlacement();
        p.setPlacementId(id * 10);
        p.setAdId(id);
        p.setFreqScope(1);
        p.setFromPackageName(pkg);
        p.setScopePackageName(pkg);
        p.setPTime(System.currentTimeMillis());
        p.setAdKey("k" + id);
        new com.dalsaria.euthenia.storage.dao.AdPlacementDao() {
        }.insert(p);
        com.dalsaria.euthenia.core.storage.db.entity.FreqControl fc = new com.dalsaria.euthenia.core.storage.db.entity.FreqControl();
        fc.setAdId(id);
        fc.setScopePackageName(pkg);
        fc.setFreqScope(1);
        fc.setDailyFreq(dailyCap);
        fc.setDailyFreqTime(com.dalsaria.euthenia.util.TimeUtil.getToday());
        fc.setDailyFreqCount(0);
        fc.setTotalFreq(100);
        fc.setTotalFreqCount(0);
        new com.dalsaria.euthenia.storage.dao.FreqControlDao() {
        }.insert(fc);
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        stack.removeIf(ended -> ended.get().isDestroyed());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        stack.push(c);
        opened.add(cls.getSimpleName());
        return c.get();
    }

    public Activity top() {
        return stack.peek().get();
    }

    /**
     * Lets ms of app time pass in small steps, with real time for the app's own threads.
     */
    public void settle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            render(top().getWindow().getDecorView());
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                return;
            }
        }
        follow();
    }

    /**
     * Sends one key (down and up) to the focused window, then lets a second pass. An arrow key that
     * neither the app nor a view takes moves the focus within that window, as the framework's focus
     * search does on a device.
     */
    public Activity press(int keyCode) {
        Window w = focusedWindow();
        boolean taken = w.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = w.getDecorView().findFocus();
        if (!taken && direction != 0 && focused != null) {
            View next = focused.focusSearch(direction);
            if (next != null && next != focused) next.requestFocus(direction);
        }
        w.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle(1000);
        return top();
    }

    /** A push message delivered through the push stand-in, then a second passes. */
    public void push(String content) {
        Intent message = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").putExtra("content", content).putExtra("title", "t");
        RuntimeEnvironment.getApplication().sendBroadcast(message.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        settle(1000);
    }

    /** The window that holds the focus: the dialog showing over the top activity, or an app-wide one, else the activity's. */
    public Window focusedWindow() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (shown.get(i).isShowing() && (owner == top() || !(owner instanceof Activity))) return shown.get(i).getWindow();
        }
        return top().getWindow();
    }

    /**
     * The web engine's part for the WebViews shown: a newly loaded page is fetched, and its title
     * and the end of loading are handed to the page's clients.
     */
    private void render(View v) {
        if (v instanceof WebView) {
            WebView wv = (WebView) v;
            String url = shadowOf(wv).getLastLoadedUrl();
            if (url != null && !url.equals(rendered.get(wv))) {
                rendered.put(wv, url);
                String page = fetch(url);
                Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(page == null ? "" : page);
                if (shadowOf(wv).getWebChromeClient() != null) {
                    shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, m.find() ? m.group(1) : "");
                    shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
                }
                if (shadowOf(wv).getWebViewClient() != null) shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) render(((ViewGroup) v).getChildAt(i));
        }
    }

    /**
     * Starts the services the app asked for, builds the activity the top one started, or drops a finished top one and hands its result
     * to the one below when it was started for a result.
     */
    private void follow() {
        while (true) {
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                try {
                    Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                    Robolectric.buildService(cls, service).create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                continue;
            }
            Activity a = top();
            ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
            if (next != null && (next.intent.getComponent() == null || !next.intent.getComponent().getPackageName().equals(a.getPackageName()))) {
                // another app's screen: not on this device
                skipped.add(next.intent);
                continue;
            } else if (next != null) {
                try {
                    Class<? extends Activity> cls = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                    stack.push(Robolectric.buildActivity(cls, next.intent).setup());
                    opened.add(cls.getSimpleName());
                    if (next.requestCode >= 0) forResult.put(top(), next.intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else if (a.isFinishing() && stack.size() > 1) {
                stack.pop().pause().stop().destroy();
                Intent request = forResult.remove(a);
                if (request != null) {
                    shadowOf(top()).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                stack.peek().resume();
            } else if (a.isFinishing() && !a.isDestroyed()) {
                // the app's last screen ends
                stack.peek().pause().stop().destroy();
                return;
            } else {
                return;
            }
        }
    }

    /** The texts the top window shows, one per line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The top activity's window, with the window over it that holds the focus (a dialog) where that is another. */
    public void screenshot(File file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        Window over = focusedWindow();
        if (over.getDecorView() != root) {
            // where the window manager places it: by its gravity, centred when it names none
            Rect at = new Rect();
            int gravity = over.getAttributes().gravity;
            Gravity.apply(gravity == 0 ? Gravity.CENTER : gravity, over.getDecorView().getWidth(), over.getDecorView().getHeight(),
                    new Rect(0, 0, root.getWidth(), root.getHeight()), at);
            canvas.translate(at.left, at.top);
            over.getDecorView().draw(canvas);
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
