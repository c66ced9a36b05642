/*
 * Gives focus handling access to its FocusHelper and lets it look up the OnSelectFireInterface
 * item at a given x, y position.
 */
package prinedor.tv.com.sf.inf;

import prinedor.tv.com.sf.common.FocusHelper;

public interface FocusHelperInterface {
    public FocusHelper getFh();
    public OnSelectFireInterface getView(int x, int y);
}
