/*
 * Relative layout that passes select and focus events to an optional listener and remembers
 * whether it is selected. fireSelect and fireUnSelect call the listener and then set or clear the
 * flag read by isSelect. fireFocus and fireUnFocus only call the listener. Every fire method
 * returns at once if no listener has been set.
 */
package prinedor.tv.com.sf.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import prinedor.tv.com.sf.inf.OnSelectFireInterface;
import prinedor.tv.com.sf.inf.OnTextViewSelectInterface;

public class CustomerRelativeLayout extends RelativeLayout implements OnSelectFireInterface {
    private boolean _select = false;

    public CustomerRelativeLayout(Context context) {
        super(context, null);
    }

    public CustomerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnTextViewSelectInterface _select_interface;

    public void fireSelect() {
        if (_select_interface == null) {
            return;
        }
        _select_interface.OnSelect(this);
        // Skipped by the early return when there is no listener, so the flag then keeps its old
        // value.
        _select = true;
    }

    public void fireUnSelect() {
        if (_select_interface == null) {
            return;
        }
        _select_interface.OnUnSelect(this);
        _select = false;
    }

    public void fireFocus() {
        if (_select_interface == null) {
            return;
        }
        _select_interface.OnFocus(this);
    }

    public void fireUnFocus() {
        if (_select_interface == null) {
            return;
        }
        _select_interface.OnUnFocus(this);
    }

    public boolean isSelect() {
        return _select;
    }

    public void setOnSelectInterface(OnTextViewSelectInterface i) {
        _select_interface = i;
    }
}
