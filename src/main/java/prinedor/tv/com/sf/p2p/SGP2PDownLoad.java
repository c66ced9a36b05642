/*
 * Starts torrent playback through the local P2PTrans server owned by the application's P2PManager,
 * and manages per-download speed limits. download runs on the shared thread pool: it caches the
 * torrent file, reusing copies under three days old, starts a stream and reports its local URL.
 * Ten seconds later it fetches download info and trims the cache. If a P2SP URL was given and the
 * download is unfinished and slow, it adds that URL as an HTTP source. The stop overloads lower
 * unfinished downloads to the background rate, and setDownSpeed applies a chosen limit; results
 * reach the caller through DownLoadInteface.
 */
package prinedor.tv.com.sf.p2p;

import android.text.TextUtils;

import cn.dolit.p2ptrans.P2PTrans;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import prinedor.tv.com.sf.SGApplcation;
import prinedor.tv.com.sf.VideoPlay.PPeasyService;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.DBHelper;
import prinedor.tv.com.sf.common.L;
import prinedor.tv.com.sf.common.SettingsHelper;

public class SGP2PDownLoad {
    private static SGP2PDownLoad _sgp2PDownLoad;

    /**
     * Lazily creates the single shared instance on first call.
     */
    public static SGP2PDownLoad getInstance() {
        if (_sgp2PDownLoad == null)
            _sgp2PDownLoad = new SGP2PDownLoad();
        return _sgp2PDownLoad;
    }

    /**
     * Error types passed to DownLoadInteface.onError: bad torrent URL, failed start, and
     * unavailable cache directory.
     */
    public final static int _error_PlayTorrentUrl = 0;
    public final static int _error_start = 1;
    public final static int _error_no_dir = 2;

    /**
     * Does nothing for null JSON, JSON without downloadedBytes, or a finished download (downloaded
     * ≥ total). JSON errors are printed and swallowed.
     */
    public void setDownSpeed(JSONObject jsonObject, int speed) {
        try {
            if (jsonObject == null) {
                return;
            }
            if (jsonObject.has("downloadedBytes")) {
                if (jsonObject.getLong("downloadedBytes") >= jsonObject.getLong("totalBytes")) {
                    return;
                }

                SGApplcation.getInstace().p2pm.mDolitBT.DLBT_DownloaderSetDownloadLimit(jsonObject.getLong("handle"), speed);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns at once, and all work and callbacks run on a pool thread or the follow-up thread, so
     * callbacks are not on the caller's thread. synchronized covers only queuing the task.
     */
    public synchronized void download(final String p2purl, final String p2spurl, final DownLoadInteface dif) {
        Common.getInstance().getThreadPools().execute(new Runnable() {
            public void run() {
                try {
                    // A null p2purl or p2spurl throws here, and the outer catch reports it as a
                    // start error. An empty p2purl encodes to "", which is reported as a torrent
                    // URL error below.
                    String p2purlstr = encoderUrl(p2purl);
                    String p2spurlstr = encoderUrl(p2spurl);

                    if (p2purlstr == null || p2purlstr.isEmpty()) {
                        if (dif != null)
                            dif.onError(_error_PlayTorrentUrl, p2purl);
                        return;
                    }
                    String dir= PPeasyService.getCfgValue("cachepath");
                    File f=new File(dir);
                    if(!f.exists()){
                        f.mkdirs();
                    }
                    if(!f.exists()){
                        if (dif != null)
                            dif.onError(_error_no_dir,dir);
                        return;
                    }
                    // The torrent file name is the URL's last path segment minus its extension;
                    // for example, ".../abc.torrent" gives "abc". A URL with no "." after its last
                    // "/" fails here and is reported as a failed start.
                    String fname=p2purl.substring(p2purl.lastIndexOf("/")+1,p2purl.lastIndexOf("."));
                    // A non-empty stored P2PZZ path replaces the cache directory for the torrent
                    // file only. Both paths are joined directly to the name, so they must end with
                    // a separator.
                    SettingsHelper s = new SettingsHelper(SGApplcation.getInstace().getApplicationContext());
                    SettingsHelper.Settings settings=s.getValue(DBHelper._ID_P2PZZ_PATH);
                    if(settings!=null&&!TextUtils.isEmpty(settings._sv1)){
                        dir=settings._sv1;
                    }
                    String zzfilepath = dir+ fname + ".torrent";//缓存种子
                    File zz = new File(zzfilepath);
                    // For example, a file last modified four days ago is older than now minus 3
                    // days, so it is deleted and fetched again below.
                    if(zz.exists()){
                        //超过3天的种子自动删除
                        Date last=new Date(zz.lastModified());
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_YEAR, -3);
                        if(calendar.getTime().getTime()>last.getTime()){
                            PPeasyService.deleteFile(zz);
                        }

                    }

                    if (!zz.exists()) {//如果没有缓存种子下载种子，下载失败忽略继续播放
                        // Breaks after the first complete write; each failed attempt is printed
                        // and the next one starts.
                        for (int i = 0; i < 3; i++) {   //下载3次重试
                            try {
                                byte[] torrentData = Common.getInstance().getHttp(p2purlstr);//会覆盖现有文件
                                try (FileOutputStream out = new FileOutputStream(zz)) {
                                    out.write(torrentData);
                                }
                                break;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                    }
                    // Starts the stream from the local torrent path on the current server port; a
                    // null result is reported as a start error.
                    final P2PTrans.StartStreamResult ssr = P2PTrans.startStream(zzfilepath, "tfile", true, SGApplcation.getInstace().p2pm.serverPort);

                    L.i(Common.dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss") + "    开始下载:" + p2purl);
                    if (ssr == null) {
                        if (dif != null)
                            dif.onError(_error_start, p2purl);
                        return;
                    }
                    if (dif != null) {
                        final String stream = getStream(ssr.getStream().getId());
                        dif.onStart(stream, p2spurlstr, ssr);
                    }

                        // After 10 s it reports onGetInfo even with null info, and trims the cache
                        // against this stream's total size. It adds the P2SP URL only when one was
                        // given, the download is unfinished, and downloadSpeed is below 300 * 1024
                        // = 307200. Any exception just ends the thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(10000);
                                    JSONObject jsonObject = getDownloadInfo(ssr.getStream().getId());
                                    if (dif != null) {
                                        dif.onGetInfo(jsonObject,zzfilepath,ssr.getStream().getId());
                                    }
                                    if (jsonObject == null) return;
                                    if (!jsonObject.has("downloadedBytes")) return;
                                    PPeasyService.deleteCache(PPeasyService.getCfgValue("cachepath"),jsonObject.getLong("totalBytes"),ssr.getStream().getId());
                                    if (TextUtils.isEmpty(p2spurlstr)) return;
                                    if (jsonObject.getLong("downloadedBytes") >= jsonObject.getLong("totalBytes")) {
                                        return;
                                    }
                                    if (jsonObject.getLong("downloadSpeed") >= 300 * 1024) {
                                        return;
                                    }
                                    SGApplcation.getInstace().p2pm.mDolitBT.DLBT_DownloaderAddHttpDownload(jsonObject.getLong("handle"), p2spurlstr);
                                    if (dif != null) {
                                        dif.onP2sp(p2spurlstr);
                                    }
                                    L.i("开启P2SP加速:"+p2spurlstr);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                        }).start();



                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (dif != null)
                        dif.onError(_error_start, p2purl);
                }
            }
        });
    }

    public String getStream(String id) {
        return "http://127.0.0.1:" + SGApplcation.getInstace().p2pm.serverPort + "/bt/stream?id=" + id;
    }


    public static String encoderUrl(String url) {
        String[] us = url.split("/");
        String rest = "";
        for (int i = 0; i < us.length; i++) {
            if (i > 2) {
                rest += "/" + URLEncoder.encode(us[i]);
            } else {
                rest += "/" + us[i];
            }
        }
        return rest.substring(1);
    }

    /**
     * On a new thread, sets every unfinished stream the server lists to Common._down_speed_back
     * and skips finished ones. Each stream's handle string is parsed as a long.
     */
    public void stop() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                P2PTrans.StreamsResult results = P2PTrans.getStreams(SGApplcation.getInstace().p2pm.serverPort);
                for (int i = 0; i < results.getStreams().size(); i++) {
                    P2PTrans.StreamInfo info = results.getStreams().get(i);
                    if (info.getDownloadedBytes() >= info.getTotalBytes()) {
                        continue;
                    }
                    SGApplcation.getInstace().p2pm.mDolitBT.DLBT_DownloaderSetDownloadLimit(Long.valueOf(info.getHandle()), Common._down_speed_back);
                }
            }
        }).start();
    }
    /**
     * Applies the same throttle to one stream, found through its info JSON; missing or finished
     * info is ignored.
     */
    public void stop(String streamId){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = getDownloadInfo(streamId);
                    if(jsonObject == null || !jsonObject.has("downloadedBytes")) return;
                    if (jsonObject.getLong("downloadedBytes") >= jsonObject.getLong("totalBytes")) {
                        return;
                    }
                    SGApplcation.getInstace().p2pm.mDolitBT.DLBT_DownloaderSetDownloadLimit(jsonObject.getLong("handle"), Common._down_speed_back);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Asks P2PTrans for the stream's info URL on the current port, then returns its "data" object,
     * or null as getDownInfo does.
     */
    public JSONObject getDownloadInfo(String streamId) {
        String infoUrl = P2PTrans.getStreamInfoUrl(SGApplcation.getInstace().p2pm.serverPort, streamId);
        return SGApplcation.getInstace().p2pm.getDownInfo(infoUrl);
    }
}
