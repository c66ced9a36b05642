/*
 * Image view that relays select and focus events to an optional listener and tracks two flags. The
 * selected flag is set by fireSelect and fireUnSelect. The focus flag is set only through
 * set_focus and is independent of fireFocus and fireUnFocus. Without a listener, every fire method
 * returns at once.
 */
package prinedor.tv.com.sf.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import prinedor.tv.com.sf.inf.OnSelectFireInterface;
import prinedor.tv.com.sf.inf.OnTextViewSelectInterface;

@SuppressLint("AppCompatCustomView")
public class CustomerImageView extends ImageView implements OnSelectFireInterface {
    private boolean _select = false;
    private boolean _focus = false;
    public CustomerImageView(Context context) {
        super(context,null);
    }

    public CustomerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnTextViewSelectInterface _select_interface;

    public void fireSelect(){
        if(_select_interface == null){
            return;
        }
        _select_interface.OnSelect(this);
        // Set after the callback, and only when a listener exists, so isSelect stays false if
        // fireSelect runs before setOnSelectInterface.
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
     * Caller-managed flag; none of the fire methods read or change it.
     */
    public void set_focus(boolean focus){
        this._focus = focus;
    }

    public boolean is_focus(){
        return this._focus;
    }
}
