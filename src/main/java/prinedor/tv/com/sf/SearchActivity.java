/*
 * Runs a TV search screen driven by a remote. A five-column on-screen keyboard of 36 keys and two
 * edit buttons build a query, a row of group titles filters it, and a grid shows the results.
 * dispatchKeyEvent moves focus through a FocusHelper, which tracks focus as a position within one
 * of four rows, and getView turns that pair back into a view. Typing, or stepping across titles,
 * restarts a 600 ms countdown driven by Handler messages, after which loadRight fetches the first
 * 100 matches in the background. Pressing down near the end of the loaded items fetches the next
 * 100 and appends them. Background loads reach the views only by posting message codes to
 * MyHandler, which handles them on the main thread where it is created.
 */
package prinedor.tv.com.sf;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import prinedor.tv.com.sf.View.CustomGridView;
import prinedor.tv.com.sf.View.CustomerTextView;
import prinedor.tv.com.sf.adapter.CommonRightAdapter;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.CustomerJSONArray;
import prinedor.tv.com.sf.common.FocusHelper;
import prinedor.tv.com.sf.inf.FocusHelperInterface;
import prinedor.tv.com.sf.inf.OnSelectFireInterface;
import prinedor.tv.com.sf.inf.OnTextViewSelectInterface;

/**
 * 类描述：搜索页面
 */
public class SearchActivity extends BaseActivity implements FocusHelperInterface {
    /**
     * Message codes handled by MyHandler: a new result list, group titles ready, an appended page,
     * and one debounce tick.
     */
    public static final int _handler_right = 0;
    public static final int _handler_subtitle = 1;
    public static final int _handler_right_page = 2;
    public static final int _handler_load_time = 3;
    /**
     * Focus row indices, passed as y to FocusHelper and getView: the edit buttons, the keyboard,
     * the group titles and the result grid.
     */
    public static final int _focus_btn_op = 0;
    public static final int _focues_btn_search = 1;
    public static final int _focues_btn_title = 2;
    public static final int _focues_list = 3;
    private CommonRightAdapter _searchAdapter;
    private CustomerJSONArray _subtitle_list;
    private CustomerJSONArray _gv_data;
    private RelativeLayout _rl_opbtns;
    private TextView _tv_value;
    public FocusHelper _fh;
    private CustomGridView _cgv_btns;
    private CustomGridView _gv_list;
    private ImageView _iv_wx_tip;
    private LinearLayout _ll_subtitle;
    private TextView _tv_result;
    /**
     * Holds the total number of results the server reports for the current query and group, read
     * from "total". It is an item count and serves as the upper bound for paging.
     */
    private int _page_cnt = 0;
    /**
     * Milliseconds left in the search debounce. Zero means no tick is scheduled.
     */
    private int _time_load = 0;
    private int _time_long_press = 0;
    //是否正在加载
    public boolean _is_load = false;
    /**
     * Starting item count for each focus row, indexed by the row constants: 2 edit buttons and 36
     * keys. The title and result rows start at 0 and are resized by refreshMap once their data
     * arrives.
     */
    private int[] _map_control = new int[]{2,36,0,0};
    //自定义handler
    private Handler _handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Views are looked up before initData attaches the keyboard adapter and initEvent adds
        // listeners. The FocusHelper is built afterwards, and the layout callback that first uses
        // it only runs once the views are laid out.
        initView();
        initData();
        initEvent();
        _fh = new FocusHelper(_map_control,this);
    }

    public void initEvent() {
        // A fully transparent drawable replaces the GridView's default selection highlight.
        _gv_list.setSelector(new ColorDrawable(0));
        // The grid moves its own selection when dispatchKeyEvent passes it arrow keys. This
        // listener copies the new position into FocusHelper so both agree on the focused item.
        _gv_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When no view is supplied for the selected position, FocusHelper is left
                // unchanged.
                if (view == null){
                    return;
                }
                _fh.nextFocus(position,_focues_list);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //删除，后退
        for (int i = 0; i < _rl_opbtns.getChildCount(); i++) {
            CustomerTextView ctv = (CustomerTextView)_rl_opbtns.getChildAt(i);
            // Both edit buttons share one focus look: a pulse animation and a highlighted
            // background while focused, both reverted when focus leaves.
            ctv.setOnSelectInterface(new OnTextViewSelectInterface() {
                @Override
                public void OnFocus(View v) {
                    v.startAnimation(Common.getInstance().getBtnSa());
                    v.setBackgroundResource(R.drawable.search_btn_opselectbg);
                }

                @Override
                public void OnUnFocus(View v) {
                    v.clearAnimation();
                    v.setBackgroundResource(R.drawable.search_btn_opbg);
                }

                @Override
                public void OnSelect(View v) {

                }

                @Override
                public void OnUnSelect(View v) {

                }
            });
        }
        // The first edit button only clears the query text. Unlike the other edits, it does not
        // call loadRightLazy.
        _rl_opbtns.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _tv_value.setText("");
            }
        });
        // The second edit button drops the last character and restarts the debounce. For example,
        // "AB" becomes "A". From "A" the query becomes empty, and the delayed loadRight returns
        // without fetching; an already empty query is ignored.
        _rl_opbtns.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = _tv_value.getText().toString();
                if (value.isEmpty()){
                    return;
                }
                value = value.substring(0,value.length() - 1);
                _tv_value.setText(value);
                loadRightLazy();
            }
        });

        //搜索按钮
        //处理焦点变化
        _cgv_btns.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The adapter creates the keyboard cells only during layout, so their click and
                // focus listeners are attached on the first global layout.
                for (int i = 0; i < _cgv_btns.getChildCount(); i++) {
                    CustomerTextView ctv = (CustomerTextView)_cgv_btns.getChildAt(i);
                    ctv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Appends the key's label and restarts the debounced search. For
                            // example, "A" followed by "7" gives "A7".
                            String value = _tv_value.getText().toString()+((TextView)v).getText();
                            _tv_value.setText(value);
                            loadRightLazy();
                        }
                    });
                    ctv.setOnSelectInterface(new OnTextViewSelectInterface() {
                        @Override
                        public void OnFocus(View v) {
                            v.startAnimation(Common.getInstance().getBtnSa());
                            v.setBackgroundResource(R.drawable.search_btn_selectbg);
                        }

                        @Override
                        public void OnUnFocus(View v) {
                            v.clearAnimation();
                            v.setBackgroundResource(R.drawable.search_btnbg);
                        }

                        @Override
                        public void OnSelect(View v) {

                        }

                        @Override
                        public void OnUnSelect(View v) {

                        }
                    });
                }
                // Initial focus goes to key 0. The listener then removes itself, so this setup
                // runs only once.
                _fh.nextFocus(0,_focues_btn_search);
                _cgv_btns.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }

    public void initView() {
        _cgv_btns = findViewById(R.id.cgv_btn);
        _gv_list = findViewById(R.id.gv_list);
        _ll_subtitle = findViewById(R.id.ll_subtitle);
        _tv_result = findViewById(R.id.tv_sresult);
        _rl_opbtns = findViewById(R.id.rl_opbtns);
        _tv_value = findViewById(R.id.tv_value);
        _iv_wx_tip = findViewById(R.id.iv_wx_tip);
    }

    public void initData() {
        //增加26个字母
        List<String> t = new ArrayList<String>();
        // Labels are A–Z, then 1–9, then 0: 36 in total. This matches the 36 keyboard slots in
        // _map_control, and the key handling lays them out five per row.
        for(char c = 'A';c <= 'Z';c++) {
            t.add(String.valueOf(c));
        }
        //增加数字
        for (int i = 1; i < 10; i++) {
            t.add(String.valueOf(i));
        }
        t.add("0");
        ArrayAdapter<String> aa = new ArrayAdapter<String>(this,R.layout.textview_search_btn,t);
        _cgv_btns.setAdapter(aa);
        // Created here on the main thread so its messages are handled there. Both loads below post
        // to it.
        _handler = new MyHandler(this);
        //加载子标题
        loadSubTitle();
        //加载搜索结果
        loadRight(true);
    }
    /**
     * Resolves a FocusHelper position to its view. For the result grid, the index is an adapter
     * position, but only visible items have child views, so the first visible position is
     * subtracted. With item 20 first visible and position 23 focused, child 3 is returned. The
     * result is null for an unknown row or a position with no child.
     */
    @Override
    public OnSelectFireInterface getView(int index, int y) {
        OnSelectFireInterface v = null;
        switch (y){
            case _focus_btn_op:
                v = (OnSelectFireInterface) _rl_opbtns.getChildAt(index);
                break;
            case _focues_btn_search:
                v = (OnSelectFireInterface) _cgv_btns.getChildAt(index);
                break;
            case _focues_btn_title:
                v = (OnSelectFireInterface) _ll_subtitle.getChildAt(index);
                break;
            case _focues_list:
                v = (OnSelectFireInterface) _gv_list.getChildAt(index - _gv_list.getFirstVisiblePosition());
                break;
        }
        return v;
    }

    /**
     * Only key-down events are handled, and each handled key returns true so the framework runs no
     * focus search of its own. Moves inside the result grid are passed to super after
     * requestFocusFromTouch. This lets the GridView move its selection, which onItemSelected
     * copies back into FocusHelper.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            // getY is the focused row, and getX the position within that row.
            FocusHelper.FocusObj index = _fh.getCurIndex();
            int x;
            switch (event.getKeyCode()) {
                // From the titles or the grid, back returns focus to the keyboard key FocusHelper
                // holds for that row. From any other row, back closes the screen.
                case KeyEvent.KEYCODE_BACK:
                    switch (index.getY()) {
                        case _focues_btn_title:
                            //返回搜索
                            _fh.nextFocus(_fh.getViewRow(_focues_btn_search),_focues_btn_search);
                            break;
                        case  _focues_list:
                            // When the grid's held position is above 50, back scrolls the grid to
                            // its first item instead of leaving the grid.
                            if (_fh.getViewRow(_focues_list) > 50){
                                _gv_list.requestFocusFromTouch();
                                _gv_list.setSelection(0);
                                break;
                            }
                            //返回搜索
                            _fh.nextFocus(_fh.getViewRow(_focues_btn_search),_focues_btn_search);
                            break;
                        default:
                            finish();
                            break;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    /**
                     * 上,焦点移动到顶部
                     * 处理焦点
                     **/
                    switch (index.getY()) {
                        case _focus_btn_op:
                            break;
                        case _focues_btn_search:
                            // The keyboard has five keys per row, so up subtracts 5. From the top
                            // row (keys 0–4), x goes negative and focus climbs to the edit
                            // buttons.
                            x = index.getX() - 5;
                            if (x < 0) {
                                //返回删除、后退按钮
                                _fh.nextFocus(_fh.getViewRow(_focus_btn_op), _focus_btn_op);
                                break;
                            }
                            _fh.nextFocus(x, _focues_btn_search);
                            break;
                        case _focues_btn_title:
                            break;
                        case  _focues_list:
                            // Items 0–4 form the grid's first row, so up from there goes to the
                            // group titles. Any other up move is left to the GridView.
                            if (index.getX() - 5 < 0) {
                                //返回标题
                                _fh.nextFocus(_fh.getViewRow(_focues_btn_title), _focues_btn_title);
                                break;
                            } else {
                                _gv_list.requestFocusFromTouch();
                                return super.dispatchKeyEvent(event);
                            }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    /**
                     * 下，焦点移动到底部
                     * */
                    switch (index.getY()) {
                        case _focus_btn_op:
                            // Down from the edit buttons returns to the keyboard key held for that
                            // row.
                            _fh.nextFocus(_fh.getViewRow(_focues_btn_search), _focues_btn_search);
                            break;
                        case _focues_btn_search:
                            // Down adds a row of five and clamps to the last key. From key 32
                            // ("7"), x would be 37, past the 36 keys, so focus lands on key 35
                            // ("0").
                            x = index.getX() + 5;
                            if (x >= _cgv_btns.getChildCount()) {
                                x = _cgv_btns.getChildCount() - 1;
                            }
                            _fh.nextFocus(x, _focues_btn_search);
                            break;
                        case _focues_btn_title:
                            //返回列表继续操作
                            _fh.nextFocus(_fh.getViewRow(_focues_list), _focues_list);
                            break;
                        case  _focues_list:
                            x = index.getX() + 5;
                            // Prefetches the next page when the target item is below the total and
                            // within the last 50 loaded. With 100 loaded and 250 total, moving
                            // down to item 55 triggers loadRight(false); moving to item 45 does
                            // not.
                            if (x < _page_cnt && x > _gv_data.length() - 50) {
                                loadRight(false);
                            }
                            _gv_list.requestFocusFromTouch();
                            return super.dispatchKeyEvent(event);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    switch (index.getY()) {
                        case _focus_btn_op:
                            // Left from the first edit button is consumed, so focus stays where it
                            // is.
                            x = index.getX() - 1;
                            if (x < 0) {
                                return true;
                            }
                            _fh.nextFocus(x, _focus_btn_op);
                            break;
                        case _focues_btn_search:
                            x = index.getX() - 1;
                            // Keys in column 0 (0, 5, 10, …) have nothing to their left, so the
                            // press is swallowed.
                            if (index.getX() % 5 == 0) {
                                return true;
                            }
                            _fh.nextFocus(x, _focues_btn_search);
                            break;
                        case _focues_btn_title:
                            x = index.getX() - 1;
                            // Left from the first title returns focus to the keyboard.
                            if (x < 0) {
                                //返回搜索按钮
                                _fh.nextFocus(_fh.getViewRow(_focues_btn_search), _focues_btn_search);
                                break;
                            }
                            _fh.nextFocus(x, _focues_btn_title);
                            break;
                        case  _focues_list:
                            // Left from an item in the grid's first column returns focus to the
                            // keyboard. Other left moves are left to the GridView.
                            if (index.getX() % 5 == 0) {
                                _fh.nextFocus(_fh.getViewRow(_focues_btn_search), _focues_btn_search);
                                break;
                            }
                            _gv_list.requestFocusFromTouch();
                            return super.dispatchKeyEvent(event);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    switch (index.getY()) {
                        case _focus_btn_op:
                            x = index.getX() + 1;
                            // Right past the last edit button moves focus to the group titles.
                            if (x >= _rl_opbtns.getChildCount()) {
                                //焦点移动到标题
                                _fh.nextFocus(_fh.getViewRow(_focues_btn_title), _focues_btn_title);
                                break;
                            }
                            _fh.nextFocus(x, _focus_btn_op);
                            break;
                        case _focues_btn_search:
                            x = index.getX() + 1;
                            // x % 5 == 0 means the key was in column 4, for example key 9 moving
                            // to 10. Right then leaves the keyboard for the result grid at its
                            // held item.
                            if (x % 5 == 0) {
                                _fh.nextFocus(_fh.getViewRow(_focues_list), _focues_list);
                                _gv_list.requestFocusFromTouch();
                                break;
                            }
                            _fh.nextFocus(x, _focues_btn_search);
                            break;
                        case _focues_btn_title:
                            x = index.getX() + 1;
                            // Right from the last title does nothing.
                            if (x >= _ll_subtitle.getChildCount()) {
                                break;
                            }
                            _fh.nextFocus(x, _focues_btn_title);
                            break;
                        case  _focues_list:
                            _gv_list.requestFocusFromTouch();
                            return super.dispatchKeyEvent(event);
                    }
                    break;
                // Enter and center both click the view FocusHelper holds as current. Titles get no
                // click listener here; focusing them already triggers the search.
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    ((View)_fh.getCurView()).performClick();
                    break;
                default:
                    return super.dispatchKeyEvent(event);
            }
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending debounce ticks and result messages, so none are handled after the screen
        // is destroyed.
        _handler.removeCallbacksAndMessages(null);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public FocusHelper getFh() {
        return _fh;
    }
    //自定义handler子类
    private static class MyHandler extends Handler{
        /**
         * A weak reference, so queued messages do not keep a destroyed activity alive. Once the
         * activity has been collected, messages are ignored.
         */
        WeakReference<SearchActivity> wr;
        public MyHandler(SearchActivity sa) {
            this.wr = new WeakReference<SearchActivity>(sa);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchActivity sa = wr.get();
            if (sa == null){
                return;
            }
            switch (msg.what){
                case _handler_right:
                    sa.handlerRight();
                    break;
                case _handler_subtitle:
                    sa.handlerSubTitle();
                    break;
                case _handler_right_page:
                    sa.handlerRightPage();
                    break;
                case _handler_load_time:
                    sa.handlerLoadTime();
                    break;
            }
            super.handleMessage(msg);
        }
    }
    /**
     * Empties the grid's focus row at once, then debounces. Every call resets the countdown to 600
     * ms, but only the first call schedules the 100 ms tick. Typing "A" and then "B" 250 ms later
     * fires a single search at about 800 ms, roughly 600 ms after "B" to the nearest tick.
     */
    public void loadRightLazy(){
        _fh.refreshMap(0,_focues_list);
        if (_time_load > 0 ){
            _time_load = 600;
            return;
        }
        _time_load = 600;
        _handler.sendEmptyMessageDelayed(_handler_load_time,100);
    }
    /**
     * Runs on the main thread after a fresh search. It installs a new adapter over _gv_data,
     * resets the grid's held position to 0, and shows the empty-results tip when nothing matched.
     */
    public void handlerRight(){
        _searchAdapter = new CommonRightAdapter(_gv_data, this, 3);
        _gv_list.setAdapter(_searchAdapter);
        _fh.setViewRow(_focues_list,0);
        if (_gv_data.length() == 0){
            _iv_wx_tip.setVisibility(View.VISIBLE);
            return;
        }
    }
    /**
     * Sizes the title row in FocusHelper to the group count, then inflates one label per group in
     * list order. A title's position therefore equals its index in _subtitle_list, which loadRight
     * uses to pick the group id. An entry without "gname" is not added, and the exception is
     * printed.
     */
    public void handlerSubTitle(){
        _fh.refreshMap(_subtitle_list.length(),_focues_btn_title);
        for (int i = 0; i < _subtitle_list.length(); i++) {
            CustomerTextView ctv = (CustomerTextView) getLayoutInflater().inflate(R.layout.textview_search_title, null);
            try {
                ctv.setText(_subtitle_list.getJSONObject(i).getString("gname"));
                _ll_subtitle.addView(ctv);
                ctv.setOnSelectInterface(new OnTextViewSelectInterface() {
                    @Override
                    public void OnFocus(View v) {
                        //焦点动画
                        v.startAnimation(Common.getInstance().getSa());
                        ((TextView)v).setTextColor(getResources().getColor(R.color.fc));
                        // Reloads only when focus came from another title. Entering the row from
                        // elsewhere keeps the current results, while stepping across titles
                        // re-runs the search for the new group.
                        if (_fh.getPrvIndex().getY() == _focues_btn_title)
                        loadRightLazy();
                    }

                    @Override
                    public void OnUnFocus(View v) {
                        v.clearAnimation();
                        ((TextView)v).setTextColor(getResources().getColor(R.color.fff));
                        if (_fh.getCurIndex().getY() != _focues_btn_title){
                            //焦点离开标题行时标记为选中
                            ((OnSelectFireInterface)v).fireSelect();
                        }
                    }

                    @Override
                    public void OnSelect(View v) {
                        ((TextView)v).setTextColor(getResources().getColor(R.color.onselect));
                    }

                    @Override
                    public void OnUnSelect(View v) {
                        ((TextView)v).setTextColor(getResources().getColor(R.color.fff));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * One debounce tick subtracts 100 ms. At zero it runs the fresh search and leaves _time_load
     * at 0, so the next loadRightLazy schedules a new tick. Otherwise it reschedules itself.
     */
    public void handlerLoadTime(){
        _time_load -= 100;
        if (_time_load <= 0){
            loadRight(true);
            return;
        }
        _handler.sendEmptyMessageDelayed(_handler_load_time,100);
    }
    /**
     * Runs on the main thread after a page was appended to _gv_data. The existing adapter is told
     * its data changed rather than being replaced.
     */
    public void handlerRightPage(){
        _searchAdapter.notifyDataSetChanged();
    }
    /**
     * 加载搜索数据
     */
    public void loadRight(boolean isPage){
        // isPage true starts a new search from offset 0 and replaces the results. False appends
        // the next 100 from offset _gv_data.length(). This test drops append requests while one is
        // running, and the empty-query test below means nothing is fetched for "".
        if (!isPage && _is_load) {
            return;
        }
        String value = _tv_value.getText().toString();

        if (value.isEmpty()){
            return;
        }
        // Hides the no-results tip and writes the query into the result heading before the fetch
        // starts.
        _iv_wx_tip.setVisibility(View.GONE);
        String temp_sresult = String.format(getResources().getString(R.string.searchresult),value);
        _tv_result.setText(temp_sresult);
        // The body runs on the single-thread pool inside a lock on the activity, so two loads
        // never overlap and each append reads the length left by the previous load.
        Common.getInstance().getSingleThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (SearchActivity.this){
                    try {
                        int i = 0;
                        if (isPage){
                            _fh.setViewRow(_focues_list,0);
                        }
                        else {
                            // Checked again under the lock, because a second append can be queued
                            // before the first one sets the flag.
                            if (_is_load) {
                                return;
                            }
                            _is_load = true;
                            // Stops once every item the server reported is loaded. The finally
                            // block still clears the flag.
                            if (_gv_data != null && _gv_data.length() >= _page_cnt){
                                return;
                            }
                            // Paging asks the server to start after the items already loaded.
                            i = _gv_data.length();
                        }
                        showLoading();
                        String s = _tv_value.getText().toString();
                        // The title index held by FocusHelper picks the group. Index 0 is the
                        // "all" entry added in loadSubTitle with gid 0.
                        int rowindex = _fh.getViewRow(_focues_btn_title);
                        int groupid = _subtitle_list.getJSONObject(rowindex).getInt("gid");
                        String urlarea = URLEncoder.encode(Common._area_name,"utf-8");
                        // Requests up to 100 items starting at offset i, for the typed text, the
                        // group and the area. The response carries "total" and a "data" array.
                        JSONObject jo = getHttpJsonArrayTotal("http://video-api.example/IFS/DataGet/VideoData.aspx?t=getdata&vg="
                                + groupid + "&tya=0&tyi=0&i=" + i
                                + "&n=100&od=new&year=0&searchType=zimu&search=" + s + "&area=" + urlarea,true);
                        // The total is refreshed on every load, so the paging bound follows the
                        // latest response.
                        _page_cnt = jo.getInt("total");
                        // The results and the grid's focus row size are updated here on the
                        // background thread. The view update itself is posted to the handler.
                        if (isPage){
                            _gv_data = new CustomerJSONArray();
                            _gv_data.putJsonAarray(jo.getJSONArray("data"));
                            _fh.refreshMap(_gv_data.length(),_focues_list);
                            _handler.sendEmptyMessage(_handler_right);
                        }
                        else {
                            _gv_data.putJsonAarray(jo.getJSONArray("data"));
                            _fh.refreshMap(_gv_data.length(),_focues_list);
                            _handler.sendEmptyMessage(_handler_right_page);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        toast("加载数据错误");
                    } finally {
                        // Runs on success, early return and error alike, clearing the flag and
                        // hiding the loading indicator.
                        _is_load = false;
                        dimssLoading();
                    }
                }
            }
        });
    }
    /**
    * 加载子标题
    */
    public void loadSubTitle(){
        // Builds the group list on the shared thread pool: a local "all" entry with gid 0 comes
        // first, then the groups from group.json. It then posts _handler_subtitle so the labels
        // are built on the main thread. On failure, an error toast is requested and no message is
        // posted.
        Common.getInstance().getThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                showLoading();
                StringBuilder url = new StringBuilder().append(Common._url_static_resource)
                        .append("/_datastatic/group.json");
                try {
                    _subtitle_list = new CustomerJSONArray();
                    JSONObject jo = new JSONObject();
                    jo.put("gid",0);
                    jo.put("gname",getResources().getString(R.string.all));
                    _subtitle_list.put(jo);
                    _subtitle_list.putJsonAarray(getHttpJsonArray(url.toString(), false));
                    Message msg = Message.obtain();
                    msg.what = _handler_subtitle;
                    _handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    toast("加载数据错误");
                } finally {
                    dimssLoading();
                }
            }
        });
    }
}
