/*
 * Robolectric tests for UpdateManager and UpdateActivity. setUp starts ExitActivity as the screen
 * that checks run on, and keeps the JSON text of the catalog's "update" object. Tests edit that
 * object in place (istrue, upurl), and restore() puts the saved copy back after each test. Checks
 * call UpdateManager.checkUpdateInfo with _type_ask and settle. They then inspect the dialog,
 * host.server.requests and secure, the newest installer intent among host.skipped, and the file
 * saved in the cache dir.
 */
package prinedor.tv.com.sf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.UpdateManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checking for an update, downloading it with its progress, handing it to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private AppHost host;
    private Activity screen;
    private JSONObject update;
    /**
     * A text copy, because the live "update" object is mutated by tests; restore() rebuilds it
     * from this string.
     */
    private String saved;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        update = host.server.catalog().getJSONObject("update");
        saved = update.toString();
        screen = host.start(ExitActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExitActivity.class));
        host.settle(500);
    }

    @After
    public void restore() throws Exception {
        host.server.catalog().put("update", new JSONObject(saved));
    }

    private Intent installer() {
        // Scans from the end so that the newest ACTION_VIEW intent wins; null when none was
        // started, which the failed-download case expects.
        for (int i = host.skipped.size() - 1; i >= 0; i--) {
            if (Intent.ACTION_VIEW.equals(host.skipped.get(i).getAction())) return host.skipped.get(i);
        }
        return null;
    }

    private File saved(Intent install) {
        // The install URI's last segment names the downloaded file inside the cache dir.
        return new File(screen.getCacheDir(), install.getData().getLastPathSegment());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        UpdateManager.checkUpdateInfo(screen, UpdateManager._type_ask);
        host.settle(1000);
        assertEquals("127.0.0.1", Common._client_ip);
        // The check fills Common._client_ip and fetches the syscon config, which appears in
        // host.server.secure.
        assertTrue(host.server.secure.contains("/ifs/dataget/syscon.ashx?type=sgtv"));
        Dialog ask = ShadowDialog.getLatestDialog();
        String texts = AppHost.texts(ask.getWindow().getDecorView());
        assertTrue(texts.contains("2.0") && texts.contains("新增直播频道"));
        ask.findViewById(R.id.ctv_yes).performClick();
        host.settle(2000);
        Intent install = installer();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString().startsWith("content://prinedor.tv.com.sf/") && install.getDataString().endsWith("sgtv.apk"));
        try (InputStream server = new URL("https://media.example/apk/update-2.apk").openStream()) {
            // The saved package must match the server's bytes at the update URL exactly.
            assertArrayEquals(server.readAllBytes(), Files.readAllBytes(saved(install).toPath()));
        }
        assertTrue(host.server.secure.contains("/apk/update-2.apk"));
        // the installer reads the package; no other app may change it
        Set<PosixFilePermission> mode = Files.getPosixFilePermissions(saved(install).toPath());
        assertTrue(mode.contains(PosixFilePermission.OTHERS_READ));
        assertFalse(mode.contains(PosixFilePermission.GROUP_WRITE) || mode.contains(PosixFilePermission.OTHERS_WRITE));
    }

    @Test
    public void theUpdateScreenShowsTheVersionAndAnswersWithItsButtons() {
        UpdateActivity update = host.start(UpdateActivity.class, new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class)
                .putExtra("version", "2.0").putExtra("info", "新增直播频道"));
        assertTrue(AppHost.texts(update.getWindow().getDecorView()).contains("新增直播频道"));
        host.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(update.isFinishing());
        // ENTER confirms on UpdateActivity, which then finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
    }

    @Test
    public void aForcedUpdateDownloadsWithoutAsking() throws Exception {
        // istrue = 1 skips the question dialog and goes straight to download and install.
        update.put("istrue", 1);
        UpdateManager.checkUpdateInfo(screen, UpdateManager._type_ask);
        host.settle(2000);
        assertTrue(host.server.requests.contains("/apk/update-2.apk"));
        assertTrue(installer() != null);
    }

    @Test
    public void noUpdateWhenTheAppIsCurrentAndNoPackageWhenTheDownloadFails() throws Exception {
        PackageInfo self = shadowOf(screen.getPackageManager()).getInternalMutablePackageInfo(screen.getPackageName());
        self.versionCode = 2;
        Dialog before = ShadowDialog.getLatestDialog();
        UpdateManager.checkUpdateInfo(screen, UpdateManager._type_ask);
        host.settle(1000);
        // versionCode 2 matches the offered version, so the latest dialog staying the same object
        // proves no offer was shown.
        assertEquals(before, ShadowDialog.getLatestDialog());
        self.versionCode = 1;
        // Back at version 1, a forced update points at a missing file. No installer may start, and
        // no sgtv.apk may be left in the cache.
        update.put("istrue", 1).put("upurl", "https://media.example/apk/missing.apk");
        UpdateManager.checkUpdateInfo(screen, UpdateManager._type_ask);
        host.settle(2000);
        assertNull(installer());
        assertFalse(new File(screen.getCacheDir(), "sgtv.apk").exists());
    }
}
