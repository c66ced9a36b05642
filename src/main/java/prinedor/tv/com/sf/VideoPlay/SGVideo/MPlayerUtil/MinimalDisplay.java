/*
 * Wraps one SurfaceView, fixed at construction, and hands out that view or the SurfaceHolder taken
 * from it on each call.
 */
package prinedor.tv.com.sf.VideoPlay.SGVideo.MPlayerUtil;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 播放器的显示面
 */
public class MinimalDisplay {
    private final SurfaceView _view;

    public MinimalDisplay(SurfaceView view) {
        _view = view;
    }

    public SurfaceView getView() {
        return _view;
    }

    public SurfaceHolder getHolder() {
        return _view.getHolder();
    }
}
