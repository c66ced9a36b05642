/*
 * Shows one video's detail page with an embedded player on a remote-driven screen: sources,
 * episode rows, cast buttons, related titles, subscription, error reports and batch download.
 * Start-up may run a splash ad, then loadPage and checkCollect on a worker thread, which calls
 * loadInfo and loadRight; their results come back through _handler. _handler_init runs the own-ad
 * countdown in playSAd, which ends in handlerInit and a click on the remembered source, leading to
 * play, playFilm and handlerPlay. Focus is a grid of (column, row) pairs kept by _fh and moved in
 * dispatchKeyEvent, and a 15-second handlerRecord loop saves progress to tv_history.
 */
package prinedor.tv.com.sf;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dolit.p2ptrans.P2PTrans;

import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.manager.OnAdDisplayListener;
import com.dalsaria.euthenia.ui.IAdContainer;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prinedor.tv.com.sf.VideoPlay.ExtDeviceInfo;
import prinedor.tv.com.sf.VideoPlay.PPeasyService;
import prinedor.tv.com.sf.View.CustomGridView;
import prinedor.tv.com.sf.View.CustomerCheckBox;
import prinedor.tv.com.sf.View.CustomerDialog;
import prinedor.tv.com.sf.View.CustomerLinearLayout;
import prinedor.tv.com.sf.View.CustomerRelativeLayout;
import prinedor.tv.com.sf.View.CustomerTextView;
import prinedor.tv.com.sf.View.CustomerTitle;
import prinedor.tv.com.sf.View.TimeEndDialog;
import prinedor.tv.com.sf.adapter.CommonRightAdapter;
import prinedor.tv.com.sf.adapter.PlayDownAdapter;
import prinedor.tv.com.sf.common.ADHelper;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.DBHelper;
import prinedor.tv.com.sf.common.DownLoadP2p;
import prinedor.tv.com.sf.common.DownLoadP2pHelper;
import prinedor.tv.com.sf.common.FocusHelper;
import prinedor.tv.com.sf.common.L;
import prinedor.tv.com.sf.common.ModelHelper;
import prinedor.tv.com.sf.common.P2pPlayHelper;
import prinedor.tv.com.sf.inf.FocusHelperInterface;
import prinedor.tv.com.sf.inf.OnSelectFireInterface;
import prinedor.tv.com.sf.inf.OnStartEndListenner;
import prinedor.tv.com.sf.inf.OnTextViewSelectInterface;
import prinedor.tv.com.sf.inf.PlayInterface;
import prinedor.tv.com.sf.p2p.DownLoadInteface;
import prinedor.tv.com.sf.p2p.SGP2PDownLoad;

/**
 * Implements FocusHelperInterface so the focus helper can ask this activity for the view at a
 * (column, row) pair through getView, and for the helper itself through getFh.
 */
public class PlayActivity extends BaseActivity implements FocusHelperInterface{
    /**
     * Created in initEvent rather than here, so nothing may post to it before initEvent has run;
     * every result computed on a worker thread comes back to the UI thread through it.
     */
    private Handler               _handler;
    /**
     * Video id from the "id" extra, 0 when absent; it goes into every data request and is the key
     * of this video's tv_history row.
     */
    private int                   _tvid                      = 0;
    /**
     * One of two player views picked by playerShow according to the model type; onDestroy sets it
     * to null after stopping it.
     */
    private PlayInterface         _cvv_play;
    /**
     * The player's height, width and margins (these four fields) are captured by the fullscreen
     * click and put back by unFullScreen, so they only hold real values after a fullscreen click.
     */
    private int                   _height_play               = 0;
    private int                   _width_play                = 0;
    private CustomerLinearLayout  _cll_fullscreen;
    private int                   _mtop_play                 = 0;
    private int                   _mleft_play                = 0;
    private LinearLayout          _ll_staring;
    private TextView              _tv_name;
    private CustomGridView        _cgv_resource;
    private CustomGridView        _cgv_down_select;
    private TextView              _tv_value_scort;
    private TextView              _tv_value_memo;
    private RelativeLayout        _rl_background;
    /**
     * Index of the selected source in the "addr" array of _obj.
     */
    private int                   _index_resource            = 0;
    /**
     * Video detail loaded by loadInfo: a "video" object with the display fields and an "addr"
     * array of sources, each with an "addrarr" array of episodes holding "addrUrl" and "catpion".
     */
    private JSONObject            _obj                       = null;
    /**
     * Zero-based episode index within the selected source; the buttons show it plus one.
     */
    private int                   _index_ji                  = 0;
    /**
     * Index of the selected 12-episode group in the group row.
     */
    private int                   _index_jigroup             = 0;
    /**
     * Episode and source asked for by the caller, -1 when none; handlerInit uses them over the
     * saved history only when both are at least 0.
     */
    private int                   _index_ji_down             = -1;
    private int                   _index_resource_down       = -1;
    private LinearLayout          _ll_ji;
    private LinearLayout          _ll_jigroup;
    private CustomGridView        _cgv_list;
    private FocusHelper           _fh;
    private RelativeLayout        _rl_body;
    private LinearLayout          _rl_down_operate;
    private CustomerLinearLayout  _cll_down_all;
    private RelativeLayout        _rl_down_select;
    private TextView              _tv_down_name;
    private LinearLayout          _ll_ji_play;
    private LinearLayout          _ll_play;
    private WebView               _wv_follow;
    /**
     * Chooses what the follow web page triggers once its title carries the marker phrase:
     * _type_webview_collect runs collect, _type_webview_error opens ErrorActivity.
     */
    private int                   _type_webview              = 0;
    private CustomerLinearLayout  _cll_collect;
    private CustomerLinearLayout  _cll_error;
    LayoutInflater                _flater;
    /**
     * Focus row numbers (the y of a focus position). Their order matters: DPAD_UP and DPAD_DOWN
     * step through rows 0 to 6 by subtracting or adding one, and the int arrays given to
     * FocusHelper have one slot per row, 11 in all.
     */
    public static final int       _focus_title               = 0;
    public static final int       _focus_staring             = 1;
    public static final int       _focus_play                = 2;
    public static final int       _focus_resource            = 3;
    public static final int       _focus_ji                  = 4;
    public static final int       _focus_jigroup             = 5;
    public static final int       _focus_data                = 6;
    public static final int       _focus_full                = 7;
    public static final int       _focus_full_ji             = 8;
    public static final int       _focus_down                = 9;
    public static final int       _focus_down_btn            = 10;
    /**
     * Message codes dispatched by MyHandler.handleMessage.
     */
    public static final int       _handler_init              = 0;
    public static final int       _handler_right             = 1;
    public static final int       _handler_record            = 2;
    public static final int       _handler_collect           = 3;
    public static final int       _handler_collect_tip       = 4;
    public static final int       _handler_err_tip           = 5;
    public static final int       _handler_full_ji_hide      = 6;
    public static final int       _handler_refresh_time_gg   = 7;
    public static final int       _handler_p2ptext_show      = 8;
    public static final int       _handler_p2ptext_set       = 9;
    public static final int       _handler_play              = 10;
    public static final int       _handler_gunping_show      = 11;
    /**
     * Values of _type_webview.
     */
    public static final int       _type_webview_collect      = 0;
    public static final int       _type_webview_error        = 1;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int       _request_code_error        = 0;
    public static final int       _request_code_my           = 1;
    private TextView              _tv_allji;
    private HorizontalScrollView  _hsv_staring;
    private HorizontalScrollView  _hsv_jigroup;
    private HorizontalScrollView  _hsv_ji_play;
    /**
     * Episodes per group. For example 30 episodes give groups 1-12, 13-24 and 25-30, and episode
     * index 14 lies in group 14 / 12 = 1 at position 14 - 12 = 2.
     */
    public static final int       _cnt_jigroup               = 12;
    private JSONArray             _data_right;
    private CustomerTitle         _ct_title;
    private DBHelper              _dbHelper                  = new DBHelper(this);
    private ModelHelper           _mh;
    /**
     * Cleared by play before a new episode loads and set again by handlerPlay and onResume;
     * handlerRecord and dbUpdate only save the position while it is true, so a half-loaded episode
     * cannot overwrite the history.
     */
    private boolean               _is_play                   = true;
    /**
     * From the "isfull" extra; the first play call clicks the fullscreen button once and clears
     * it.
     */
    private boolean               _is_full_from_intent       = false;
    /**
     * Position in milliseconds to resume from; filled from history by dbSelect, by onPause and by
     * dbUpdate, and reset to 0 whenever a different episode is chosen.
     */
    private long                  _time_play                 = 0;
    private CustomerTextView      _ctv_down_select_yes;
    private CustomerRelativeLayout _crl_play_ctrl;
    /**
     * Seconds left before the fullscreen episode strip hides, counted down once a second by
     * fujiHideTime; a left or right press there puts it back to 5.
     */
    private int                   _time_fuji_hide            = 8;
    private TimeEndDialog         _dialog_time_end;
    private CustomerCheckBox      _ccb_all;
    private TextView              _tv_gg_number;
    private CustomerTextView      _ctv_value_info;
    private ScrollView            _sv_main;
    private ImageView             _iv_sad;
    /**
     * Next entry of _p2padJso that playSAd will handle.
     */
    private int                   _index_p2pad               = 0;
    /**
     * Seconds left for the own ad now on screen.
     */
    private int                   _time_gg                   = 8;
    private ImageView             _iv_tip_collect;
    private ImageView             _iv_tip_err;
    private JSONObject            _jso_gunping               = null;
    /**
     * Countdown shown in _tv_gg_number; loadInfo starts it at the sum of every ad entry's "t".
     */
    private int                   _time_show_gg              = 8;
    private JSONArray             _p2padJso                  = null;
    /**
     * Total size of the configured cache path, compared with the "minsize" threshold of the p2p
     * config and with 10 GiB in playRecord.
     */
    private long                  _disk_size                 = 0;
	/**
	 * True while a non-VIP user plays a ".trt" address; makes dbUpdate record the play in
	 * _p2pPlayHelper and apply the low-disk limit.
	 */
	private boolean               _is_p2p                    = false;
    /**
     * Set once the next episode's pre-download has started, so playRecord does not start it again
     * for the same episode; playFilm clears it.
     */
    private boolean               _is_next_down              = false;
    private P2pPlayHelper         _p2pPlayHelper;
    private IAdContainer          _padContainer;
    private IAdContainer          _kadContainer;
    private IAdContainer          _kpadContainer;
    /**
     * Parses the VIP end date after its "T" separator is replaced with a space.
     */
    private SimpleDateFormat      sdf                 	 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Count of 15-second handlerRecord ticks since playback last started; handlerPlay and onResume
     * reset it.
     */
    private int                   _cnt_record                = 0;
    /**
     * Address of the current ".trt" episode, saved with each p2p play record.
     */
    private String                _url_p2p                   = "";
    /**
     * Stream id returned when the p2p download starts, used by playRecord to ask for download
     * progress.
     */
    private String                _stream_id                 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An "exit" extra of 1 finishes the activity and ends the whole process before any view is
        // built.
        Intent i = getIntent();
        if (i.getIntExtra("exit", 0) == 1) {
            finish();
            System.exit(0);
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        _flater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cache path's total size is read once here and again in onNewIntent.
        String path = PPeasyService.getCfgValue("cachepath");
        _disk_size = PPeasyService.getTotalSize(path);
        _tvid = i.getIntExtra("id", 0);
        _is_full_from_intent = i.getBooleanExtra("isfull", false);
        _index_ji_down = i.getIntExtra("_index_ji_down", -1);
        _index_resource_down = i.getIntExtra("_index_resource_down", -1);
        _mh = new ModelHelper(this);
        // Provisional focus map with one count per row, all empty except two download buttons, so
        // key handling has a helper until loadPage builds it with real counts.
        _fh = new FocusHelper(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2}, this);
        _p2pPlayHelper = new P2pPlayHelper(this);
        initView();
        initEvent();
        // Either opens a splash ad and leaves loadPage to the ad's callbacks, or calls loadPage at
        // once.
        playKpAd();
        
    }

    /**
     * Builds the focus map with the real counts (title buttons, one staring entry, the play-button
     * row, one fullscreen control and two download buttons; the other rows start at 0 and are
     * filled by refreshMap later) and starts loading the page. Reached from playKpAd directly or
     * from the splash ad's end callbacks.
     */
    public void loadPage() {
        _fh = new FocusHelper(new int[] {_ct_title.getBtnCount(), 1, _ll_play.getChildCount(), 0, 0, 0, 0, 1, 0, 0, 2}, this);
        initData();
    }

    /**
     * Shows the own image ads of the p2pPlayConfig list one after another. Each call handles entry
     * _index_p2pad, moves the index on and restarts the one-second countdown;
     * handlerRefreshGGNumber calls back here when _time_gg runs out. When the list is done, the
     * user is VIP or the storage exceeds the no-ad size, it hides the ad views and calls
     * handlerInit, which starts real playback.
     */
    public void playSAd() {
        ADHelper ah = new ADHelper(this);
        try {
            ExtDeviceInfo edi = PPeasyService.getExternalDevidesInfo(PPeasyService.getCfgValue("cachepath"), "");
            JSONObject sysCon = Common.getInstance().getSysCon();

            // "noadsize" is in GiB; for example 2 gives 2 * 1024^3 = 2147483648 bytes, computed in
            // long because getLong returns a long.
            long noadSize = (sysCon.getJSONObject("p2pseenum").getLong("noadsize") * 1024 * 1024 * 1024);
            // Any one of the three conditions ends the ad phase; it is also the only path from the
            // ad countdown to handlerInit.
            if (isVip() || _index_p2pad >= _p2padJso.length() || edi.LAllSize > noadSize) {
                //播放正片。
                handlerSADClose();
                handlerInit();
                return;
            }
            JSONObject objSad = _p2padJso.getJSONObject(_index_p2pad);
            _time_gg = objSad.getInt("t");
            int bannerid = objSad.getInt("id");
            int cnt = objSad.getInt("cnt");
            String url = objSad.getString("addr");
            ADHelper.ADObj sad = ah.getAd(bannerid);
            // Show counts are per day: a record dated other than today counts as zero shows.
            if (!sad.date.equals(Common.dateFormat(new Date(), "yyyy-MM-dd"))) {
                sad.cnt = 0;
                sad.time = 0;
            }
            L.d("播放自己广告次数：" + sad.cnt + " 日期" + sad.date);
            // An entry shows only while today's count is under its "cnt" cap and it has an image
            // address; otherwise _time_gg becomes 0, so the first countdown tick moves on to the
            // next entry at once.
            if (sad.cnt < cnt && !TextUtils.isEmpty(url)) {
                _iv_sad.setVisibility(View.VISIBLE);
                _tv_gg_number.setVisibility(View.VISIBLE);

                Picasso.with(this).load(url).config(Bitmap.Config.RGB_565).error(R.drawable.imgbgload).into(_iv_sad);
                sad.cnt++;
                // The show time is kept as HHmmss read as an int, for example 14:05:09 becomes
                // 140509, so times of day compare as plain numbers.
                sad.time = Integer.parseInt(Common.dateFormat(new Date(), "HHmmss"));
                sad.date = Common.dateFormat(new Date(), "yyyy-MM-dd");
                ah.setAd(sad, bannerid);
            } else {
                _time_gg = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The index moves on even after a JSON error, so a bad entry is skipped rather than
        // retried forever.
        _index_p2pad++;
        // Pending ticks are removed first so only one countdown runs at a time.
        _handler.removeMessages(_handler_refresh_time_gg);
        _handler.sendEmptyMessage(_handler_refresh_time_gg);
    }
    //播放开机广告   
    public void playKpAd() {
        // Daily record of the splash ad, reset to zero shows when its stored date is not today.
        final ADHelper ah = new ADHelper(this);
        ADHelper.ADObj kad = ah.getAd(DBHelper._ID_AD);
        if (!kad.date.equals(Common.dateFormat(new Date(), "yyyy-MM-dd"))) {
            kad.cnt = 0;
            kad.time = 0;
        }
        // Defaults of at most 5 shows a day and at least 180 seconds between shows, replaced by
        // "adplaynum" and "adplay_interval" when the config has them.
        int topcnt = 5;
        int tipc = 180;
        JSONObject sysCon = Common.getInstance().getSysCon();
        if (sysCon != null) {
            try {
                topcnt = sysCon.getInt("adplaynum");
                tipc = sysCon.getInt("adplay_interval");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Time of day tipc seconds ago as HHmmss; at 10:05:00 with 180 seconds it is 100200, and
        // the ad may show only if the last show time is below that.
        int curtime = Integer.parseInt(Common.dateFormat(new Date(System.currentTimeMillis() - tipc * 1000L), "HHmmss"));
        L.d("播放广告次数：" + kad.cnt + " 日期" + kad.date + "  时间" + kad.time + "," + curtime);
        // Defaults to the server time, so without user info the VIP test below passes; with user
        // info it becomes the VIP end date.
        Date dueDate = Common._time_server;
        JSONObject vipInfo = getUserInfo();
        if (vipInfo != null) {
            try {
                dueDate = sdf.parse(vipInfo.getString("endData").replace("T", " "));
            } catch (ParseException e1) {
                e1.printStackTrace();
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        // Ad config switch; a missing key leaves it at 0, which skips the splash ad.
        int on = 0;
        try {
            on = Common.getInstance().getGG().getJSONObject("appopen").getInt("open");
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        // The ad needs all three: fewer shows today than the cap, server time not before the VIP
        // end date (no active VIP), and the interval passed since the last show.
        if (kad.cnt < topcnt && Common._time_server.getTime() >= dueDate.getTime() && kad.time < curtime) {
            _kpadContainer = DalsariaAdManager.getInstance().createSplashAdContainer(this);

            if (on == 1 && _kpadContainer != null) {
                // Every end, failure, skip and click path calls loadPage, so the page loads only
                // after the ad is done; the displaying and terminated events do not.
                _kpadContainer.setOnAdDisplayListener(new OnAdDisplayListener() {
                    @Override
                    public void onDisplaying() {
                        L.i("adContainer onDisplaying");
                    }

                    @Override
                    public void onTerminated() {
                        L.i("adContainer onTerminated");
                    }

                    @Override
                    public void onFailed(Throwable th) {
                        loadPage();
                        L.i("adContainer " + th.getMessage());
                    }

                    @Override
                    public void onFinished() {
                        loadPage();
                        L.i("adContainer onFinished");
                    }

                    @Override
                    public void onClosed() {
                        loadPage();
                        L.i("adContainer onClosed");
                    }

                    @Override
                    public void onSkipped() {
                        loadPage();
                        L.i("adContainer onSkipped");
                    }

                    @Override
                    public void onTriggered() {
                        loadPage();
                        L.i("adContainer onTriggered");
                    }
                });
                // The show is counted only after open, and the early return keeps loadPage from
                // running before the ad ends.
                _kpadContainer.open();
                kad.cnt++;
                kad.time = Integer.parseInt(Common.dateFormat(new Date(), "HHmmss"));
                kad.date = Common.dateFormat(new Date(), "yyyy-MM-dd");
                ah.setAd(kad, DBHelper._ID_AD);
                return;
            }
        }
        // Reached when no splash ad is opened.
        loadPage();
    }

    @Override
    protected void onDestroy() {
        // The shared p2p downloader is stopped and the player only stopped when its inner video
        // view exists.
        super.onDestroy();
        _dbHelper.close();
        _obj = null;
        SGP2PDownLoad.getInstance().stop();
        if (_cvv_play.getMVideoView() != null) {
            _cvv_play.stop();
            _cvv_play = null;
        }

    }

    @Override
    public void reset() {
        super.reset();
        _handler.postDelayed(new Runnable() {
            public void run() {
                if (_dialog_time_end != null && _dialog_time_end.isShowing()) {
                    _dialog_time_end.dismiss();
                }
                recreate();
            }
        }, 500);
    }

    /**
     * Picks one of two player views by the device model type and makes it visible. initView runs
     * it first because later steps anchor views to _cvv_play.
     */
    public void playerShow() {
        if (_mh._type == ModelHelper._type_model_bd) {
            _cvv_play = (PlayInterface) findViewById(R.id.cvv_play);
        } else {
            _cvv_play = (PlayInterface) findViewById(R.id.cvv_play2);
        }
        ((View) _cvv_play).setVisibility(View.VISIBLE);
    }

    public void initView() {
        playerShow();
        _ccb_all = findViewById(R.id.ccb_all);
        _ctv_down_select_yes = findViewById(R.id.ctv_down_select_yes);
        _rl_down_operate = findViewById(R.id.rl_down_operate);
        _rl_down_select = findViewById(R.id.rl_down_select);
        _tv_down_name = findViewById(R.id.tv_down_name);
        _cgv_down_select = findViewById(R.id.cgv_down_select);
        _cll_down_all = findViewById(R.id.cll_down_all);
        _tv_gg_number = findViewById(R.id.tv_gg_number);
        _iv_sad = findViewById(R.id.iv_sad);
        _rl_body = findViewById(R.id.rl_body);
        _tv_allji = findViewById(R.id.tv_allji);
        _ll_ji_play = findViewById(R.id.ll_ji_play);
        _hsv_ji_play = findViewById(R.id.hsv_ji_play);
        _cgv_resource = findViewById(R.id.cgv_resource);
        _rl_background = findViewById(R.id.rl_background);
        _tv_name = findViewById(R.id.tv_name);
        _tv_value_scort = findViewById(R.id.tv_value_scort);
        _tv_value_memo = findViewById(R.id.tv_value_memo);
        _ll_staring = findViewById(R.id.ll_staring);
        _ll_ji = findViewById(R.id.ll_ji);
        _ll_jigroup = findViewById(R.id.ll_jigroup);
        _cgv_list = findViewById(R.id.cgv_list);
        _ct_title = findViewById(R.id.ll_title);
        _sv_main = findViewById(R.id.sv_main);
        _cll_fullscreen = findViewById(R.id.cll_fullscreen);
        _cll_collect = findViewById(R.id.cll_collect);
        _cgv_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
        _ll_play = findViewById(R.id.ll_play);
        _hsv_staring = findViewById(R.id.hsv_staring);
        _hsv_jigroup = findViewById(R.id.hsv_jigroup);
        _crl_play_ctrl = findViewById(R.id.crl_play_ctrl);
        // Anchors the bottom of the play control overlay to the chosen player, which is why
        // playerShow must run first.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _crl_play_ctrl.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_BOTTOM, ((View) _cvv_play).getId());
        _ctv_value_info = findViewById(R.id.tv_value_info);
        _cll_error = findViewById(R.id.cll_error);
        _wv_follow = findViewById(R.id.wv_follow);
        _iv_tip_collect = findViewById(R.id.iv_tip_collect);
        _iv_tip_err = findViewById(R.id.iv_tip_err);
        // The follow page runs JavaScript and bypasses the cache; a plain WebViewClient keeps its
        // navigation inside the view.
        WebSettings webview_setting = _wv_follow.getSettings();
        webview_setting.setJavaScriptEnabled(true);
        webview_setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        _wv_follow.setWebViewClient(new WebViewClient());
        _wv_follow.setWebChromeClient(new WebChromeClient() {

            // Last page title, read by onProgressChanged.
            private String _title = "";

            @Override
            public void onReceivedTitle(final WebView view, String title) {
                super.onReceivedTitle(view, title);
                L.i("title:" + title);
                _title = title;
                // A title holding the marker phrase ends the follow step: the web view hides and
                // the action chosen by _type_webview runs.
                if (!title.isEmpty() && title.indexOf("已关注公众号") > -1) {
                    _wv_follow.setVisibility(View.GONE);
                    if (_type_webview == _type_webview_collect) {
                        // collect makes a blocking HTTP request, so it runs on the shared thread
                        // pool and reports through _handler.
                        Common.getInstance().getThreadPools().execute(new Runnable() {
                            public void run() {
                                collect();
                            }
                        });
                    } else if (_type_webview == _type_webview_error) {
                        view.setVisibility(View.GONE);
                        // 跳转到错误提交页面
                        Intent i = new Intent(PlayActivity.this, ErrorActivity.class);
                        i.putExtra("tvid", _tvid);
                        String url = "";
                        try {
                            // Address of the current episode of the current source, sent to the
                            // error page; it stays empty if the path is missing.
                            url = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr").getJSONObject(_index_ji).getString("addrUrl");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        i.putExtra("url", url);
                        // The result comes back to onActivityResult under _request_code_error.
                        startActivityForResult(i, _request_code_error);
                    }


                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At full progress the page is shown unless its title already held the marker
                // phrase, and the loading indicator is removed either way.
                if (newProgress > 99) {
                    if (_title.indexOf("已关注公众号") < 0) view.setVisibility(View.VISIBLE);

                    dimssLoading();
                }

            }
        });

        _dialog_time_end = new TimeEndDialog(this);
        // Only the "no" choice does anything: it closes the dialog and, for the time-end kind,
        // also finishes the activity.
        _dialog_time_end.setOnDoneLinstener(new TimeEndDialog.OnDoneLinstener() {
            public void doOk() {


            }

            public void doNo() {
                _dialog_time_end.dismiss();
                if (_dialog_time_end.getDialogType() == TimeEndDialog._type_time_end) {
                    finish();
                }

            }
        });

    }

    /**
     * Runs on a worker thread. Sends the subscription request and posts _handler_collect with arg1
     * 1 so the tip image shows; a response holding a fixed marker word counts as not subscribed,
     * anything else as subscribed.
     */
    public void collect() {
        String url = "http://media.example/IFS/DataGet/CusRss.ashx" + "?v=" + _tvid;
        try {
            String json = getHttpJsonString(url, true);
            Message msg = Message.obtain();
            msg.what = _handler_collect;
            msg.arg1 = 1;
            if (json.indexOf("删除") > -1) {
                msg.obj = false;
            } else {
                msg.obj = true;
            }
            _handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            toast(e.getMessage());
        }
    }

    /**
     * Empties the staring, episode and group rows, puts focus on the first play button and starts
     * checkCollect, which also loads the details and the related list.
     */
    public void initData() {
        _ll_staring.removeAllViews();
        _ll_ji.removeAllViews();
        _ll_jigroup.removeAllViews();
        _fh.nextFocus(0, _focus_play);
        checkCollect();
    }

    /**
     * Fills ll with episode buttons for the 1-based numbers start to end; each click plays index
     * number - 1, so start 13 and end 24 give labels 13 to 24 playing indexes 12 to 23. The button
     * of the current episode is selected, and focus row resetFocusIndex gets the new child count.
     */
    public void refreshJi(int start, final int end, final LinearLayout ll, final HorizontalScrollView hsv, final int resetFocusIndex) {
        ll.removeAllViews();
        for (int i = start; i <= end; i++) {
            final CustomerTextView ctv = (CustomerTextView) _flater.inflate(R.layout.textview_play_ji, ll, false);
            ctv.setText(String.valueOf(i));
            // Zero-based index, captured by the click listener below.
            final int index = i - 1;
            ctv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A chosen episode starts from the beginning rather than the saved position.
                    _time_play = 0;
                    play(index);
                }
            });
            ctv.setOnSelectInterface(new OnTextViewSelectInterface() {
                @Override
                public void OnUnSelect(View view) {
                    ((CustomerTextView) view).setTextColor(getResources().getColor(R.color.fff));
                }

                @Override
                public void OnSelect(View view) {
                    ((CustomerTextView) view).setTextColor(getResources().getColor(R.color.onselect));

                }

                @Override
                public void OnFocus(View v) {
                    // Scrolls so the focused button sits about seven button widths from the left
                    // edge; a null hsv (the episode row under the groups) skips scrolling.
                    if (hsv != null) hsv.smoothScrollTo(v.getLeft() - (v.getWidth() * 7), 0);
                    v.setBackgroundResource(R.drawable.btn_jiselectbg);
                }

                @Override
                public void OnUnFocus(View view) {
                    view.setBackgroundResource(R.drawable.btn_jibg);
                }


            });
            ll.addView(ctv);

            // Selects the current episode's button as it is built, so the highlight follows
            // _index_ji.
            if (index == _index_ji) {
                ctv.fireSelect();
            }
        }
        _fh.refreshMap(ll.getChildCount(), resetFocusIndex);
    }

    /**
     * Splits a comma list, full-width commas converted first, into one button per name; each click
     * opens SearchStarActivity with that name. Returns the number added, 0 for an empty value.
     */
    public int addStarBtn(LinearLayout ll, String value) {
        if (value.isEmpty()) return 0;
        value = value.replaceAll("，", ",");
        String[] zhuyans = value.split(",");
        for (int i = 0; i < zhuyans.length; i++) {
            CustomerTextView ctv = (CustomerTextView) _flater.inflate(R.layout.ctv_play_star, ll, false);
            ctv.setText(zhuyans[i]);
            ctv.setOnSelectInterface(new OnFocusStar());
            ll.addView(ctv);
            final String name = zhuyans[i];
            ctv.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent i = new Intent(PlayActivity.this, SearchStarActivity.class);
                    i.putExtra("name", name);
                    startActivity(i);
                }
            });
        }
        return zhuyans.length;
    }

    public void initEvent() {
        // Focus on the select-all box colours and animates it; select events do nothing here.
        _ccb_all.setOnSelectInterface(new OnTextViewSelectInterface() {

            @Override
            public void OnUnSelect(View view) {

            }

            @Override
            public void OnSelect(View view) {


            }

            @Override
            public void OnFocus(View view) {
                ((CustomerCheckBox) view).setTextColor(getResources().getColor(R.color.c209));
                view.startAnimation(Common.getInstance().getSa());
            }

            @Override
            public void OnUnFocus(View view) {
                view.clearAnimation();

            }
        });
        // The text colour follows the checked state.
        _ccb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton btn, boolean select) {
                if (select) {
                    btn.setTextColor(getResources().getColor(R.color.c209));
                } else {
                    btn.setTextColor(getResources().getColor(R.color.b8));
                }

            }
        });
        // Sets "isdown" to 1 or 0 on every episode of the current source to match the box, then
        // redraws the download grid.
        _ccb_all.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CustomerCheckBox ccb = (CustomerCheckBox) v;
                try {

                    if (ccb.isChecked()) {
                        JSONArray resources = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr");
                        for (int i = 0; i < resources.length(); i++) {
                            resources.getJSONObject(i).put("isdown", 1);
                        }
                    } else {
                        JSONArray resources = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr");
                        for (int i = 0; i < resources.length(); i++) {
                            resources.getJSONObject(i).put("isdown", 0);
                        }
                    }
                    ((PlayDownAdapter) _cgv_down_select.getAdapter()).notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        });
        _ctv_down_select_yes.setOnSelectInterface(new OnFocusStar());
        // Queues every episode flagged with a non-zero "isdown" in the download table. Episodes
        // whose address is already stored, and addresses without ".trt", are skipped; new rows
        // start waiting with zero progress, and sub_name uses the 1-based episode number.
        _ctv_down_select_yes.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    DownLoadP2pHelper db = new DownLoadP2pHelper(PlayActivity.this);
                    JSONArray resources = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr");
                    for (int i = 0; i < resources.length(); i++) {
                        if (resources.getJSONObject(i).getInt("isdown") != 0) {
                            JSONObject obj;
                            String url = resources.getJSONObject(i).getString("addrUrl");
                            String memo = resources.getJSONObject(i).getString("catpion");
                            // Looks up at most one stored row with the same address.
                            JSONArray a = db.select("tv_p2p_url=?", new String[] {url}, null, "1");
                            if (a.length() > 0) continue;
                            if (url.indexOf(".trt") < 0) continue;
                            obj = new JSONObject();
                            obj.put("tvname", _obj.getJSONObject("video").getString("nameStr"));
                            obj.put("tv_p2p_url", resources.getJSONObject(i).getString("addrUrl"));
                            obj.put("resource", _index_resource);
                            obj.put("tvid", _tvid);
                            obj.put("jiindex", i);
                            obj.put("down_state", DownLoadP2pHelper._state_wait);
                            obj.put("down_memo", memo);
                            obj.put("down_progress", 0);
                            obj.put("down_size", 0L);
                            obj.put("down_recsize", 0L);
                            obj.put("sub_name", String.format(getResources().getString(R.string.diji), String.valueOf(i + 1)));
                            obj.put("stream_id", "");
                            db.add(obj);
                        }
                    }
                    toast(getResources().getString(R.string.down_input));
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(e.getMessage());
                }
            }
        });
        // Keeps the focus column of the download row in step with the grid's selected item; a null
        // view is ignored.
        _cgv_down_select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) _fh.nextFocus(position, _focus_down);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Same for the source grid; DPAD_DOWN in that grid only moves the grid selection and
        // relies on this listener to update _fh.
        _cgv_resource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) _fh.nextFocus(position, _focus_resource);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // At the end of an episode the next one plays from its start; after the last one
        // fullscreen ends and the position is saved.
        _cvv_play.SetOnStartEndLinstenner(new OnStartEndListenner() {
            @Override
            public void OnEnd() {
                try {
                    JSONArray jis = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr");
                    if (_index_ji < jis.length() - 1) {
                        toast(getResources().getString(R.string.playnext));
                        _time_play = 0;
                        play(_index_ji + 1);
                    } else {
                        toast(getResources().getString(R.string.playend));
                        if (_cvv_play.getFullScreened()) {
                            unFullScreen();
                        }
                        dbUpdate();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void OnStrar() {

            }
        });

        _cgv_resource.setSelector(new ColorDrawable(Color.TRANSPARENT));
        _cgv_down_select.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Touches on the main scroll view are consumed, so it only scrolls through the key
        // handling.
        _sv_main.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // From here on, background work can post to the handler.
        _handler = new MyHandler(this);
        _crl_play_ctrl.setOnSelectInterface(new OnTextViewSelectInterface() {

            @Override
            public void OnUnFocus(View v) {

            }

            @Override
            public void OnSelect(View v) {

            }

            @Override
            public void OnFocus(View v) {

            }

            @Override
            public void OnUnSelect(View v) {

            }
        });
        // When playing, a pause ad opens in rl_gg before pausing; when paused, a pause ad, if one
        // was made, is closed and hidden; play_pause then toggles the player.
        _crl_play_ctrl.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                RelativeLayout rl_gg = findViewById(R.id.rl_gg);
                if (_cvv_play.isPlaying()) {
                    //产生播放暂停广告
                    _padContainer = DalsariaAdManager.getInstance().createVideoPauseAdContainer(PlayActivity.this);
                    if (_padContainer != null) {
                        _padContainer.setParentView(rl_gg);
                        rl_gg.setVisibility(View.VISIBLE);
                        _padContainer.open();
                    }
                } else {
                    if (_padContainer != null) {
                        _padContainer.close();
                        rl_gg.setVisibility(View.GONE);
                    }
                }
                _cvv_play.play_pause();

            }
        });
        _cll_fullscreen.setOnSelectInterface(new FocusPlayBtn());
        _cll_collect.setOnSelectInterface(new FocusPlayBtn());
        _cll_collect.setOnClickListener(new View.OnClickListener() {

            // Both this button and the error button load the same session page with a millisecond
            // timestamp appended; _type_webview decides what follows once the page title carries
            // the marker phrase.
            public void onClick(View v) {
                _type_webview = _type_webview_collect;
                showLoading();
                String url = getSessionUrl("http://media.example/IFS/UserLogin/Reg.aspx");
                url += "&t=" + System.currentTimeMillis();
                _wv_follow.loadUrl(url);


            }


        });
        _cll_error.setOnSelectInterface(new FocusPlayBtn());
        _cll_error.setOnClickListener(new View.OnClickListener() {
            //显示纠错页面
            public void onClick(final View v) {
                _type_webview = _type_webview_error;
                showLoading();

                String url = getSessionUrl("http://media.example/IFS/UserLogin/Reg.aspx");
                url += "&t=" + System.currentTimeMillis();
                _wv_follow.loadUrl(url);
                v.clearAnimation();


            }


        });
        _cll_down_all.setOnSelectInterface(new FocusPlayBtn());
        _cll_down_all.setOnClickListener(new View.OnClickListener() {
            //显示批量缓存布局。
            public void onClick(View v) {
                _rl_down_select.setVisibility(View.VISIBLE);
                _cgv_down_select.postDelayed(new Runnable() {
                    public void run() {
                        _cgv_down_select.setSelection(0);
                        _fh.nextFocus(0, _focus_down);
                    }
                }, 500);
                refreshDownCnt();
            }


        });
        _cll_fullscreen.setOnClickListener(new View.OnClickListener() {
            //播放视频层父布局变成全屏。
            public void onClick(View v) {
                getResources().getDisplayMetrics();
                RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) _cvv_play.getViewLayoutParams();
                _height_play = rp.height;
                _width_play = rp.width;
                _mtop_play = rp.topMargin;
                _mleft_play = rp.leftMargin;
                rp.width = _rl_background.getWidth();
                rp.height = _rl_background.getHeight();
                rp.topMargin = 0;
                rp.leftMargin = 0;
                rp.addRule(RelativeLayout.ALIGN_TOP, 0);
                _rl_body.setVisibility(View.GONE);
                _cvv_play.requestViewLayout();
                _cvv_play.fullScreen();
                _fh.nextFocus(0, _focus_full);

            }
        });

    }

    /**
     * Runs on a worker thread from checkCollect. The "playAct" switch chooses the live data
     * request or the static JSON file. It then reads the ad list and scrolling text config;
     * _time_show_gg is the sum of every "t", e.g. entries of 5 and 10 give 15. Any failure shows a
     * toast and posts no _handler_init, so playback does not start.
     */
    public void loadInfo() {
        try {
            String url = "";
            if (Common.getInstance().getAct("playAct") == 1) {
                url = "http://media.example/IFS/DataGet/VideoData.aspx" + "?t=getvideo&v=" + _tvid + "&tvresid=200" + "&area=" + URLEncoder.encode(Common._area_name, "utf-8");
                _obj = getHttpJsonObj(url, true);
            } else {
                url = Common._url_static_resource + "/_datastatic/video/" + _tvid + ".json";
                _obj = getHttpJsonObj(url, false);
            }
            _p2padJso = Common.getInstance().getSysCon().getJSONArray("p2pPlayConfig");
            _jso_gunping = Common.getInstance().getSysCon().getJSONObject("gunping");
            _time_show_gg = 0;
            for (int i = 0; i < _p2padJso.length(); i++) {
                _time_show_gg += _p2padJso.getJSONObject(i).getInt("t");
            }
            _handler.sendEmptyMessage(_handler_init);

        } catch (Exception e) {
            e.printStackTrace();
            toast(e.getMessage());
        }
    }

    /**
     * Loads six related titles of the same type, area and category, in play order, and posts
     * _handler_right; a failure shows a toast.
     */
    public void loadRight() {
        try {
            _data_right = getHttpJsonArrayTotal("http://media.example/IFS/DataGet/VideoData.aspx" + "?t=getdata&vg=" + _obj.getJSONObject("video").getInt("tvTypeId") + "&tya=" + _obj.getJSONObject("video").getInt("tvTypeAreaId") + "&tyi=" + _obj.getJSONObject("video").getInt("tvTypeInfoId") + "&i=0&n=6&od=play" + "&area=" + URLEncoder.encode(Common._area_name, "utf-8"), true)
                    .getJSONArray("data");
            _handler.sendEmptyMessage(_handler_right);
        } catch (Exception e) {
            e.printStackTrace();
            toast(getResources().getString(R.string.filmerr));
        }
    }


    @Override
    @SuppressLint("RestrictedApi")
    public boolean dispatchKeyEvent(KeyEvent event) {

         // On release in fullscreen, left and right call key_up_seekto, paired with the
         // left_position and right_position calls made on press.
         if (event.getAction() == KeyEvent.ACTION_UP) {
             FocusHelper.FocusObj fo = _fh.getCurIndex();
             switch (event.getKeyCode()) {
                 case KeyEvent.KEYCODE_DPAD_LEFT:
                     if (fo.getY() == _focus_full) {
                         _cvv_play.key_up_seekto();
                     }
                     break;
                 case KeyEvent.KEYCODE_DPAD_RIGHT:
                     if (fo.getY() == _focus_full) {
                         _cvv_play.key_up_seekto();
                     }
                     break;
             }

         }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // While the splash ad shows, navigation and confirm keys return false without reaching
            // the page or the focus logic.
            if (_kpadContainer != null && _kpadContainer.isDisplaying()) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        return false;

                }

            }
            FocusHelper.FocusObj fo = _fh.getCurIndex();
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    switch (fo.getY()) {
                        // In the fullscreen episode strip a press restarts the 5-second hide timer
                        // and then moves like any other row.
                        case _focus_full_ji: {
                            _time_fuji_hide = 5;
                            break;
                        }
                        case _focus_full: {
                            _cvv_play.right_position();
                            return true;
                        }
                        // Moves right only inside one grid row: an index that is a multiple of the
                        // column count would start a new row. With 5 columns, 3 to 4 moves but 4
                        // to 5 is refused (5 % 5 = 0).
                        case _focus_down: {
                            int index = fo.getX() + 1;
                            if (index < _cgv_down_select.getAdapter().getCount()) {
                                if ((index % _cgv_down_select.getNumColumns()) != 0) {
                                    _cgv_down_select.setSelection(index);
                                    _fh.nextFocus(index, fo.getY());
                                }
                            }
                            return true;
                        }
                        // The button row stops at its last button.
                        case _focus_down_btn: {
                            int index = fo.getX() + 1;
                            if (index >= _fh.getRowCount(_focus_down_btn)) {
                                return true;
                            }
                            _fh.nextFocus(index, fo.getY());
                            return true;
                        }
                        default: {
                            break;
                        }
                    }
                    _fh.getViewRow(_focus_play);
                    int index = fo.getX() + 1;
                    // Generic move right, kept inside the row's count; the source grid also moves
                    // its own selection.
                    if (index < _fh.getRowCount(fo.getY())) {
                        if (fo.getY() == _focus_resource) {
                            _cgv_resource.setSelection(index);
                        }
                        _fh.nextFocus(index, fo.getY());
                    }

                    return true;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT: {

                    switch (fo.getY()) {
                        case _focus_full_ji: {
                            _time_fuji_hide = 5;
                            break;
                        }
                        case _focus_full: {
                            _cvv_play.left_position();
                            return true;
                        }
                        case _focus_down: {
                            int index = fo.getX() - 1;
                            if (index < 0) return true;
                            // Refuses to wrap from a row's first column to the previous row's
                            // last: with 5 columns, 5 to 4 is refused because (4 + 1) % 5 = 0.
                            if ((index == 0) || ((index + 1) % _cgv_down_select.getNumColumns() != 0)) {
                                _cgv_down_select.setSelection(index);
                                _fh.nextFocus(index, fo.getY());
                            }
                            return true;
                        }
                        case _focus_down_btn: {
                            int index = fo.getX() - 1;
                            if (index < 0) return true;
                            _fh.nextFocus(index, fo.getY());
                            return true;
                        }
                        default: {
                            break;
                        }
                    }
                    _fh.getViewRow(_focus_play);

                    // Generic move left, stopping at column 0.
                    int index = fo.getX() - 1;
                    if (index < 0) return true;
                    if (fo.getY() == _focus_resource) {
                        _cgv_resource.setSelection(index);
                    }
                    _fh.nextFocus(index, fo.getY());

                    return true;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    if (fo.getY() == _focus_full_ji) {
                        return true;
                    }
                    if (fo.getY() == _focus_full) {

                        // Opens the episode strip only when there is more than one episode, with a
                        // 5-second hide timer whose first tick comes after 1 second.
                        if (_ll_ji_play.getChildCount() > 1) {
                            _fh.nextFocus(_fh.getViewRow(_focus_full_ji), _focus_full_ji);
                            _crl_play_ctrl.setVisibility(View.VISIBLE);
                            _time_fuji_hide = 5;
                            _handler.sendEmptyMessageDelayed(_handler_full_ji_hide, 1000);
                        }
                        return true;
                    }
                    // Moves the source grid down one row, clamped to the last item. With 7 items
                    // and 3 columns, rowlen is 2; from 1 it goes to 4, and from 4 to 7, clamped to
                    // 6. From the last row the key falls through to the next focus row.
                    if (fo.getY() == _focus_resource && fo.getX() < _cgv_resource.getCount() - 1) {
                        int rowlen = (int) Math.ceil((_cgv_resource.getCount() - 1) / _cgv_resource.getNumColumns());
                        if ((int) Math.ceil(fo.getX() / _cgv_resource.getNumColumns()) < rowlen) {
                            int index = fo.getX() + _cgv_resource.getNumColumns();
                            if (index >= _cgv_resource.getCount()) {
                                index = _cgv_resource.getCount() - 1;
                            }
                            _cgv_resource.setSelection(index);
                            return true;
                        }
                    } else if (fo.getY() == _focus_down) {
                        // Past the last grid row focus goes to the buttons below.
                        int index = fo.getX() + _cgv_down_select.getNumColumns();
                        if (index >= _cgv_down_select.getAdapter().getCount()) {
                            _fh.nextFocus(0, _focus_down_btn);
                        } else {
                            _cgv_down_select.setSelection(index);
                            _fh.nextFocus(index, fo.getY());
                        }
                        return true;
                    } else if (fo.getY() == _focus_down_btn) {
                        return true;
                    }
                    // Steps to the next row among rows 0 to 6, skipping the episode and group rows
                    // when hidden; entering the related list scrolls down one screen and focuses
                    // the list.
                    if (fo.getY() < _focus_data) {
                        int index = fo.getY() + 1;
                        if (index == _focus_ji && _ll_ji.getVisibility() == View.GONE) index++;
                        if (index == _focus_jigroup && _ll_jigroup.getVisibility() == View.GONE) index++;
                        if (index == _focus_data) {
                            _sv_main.smoothScrollBy(0, _sv_main.getHeight());
                            _cgv_list.requestFocusFromTouch();
                        }
                        _fh.nextFocus(_fh.getViewRow(index), index);
                    }
                    return true;

                }
                case KeyEvent.KEYCODE_DPAD_UP: {
                    // Up does nothing on the title row or in fullscreen.
                    if (fo.getY() > _focus_title && fo.getY() != _focus_full_ji && fo.getY() != _focus_full) {
                        if (fo.getY() == _focus_resource) {
                            // Up from the top row of the source grid returns to the play buttons.
                            int index = fo.getX() - _cgv_resource.getNumColumns();
                            if (index < 0) {
                                _fh.nextFocus(_fh.getViewRow(_focus_play), _focus_play);
                            } else {
                                _cgv_resource.setSelection(index);
                                _fh.nextFocus(index, fo.getY());
                            }

                            return true;
                        } else if (fo.getY() == _focus_down) {
                            int index = fo.getX() - _cgv_down_select.getNumColumns();
                            if (index < 0) {
                                return true;
                            }
                            _cgv_down_select.setSelection(index);
                            _fh.nextFocus(index, fo.getY());
                            return true;
                        } else if (fo.getY() == _focus_down_btn) {
                            // Up from the buttons selects the last item of the download grid.
                            int index = _cgv_down_select.getAdapter().getCount() - 1;
                            _cgv_down_select.setSelection(index);
                            _fh.nextFocus(index, _focus_down);
                            return true;
                        }
                        // Steps to the previous row, skipping hidden episode and group rows; any
                        // row other than the related list scrolls back to the top.
                        int index = fo.getY() - 1;
                        if (index == _focus_jigroup && _ll_jigroup.getVisibility() == View.GONE) index--;
                        if (index == _focus_ji && _ll_ji.getVisibility() == View.GONE) index--;
                        if (index != _focus_data) {
                            _sv_main.smoothScrollTo(0, 0);
                        }
                        _fh.nextFocus(_fh.getViewRow(index), index);
                    }

                    return true;
                }
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER: {
                    // Confirm clicks whatever view holds the focus.
                    View curView = (View) _fh.getCurView();
                    if (curView != null) {
                        curView.performClick();
                    }
                    return true;
                }
                case KeyEvent.KEYCODE_BACK: {
                    // Back closes, in turn, the follow page, the download layout, fullscreen or
                    // the episode strip; on any other row it saves the position and leaves.
                    switch (fo.getY()) {
                        case _focus_play: {
                            if (_wv_follow.getVisibility() == View.VISIBLE) {
                                _wv_follow.setVisibility(View.GONE);
                                dimssLoading();
                                return true;
                            }
                            break;
                        }
                        case _focus_down:
                        case _focus_down_btn: {
                            unDown();
                            return true;

                        }
                        case _focus_full: {
                            unFullScreen();
                            _sv_main.smoothScrollTo(0, 0);
                            return true;
                        }
                        case _focus_full_ji: {
                            fujiHide();
                            return true;


                        }
                    }
                    dbUpdate();
                    finish();
                    return true;
                }

            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Hides the download layout and puts focus on column 3 of the play-button row.
     */
    public void unDown() {
        _rl_down_select.setVisibility(View.GONE);
        _fh.nextFocus(3, _focus_play);
    }

    /**
     * Closes a showing pause ad, puts back the player size and margins saved by the fullscreen
     * click, aligns it to the body's top again and returns focus to the play buttons.
     */
    public void unFullScreen() {
        if (_padContainer != null && _padContainer.isDisplaying()) {
            _padContainer.close();
            findViewById(R.id.rl_gg).setVisibility(View.GONE);
        }
        _rl_body.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) _cvv_play.getViewLayoutParams();
        rp.width = _width_play;
        rp.height = _height_play;
        rp.leftMargin = _mleft_play;
        rp.topMargin = _mtop_play;
        rp.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_body);
        _cvv_play.requestViewLayout();
        _cvv_play.fullScreenCancel();
        _fh.nextFocus(0, _focus_play);

    }

    /**
     * Maps a (column, row) focus position to its view, or null when the index lies outside the
     * row.
     */
    @Override
    public OnSelectFireInterface getView(int index, int y) {
        OnSelectFireInterface con = null;
        switch (y) {
            case _focus_title: {
                con = (OnSelectFireInterface) _ct_title.getBtn(index);
                break;
            }
            case _focus_staring: {
                con = (OnSelectFireInterface) _ll_staring.getChildAt(index);
                break;
            }
            case _focus_play: {
                con = (OnSelectFireInterface) _ll_play.getChildAt(index);
                break;
            }
            case _focus_resource: {
                // Grid children are only the visible ones, so the first visible position is
                // subtracted: with position 6 first and index 8 the child is 2.
                con = (OnSelectFireInterface) _cgv_resource.getChildAt(index - _cgv_resource.getFirstVisiblePosition());
                break;
            }
            case _focus_ji: {
                con = (OnSelectFireInterface) _ll_ji.getChildAt(index);
                break;
            }
            case _focus_jigroup: {
                con = (OnSelectFireInterface) _ll_jigroup.getChildAt(index);
                break;
            }
            case _focus_data: {
                con = (OnSelectFireInterface) _cgv_list.getChildAt(index);
                break;
            }

            case _focus_full: {
                con = _crl_play_ctrl;
                break;
            }
            case _focus_full_ji: {
                con = (OnSelectFireInterface) _ll_ji_play.getChildAt(index);
                break;
            }
            case _focus_down: {
                con = (OnSelectFireInterface) _cgv_down_select.getChildAt(index - _cgv_down_select.getFirstVisiblePosition());
                break;
            }
            case _focus_down_btn: {
                con = (OnSelectFireInterface) _rl_down_operate.getChildAt(index);
                break;
            }

        }
        return con;
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity; messages
     * arriving after it is gone are dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<PlayActivity> wr;

        public MyHandler(PlayActivity activity) {
            wr = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayActivity activity = wr.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case _handler_init:
                    activity.playSAd();
                    break;
                case _handler_right:
                    activity.handlerRight();
                    break;
                case _handler_record:
                    activity.handlerRecord();
                    break;
                case _handler_collect:
                    // A subscribed result shows the tip only when the user triggered it (arg1 1);
                    // the hide message is queued 3 seconds later in both cases.
                    boolean col = (Boolean) msg.obj;
                    if (col) {
                        if (msg.arg1 == 1) {
                            activity._iv_tip_collect.setVisibility(View.VISIBLE);
                        }
                        sendEmptyMessageDelayed(_handler_collect_tip, 3000);
                    }
                    activity.refreshCollect(col);
                    break;
                case _handler_collect_tip:
                    activity._iv_tip_collect.setVisibility(View.GONE);
                    break;
                case _handler_err_tip:
                    activity._iv_tip_err.setVisibility(View.GONE);
                    break;
                case _handler_full_ji_hide:
                    activity.fujiHideTime();
                    break;
                case _handler_refresh_time_gg:
                    activity.handlerRefreshGGNumber();
                    break;
                case _handler_p2ptext_show:
                    activity.handlerP2ptextShow((Boolean) msg.obj);
                    break;
                case _handler_p2ptext_set:
                    activity.handlerP2pTextSet((String) msg.obj);
                    break;
                case _handler_play:
                    activity.handlerPlay((String) msg.obj);
                    break;
                case _handler_gunping_show:
                    activity.handlerGunpingShow((Boolean) msg.obj);
                    break;

            }
            super.handleMessage(msg);
        }
    }

    /**
     * One grid item per source of _obj, 0 items when "addr" is missing.
     */
    class ResourceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            try {
                return _obj.getJSONArray("addr").length();
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            try {
                return _obj.getJSONArray("addr").getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call; convertView is not reused.
            convertView = _flater.inflate(R.layout.item_play_resource, parent, false);
            ImageView iv_select = convertView.findViewById(R.id.iv_img);
            try {
                JSONObject obj = _obj.getJSONArray("addr").getJSONObject(position);
                Picasso.with(PlayActivity.this).load(Common._url_img + obj.getString("picimg")).error(R.drawable.imgbgload).into(iv_select);
                // Clicking a source selects it, plays the current episode index in it, and shows
                // the download-all button only when its first episode is a ".trt" address,
                // shrinking the play-button focus row by one when hidden.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            ((OnSelectFireInterface) v).fireSelect();
                            play(_index_ji);
                            JSONArray json = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr");
                            if (json.getJSONObject(0).getString("addrUrl").indexOf(".trt") > -1) {
                                _cll_down_all.setVisibility(View.VISIBLE);
                                _fh.refreshMap(_ll_play.getChildCount(), _focus_play);
                            } else {
                                _cll_down_all.setVisibility(View.GONE);
                                _fh.refreshMap(_ll_play.getChildCount() - 1, _focus_play);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                ((CustomerRelativeLayout) convertView).setOnSelectInterface(new OnTextViewSelectInterface() {
                    @Override
                    public void OnUnSelect(View v) {
                        v.findViewById(R.id.iv_img).setVisibility(View.VISIBLE);
                        v.setBackgroundResource(0);
                    }

                    @Override
                    public void OnSelect(View v) {

                        // Clears the previous source's highlight before recording the new index;
                        // refreshResource then rebuilds the groups, episodes and download grid for
                        // it.
                        _fh.setUnSelect(_index_resource, _focus_resource);
                        _index_resource = position;
                        v.setBackgroundResource(R.drawable.bg_selected_resource);
                        v.findViewById(R.id.iv_img).setVisibility(View.GONE);
                        refreshResource();
                    }

                    @Override
                    public void OnFocus(View v) {
                        v.findViewById(R.id.iv_select).setVisibility(View.VISIBLE);
                        v.startAnimation(Common.getInstance().getSa());
                    }

                    @Override
                    public void OnUnFocus(View v) {
                        v.findViewById(R.id.iv_select).setVisibility(View.GONE);
                        v.clearAnimation();

                    }


                });
                // Selects the current source as it is drawn, except during a measuring pass, which
                // would run refreshResource for views that are thrown away.
                if (_index_resource == position && !_cgv_resource.isOnMeasure) {
                    ((CustomerRelativeLayout) convertView).fireSelect();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }

    }

    /**
     * Focus look shared by the play buttons: animation and a highlighted background, undone on
     * losing focus.
     */
    class FocusPlayBtn implements OnTextViewSelectInterface {

        public void OnUnSelect(View v) {
        }

        public void OnSelect(View v) {
        }

        public void OnFocus(View v) {
            v.startAnimation(Common.getInstance().getSa());
            v.setBackgroundResource(R.drawable.play_btn_selectbg);

        }

        public void OnUnFocus(View v) {
            v.clearAnimation();
            v.setBackgroundResource(R.drawable.play_btnbg);

        }


    }

    /**
     * Focus look of the cast and download confirm buttons; the padding is saved and put back
     * because setBackgroundResource can replace it with the drawable's padding.
     */
    class OnFocusStar implements OnTextViewSelectInterface {

        public void OnUnSelect(View v) {


        }

        public void OnSelect(View v) {

        }

        public void OnFocus(View v) {
            v.startAnimation(Common.getInstance().getSa());
            int paddingTop = v.getPaddingTop();
            int paddingLeft = v.getPaddingLeft();
            int paddingRight = v.getPaddingRight();
            int paddingBottom = v.getPaddingBottom();
            v.setBackgroundResource(R.drawable.btn_selectbg);
            v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            // Scrolls the cast row so the focused button starts a third of its width from the left
            // edge.
            _hsv_staring.smoothScrollTo(v.getLeft() - v.getWidth() / 3, 0);
        }

        public void OnUnFocus(View v) {
            v.clearAnimation();
            int paddingTop = v.getPaddingTop();
            int paddingLeft = v.getPaddingLeft();
            int paddingRight = v.getPaddingRight();
            int paddingBottom = v.getPaddingBottom();
            v.setBackgroundResource(R.drawable.btn_bg);
            v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops every pending message, which stops the ad countdown, the record loop, the strip
        // timer and the tips until onResume.
        _handler.removeCallbacksAndMessages(null);
        _cvv_play.setP2pTextVisible(false);
        _iv_tip_collect.setVisibility(View.GONE);
        _iv_tip_err.setVisibility(View.GONE);
        // Saves the position and the history only when the player's video view exists.
        if (_cvv_play.getMVideoView() != null) {
            _time_play = _cvv_play.getCurrentPosition();
            dbUpdate();
            _cvv_play.pause();
        }
        // Tells DownLoadP2p that nothing is playing now.
        DownLoadP2p._is_play = false;
        DownLoadP2p._streamid_play = "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((View) _cvv_play).setVisibility(View.VISIBLE);
        // Resumes from the position saved in onPause.
        if (_cvv_play.getMVideoView() != null) {
            _cvv_play.setCurrentPosition(_time_play);
            _cvv_play.resume();
            _is_play = true;
        }
        // Restarts the record loop; handlerRecord queues its next run every 15 seconds.
        _cnt_record = 0;
        handlerRecord();
        DownLoadP2p._is_play = true;
    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A result of 1 from the error page shows the sent tip for 3 seconds; focus returns to the
        // error button in any case.
        if (requestCode == _request_code_error) {
            if (resultCode == 1) {
                _iv_tip_err.setVisibility(View.VISIBLE);
                _handler.sendEmptyMessageDelayed(_handler_err_tip, 3000);
            }
            _cll_error.fireFocus();
        } else if (requestCode == _request_code_my) {

        } else if (requestCode == TimeEndDialog._request_time_end && resultCode == RESULT_OK) {
            _dialog_time_end.dismiss();
            reset();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same exit handling as onCreate.
        if (intent.getIntExtra("exit", 0) == 1) {
            finish();
            System.exit(0);
            return;
        }
        // Reuses this activity for another video: indexes and position go back to 0, the main view
        // hides until handlerInit shows it, and initData reloads everything.
        _sv_main.setVisibility(View.GONE);
        _tvid = intent.getIntExtra("id", 0);
        _is_full_from_intent = intent.getBooleanExtra("isfull", false);
        _index_ji_down = intent.getIntExtra("_index_ji_down", -1);
        _index_resource_down = intent.getIntExtra("_index_resource_down", -1);
        _index_ji = 0;
        _index_jigroup = 0;
        _time_play = 0;
        _index_resource = 0;
        String path = PPeasyService.getCfgValue("cachepath");
        _disk_size = PPeasyService.getTotalSize(path);
        initData();
        _sv_main.smoothScrollTo(0, 0);
    }

    /**
     * Wraps loadInfo so any exception becomes a toast.
     */
    public void loadResource() {
        try {
            loadInfo();
        } catch (Exception e) {
            e.printStackTrace();
            toast(e.getMessage());
        }
    }

    /**
     * Adds a group button labelled "st-et". Selecting it clears the old group, rebuilds the
     * episode row for that range without scrolling, and resets that row's focus column to 0.
     */
    public CustomerTextView addJiGroup(int st, final int et, final int index) {
        final CustomerTextView ctv = (CustomerTextView) _flater.inflate(R.layout.textview_play_jigroup, _ll_jigroup, false);
        ctv.setText(st + "-" + et);
        ctv.setOnSelectInterface(new OnTextViewSelectInterface() {


            public void OnSelect(View view) {
                _fh.setUnSelect(_index_jigroup, _focus_jigroup);
                _index_jigroup = index;
                refreshJi(st, et, _ll_ji, null, _focus_ji);
                _fh.setViewRow(_focus_ji, 0);
                ((CustomerTextView) view).setTextColor(getResources().getColor(R.color.onselect));

            }

            @Override
            public void OnFocus(View v) {
                _hsv_jigroup.smoothScrollTo(v.getLeft(), 0);
                v.setBackgroundResource(R.drawable.btn_jiselectbg);
            }

            @Override
            public void OnUnFocus(View view) {
                view.setBackgroundResource(R.drawable.btn_jibg);
            }

            @Override
            public void OnUnSelect(View view) {
                ((CustomerTextView) view).setTextColor(getResources().getColor(R.color.fff));

            }

        });
        ctv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ((OnSelectFireInterface) v).fireSelect();

            }
        });
        _ll_jigroup.addView(ctv);
        return ctv;
    }

    /**
     * Splits the episodes into groups of 12 plus one shorter group for the rest: 30 episodes give
     * cntgroup 2 and modgroup 6, so groups 1-12, 13-24 and 25-30 with indexes 0 to 2; 5 episodes
     * give a single group 1-5.
     */
    public void refreshJiGroup() {
        try {
            _ll_jigroup.removeAllViews();
            JSONArray jis = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr");
            int cntgroup = jis.length() / _cnt_jigroup;
            int modgroup = jis.length() % _cnt_jigroup;
            // Group of the current episode, e.g. 14 / 12 = 1, reset to 0 when beyond the last
            // group.
            int hindex = _index_ji / _cnt_jigroup;
            int cnt = 0;
            for (int i = 0; i < cntgroup; i++) {
                int start = i * _cnt_jigroup;
                cnt = start + _cnt_jigroup;
                addJiGroup(start + 1, cnt, i);
            }
            if (modgroup > 0) {
                addJiGroup(cnt + 1, cnt + modgroup, cntgroup);
            }
            _fh.refreshMap(_ll_jigroup.getChildCount(), _focus_jigroup);
            if (hindex > cntgroup) {
                hindex = 0;
            }
            _fh.setViewRow(_focus_jigroup, hindex);
            _fh.setSelect(hindex, _focus_jigroup);

            // The episode row hides for fewer than two episodes, and the group row when all fit in
            // one group.
            if (jis.length() < 2) {
                _ll_ji.setVisibility(View.GONE);
            } else {
                _ll_ji.setVisibility(View.VISIBLE);
            }
            if (jis.length() <= _cnt_jigroup) {
                _ll_jigroup.setVisibility(View.GONE);
            } else {
                _ll_jigroup.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the overlay text and shows it, then hides it after time milliseconds; a time of 0 or
     * less, such as -1, leaves it shown.
     */
    public void showP2pText(String text, int time) {
        Message msg = Message.obtain();
        msg.what = _handler_p2ptext_set;
        msg.obj = text;
        _handler.sendMessage(msg);
        msg = Message.obtain();
        msg.what = _handler_p2ptext_show;
        msg.obj = true;
        _handler.sendMessage(msg);
        if (time > 0) {
            msg = Message.obtain();
            msg.what = _handler_p2ptext_show;
            msg.obj = false;
            _handler.sendMessageDelayed(msg, time);
        }
    }

    public void playFilm(int i) {
        try {
            String gunping = "";
            // A non-empty scrolling text is set on the player and first shown after the config's
            // "time" milliseconds; handlerGunpingShow then repeats it.
            gunping = _jso_gunping.getString("str");
            if (!TextUtils.isEmpty(gunping)) {
                _cvv_play.setGunping(gunping);
                Message msg = Message.obtain();
                msg.what = _handler_gunping_show;
                msg.obj = true;
                _handler.sendMessageDelayed(msg, _jso_gunping.getInt("time"));
            }
            String url = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr").getJSONObject(i).getString("addrUrl");
            String title = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr").getJSONObject(i).getString("catpion");
            _stream_id = "";
            _is_next_down = false;
            new DownLoadP2pHelper(this);
            String p2p_vip = getResources().getString(R.string.p2ptextvaluevip);
            JSONObject sysCon = Common.getInstance().getSysCon();
            // "showtime" is in seconds, turned into milliseconds for showP2pText.
            int show_time = sysCon.getJSONObject("p2pseenum").getInt("showtime") * 1000;
            _is_p2p = false;
            _url_p2p = "";
            // VIP users only get the VIP message and skip every play limit.
            if (isVip()) {
                showP2pText(p2p_vip, show_time);

            } else {
                if (url.indexOf(".trt") > -1) {
                    _is_p2p = true;
                    _url_p2p = url;
                    // Daily allowance tier chosen by storage size; -1 shows the "no" message, any
                    // other value shows how many plays are left.
                    int cnt = getP2pPlayCnt();
                    int nexttime = sysCon.getJSONObject("p2pseenum").getInt("playtime");
                    String p2p_value = "";
                    if (cnt == -1) {
                        p2p_value = getResources().getString(R.string.p2ptextno);
                        showP2pText(p2p_value, show_time);

                    } else {
                        // Plays left today: the tier count minus plays recorded today within the
                        // "playtime" window in seconds, floored at 0; a count of 3 with 5 plays
                        // gives 0.
                        int cnt_rest = cnt - _p2pPlayHelper.getPlayedCnt(Common.dateFormat(new Date(), "yyyy-MM-dd"), nexttime * 60);
                        cnt_rest = cnt_rest < 0 ? 0 : cnt_rest;
                        p2p_value = String.format(getResources().getString(R.string.p2ptextvalue), String.valueOf(cnt_rest));
                        long minSize = sysCon.getJSONObject("p2pseenum").getLong("minsize");
                        // Storage under "minsize" replaces the message with the low-disk notice.
                        if (_disk_size < minSize) {
                            p2p_value = String.format(getResources().getString(R.string.p2pdisksmall),
                                                      PPeasyService.convertStorage(minSize),
                                                      String.valueOf(sysCon.getJSONObject("p2pseenum").getLong("mintime")));
                        }
                        showP2pText(p2p_value, show_time);
                    }
                    // When the limit forbids this play, a single source shows a message that
                    // stays, otherwise the next source is tried; either way this episode does not
                    // start.
                    if (!_p2pPlayHelper.hasPlayP2p(_url_p2p, cnt, nexttime * 60, Common.dateFormat(Common._time_server, "yyyy-MM-dd"))) {
                        if (_obj.getJSONArray("addr").length() == 1) {
                            showP2pText(getResources().getString(R.string.p2pcntnoresource), -1);
                            toast(getResources().getString(R.string.p2pcntnoresource), Toast.LENGTH_LONG);
                        } else {
                            nextResource(getResources().getString(R.string.p2pcntresource));
                        }
                        return;
                    }
                }
            }

            if (url.indexOf(".trt") > -1) {

                // Only one p2p stream runs: the previous one stops before the new download starts.
                SGP2PDownLoad.getInstance().stop();
                SGP2PDownLoad.getInstance().download(url, title, new DownLoadInteface() {

                    @Override
                    public void onStart(final String stream, String p2spurl, P2PTrans.StartStreamResult result) {
                        
                        // The stream address is posted so handlerPlay starts the player on the UI
                        // thread; the stream id is kept for playRecord and shared with
                        // DownLoadP2p.
                        Message msg = Message.obtain();
                        msg.what = _handler_play;
                        msg.obj = stream;
                        _handler.sendMessage(msg);
                        _cvv_play.setStreamId(result.getStream().getId());
                        _stream_id = result.getStream().getId();
                        DownLoadP2p._streamid_play = result.getStream().getId();
                    }

                    @Override
                    public void onError(int type, String msg) {
                        switch (type) {
                            case SGP2PDownLoad._error_PlayTorrentUrl:
                                toast(getResources().getString(R.string.torrent_err) + "," + msg, Toast.LENGTH_LONG);
                                break;
                            case SGP2PDownLoad._error_start:
                                toast(getResources().getString(R.string.start_err) + "," + msg, Toast.LENGTH_LONG);
                                break;
                            case SGP2PDownLoad._error_no_dir:
                                toast(getResources().getString(R.string.dir_err) + "," + msg, Toast.LENGTH_LONG);
                                break;
                        }
                    }

                    @Override
                    public void onGetInfo(JSONObject res, String torrentFile, String streamId) {
                        SGP2PDownLoad.getInstance().setDownSpeed(res, Common._down_speed_front);
                    }

                    @Override
                    public void onP2sp(String msg) {
                        _cvv_play.setIsP2sp(true);
                    }
                });

            } else {
                // Addresses without ".trt" go to the player directly.
                Message msg = Message.obtain();
                msg.what = _handler_play;
                msg.obj = url;
                _handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            toast(e.getMessage());
        }

    }

    /**
     * Moves every highlight to episode i and plays it; the first call clicks fullscreen when the
     * caller asked for it.
     */
    public void play(int i) {
        if (_is_full_from_intent) {
            _is_full_from_intent = false;
            _cll_fullscreen.performClick();
        }
        _is_play = false;
        int cur = _index_ji;
        // Position inside the group row is cur % 12 written out, e.g. 14 - 12 = 2; the old episode
        // is cleared in both the group row and the fullscreen strip.
        _fh.setUnSelect(cur - ((cur / _cnt_jigroup) * _cnt_jigroup), _focus_ji);
        _fh.setUnSelect(_index_ji, _focus_full_ji);
        _index_ji = i;
        cur = _index_ji;
        int groupindex = cur / _cnt_jigroup;
        // Selecting the other group rebuilds the episode row before the episode button is looked
        // up.
        if (groupindex != _index_jigroup) {
            OnSelectFireInterface con = getView(groupindex, _focus_jigroup);
            if (con != null) con.fireSelect();
        }
        cur = _index_ji;
        OnSelectFireInterface con = getView(cur - ((cur / _cnt_jigroup) * _cnt_jigroup), _focus_ji);
        if (con != null) con.fireSelect();
        con = getView(_index_ji, _focus_full_ji);
        if (con != null) con.fireSelect();
        playFilm(_index_ji);
    }

    /**
     * Reads this video's history into the episode, position and source, resetting indexes that no
     * longer exist; without history it inserts a row from the current state, which dbUpdate later
     * only updates. The cursor and database are closed on both paths.
     */
    public void dbSelect() {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        Cursor c = db.query("tv_history", null, "tvid=?", new String[] {String.valueOf(_tvid)}, null, null, null);
        if (c.getCount() > 0) {
            try {
                c.moveToNext();
                _index_ji = c.getInt(c.getColumnIndex("jiindex"));
                _time_play = c.getInt(c.getColumnIndex("playtime"));
                _index_resource = c.getInt(c.getColumnIndex("resource"));
                if (_index_resource >= _obj.getJSONArray("addr").length()) {
                    _index_resource = 0;
                }
                JSONArray jis = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr");
                if (_index_ji >= jis.length()) {
                    _index_ji = 0;
                    _time_play = 0;
                }
            } catch (Exception e) {
                toast(e.getMessage());
                e.printStackTrace();
            } finally {
                c.close();
                db.close();
            }
        } else {
            try {
                JSONArray jis = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr");
                ContentValues values = new ContentValues();
                values.put("tvid", _tvid);
                values.put("tvname", _obj.getJSONObject("video").getString("nameStr"));
                values.put("tvfen", _obj.getJSONObject("video").getString("pingfen"));
                values.put("tvimg", _obj.getJSONObject("video").getString("coverLocal"));
                values.put("cdate", Common.dateFormat(new Date(), "yyyy-MM-dd"));
                values.put("ji", jis.length());
                values.put("jiindex", _index_ji);
                values.put("playtime", _time_play);
                values.put("resource", _index_resource);
                values.put("cdatetime", Common.dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
                db.insert("tv_history", null, values);
            } catch (JSONException e) {
                toast(e.getMessage());
                e.printStackTrace();
            } finally {
                c.close();
                db.close();
            }
        }
    }

    public void playRecord() throws Exception {
        // After more than 30 ticks (about 7.5 minutes) and with over 10 GiB of cache, asks off the
        // UI thread how far the current stream has downloaded.
        if (!_is_next_down && _cnt_record > 30) {
            if (_disk_size > 10 * 1024 * 1024 * 1024L) {
                new AsyncTask<Void, Integer, JSONObject>() {
                    protected void onPostExecute(JSONObject result) {
                        super.onPostExecute(result);
                        try {
                            if (result != null && result.has("downloadedBytes"))
                                if (result.getLong("downloadedBytes") >= result.getLong("totalBytes")) {
                                    JSONArray jis = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr");
                                    if (_index_ji < jis.length()) {
                                        String url = jis.getJSONObject(_index_ji + 1).getString("addrUrl");
                                        String title = jis.getJSONObject(_index_ji + 1).getString("catpion");
                                        SGP2PDownLoad.getInstance().download(url, title, null);
                                        _is_next_down = true;
                                        showP2pText(String.format(getResources().getString(R.string.downnext), String.valueOf(_index_ji + 2)), 20 * 1000);
                                    }
                                }
                        } catch (Exception e) {
                                e.printStackTrace();
                            }
                    }

                    @Override
                    protected JSONObject doInBackground(Void... arg0) {
                        return SGP2PDownLoad.getInstance().getDownloadInfo(_stream_id);
                    }
                    
                }.execute();
            }
        }

        // The position is saved on every tick, with or without the pre-download.
        dbUpdate();
    }

    /**
     * For a p2p play it first records the play, and for a non-VIP user with storage under
     * "minsize" who has watched past "mintime" minutes it shows the low-disk notice and leaves. It
     * then updates the history row when the player has played at least one second and _is_play is
     * set.
     */
    public void dbUpdate() {
        if (_is_p2p) {
            _p2pPlayHelper.savePlayP2p(_url_p2p, 10, Common.dateFormat(Common._time_server, "yyyy-MM-dd"));
            if (!isVip() && _cvv_play != null) {
                JSONObject sysCon = Common.getInstance().getSysCon();
                try {
                    long time_play = sysCon.getJSONObject("p2pseenum").getInt("mintime") * 60 * 1000;
                    if (_disk_size < sysCon.getJSONObject("p2pseenum").getLong("minsize") && _cvv_play.getCurrentPosition() > time_play) {
                        toast(String.format(getResources().getString(R.string.p2pdisksmall),
                                            PPeasyService.convertStorage(sysCon.getJSONObject("p2pseenum").getLong("minsize")),
                                            String.valueOf(sysCon.getJSONObject("p2pseenum").getInt("mintime"))));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        try {
            if (_cvv_play != null && _cvv_play.getMVideoView() != null && _cvv_play.getCurrentPosition() >= 1000 && _is_play) {
                ContentValues values;
                _time_play = _cvv_play.getCurrentPosition();
                // Within the last second the stored position becomes 0 so a finished episode
                // restarts: duration 2700000 and position 2699500 store 0.
                if (_time_play >= _cvv_play.getDuration() - 1000) {
                    _time_play = 0;
                }
                if (_obj != null) {
                    JSONArray jis = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr");

                    values = new ContentValues();
                    values.put("tvname", _obj.getJSONObject("video").getString("nameStr"));
                    values.put("tvfen", _obj.getJSONObject("video").getString("pingfen"));
                    values.put("tvimg", _obj.getJSONObject("video").getString("coverLocal"));
                    values.put("jiindex", _index_ji);
                    values.put("ji", jis.length());
                    values.put("playtime", _time_play);
                    values.put("resource", _index_resource);
                    values.put("cdatetime", Common.dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    values.put("cdate", Common.dateFormat(new Date(), "yyyy-MM-dd"));
                    db.update("tv_history", values, "tvid=?", new String[] {String.valueOf(_tvid)});
                    L.i("播放保存：" + _cvv_play.getCurrentPosition());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Starts the page once the ads are done: loads history, applies a caller-chosen episode, fills
     * the text fields, cast and source grid, and clicks the remembered source after layout, which
     * starts playback.
     */
    public void handlerInit() {
        try {
            dbSelect();
            if (_index_ji_down > -1 && _index_resource_down > -1 && (_index_ji_down != _index_ji || _index_resource != _index_resource_down)) {

                _index_ji = _index_ji_down;
                _index_resource = _index_resource_down;
                _time_play = 0;
            }
            if (_time_play > 0) {
                StringBuilder sbTime = new StringBuilder();
                // 3725000 ms gives 1 hour, 2 minutes and 5 seconds; zero parts are left out of the
                // message.
                int seconds = (int) _time_play / 1000 % 60;
                int minutes = (int) _time_play / 1000 / 60 % 60;
                int hours = (int) _time_play / 1000 / 60 / 60;
                sbTime.append("上次播放到:");
                if (hours > 0) {
                    sbTime.append(hours);
                    sbTime.append("时");
                }
                if (minutes > 0) {
                    sbTime.append(minutes);
                    sbTime.append("分");
                }
                if (seconds > 0) {
                    sbTime.append(seconds);
                    sbTime.append("秒");
                }

                toast(sbTime.toString());
            }
            _tv_name.setText(_obj.getJSONObject("video").getString("nameStr"));
            String fen = String.format(getResources().getString(R.string.playfen), _obj.getJSONObject("video").getString("pingfen"));
            _tv_value_scort.setText(fen);
            String vgroup = _obj.getJSONObject("video").getString("vGroupName");
            String areaname = _obj.getJSONObject("video").getString("areaName");
            String riqi = _obj.getJSONObject("video").getString("shangying");
            String typeInfoName = _obj.getJSONObject("video").getString("infoName");
            _ctv_value_info.setText(vgroup + "/" + areaname + "/" + riqi + "/" + typeInfoName);
            // The first button added opens the synopsis; its search listener from addStarBtn is
            // replaced with a dialog below.
            addStarBtn(_ll_staring, getResources().getString(R.string.play_memo));
            _ll_staring.getChildAt(0).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    try {
                        final CustomerDialog cd = new CustomerDialog(PlayActivity.this, getResources().getString(R.string.play_memo), _obj.getJSONObject("video").getString("synopsis"));
                        cd.show();
                        cd.setOnClickListener(new CustomerDialog.OnClickListener() {

                            public void doYes(View v) {
                                cd.dismiss();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            addStarBtn(_ll_staring, _obj.getJSONObject("video").getString("zhuyan"));
            _fh.refreshMap(_ll_staring.getChildCount(), _focus_staring);
            _tv_value_memo.setText(_obj.getJSONObject("video").getString("synopsis"));
            _cgv_resource.setAdapter(new ResourceAdapter());
            // The source row's focus count is the number of sources, starting at column 0.
            _fh.refreshMap(_cgv_resource.getCount(), _focus_resource);
            _fh.setViewRow(_focus_resource, 0);
            _sv_main.setVisibility(View.VISIBLE);
            _cgv_resource.setSelection(_index_resource);
            // Posted so the grid has laid out its children before getView looks one up.
            _cgv_resource.post(new Runnable() {

                public void run() {
                    View v = (View) getView(_index_resource, _focus_resource);
                    if (v != null) {
                        v.performClick();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the related titles loaded by loadRight and sizes their focus row.
     */
    public void handlerRight() {
        CommonRightAdapter pa = new CommonRightAdapter(_data_right, this, _focus_data, true);
        _cgv_list.setAdapter(pa);
        _fh.refreshMap(_data_right.length(), _focus_data);
        _sv_main.smoothScrollTo(0, 0);
    }

    /**
     * Queues its next run first, so the 15-second loop keeps going even after the early returns
     * below.
     */
    public void handlerRecord() {
        try {
            _handler.sendEmptyMessageDelayed(_handler_record, 15000);
            L.i("_cnt_record:" + _cnt_record);
            if (_kpadContainer != null && _kpadContainer.isDisplaying()) {
                return;
            }
            // After more than one tick with the position under 10 ms, the source is taken as not
            // playing and the next source is tried, unless the time-end dialog shows.
            if (_cnt_record > 1 && !_dialog_time_end.isShowing()) {
                if (_cvv_play.getCurrentPosition() < 10) {
                    if (nextResource(getResources().getString(R.string.nextresource))) return;
                }

            }

            if (_is_play) {
                playRecord();

            }
            _cnt_record++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the next source and clicks it after layout; if its view is not on screen, the
     * source is refreshed and played directly. Returns false, with nothing changed, when this is
     * the last source.
     */
    public boolean nextResource(String tip) {
        if (_index_resource + 1 < _cgv_resource.getCount()) {
            _index_resource++;
            _fh.setUnSelect(_index_resource - 1, _focus_resource);
            _cgv_resource.post(new Runnable() {

                public void run() {
                    View v = (View) getView(_index_resource, _focus_resource);
                    if (v == null) {
                        refreshResource();
                        play(_index_ji);
                        return;

                    }
                    v.performClick();

                }
            });
            toast(tip);
            return true;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Switches the subscribe button's text and icon between the two states.
     */
    public void refreshCollect(boolean flag) {
        TextView tv_info = _cll_collect.findViewById(R.id.tv_collect);
        ImageView iv_info = _cll_collect.findViewById(R.id.iv_collect);
        if (flag) {
            tv_info.setText(getResources().getString(R.string.collected));
            iv_info.setImageResource(R.drawable.paly_btn_icon_collected);
        } else {
            tv_info.setText(getResources().getString(R.string.subscribe));
            iv_info.setImageResource(R.drawable.paly_btn_icon_collect);
        }

    }

    /**
     * Hides the episode strip and returns focus to the fullscreen control.
     */
    public void fujiHide() {
        _time_fuji_hide = 0;
        _crl_play_ctrl.setVisibility(View.GONE);
        _fh.nextFocus(_fh.getViewRow(_focus_full), _focus_full);
    }

    /**
     * Counts down once a second; starting from 5 the strip hides on the fifth tick, and key
     * presses that reset the count keep it open longer.
     */
    public void fujiHideTime() {
        _time_fuji_hide--;
        if (_time_fuji_hide == 0) {
            fujiHide();
        } else {
            _handler.sendEmptyMessageDelayed(_handler_full_ji_hide, 1000);
        }
    }

    public void handlerSADClose() {
        _iv_sad.setVisibility(View.GONE);
        _tv_gg_number.setVisibility(View.GONE);
    }

    /**
     * One countdown tick: both counters drop by one while the current ad has time; at 0 playSAd
     * moves to the next entry. The shown number is updated on every tick.
     */
    public void handlerRefreshGGNumber() {
        if (_time_gg < 1) {
            playSAd();
        } else {
            _time_gg--;
            _time_show_gg--;
            _handler.sendEmptyMessageDelayed(_handler_refresh_time_gg, 1000);
        }
        _tv_gg_number.setText(String.valueOf(_time_show_gg));
    }

    /**
     * Titles the download layout with the name and episode count and gives the grid one item per
     * episode.
     */
    public void refreshDownSelect(JSONArray jis) {
        try {
            _tv_down_name.setText(_obj.getJSONObject("video").getString("nameStr") + "（" + jis.length() + "集）");
            PlayDownAdapter pda = new PlayDownAdapter(jis, this);
            _cgv_down_select.setAdapter(pda);
            _fh.refreshMap(jis.length(), _focus_down);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds everything tied to the selected source: groups, download grid, total label and the
     * fullscreen strip with all its episodes; an episode index beyond this source goes back to 0.
     */
    public void refreshResource() {
        refreshJiGroup();
        try {
            JSONArray jis = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr");
            refreshDownSelect(jis);
            if (_index_ji >= jis.length()) {
                _index_ji = 0;
            }
            if (jis.length() > 1) {
                _tv_allji.setVisibility(View.VISIBLE);
                _tv_allji.setText(String.format(getResources().getString(R.string.ji), String.valueOf(jis.length())));
            } else {
                _tv_allji.setVisibility(View.GONE);
            }
            refreshJi(1, jis.length(), _ll_ji_play, _hsv_ji_play, _focus_full_ji);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the play allowance of the first "seting" tier whose size in GiB is above the storage
     * size, counting an unwritable cache path as 0 bytes. With tiers of 8 and 32 GiB and 20 GiB of
     * storage, the 32 GiB tier's count is used; config order therefore matters, and 0 comes back
     * when no tier fits or the config fails.
     */
    public int getP2pPlayCnt() {
        String path = PPeasyService.getCfgValue("cachepath");

        ExtDeviceInfo edi;
        JSONArray disks;
        edi = PPeasyService.getExternalDevidesInfo(path, "");
        JSONObject sysCon = Common.getInstance().getSysCon();
        try {
            disks = sysCon.getJSONObject("p2pseenum").getJSONArray("seting");
            if (!new File(path).canWrite()) {
                edi.LAllSize = 0;
            }
            for (int i = 0; i < disks.length(); i++) {
                long size = (long) disks.getJSONObject(i).getInt("size") * 1024 * 1024 * 1024;
                if (edi.LAllSize < size) {
                    return disks.getJSONObject(i).getInt("count");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void handlerP2pTextSet(String text) {
        if (_cvv_play != null) _cvv_play.setP2pText(text);
    }

    public void handlerP2ptextShow(boolean visible) {
        if (_cvv_play != null) _cvv_play.setP2pTextVisible(visible);
    }

    /**
     * While shown, the text stays for "showtime" ms, then hides and reappears after "jgtime" more
     * ms, repeating; removing pending messages first keeps a single cycle.
     */
    public void handlerGunpingShow(boolean visible) {
        try {
            _cvv_play.setGunpingVisible(visible);
            if (visible) {
                _handler.removeMessages(_handler_gunping_show);
                Message msg;
                msg = Message.obtain();
                msg.what = _handler_gunping_show;
                msg.obj = false;
                _handler.sendMessageDelayed(msg, _jso_gunping.getInt("showtime"));
                msg = Message.obtain();
                msg.obj = true;
                msg.what = _handler_gunping_show;
                _handler.sendMessageDelayed(msg, _jso_gunping.getInt("showtime") + _jso_gunping.getInt("jgtime"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the player with the address, the model type, the video name and the resume position,
     * then restarts the record tick count.
     */
    public void handlerPlay(String url) {
        try {

            _cvv_play.VideoPlay(url, "http://gslb.miaopai.com/stream/3D~8BM-7CZqjZscVBEYr5g__.mp4", _mh._type,
                                _obj.getJSONObject("video").getString("nameStr"), _time_play);
            _is_play = true;
            _cnt_record = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the select-all box only when every episode has "isdown" equal to 1; an empty source
     * counts as all checked, since 0 equals 0.
     */
    public void refreshDownCnt() {
        try {
            JSONArray resources = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr");
            int cnt = 0;
            for (int i = 0; i < resources.length(); i++) {
                if(resources.getJSONObject(i).has("isdown"))
                {
                    if (resources.getJSONObject(i).getInt("isdown") == 1) {
                        cnt += 1;
                    }
                }
            }
            if (cnt == resources.length()) {
                _ccb_all.setChecked(true);
            } else {
                _ccb_all.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Runs on the thread pool; a response of exactly "1" counts as subscribed, and arg1 0 keeps
     * the tip image hidden.
     */
    public void checkCollect() {
        Common.getInstance().getThreadPools().execute(new Runnable() {

            public void run() {
                String url = "http://media.example" + "/IFS/DataGet/CusRssnotlogin.ashx?get=1" + "&v=" + _tvid;
                try {
                    String json = getHttpJsonString(url, true);
                    Message msg = Message.obtain();
                    msg.what = _handler_collect;
                    msg.obj = json.equals("1");
                    msg.arg1 = 0;
                    _handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // the video's details come whether or not its subscription state could be read
                    loadResource();
                    loadRight();
                    dimssLoading();
                }
            }
        });
    }

	/**
	 * Lets the focus helper's users reach the helper that loadPage builds.
	 */
	@Override
	public FocusHelper getFh() {
		return _fh;
	}
}
