/*
 * Text view that hands select and focus events to an optional listener and keeps two flags. The
 * selection flag is updated by fireSelect and fireUnSelect once the listener has run. The focus
 * flag is changed only by set_focus, so fireFocus and fireUnFocus call the listener but leave it
 * alone. With no listener, each fire method does nothing.
 */
package prinedor.tv.com.sf.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import prinedor.tv.com.sf.inf.OnSelectFireInterface;
import prinedor.tv.com.sf.inf.OnTextViewSelectInterface;

@SuppressLint("AppCompatCustomView")
public class CustomerTextView extends TextView implements OnSelectFireInterface {
    private boolean _select = false;
    private boolean _focus = false;

    public CustomerTextView(Context context) {
        super(context,null);
    }

    public CustomerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnTextViewSelectInterface _select_interface;

    public void fireSelect(){
        if(_select_interface == null){
            return;
        }
        _select_interface.OnSelect(this);
        // Not reached without a listener, so isSelect reports true only after a fireSelect that
        // found one.
        _select = true;
    }

    public void fireUnSelect(){
        if(_select_interface == null){
            return;
        }
        _select_interface.OnUnSelect(this);
        _select = false;
    }

    public void fireFocus(){
        if(_select_interface == null){
            return;
        }
        _select_interface.OnFocus(this);
    }

    public void fireUnFocus(){
        if(_select_interface == null){
            return;
        }
        _select_interface.OnUnFocus(this);
    }

    public boolean isSelect(){
        return _select;
    }

    public void setOnSelectInterface(OnTextViewSelectInterface i){
        _select_interface = i;
    }

    /**
     * Kept by the caller; no method here sets it from real focus changes.
     */
    public void set_focus(boolean focus){
        this._focus = focus;
    }

    public boolean is_focus(){
        return this._focus;
    }

}
