/*
 * Callbacks that receive the affected View when it gains or loses focus or selection.
 */
package prinedor.tv.com.sf.inf;

import android.view.View;

public interface OnTextViewSelectInterface {

    public void OnFocus(View v);
    public void OnUnFocus(View v);
    public void OnSelect(View v);
    public void OnUnSelect(View v);
}
