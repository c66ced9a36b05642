/*
 * Holds a source, plays and pauses it, and reports state and position.
 */
package prinedor.tv.com.sf.VideoPlay.SGVideo.MPlayerUtil;

/**
 * 播放器
 */
public interface IMPlayer {

    void setSource(String url) throws MPlayerException;

    void play() throws MPlayerException;

    void pause();

    boolean isPlaying();

    int getDuration();

    int getCurrentPosition();
}
