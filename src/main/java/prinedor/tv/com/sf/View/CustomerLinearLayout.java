/*
 * Linear layout that forwards select and focus events to an optional listener and keeps a selected
 * flag and a separate focus flag. fireSelect and fireUnSelect update the selected flag after
 * calling the listener, while fireFocus and fireUnFocus only call it. set_focus is the sole writer
 * of the focus flag. With no listener, every fire method returns without effect.
 */
package prinedor.tv.com.sf.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import prinedor.tv.com.sf.inf.OnSelectFireInterface;
import prinedor.tv.com.sf.inf.OnTextViewSelectInterface;

public class CustomerLinearLayout extends LinearLayout implements OnSelectFireInterface {
    private boolean _select = false;
    private boolean _focus = false;

    public CustomerLinearLayout(Context context) {
        super(context, null);
    }

    public CustomerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnTextViewSelectInterface _select_interface;

    public void fireSelect() {
        if (_select_interface == null) {
            return;
        }
        _select_interface.OnSelect(this);
        // Only reached when a listener is set, so without one isSelect keeps its previous value
        // even after fireSelect.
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

    public void set_focus(boolean focus) {
        this._focus = focus;
    }

    public boolean is_focus() {
        return this._focus;
    }
}
