/*
 * Exit confirmation screen: a row of two buttons plus a grid of recommended items loaded from a
 * static Top5.json file. FocusHelper tracks focus as an (x, y) grid, with row 0 for the list and
 * row 1 for the buttons. dispatchKeyEvent moves focus through it, and FocusHelper gets the
 * matching view back through getView. The data loads on a pool thread; MyHandler then builds the
 * adapter on the main thread and updates the list row's size. The exit button stops the P2P
 * streams on a pool thread, then returns to MainActivity and ends the process.
 */
package prinedor.tv.com.sf;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.dolit.p2ptrans.P2PTrans;

import java.lang.ref.WeakReference;

import org.json.JSONArray;

import prinedor.tv.com.sf.View.CustomGridView;
import prinedor.tv.com.sf.View.CustomerTextView;
import prinedor.tv.com.sf.adapter.CommonRightAdapter;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.FocusHelper;
import prinedor.tv.com.sf.common.L;
import prinedor.tv.com.sf.inf.FocusHelperInterface;
import prinedor.tv.com.sf.inf.OnSelectFireInterface;
import prinedor.tv.com.sf.inf.OnTextViewSelectInterface;

public class ExitActivity extends BaseActivity implements FocusHelperInterface {
    public final static int _handler_list = 0;
    public final static int _handler_exit = 1;

    CustomGridView _cgv_list;

    LinearLayout _ll_btns;
    CustomerTextView _ctv_exit;
    CustomerTextView _ctv_seemore;

    private Handler _handler;

    private JSONArray _data_list;

    /**
     * One entry per focus row, indexed by the _focus_ constants. The list row starts at 0 items
     * and the button row at 2; list() later sets row 0 to the loaded length.
     */
    private FocusHelper _fh = new FocusHelper(new int[]{0, 2}, this);

    public final static int _focus_list = 0;
    public final static int _focus_btn = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        initView();
        initData();
        initEvent();
        // initEvent has already focused button 0. Here focus moves to button 1, whose click only
        // closes this screen, so the dialog opens on the choice that does not exit.
        _fh.nextFocus(1, _focus_btn);
    }

    public void initView() {
        _cgv_list = findViewById(R.id.cgv_list);
        _ll_btns = findViewById(R.id.ll_btns);
        _ctv_exit = findViewById(R.id.ctv_exit);
        _ctv_seemore = findViewById(R.id.ctv_seemore);
    }

    public void initData() {
        _handler = new MyHandler(this);
        Common.getInstance().getThreadPools()
                .execute(new MyThread(this));
    }

    public void initEvent() {
        // A transparent selector hides the grid's own highlight, so only FocusHelper-driven focus
        // shows.
        _cgv_list.setSelector(new ColorDrawable(0));
        for (int i = 0; i < _ll_btns.getChildCount(); i++) {
            CustomerTextView ctv = (CustomerTextView) _ll_btns
                    .getChildAt(i);
            ctv.setOnSelectInterface(new OnTextViewSelectInterface() {
                @Override
                public void OnSelect(View v) {
                }

                @Override
                public void OnUnSelect(View v) {
                }

                @Override
                public void OnFocus(View v) {
                    v.startAnimation(Common.getInstance().getSa());
                    v.setBackgroundResource(R.drawable.btn_exit_select_bg);
                }

                @Override
                public void OnUnFocus(View v) {
                    v.clearAnimation();
                    v.setBackgroundResource(R.drawable.btn_exit_bg);
                }

            });
        }
        // Child 0 is the exit button. Stopping the streams and shutting down the P2P server on the
        // given port runs on a pool thread, and only then is the exit message posted.
        _ll_btns.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.getInstance().getThreadPools()
                        .execute(new Runnable() {
                            @Override
                            public void run() {
                                P2PTrans.stopAllStream(SGApplcation
                                        .getInstace().p2pm.serverPort);
                                P2PTrans.shutdown(SGApplcation
                                        .getInstace().p2pm.serverPort);
                                _handler.sendEmptyMessage(_handler_exit);
                            }
                        });
            }
        });
        // Child 1 just closes this screen and leaves the app running.
        _ll_btns.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        _fh.nextFocus(0, _focus_btn);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled, so each press moves focus once. A move off the edge of
        // the grid is consumed and does nothing.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            FocusHelper.FocusObj fo = _fh.getCurIndex();
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    // getRowCount gives the number of items in the current row. On the button row,
                    // pressing right from x = 1 gives x = 2 >= 2, so the key is swallowed.
                    int row = _fh.getRowCount(fo.getY());
                    int x = fo.getX() + 1;
                    if (x >= row) {
                        return true;
                    }
                    _fh.nextFocus(x, fo.getY());
                }
                break;
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    int x = fo.getX() - 1;
                    if (x < 0) {
                        return true;
                    }
                    _fh.nextFocus(x, fo.getY());
                }
                break;
                case KeyEvent.KEYCODE_DPAD_UP: {
                    int y = fo.getY() - 1;
                    if (y < 0) {
                        return true;
                    }
                    // getViewRow picks the column to land on in the target row, because the rows
                    // can differ in length.
                    _fh.nextFocus(_fh.getViewRow(y), y);
                }
                break;
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    int y = fo.getY() + 1;
                    int row = _fh.getRowCount(y);
                    if (y >= row) {
                        return true;
                    }
                    _fh.nextFocus(_fh.getViewRow(y), y);
                }
                break;
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER: {
                    // Clicking the focused view reuses the same listeners as a touch click.
                    View v = (View) _fh.getCurView();
                    if (v != null) {
                        v.performClick();
                    }
                }
                break;
                default:
                    return super.dispatchKeyEvent(event);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Holds the activity weakly, so a queued load does nothing once the screen is gone.
     */
    private static class MyThread implements Runnable {
        WeakReference<ExitActivity> activityRef;
        public MyThread(ExitActivity activity){
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void run() {
            ExitActivity activity = activityRef.get();
            if(activity == null){
                return;
            }
            activity.loadData();
        }
    }

    /**
     * Runs on a pool thread. If the fetch fails, it logs and posts nothing, so the grid stays
     * empty and row 0 keeps its starting size of 0.
     */
    public void loadData() {
        try {
            String recom = Common._url_static_resource + "/_datastatic/Top5.json";
            L.i(recom);
            this._data_list = getHttpJsonArray(recom, false);
            _handler.sendEmptyMessage(_handler_list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings both background results back onto the main thread. A message for a collected activity
     * is ignored.
     */
    private static class MyHandler extends Handler {
        WeakReference<ExitActivity> activityRef;

        public MyHandler(ExitActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ExitActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case _handler_list:
                    activity.list();
                    break;
                case _handler_exit:{
                    activity.handlerExit();
                }
                break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public OnSelectFireInterface getView(int x, int y) {
        OnSelectFireInterface res = null;
        switch (y) {
            case _focus_btn:
                res = (OnSelectFireInterface) _ll_btns.getChildAt(x);
                break;
            case _focus_list:
                res = (OnSelectFireInterface) _cgv_list.getChildAt(x);
                break;
        }
        return res;
    }

    public void handlerExit(){
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity comes to the top and activities
        // above it are removed. The "exit" extra is set to 1 before finish() and System.exit(0)
        // end the process.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("exit", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        System.exit(0);
    }

    public void list() {
        CommonRightAdapter ea = new CommonRightAdapter(this._data_list,
                ExitActivity.this, 0, true);
        _cgv_list.setAdapter(ea);
        // Sets row 0 of the focus map to the number of loaded items, so the arrow keys can reach
        // them.
        _fh.refreshMap(this._data_list.length(), _focus_list);
    }

    @Override
    public FocusHelper getFh() {
        return _fh;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
