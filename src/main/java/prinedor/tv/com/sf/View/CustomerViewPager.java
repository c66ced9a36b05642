/*
 * View pager for key-driven screens. It ignores touch and hover input, reports touch mode only
 * when unfocused, and swallows right-arrow key presses, so it cannot be swiped or moved right by
 * that key.
 */
package prinedor.tv.com.sf.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class CustomerViewPager extends ViewPager {
    public CustomerViewPager(Context context) {
        super(context);
    }

    public CustomerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isInTouchMode() {
        return   !hasFocus() || super.isInTouchMode();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of DPAD_RIGHT is consumed; its key-up and every other key go to the
        // normal dispatch.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT){
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
