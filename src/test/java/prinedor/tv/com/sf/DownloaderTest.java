package prinedor.tv.com.sf;

import android.content.Context;

import com.dalvino.downloader.DownloadConfig;
import com.dalvino.downloader.db.DBController;
import com.dalvino.downloader.entities.DownloadEntry;
import com.dalvino.downloader.entities.DownloadStatus;
import com.dalvino.downloader.httpProxy.DownloadHttpProxy;
import com.dalvino.downloader.httpProxy.IJavaNetProxyBuilder;
import com.dalvino.downloader.notify.IOExceptionListenManager;
import com.dalvino.downloader.notify.IOExceptionListener;
import com.dalvino.downloader.notify.UpdateListen;
import com.dalvino.downloader.notify.UpdateListenManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The downloader library's calls, as the README's example makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    @Test
    public void entriesAreSavedFoundResetAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DBController db = DBController.getInstance(context);
        DownloadEntry e = new DownloadEntry();
        e.id = "a1";
        e.url = "http://media.example/apk/player-a.apk";
        e.packName = "com.example.player";
        e.status = DownloadStatus.paused;
        e.currentLength = 10;
        db.newOrUpdate(e);

        assertEquals("a1", db.queryByUrl(e.url).id);
        assertEquals("a1", db.findbyp("com.example.player").id);
        assertEquals(DownloadStatus.paused, db.findState("a1"));
        assertEquals(DownloadStatus.idle, db.findState("none"));

        File partial = DownloadConfig.getConfig().getDownloadFile(e.url, context);
        partial.createNewFile();
        e.reset(context);
        assertFalse(partial.exists());
        assertEquals(0, e.currentLength);

        db.deleteById("a1");
        assertNull(db.queryById("a1"));
        db.newOrUpdate(e);
        db.delete(e);
        assertEquals(0, db.queryAll().size());
    }

    @Test
    public void theProxyComesFromItsBuilder() {
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", 3128));
        DownloadHttpProxy none = new DownloadHttpProxy();
        assertNull(none.getJavaNetProxy());
        none.setIJavaNetProxyBuilder(new IJavaNetProxyBuilder() {
            @Override
            public Proxy getJavaNetProxy() {
                return proxy;
            }
        });
        assertSame(proxy, none.getJavaNetProxy());
    }

    @Test
    public void theListenerHoldersGiveBackTheirOneListener() {
        UpdateListen update = new UpdateListen() {
        };
        UpdateListenManager.setDownloaderUpdateListen(update);
        assertSame(update, UpdateListenManager.getDownloaderUpdateListen());
        IOExceptionListener io = new IOExceptionListener() {
        };
        IOExceptionListenManager.getInstance().setListenr(io);
        assertSame(io, IOExceptionListenManager.getInstance().getListenr());
    }
}
