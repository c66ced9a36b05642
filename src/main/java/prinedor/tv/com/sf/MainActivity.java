/*
 * Runs the home screen of a TV app. It loads a list of content groups, builds a row of group
 * buttons and a ViewPager of FragmentCommon pages, and routes remote-control keys either to its
 * own focus grid or to the current page. The FocusHelper fh holds that grid: rows 0 and 1 are the
 * title buttons and the group and mode buttons owned here, and higher rows come from the current
 * fragment through getView. Startup runs onSessionResult, then initData on a pool thread, then a
 * _handler_msg message that calls dataGroupShow, initEvent and initFocus on the main thread.
 * MyHandler also orders the splash hiding, the update check, the notice dialog and the delayed
 * page switch.
 */
package prinedor.tv.com.sf;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.manager.OnAdDisplayListener;
import com.dalsaria.euthenia.ui.IAdContainer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prinedor.tv.com.sf.View.CustomerDialog;
import prinedor.tv.com.sf.View.CustomerImageView;
import prinedor.tv.com.sf.View.CustomerRelativeLayout;
import prinedor.tv.com.sf.View.CustomerTextView;
import prinedor.tv.com.sf.View.CustomerTitle;
import prinedor.tv.com.sf.View.CustomerViewPager;
import prinedor.tv.com.sf.adapter.MainFragmentAdapter;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.CustomerJSONArray;
import prinedor.tv.com.sf.common.DBHelper;
import prinedor.tv.com.sf.common.FocusHelper;
import prinedor.tv.com.sf.common.L;
import prinedor.tv.com.sf.common.ModelHelper;
import prinedor.tv.com.sf.common.PermisionUtils;
import prinedor.tv.com.sf.common.SettingsHelper;
import prinedor.tv.com.sf.common.UpdateManager;
import prinedor.tv.com.sf.fragment.FragmentCommon;
import prinedor.tv.com.sf.inf.FocusHelperInterface;
import prinedor.tv.com.sf.inf.OnSelectFireInterface;
import prinedor.tv.com.sf.inf.OnTextViewSelectInterface;

public class MainActivity extends BaseActivity implements FocusHelperInterface {

    /**
     * Message codes read by MyHandler.handleMessage; each constant is one msg.what case there.
     */
    public static final int _handler_msg = 0;
    public static final int _handler_exit = 1;
    public static final int _handler_gg_close2 = 2;
    public static final int _handler_gg_kp = 3;
    public static final int _handler_gg_close = 4;
    public static final int _handler_sysnick = 5;
    public static final int _handler_page_select = 7;
    /**
     * Focus row numbers; the values match the row arguments given to fh below: 0 title buttons, 1
     * group and mode buttons, 2 the page list, 3 the page grid.
     */
    public static final int _focus_btn_title = 0;
    public static final int _focus_btn_subtitle = 1;
    public static final int _focus_btn_left = 2;
    public static final int _focus_btn_right = 3;
    public static final int _focus_filter_order = 4;
    public static final int _focus_filter_area = 5;
    public static final int _focus_filter_type = 6;
    public static final int _focus_filter_year = 7;
    public List<FragmentCommon> _fragment_list = new ArrayList<>();
    public CustomerViewPager _vp;
    public ImageView _iv_app_init;
    public ImageView _iv_app_gg;
    /**
     * One starting entry per focus row, eight rows in all; rows 0 to 3 are later passed to
     * refreshMap with counts taken from the views and the page data.
     */
    public FocusHelper fh = new FocusHelper(new int[]{6, 2, 0, 0, 0, 0, 0, 0}, this);
    /**
     * Countdown in milliseconds before a pending page switch; 0 means no countdown is running.
     * Each key press sets it to 600. The first message subtracts 100 at once and each later one
     * runs 100 ms after the last, so the pager moves about 500 ms after the last left or right
     * press.
     */
    public int _time_page_select = 0;
    /**
     * Pager index to show when the countdown ends; it is the focused group button's x minus 1.
     */
    public int _index_page = 0;
    MainFragmentAdapter _fragementAdapter;
    CustomerTitle _ct_title;
    private Handler _handler;
    private HorizontalScrollView _hsv_subtitle;
    private LinearLayout _ll_subtns;
    private RelativeLayout _rl_models;
    private LinearLayout _ll_modes;
    /**
     * Group entries in button order: two fixed local entries first, then the server list appended
     * by initData.
     */
    private CustomerJSONArray _data_group = null;
    /**
     * Cleared in MyHandler's _handler_exit case.
     */
    public boolean _is_exit = false;
    /**
     * True on a fresh start and false when the activity is rebuilt from saved state; handlerUpdate
     * and the permission callback check it before running the update check.
     */
    public boolean _is_update = true;
    /**
     * Per-type caches filled by getLeft and getFilter, so each type's JSON is fetched once for the
     * life of the activity.
     */
    public Map<Integer, JSONArray> _map_left = new HashMap<>();
    public Map<Integer, JSONArray> _map_filter = new HashMap<>();
    private ModelHelper _mh;
    private AlphaAnimation _hiden_animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An "exit" extra of 1 ends the activity and the process before super.onCreate, so no
        // layout or session work starts.
        int exit = getIntent().getIntExtra("exit", 0);
        if(exit == 1){
            this.finish();
            System.exit(0);
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();

        // A non-null bundle means the system rebuilt the activity, so the launch and splash images
        // are hidden right away and no update check is made.
        if (savedInstanceState == null) {
            _is_update = true;
        } else {
            _is_update = false;
            _iv_app_gg.setVisibility(View.GONE);
            _iv_app_init.setVisibility(View.GONE);
        }
        _mh = new ModelHelper(this);
        // The next startup steps (ad, push binding, initData) are in onSessionResult below.
        checkSession();
        //首次运行：保存设置4的默认值，并上报渠道
        SettingsHelper sh = new SettingsHelper(this);
        SettingsHelper.Settings sv = sh.getValue(DBHelper._ID_PAGECKAGE);
        // This setting is absent only on the first run. Writing it here makes the channel
        // report below run once per install.
        if (sv == null) {
            sv = sh.getNewSettgins(DBHelper._ID_PAGECKAGE);
            sv._iv1 = 1;
            sh.setValue(sv);
            // The channel report runs on the single-thread pool off the main thread. A failure is
            // only logged, and because the setting is already saved it is not retried on a later
            // launch.
            Common.getInstance().getSingleThreadPools().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = String.format("%s/IFS/UserLogin/CusSetup.aspx?type=%s", "http://server.example", Common._app_channel);
                        getHttpJsonString(url, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same exit check as onCreate, for an intent that reaches an instance that is already
        // running.
        int exit = intent.getIntExtra("exit", 0);
        if(exit == 1){
            this.finish();
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    public void initView() {
        _vp = findViewById(R.id.vp);
        _iv_app_init = findViewById(R.id.iv_app_init);
        _rl_models = findViewById(R.id.rl_models);
        _ll_modes = findViewById(R.id.ll_modes);
        _iv_app_gg = findViewById(R.id.iv_app_gg);
        _hsv_subtitle = findViewById(R.id.hsv_subtitle);
        // Half-second fade-out. setFillAfter keeps the view transparent after the fade, and the
        // end callback then removes the launch image and opens a splash ad container if the ad
        // manager returns one.
        _hiden_animation = new AlphaAnimation(1f, 0f);
        _hiden_animation.setDuration(500);
        _hiden_animation.setFillAfter(true);
        _hiden_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                _iv_app_init.setVisibility(View.GONE);
                IAdContainer adContainer = DalsariaAdManager.getInstance()
                        .createSplashAdContainer(MainActivity.this);
                if (adContainer != null) {
                    adContainer.open();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Each mode child gets BtnModelFocus for focus and select looks, and a click handler that
        // moves the selection to the clicked mode.
        for (int i = 0; i < _ll_modes.getChildCount(); i++) {
            CustomerTextView subctv = (CustomerTextView) _ll_modes.getChildAt(i);
            subctv.setOnSelectInterface(new BtnModelFocus());
            final int index = i;
            _ll_modes.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CustomerTextView) _ll_modes.getChildAt(_mh.getModeIndex())).fireUnSelect();
                    CustomerTextView subctv = (CustomerTextView) view;
                    subctv.fireSelect();
                    _mh.setModelIndex(index);
                    _mh.flush();
                }
            });
        }
        // The models button takes the select interface with empty callbacks, so focus events on it
        // change nothing here.
        final CustomerImageView btnmodels = findViewById(R.id.civ_btnmodels);
        btnmodels.setOnSelectInterface(new OnTextViewSelectInterface() {

            @Override
            public void OnUnSelect(View v) {

            }

            @Override
            public void OnUnFocus(View v) {

            }

            @Override
            public void OnSelect(View v) {

            }

            @Override
            public void OnFocus(View v) {

            }
        });
        _ct_title = findViewById(R.id.ll_title);

        _ll_subtns = findViewById(R.id.ll_subtns);

        // Created on the main thread, so every message, including the delayed ones, runs on the
        // main looper.
        _handler = new MyHandler(this);

    }

    /**
     * 初始化事件
     */
    public void initEvent() {
        // Runs after dataGroupShow has filled _ll_subtns. Button 0 opens NewActivity, bringing an
        // existing instance to the front instead of stacking a new one, and button 1 opens
        // LivePlayActivity. Later buttons get no click listener here, so Enter on them calls
        // performClick with no listener attached. Every button gets the image and colour swaps
        // below.
        for (int i = 0; i < _ll_subtns.getChildCount(); i++) {
            CustomerRelativeLayout ctv = (CustomerRelativeLayout) _ll_subtns.getChildAt(i);
            if (i == 0) {
                ctv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent newact = new Intent(MainActivity.this, NewActivity.class);
                        newact.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(newact);
                    }
                });
            }
            if (i == 1) {
                ctv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent liveact = new Intent(MainActivity.this, LivePlayActivity.class);
                        startActivity(liveact);
                    }
                });
            }
            final int index = i;

            ctv.setOnSelectInterface(new OnTextViewSelectInterface() {
                @Override
                public void OnUnSelect(final View v) {
                    // The tag is the group JSON set in dataGroupShow. A non-empty "imgnomal" loads
                    // the normal-state image; otherwise only the name colour changes.
                    JSONObject jso = (JSONObject) v.getTag();
                    try {
                        if (!TextUtils.isEmpty(jso.getString("imgnomal"))) {
                            Picasso.with(MainActivity.this)
                                    .load(jso.getString("imgnomal"))
                                    .config(Bitmap.Config.RGB_565)
                                    .error(R.drawable.imgbgload)
                                    .into(((ImageView) v.findViewById(R.id.iv_img)), new Callback() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onError() {
                                            ((TextView) v.findViewById(R.id.tv_name)).setTextColor(getResources().getColor(R.color.ft_e2));
                                            v.findViewById(R.id.iv_img).setVisibility(View.GONE);
                                            v.findViewById(R.id.tv_name).setVisibility(View.VISIBLE);
                                        }
                                    });

                        } else {
                            ((TextView) v.findViewById(R.id.tv_name)).setTextColor(getResources().getColor(R.color.ft_e2));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void OnUnFocus(View v) {
                    // Padding is read before setBackgroundResource and put back after it, because
                    // a drawable background can replace the view's padding and shift the label.
                    v.clearAnimation();
                    int top = v.getPaddingTop();
                    int left = v.getPaddingLeft();
                    int right = v.getPaddingRight();
                    int bottom = v.getPaddingBottom();
                    v.setBackgroundResource(R.drawable.btn_nobg);
                    v.setPadding(left, top, right, bottom);

                    ((TextView) v.findViewById(R.id.tv_name)).setTextColor(getResources().getColor(R.color.fff));
                    // The row fh now reports decides the look of the view from getPrvView. Rows 0,
                    // 2 and 3 mark it selected, so the active group stays highlighted while focus
                    // is on the title or inside the page; any other row marks it unselected.
                    FocusHelper.FocusObj cur=fh.getCurIndex();
                    OnSelectFireInterface onSelectFireInterface=fh.getPrvView();
                    if(onSelectFireInterface!=null) {
                        if (cur.getY() == 2 || cur.getY() == 3 || cur.getY() == 0) {
                            onSelectFireInterface.fireSelect();
                        }
                        else{
                            onSelectFireInterface.fireUnSelect();
                        }
                    }
                    // Hides the badge of buttons 0 to 2 when they lose focus; OnFocus shows the
                    // badge again only for buttons 0 and 1.
                    if (index == 0) {
                        findViewById(R.id.iv_tip_new).setVisibility(View.GONE);
                    } else if (index == 1) {
                        findViewById(R.id.iv_tip_special).setVisibility(View.GONE);

                    } else if (index == 2) {
                        findViewById(R.id.iv_tip_wonderful).setVisibility(View.GONE);
                    }
                }

                @Override
                public void OnSelect(final View v) {
                    JSONObject jso = (JSONObject) v.getTag();
                    try {
                        // Same as OnUnSelect, but loads the "imghover" image and uses the selected
                        // colour.
                        if (!TextUtils.isEmpty(jso.getString("imghover"))) {
                            Picasso.with(MainActivity.this)
                                    .load(jso.getString("imghover"))
                                    .config(Bitmap.Config.RGB_565)
                                    .error(R.drawable.imgbgload)
                                    .into(((ImageView) v.findViewById(R.id.iv_img)), new Callback() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onError() {
                                            ((TextView) v.findViewById(R.id.tv_name)).setTextColor(getResources().getColor(R.color.onselect));
                                            v.findViewById(R.id.iv_img).setVisibility(View.GONE);
                                            v.findViewById(R.id.tv_name).setVisibility(View.VISIBLE);
                                        }
                                    });
                        } else {
                            ((TextView) v.findViewById(R.id.tv_name)).setTextColor(getResources().getColor(R.color.onselect));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnFocus(View v) {
                    if (index == 0) {
                        findViewById(R.id.iv_tip_new).setVisibility(View.VISIBLE);
                    } else if (index == 1) {
                        findViewById(R.id.iv_tip_special).setVisibility(View.VISIBLE);

                    }
                    // Centres the focused button in the scroll row. For example, left 900 and view
                    // width 1280 give 900 - 640 = 260. A negative target, as for buttons near the
                    // start, keeps the row at its start.
                    _hsv_subtitle.smoothScrollTo(v.getLeft() - _hsv_subtitle.getWidth() / 2, 0);
                    v.startAnimation(Common.getInstance().getBtnSa());
                    int top = v.getPaddingTop();
                    int left = v.getPaddingLeft();
                    int right = v.getPaddingRight();
                    int bottom = v.getPaddingBottom();
                    v.setBackgroundResource(R.drawable.btn_selectbg);
                    v.setPadding(left, top, right, bottom);
                    // A focused button shows the unselected image over the focus background.
                    OnSelectFireInterface onSelectFireInterface=(OnSelectFireInterface)v;
                    onSelectFireInterface.fireUnSelect();
                }

            });
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Before dataGroupShow has built any page, keys get the default handling.
        if (_fragment_list.size() < 1) {
            return super.dispatchKeyEvent(event);
        }
        FragmentCommon fc = _fragment_list.get(_vp.getCurrentItem());
        int keyCode = 0;
        boolean res = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            FocusHelper.FocusObj cur = fh.getCurIndex();
            // Only ACTION_DOWN is routed. Focus on row 0 or 1 goes to onMainKeyDown, and any other
            // row goes to the current page's navigation methods.
            if (cur.getY() == 0 || cur.getY() == 1) {
                return onMainKeyDown(event.getKeyCode(), event);
            }
            keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    res=fc.up();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    res=fc.Down();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    res=fc.left();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    res=fc.right();
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    res=fc.center();
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    res=fc.center();
                    break;
                case KeyEvent.KEYCODE_BACK:
                    res=fc.back();
                    break;
            }

        }
        // Key-up events and any key the page does not consume (false result) fall through to the
        // default dispatch.
        if(!res){
            return super.dispatchKeyEvent(event);
        }
        return res;
    }

    /**
     * Shown for BACK while focus is on row 0 or 1.
     */
    private void exit() {
        Intent newact = new Intent(MainActivity.this, ExitActivity.class);
        startActivity(newact);
    }

    private void dataGroupShow() {

        // Runs on the main thread from _handler_msg. It makes one button per group and a page for
        // every group after the first. Page index is therefore button index minus 1: button 2, the
        // first server group, owns page 1.
        _ll_subtns.removeAllViews();
        for (int i = 0; i < _data_group.length(); i++) {
            CustomerRelativeLayout ctlay = (CustomerRelativeLayout) getLayoutInflater()
                    .inflate(R.layout.textview_main_subtitle, _ll_subtns, false);
            try {
                final TextView tv = ctlay.findViewById(R.id.tv_name);
                final ImageView ivtext = ctlay.findViewById(R.id.iv_img);
                JSONObject jotmp = _data_group.getJSONObject(i);
                ctlay.setTag(jotmp);
                // A group with an image shows the image once it loads and falls back to its name
                // text on error; a group without one shows the name only.
                if (!TextUtils.isEmpty(_data_group.getJSONObject(i).getString("imgnomal"))) {
                    final String name = jotmp.getString("gname");
                    Picasso.with(this)
                            .load(jotmp.getString("imgnomal"))
                            .config(Bitmap.Config.RGB_565)
                            .error(R.drawable.imgbgload)
                            .into(ivtext, new Callback() {
                                @Override
                                public void onSuccess() {
                                    tv.setVisibility(View.GONE);
                                    ivtext.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError() {
                                    tv.setText(name);
                                    ivtext.setVisibility(View.GONE);
                                    tv.setVisibility(View.VISIBLE);
                                }
                            });

                } else {
                    tv.setText(_data_group.getJSONObject(i).getString("gname"));
                }
                _ll_subtns.addView(ctlay);
                // Only index 0 enters this branch and places the new-film badge against the first
                // button; every other index adds a FragmentCommon built from the group's gid.
                if (i < 1) {
                    ImageView ivtip = null;
                    if (i == 0) {
                        ivtip = findViewById(R.id.iv_tip_newimg);
                    } else if (i == 1) {
                        ivtip = findViewById(R.id.iv_tip_wonderfulimg);
                    }
                    ivtip.setLeft(ctlay.getLeft() + ctlay.getWidth() - ivtip.getWidth());
                } else {
                    FragmentCommon fc = new FragmentCommon(_data_group.getJSONObject(i).getInt("gid"));
                    _fragment_list.add(fc);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        _fragementAdapter = new MainFragmentAdapter(getSupportFragmentManager());
        _fragementAdapter.set_list(_fragment_list);
        _vp.setAdapter(_fragementAdapter);
        // Pages set up their adapters only when selected, so a page loads its data on first view.
        _vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                _fragment_list.get(i).initAdapter();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Row 1 holds the group buttons followed by the mode buttons; getView maps indices past
        // the groups onto _ll_modes.
        fh.refreshMap(_ll_subtns.getChildCount() + _ll_modes.getChildCount(), 1);
        _fragementAdapter.notifyDataSetChanged();

        // Starts on page 1, the first server group. The post waits until the pager has been laid
        // out before page 1 sets up its adapter.
        _vp.setCurrentItem(1);
        //等ViewPager布局完成后再初始化第二页
        _vp.post(new Runnable() {
            @Override
            public void run() {
                _fragment_list.get(1).initAdapter();
            }
        });
        // initEvent needs the buttons just added. initFocus then focuses button 2 on row 1, which
        // matches page 1.
        initEvent();
        initFocus();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    //不调用super，不保存任何状态
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Handles keys while focus is on row 0 or 1 and always returns true for the keys it handles.
     * UP moves to the row above, at the x that getViewRow remembers for that row.
     */
    public boolean onMainKeyDown(int keyCode, KeyEvent event) {
        FragmentCommon fc = _fragment_list.get(_vp.getCurrentItem());
        FocusHelper.FocusObj cur = fh.getCurIndex();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                fh.nextFocus(fh.getViewRow(cur.getY() - 1), cur.getY() - 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // DOWN from row 0 goes to row 1. From row 1 it enters the page only when no page
                // switch is pending and the page is not loading. Rows 3 (grid) and 2 (list) are
                // first resized from the page data, where null data counts as 0.
                if (cur.getY() == 0) {
                    fh.nextFocus(fh.getViewRow(1), 1);
                } else if (_time_page_select <= 0 && !fc._is_load) {
                    int count = 0;
                    if (fc._gv_data != null) {
                        count = fc._gv_data.length();
                    }
                    fh.refreshMap(count, 3);
                    count = 0;
                    if (fc._lv_data != null) {
                        count = fc._lv_data.length();
                    }
                    fh.refreshMap(count, 2);
                    if (fc._index_focus == 3) {
                        // An empty grid blocks the move. Otherwise the grid gets focus and its
                        // selection is set to the remembered index before fh moves focus there.
                        if (fh.getRowCount(fc._index_focus) < 1) {
                            return true;
                        }
                        fc._gv_list.requestFocusFromTouch();
                        fc._gv_list.setSelection(fh.getViewRow(3));
                    }
                    fh.nextFocus(fh.getViewRow(fc._index_focus), fc._index_focus);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                int nextX = cur.getX() + 1;
                // On row 1 a target x above 1 is a server group, so its page is queued. For
                // example, x 2 to 3 sets _index_page 2. Only the first press starts the message
                // chain; later presses just reset the countdown to 600.
                if (cur.getY() == 1 && nextX > 1) {
                    _index_page = nextX - 1;
                    if (_time_page_select == 0) {
                        _time_page_select = 600;
                        _handler.sendEmptyMessage(_handler_page_select);
                    } else {
                        _time_page_select = 600;
                    }

                }
                fh.nextFocus(nextX, cur.getY());
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                nextX = cur.getX() - 1;
                // Same as RIGHT. For example, x 3 to 2 queues page 1, while x 1 (live) queues
                // nothing.
                if (cur.getY() == 1 && nextX > 1) {
                    _index_page = nextX - 1;
                    if (_time_page_select == 0) {
                        _time_page_select = 600;
                        _handler.sendEmptyMessage(_handler_page_select);
                    } else {
                        _time_page_select = 600;
                    }
                }
                fh.nextFocus(nextX, cur.getY());
                return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Enter and centre click whatever view fh reports as focused.
                View obj = (View) fh.getCurView();
                if (obj != null) {
                    obj.performClick();
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                exit();
                return true;
        }
        return false;
    }

    @Override
    public OnSelectFireInterface getView(int index, int type) {
        OnSelectFireInterface retCus = null;
        if (type == 0) {
            retCus = (OnSelectFireInterface) _ct_title.getBtn(index);
        } else if (type == 1) {
            if (index < _ll_subtns.getChildCount()) {
                retCus = (OnSelectFireInterface) _ll_subtns.getChildAt(index);
            } else {
                retCus = (OnSelectFireInterface) _ll_modes.getChildAt(index - _ll_subtns.getChildCount());
            }
        } else {
            FragmentCommon fc = _fragment_list.get(_vp.getCurrentItem());
            retCus = fc.getView(index, type);
        }
        return retCus;
    }

    /**
     * The first call for a type fetches that type's info.json and caches it; later calls return
     * the cached array without a request.
     */
    public JSONArray getLeft(int type) throws Exception {
        if (!_map_left.containsKey(type)) {
            String url = Common._url_static_resource + "/_datastatic/videotype/" + type + "/info.json";
            JSONArray jsa = getHttpJsonArray(url, false);
            _map_left.put(type, jsa);
        }
        return _map_left.get(type);
    }

    /**
     * Same caching as getLeft, but for the type's area.json.
     */
    public JSONArray getFilter(int type) throws Exception {
        if (!_map_filter.containsKey(type)) {
            String url = Common._url_static_resource + "/_datastatic/videotype/" + type + "/area.json";
            JSONArray jsa = getHttpJsonArray(url, false);
            _map_filter.put(type, jsa);
        }
        return _map_filter.get(type);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((CustomerTextView) _ll_modes.getChildAt(_mh.getModeIndex())).fireUnSelect();
        _mh.refresh();
        ((CustomerTextView) _ll_modes.getChildAt(_mh.getModeIndex())).fireSelect();
    }

    @Override
    public void onSessionResult() {
        // Continues startup once the session is known. The splash decision runs on the thread
        // pool, and title row 0 is sized from the title's button count.
        super.onSessionResult();
        isVip();
        Common.getInstance().getThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                int isAppopen = 0;
                fh.refreshMap(_ct_title.getBtnCount(), 0);
                try {
                    JSONObject jso = Common.getInstance().getGG();
                    // isAppopen stays 0 when the ad config can't be read, which takes the image
                    // fallback below.
                    isAppopen = jso.getJSONObject("appopen").getInt("open");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final IAdContainer adContainer = DalsariaAdManager.getInstance()
                        .createSplashAdContainer(MainActivity.this);
                // With ads on and a container available, the listener hides the splash images once
                // the ad shows. Finish, close, skip and trigger each run the update check and the
                // notice. A failure falls back to the configured image, as does the else branch.
                if (isAppopen == 1 && adContainer != null) {
                    adContainer.setOnAdDisplayListener(new OnAdDisplayListener() {
                        @Override
                        public void onDisplaying() {
                            L.i("adContainer onDisplaying");
                            _handler.sendEmptyMessage(_handler_gg_close2);
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            Common.getInstance().getGG();
                            _handler.sendEmptyMessage(_handler_gg_kp);
                            L.i("adContainer " + e.getMessage());
                        }

                        @Override
                        public void onFinished() {
                            handlerUpdate();
                            handlerSysNickShow();
                            L.i("adContainer onFinished");
                        }

                        @Override
                        public void onClosed() {
                            handlerUpdate();
                            handlerSysNickShow();
                            L.i("adContainer onClosed");
                        }

                        @Override
                        public void onSkipped() {
                            handlerUpdate();
                            handlerSysNickShow();
                            L.i("adContainer onSkipped");
                        }

                        @Override
                        public void onTriggered() {
                            handlerUpdate();
                            handlerSysNickShow();
                            L.i("adContainer onTriggered");
                        }

                        @Override
                        public void onTerminated() {
                            L.i("adContainer onTerminated");
                        }
                    });
                    adContainer.open();
                } else {
                    Common.getInstance().getGG();
                    _handler.sendEmptyMessage(_handler_gg_kp);
                }
            }

        });
        BaseActivity.UserSession us = getSession();
        // 开启logcat输出，方便debug，发布时请关闭
        XGPushConfig.enableDebug(this, true);
        // A push account is bound only when the session has an openId. Both outcomes are reported
        // through postClientInfo, with 0 as the error code on success.
        if (!TextUtils.isEmpty(us.openId)) {
            XGPushManager.bindAccount(this, us.openId, new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    L.i("+++ register push sucess. token:" + data + "flag" + flag);
                    postClientInfo(data, 0);
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    postClientInfo(data, errCode);
                }
            });
        }

        //初始化数据
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The update check runs only if the storage permission was granted and updates are enabled
        // for this launch.
        if (grantResults.length > 0 && requestCode == PermisionUtils.REQUEST_EXTERNAL_STORAGE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (_is_update) {
                UpdateManager.checkUpdateInfo(this, UpdateManager._type_ask);
            }
        }
    }

    /**
     * Reports device and push details to the server. Brand, model and MAC address are URL-encoded,
     * while the token and channel are appended as they are. A null data throws inside the try and
     * is only logged.
     */
    public void postClientInfo(Object data, int err) {
        try {
            String params = "brand=" +
                    URLEncoder.encode(Build.BRAND, "utf-8") +
                    "&model=" + URLEncoder.encode(Build.MODEL, "utf-8") +
                    "&token=" + data.toString() +
                    "&sources=" + Common._app_channel +
                    "&mac=" + URLEncoder.encode(Common.getMacAddress(), "utf-8") +
                    "&err=" + err;
            StringBuilder sb = new StringBuilder();
            sb.append("http://server.example/IFS/DataImport/ClientInfo.aspx")
                    .append("?")
                    .append(params);
            getHttpJsonString(sb.toString(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a notice dialog only when the config's "sysnick" text is non-empty; any failure to
     * read it is only logged and no dialog appears.
     */
    public void handlerSysNickShow() {
        try {
            JSONObject jso = Common.getInstance().getSysCon();
            String nick = jso.getString("sysnick");
            if (TextUtils.isEmpty(nick)) {
                return;
            }
            final CustomerDialog dialog = new CustomerDialog(this, "公告", nick);
            dialog.show();
            dialog.setOnClickListener(new CustomerDialog.OnClickListener() {
                @Override
                public void doYes(View view) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the update check only when the storage permission check passes and this is a fresh
     * start; the permission-result callback covers a grant made later.
     */
    public void handlerUpdate() {
        if (PermisionUtils.verifyStoragePermissions(this) && _is_update) {
            UpdateManager.checkUpdateInfo(this, UpdateManager._type_ask);
        }
    }

    @Override
    public FocusHelper getFh() {
        return fh;
    }

    /**
     * Builds the group list on the thread pool. The two fixed entries have gid 0 and empty image
     * fields, so they show as text buttons. The server groups follow, and the UI is built on the
     * main thread through _handler_msg. On any failure a toast is shown and no buttons are built.
     */
    public void initData() {
        Common.getInstance().getThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder data = new StringBuilder();
                data.append(Common._url_static_resource).append("/_datastatic/group.json");
                try {
                    _data_group = new CustomerJSONArray();
                    JSONObject jsotmp = new JSONObject();
                    jsotmp.put("gid", 0);
                    jsotmp.put("gname", getResources().getString(R.string.newfilm));
                    jsotmp.put("imghover", "");
                    jsotmp.put("imgnomal", "");
                    _data_group.put(jsotmp);

                    jsotmp = new JSONObject();
                    jsotmp.put("gid", 0);
                    jsotmp.put("gname", getResources().getString(R.string.live));
                    jsotmp.put("imghover", "");
                    jsotmp.put("imgnomal", "");
                    _data_group.put(jsotmp);

                    _data_group.putJsonAarray(getHttpJsonArray(data.toString(), false));
                    _handler.sendEmptyMessage(_handler_msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(e.getMessage());
                }

            }
        });
    }

    /**
     * x 2 on row 1 is the first server group button, matching the page 1 selected in
     * dataGroupShow.
     */
    public void initFocus() {
        fh.nextFocus(2, 1);
    }

    /**
     * Focus and select looks for the mode buttons. Focus shows the mode row and scrolls to the
     * models area, and losing focus hides the row again.
     */
    class BtnModelFocus implements OnTextViewSelectInterface {

        @Override
        public void OnFocus(View v) {
            _hsv_subtitle.smoothScrollTo(_rl_models.getLeft(), 0);
            _ll_modes.setVisibility(View.VISIBLE);
            v.setBackgroundResource(R.drawable.btn_models_select);
            v.startAnimation(Common.getInstance().getSa());
        }

        @Override
        public void OnUnFocus(View v) {
            _ll_modes.setVisibility(View.GONE);
            v.setBackgroundResource(0);
            v.clearAnimation();
        }

        @Override
        public void OnSelect(View v) {
            ((TextView) v).setTextColor(getResources().getColor(R.color.onselect));
        }

        @Override
        public void OnUnSelect(View v) {
            ((TextView) v).setTextColor(getResources().getColor(R.color.ft_e2));
        }
    }

    @Override
    public void reset() {

    }

    /**
     * Holds the activity weakly, so a delayed message doesn't keep a finished activity alive; a
     * message that arrives after the activity is gone is dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<MainActivity> activityRef;

        public MyHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case _handler_msg:
                    activity.dataGroupShow();
                    break;
                case _handler_gg_close2:
                    //隐藏启动图和开屏广告图
                    activity._iv_app_init.setVisibility(View.GONE);
                    activity._iv_app_gg.setVisibility(View.GONE);
                    break;
                case _handler_gg_kp:
                    // Shows the configured splash image for its "time" in seconds; for example, 5
                    // schedules _handler_gg_close after 5000 ms.
                    try {
                        JSONObject jso = Common._jso_gg;
                        Picasso.with(activity)
                                .load(jso.getJSONObject("appopen").getString("url"))
                                .config(Bitmap.Config.RGB_565)
                                .into(activity._iv_app_gg);
                        int time = jso.getJSONObject("appopen").getInt("time") * 1000;
                        activity._handler.sendEmptyMessageDelayed(_handler_gg_close, time);
                    } catch (Exception e) {
                        // no splash to show (the ad config could not be read): close at once
                        e.printStackTrace();
                        activity._handler.sendEmptyMessage(_handler_gg_close);
                    }
                    break;
                case _handler_gg_close:
                    // End of the splash: hide the images, then run the update check, then the
                    // notice dialog.
                    activity._handler.sendEmptyMessage(_handler_gg_close2);
                    activity.handlerUpdate();
                    activity.handlerSysNickShow();
                    break;
                case _handler_exit:
                    activity._is_exit = false;
                    break;
                case _handler_page_select:
                    // One step of the page-switch countdown. 600 becomes 500, 400 and so on to 0,
                    // and at 0 the pager moves to _index_page; before that the next step is queued
                    // 100 ms later.
                    activity._time_page_select = activity._time_page_select - 100;
                    if (activity._time_page_select < 1) {
                        activity._vp.setCurrentItem(activity._index_page);
                    } else {
                        this.sendEmptyMessageDelayed(_handler_page_select, 100);
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    }
}
