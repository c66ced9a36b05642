/*
 * Shows a TV screen of albums. A background task downloads one JSON array of albums, and a
 * main-thread handler builds a list with one horizontal image row per album, plus a detail panel
 * for one entry of an album's subAblum array. dispatchKeyEvent handles remote-control keys by
 * moving a FocusHelper cursor whose y is the list row and x the image within that row, and getView
 * maps that cursor back to a visible image view. Rows with more than five images act as a
 * carousel: focus stays on slot 1 while images are rotated past it.
 */
package prinedor.tv.com.sf;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prinedor.tv.com.sf.View.CustomerRelativeLayout;
import prinedor.tv.com.sf.View.SpeicalRelativeLayout;
import prinedor.tv.com.sf.adapter.SpecialAdapter;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.FocusHelper;
import prinedor.tv.com.sf.common.L;
import prinedor.tv.com.sf.inf.FocusHelperInterface;
import prinedor.tv.com.sf.inf.OnSelectFireInterface;

public class SpecialActivity extends BaseActivity implements FocusHelperInterface {
    /**
     * Created in initData and set to null in onDestroy, so background work can tell that the
     * screen is gone.
     */
    public Handler _handler;

    /**
     * Message codes for MyHandler: build the list after download, run a delayed countdown before
     * loadInfo, and fill the detail panel.
     */
    public static final int _handler_list = 0;

    /**
     * Focus cursor over the rows. It stays null until list() runs, and while it is null
     * dispatchKeyEvent passes every key to the default handling.
     */
    public FocusHelper _fh;

    /**
     * Album array from all.json. Each element carries Name, NameSub and a subAblum array whose
     * entries feed the detail panel.
     */
    public JSONArray _data_list;

    public ListView _lv_list;

    public int _total = 0;


    /**
     * The subAblum entry currently shown, picked by loadInfo.
     */
    public JSONObject _jso;

    private ImageView _iv_img;
    private ImageView _iv_img_bg;
    private TextView _tv_name;

    private TextView _tv_memo;

    private TextView _tv_title;

    private TextView _tv_subtitle;
    private LinearLayout _ll_star;
    public static final String _type_video = "video";
    public static final String _type_album = "album";
    private TextView _tv_fen;

    public static final int _handler_load_info_lazy = 1;
    public int _tvid = 0;
    /**
     * Milliseconds left before loadInfo runs. MyHandler subtracts 100 per tick, so 300 gives three
     * 100 ms waits (300→200→100→0) before the load.
     */
    public int _time_load = 0;

    public static final int _hander_load_info = 4;

    /**
     * Album row and position inside its subAblum array; both are read by loadInfo and info.
     */
    public int _index_album = 0;
    public int _index_video = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        initView();
        initData();
        initEvent();
    }

    public void initView() {
        _iv_img = findViewById(R.id.iv_img);
        _tv_name = findViewById(R.id.tv_name);
        _tv_memo = findViewById(R.id.tv_memo);
        _lv_list = findViewById(R.id.lv_list);
        _iv_img_bg = findViewById(R.id.iv_imgbg);
        _tv_fen = findViewById(R.id.tv_fen);
        _tv_title = findViewById(R.id.tv_title);
        _tv_subtitle = findViewById(R.id.tv_subtitle);
        _ll_star = findViewById(R.id.ll_star);
        // A transparent selector stops the list from drawing its own row highlight.
        _lv_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View footer = layoutInflater.inflate(R.layout.footer_special,_lv_list,false);
        _lv_list.addFooterView(footer);
    }

    /**
     * Draws five stars for a score on a 0–10 scale, two points per star. For pingfen 7, xx runs 7,
     * 5, 3, 1, -1, which gives three full stars, one half star and one empty star.
     */
    public void initStar(int pingfen) {
        _ll_star.removeAllViews();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < 5; i++) {
            int xx = pingfen - i * 2;
            ImageView imageView = (ImageView) layoutInflater.inflate(R.layout.item_star, _ll_star, false);
            if (xx < 1) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.star_none));
            } else if (xx == 1) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.star_half));
            } else if (xx > 1) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.star));
            }
            _ll_star.addView(imageView);
        }

    }

    public void initData() {
        _handler = new MyHandler(this);
        // Runs the blocking download on the shared pool instead of the main thread; the result
        // comes back through _handler.
        Common.getInstance().getThreadPools().execute(new MyThread(this));
    }

    /**
     * Holds the activity weakly, so a queued task does not keep a closed screen alive; if the
     * screen has been collected, the load is skipped.
     */
    private static class MyThread implements Runnable {
        WeakReference<SpecialActivity> mWeakReference;

        public MyThread(SpecialActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            SpecialActivity activity = mWeakReference.get();
            if (activity != null) {
                activity.loadList();
            }
        }
    }

    /**
     * Static, with a weak reference, so pending delayed messages do not pin the activity. It is
     * created in initData on the main thread, so every case here runs there and may touch views.
     */
    private static class MyHandler extends Handler {
        WeakReference<SpecialActivity> mWeakReference;

        public MyHandler(SpecialActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SpecialActivity activity = mWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case _handler_list:
                        activity.list();
                        break;
                    case _handler_load_info_lazy:
                        // Counts down in 100 ms steps instead of one long delay, so code that
                        // changes _time_load while the countdown runs restarts the wait.
                        if (activity._time_load > 0) {
                            activity._time_load -= 100;
                            sendEmptyMessageDelayed(_handler_load_info_lazy, 100);
                        } else {
                            activity.loadInfo();
                        }
                        break;
                    case _hander_load_info:
                        activity.info();
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Runs on a pool thread. It fetches the whole album list in one request and shows a loading
     * indicator that the finally block removes whether or not the request succeeds.
     */
    public void loadList() {
        showLoading();
        StringBuilder api = new StringBuilder();
        api.append(Common._url_static_resource).append("/_datastatic/album/all.json");
        L.i("loadright:" + api.toString());
        try {
            _data_list = getHttpJsonArray(api.toString(), false);
            // Album count, kept alongside the array.
            _total = _data_list.length();
            // onDestroy clears the handler when the screen is left before the list arrives
            Handler handler = _handler;
            if (handler != null) handler.sendEmptyMessage(_handler_list);
        } catch (Exception ex) {
            toast(ex.getMessage());
            ex.printStackTrace();
        } finally {
            dimssLoading();
        }
    }

    /**
     * Picks the detail entry from _index_album and _index_video. An index out of range throws, and
     * the error is shown as a toast instead of updating the panel.
     */
    public void loadInfo() {
        try {
            _jso = _data_list.getJSONObject(_index_album).getJSONArray("subAblum").getJSONObject(_index_video);
            // info() runs as its own handler message rather than being called directly.
            _handler.sendEmptyMessage(_hander_load_info);
        } catch (Exception ex) {
            toast(ex.getMessage());
            ex.printStackTrace();
        }

    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled; key-up events always reach the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {//按下
            if (_fh == null) {
                return super.dispatchKeyEvent(event);
            }
            FocusHelper.FocusObj focusObj = _fh.getCurIndex();
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    View view = (View) _fh.getCurView();
                    if (view != null) {
                        view.performClick();
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // The list moves first, and the default handling that follows fires
                    // onItemSelected, which places the cursor in the new row. Past the last row,
                    // the key is swallowed.
                    int down_i = focusObj.getY() + 1;
                    if (down_i < _fh.getRows()) {
                        _lv_list.setSelection(down_i);
                        return super.dispatchKeyEvent(event);
                    } else {
                        return true;
                    }
                case KeyEvent.KEYCODE_DPAD_UP:
                    int up_i = focusObj.getY() - 1;
                    if (up_i < 0) {
                        return true;
                    } else {
                        _lv_list.setSelection(up_i);
                        return super.dispatchKeyEvent(event);
                    }
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    int left_i = focusObj.getX() - 1;
                    if (left_i < 0) {
                        return true;
                    }
                    // Converts the list position into a child index among attached rows; for
                    // example, y 7 with first visible position 5 gives child 2. A negative result
                    // falls back to child 1.
                    int left_index = focusObj.getY() - _lv_list.getFirstVisiblePosition();
                    if (left_index < 0) {
                        left_index = 1;
                    }
                    SpeicalRelativeLayout left_list_c = (SpeicalRelativeLayout) _lv_list.getChildAt(left_index);
                    // Carousel row: the last image is moved to the front, so the focused slot 1
                    // now holds the previous image, and the row scrolls so slot 2 sits at the left
                    // padding edge.
                    if (focusObj.getX() > 0 && left_list_c.getImgCount() > 5) {
                        left_list_c.getImg(1).fireUnFocus();
                        left_list_c.moveImg(left_list_c.getImgCount() - 1, 0);
                        left_list_c.getImg(1).fireFocus();
                        left_list_c.getHSVList().smoothScrollTo(left_list_c.getImg(2).getLeft() - left_list_c.getLLImglist().getPaddingLeft(),0);
                        return true;
                    }
                    // Ordinary row: focus moves one image left, and the row scrolls so that image
                    // starts at the left padding.
                    if (left_i < _fh.getRowCount(focusObj.getY())) {
                        left_list_c.getHSVList().smoothScrollTo(left_list_c.getImg(left_i).getLeft() - left_list_c.getLLImglist().getPaddingLeft(),0);
                        _fh.nextFocus(left_i, focusObj.getY());
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    int right_i = focusObj.getX() + 1;
                    int right_index = focusObj.getY() - _lv_list.getFirstVisiblePosition();
                    if (right_index < 0) {
                        right_index = 1;
                    }
                    SpeicalRelativeLayout right_list_c = (SpeicalRelativeLayout) _lv_list.getChildAt(right_index);
                    // Carousel row to the right: the first image moves to the end and focus is
                    // redrawn on slot 1, without scrolling.
                    if (focusObj.getX() > 0 && right_list_c.getImgCount() > 5) {
                        right_list_c.getImg(1).fireUnFocus();
                        right_list_c.moveImg(0, right_list_c.getImgCount() - 1);
                        right_list_c.getImg(1).fireFocus();
                        return true;
                    }
                    // Ordinary row: a move past the last image is ignored, but the key is still
                    // consumed.
                    if (right_i < _fh.getRowCount(focusObj.getY())) {
                        right_list_c.getHSVList().smoothScrollTo(right_list_c.getImg(right_i).getLeft() - right_list_c.getLLImglist().getPaddingLeft(),0);
                        _fh.nextFocus(right_i, focusObj.getY());
                    }
                    return true;
                // Back always closes the screen, whatever is focused.
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public OnSelectFireInterface getView(int x, int y) {
        // Uses the same row-to-child mapping as the arrow keys. It returns null when the row is
        // not attached or any step throws.
        int childIndex = y - _lv_list.getFirstVisiblePosition();
        if (childIndex < 0) {
            childIndex = 1;
        }
        CustomerRelativeLayout view = null;
        try {
            SpeicalRelativeLayout rl = (SpeicalRelativeLayout) _lv_list.getChildAt(childIndex);
            if (rl != null) {
                view = rl.getImg(x);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    public void list() {
        // One int slot per album row.
        _fh = new FocusHelper(new int[_data_list.length()], this);
        SpecialAdapter adapter = new SpecialAdapter(_data_list, _iv_img_bg, this);
        _lv_list.setAdapter(adapter);
        // Takes focus into the list and puts the cursor on the first image of the first row.
        _lv_list.requestFocusFromTouch();
        _fh.nextFocus(0,0);
    }

    public void info() {
        try {
            // Title and subtitle come from the album; name, summary and score come from the
            // selected subAblum entry.
            _tv_title.setText(_data_list.getJSONObject(_index_album).getString("Name"));
            _tv_subtitle.setText(_data_list.getJSONObject(_index_album).getString("NameSub"));
            _tv_name.setText(_jso.getString("Name"));
            _tv_memo.setText(_jso.getString("jianjie"));
            _tv_fen.setText(String.format(getResources().getString(R.string.playfen), _jso.getString("pingfen")));
            // The cast truncates the score, so 7.8 becomes 7 and shows three and a half stars.
            initStar((int) _jso.getDouble("pingfen"));
            _tv_fen.setVisibility(View.VISIBLE);
            // The poster is resized to the view's current size, and a placeholder drawable is
            // shown if loading fails.
            Picasso.with(this).load(Common._url_img + Common.getImgUrl(_jso.getString("imgs"), 0)).resize(_iv_img.getWidth(), _iv_img.getHeight()).error(R.drawable.imgbgload).into(_iv_img);

            // The background image loads into an off-screen ImageView; on success its drawable is
            // copied into the background and the shared animation starts. On failure the
            // background is set to a plain color.
            final ImageView iv = new ImageView(this);
            Picasso.with(this).load(Common._url_img + Common.getImgUrl(_jso.getString("imgs"), 2, 1)).resize(_iv_img_bg.getWidth(), _iv_img_bg.getHeight()).error(R.drawable.imgbgload).into(iv, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    _iv_img_bg.setBackground(iv.getDrawable());
                    _iv_img_bg.startAnimation(Common.getInstance().getAa());
                }

                @Override
                public void onError() {
                    _iv_img_bg.setBackgroundResource(R.color.c000);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown and info messages, so none run against a closed screen.
        _handler.removeCallbacksAndMessages(null);
        _handler = null;
        _data_list = null;
        _jso = null;
        _fh = null;
        System.gc();
    }

    @Override
    public FocusHelper getFh() {
        return _fh;
    }

    public void initEvent() {
        // When a row gains selection, the cursor goes to slot 1 for carousel rows (more than five
        // images) and to slot 0 otherwise. A row with 8 images starts on slot 1, a row with 4 on
        // slot 0, and an empty row is left untouched.
        _lv_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                if (view != null) {
                    SpeicalRelativeLayout rl = (SpeicalRelativeLayout) view;
                    if (rl.getImgCount() < 1) {
                        return;
                    }
                    int xx = 1;
                    if (rl.getImgCount()<=5){
                        xx = 0;
                    }
                    // scrollTo jumps without animation, so the new row is aligned before focus
                    // lands on it.
                    rl.getHSVList().scrollTo(rl.getImg(xx).getLeft() - rl.getLLImglist().getPaddingLeft(),0);
                    _fh.nextFocus(xx, index);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
