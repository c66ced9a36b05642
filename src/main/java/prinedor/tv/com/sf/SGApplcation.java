/*
 * Runs once per process: keeps a static reference to itself, starts PPeasyService and a
 * P2PManager, starts DownLoadP2pService and initialises the ad manager, in that order.
 */
package prinedor.tv.com.sf;

import android.app.Application;
import android.content.Intent;

import com.dalsaria.euthenia.manager.DalsariaAdManager;

import prinedor.tv.com.sf.VideoPlay.PPeasyService;
import prinedor.tv.com.sf.common.DownLoadP2pService;
import prinedor.tv.com.sf.p2p.P2PManager;

/**
 * 应用入口：初始化缓存目录、P2P、下载服务和广告
 */
public class SGApplcation extends Application {
    private static SGApplcation _instance;
    public P2PManager p2pm;

    /**
     * Returns null until onCreate has run.
     */
    public static SGApplcation getInstace() {
        return _instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored before the other setup, so code they run can already reach it
        // through getInstace().
        _instance = this;
        PPeasyService.InitPPeasyService(this);
        p2pm = new P2PManager(this);
        // The manager is built first, then initDolitBT is called on it.
        p2pm.initDolitBT();
        startService(new Intent(this, DownLoadP2pService.class));
        DalsariaAdManager.getInstance().init(this);
    }
}
