/*
 * Shows the entries of one video's addr array in a list and keeps a weather-and-clock line
 * updated. onCreate reads the video id from an extra or a URI query and wires the expiry dialog,
 * then initView sets up the list, starts checkSession and fetches weather on the thread pool.
 * onSessionResult fetches the video JSON on the pool and posts a message. MyHandler then runs the
 * matching handler method on the main thread, which fills the list, title, result text and tip.
 * FocusHelper records the selected row so that getView and the list's own selection agree.
 */
package prinedor.tv.com.sf;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import prinedor.tv.com.sf.View.CustomerRelativeLayout;
import prinedor.tv.com.sf.View.TimeEndDialog;
import prinedor.tv.com.sf.adapter.SearchListAdapter;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.FocusHelper;
import prinedor.tv.com.sf.inf.FocusHelperInterface;
import prinedor.tv.com.sf.inf.OnSelectFireInterface;

/**
 * 搜索结果
 */
public class SearchListActivity extends BaseActivity implements FocusHelperInterface {
    /**
     * Message codes dispatched by MyHandler; pool threads send these instead of touching views
     * themselves.
     */
    public static final int _handler_weather = 0;
    public static final int _handler_list = 1;
    public static final int _handler_endtime = 2;
    public static final int _handler_tip_hide = 3;
    /**
     * Row index of the list inside FocusHelper, whose single row is later sized to the addr count.
     */
    public static final int _focus_list = 0;
    /**
     * Video id to look up; it stays 0 when neither an extra nor the URI supplies one.
     */
    private int _tvid = 0;
    private ListView _lvlist;
    private Handler _handler = new MyHandler(this);
    /**
     * Written by the pool thread in onSessionResult and read on the main thread by handlerList
     * after the _handler_list message.
     */
    private JSONObject _jso_obj;
    private FocusHelper _fh;
    private SearchListAdapter _searchListAdapter;
    private TimeEndDialog _ted;
    private TextView _tv_search_text;
    private TextView _tv_weather;
    private JSONObject _jso_weather;
    private ImageView _iv_tip;
    private SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        Intent intent = getIntent();
        // An exit extra of 1 closes the activity and ends the process before any view is set up.
        if (intent.getIntExtra("exit",0)==1){
            finish();
            System.exit(0);
            return;
        }
        if (intent != null) {
            Uri uriData = intent.getData();
            if (uriData == null) {
                _tvid = intent.getIntExtra("id", 0);
            } else {
                // A URI without a numeric "id" parameter opens id 0, as a missing extra does.
                try {
                    _tvid = Integer.valueOf(uriData.getQueryParameter("id"));
                } catch (NumberFormatException e) {
                    _tvid = 0;
                }
            }
        }
        // One focus row of length 0 until handlerList calls refreshMap with the number of addr
        // entries.
        _fh = new FocusHelper(new int[]{0}, this);
        _ted = new TimeEndDialog(SearchListActivity.this);
        // Declining in the expiry dialog closes both the dialog and this screen; the OK choice
        // does nothing here.
        _ted.setOnDoneLinstener(new TimeEndDialog.OnDoneLinstener() {
            @Override
            public void doOk() {
            }

            @Override
            public void doNo() {
                _ted.dismiss();
                finish();
            }
        });
        initView();
    }

    public void initView() {
        _lvlist = findViewById(R.id.lv_list);
        // A transparent selector leaves the row's own fireFocus highlight as the only visible
        // selection.
        _lvlist.setSelector(new ColorDrawable(Color.TRANSPARENT));
        _tv_search_text = findViewById(R.id.tv_search_text);
        _iv_tip=findViewById(R.id.iv_tip);
        _lvlist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // D-pad selection highlights the row and records it in FocusHelper. The scroll is
                // posted so it runs after the current layout pass and brings the selected row into
                // view.
                if (view != null) {
                    ((CustomerRelativeLayout) view).fireFocus();
                    _fh.nextFocus(position, _focus_list);
                    _lvlist.post(new Runnable() {
                        @Override
                        public void run() {
                            _lvlist.smoothScrollToPosition(position);
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        _lvlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Forwards the click to the row view, so the row's own click listener does the
                // work.
                if (view != null) {
                    view.performClick();
                }
            }
        });
        // The list is fetched only from onSessionResult, not here.
        checkSession();

        _tv_weather = findViewById(R.id.tv_weather);
        // Weather is fetched off the main thread, and the view is updated only through
        // _handler_weather.
        Common.getInstance().getThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                _jso_weather = Common.getInstance().getWeather();
                _handler.sendEmptyMessage(_handler_weather);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A purchase's RESULT_OK means the session was renewed, so the expiry dialog closes and
        // the check runs again.
        if (requestCode == TimeEndDialog._request_time_end && resultCode == RESULT_OK) {
            _ted.dismiss();
            checkSession();
        }
    }

    /**
     * Runs the search fetch on the pool thread. A searchAct value of 1 queries the live endpoint
     * with t=seek; any other value reads a static file, so id 42 gives
     * /_datastatic/videoseek/42.json. Loading is shown before the request and dismissed in
     * finally, whether the request succeeds or throws.
     */
    @Override
    public void onSessionResult() {
        super.onSessionResult();
        Common.getInstance().getThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    showLoading();
                    StringBuilder sb = new StringBuilder();
                    if (Common.getInstance().getAct("searchAct") == 1) {
                        sb.append("http://media.example").append("/IFS/DataGet/VideoData.aspx?t=seek&v=").append(_tvid);
                        _jso_obj = getHttpJsonObj(sb.toString(), true);
                    } else {
                        sb.append(Common._url_static_resource).append("/_datastatic/videoseek/").append(_tvid).append(".json");
                        _jso_obj = getHttpJsonObj(sb.toString(), false);
                    }
                    // Sent only when the fetch did not throw. A fetch that fails with an exception
                    // leaves the list empty and says so.
                    _handler.sendEmptyMessage(_handler_list);
                } catch (Exception e) {
                    e.printStackTrace();
                    toast("加载数据错误");
                }finally {
                    dimssLoading();
                }
            }
        });
    }

    /**
     * Builds one line from showapi_res_body: the current weather, the f1 night and day
     * temperatures, cityInfo c5 and the time as HH:mm. It re-posts itself every 1000 ms so the
     * clock stays current. A null weather object or any missing JSON field stops the updates.
     */
    public void handlerWeather() {
        if (_jso_weather == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("今日")
                    .append(_jso_weather.getJSONObject("showapi_res_body").getJSONObject("now").getString("weather"))
                    .append(_jso_weather.getJSONObject("showapi_res_body").getJSONObject("f1").getString("night_air_temperature"))
                    .append(" ~ ")
                    .append(_jso_weather.getJSONObject("showapi_res_body").getJSONObject("f1").getString("day_air_temperature"))
                    .append("摄氏度 ")
                    .append(_jso_weather.getJSONObject("showapi_res_body").getJSONObject("cityInfo").getString("c5"))
                    .append(Common.dateFormat(new Date(),"HH:mm"));
            _tv_weather.setText(sb.toString());
            _handler.sendEmptyMessageDelayed(_handler_weather,1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs _jso_obj to hold an addr array and a video object with nameStr. It sizes the focus row
     * to the addr count, binds the adapter and selects row 0 after layout, so the first D-pad
     * selection starts at the top.
     */
    public void handlerList() {
        try {
            _fh.refreshMap(_jso_obj.getJSONArray("addr").length(), _focus_list);
            _tv_search_text.setText(_jso_obj.getJSONObject("video").getString("nameStr"));
            _searchListAdapter = new SearchListAdapter(_jso_obj, SearchListActivity.this);
            _lvlist.setAdapter(_searchListAdapter);
            _lvlist.post(new Runnable() {
                @Override
                public void run() {
                    _lvlist.setSelection(0);
                }
            });
            ((TextView)findViewById(R.id.tv_search_result)).setText(Html.fromHtml(String.format(getResources().getString(R.string.searchlistresult),"<font color='#fd5807'>"+_jso_obj.getJSONObject("video").getString("nameStr")+"</font>","<font color='#fd5807'>"+_jso_obj.getJSONArray("addr").length()+"</font>")));
            // The scroll tip appears only with two or more rows, and _handler_tip_hide hides it
            // after 5000 ms.
            if (_searchListAdapter.getCount()>1) {
                _iv_tip.setVisibility(View.VISIBLE);
                _handler.sendEmptyMessageDelayed(_handler_tip_hide,5000);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public FocusHelper getFh() {
        return _fh;
    }

    /**
     * Maps an adapter position to an on-screen child. For example, position 7 with first visible
     * position 5 gives child 2; a position off screen gives null from getChildAt.
     */
    @Override
    public OnSelectFireInterface getView(int x, int y) {
        return (OnSelectFireInterface) _lvlist.getChildAt(x - _lvlist.getFirstVisiblePosition());
    }

    public void handlerTipHide(){
        _iv_tip.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean superDispatchKeyEvent(KeyEvent event) {
        return super.superDispatchKeyEvent(event);
    }

    /**
     * Holds the activity weakly, so queued delayed messages such as the repeating weather update
     * do not keep a finished activity alive. Messages that arrive after it is collected are
     * dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<SearchListActivity> _wr;

        public MyHandler(SearchListActivity activity) {
            _wr = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SearchListActivity sa = _wr.get();
            if (sa == null) {
                return;
            }
            switch (msg.what) {
                case _handler_list:
                    sa.handlerList();
                    break;
                case _handler_endtime:
                    sa._ted.show();
                    break;
                case _handler_weather:
                    sa.handlerWeather();
                    break;
                case _handler_tip_hide:
                    sa.handlerTipHide();
                    break;
            }
        }
    }
}
