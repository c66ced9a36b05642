/*
 * A started service that runs one DownLoadP2p task on a background thread, and starts a new thread
 * only when no live one exists.
 */
package prinedor.tv.com.sf.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownLoadP2pService extends Service {

    private Thread _dlpThread;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.i("Downloadservice:");
        // A finished thread cannot be restarted, so a terminated one is replaced by a new thread
        // wrapping a new DownLoadP2p.
        if(_dlpThread ==null || _dlpThread.getState() == Thread.State.TERMINATED)
        {
            DownLoadP2p dlp = new DownLoadP2p(this.getApplicationContext());
            _dlpThread = new Thread(dlp);
        }
        if(!_dlpThread.isAlive()) {
            _dlpThread.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
