/*
 * Callbacks for a torrent download: its start with the local stream URL and the P2SP URL, download
 * info fetched later with the torrent path, P2SP being added, and errors with a numeric type such
 * as the SGP2PDownLoad error constants.
 */
package prinedor.tv.com.sf.p2p;

import cn.dolit.p2ptrans.P2PTrans;

import org.json.JSONObject;

public interface DownLoadInteface {
    public void onStart(String stream, String p2spurl, P2PTrans.StartStreamResult ssr);

    public void onGetInfo(JSONObject jsonObject, String torrentFile, String streamId);

    public void onP2sp(String streamId);

    public void onError(int type, String error);
}
