/*
 * Shows the rows of a P2P download table as a list of items that can be filtered, started, paused,
 * played and deleted, all driven by the remote-control D-pad. DownLoadP2pHelper holds each
 * download's state and sizes, and SGP2PDownLoad stops streams and reports live progress. _crlMap
 * links each row's tv_p2p_url to its inflated item layout, so broadcasts, button clicks and the
 * refresh loop can redraw one item through refreshItem. A FocusHelper grid maps keys to views: row
 * 0 is the title, row 1 the operation buttons, and row i+2 the buttons of list child i. A Handler
 * message starts an AsyncTask poll, and each poll schedules the next one a second later.
 */
package prinedor.tv.com.sf;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dolit.utils.common.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import prinedor.tv.com.sf.VideoPlay.PPeasyService;
import prinedor.tv.com.sf.View.CustomerImageView;
import prinedor.tv.com.sf.View.CustomerTextView;
import prinedor.tv.com.sf.View.CustomerTitle;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.DownLoadP2pHelper;
import prinedor.tv.com.sf.common.FocusHelper;
import prinedor.tv.com.sf.inf.FocusHelperInterface;
import prinedor.tv.com.sf.inf.OnSelectFireInterface;
import prinedor.tv.com.sf.inf.OnTextViewSelectInterface;
import prinedor.tv.com.sf.p2p.SGP2PDownLoad;

public class DownLoadPPActivity extends BaseActivity implements FocusHelperInterface {

    private ScrollView _sv_list;
    private TextView _tv_disksize;
    private RelativeLayout _rl_operation;
    private LinearLayout _ll_list;
    private CustomerTitle _ct_title;
    private FocusHelper _fh;
    private DownLoadP2pHelper _dlph;
    /**
     * Created and registered only inside the try in onCreate, so it stays null if initView or
     * initEvent throws; onDestroy checks for that before unregistering.
     */
    private DownLoadReceiver _download_receiver;
    public static final String _receiver_download = "prinedor.tv.com.prinedor.downloadReceiver";
    public static final int _focus_title = 0;
    public static final int _focus_operation = 1;
    /**
     * Keyed by tv_p2p_url and rebuilt by every initData; refreshItem throws if its item's key is
     * absent, and the receiver and refresh loop skip keys that are missing.
     */
    public HashMap<String, RelativeLayout> _crlMap = new HashMap<String, RelativeLayout>();
    private Handler _handler;
    public static final int _handler_refresh = 10000;
    /**
     * List filter: -1 shows every row, 1 only rows with down_state 4, and 0 only rows with
     * down_state below 4.
     */
    private int _state_list = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        _dlph = new DownLoadP2pHelper(this);
        // Created on the main thread in onCreate, so refresh messages and the handlerRefresh calls
        // they trigger run on the UI thread.
        _handler = new DDLPAHandler(this);
        try {
            initView();
            initEvent();
            _download_receiver = new DownLoadReceiver();
            IntentFilter receiverFilter = new IntentFilter();
            receiverFilter.addAction(_receiver_download);
            registerReceiver(_download_receiver, receiverFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (_download_receiver != null) {
            unregisterReceiver(_download_receiver);
        }
        _handler.removeMessages(_handler_refresh);
        super.onDestroy();
    }

    public void initView() {
        _tv_disksize = findViewById(R.id.tv_disksize);
        _rl_operation = findViewById(R.id.rl_operation);
        _ll_list = findViewById(R.id.ll_list);
        _ct_title = findViewById(R.id.ct_title);
        _sv_list = findViewById(R.id.sv_list);
        // Seeds the focus grid with two rows whose widths are the title button count and the
        // operation button count; list rows are appended later by initData.
        _fh = new FocusHelper(new int[]{_ct_title.getBtnCount(), _rl_operation.getChildCount()}, this);
        refreshDiskSize();
    }

    public void initData() throws Exception {
        _handler.removeMessages(_handler_refresh);
        // keep the title and operation rows, drop the list rows
        _fh.removeRow(_focus_operation + 1, _fh.getRows() - 1 - 1);
        _ll_list.removeAllViews();
        _crlMap = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        String[] data = null;

        // For any other _state_list the where text stays empty and data stays null, so every row
        // is selected.
        if (_state_list == 1) {
            sb.append("down_state");
            sb.append(" = ? ");
            data = new String[]{String.valueOf(DownLoadP2pHelper._state_finish)};
        } else if (_state_list == 0) {
            sb.append("down_state");
            sb.append(" < ? ");
            data = new String[]{String.valueOf(DownLoadP2pHelper._state_finish)};
        }
        JSONArray ja = _dlph.select(sb.toString(), data, null, " 1000 ");
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < ja.length(); i++) {
            RelativeLayout crl = (RelativeLayout) inflater.inflate(R.layout.item_down, _ll_list, false);
            _ll_list.addView(crl);
            JSONObject jo = ja.getJSONObject(i);
            // The map entry must exist before refreshItem, because refreshItem finds the item's
            // layout by this key.
            _crlMap.put(jo.getString("tv_p2p_url"), crl);
            jo.getInt("down_state");
            refreshItem(jo);
            // One focus row per item, matching getView, which maps row y to list child y - 2, and
            // the delete handler, which removes row childIndex + 2.
            _fh.addRows(2);
        }
        // Starts the progress polling loop; onPostExecute in handlerRefresh keeps it going.
        _handler.sendEmptyMessage(_handler_refresh);
    }

    public void initEvent() {
        // Every operation button except the last gets OnBtnFocus(true), so just moving focus onto
        // a filter button clicks it and reloads the list; the last button acts only on Enter.
        for (int i = 0; i < _rl_operation.getChildCount(); i++) {
            CustomerTextView ctv = (CustomerTextView) _rl_operation.getChildAt(i);
            if (i == _rl_operation.getChildCount() - 1) {
                ctv.setOnSelectInterface(new OnBtnFocus(false));
            } else {
                ctv.setOnSelectInterface(new OnBtnFocus(true));
            }
        }
        _rl_operation.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    _state_list = -1;
                    initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        _rl_operation.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    _state_list = 1;
                    initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        _rl_operation.getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    _state_list = 0;
                    initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        _rl_operation.getChildAt(3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Clears through the helper with an empty key, stops the SGP2PDownLoad
                    // instance without a stream id, then rebuilds the list with the current
                    // filter.
                    _dlph.delete("");
                    SGP2PDownLoad.getInstance().stop();
                    initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Focuses the first operation button, which was given OnBtnFocus(true); nothing in
        // onCreate calls initData directly, so the first list load depends on that focus handler's
        // click.
        _fh.nextFocus(0, _focus_operation);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled here; up events and unhandled keys go to the default
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            FocusHelper.FocusObj oj = _fh.getCurIndex();
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    int y = oj.getY() + 1;
                    if (y >= _fh.getRows()) {
                        return true;
                    }
                    // Vertical moves take their column from _fh.getViewRow(y) rather than keeping
                    // the current x, since rows have different widths.
                    _fh.nextFocus(_fh.getViewRow(y), y);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    y = oj.getY() - 1;
                    if (y < 0) {
                        return true;
                    }
                    _fh.nextFocus(_fh.getViewRow(y), y);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    int x = oj.getX() - 1;
                    if (x < 0) {
                        return true;
                    }
                    _fh.nextFocus(x, oj.getY());
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    x = oj.getX() + 1;
                    // Each row has its own width: a move right from the last button in a row is
                    // consumed and does nothing.
                    if (x >= _fh.getRowCount(oj.getY())) {
                        return true;
                    }
                    _fh.nextFocus(x, oj.getY());
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    View cv = (View) _fh.getCurView();
                    if (cv != null) {
                        cv.performClick();
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Back from any list row jumps to the operation row; only from the title or
                    // operation row does it close the activity.
                    if (oj.getY() > _focus_operation) {
                        _fh.nextFocus(_fh.getViewRow(_focus_operation), _focus_operation);
                    } else {
                        finish();
                    }
                    return true;
                default:
                    return super.dispatchKeyEvent(event);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public OnSelectFireInterface getView(int x, int y) {
        OnSelectFireInterface otsfi = null;
        // Returns null when x or y has no view, for example when x is past the buttons of a list
        // item or y is past the last list child.
        switch (y) {
            case _focus_title:
                otsfi = (OnSelectFireInterface) _ct_title.getBtn(x);
                break;
            case _focus_operation:
                otsfi = (OnSelectFireInterface) _rl_operation.getChildAt(x);
                break;
            default:
                // list rows start after the title and operation rows
                y = y - _focus_operation - 1;
                // Rows can go stale against the list after deletes, so the child index is
                // range-checked before use.
                if (y > -1 && y < _ll_list.getChildCount()) {
                    RelativeLayout crl = (RelativeLayout) _ll_list.getChildAt(y);
                    LinearLayout ll_btns = crl.findViewById(R.id.ll_btns);
                    if (x < ll_btns.getChildCount()) {
                        return (OnSelectFireInterface) ll_btns.getChildAt(x);
                    }
                }
        }
        return otsfi;
    }

    public void refreshItem(final JSONObject item) throws Exception {
        // Item layouts are reused by key, so this can be called again for the same item whenever
        // its state changes.
        RelativeLayout crl = _crlMap.get(item.getString("tv_p2p_url"));
        TextView tv_name = crl.findViewById(R.id.tv_name);
        TextView tv_subname = crl.findViewById(R.id.tv_subname);
        TextView tv_down_speed = crl.findViewById(R.id.tv_down_speed);
        ProgressBar pb_down = crl.findViewById(R.id.pb_down);
        CustomerImageView civ_run = crl.findViewById(R.id.civ_run);
        CustomerImageView civ_del = crl.findViewById(R.id.civ_del);
        tv_name.setText(item.getString("tvname"));
        tv_subname.setText(item.getString("sub_name"));

        // Each call installs new listeners, replacing the old ones, so the run and delete buttons
        // always act on the latest item object.
        civ_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String url = item.getString("tv_p2p_url");
                    SGP2PDownLoad.getInstance().stop(item.getString("stream_id"));
                    _dlph.delete(url);
                    // The index is read before removeView, because after removal indexOfChild
                    // returns -1 and the focus row to remove could not be found.
                    int childIndex = _ll_list.indexOfChild(_crlMap.get(item.getString("tv_p2p_url")));
                    _ll_list.removeView(_crlMap.get(item.getString("tv_p2p_url")));
                    _crlMap.remove(item.getString("tv_p2p_url"));
                    // List child i owns focus row i + 2, so deleting the first item (index 0)
                    // removes row 2.
                    _fh.removeRow(childIndex + 1 + _focus_operation, 1);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 0: waiting, 1: downloading, 2: paused, 3: stopped with memo, 4: complete
        int downstate = item.getInt("down_state");
        // States 0, 1 and 4 use the running progress style and 2 and 3 the stopped one; only state
        // 4 forces progress to 100, and the others keep whatever the bar showed or the poll sets.
        if (downstate == DownLoadP2pHelper._state_wait || downstate == DownLoadP2pHelper._state_downloading || downstate == DownLoadP2pHelper._state_finish) {
            pb_down.setProgressDrawable(getResources().getDrawable(R.drawable.bg_progress_run));
            if (downstate == DownLoadP2pHelper._state_finish) {
                pb_down.setProgress(100);
            }
        } else {
            pb_down.setProgressDrawable(getResources().getDrawable(R.drawable.bg_progress_stop));
        }
        if (downstate == DownLoadP2pHelper._state_wait || downstate == DownLoadP2pHelper._state_pause || downstate == DownLoadP2pHelper._state_error) {
            civ_run.setImageDrawable(getResources().getDrawable(R.drawable.btn_down_run));
            if (downstate == DownLoadP2pHelper._state_error) {
                tv_down_speed.setText(item.getString("down_memo"));
            } else if (downstate == DownLoadP2pHelper._state_wait) {
                tv_down_speed.setText(getResources().getString(R.string.down_wait));
            } else if (downstate == DownLoadP2pHelper._state_pause) {
                tv_down_speed.setText(formatSpeed(item.getLong("down_recsize"), item.getLong("down_size"), "已暂停"));
            }
            // For waiting, paused or stopped items, the run button starts this item after pausing
            // whichever other row is in state 1.
            civ_run.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Fetches at most one row in state 1, the earliest by cdatetime, and sets
                        // it back to 0 and stops its stream, so this button leaves only one
                        // download in state 1.
                        JSONArray ja = _dlph.select("down_state = ?", new String[]{String.valueOf(DownLoadP2pHelper._state_downloading)}, "cdatetime asc ", "1");
                        if (ja.length() > 0) {
                            JSONObject wjo = ja.getJSONObject(0);
                            if (wjo.getInt("down_state") != DownLoadP2pHelper._state_finish) {
                                wjo.put("down_state", DownLoadP2pHelper._state_wait);
                                _dlph.update(wjo);
                                SGP2PDownLoad.getInstance().stop(wjo.getString("stream_id"));
                            }
                            refreshItem(wjo);
                        }
                        // The item is written as state 1 and redrawn; its stream is not started
                        // here, and the refresh loop only reports progress for rows already in
                        // state 1.
                        item.put("down_state", DownLoadP2pHelper._state_downloading);
                        _dlph.update(item);
                        refreshItem(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (downstate == DownLoadP2pHelper._state_downloading) {
            civ_run.setImageDrawable(getResources().getDrawable(R.drawable.btn_down_stop));
            tv_down_speed.setText(formatSpeed(item.getLong("down_recsize"), item.getLong("down_size"), "下载中"));
            civ_run.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Pause writes state 2 first and then stops the stream, and the redraw
                        // swaps the button back to the run action.
                        item.put("down_state", DownLoadP2pHelper._state_pause);
                        _dlph.update(item);
                        SGP2PDownLoad.getInstance().stop(item.getString("stream_id"));
                        refreshItem(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (downstate == DownLoadP2pHelper._state_finish) {
            civ_run.setImageDrawable(getResources().getDrawable(R.drawable.btn_down_play));
            tv_down_speed.setText(formatSpeed(item.getLong("down_recsize"), item.getLong("down_size"), "已完成"));
            // For completed items the button opens PlayActivity with the item's episode index,
            // resource and tv id; FLAG_ACTIVITY_CLEAR_TOP is set on that intent.
            civ_run.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(DownLoadPPActivity.this, PlayActivity.class);
                        intent.putExtra("_index_ji_down", item.getInt("jiindex"));
                        intent.putExtra("_index_resource_down", item.getInt("resource"));
                        intent.putExtra("id", item.getInt("tvid"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        civ_run.setOnSelectInterface(new OnListBtnFocus());
        civ_del.setOnSelectInterface(new OnListBtnFocus());
    }

    /**
     * Listens for _receiver_download broadcasts whose url extra is either "refresh", which
     * rebuilds the whole list, or a tv_p2p_url to redraw.
     */
    public class DownLoadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String url = intent.getStringExtra("url");
                if (url.equals("refresh")) {
                    initData();
                    return;
                }
                // Broadcasts for downloads not shown under the current filter are ignored.
                RelativeLayout crl = _crlMap.get(url);
                if (crl == null) {
                    return;
                }
                JSONArray ja = _dlph.select("tv_p2p_url = ?", new String[]{url}, null, null);
                if (ja.length() > 0) {
                    JSONObject jo = ja.getJSONObject(0);
                    refreshItem(jo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the polled sizes to the item's row and updates the free-space label. It returns false
     * for completed rows or on an exception, so the caller leaves their views alone, and true
     * otherwise, even when no row matches.
     */
    public boolean handlerUpdateSpeed(final String url, long recsize, long totalLength) {
        try {
            JSONArray ja = _dlph.select("tv_p2p_url = ?", new String[]{url}, null, null);
            if (ja.length() > 0) {
                JSONObject jo = ja.getJSONObject(0);
                // Once a row is in state 4 its stored sizes are no longer overwritten by polls.
                if (jo.getInt("down_state") == DownLoadP2pHelper._state_finish) {
                    return false;
                }
                jo.put("down_size", totalLength);
                jo.put("down_recsize", recsize);
                _dlph.update(jo);
                refreshDiskSize();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds "received/total" from the two storage strings followed by memo, with no separator
     * before memo.
     */
    public String formatSpeed(long recsize, long size, String memo) {
        return PPeasyService.convertStorage(recsize) + "/" + PPeasyService.convertStorage(size) + memo;
    }

    /**
     * Focus styling for the operation buttons; isLoad decides whether gaining focus also clicks
     * the button.
     */
    class OnBtnFocus implements OnTextViewSelectInterface {
        private boolean _isLoad = false;

        public OnBtnFocus(boolean isLoad) {
            _isLoad = isLoad;
        }

        @Override
        public void OnFocus(View view) {
            view.startAnimation(Common.getInstance().getBtnSa());
            // Padding is saved and restored around setBackgroundResource because a new background
            // drawable can replace the view's padding.
            int top = view.getPaddingTop();
            int left = view.getPaddingLeft();
            int right = view.getPaddingRight();
            int bottom = view.getPaddingBottom();
            view.setBackgroundResource(R.drawable.btn_selectbg);
            view.setPadding(left, top, right, bottom);
            if (_isLoad) {
                view.performClick();
            }
        }

        @Override
        public void OnUnFocus(View view) {
            view.clearAnimation();
            int top = view.getPaddingTop();
            int left = view.getPaddingLeft();
            int right = view.getPaddingRight();
            int bottom = view.getPaddingBottom();
            view.setBackgroundResource(R.drawable.btn_bg);
            view.setPadding(left, top, right, bottom);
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
     * Reads the cachepath setting and shows that location's free space, formatted with
     * PPeasyService.convertStorage, in the disksize string.
     */
    public void refreshDiskSize() {
        String caches = PPeasyService.getCfgValue("cachepath");
        _tv_disksize.setText(String.format(getResources().getString(R.string.disksize), PPeasyService.convertStorage(PPeasyService.getAvailableSize(caches))));
    }

    /**
     * Rows in state 1 are read on the calling thread; only the getDownloadInfo calls run in the
     * background, and views and rows are updated in onPostExecute on the UI thread.
     */
    public void handlerRefresh() {
        JSONArray ja = _dlph.select("down_state = ?", new String[]{String.valueOf(DownLoadP2pHelper._state_downloading)}, "", "");
        // the rows shown now, read here on the UI thread that changes the map
        final Set<String> shown = new HashSet<>(_crlMap.keySet());
        AsyncTask<Void, Integer, JSONArray> task = new AsyncTask<Void, Integer, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... voids) {
                try {
                    for (int i = 0; i < ja.length(); i++) {
                        // Only rows currently shown get a downinfo entry, so onPostExecute skips
                        // the others through its has("downinfo") check.
                        if (shown.contains(ja.getJSONObject(i).getString("tv_p2p_url"))) {
                            JSONObject job = SGP2PDownLoad.getInstance().getDownloadInfo(ja.getJSONObject(i).getString("stream_id"));
                            ja.getJSONObject(i).put("downinfo", job);
                        }
                    }
                    return ja;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONArray jsonArray) {
                super.onPostExecute(jsonArray);
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (jsonArray.getJSONObject(i).has("downinfo")) {
                            JSONObject downinfo = jsonArray.getJSONObject(i).getJSONObject("downinfo");
                            // Views are touched only when the info has downloadedBytes and
                            // handlerUpdateSpeed accepted the update, so completed rows keep their
                            // final text.
                            if (downinfo != null && downinfo.has("downloadedBytes")) {
                                if (handlerUpdateSpeed(jsonArray.getJSONObject(i).getString("tv_p2p_url"), downinfo.getLong("downloadedBytes"), downinfo.getLong("totalBytes"))) {
                                    RelativeLayout crl = _crlMap.get(jsonArray.getJSONObject(i).getString("tv_p2p_url"));
                                    // deleted or reloaded since the fetch
                                    if (crl == null) continue;
                                    ProgressBar pb_down = crl.findViewById(R.id.pb_down);
                                    TextView tv_down_speed = crl.findViewById(R.id.tv_down_speed);
                                    pb_down.setProgress(downinfo.getInt("percent"));
                                    long speed = downinfo.getInt("downloadSpeed");
                                    // A negative downloadSpeed is shown as 0; for example -1
                                    // becomes 0 before formatting.
                                    if (speed < 0L) {
                                        speed = 0L;
                                    }
                                    String psec = "(" + Utils.getDisplayFileSize(speed) + "/秒)      下载中";
                                    tv_down_speed.setText(formatSpeed(downinfo.getLong("downloadedBytes"), downinfo.getLong("totalBytes"), psec));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether or not the update above threw, so polling keeps going once a second
                // until the screen is destroyed.
                if (!isDestroyed()) _handler.sendEmptyMessageDelayed(_handler_refresh, 1000);
            }
        };
        task.execute();

    }


    /**
     * Focus styling for the run and delete buttons inside list items: it highlights the item and
     * scrolls it into view.
     */
    class OnListBtnFocus implements OnTextViewSelectInterface {
        ScaleAnimation _sa = null;

        public OnListBtnFocus() {
            // Grows the button from 1x to 1.5x about its centre in 200 ms; fillAfter keeps it
            // enlarged until OnUnFocus clears the animation.
            _sa = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            _sa.setDuration(200);
            _sa.setFillAfter(true);
        }

        @Override
        public void OnFocus(View view) {
            // Three getParent steps climb from the button to the item layout that holds
            // iv_selectbg.
            RelativeLayout crl = (RelativeLayout) view.getParent().getParent().getParent();
            ImageView iv_selectbg = crl.findViewById(R.id.iv_selectbg);
            iv_selectbg.setVisibility(View.VISIBLE);
            view.startAnimation(_sa);
            crl = (RelativeLayout) iv_selectbg.getParent();
            // Scrolls so the item sits about four item heights below the top; with top 1000 and
            // height 100 the target is 600.
            _sv_list.smoothScrollTo(0, crl.getTop() - crl.getHeight() * 4);
        }

        @Override
        public void OnUnFocus(View view) {
            RelativeLayout crl = (RelativeLayout) view.getParent().getParent().getParent();
            ImageView iv_selectbg = crl.findViewById(R.id.iv_selectbg);
            iv_selectbg.setVisibility(View.GONE);
            view.clearAnimation();
        }

        @Override
        public void OnSelect(View view) {
        }

        @Override
        public void OnUnSelect(View view) {
        }
    }

    @Override
    public FocusHelper getFh() {
        return _fh;
    }

    /**
     * Holds the activity only weakly, so queued refresh messages do not keep a destroyed activity
     * reachable.
     */
    static class DDLPAHandler extends Handler {
        private WeakReference<DownLoadPPActivity> _wr;

        public DDLPAHandler(DownLoadPPActivity activity) {
            _wr = new WeakReference<DownLoadPPActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has been collected the message is dropped, which also ends the
            // polling loop.
            DownLoadPPActivity ddla = _wr.get();
            if (ddla == null) {
                return;
            }
            switch (msg.what) {
                case _handler_refresh:
                    ddla.handlerRefresh();
                    break;
            }

        }
    }
}
