/*
 * Wraps an MPlayer that draws onto a SurfaceView in a RelativeLayout that inflates a
 * media-controller layout, and exposes play, pause, seek and full-screen calls through
 * PlayInterface. VideoPlay hands a URL to the player. Once the player reports it is prepared, a
 * Timer runs two tasks: one every 100 ms copies the playback position into the seek bar and
 * position text, and one every 3000 ms copies the stream's download statistics from SGP2PDownLoad
 * into the top-left text and the piece-progress background. Left and right stepping moves only the
 * seek bar and delays the real seek through a Handler message by 500 ms. Only the two-argument
 * constructor inflates the layout and creates the player; the other constructors leave every view
 * and the player null.
 */
package prinedor.tv.com.sf.VideoPlay.SGVideo;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import prinedor.tv.com.sf.R;
import prinedor.tv.com.sf.VideoPlay.PPeasyService;
import prinedor.tv.com.sf.VideoPlay.SGVideo.MPlayerUtil.IMPlayListener;
import prinedor.tv.com.sf.VideoPlay.SGVideo.MPlayerUtil.IMPlayer;
import prinedor.tv.com.sf.VideoPlay.SGVideo.MPlayerUtil.MPlayer;
import prinedor.tv.com.sf.VideoPlay.SGVideo.MPlayerUtil.MPlayerException;
import prinedor.tv.com.sf.VideoPlay.SGVideo.MPlayerUtil.MinimalDisplay;
import prinedor.tv.com.sf.VideoPlay.SGVideo.MPlayerUtil.StringUtils;
import prinedor.tv.com.sf.View.PlaySeekBarBackground;
import prinedor.tv.com.sf.inf.OnStartEndListenner;
import prinedor.tv.com.sf.inf.PlayInterface;
import prinedor.tv.com.sf.p2p.SGP2PDownLoad;

public class SGVideoLayout extends RelativeLayout  implements PlayInterface{

    private RelativeLayout _rl_controller;
    private GifImageView _giv_loading;
    private PlaySeekBarBackground _psbb_progress;
    private TextView _tv_tl;
    private TextView _tv_tr;
    private TextView _tv_gunping;

    private MPlayer player;
    private SurfaceView mPlayerView;
    private ImageButton btn_play;
    private SeekBar seekBar;
    private TextView tv_time_current;
    private TextView tv_time_total;

    /**
     * Start position waiting to be applied, in the player's position units. onStart seeks to it
     * once and then resets it to 0, so 0 means no seek is pending.
     */
    private int _current_seekto = 0;

    /**
     * Message codes for _handler: one for a deferred seek to the seek bar's progress, one for
     * hiding the controller. The delay below is in milliseconds, as sendEmptyMessageDelayed
     * expects.
     */
    private final int _handler_seek = 0;
    private final int _handler_controller_hide = 1;
    private final int _time_controller = 3000;

    /**
     * Created in the prepared callback. It is cancelled when a new video starts or when the
     * surface is destroyed, and cancelling it also stops any task scheduled on it.
     */
    private Timer timer;
    TimerTask timerTask;
    TimerTask infoTimerTask;
    private int videoDuration;

    private Handler _handler;
    private String _id_stream;

    private String _url_play;

    public SGVideoLayout(Context context) {
        super(context);
    }
    /**
     * Receives OnEnd only when completion is reported at or past the duration.
     */
    private OnStartEndListenner _osel;

    private boolean isFullScreened = false;

    public SGVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.sg_mediacontroller, this, true);
        initView();
        // The Handler is built without a Looper argument, so it uses the constructing thread's
        // looper, normally the UI thread. View changes in dispatchMessage therefore run on that
        // thread.
        _handler = new Handler(){
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what){
                    case _handler_seek:
                        // Seeks to wherever left/right stepping left the seek bar, then resumes
                        // playback that the stepping had paused.
                        player.seekto(seekBar.getProgress());
                        try {
                            player.play();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case _handler_controller_hide:
                        _rl_controller.setVisibility(GONE);
                        break;
                    default:
                        break;
                }
            }
        };
    }
    /**
     * Each call cancels any pending hide and schedules a new one, so the controller stays visible
     * until 3000 ms after the last call.
     */
    public void showController(){
        _rl_controller.setVisibility(VISIBLE);
        _handler.removeMessages(_handler_controller_hide);
        _handler.sendEmptyMessageDelayed(_handler_controller_hide, _time_controller);
    }

    public SGVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * The layout must already be inflated, because every lookup here searches this view's
     * children. initPlayer comes last because it needs mPlayerView.
     */
    private void initView() {
        seekBar = findViewById(R.id.seekbar);
        mPlayerView = findViewById(R.id.mPlayerView);
        btn_play = findViewById(R.id.btn_play);
        tv_time_total = findViewById(R.id.tv_duration);
        tv_time_current = findViewById(R.id.tv_position);
        _tv_tl = findViewById(R.id.tv_tl);
        _tv_tr = findViewById(R.id.tv_tr);
        _psbb_progress = findViewById(R.id.psbb_progress);
        _giv_loading = findViewById(R.id.giv_loading);
        _rl_controller = findViewById(R.id.rl_controller);
        _tv_gunping = findViewById(R.id.tv_gunping);
        initPlayer();
    }

    private void initPlayer(){
        player = new MPlayer();
        player.setDisplay(new MinimalDisplay(mPlayerView));
        playerSetListen();
        playerOnPrepared();
        playerSurfaceDestroyed();
        playerOnBufferUpdateListen();
        seekCompletedListen();
        // The buffering start and end events show and hide the loading GIF. Returning true marks
        // every info event as handled.
        player.set_infoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int event, int extra) {
                switch (event){
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        _giv_loading.setVisibility(VISIBLE);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        _giv_loading.setVisibility(GONE);
                        break;
                }
                return true;
            }
        });
    }
    //======================================================================================定义控制视频方法
    public void play_pause(){
        if(isFullScreened){
            showController();
            if (player.isPlaying()) {
                player.pause();
            } else {
                try {
                    player.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public void fullScreen(){
        isFullScreened = true;
        // The crop change is posted to this view's message queue instead of being applied during
        // the call. fullScreenCancel posts the same setCrop(false).
        this.post(new Runnable() {
            @Override
            public void run() {
                player.setCrop(false);
            }
        });
    }
    /**
     * Steps back by one hundredth of the seek bar's max. For example, with a max of 600000 the
     * step is 6000, and progress 10000 becomes 4000. With a max below 100 the step is 0.
     */
    public  void left_position(){
        showController();
        if(seekBar.getProgress() == 0)return;
        player.pause();
        int delta = seekBar.getMax() / 100;
        seekBar.setProgress(seekBar.getProgress() - delta);
        String currentTime = StringUtils.generateTime(seekBar.getProgress());
        tv_time_current.setText(currentTime);
        // Removing the pending seek before re-sending it makes rapid presses collapse into one
        // seek, 500 ms after the last press. Meanwhile the polling task sees the pending message
        // and leaves the bar alone.
        _handler.removeMessages(_handler_seek);
        _handler.sendEmptyMessageDelayed(_handler_seek, 500);

    }

    /**
     * Stops stepping once progress reaches the player's reported duration. Otherwise it mirrors
     * left_position with a positive step.
     */
    public  void right_position(){
        showController();
        if(seekBar.getProgress() >= player.getDuration())return;
        player.pause();
        int delta = seekBar.getMax() / 100;
        seekBar.setProgress(seekBar.getProgress() + delta);
        String currentTime = StringUtils.generateTime(seekBar.getProgress());
        tv_time_current.setText(currentTime);
        _handler.removeMessages(_handler_seek);
        _handler.sendEmptyMessageDelayed(_handler_seek, 500);
    }
    public void fullScreenCancel(){
        isFullScreened = false;
        this.post(new Runnable() {
            @Override
            public void run() {
                player.setCrop(false);
            }
        });
    }
    public void VideoPlay(String url,String p2spurl,int type,String streamid,long current_position){
        // Stops the previous video's polling before loading the new source. A new Timer is only
        // created when the player next reports it is prepared.
        if(timer!=null)timer.cancel();
        if(timerTask!=null)timerTask.cancel();
        // The narrowing cast keeps only the low 32 bits of the position.
        _current_seekto = (int)current_position;
        _giv_loading.setVisibility(VISIBLE);
        startPlayUrl(url);
    }
    public int getDuration(){
        if(player == null)return 0;
        return player.getDuration();
    }

    private void startPlayUrl(String url){
        try {
            // Only a non-empty URL is recorded in _url_play and handed to the player. An
            // MPlayerException from setSource or play is printed and swallowed.
            if(url.length()>0) {
                _url_play = url;
                player.setSource(url);
                player.play();
            }
        } catch (MPlayerException e) {
            e.printStackTrace();
        }
    }

    private void playerOnBufferUpdateListen(){
        player.setImPlayerBufferUpdate(new MPlayer.IMPlayerBufferUpdate() {
            @Override
            public void onBufferUpdate(int i) {
            }
        });
    }

    private void playerOnPrepared(){
        player.setOnPrepared(new MPlayer.IMPlayerPrepared() {
            @Override
            public void onMPlayerPrepare() {
                // The seek bar's max is set to the duration, so progress values and seek targets
                // use the same units as player positions.
                videoDuration = player.getDuration();//设置最大播放时长
                seekBar.setMax(videoDuration);
                seekBar.setProgress(player.getCurrentPosition());
                String time = StringUtils.generateTime(videoDuration);
                tv_time_total.setText(time);
                tv_time_current.setText("00:00");
                timer = new Timer();
                // Runs on the Timer thread. It skips the update while a deferred seek is pending,
                // so it does not overwrite the position the user stepped to. The text change is
                // posted to the UI thread.
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        final int currentPosition = player.getCurrentPosition();
                        if (!_handler.hasMessages(_handler_seek)) {
                            seekBar.setProgress(currentPosition);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    String currentTime = StringUtils.generateTime(currentPosition);
                                    tv_time_current.setText(currentTime);
                                }
                            });
                        }
                    }
                };
                // Polls the download statistics for the current stream id. Missing keys or any
                // other exception are printed and swallowed, and polling continues on the next
                // tick.
                infoTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj_info = SGP2PDownLoad.getInstance().getDownloadInfo(_id_stream);
                            if (obj_info != null && obj_info.has("downloadSpeed")) {
                                final int speed = obj_info.getInt("downloadSpeed");
                                int connectionCount = obj_info.getInt("connectionCount");
                                long downloadBytes = obj_info.getLong("downloadedBytes");
                                final String pieceInfo = obj_info.getString("pieceInfo");
                                _psbb_progress.refreshDrow(pieceInfo);
                                final StringBuilder sb = new StringBuilder();
                                if (_url_play != null && _url_play.indexOf("127.0.0.1") >= 0) {
                                    String istype = "P2P节点：";
                                    if (_is_p2sp) {
                                        istype = "P2SP节点：";
                                    }
                                    sb.append(istype);
                                    sb.append(connectionCount);
                                }
                                sb.append("速度：");
                                // Shifting right by 10 divides by 1024. For example, a speed of
                                // 204800 is shown as 200 KB/s.
                                sb.append((speed >> 10));
                                sb.append("KB/s");
                                if (_url_play != null && _url_play.indexOf("127.0.0.1") >= 0) {
                                    sb.append(" 已下载：");
                                    sb.append(PPeasyService.convertStorage(downloadBytes));
                                }
                                _tv_tl.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        _tv_tl.setText(sb.toString());
                                    }
                                });

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                // Both tasks start immediately. The position task repeats every 100 ms and the
                // statistics task every 3000 ms.
                timer.schedule(timerTask, 0, 100);
                timer.schedule(infoTimerTask, 0, 3000);

            }
        });
    }

    private void playerSetListen(){
        player.setPlayListener(new IMPlayListener() {
            @Override
            public void onStart(IMPlayer iPlayer) {
                _giv_loading.setVisibility(GONE);
                btn_play.setBackgroundResource(R.drawable.bd_toggle_btn_pause);
                if(_current_seekto > 0){
                    player.seekto(_current_seekto);
                    _current_seekto = 0;
                }
            }

            @Override
            public void onComplete(IMPlayer iPlayer) {
                // OnEnd fires only if the position has reached the duration, so a completion
                // reported earlier than that does not notify the listener.
                if(_osel != null && (player.getCurrentPosition() >= player.getDuration())){
                    _osel.OnEnd();
                }
                _giv_loading.setVisibility(GONE);
            }

            @Override
            public void onPause(IMPlayer iPlayer) {
                btn_play.setBackgroundResource(R.drawable.bd_toggle_btn_play);

            }

            @Override
            public void onResume(IMPlayer iPlayer) {

            }
        });
    }

    private void playerSurfaceDestroyed(){
        player.setiSurfaceDestroyed(new MPlayer.IMPlayerSurfaceDestroyed() {
            @Override
            public void onSurfaceDestroyed() {
                // Stops polling once the surface is gone, because both tasks would otherwise keep
                // reading player state.
                if(timer!=null)timer.cancel();
                if(timerTask!=null)timerTask.cancel();
            }
        });
    }

    private void seekCompletedListen(){
        player.setiSeekCompleted(new MPlayer.ISeekCompleted() {
            @Override
            public void onSeekCompleted() {
            }
        });
    }

    public void SetOnStartEndLinstenner(OnStartEndListenner osel){
        _osel = osel;
    }

    @Override
    public void setIsP2sp(boolean b){
        _is_p2sp = b;
    }
    private boolean _is_p2sp = false;

    @Override
    public boolean getFullScreened() {
        return isFullScreened;
    }

    @Override
    public int getCurrentPosition(){
        // Like the other PlayInterface methods that call the player, this requires the
        // two-argument constructor, because only that one creates player.
        return player.getCurrentPosition();
    }

    @Override
    public void key_up_seekto() {
    }

    @Override
    public ViewGroup.LayoutParams getViewLayoutParams(){
        return getLayoutParams();
    }

    @Override
    public void requestViewLayout(){
        super.requestLayout();
    }

    @Override
    public boolean isPlaying(){
        return player.isPlaying();
    }

    @Override
    public Object getMVideoView(){return player;}

    @Override
    public void stop(){
        player.onDestroy();
    }

    @Override
    public void resume(){
        player.onResume();
    }

    @Override
    public void pause(){
        player.pause();
    }

    @Override
    public void setStreamId(String stream_id){
        _id_stream = stream_id;
    }

    @Override
    public void setP2pText(String text){
        _tv_tr.setText(text);
    }

    @Override
    public void setP2pTextVisible(boolean b){
        if(b){
            _tv_tr.setVisibility(VISIBLE);
        }else{
            _tv_tr.setVisibility(GONE);
        }
    }

    @Override
    public void setCurrentPosition(long time){
        // Stores a start position that the next onStart applies. The same narrowing cast as in
        // VideoPlay applies.
        _current_seekto = (int)time;
    }

    @Override
    public void setGunping(String text){
        _tv_gunping.setText(text);
    }

    @Override
    public void setGunpingVisible(boolean b){
        // Showing the scrolling text also requests focus for it. Hiding it uses GONE, so it takes
        // no layout space.
        if(b){
            _tv_gunping.setVisibility(VISIBLE);
            _tv_gunping.requestFocus();
        }else{
            _tv_gunping.setVisibility(GONE);
        }
    }
}
