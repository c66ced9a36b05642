/*
 * Shows the locally stored viewing history on a remote-driven screen, filtered by date tabs for
 * today, yesterday, the day before, the last 30 days and all, plus a tab that clears the history.
 * FocusHelper tracks focus on three rows: row 0 is the title buttons, row 1 is the six tabs and
 * row 2 is the history grid, and dispatchKeyEvent turns D-pad keys into moves between and within
 * these rows. Focusing a date tab sets _dt and calls loadData, which runs on a pool thread, counts
 * the matching tv_history rows, reads up to 100 of them newest first into _data_list, then posts
 * to MyHandler so list() or listpage() rebinds the grid on the main thread. Moving down near the
 * end of the loaded items loads the next 100 and appends them to the same array. The database
 * opened in onCreate is shared by the worker thread and the clear click, and is closed in
 * onDestroy, or by a worker still running then once it is done.
 */
package prinedor.tv.com.sf;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prinedor.tv.com.sf.View.CustomGridView;
import prinedor.tv.com.sf.View.CustomerTextView;
import prinedor.tv.com.sf.View.CustomerTitle;
import prinedor.tv.com.sf.adapter.HistoryAdapter;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.DBHelper;
import prinedor.tv.com.sf.common.FocusHelper;
import prinedor.tv.com.sf.common.L;
import prinedor.tv.com.sf.inf.FocusHelperInterface;
import prinedor.tv.com.sf.inf.OnSelectFireInterface;
import prinedor.tv.com.sf.inf.OnTextViewSelectInterface;

/**
 * Description: 观看历史
 */
public class HistoryActivity extends BaseActivity implements FocusHelperInterface {
    private CustomGridView _cgv_list;// 列表
    private CustomerTitle _ct_title;// 标题
    private LinearLayout _ll_titles;// 标签
    private CustomerTextView _ctv_today;// 当天标签
    private CustomerTextView _ctv_yestoday;// 昨天标签
    private CustomerTextView _ctv_befyestoday;// 前天标签
    private CustomerTextView _ctv_day30;// 30天标签
    private CustomerTextView _ctv_all;// 全部标签
    private CustomerTextView _ctv_clear;// 清空标签

    public final static int _focus_title = 0;// 标题
    public final static int _focus_btns = 1;// 标签
    public final static int _focus_list = 2;// 列表
    /**
     * 0, -1, -2 and -30 double as day offsets for Common.dateAddDay in loadData; 1 and 2 are only
     * tags, since the all case adds no date condition and the clear tab never assigns _dt.
     */
    public final static int _dt_today = 0;// 历史当天
    public final static int _dt_yestoday = -1;// 历史昨天
    public final static int _dt_all = 1;// 历史所有
    public final static int _dt_clear = 2;// 历史清空
    public final static int _dt_before_yestoday = -2;// 历史前天
    public final static int _dt_30 = -30;// 历史前30天
    /**
     * Message codes sent from loadData's worker thread to pick list() for a fresh load or
     * listpage() for an appended page.
     */
    public final static int _handler_list = 0;// 历史主列表
    public final static int _handler_list_page = 1;// 历史主列表分页
    private Handler _handler;// 处理器
    /**
     * Used both on the main thread and on pool threads.
     */
    private SQLiteDatabase _db;// 数据库操作

    private FocusHelper _fh;// 焦点控制管理类
    /**
     * Set by FocusBtn.OnFocus and read by the worker in loadData to build the date condition.
     */
    private int _dt = _dt_today;// 时间
    private HistoryAdapter _adapter;
    /**
     * Stays null until the first loadData(false); each full load replaces it with a new array and
     * each paged load appends to it.
     */
    private JSONArray _data_list = null;// 历史记录集合
    /**
     * Count of all rows matching the current filter; loadData compares it with the loaded length
     * to decide whether another page exists.
     */
    private int _page_cnt = 0;// 总记录数

    @Override
    protected void onDestroy() {
        _db.close();
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // The database is opened before the views and events are set up, because the clear click
        // and loadData both use it; initData runs last, since it moves focus onto the tabs whose
        // listeners initEvent installs.
        DBHelper openHelper = new DBHelper(this);
        _db = openHelper.getWritableDatabase();
        initView();// 初始化视图
        initEvent();
        initData();
    }

    /**
     * 初始化视图
     */
    public void initView() {
        _ctv_today = findViewById(R.id.tv_today);// 当天标签
        _ctv_yestoday = findViewById(R.id.tv_yestoday);// 昨天标签
        _ctv_befyestoday = findViewById(R.id.tv_beforeyestoday);// 前天标签
        _ctv_day30 = findViewById(R.id.tv_days30);// 30天标签
        _ctv_all = findViewById(R.id.tv_all);// 全部标签
        _cgv_list = findViewById(R.id.cgv_list);// 历史列表
        _ct_title = findViewById(R.id.ct_title);// 标题
        _ll_titles = findViewById(R.id.ll_titles);// 标签父容器
        // A fully transparent selector hides the grid's own highlight, so only the focus styling
        // of the item views shows.
        _cgv_list.setSelector(new ColorDrawable(0));
        _ctv_clear = findViewById(R.id.ctv_clear);// 清空标签
        // Row sizes are the title button count, six tabs (five in _ll_titles plus the clear tab at
        // index 5), and 0 for the list until refreshMap sets it from the loaded data.
        _fh = new FocusHelper(new int[]{_ct_title.getBtnCount(), 6, 0}, this);
    }

    /**
     * 初始化焦点
     */
    public void initData() {
        // 取消默认选中效果
        for (int i = 0; i < _ll_titles.getChildCount(); i++) {
            OnSelectFireInterface child = getView(i, _focus_btns);
            if (child != null) {
                child.fireUnSelect();
            }
        }
        // _focus_title is 0, so this puts focus on index 0 of the tab row, the first tab.
        _fh.nextFocus(_focus_title, _focus_btns); // 将焦点给第一个标签
    }

    /**
     * 初始化事件
     */
    public void initEvent() {
        _handler = new MyHandler(this);
        // Each tab reloads on focus, not on click; the FocusBtn carries the _dt value that the tab
        // selects.
        _ctv_today.setOnSelectInterface(new FocusBtn(_dt_today));// 当天标签
        _ctv_yestoday.setOnSelectInterface(new FocusBtn(_dt_yestoday));// 昨天标签
        _ctv_befyestoday.setOnSelectInterface(new FocusBtn(_dt_before_yestoday));// 前天标签
        _ctv_day30.setOnSelectInterface(new FocusBtn(_dt_30));// 30天标签
        _ctv_all.setOnSelectInterface(new FocusBtn(_dt_all));// 全部标签
        _ctv_clear.setOnSelectInterface(new FocusBtn(_dt_clear));// 清空标签
        _ctv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes every row of tv_history on the main thread, then reloads with the
                // current _dt, which yields an empty list.
                _db.delete("tv_history", null, null);
                loadData(false);
            }
        });
        _cgv_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    // Keeps FocusHelper's x in step with the grid's own selection when the grid
                    // handles a key itself, so the next key press reads the right position.
                    _fh.nextFocus(position, _focus_list);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 根据坐标获取视图
     *
     * @param x 选中坐标 X
     * @param y 选中坐标 Y
     * @return 对应视图
     */
    @Override
    public OnSelectFireInterface getView(int x, int y) {
        OnSelectFireInterface view = null;
        switch (y) {
            case _focus_title:
                view = (OnSelectFireInterface) _ct_title.getBtn(x);
                break;
            case _focus_btns:
                // Index 5 is the clear tab, which sits outside _ll_titles; indices 0 to 4 are that
                // container's children.
                view = (x == 5) ? _ctv_clear :
                        (OnSelectFireInterface) _ll_titles.getChildAt(x);
                break;
            case _focus_list:
                // The grid only has child views for visible items, so the adapter position is
                // shifted to a child index; position 14 with first visible 12 gives child 2, and a
                // position off screen gives null from getChildAt.
                x = x - _cgv_list.getFirstVisiblePosition();
                view = (OnSelectFireInterface) _cgv_list.getChildAt(x);
                break;
        }
        return view;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reused instances get focus reset to the first tab, just as on first creation.
        initData();// 初始化焦点
    }

    /**
     * 按下按钮焦点移动回调
     *
     * @param event 事件对象
     * @return 是否已处理
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down is handled; key-up and other actions go straight to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            FocusHelper.FocusObj curIndex = _fh.getCurIndex();// 获取当前焦点
            int keycode = event.getKeyCode();
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:// 左移
                    int leftX = curIndex.getX() - 1;
                    // At the leftmost item the key is consumed without moving.
                    if (leftX < 0) {
                        return true;
                    }
                    switch (curIndex.getY()) {
                        case _focus_title:
                        case _focus_btns:
                            _fh.nextFocus(leftX, curIndex.getY());
                            break;
                        case _focus_list:
                            // In the grid, the grid moves its own selection; requestFocusFromTouch
                            // gives it focus even in touch mode, and onItemSelected then updates
                            // FocusHelper.
                            _cgv_list.requestFocusFromTouch();
                            return super.dispatchKeyEvent(event);
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:// 右移
                    int rightX = curIndex.getX() + 1;
                    // Past the last item of the row, the key is consumed without moving.
                    if (rightX >= _fh.getRowCount(curIndex.getY())) {
                        return true;
                    }
                    switch (curIndex.getY()) {
                        case _focus_title:
                        case _focus_btns:
                            _fh.nextFocus(rightX, curIndex.getY());
                            break;
                        case _focus_list:
                            _cgv_list.requestFocusFromTouch();
                            return super.dispatchKeyEvent(event);
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:// 上移
                    switch (curIndex.getY()) {
                        case _focus_title:     // 已经到顶层
                            return true;
                        case _focus_btns:      // 当前位置在标签上
                            _fh.nextFocus(_fh.getViewRow(_focus_title), _focus_title);// 将焦点给标题
                            return true;
                        case _focus_list:      // 当前位置在列表
                            // Treats the grid as six items per row; for example, item 4 gives -2,
                            // so focus goes to the tabs, while item 9 gives 3, so the grid moves
                            // up itself.
                            int x = curIndex.getX() - 6;// 如果上一行没记录了
                            if (x < 0) {
                                _fh.nextFocus(_fh.getViewRow(_focus_btns), _focus_btns);// 将焦点给标签
                                return true;
                            } else {
                                _cgv_list.requestFocusFromTouch();// 让列表跟手
                                return super.dispatchKeyEvent(event);
                            }
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:// 下移
                    switch (curIndex.getY()) {
                        case _focus_title:     // 当前位置在标题, 直接把焦点控制权交给标签
                            // _dy is 1, the tab row; the x used is what FocusHelper's getViewRow
                            // reports for that row.
                            int _dy = curIndex.getY() + 1;
                            _fh.nextFocus(_fh.getViewRow(_dy), _dy);
                            return true;
                        case _focus_btns:      // 当前位置在标签, 直接把焦点控制权交给列表
                            _fh.nextFocus(_fh.getViewRow(_focus_list), _focus_list);
                            return true;
                        case _focus_list:      // 当前位置在列表 接近末尾时加载下一页
                            // Starts a paged load once within 50 items of the loaded end; with 100
                            // loaded, x 51 triggers it, and loadData stops early once all
                            // _page_cnt rows are loaded.
                            if (curIndex.getX() > _data_list.length() - 50) {// 大于临界值开始加载数据
                                loadData(true);
                            }
                            _cgv_list.requestFocusFromTouch();// 让列表跟手
                            return super.dispatchKeyEvent(event);
                    }
                    return true;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:      // 按下 确定键
                    // Enter and centre run the current view's click listener; on the clear tab
                    // this empties the history.
                    View btn = (View) _fh.getCurView();
                    if (btn != null) {
                        btn.performClick();
                    }
                    return true;
                case KeyEvent.KEYCODE_BACK: // 按下 back 返回键
                    // 如果当前焦点在列表 则返回到标签进行选择，否则退出
                    if (curIndex.getY() != _focus_list) {
                        finish();
                    } else {
                        _fh.nextFocus(_fh.getViewRow(_focus_btns), _focus_btns);// 将焦点给标签
                    }
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 绑定主列表数据
     */
    public void list() {
        // Each full load binds a new adapter, and refreshMap sets the grid row's length so the
        // left, right and down bounds use the new count.
        _adapter = new HistoryAdapter(_data_list, this, 2);
        _cgv_list.setAdapter(_adapter);
        _fh.refreshMap(_data_list.length(), _focus_list);// 刷新列表
    }

    /**
     * 追加分页数据
     */
    public void listpage(JSONArray rows) {
        for (int i = 0; i < rows.length(); i++) _data_list.put(rows.opt(i));
        // The row length is updated before the adapter is told the data grew.
        _fh.refreshMap(_data_list.length(), _focus_list);// 刷新列表
        _adapter.notifyDataSetChanged();
    }

    @Override
    public FocusHelper getFh() {
        return _fh;
    }

    /**
     * 加载历史记录
     *
     * @param isPage 是否追加
     */
    public void loadData(final boolean isPage) {
        // The worker holds the database open until it is done, even if the screen closes meanwhile.
        _db.acquireReference();
        Common.getInstance().getThreadPools().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        int limit_start = 0;// 分页起始点
                        if (isPage) {
                            // Paged loads start at the count already loaded, for example 100, and
                            // do nothing when every matching row is already in _data_list.
                            if (_data_list.length() >= _page_cnt) {// 总数小于等于已查询数 没有下一页了
                                _db.releaseReference();
                                return;// 没有下一页数据
                            }
                            limit_start = _data_list.length();// 分页起点为已查询总记录
                        } else {
                            // A full load starts a new array and moves the grid's focus index back
                            // to 0.
                            _data_list = new JSONArray();// 清空集合
                            _fh.setViewRow(_focus_list, 0);
                            // The grid row is empty in FocusHelper until list() sets it again from
                            // the new length; a page load leaves it for listpage() to grow.
                            _fh.refreshMap(0, _focus_list);// 刷新列表
                        }
                        // A page's rows are gathered apart and appended on the main thread, where
                        // the grid reads them.
                        final JSONArray rows = isPage ? new JSONArray() : _data_list;
                        StringBuffer sql = new StringBuffer();
                        Cursor cres;
                        StringBuilder _condition = new StringBuilder();
                        // The count query and the page query share _condition, so _page_cnt always
                        // counts the same filter that is being paged.
                        sql.append(" select count(*) from ").append("tv_history").append(" where  1=1 ");// 查询所有符合条件的总数
                        Date now = new Date();
                        switch (_dt) {
                            case _dt_all:   // 所有数据
                                break;
                            case _dt_today: // 当天数据
                            case _dt_before_yestoday:// 前天数据
                            case _dt_yestoday: // 昨天数据
                                // For 0, -1 and -2 the match is one exact day; with _dt -1 this is
                                // yesterday's date as a yyyy-MM-dd string compared with cdate.
                                String day = Common.dateFormat(Common.dateAddDay(now, _dt), "yyyy-MM-dd");
                                _condition.append(" and ").append("cdate")
                                        .append(" = '").append(day).append("' ");
                                break;
                            case _dt_30:    // 近30天
                                // A strict greater-than against the date 30 days back leaves that
                                // day itself out; comparing yyyy-MM-dd strings orders them like
                                // dates.
                                String cutoff = Common.dateFormat(Common.dateAddDay(now, _dt), "yyyy-MM-dd");
                                _condition.append(" and ").append("cdate")
                                        .append(" > '").append(cutoff).append("' ");
                                break;
                        }
                        sql.append(_condition);
                        cres = _db.rawQuery(sql.toString(), null);
                        // count(*) returns one row, so this keeps its single value.
                        while (cres.moveToNext()) {
                            _page_cnt = cres.getInt(0);
                        }
                        cres.close();
                        L.i(sql.toString());
                        sql = new StringBuffer();
                        // Pages hold 100 rows, newest cdatetime first; the second page uses limit
                        // 100,100.
                        sql.append(" select * from ").append("tv_history").append(" where 1 = 1 ")// 分页查询符合条件的记录
                                .append(_condition).append(" order by ").append("cdatetime").append(" desc ")
                                .append(" limit ").append(limit_start).append(",").append(100);
                        L.i(sql.toString());
                        cres = _db.rawQuery(sql.toString(), null);
                        while (cres.moveToNext()) {
                            JSONObject file_obj = new JSONObject();
                            try {
                                // {"piclocal":"","name":"","pingfen":"","jiNum":"","tvid":""}
                                file_obj.put("piclocal", cres.getString(cres.getColumnIndex("tvimg")));
                                file_obj.put("name", cres.getString(cres.getColumnIndex("tvname")));
                                file_obj.put("pingfen", cres.getString(cres.getColumnIndex("tvfen")));
                                file_obj.put("tvid", cres.getString(cres.getColumnIndex("tvid")));
                                file_obj.put("jiNum", 0);
                                rows.put(file_obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        cres.close();
                        _db.releaseReference();
                        // Views may only be changed on the main thread, so the worker posts a
                        // message instead of binding the grid itself.
                        if (isPage) {
                            _handler.obtainMessage(_handler_list_page, rows).sendToTarget(); // 绑定主列表数据 当前分页
                        } else {
                            _handler.sendEmptyMessage(_handler_list); // 绑定主列表数据 一般操作
                        }
                    }
                });
    }

    /**
     * 设置按钮选中未选中效果
     */
    class FocusBtn implements OnTextViewSelectInterface {
        private int _dt_btn;

        /**
         * 构造方法
         *
         * @param dt 时间
         */
        public FocusBtn(int dt) {
            _dt_btn = dt;
        }

        @Override
        public void OnFocus(View view) {
            view.startAnimation(Common.getInstance().getSa());
            ((TextView) view).setTextColor(getResources().getColor(R.color.fc));
            // Every focus on a date tab reloads from the start, so stepping across the tabs runs a
            // query at each one.
            if (_dt_btn != _dt_clear) {
                _dt = _dt_btn;// 更改时间
                loadData(false);// 加载历史记录
            }
        }

        @Override
        public void OnUnFocus(View view) {
            view.clearAnimation();
            ((TextView) view).setTextColor(getResources().getColor(R.color.fff));
            // When focus has left the tab row, for example down into the grid, the tab losing
            // focus is marked selected so the active filter stays visible.
            if (_fh.getCurIndex().getY() != _focus_btns)
                ((OnSelectFireInterface) view).fireSelect();// 焦点不在标签时，使选中状态生效 背景色
        }

        @Override
        public void OnSelect(View view) {
            ((TextView) view).setTextColor(getResources().getColor(R.color.onselect));
        }

        @Override
        public void OnUnSelect(View view) {
            ((TextView) view).setTextColor(getResources().getColor(R.color.fff));
        }
    }

    /**
     * Static, and holding the activity only through a weak reference, so a pending message does
     * not keep a finished activity alive; messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        /**
         * 弱引用
         */
        WeakReference<HistoryActivity> activityRef;

        public MyHandler(HistoryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HistoryActivity _activity = activityRef.get();
            if (_activity == null) {
                return;
            }
            switch (msg.what) {
                case _handler_list:// 绑定主列表数据
                    _activity.list();
                    break;
                case _handler_list_page:// 追加分页数据
                    _activity.listpage((JSONArray) msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
