/*
 * Forwards package-added broadcasts to one listener, passing the intent's data string and the
 * receiver itself. Other actions, and broadcasts that arrive while no listener is set, are
 * ignored.
 */
package prinedor.tv.com.sf.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 安装完成的广播，交给监听者启动刚装好的应用
 */
public class DownLoadReceiver extends BroadcastReceiver {

    public interface StartActivityLinistener {
        void packageAdd(String pkgname, BroadcastReceiver receiver);
    }

    private StartActivityLinistener mStartActivityLinistener;

    /**
     * Replaces any earlier listener; passing null stops the forwarding.
     */
    public void setmStartActivityLinistener(StartActivityLinistener linistener) {
        mStartActivityLinistener = linistener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && mStartActivityLinistener != null) {
            // getDataString gives the whole data URI text, with the package: scheme in front, not
            // a bare package name.
            mStartActivityLinistener.packageAdd(intent.getDataString(), this);
        }
    }
}
