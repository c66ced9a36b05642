/*
 * Wraps one MediaPlayer at a time, built anew by play() for each new source and dropped by
 * release() on error, on a source change or in onDestroy. The flags _prepared, _completed and
 * _paused_by_user are shared between the public calls and the MediaPlayer callbacks, and they gate
 * start, pause and position calls, which MediaPlayer rejects before preparation. Callers set a
 * source and then call play(). The surface from setDisplay is attached whenever both it and a
 * player exist, whichever comes first.
 */
package prinedor.tv.com.sf.VideoPlay.SGVideo.MPlayerUtil;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/**
 * android.media.MediaPlayer 的包装：异步准备，准备好后自动开始，播放结束后当前位置等于总时长
 */
public class MPlayer implements IMPlayer, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {

    public interface IMPlayerPrepared {
        void onMPlayerPrepare();
    }

    public interface IMPlayerSurfaceDestroyed {
        void onSurfaceDestroyed();
    }

    public interface IMPlayerBufferUpdate {
        void onBufferUpdate(int percent);
    }

    public interface ISeekCompleted {
        void onSeekCompleted();
    }

    private MediaPlayer _player;
    private MinimalDisplay _display;
    private SurfaceHolder _holder;
    private String _source;
    /**
     * Holds the source the current player was built for; play() compares it with _source to choose
     * between resuming and rebuilding.
     */
    private String _prepared_source;
    private boolean _prepared = false;
    private boolean _completed = false;
    /**
     * Set by pause() and cleared by play() and onResume(); onPrepared checks it so that a pause
     * during async preparation keeps the video from starting.
     */
    private boolean _paused_by_user = false;
    private boolean _crop = false;
    private IMPlayListener _play_listener;
    private IMPlayerPrepared _on_prepared;
    private IMPlayerSurfaceDestroyed _surface_destroyed;
    private IMPlayerBufferUpdate _buffer_update;
    private ISeekCompleted _seek_completed;
    private MediaPlayer.OnInfoListener _info_listener;

    public void setDisplay(MinimalDisplay display) {
        _display = display;
        // Keeping the holder lets a player created later in play() attach to a surface that
        // already exists.
        display.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                _holder = holder;
                if (_player != null) {
                    _player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The holder is cleared so that a later player isn't given a destroyed surface.
                _holder = null;
                if (_surface_destroyed != null) {
                    _surface_destroyed.onSurfaceDestroyed();
                }
            }
        });
    }

    public void setPlayListener(IMPlayListener listener) {
        _play_listener = listener;
    }

    public void setOnPrepared(IMPlayerPrepared listener) {
        _on_prepared = listener;
    }

    public void setiSurfaceDestroyed(IMPlayerSurfaceDestroyed listener) {
        _surface_destroyed = listener;
    }

    public void setImPlayerBufferUpdate(IMPlayerBufferUpdate listener) {
        _buffer_update = listener;
    }

    public void setiSeekCompleted(ISeekCompleted listener) {
        _seek_completed = listener;
    }

    public void set_infoListener(MediaPlayer.OnInfoListener listener) {
        _info_listener = listener;
    }

    @Override
    public void setSource(String url) throws MPlayerException {
        _source = url;
    }

    /**
     * 新的地址重新准备；同一地址暂停后继续播放
     */
    @Override
    public void play() throws MPlayerException {
        // With no source set, play() returns quietly rather than throwing.
        if (_source == null) {
            return;
        }
        _paused_by_user = false;
        // With the same source still preparing, play() returns here; onPrepared then starts
        // playback because _paused_by_user was just cleared.
        if (_player != null && _source.equals(_prepared_source)) {
            if (_prepared && !_player.isPlaying()) {
                // _completed is cleared so getCurrentPosition reads the player again rather than
                // the duration.
                _completed = false;
                _player.start();
                if (_play_listener != null) {
                    _play_listener.onResume(this);
                }
            }
            return;
        }
        // Any earlier player is released before the new one is built.
        release();
        try {
            _player = new MediaPlayer();
            _player.setOnPreparedListener(this);
            _player.setOnCompletionListener(this);
            _player.setOnBufferingUpdateListener(this);
            _player.setOnSeekCompleteListener(this);
            _player.setOnErrorListener(this);
            if (_info_listener != null) {
                _player.setOnInfoListener(_info_listener);
            }
            if (_holder != null) {
                _player.setDisplay(_holder);
            }
            // Recorded before setDataSource; if that throws, release() clears it again.
            _prepared_source = _source;
            _player.setDataSource(_source);
            _player.prepareAsync();
        } catch (Exception e) {
            // _source is kept, so a later play() retries from scratch.
            release();
            throw new MPlayerException("can't play " + _source, e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        _prepared = true;
        _completed = false;
        if (_on_prepared != null) {
            _on_prepared.onMPlayerPrepare();
        }
        // E.g. pause() before preparation ends leaves the player prepared but stopped; a later
        // play() on the same source then starts it and reports onResume, not onStart.
        if (!_paused_by_user) {
            mp.start();
            if (_play_listener != null) {
                _play_listener.onStart(this);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        _completed = true;
        if (_play_listener != null) {
            _play_listener.onComplete(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error handled, so MediaPlayer won't follow it with
        // onCompletion; with _player now null, the next play() builds a new player.
        release();
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (_buffer_update != null) {
            _buffer_update.onBufferUpdate(percent);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (_seek_completed != null) {
            _seek_completed.onSeekCompleted();
        }
    }

    @Override
    public void pause() {
        // The flag is set even when nothing is playing, so it also holds back a player that is
        // still preparing.
        _paused_by_user = true;
        if (_player != null && _prepared && _player.isPlaying()) {
            _player.pause();
            if (_play_listener != null) {
                _play_listener.onPause(this);
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return _player != null && _prepared && _player.isPlaying();
    }

    public void seekto(int ms) {
        // Ignored before preparation; a seek also clears the finished state.
        if (_player != null && _prepared) {
            _completed = false;
            _player.seekTo(ms);
        }
    }

    /**
     * 裁剪铺满，或保持比例
     */
    public void setCrop(boolean crop) {
        _crop = crop;
        if (_display != null) {
            _display.getView().requestLayout();
        }
    }

    @Override
    public int getDuration() {
        // Returns 0 until prepared, so MediaPlayer is never queried in a state that would reject
        // the call.
        return _player != null && _prepared ? _player.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        if (_player == null || !_prepared) {
            return 0;
        }
        // After the end the duration is returned, e.g. 120000 for a two-minute clip, so progress
        // shows full.
        return _completed ? _player.getDuration() : _player.getCurrentPosition();
    }

    public void onResume() {
        // Only a prepared, stopped and unfinished player is restarted, so a video that played to
        // its end stays at the end.
        if (_player != null && _prepared && !_player.isPlaying() && !_completed) {
            _paused_by_user = false;
            _player.start();
            if (_play_listener != null) {
                _play_listener.onResume(this);
            }
        }
    }

    public void onDestroy() {
        release();
        // Clearing the source makes play() do nothing until setSource is called again.
        _source = null;
    }

    private void release() {
        if (_player != null) {
            _player.release();
            _player = null;
        }
        // The flags are reset even when there was no player, so the state always matches "no
        // prepared player".
        _prepared = false;
        _completed = false;
        _prepared_source = null;
    }
}
