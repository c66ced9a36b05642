/*
 * Shows a wrap-content loading dialog with an animated GIF whose window does not take focus. init
 * builds the dialog and forwards its key events to the Activity that owns it. showLoading shows
 * the dialog only if it is not already showing, and sets the GIF drawable after show(), because
 * the image view is looked up in onCreate and show() is what triggers onCreate.
 */
package prinedor.tv.com.sf.View;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import pl.droidsonroids.gif.GifImageView;

import prinedor.tv.com.sf.R;

public class LoadingDialog extends Dialog {
    private Context _context;
    public GifImageView _fragment_gif_local;

    public LoadingDialog(Context context) {
        super(context, R.style.loadingdialog);
        _context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);

        _fragment_gif_local = findViewById(R.id.fragment_gif_local);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 不获取焦点
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // lp was changed in place, but the window applies the new size only when the params are
        // handed back here.
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true);

    }

    public static LoadingDialog init(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The context is cast to Activity, so init must be given an Activity. The
                // activity's return value tells the dialog whether the key was consumed.
                return ((Activity) context).dispatchKeyEvent(event);
            }
        });
        return dialog;
    }

    public void showLoading() {
        if (!isShowing()) {
            try {
                show();
                // _fragment_gif_local stays null until onCreate runs during the first show(), so
                // the image is set only after show(). Any failure is printed and does not reach
                // the caller.
                _fragment_gif_local.setImageResource(R.drawable.loading);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
