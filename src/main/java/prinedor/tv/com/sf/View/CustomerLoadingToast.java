/*
 * Shows a loading indicator as a toast that is re-shown once per second, holding a single toast
 * and a single timer in static fields. showToast builds a fresh toast through initToast and starts
 * the timer, and cancelToast stops both. Each call to showToast replaces the previous toast and
 * timer.
 */
package prinedor.tv.com.sf.View;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import prinedor.tv.com.sf.R;
import prinedor.tv.com.sf.common.L;

public class CustomerLoadingToast extends Toast{

    private static CustomerLoadingToast toast;
    private static Timer _timer;

    public CustomerLoadingToast(Context context) {
        super(context);
    }

    public static void cancelToast() {
        if (_timer != null) {
            _timer.cancel();
        }
        if (toast != null) {
            toast.cancel();
        }
    }

    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            // failures from the system toast service are ignored
        }
    }

    public void cancel() {
        try {
            super.cancel();
        } catch (Exception e) {
            // failures from the system toast service are ignored
        }
    }

    private static void initToast(Context context) {
        // the static toast holds the application, not a screen that may be destroyed meanwhile
        context = context.getApplicationContext();
        try {
            // Stops the previous timer before its reference is overwritten; otherwise it would
            // keep re-showing the old toast with no way left to cancel it.
            cancelToast();
            toast = new CustomerLoadingToast(context);
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflate.inflate(R.layout.loading, null);

            toast.setView(v);
            // Centred on screen, then moved 70 pixels down by the y offset.
            toast.setGravity(Gravity.CENTER, 0, 70);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Context context) {
        initToast(context);
        // The long duration outlasts the one-second period, so the repeated shows leave no gap.
        toast.setDuration(Toast.LENGTH_LONG);
        // re-show the toast every second until cancelToast() is called
        _timer = new Timer();
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                L.i("timer run " + Thread.currentThread().getId());
                toast.show();
            }

        }, 0, 1000);
    }
}
