/*
 * Four callbacks an item implements to react to gaining or losing focus and selection.
 */
package prinedor.tv.com.sf.inf;

public interface OnSelectFireInterface {
    void fireFocus();
    void fireUnFocus();
    void fireSelect();
    void fireUnSelect();
}
