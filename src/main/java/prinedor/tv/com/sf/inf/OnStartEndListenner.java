/*
 * Listener with two no-argument callbacks, OnStrar and OnEnd.
 */
package prinedor.tv.com.sf.inf;

public interface OnStartEndListenner {
    void OnStrar();
    void OnEnd();

}
