/*
 * Dialog with a title, a message and one focusable button. The constructor stores the texts, and
 * onCreate inflates the layout and calls init, which fills the views, starts an animation on the
 * button and sizes the window. A click on the button is forwarded to the listener given by
 * setOnClickListener.
 */
package prinedor.tv.com.sf.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import prinedor.tv.com.sf.R;
import prinedor.tv.com.sf.common.Common;

public class CustomerDialog extends Dialog {
    private String _title;
    private String _info;
    private TextView _tv_btn;
    private Context _context;
    private OnClickListener _clickLinstener;

    public interface OnClickListener{
        void doYes(View v);
    }

    public CustomerDialog(Context context,String title,String info) {
        super(context, R.style.dialog);

        this._title = title;
        this._info = info;
        this._context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_customer);
        init();
    }

    /**
     * Needs the content view set in onCreate; if called earlier, the lookups return null. The
     * width is a dimension resource in pixels, truncated by the int cast, and the height wraps the
     * content.
     */
    public void init(){
        TextView title = findViewById(R.id.tv_title);
        TextView info = findViewById(R.id.tv_info);
        _tv_btn = findViewById(R.id.tv_btn);
        title.setText(_title);
        info.setText(_info);
        _tv_btn.setOnClickListener(new ClickListener());
        _tv_btn.setFocusable(true);
        _tv_btn.startAnimation(Common.getInstance().getSa());

        Window window  = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) _context.getResources().getDimension(R.dimen._1300_dp);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    public void setOnClickListener(OnClickListener onClickListener){
        this._clickLinstener = onClickListener;
    }

    public class ClickListener implements View.OnClickListener{
        public ClickListener(){

        }

        @Override
        public void onClick(View view) {
            // setOnClickListener must have been called before this click, because the listener is
            // used without a null check.
            if(view.getId() == R.id.tv_btn){
                _clickLinstener.doYes(view);
            }
        }
    }
}
