/*
 * Shows a grid of videos for one performer name below a title bar of buttons, driven by the remote
 * control. onCreate reads the name; initView finds the views; initData builds a two-row
 * FocusHelper and a handler and starts loadData; initEvent copies grid selection into FocusHelper.
 * loadData fetches up to 100 matches on the thread pool and posts _handler_list, whose handler
 * binds the adapter and focuses the first item before the next draw. dispatchKeyEvent moves focus
 * between the title row and the grid and leaves movement inside the grid to the grid itself.
 */
package prinedor.tv.com.sf;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.TextView;

import java.net.URLEncoder;

import org.json.JSONObject;

import prinedor.tv.com.sf.View.CustomGridView;
import prinedor.tv.com.sf.View.CustomerTitle;
import prinedor.tv.com.sf.adapter.CommonRightAdapter;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.CustomerJSONArray;
import prinedor.tv.com.sf.common.FocusHelper;
import prinedor.tv.com.sf.common.L;
import prinedor.tv.com.sf.inf.FocusHelperInterface;
import prinedor.tv.com.sf.inf.OnSelectFireInterface;

public class SearchStarActivity extends BaseActivity implements FocusHelperInterface {
    /**
     * Focus rows: 0 holds the title buttons and 1 holds the grid items.
     */
    private static final int _focus_title = 0;
    private static final int _focus_list = 1;
    protected static final int _handler_list = 0;
    private CustomerTitle _ct_title;
    private CustomGridView _cgv_list;
    private TextView _tv_title;
    private FocusHelper _fh;
    private CommonRightAdapter _searchAdapter;
    protected Handler _handler;
    private String _star_name = "";
    /**
     * Both are written on the pool thread; _page_cnt keeps the total reported with the data.
     */
    protected CustomerJSONArray _data_list;
    protected int _page_cnt=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_star);
        _star_name = getIntent().getStringExtra("name");
        initView();
        initData();
        initEvent();
    }

    public void initView() {
        _ct_title = findViewById(R.id.ct_title);
        _tv_title = findViewById(R.id.tv_title);
        _cgv_list = findViewById(R.id.cgv_list);
        _cgv_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    public void initData() {
        // The title row is sized from the button count; the grid row starts at 0 and is resized to
        // the data length once the data loads.
        _fh = new FocusHelper(new int[]{_ct_title.getBtnCount(), 0}, this);
        _handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == _handler_list) {
                    _searchAdapter = new CommonRightAdapter(_data_list, SearchStarActivity.this,_focus_list, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    _cgv_list.setAdapter(_searchAdapter);
                    _fh.refreshMap(_data_list.length(), _focus_list);
                    // Waits for the grid's next draw, when its children exist, to focus item 0.
                    // The listener removes itself so this runs once, and returning false skips
                    // that frame.
                    _cgv_list.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            L.i("OnPreDraw()");
                            _fh.setViewRow(_focus_list, 0);
                            _fh.nextFocus(0, _focus_list);
                            _cgv_list.getViewTreeObserver().removeOnPreDrawListener(this);
                            return false;
                        }
                    });
                }
                super.handleMessage(msg);
            }
        };
        loadData(false);
        _tv_title.setText(String.format(getResources().getString(R.string.searchstar), _star_name));
    }


    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled here; all other actions go to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            FocusHelper.FocusObj fo = _fh.getCurIndex();
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Right is consumed at the end of a row. In the grid, the grid takes focus and
                    // moves itself.
                    int xIndex = fo.getX() + 1;
                    if (xIndex >= _fh.getRowCount(fo.getY())) {
                        return true;
                    }
                    switch (fo.getY()) {
                        case _focus_title:
                            _fh.nextFocus(xIndex, _focus_title);
                            break;
                        case _focus_list:
                            _cgv_list.requestFocusFromTouch();
                            return super.dispatchKeyEvent(event);
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    int yUpIndex = fo.getY();
                    switch (yUpIndex) {
                        case _focus_title:
                            break;
                        case _focus_list:
                            // Items 0 to 5 treat Up as leaving the grid for the title button
                            // remembered by getViewRow. For example, item 3 goes to the title,
                            // while item 8 moves up within the grid.
                            if ((fo.getX() - 6) < 0) {
                                _fh.nextFocus(_fh.getViewRow(_focus_title), _focus_title);
                            } else {
                                _cgv_list.requestFocusFromTouch();
                                return super.dispatchKeyEvent(event);
                            }
                            break;
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    int yDownIndex = fo.getY();
                    switch (yDownIndex) {
                        case _focus_title:
                        {
                            // Down from the title returns to the grid item last remembered for the
                            // list row.
                            _fh.nextFocus(_fh.getViewRow(_focus_list), _focus_list);
                        }
                        break;
                        case _focus_list:
                            _cgv_list.requestFocusFromTouch();
                            return super.dispatchKeyEvent(event);
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left at index 0 is consumed, so focus never leaves the row to the left.
                    int _xLeftIndex = fo.getX() - 1;
                    if (_xLeftIndex < 0) {
                        return true;
                    }
                    int _yLeftIndex = fo.getY();
                    switch (_yLeftIndex) {
                        case _focus_title:
                            _fh.nextFocus(_xLeftIndex, fo.getY());
                            break;
                        case _focus_list:
                            _cgv_list.requestFocusFromTouch();
                            return super.dispatchKeyEvent(event);
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Enter and center both click whatever view FocusHelper reports as current.
                    View view = (View) _fh.getCurView();
                    if (view != null) {
                        view.performClick();
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    break;
                default:
                    return super.dispatchKeyEvent(event);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Title positions map straight to buttons. Grid positions become visible child indexes; for
     * example, item 14 with first visible item 12 is child 2.
     */
    @Override
    public OnSelectFireInterface getView(int x, int y) {
        OnSelectFireInterface of = null;
        switch (y) {
            case _focus_title:
                of = (OnSelectFireInterface) _ct_title.getBtn(x);
                break;
            case _focus_list:
                of = (OnSelectFireInterface) _cgv_list.getChildAt(x - _cgv_list.getFirstVisiblePosition());
                break;
        }
        return of;
    }

    /**
     * A new name reuses this instance: initData replaces FocusHelper and the handler, loads again
     * and resets the title text.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        _star_name = intent.getStringExtra("name");
        initData();
    }

    @Override
    public FocusHelper getFh() {
        return _fh;
    }

    /**
     * Selection changes made by the grid's own key handling are copied into FocusHelper, so later
     * Up and Down checks read the right index.
     */
    public void initEvent() {
        _cgv_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    _fh.nextFocus(position, _focus_list);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 加载数据
     */
    public void loadData(final boolean isAdd) {
        // The name and area are UTF-8 URL-encoded before they go into the query. Any failure shows
        // its message as a toast, and loading is dismissed in finally.
        Common.getInstance().getThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    showLoading();
                    String _star = URLEncoder.encode(_star_name,"UTF-8");
                    String area = URLEncoder.encode(Common._area_name,"utf-8");
                    JSONObject jso = getHttpJsonArrayTotal("http://media.example/IFS/DataGet/VideoData.aspx?t=getdata&vg=0&tya=0&tyi=0&i=0&n=100&od=new&year=0&searchType=yanyuan&search="+_star+"&area="+area, true);
                    // Each load builds a fresh array, so earlier results are replaced rather than
                    // appended.
                    _data_list = new CustomerJSONArray();
                    _data_list.putJsonAarray(jso.getJSONArray("data"));
                    _page_cnt = jso.getInt("total");
                    _handler.sendEmptyMessage(_handler_list);
                } catch (Exception e) {
                    toast(e.getMessage());
                    e.printStackTrace();
                }finally {
                    dimssLoading();
                }
            }
        });
    }
}
