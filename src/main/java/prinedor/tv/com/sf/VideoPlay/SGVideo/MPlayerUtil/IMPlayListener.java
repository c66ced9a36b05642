/*
 * Reports play state changes to a single listener.
 */
package prinedor.tv.com.sf.VideoPlay.SGVideo.MPlayerUtil;

/**
 * 播放状态回调，均在主线程
 */
public interface IMPlayListener {

    void onStart(IMPlayer player);

    void onComplete(IMPlayer player);

    void onPause(IMPlayer player);

    void onResume(IMPlayer player);
}
