/*
 * Shows one video category, the id in _gid, as a TV screen with four parts: a left list of
 * sub-categories headed by a filter entry and an all entry, a grid of items on the right, and a
 * hidden filter panel with order, area, type and year rows. initAdapter starts loadFilter on a
 * pool thread, which builds the list and filter arrays and posts messages to MyHandler. The
 * handler builds the views on the main thread, and leftShow then triggers the first loadRight.
 * loadList fetches grid data on another pool thread, either as a fresh first page or as an
 * appended page, and hands it back through the same handler. In the activity's focus helper, row 2
 * is the left list, row 3 is the grid and rows 4 to 7 are order, area, type and year; the
 * direction-key methods move focus between these rows, and moving within the left list or a filter
 * row starts a 600 ms countdown that reloads the grid once movement stops.
 */
package prinedor.tv.com.sf.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prinedor.tv.com.sf.MainActivity;
import prinedor.tv.com.sf.R;
import prinedor.tv.com.sf.View.CustomGridView;
import prinedor.tv.com.sf.View.CustomerTextView;
import prinedor.tv.com.sf.adapter.CommonRightAdapter;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.CustomerJSONArray;
import prinedor.tv.com.sf.common.FocusHelper;
import prinedor.tv.com.sf.common.L;
import prinedor.tv.com.sf.inf.OnSelectFireInterface;
import prinedor.tv.com.sf.inf.OnTextViewSelectInterface;

/**
 * Describe:电影电视剧综艺栏目
 */
@SuppressLint("ValidFragment")
public class FragmentCommon extends FragmentCustomer {

    /**
     * Set in initView from getActivity(); every data call and every focus-helper call goes through
     * it, so initView must run before the other methods.
     */
    MainActivity _activity = null;

    public CommonRightAdapter _rightAdapter = null; //右侧适配器
    public JSONArray _left_data;                    //左侧数据
    public CustomerJSONArray _gv_data = new CustomerJSONArray();  //右侧是中数据
    /**
     * Holds 2 for the left list or 3 for the grid; up, right, back and initAdapter set it when
     * focus moves between those areas and row 1.
     */
    public int _index_focus = 2;                    //当前虚焦位置
    /**
     * Category id passed to the activity's getLeft and getFilter and written into both kinds of
     * grid URL.
     */
    public int _gid = 0;                            //栏目分类id

    public LinearLayout _ll_filter_order;
    private ScrollView _sv_left;
    public LinearLayout _ll_filter_type;
    public LinearLayout _ll_filter_area;
    public LinearLayout _ll_filter_year;
    public LinearLayout _ll_left;                       //左侧滚动列表
    private RelativeLayout _rl_filter;                  //筛选按钮所在ll
    public CustomGridView _gv_list;                     //右侧滚动列表

    /**
     * Number of grid items loaded so far; loadList sends it as the offset of the next request and
     * stops paging once it reaches _page_cnt.
     */
    public int _page_right = 0;                         //加载加载电影电视剧页

    /**
     * Total item count from the last response's total field; it bounds paging in Down and the
     * rightmost step in right().
     */
    public int _page_cnt = 0;                           //影视剧总数

    View _view;

    /**
     * Countdown in milliseconds for the lazy grid reload; 0 or less means no countdown is running,
     * and the focus handlers reset it to 600 to push the reload back.
     */
    public int _time_load = 0;                          //延时加载当前大类的剩余毫秒
    /**
     * Message codes handled by MyHandler; loadFilter posts the left and filter codes, and loadList
     * posts the right ones.
     */
    public static final int _handler_left = 0;         //handle标志，加载左侧
    public static final int _handler_right = 1;        //加载右侧界面
    public static final int _handler_filter_area = 2;  //加载右侧界面筛选界面之地区
    public static final int _handler_filter_type = 3;  //加载右侧界面筛选界面类型
    public static final int _handler_filter_year = 4;  //加载右侧界面筛选界面之年份
    public static final int _handler_filter_order = 5; //加载右侧界面筛选界面之排序
    public static final int _handler_right_page = 6;   //加载右侧界面分页，用来实现加载更多，在handle里面
    public static final int _handler_right_lazy = 7;   //延时加载右侧列表，在handle里面
    /**
     * _lv_data is _left_data with a filter entry (tid -1) and an all entry (tid 0) put in front,
     * so left index i maps to _left_data index i - 2.
     */
    public JSONArray _lv_data;                          //左侧大类数据
    /**
     * The type row is the all entry followed by _left_data, so type index j matches left list
     * index j + 1.
     */
    public JSONArray _filter_data_type;                 //过滤类型 类型数据
    public JSONArray _filter_data_area;                 //过滤类型  地区数据
    public JSONArray _filter_data_year;                 //过滤类型  年份数据
    public JSONArray _filter_data_order;                //过滤类型  排序方式数据
    /**
     * Left list index that last ran OnFocus; when focus lands on the same index again, the grid is
     * not reloaded.
     */
    public int _index_lfet = 0;               //标示当前焦点在那个大类上

    /**
     * The empty constructor leaves _gid at 0.
     */
    public FragmentCommon() {
    }

    public FragmentCommon(int gid) {
        _gid = gid;
    }

    /**
     * Blocks appended-page loads while a load is running; initAdapter sets it so that no page
     * loads start before the first full load, and loadList clears it in its finally block.
     */
    public boolean _is_load = true;     //是否在加载

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must come before initEvent, which attaches a listener to _gv_list and whose
        // listener reaches the focus helper through _activity.
        _view = inflater.inflate(R.layout.fargment_common, null);
        initView();
        initEvent();
        L.i("onCreateView" + _gid);
        return _view;
    }

    /**
     * 初始化事件
     */
    public void initEvent() {
        // Keeps the focus helper's row 3 index in step with the grid's own selection, so moves the
        // GridView makes by itself still update the stored position; calls without a selected view
        // are skipped.
        _gv_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                if (view != null) {
                    _activity.getFh().nextFocus(i, 3);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Created on the thread running onCreateView, so its messages run on the main looper;
        // loadFilter and loadList post to it, so it must exist before either runs.
        _handler = new MyHandler(this);
    }

    /**
     * 初始化适配器
     */
    public void initAdapter() {
        // Setting _is_load first makes loadRight(false) ignore page requests until the first full
        // load in loadList finishes.
        _is_load = true;
        _index_focus = 3;
        // Clears the stored rows 2 and 3 and selects left index 1, the all entry; _index_lfet = 1
        // matches it, so focusing that entry does not start a second lazy reload.
        _activity.getFh().refreshMap(0, 2);
        _activity.getFh().refreshMap(0, 3);        //切换时候清除栏目数据记录位置
        _activity.getFh().setViewRow(2, 1);
        _activity.getFh().setViewRow(3, 0);
        _index_lfet=1;
        // loadFilter runs off the main thread; its views are built later, when MyHandler handles
        // the messages it posts.
        Common.getInstance().getThreadPools().execute(new LoadFilterThread(this));
    }

    /**
     * 加载过滤系条件
     */
    public void loadFilter() {
        try {
            // The activity's loading indicator is shown only while _iv_app_init is gone; the
            // finally block hides it after success and after failure.
            if (_activity._iv_app_init.getVisibility() == View.GONE) _activity.showLoading();

            _lv_data = new JSONArray();
            _filter_data_type = new JSONArray();       //加载全部

            JSONObject top = new JSONObject();
            top.put("tname", getResources().getString(R.string.filter));
            top.put("tid", -1);
            _lv_data.put(top);

            JSONObject joallclass = new JSONObject();   //所有类别
            joallclass.put("tname", getResources().getString(R.string.all));
            joallclass.put("tid", 0);
            _lv_data.put(joallclass);

            JSONObject jotype = new JSONObject();   //筛选类型中的全部
            jotype.put("tname", getResources().getString(R.string.all));
            jotype.put("tid", 0);
            _filter_data_type.put(jotype);

            // The activity's left entries go into both the left list and the type row; an
            // exception anywhere stops the remaining filter rows from being built or posted,
            // though messages already sent still run.
            _left_data = _activity.getLeft(_gid);
            for (int index = 0; index < _left_data.length(); index++) {
                _lv_data.put(_left_data.get(index));
                _filter_data_type.put(_left_data.get(index));
            }

            // Each message goes out as soon as its array is ready; MyHandler runs them in posting
            // order, so the left list is built before the type, area, year and order rows.
            _handler.sendEmptyMessage(_handler_left);           //加载左侧列表
            _handler.sendEmptyMessage(_handler_filter_type);    //加载筛选条件

            _filter_data_area = new JSONArray();
            JSONObject jo = new JSONObject();
            jo.put("tname", getResources().getString(R.string.all));
            jo.put("tid", 0);       //全部地区参数分类
            _filter_data_area.put(jo);

            JSONArray jaFilter = _activity.getFilter(_gid);
            for (int index = 0; index < jaFilter.length(); index++) {
                _filter_data_area.put(jaFilter.getJSONObject(index));
            }
            _handler.sendEmptyMessage(_handler_filter_area);

            _filter_data_year = new JSONArray();
            JSONObject joYear = new JSONObject();
            joYear.put("tid", 0);
            joYear.put("tname", getResources().getString(R.string.all));
            _filter_data_year.put(joYear);
            Calendar calendar = Calendar.getInstance();
            // Seven years counting back from the current one. Example: in year Y the row reads
            // all, Y, Y-1 … Y-6, other, nine buttons in all.
            for (int index = 0; index < 7; index++) {
                JSONObject joItem = new JSONObject();
                joItem.put("tid", calendar.get(Calendar.YEAR) - index);
                joItem.put("tname", calendar.get(Calendar.YEAR) - index);
                _filter_data_year.put(joItem);
            }

            JSONObject joItem = new JSONObject();
            // tid -9 marks the other entry and is sent as the year parameter in filter queries.
            joItem.put("tid", -9);
            joItem.put("tname", getResources().getString(R.string.other));
            _filter_data_year.put(joItem);

            _handler.sendEmptyMessage(_handler_filter_year);


            _filter_data_order = new JSONArray();
            JSONObject joOrder = new JSONObject();
            // Order ids are strings, unlike the int ids of the other rows, so loadList reads them
            // with getString.
            joOrder.put("tid", "new");
            joOrder.put("tname", getResources().getString(R.string.newline));
            _filter_data_order.put(joOrder);

            JSONObject joOrder2 = new JSONObject();
            joOrder2.put("tid", "fen");
            joOrder2.put("tname", getResources().getString(R.string.scorttop));
            _filter_data_order.put(joOrder2);

            JSONObject joOrder3 = new JSONObject();
            joOrder3.put("tid", "play");
            joOrder3.put("tname", getResources().getString(R.string.seetop));
            _filter_data_order.put(joOrder3);

            _handler.sendEmptyMessage(_handler_filter_order);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            _activity.dimssLoading();
        }
    }

    public Handler _handler;

    /**
     * The pool calls only run(); the weak reference lets the fragment be collected while the task
     * waits, and in that case nothing is loaded.
     */
    static class LoadFilterThread extends Thread {
        WeakReference<FragmentCommon> mWeakReference;

        public LoadFilterThread(FragmentCommon fragment) {
            this.mWeakReference = new WeakReference<FragmentCommon>(fragment);
        }

        @Override
        public void run() {
            FragmentCommon fragment = mWeakReference.get();
            if (fragment != null) {
                fragment.loadFilter();
            }
        }
    }

    /**
     *初始化UI控件
     */
    public void initView() {
        _sv_left = _view.findViewById(R.id.sv_left);
        _ll_left = _view.findViewById(R.id.ll_left);
        _gv_list = _view.findViewById(R.id.gv_list);
        // A ColorDrawable of 0 is fully transparent, so the grid draws no selection highlight of
        // its own.
        _gv_list.setSelector(new ColorDrawable(0));
        _activity = (MainActivity) getActivity();
        _rl_filter = _view.findViewById(R.id.rl_filter);
        _ll_filter_area = _view.findViewById(R.id.ll_filter_area);
        _ll_filter_type = _view.findViewById(R.id.ll_filter_type);
        _ll_filter_year = _view.findViewById(R.id.ll_filter_year);
        _ll_filter_order = _view.findViewById(R.id.ll_filter_order);
    }

    /**
     * 向下方向键
     *
     * @return
     */
    public boolean Down() {
        // In the left list, focus moves one entry down only if that entry exists; filter rows 4 to
        // 6 jump to the next row at its remembered index, and row 7 has no case and just returns
        // true.
        FocusHelper.FocusObj _focusObj = _activity.getFh().getCurIndex();
        switch (_focusObj.getY()) {
            case 2: {   //左侧列表
                int xpos = _focusObj.getX() + 1;
                if (xpos < _activity.getFh().getRowCount(2)) {
                    _activity.getFh().nextFocus(xpos, 2);
                }
                break;
            }
            case 3:                                    //右侧列表
                _gv_list.requestFocusFromTouch();

                // Down in the grid targets five positions on; when that target is below the total
                // and within 50 items of the loaded end, the next page is requested. Example: with
                // 100 loaded of 300 and x = 60, the target 65 is above 50, so a page loads.
                int pos = _focusObj.getX() + 5;
                if (pos < _page_cnt && pos > _gv_data.length() - 50) {
                    loadRight(false);
                }
                // The grid is focused but not moved here, and false is returned, unlike the other
                // rows.
                return false;

            case 4:     //排序
                if (_activity.getFh().nextView(_activity.getFh().getViewRow(5), 5) != null) {
                    _activity.getFh().curFocus();
                }
                break;

            case 5:     //地区
                if (_activity.getFh().nextView(_activity.getFh().getViewRow(6), 6) != null) {
                    _activity.getFh().curFocus();
                }
                break;

            case 6:     //类型
                if (_activity.getFh().nextView(_activity.getFh().getViewRow(7), 7) != null) {
                    _activity.getFh().curFocus();
                }
                break;
        }
        return true;
    }

    /**
     * 右方向
     *
     * @return 是否在方法内返回
     */
    public boolean right() {
        FocusHelper.FocusObj _focusObj = _activity.getFh().getCurIndex();
        switch (_focusObj.getY()) {
            case 2:
                // From the left list, focus jumps to the grid at its remembered index, and
                // _index_focus records 3.
                _activity.getFh().nextFocus(_activity.getFh().getViewRow(3), 3);
                _index_focus = 3;
                break;
            case 3:     //右侧
                // Stops at the end of each row of five and at the last item. Example: x = 4 gives
                // n = 5, and 5 % 5 == 0, so focus stays; with _page_cnt 3 and x = 2, n = 3 also
                // stays.
                int n = _focusObj.getX() + 1;
                if (n % 5 != 0 && n != _page_cnt) {
                    _gv_list.requestFocusFromTouch();
                    _gv_list.setSelection(n);
                    return false;
                }
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                // Filter rows move one button right; a null from nextView means there is no button
                // there, and focus stays.
                if (_activity.getFh().nextView(_focusObj.getX() + 1, _focusObj.getY()) != null) {
                    _activity.getFh().curFocus();
                }
                break;
        }
        return true;
    }

    /**
     * 向上
     *
     * @return 是否在方法内返回
     */
    public boolean up() {
        FocusHelper.FocusObj _focusObj = _activity.getFh().getCurIndex();
        switch (_focusObj.getY()) {
            case 2: {
                // Moving up from the first left entry sends focus to row 1 at its remembered
                // index.
                int n = _focusObj.getX() - 1;
                if (n < 0) {
                    _activity.getFh().nextFocus(_activity.getFh().getViewRow(1), 1);
                    _index_focus = 2;
                } else {
                    _activity.getFh().nextFocus(n, 2);
                }
                break;
            }
            case 3: {
                // Up in the grid is five positions back; from the top row (x below 5), focus
                // leaves for row 1 and _index_focus records 3.
                int n = _focusObj.getX() - 5;
                if (n < 0) {
                    _activity.getFh().nextFocus(_activity.getFh().getViewRow(1), 1);
                    _index_focus = 3;
                } else {
                    _gv_list.requestFocusFromTouch();
                    _gv_list.setSelection(n);
                    return false;
                }
                break;
            }
            case 5:
            case 6:
            case 7:
                // Filter rows 5 to 7 move to the row above at its remembered index; row 4 has no
                // case.
                if (_activity.getFh().nextView(_activity.getFh().getViewRow(_focusObj.getY() - 1), _focusObj.getY() - 1) != null) {
                    _activity.getFh().curFocus();
                }
                break;

        }
        return true;
    }

    /**
     * 左方向键 是否在方法内退出
     */
    public boolean left() {
        FocusHelper.FocusObj _focusObj = _activity.getFh().getCurIndex();
        switch (_focusObj.getY()) {
            case 3:
                // In the first column (x % 5 == 0), focus returns to the left list; otherwise the
                // grid selects x - 1 itself.
                if (_focusObj == null || _focusObj.getX() % 5 == 0) {
                    _activity.getFh().nextFocus(_activity.getFh().getViewRow(2), 2);
                } else {
                    _gv_list.requestFocusFromTouch();
                    _gv_list.setSelection(_focusObj.getX() - 1);
                    return false;
                }
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                if (_activity.getFh().nextView(_focusObj.getX() - 1, _focusObj.getY()) != null) {
                    _activity.getFh().curFocus();
                }
                break;
        }
        return true;
    }

    public void loadRight(boolean isPage) {
        // A page request is dropped while any load runs; a full reload (isPage true) is always
        // queued.
        if (!isPage && _is_load) return; //加载更多不读取，  重新加载必须读取
        Common.getInstance().getSingleThreadPools().execute(new LoadRightThread(this, isPage));
    }

    /**
     * mIsPage is passed unchanged to loadList; as with LoadFilterThread, if the fragment has been
     * collected the task does nothing.
     */
    static class LoadRightThread extends Thread {
        WeakReference<FragmentCommon> mWeakReference;
        boolean mIsPage = false;

        public LoadRightThread(FragmentCommon fragment, boolean page) {
            this.mWeakReference = new WeakReference<FragmentCommon>(fragment);
            mIsPage = page;
        }

        @Override
        public void run() {
            FragmentCommon fragment = mWeakReference.get();
            if (fragment != null) fragment.loadList(mIsPage);
        }
    }

    /**
     * 加载右侧列表
     *
     * @param isPage true 重新加载第一页，false 加载更多
     */
    public void loadList(boolean isPage) {
        boolean isFilter = false;
        try {
            // A full reload resets the offset and the grid's stored rows; a page load returns
            // early while another load runs or once all _page_cnt items are loaded. Those returns
            // still pass through finally, which clears _is_load and hides the loading indicator.
            if (isPage) {
                _page_right = 0;
                _activity.getFh().refreshMap(0, 3);
                _activity.getFh().setViewRow(3, 0);
            } else {        //如果不是重新加载，判断是否正在加载或已加载全部，是则直接返回
                if (_is_load) return;
                if (_page_right >= _page_cnt) return;
                _is_load = true;
            }

            if (_activity._iv_app_init.getVisibility() == View.GONE) _activity.showLoading();

            StringBuilder sbUrl = new StringBuilder();
            // Any left entry other than index 0, or any filter array not yet built, uses the
            // static per-type file; only the filter entry, with all four arrays ready, builds a
            // query. Example: _gid 1, selected tid 5 and 100 items loaded give
            // …/_datastatic/videotype/1/5/100.json.
            if (_activity.getFh().getViewRow(2) != 0 || _filter_data_type == null || _filter_data_area == null || _filter_data_order == null || _filter_data_year == null) {
                int index_left = _activity.getFh().getViewRow(2);
                JSONObject joCur = _lv_data.getJSONObject(index_left);
                int tid = joCur.getInt("tid");
                sbUrl.append(Common._url_static_resource);
                sbUrl.append("/_datastatic/videotype/");
                sbUrl.append(_gid);
                sbUrl.append("/");
                sbUrl.append(tid);
                sbUrl.append("/");
                sbUrl.append(_page_right);
                sbUrl.append(".json");
            } else {    //筛选
                // Each filter row's remembered index picks its entry, and that entry's tid goes
                // into the query; i is the item offset and n asks for 100 items, and _area_name is
                // URL-encoded as UTF-8 before it is appended.
                isFilter = true;
                int filterType = _activity.getFh().getViewRow(6);
                JSONObject joFilterType = _filter_data_type.getJSONObject(filterType);
                int filterTypeID = joFilterType.getInt("tid");

                int filterArea = _activity.getFh().getViewRow(5);
                JSONObject joFilterArea = _filter_data_area.getJSONObject(filterArea);
                int filterAreaID = joFilterArea.getInt("tid");

                int filterOrder = _activity.getFh().getViewRow(4);
                JSONObject jsFilterOrder = _filter_data_order.getJSONObject(filterOrder);
                String filterOrderID = jsFilterOrder.getString("tid");

                int filterYear = _activity.getFh().getViewRow(7);
                JSONObject joFilterYear = _filter_data_year.getJSONObject(filterYear);
                int filterYearID = joFilterYear.getInt("tid");

                sbUrl.append("http://video.example/IFS/DataGet/VideoData.aspx");
                sbUrl.append("?t=getdata&vg=");
                sbUrl.append(_gid);
                sbUrl.append("&tya=");
                sbUrl.append(filterAreaID);
                sbUrl.append("&tyi=");
                sbUrl.append(filterTypeID);
                sbUrl.append("&i=");
                sbUrl.append(_page_right);
                sbUrl.append("&n=");
                sbUrl.append(100);
                sbUrl.append("&od=");
                sbUrl.append(filterOrderID);
                sbUrl.append("&year=");
                sbUrl.append(filterYearID);
                sbUrl.append("&area=");
                sbUrl.append(URLEncoder.encode(Common._area_name, "utf-8"));
            }

            // isFilter is passed to the activity's request along with the URL; if the result lacks
            // data or total, the catch block shows a failure toast.
            JSONObject result = _activity.getHttpJsonArrayTotal(sbUrl.toString(), isFilter);
            if (isPage) {
                // A full reload replaces the grid array, and rightShow later rebuilds the adapter
                // over it on the main thread.
                _gv_data = new CustomerJSONArray();
                _gv_data.putJsonAarray(result.getJSONArray("data"));
                _page_right = _gv_data.length();
                _page_cnt = result.getInt("total");

                _handler.sendEmptyMessage(_handler_right);
            } else {
                _page_cnt = result.getInt("total");
                // The page is appended on the main thread, in rightPage, where the grid reads it.
                JSONArray page = result.getJSONArray("data");
                // The offset advances by the page size right away, so the next request starts
                // after this page even before rightPage appends it.
                _page_right += page.length();

                _handler.obtainMessage(_handler_right_page, page).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
            _activity.toast("加载数据失败");
        } finally {
            _is_load = false;
            _activity.dimssLoading();
        }
    }

    /**
     * 确认键，点击当前焦点视图
     */
    public boolean center() {
        // Enter clicks whichever view the focus helper reports as current; for example, clicking
        // the filter entry opens showFilter.
        View view = (View) _activity.getFh().getCurView();
        if (view != null) view.performClick();
        return true;
    }

    /**
     * 返回事件
     *
     * @return
     */
    public boolean back() {
        // While the filter panel is shown, back only hides it and focuses the filter entry at left
        // index 0.
        if (_rl_filter.getVisibility() == View.VISIBLE) {
            _rl_filter.setVisibility(View.GONE);        //隐藏过滤排序
            _index_focus = 2;
            _activity.getFh().nextFocus(0, 2);
        } else {
            FocusHelper.FocusObj _focusObj = _activity.getFh().getCurIndex();
            switch (_focusObj.getY()) {
                case 2:
                    _index_focus = 2;
                    _activity.getFh().nextFocus(_activity.getFh().getViewRow(1), 1);
                    break;
                case 3:
                    // Far down the grid (stored index above 50), back scrolls to the first item;
                    // nearer the top, it leaves for row 1. Other rows return false.
                    if (_activity.getFh().getViewRow(3) > 50) {
                        _gv_list.requestFocusFromTouch();
                        _gv_list.setSelection(0);
                    } else {
                        _index_focus = 3;
                        _activity.getFh().nextFocus(_activity.getFh().getViewRow(1), 1);
                    }
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    /**
     * 点击进入筛选事件
     */
    public void showFilter() {
        //加载ll控件
        _rl_filter.setVisibility(View.VISIBLE);
        // Focus goes to the order row at its remembered index; if no button exists there, the
        // other rows are left unmarked.
        if (_activity.getFh().nextView(_activity.getFh().getViewRow(4), 4) == null) return;
        //初始化焦点默认值
        _activity.getFh().curFocus();
        // Area, type and year show their current choices as selected, because focus is only in the
        // order row.
        _activity.getView(_activity.getFh().getViewRow(5), 5).fireSelect();
        _activity.getView(_activity.getFh().getViewRow(6), 6).fireSelect();
        _activity.getView(_activity.getFh().getViewRow(7), 7).fireSelect();
    }

    /**
     * Rebuilds one filter row from scratch, with one button per entry labelled by its tname; each
     * button gets its own FilterBtnFocus carrying row y.
     */
    public void setFilterBtn(LinearLayout ll, JSONArray filterData, int y) {
        LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ll.removeAllViews();
        for (int index = 0; index < filterData.length(); index++) {
            CustomerTextView btnArea = (CustomerTextView) inflater.inflate(R.layout.textview_filter_value, null);
            try {
                btnArea.setText(filterData.getJSONObject(index).getString("tname"));
                ll.addView(btnArea);
                btnArea.setOnSelectInterface(new FilterBtnFocus(y, ll));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 自定义过滤按钮焦点事件
     */
    class FilterBtnFocus implements OnTextViewSelectInterface {
        /**
         * _y is the focus row this button belongs to; _parent is its LinearLayout, whose parent
         * must be a HorizontalScrollView for the cast in OnFocus.
         */
        private int _y;
        private LinearLayout _parent;

        public FilterBtnFocus(int y, LinearLayout parent) {
            _y = y;
            _parent = parent;
        }

        /**
         * Selected marks a row's current choice by text color, while focus is shown by the
         * background.
         */
        @Override
        public void OnSelect(View view) {
            ((TextView) view).setTextColor(getResources().getColor(R.color.onselect));
        }

        @Override
        public void OnUnSelect(View view) {
            ((TextView) view).setTextColor(getResources().getColor(R.color.fff));
        }

        @Override
        public void OnFocus(View view) {
            view.setBackgroundResource(R.color.leftbg33);
            OnSelectFireInterface btn = (OnSelectFireInterface) view;
            // A focused button drops its selected color while it holds focus.
            btn.fireUnSelect();

            FocusHelper.FocusObj prvIndex = _activity.getFh().getPrvIndex();
            HorizontalScrollView hs = ((HorizontalScrollView) _parent.getParent());
            // Scrolls so that the button's right edge sits at the middle of the scroller. Example:
            // a right edge at 900 in a scroller 1000 wide scrolls to x 400.
            hs.smoothScrollTo(view.getRight() - hs.getWidth() / 2, 0);
            // Only moves within the same row change the choice. The first move starts the
            // countdown message; later moves just reset the count to 600, so the grid reloads
            // about 600 ms after the last move.
            if (prvIndex.getY() == _y) { //同一行内移动时延时加载
                if (_time_load <= 0) {
                    _time_load = 600;
                    _handler.sendEmptyMessage(_handler_right_lazy);
                } else {
                    _time_load = 600;
                }
            }
        }

        @Override
        public void OnUnFocus(View view) {
            view.setBackgroundResource(0);
            FocusHelper.FocusObj cur = _activity.getFh().getCurIndex();
            OnSelectFireInterface otfsi = (OnSelectFireInterface) view;
            // If focus stays in this row, the button is no longer the choice and is unselected; if
            // focus left the row, it stays marked as the chosen value.
            if (cur.getY() == _y) {
                otfsi.fireUnSelect();
            } else {
                otfsi.fireSelect();
            }
        }
    }

    /**
     * 初始化tab列表数据
     */
    public void leftShow() {
        // Clears and rebuilds the left list from _lv_data, then registers its size as row 2.
        _ll_left.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int index = 0; index < _lv_data.length(); index++) {
            CustomerTextView tview = (CustomerTextView) inflater.inflate(R.layout.item_common_left, _ll_left, false);
            try {
                tview.setText(_lv_data.getJSONObject(index).getString("tname"));
                _ll_left.addView(tview);
                final int finalIndex = index;
                tview.setOnSelectInterface(new OnTextViewSelectInterface() {
                    @Override
                    public void OnSelect(View vi) {
                        TextView v = (TextView) vi;
                        v.setBackgroundResource(0);
                        v.setTextColor(_activity.getResources().getColor(R.color.onselect));
                    }

                    @Override
                    public void OnUnSelect(View v) {
                        TextView btn = (TextView) v;
                        btn.setTextColor(_activity.getResources().getColor(R.color.ft_e2));
                    }

                    @Override
                    public void OnFocus(View view) {
                        TextView v = (TextView) view;
                        // getView(finalIndex, 2) is this same entry, so its selected style is
                        // removed while it has focus.
                        OnSelectFireInterface vb = getView(finalIndex, 2);
                        if (vb != null) vb.fireUnSelect();  //取消选中状态
                        v.setBackgroundResource(R.color.leftbg33);      //焦点背景
                        v.setTextColor(getResources().getColor(R.color.fff));  //左侧文字色彩
                        v.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));    //左侧文字加粗
                        // Scrolls so that about five entries stay visible above the focused one.
                        // Example: top 600 and height 60 scroll to 300.
                        _sv_left.smoothScrollTo(0, view.getTop() + view.getHeight() * 5 * -1);
                        try {
                            int tid = _lv_data.getJSONObject(finalIndex).getInt("tid");
                            // The filter entry (tid -1) is treated like the all entry.
                            if (tid < 0) tid = 0;
                            // Focusing a new index clears the grid's stored positions and starts
                            // or extends the same 600 ms lazy reload used by the filter buttons.
                            if (tid > -1 && finalIndex != _index_lfet) {
                                _activity.getFh().refreshMap(0, 3);        //切换时候清除栏目数据记录位置
                                if (_time_load <= 0) {
                                    _time_load = 600;
                                    _handler.sendEmptyMessage(_handler_right_lazy);
                                } else {
                                    _time_load = 600;
                                }
                            }
                            //初始化筛选条件
                            if (tid == 0) {
                                initFilter();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Updated even when reading the tid failed, so the next focus compares
                        // against this entry.
                        _index_lfet = finalIndex;
                    }

                    @Override
                    public void OnUnFocus(View v) {
                        TextView btn = (TextView) v;
                        btn.setBackgroundResource(0);                                           //还原左侧列表背景
                        btn.setTextColor(getResources().getColor(R.color.ft_e2));     //左侧文字色彩
                        btn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        FocusHelper.FocusObj _focusObj = _activity.getFh().getCurIndex();
                        // When focus leaves the list entirely, the last entry stays marked as the
                        // current category.
                        if (_focusObj.getY() != 2) ((OnSelectFireInterface) v).fireSelect();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Row 2 is sized only after all views are added; the click on child 0, the filter entry,
        // opens the filter panel.
        _activity.getFh().refreshMap(_lv_data.length(), 2);
        View cur = _ll_left.getChildAt(0);
        if (cur != null) {
            cur.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFilter();
                }
            });
        }
        // Index 1 is the all entry; selecting it and calling loadRight(true) is the screen's first
        // grid load, and with fewer than two entries nothing loads.
        OnSelectFireInterface vb = getView(1, 2);
        if (vb != null) {
            _activity.getFh().setViewRow(2, 1);
            vb.fireSelect();
            loadRight(true);
        }
        _sv_left.smoothScrollTo(0, 0);
    }

    /**
     * 加载右侧数据
     */
    public void rightShow() {
        // Builds a new adapter over the freshly replaced _gv_data, sizes row 3 to it and resets
        // row 3 to index 0.
        _rightAdapter = new CommonRightAdapter(_gv_data, getActivity(), 3);
        _gv_list.setAdapter(_rightAdapter);
        _activity.getFh().refreshMap(_gv_data.length(), 3);
        _activity.getFh().setViewRow(3, 0);
    }

    /**
     * Each filter show method sizes its focus row, resets it to index 0 and rebuilds its buttons;
     * the rows are order 4, area 5, type 6 and year 7.
     */
    public void filterAreaShow() {
        _activity.getFh().refreshMap(_filter_data_area.length(), 5);
        _activity.getFh().setViewRow(5, 0);
        setFilterBtn(_ll_filter_area, _filter_data_area, 5);
    }

    /**
     *  加载类型数据
     */
    public void filterTypeShow() {
        _activity.getFh().refreshMap(_filter_data_type.length(), 6);
        _activity.getFh().setViewRow(6, 0);
        setFilterBtn(_ll_filter_type, _filter_data_type, 6);
    }

    /**
     * 加载年数据
     */
    public void filterYearShow() {
        _activity.getFh().refreshMap(_filter_data_year.length(), 7);
        _activity.getFh().setViewRow(7, 0);
        setFilterBtn(_ll_filter_year, _filter_data_year, 7);
    }

    public void filterOrderShow() {
        _activity.getFh().refreshMap(_filter_data_order.length(), 4);
        _activity.getFh().setViewRow(4, 0);
        setFilterBtn(_ll_filter_order, _filter_data_order, 4);
    }

    /**
     * 分页显示
     */
    public void rightPage(JSONArray page) {
        // Runs on the main thread through MyHandler, so the grid's array grows only there; row 3
        // is resized to the new total.
        _gv_data.putJsonAarray(page);
        _rightAdapter.notifyDataSetChanged();
        _activity.getFh().refreshMap(_gv_data.length(), 3); //加载分页，记录长度
    }

    /**
     * 获取选中视图
     *
     * @return
     */
    public OnSelectFireInterface getView(int n, int y) {
        OnSelectFireInterface vb = null;
        switch (y) {
            case 2:         //最左侧
                vb = (OnSelectFireInterface) _ll_left.getChildAt(n);
                break;

            case 3:             //右侧GradView
                // Grid children exist only for visible items, so position n maps to child n minus
                // the first visible position. Example: first visible 10 and n 13 give child 3;
                // off-screen positions give null, as do rows without a case, such as 1.
                int pFirst = _gv_list.getFirstVisiblePosition();
                vb = (OnSelectFireInterface) _gv_list.getChildAt(n - pFirst);
                break;

            case 4:         //顶部排序类型
                vb = (OnSelectFireInterface) _ll_filter_order.getChildAt(n);
                break;

            case 5:         //过滤满条件，地区
                vb = (OnSelectFireInterface) _ll_filter_area.getChildAt(n);
                break;

            case 6:         //过滤满条件，类型
                vb = (OnSelectFireInterface) _ll_filter_type.getChildAt(n);
                break;

            case 7:         //过滤年份
                vb = (OnSelectFireInterface) _ll_filter_year.getChildAt(n);
                break;
        }
        return vb;
    }

    /**
     * 初始化筛选按钮
     */
    public void initFilter() {
        // Each filter row's current button is unselected before its stored index returns to 0; the
        // order matters because getViewRow must still hold the old index when getView reads it.
        _activity.getView(_activity.getFh().getViewRow(4), 4).fireUnSelect();
        _activity.getFh().setViewRow(4, 0);
        _activity.getView(_activity.getFh().getViewRow(5), 5).fireUnSelect();
        _activity.getFh().setViewRow(5, 0);
        _activity.getView(_activity.getFh().getViewRow(6), 6).fireUnSelect();
        _activity.getFh().setViewRow(6, 0);
        _activity.getView(_activity.getFh().getViewRow(7), 7).fireUnSelect();
        _activity.getFh().setViewRow(7, 0);
    }

    /**
     * Runs all the UI work posted by the loader threads; the weak reference makes it skip messages
     * once the fragment is collected.
     */
    static class MyHandler extends Handler {
        WeakReference<FragmentCommon> mWeakReference;

        public MyHandler(FragmentCommon fragment) {
            this.mWeakReference = new WeakReference<FragmentCommon>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FragmentCommon fragment = mWeakReference.get();
            if (fragment == null) return;
            switch (msg.what) {
                case _handler_left:
                    fragment.leftShow();
                    break;

                case _handler_right:
                    fragment.rightShow();
                    break;

                case _handler_right_page:   //处理分页
                    fragment.rightPage((JSONArray) msg.obj);
                    break;

                case _handler_right_lazy:           //倒计时结束后重新加载右侧列表
                    // The countdown ticks every 100 ms: from 600 it goes 500, 400 … 0 over six
                    // ticks, and the tick that finds 0 calls loadRight(true). The reload therefore
                    // comes about 600 ms after the last reset.
                    if (fragment._time_load > 0) {
                        fragment._time_load = fragment._time_load - 100;
                        sendEmptyMessageDelayed(_handler_right_lazy, 100);
                    } else {
                        fragment.loadRight(true);
                    }
                    break;
                case _handler_filter_area:      //地区
                    fragment.filterAreaShow();
                    break;
                case _handler_filter_type:      //类型
                    fragment.filterTypeShow();
                    break;

                case _handler_filter_year:  //年份
                    fragment.filterYearShow();
                    break;
                case _handler_filter_order: //排序
                    fragment.filterOrderShow();
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
