/*
 * Title bar that gives six buttons a focus look, opens a screen or a dialog on each click, and
 * shows a clock and a tip line. The two-argument constructor inflates title_main, then runs
 * initView to find the views and attach OnBtnFocus to each button. It then runs initEvent, which
 * needs those views and sets up the handler, the click handlers and a pool task. That task posts
 * the first clock message, loads the system config into _obj_syscon, then posts the tip-text
 * message; MyHandler turns these messages into handerWeather and handerTipText calls. The other
 * constructors do none of this.
 */
package prinedor.tv.com.sf.View;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.json.JSONObject;

import prinedor.tv.com.sf.DirActivity;
import prinedor.tv.com.sf.DownLoadPPActivity;
import prinedor.tv.com.sf.HistoryActivity;
import prinedor.tv.com.sf.MyActivity;
import prinedor.tv.com.sf.R;
import prinedor.tv.com.sf.SearchActivity;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.inf.OnTextViewSelectInterface;

public class CustomerTitle extends LinearLayout {
    private CustomerLinearLayout _btn_download;
    private CustomerLinearLayout _btn_search;
    private CustomerLinearLayout _btn_record;
    private CustomerLinearLayout _btn_my;
    private LinearLayout _ll_btns;
    private CustomerLinearLayout _btn_cache;
    private CustomerLinearLayout _btn_vip;
    private TextView _tv_tip_text;
    private TextView _tv_weather;

    /**
     * _obj_syscon is written on a pool thread and read in handerTipText, which runs after the
     * tip-text message posted once that write is done.
     */
    private JSONObject _obj_weather;
    private JSONObject _obj_syscon;
    private Handler _handler;

    /**
     * Message codes understood by MyHandler.
     */
    public static final int _handler_weather = 0;
    public static final int _handler_tip_text = 1;

    /**
     * Holds the title weakly so pending or repeating messages do not keep a detached title alive;
     * once the title is collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<CustomerTitle> wr;

        public MyHandler(CustomerTitle ctl) {
            wr = new WeakReference<>(ctl);
        }

        @Override
        public void handleMessage(Message msg) {
            CustomerTitle ctl = wr.get();
            if (ctl == null) {
                return;
            }
            switch (msg.what) {
                case CustomerTitle._handler_weather:
                    ctl.handerWeather();
                    break;
                case CustomerTitle._handler_tip_text:
                    ctl.handerTipText();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * The latest VIP dialog, kept so onDetachedFromWindow can close it.
     */
    TimeEndDialog _ted;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closing the dialog here keeps its window from outliving the screen that hosts this
        // title.
        if (_ted != null && _ted.isShowing()) {
            _ted.dismiss();
        }
    }

    public CustomerTitle(Context context) {
        super(context);
    }

    public CustomerTitle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title_main, this, true);
        initView();
        initEvent();
    }

    public CustomerTitle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The index follows the child order of the button row; an index out of range gives null.
     */
    public View getBtn(int i) {
        return _ll_btns.getChildAt(i);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void initView() {
        _btn_download = findViewById(R.id.btn_download);
        _btn_search = findViewById(R.id.btn_search);
        _btn_record = findViewById(R.id.btn_record);
        _btn_my = findViewById(R.id.btn_my);
        _ll_btns = findViewById(R.id.ll_btns);
        _btn_cache = findViewById(R.id.btn_cache);
        _btn_vip = findViewById(R.id.btn_vip);
        _tv_weather = findViewById(R.id.tv_weather);

        _btn_download.setOnSelectInterface(new OnBtnFocus());
        _btn_search.setOnSelectInterface(new OnBtnFocus());
        _btn_record.setOnSelectInterface(new OnBtnFocus());
        _btn_my.setOnSelectInterface(new OnBtnFocus());
        _btn_cache.setOnSelectInterface(new OnBtnFocus());
        _btn_vip.setOnSelectInterface(new OnBtnFocus());

        _tv_tip_text = findViewById(R.id.tv_tip_text);
    }

    public void initEvent() {
        // Created with no Looper argument, so it binds to the thread running the constructor,
        // normally the main thread, where the views may be touched.
        _handler = new CustomerTitle.MyHandler(this);
        _btn_my.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getContext(), MyActivity.class);
                // REORDER_TO_FRONT brings an existing instance of the target screen forward
                // instead of stacking a new one; the other buttons do the same.
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                getContext().startActivity(it);
            }
        });
        _btn_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getContext(), SearchActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                getContext().startActivity(it);
            }
        });
        _btn_record.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getContext(), HistoryActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                getContext().startActivity(it);
            }
        });
        _btn_cache.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getContext(), DirActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                getContext().startActivity(it);
            }
        });
        _btn_download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getContext(), DownLoadPPActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                getContext().startActivity(it);
            }
        });

        _btn_vip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is made on every click, and _ted points to the newest one.
                _ted = new TimeEndDialog(getContext());
                _ted.showType(TimeEndDialog._type_vip);
            }
        });

        Common.getInstance().getThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                // Starts the clock; later ticks are scheduled by handerWeather itself.
                _handler.sendEmptyMessage(CustomerTitle._handler_weather);

                try {
                    // On failure _obj_syscon stays null, and handerTipText then skips the tip text.
                    _obj_syscon = Common.getInstance().getSysCon();
                } catch (Exception ex) {
                }
                // Sent after the config read, whether that read succeeded or not.
                _handler.sendEmptyMessage(CustomerTitle._handler_tip_text);
            }
        });

    }

    /**
     * When _show_vip is false, the count is one less than the children in the row, in step with
     * handerTipText hiding the VIP button in that case; for example, six children give 5.
     */
    public int getBtnCount() {
        if (Common._show_vip) {
            return _ll_btns.getChildCount();
        } else {
            return _ll_btns.getChildCount() - 1;
        }
    }

    /**
     * Focus look for the title buttons: focus starts the button animation and sets the selected
     * background, and unfocus clears the animation and restores the normal background. Select
     * events are ignored.
     */
    class OnBtnFocus implements OnTextViewSelectInterface {

        @Override
        public void OnUnFocus(View v) {
            v.clearAnimation();
            // Padding is saved and put back because setting a background resource can replace the
            // view's padding with the drawable's padding.
            int top = v.getPaddingTop();
            int left = v.getPaddingLeft();
            int right = v.getPaddingRight();
            int bottom = v.getPaddingBottom();
            v.setBackgroundResource(R.drawable.btn_bg);
            v.setPadding(left, top, right, bottom);
        }

        @Override
        public void OnFocus(View v) {
            v.startAnimation(Common.getInstance().getBtnSa());

            int top = v.getPaddingTop();
            int left = v.getPaddingLeft();
            int right = v.getPaddingRight();
            int bottom = v.getPaddingBottom();
            v.setBackgroundResource(R.drawable.btn_selectbg);
            v.setPadding(left, top, right, bottom);
        }

        @Override
        public void OnSelect(View v) {

        }

        @Override
        public void OnUnSelect(View v) {

        }
    }

    /**
     * Shows the current time as HH:mm and re-posts itself one second later. Because the re-post is
     * inside the try, an exception ends the ticking.
     */
    public void handerWeather() {
        StringBuilder tip = new StringBuilder();
        try {
            tip.append(Common.dateFormat(new Date(), "HH:mm"));
            _tv_weather.setText(tip.toString());
            _handler.sendEmptyMessageDelayed(CustomerTitle._handler_weather, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void handerTipText() {
        try {
            // VIP button visibility follows Common._show_vip at the time the tip-text message
            // arrives.
            if (Common._show_vip) {
                _btn_vip.setVisibility(View.VISIBLE);
            } else {
                _btn_vip.setVisibility(View.GONE);
            }
            String version = Common.getVerName(getContext());
            // Throws when the config or its "qqun" is missing; the text line below is then skipped.
            String qqun = _obj_syscon.getString("qqun");
            String tmp = "版本:" + version + "," + qqun;
            _tv_tip_text.setText("示例站点 www.tvdemo.example Q群10000000");
            // Focusing the tip line can take focus away from whichever view held it.
            _tv_tip_text.setFocusable(true);
            _tv_tip_text.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
