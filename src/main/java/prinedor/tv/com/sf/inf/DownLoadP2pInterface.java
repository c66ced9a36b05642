/*
 * Callback contract that reports, per stream, a P2P stream's start with its start result, its
 * completion with JSON data, or an error message.
 */
package prinedor.tv.com.sf.inf;

import cn.dolit.p2ptrans.P2PTrans;

import org.json.JSONObject;

public interface DownLoadP2pInterface {
    public void onStart(String stream, P2PTrans.StartStreamResult ssr);
    public void onFinish(String stream, JSONObject jsonObject);
    public void onError(String stream,String error);
}
