/*
 * Scroll view that reports touch mode whenever it holds no focus, and reports the real touch mode
 * only while it or a descendant is focused.
 */
package prinedor.tv.com.sf.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomerScrollView extends ScrollView {

    public CustomerScrollView(Context context) {
        super(context);
    }

    public CustomerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isInTouchMode() {
        return   !hasFocus() || super.isInTouchMode();
    }
}
