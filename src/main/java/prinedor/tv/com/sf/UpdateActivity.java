/*
 * Shows an update prompt whose version and description text come from the launching intent's
 * version and info extras, and reports the choice as the activity result. The first child of
 * _ll_btns finishes with RESULT_OK, the second with RESULT_CANCELED, and every child swaps its
 * background when it gains or loses focus.
 */
package prinedor.tv.com.sf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import prinedor.tv.com.sf.View.CustomerTextView;
import prinedor.tv.com.sf.inf.OnTextViewSelectInterface;

public class UpdateActivity extends Activity {
    private TextView _tv_version;
    private TextView _tv_info;
    private LinearLayout _ll_btns;

    public static boolean update(Context _context,int mode) {
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        String version =getIntent().getStringExtra("version");
        String info = getIntent().getStringExtra("info");
        initView();
        initEvent();
        // Text is set only after initView, because the view fields are null until then.
        _tv_version.setText(version);
        _tv_info.setText(info);
    }

    public void initData() {

    }

    public void initView() {
        _tv_version = findViewById(R.id.tv_version);
        _tv_info = findViewById(R.id.tv_info);
        _ll_btns = findViewById(R.id.ll_btns);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Moves focus to the first button each time the screen resumes, so the remote starts on
        // the confirming choice.
        _ll_btns.getChildAt(0).requestFocus();

    }

    public void initEvent() {
        // Each child of _ll_btns is cast to CustomerTextView, so the layout must hold only that
        // type; the click wiring below also needs at least two children.
        for (int i=0;i<_ll_btns.getChildCount();i++){
            CustomerTextView tv = (CustomerTextView)_ll_btns.getChildAt(i);
            tv.setOnSelectInterface(new OnTextViewSelectInterface() {
                @Override
                public void OnFocus(View view) {
                    view.setBackgroundResource(R.drawable.btn_exit_select_bg);
                }

                @Override
                public void OnUnFocus(View view) {
                    view.setBackgroundResource(R.drawable.btn_exit_bg);
                }

                @Override
                public void OnSelect(View view) {

                }

                @Override
                public void OnUnSelect(View view) {

                }
            });
        }

        // Confirm: the caller receives RESULT_OK.
        _ll_btns.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });

        // Decline: the caller receives RESULT_CANCELED.
        _ll_btns.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
