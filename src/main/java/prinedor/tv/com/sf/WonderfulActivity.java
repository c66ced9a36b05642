/*
 * Shows a list whose rows come from a JSON array, and drives a FocusHelper cursor over it with
 * remote-control keys, where y is the list row and x the item in that row. The data is fetched on
 * a pooled worker thread, and a Handler then brings control back to the main thread, where list()
 * builds the FocusHelper and adapter and focuses item 0 of row 0. Each key press reads the current
 * position from the FocusHelper and then moves it, selects a list row, or, in rows with more than
 * five items, calls moveImg on the row. The activity also answers the FocusHelper's lookups for
 * the item view at a position.
 */
package prinedor.tv.com.sf;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import android.widget.AdapterView;
import android.widget.ListView;

import java.lang.ref.WeakReference;

import org.json.JSONArray;

import prinedor.tv.com.sf.View.WonderfulRelativeLayout;
import prinedor.tv.com.sf.adapter.WonderfulAdapter;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.FocusHelper;
import prinedor.tv.com.sf.inf.FocusHelperInterface;
import prinedor.tv.com.sf.inf.OnSelectFireInterface;

/**
 * 直播间列表：每行一个分类的直播间，焦点所在直播间的地址记在 _tvid
 */
public class WonderfulActivity extends BaseActivity implements FocusHelperInterface {
    /**
     * The `what` code that tells the handler the data has arrived.
     */
    public static final int _handler_list = 0;
    public String _tvid;
    /**
     * Created in list(), so it stays null until the data arrives; dispatchKeyEvent passes keys
     * straight through while it is null.
     */
    public FocusHelper _fh;
    public JSONArray _data_list;
    public ListView _lv_list;
    private Handler _handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wonderful);
        _lv_list = findViewById(R.id.lv_list);
        // A transparent selector hides the list's own highlight, so only the item views show
        // focus.
        _lv_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
        _lv_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                // When a row is selected, focus moves into it: column 1 in rows with more than
                // five items, otherwise column 0. Null views and rows with no items are skipped.
                if (view != null && ((WonderfulRelativeLayout) view).getImgCount() > 0) {
                    int xx = ((WonderfulRelativeLayout) view).getImgCount() > 5 ? 1 : 0;
                    _fh.nextFocus(xx, index);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Must be assigned before the background task starts, because loadList posts to it.
        _handler = new MyHandler(this);
        Common.getInstance().getThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                loadList();
            }
        });
    }

    /**
     * Holds the activity weakly, so a message delivered after the activity is gone does nothing.
     * Created on the main thread, so it handles messages there.
     */
    private static class MyHandler extends Handler {
        WeakReference<WonderfulActivity> mWeakReference;

        public MyHandler(WonderfulActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WonderfulActivity wa = mWeakReference.get();
            if (wa != null && msg.what == _handler_list) {
                // Runs on the main thread, where the ListView may be touched.
                wa.list();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Runs on a worker thread: fetches the array and then posts to the handler, so list() runs on
     * the main thread. On failure no message is sent and _fh stays null; dimssLoading runs in both
     * cases.
     */
    public void loadList() {
        showLoading();
        try {
            _data_list = getHttpJsonArray(Common._url_static_resource + "/_datastatic/live/rooms.json", false);
            _handler.sendEmptyMessage(_handler_list);
        } catch (Exception ex) {
            toast(ex.getMessage());
            ex.printStackTrace();
        } finally {
            dimssLoading();
        }
    }

    public void list() {
        _fh = new FocusHelper(new int[_data_list.length()], this);
        _lv_list.setAdapter(new WonderfulAdapter(_data_list, this));
        // Makes the list take focus even in touch mode.
        _lv_list.requestFocusFromTouch();
        _fh.nextFocus(0, 0);
    }

    /** 行 y 的直播间条 */
    private WonderfulRelativeLayout row(int y) {
        // The ListView has children only for visible rows, so the adapter position is offset by
        // the first visible position; a row that is off screen gives null.
        return (WonderfulRelativeLayout) _lv_list.getChildAt(y - _lv_list.getFirstVisiblePosition());
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled here, and only after list() has run; everything else
        // gets the default handling.
        if (event.getAction() != KeyEvent.ACTION_DOWN || _fh == null) {
            return super.dispatchKeyEvent(event);
        }
        FocusHelper.FocusObj focusObj = _fh.getCurIndex();
        WonderfulRelativeLayout rl = row(focusObj.getY());
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Enter and the centre key click the focused item's view; the key is consumed even
                // when there is no view.
                View view = (View) _fh.getCurView();
                if (view != null) {
                    view.performClick();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
                // From row 2, DOWN gives 3 and UP gives 1. Outside 0 to getRows()-1 the key is
                // swallowed and focus stays put. Otherwise the list selects the row, its
                // item-selected listener moves focus, and the event also goes on to default
                // dispatch.
                int y = focusObj.getY() + (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1);
                if (y < 0 || y >= _fh.getRows()) {
                    return true;
                }
                _lv_list.setSelection(y);
                return super.dispatchKeyEvent(event);
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // 超过5个直播间时循环滚动，焦点停在第2个
                if (focusObj.getX() > 0 && rl.getImgCount() > 5) {
                    // The focus effect comes off index 1 before moveImg and goes onto whatever
                    // sits at index 1 afterwards; the FocusHelper position does not change.
                    rl.getImg(1).fireUnFocus();
                    rl.moveImg(rl.getImgCount() - 1, 0);
                    rl.getImg(1).fireFocus();
                } else if (focusObj.getX() > 0) {
                    // With five or fewer items, focus steps one column left and stops at column 0.
                    _fh.nextFocus(focusObj.getX() - 1, focusObj.getY());
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // The mirror of LEFT: moveImg is called with the two indices swapped.
                if (focusObj.getX() > 0 && rl.getImgCount() > 5) {
                    rl.getImg(1).fireUnFocus();
                    rl.moveImg(0, rl.getImgCount() - 1);
                    rl.getImg(1).fireFocus();
                } else if (focusObj.getX() + 1 < _fh.getRowCount(focusObj.getY())) {
                    // Steps right only while the next column exists in this row, going by the
                    // FocusHelper's count for it.
                    _fh.nextFocus(focusObj.getX() + 1, focusObj.getY());
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public OnSelectFireInterface getView(int x, int y) {
        WonderfulRelativeLayout rl = row(y);
        return rl == null ? null : rl.getImg(x);
    }

    @Override
    public FocusHelper getFh() {
        return _fh;
    }
}
