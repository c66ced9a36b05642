/*
 * Lets the user report a playback problem by picking one of three options. Each option's text is
 * built once from a string resource and the stream URL passed in the starting intent. A click
 * stores that text in _errstr, then updataErr sends it with the channel id on a thread-pool
 * thread. The response goes through MyHandler back to the main thread, which closes the screen and
 * returns the response as the result. onActivityResult can send the same stored text again.
 */
package prinedor.tv.com.sf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import prinedor.tv.com.sf.common.Common;

public class ErrorActivity extends BaseActivity {

    private RelativeLayout _rl_update_slow;
    private RelativeLayout _rl_noplay;
    private RelativeLayout _rl_gg;

    /**
     * Read from the "tvid" extra, or 0 when it is missing, and sent as the v query parameter.
     */
    private int _tvid = 0;
    /**
     * getStringExtra returns null when the starting intent has no "url" extra.
     */
    private String _url = "";
    /**
     * The text of the last option clicked. The main thread writes it and a pool thread reads it; a
     * later send from onActivityResult reuses it.
     */
    private String _errstr = "";

    private Handler _handler;
    public static final int _handler_finish = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_error);
        Intent intent = getIntent();
        _tvid = intent.getIntExtra("tvid", 0);
        _url = intent.getStringExtra("url");
        initView();
        initEvent();
        // initEvent has already attached BtnFocus, so this first focus also applies the selected
        // background and the animation.
        _rl_update_slow.requestFocus();
        // Created on the main thread, so the finishing message is handled there.
        _handler = new MyHandler(this);
    }

    public void initView() {
        _rl_update_slow = findViewById(R.id.rl_update_slow);
        _rl_gg = findViewById(R.id.rl_gg);
        _rl_noplay = findViewById(R.id.rl_noplay);
    }

    public void initEvent() {
        _rl_update_slow.setOnFocusChangeListener(new BtnFocus());
        _rl_gg.setOnFocusChangeListener(new BtnFocus());
        _rl_noplay.setOnFocusChangeListener(new BtnFocus());

        // The report text is formatted here, once, so each listener keeps the _url value it had at
        // this point.
        _rl_update_slow.setOnClickListener(new BtnClick(
                String.format(getResources()
                        .getString(R.string.err_slow), _url)));
        _rl_gg.setOnClickListener(new BtnClick(
                String.format(getResources()
                        .getString(R.string.err_gg), _url)));
        _rl_noplay.setOnClickListener(new BtnClick(
                String.format(getResources()
                        .getString(R.string.err_noplay), _url)));
    }

    /**
     * Shared by all three options: focus swaps in the selected background and starts the common
     * animation; losing focus restores the plain background and stops it.
     */
    class BtnFocus implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                v.setBackgroundResource(R.drawable.bg_btn_error_select);
                v.startAnimation(Common.getInstance().getSa());
            } else {
                v.setBackgroundResource(R.drawable.bg_btn_error);
                v.clearAnimation();
            }
        }
    }

    class BtnClick implements View.OnClickListener {
        public String m_err = "";

        public BtnClick(String str_err) {
            m_err = str_err;
        }

        @Override
        public void onClick(View v) {
            // Saved in the activity field rather than passed along, so the resend in
            // onActivityResult sends the same text.
            _errstr = m_err;
            Common.getInstance().getThreadPools().execute(new Runnable() {
                @Override
                public void run() {
                    updataErr();
                }
            });
        }
    }

    /**
     * Blocks on the network, so callers run it on the pool thread. The text is URL-encoded as
     * UTF-8, so a space becomes "+". On any exception it logs, shows a toast and posts nothing, so
     * the screen stays open.
     */
    public void updataErr() {
        try {
            String cmdStr = "http://sg.example/IFS/DataGet/ErrRep.ashx?v=" + _tvid + "&e="
                    + URLEncoder.encode(_errstr,"UTF-8");
            String jsonStr = getHttpJsonString(cmdStr, true);
            Message msg = Message.obtain();
            msg.what = _handler_finish;
            msg.obj = jsonStr;
            _handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            toast(e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only for request code 2001 with returned data, and resends only when "backString"
        // is "user_load_ok".
        if (requestCode == 2001 && data != null) {
            String ret = data.getStringExtra("backString");
            if(ret.equals("user_load_ok")){
                // off the main thread, as the first send
                Common.getInstance().getThreadPools().execute(new Runnable() {
                    @Override
                    public void run() {
                        updataErr();
                    }
                });
            }
        }
    }

    /**
     * Returns result code 1 with the server response under "res", then closes through the normal
     * finish().
     */
    public void finish(String msg){
        Intent intent=new Intent();
        intent.putExtra("res", msg);
        setResult(1, intent);
        finish();
    }

    /**
     * Holds the activity weakly, so a queued message does not keep a closed screen alive. Messages
     * that arrive after the activity is collected are dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<ErrorActivity> activityRef;
        public MyHandler(ErrorActivity activity){
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            ErrorActivity activity = activityRef.get();
            if(activity == null){
                return;
            }
            switch (msg.what) {
                case _handler_finish:
                    // String.valueOf turns a null response into the text "null" instead of
                    // throwing.
                    activity.finish(String.valueOf(msg.obj));
                    break;
                default:
            }
        }
    }
}
