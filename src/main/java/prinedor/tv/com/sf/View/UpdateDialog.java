/*
 * Full-screen confirm dialog that shows a title and an info text with yes and no buttons, and
 * forwards the choice to a listener set by the caller. The texts are fixed at construction and
 * applied in init after the layout is set. One shared click listener and one shared focus listener
 * serve both buttons.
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

public class UpdateDialog extends Dialog {

    /**
     * Stored by the constructor and shown only when onCreate runs; there is no setter, so
     * different text needs a new dialog.
     */
    private String              _title;
    private String              _info;

    /**
     * 点击确定或取消按钮的监听
     */
    public interface OnClickListener{
        void  doYes();
        void  doNO();
    }

    /**
     * Must be set through setOnClickListener before either button is clicked, since ClickListener
     * calls it without a null check.
     */
    private OnClickListener 	_clickLinstener;


    public UpdateDialog( Context context , String title , String info ){
        super( context , R.style.dialog );
        _title = title;
        _info = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.dialog_update );

        init();
    }

    public void init(){
        TextView tv_version = findViewById( R.id.tv_version );
        TextView tv_info = findViewById( R.id.tv_info );
        _ctv_yes = findViewById( R.id.ctv_yes );
        _ctv_no = findViewById( R.id.ctv_no );

        tv_version.setText( _title );
        tv_info.setText( _info );

        ClickListener    ccli = new ClickListener();
        _ctv_yes.setOnClickListener( ccli );
        _ctv_yes.setFocusable( true );
        _ctv_no.setOnClickListener( ccli );
        _ctv_no.setFocusable( true );

        FocusListener    cfli = new FocusListener();
        _ctv_yes.setOnFocusChangeListener( cfli );
        _ctv_no.setOnFocusChangeListener( cfli );


        // The size is set after setContentView so the window fills the screen instead of wrapping
        // its content.
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;

        window.setAttributes( wl );
    }

    public class ClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Routes by view id; a view with any other id using this listener does nothing.
            switch ( v.getId() ){
                case R.id.ctv_yes:
                    _clickLinstener.doYes();
                    break;
                case R.id.ctv_no:
                    _clickLinstener.doNO();
                    break;
            }
        }
    }

    public class FocusListener implements View.OnFocusChangeListener{

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // A focused button plays the shared animation on the selected background; an unfocused
            // one stops it and gets the normal background back.
            if( hasFocus ){
                v.startAnimation( Common.getInstance().getSa() );
                v.setBackgroundResource( R.drawable.btn_exit_select_bg );
            }else{
                v.clearAnimation();
                v.setBackgroundResource( R.drawable.btn_exit_bg );
            }
        }
    }

    public void setOnClickListener( OnClickListener listener){
        _clickLinstener = listener;
    }

    /**
     * Assigned in init, so both stay null until onCreate has run.
     */
    private CustomerTextView   _ctv_yes;
    private CustomerTextView   _ctv_no;
}
