/*
 * Plays a live stream full screen through SGVideoLayout, or forwards to WonderfulActivity and
 * closes when no room address is given. Back on key-down closes the screen, and onDestroy stops
 * the player.
 */
package prinedor.tv.com.sf;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import prinedor.tv.com.sf.VideoPlay.SGVideo.SGVideoLayout;
import prinedor.tv.com.sf.common.ModelHelper;

/**
 * 直播播放：String extra dataId 为直播间地址，全屏播放直到返回；没有直播间时打开直播间列表
 */
public class LivePlayActivity extends BaseActivity {
    private SGVideoLayout _cvv_play;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String roomUrl = getIntent().getStringExtra("dataId");
        // A missing extra and an empty string are treated alike.
        if (TextUtils.isEmpty(roomUrl)) {
            startActivity(new Intent(this, WonderfulActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_live_play);
        _cvv_play = findViewById(R.id.cvv_play);
        // Full screen is set before playback starts.
        _cvv_play.fullScreen();
        _cvv_play.VideoPlay(roomUrl, roomUrl, new ModelHelper(this)._type, roomUrl, 0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is consumed; other keys and Back's key-up go on to the default
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // _cvv_play is still null when onCreate returned early, so it is checked before stopping.
        if (_cvv_play != null) {
            _cvv_play.stop();
        }
    }
}
