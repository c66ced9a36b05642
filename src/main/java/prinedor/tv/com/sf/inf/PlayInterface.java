/*
 * Contract for a video player component. It covers playback control (play/pause, pause, resume,
 * seeking left or right, stop) and position and duration queries. It starts playback from a P2P or
 * P2SP URL with a stream id and start position. It also handles full-screen toggling, layout
 * access, a start/end listener, and setting and showing the P2P text and the gunping text.
 */
package prinedor.tv.com.sf.inf;

import android.view.ViewGroup;

public interface PlayInterface {
    public void setStreamId(String streamid);
    public void play_pause();
    public void pause();
    public void resume();
    public void left_position();
    public void right_position();

    public void stop();

    public void key_up_seekto();
    boolean isPlaying();
    int getDuration();
    int getCurrentPosition();
    Object getMVideoView();
    void VideoPlay(String p2purl, String p2spurl, int type, String streamid, long position);
    public void requestViewLayout();

    ViewGroup.LayoutParams getViewLayoutParams();

    void setP2pText(String p2pText);

    void setP2pTextVisible(boolean visible);

    void setGunpingVisible(boolean visible);

    void setCurrentPosition(long position);
    public boolean getFullScreened();
    public void fullScreen();
    public void fullScreenCancel();
    public void SetOnStartEndLinstenner(OnStartEndListenner listenner);

    public void setIsP2sp(boolean is);//设置是否启用P2sp

    void setGunping(String gunping);
}
