/*
 * Shows a fixed-size dialog with a title and a progress bar that the caller drives through
 * getProgress, plus an optional button. init sets the title and sizes the window from two
 * dimension resources. setOnClickListener reveals the button, animates it and stores the callback.
 * It must be called after onCreate has run (after show), because the button view is looked up
 * there.
 */
package prinedor.tv.com.sf.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import prinedor.tv.com.sf.R;
import prinedor.tv.com.sf.common.Common;

public class ProgressDialog extends Dialog {
    private String _title;
    private ProgressBar _progress;
    private TextView _tv_btn;
    private Context _context;

    public ProgressDialog(Context context, String title) {
        super(context, R.style.dialog);
        _title = title;
        _context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_progress);
        init();

    }

    public void init() {
        TextView mTitle = findViewById(R.id.tv_title);
        _progress = findViewById(R.id.progress);
        _tv_btn = findViewById(R.id.tv_btn);

        mTitle.setText(_title);


        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window is sized from the _900_dp and _300_dp resources, applied after the content
        // view is set.
        lp.width = getContext().getResources().getDimensionPixelSize(
                R.dimen._900_dp); // 宽度
        lp.height = getContext().getResources().getDimensionPixelSize(
                R.dimen._300_dp); // 高度
        dialogWindow.setAttributes(lp);

    }

    public class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_btn:
                    // ClickListener is attached only in setOnClickListener, which also stores this
                    // field, so it is set whenever this runs unless null was passed.
                    _clickLinstener.doYes();
                    break;

                default:
                    break;
            }

        }
    }


    private ProgressDialog.OnClickListener _clickLinstener;

    /**
     * Before onCreate, _tv_btn is still null, because it is found in init.
     */
    public void setOnClickListener(OnClickListener listener) {
        _tv_btn.setVisibility(View.VISIBLE);
        _tv_btn.setOnClickListener(new ClickListener());
        _tv_btn.setFocusable(true);
        _tv_btn.startAnimation(Common.getInstance().getSa());
        _clickLinstener = listener;
    }

    /**
     * Returns null until onCreate has run.
     */
    public ProgressBar getProgress() {
        return _progress;
    }

    public interface OnClickListener {
        public void doYes();
    }
}
