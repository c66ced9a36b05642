/*
 * Check box that relays its select and focus events to an optional listener set through
 * setOnSelectInterface. Each fire method calls the matching listener callback with this view, and
 * does nothing while no listener is set. Unlike the other widgets, it keeps no selection state of
 * its own.
 */
package prinedor.tv.com.sf.View;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import prinedor.tv.com.sf.inf.OnSelectFireInterface;
import prinedor.tv.com.sf.inf.OnTextViewSelectInterface;

public class CustomerCheckBox extends AppCompatCheckBox implements OnSelectFireInterface {
    public CustomerCheckBox(Context context) {
        super(context);
    }

    public CustomerCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    private OnTextViewSelectInterface _select_interface;

    @Override
    public void fireSelect(){
        if(_select_interface == null){
            return;
        }
        _select_interface.OnSelect(this);
    }

    @Override
    public void fireUnSelect(){
        if(_select_interface == null){
            return;
        }
        _select_interface.OnUnSelect(this);
    }

    @Override
    public void fireFocus(){
        if(_select_interface == null){
            return;
        }
        _select_interface.OnFocus(this);
    }

    @Override
    public void fireUnFocus(){
        if(_select_interface == null){
            return;
        }
        _select_interface.OnUnFocus(this);
    }
    /**
     * Passing null detaches the listener, which turns every fire method back into a no-op.
     */
    public void setOnSelectInterface(OnTextViewSelectInterface i){
        _select_interface = i;
    }
}
