/*
 * Owns the DolitBT download kernel and the local P2PTrans HTTP server that serves streams.
 * initDolitBT creates and keys the kernel once, starts it in VOD mode with full encryption, then
 * launches the server and enables streaming on background threads. Those threads share the
 * volatile serverPort, which the server thread may bump and which other classes read to build
 * local URLs. StartDownload tracks a single direct kernel download handle, releasing the previous
 * one first. Shutdown stops the kernel and clears the init flag, so the next StartDownload starts
 * it again.
 */
package prinedor.tv.com.sf.p2p;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.dolit.DLBT.DLBT_FILE_ALLOCATE_TYPE;
import cn.dolit.DLBT.DLBT_KERNEL_START_PARAM;
import cn.dolit.DLBT.DLL;
import cn.dolit.DLBT.DOWNLOADER_INFO;
import cn.dolit.DLBT.DolitBT;
import cn.dolit.p2ptrans.P2PTrans;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import prinedor.tv.com.sf.VideoPlay.PPeasyService;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.L;

public class P2PManager {

    public static final String strDolitParseKey1 = "YOUR_DOLIT_API_KEY_1";
    public static final String strDolitParseKey2 = "YOUR_DOLIT_API_KEY_2";
    public static final String PRIV_KEY = "YOUR_PRIVATE_KEY";
    private Context _context;

    public P2PManager(Context context) {
        _context = context;
    }

    public DolitBT mDolitBT = null;
    private boolean mBInit = false;
    /**
     * Port of the local P2PTrans server; it starts at 8777 and startServer increments it when a
     * port cannot be freed. It is volatile because the server thread writes it while other threads
     * read it.
     */
    public volatile int serverPort=8777;
    /**
     * Handle of the direct kernel download made by StartDownload; 0 means there is none.
     */
    private long m_downloadHandle;
    /**
     * Each step is guarded: the kernel object is created only while null, and startup runs only
     * while mBInit is false. InitAPIKey failures are only logged, so startup still proceeds after
     * a failed key check.
     */
    public void initDolitBT() {
        if (mDolitBT == null) {
            mDolitBT = new DolitBT(_context);
            int rst = mDolitBT.InitAPIKey(strDolitParseKey1, strDolitParseKey2);
            // 如果返回-4，表示apk校验没有通过，请使用与包名相匹配的key，否则无法给出授权
            if (rst == -4) {
                L.e("InitAPIKey Error, please check your apk key!");
            } else if (0 != rst) {
                L.e("InitAPIKey failed, please check your env!");
            }
        }

        if (!mBInit) {
            // The kernel takes a listening port in the 9010–9020 range and runs with bVODMode set
            // to 1.
            DLBT_KERNEL_START_PARAM deps = new DLBT_KERNEL_START_PARAM();
            deps.startPort = 9010;
            deps.endPort = 9020;
            deps.bVODMode = 1;
            String role = "{CAA9FC5B-F8AA-4201-9038-95F4044AB258}";

            mDolitBT.DLBT_Startup(deps, PRIV_KEY, false, role);

            mDolitBT.SetEncryptSetting(DLL.DLBT_ENCRYPT_OPTION.DLBT_ENCRYPT_FULL.ordinal(), DLL.DLBT_ENCRYPT_LEVEL.DLBT_ENCRYPT_ALL.ordinal());
            // mBInit is set before the server threads are launched, so later calls skip this whole
            // block until Shutdown clears it.
            mBInit = true;
            startServer();
            enabledStreamAndSetDownloadDir();

            // Loads system config off the calling thread, then applies Common._down_speed_front as
            // the global download limit; any failure is printed and ignored.
            Common.getInstance().getThreadPools().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Common.getInstance().getSysCon();
                        mDolitBT.DLBT_SetDownloadSpeedLimit(Common._down_speed_front);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //启动P2PTransServer
    private final void startServer() {
        // Tries up to 10 times to run the server on serverPort. After a failed run it shuts down
        // that port; if the shutdown also fails (nonzero or throws), the port is bumped, otherwise
        // the same port is retried. For example, run fails on 8777 and shutdown fails, so the next
        // try uses 8778.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 10; i++) {
                    int ret = P2PTrans.run("", serverPort);//启动服务器
                    L.v("RunServer ret:" + ret);
                    if (ret == 0) {
                        break;
                    }
                    try {
                        int rst = P2PTrans.shutdown(serverPort);//终止服务器
                        if (rst != 0) {
                            serverPort++;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        serverPort++;
                    }
                }
            }
        }
        ).start();

    }

    private final void enabledStreamAndSetDownloadDir() {
        // Ensures the cache directory exists, then polls once per second, up to 10 times, until
        // the server answers testStream and accepts enableStream with that directory as both
        // paths. Returns false if the directory is missing or every try fails.
        new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                String dir = PPeasyService.getCfgValue("cachepath");
                File file = new File(dir);
                if (!file.exists()) {
                    try {
                        file.mkdirs();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return false;
                    }
                }
                // mkdirs can return false without throwing, so existence is checked again.
                if (!file.exists()) {
                    return  false;
                }
                for (int i = 0; i < 10; i++) {
                    SystemClock.sleep(1000);//睡眠1秒，确保P2PTrans已启动
                    if (P2PTrans.testStream(serverPort)
                            && P2PTrans.enableStream(serverPort,file.getPath(), file.getPath(), "00000000000000000000000000000009")) {

                        return true;
                    }
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Only success is logged; a false result produces no output.
                if (result) {
                    L.e("启动服务成功");
                }


            }

        }.execute();
    }


    /**
     * Reads the whole body as text, joining lines with no separators. Any failure, including an
     * error HTTP status where getInputStream throws, yields the empty string.
     */
    private static String httpGet(String url) {
        String result = "";
        HttpURLConnection connection = null;
        BufferedInputStream in = null;


        try {
            StringBuffer sb = new StringBuffer();

            // 通过 URL 地址，创建 HttpURLConnection 对象
            connection = (HttpURLConnection) new URL(url).openConnection();

            connection.setRequestMethod("GET");

            // 从服务器获取响应的输入流对象
            in = new BufferedInputStream(connection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();

        } catch (Exception e) {
            // 异常信息
            e.printStackTrace();
        } finally {
            // 关闭输入流
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // 断开连接
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Returns the "data" object only when "code" is 0. Any other code, an empty body or a parse
     * error gives null. For example, {"code":0,"data":{...}} returns the inner object.
     */
    public JSONObject getDownInfo(String infoUrl) {
        try {
            String result = httpGet(infoUrl);
            try {
                JSONObject json;
                json = new JSONObject(result);
                if (json.getInt("code") == 0) {
                    json = json.getJSONObject("data");
                    return json;
                }

            } catch (Exception ex) {
                ex.printStackTrace();

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Stops the kernel only if it was started, and clears mBInit either way. mDolitBT is kept, so
     * initDolitBT reuses the same object.
     */
    public void Shutdown() {
        if (mDolitBT != null && mBInit)
            mDolitBT.DLBT_Shutdown();
        mBInit = false;
    }

    /**
     * Falls back to the app cache directory only when mkdirs throws. When mkdirs merely returns
     * false, the configured path is still returned.
     */
    public String getOutDir() {
        String cachePath = PPeasyService.getCfgValue("cachepath");

        File outDirFile = new File(cachePath);
        if (!outDirFile.exists()) {
            try {
                outDirFile.mkdirs();
            } catch (Exception e1) {
                e1.printStackTrace();
                cachePath = _context.getCacheDir() + "/";
            }
        }
        return cachePath;
    }

    /**
     * Scrapes the server's /bt/help page for the first URL matching http…streaminfo?id= followed
     * by lowercase letters and digits. Returns "" when the page is empty or has no match.
     */
    public String getStreamInfoUrl() {
        try {
            String result = httpGet("http://127.0.0.1:" + serverPort + "/bt/help");
            if(!TextUtils.isEmpty(result)){
                Pattern r = Pattern.compile("http\\S+streaminfo\\?id=[a-z0-9]+");
                Matcher m = r.matcher(result);
                if(m.find()){
                    return m.group();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    public void StartDownload(String url) {
        // after Shutdown the kernel still exists but must be started again
        if (mDolitBT == null || !mBInit) {
            initDolitBT();
        }
        String outDir=getOutDir();
        // The previous handle is released before a new one replaces it, so at most one direct
        // download is tracked.
        if (m_downloadHandle != 0) {
            mDolitBT.DLBT_Downloader_Release(m_downloadHandle, 0);
        }
        m_downloadHandle=0;
        L.i("To start download");
        // Any URL containing ".torrent" is opened as a torrent; anything else goes through the URL
        // initializer. Both write sparse files into the cache directory.
        if (url.indexOf(".torrent") > -1) {
            m_downloadHandle = mDolitBT.DLBT_Downloader_Initialize(url, outDir, "", DLBT_FILE_ALLOCATE_TYPE.FILE_ALLOCATE_SPARSE, false, false, null, null, false, false);
        } else {
            m_downloadHandle = mDolitBT.DLBT_Downloader_Initialize_FromUrl(url, outDir, "", DLBT_FILE_ALLOCATE_TYPE.FILE_ALLOCATE_SPARSE, false, "", false, false);
        }
        L.i("start finished: " + m_downloadHandle);
        // A zero handle means the kernel did not start the download; it is logged, and
        // getDownloadInfo then returns null.
        if (m_downloadHandle == 0) {
            L.e("启动下载失败");
            return;
        }

    }
    /**
     * Returns null when there is no active handle or no kernel object.
     */
    public DOWNLOADER_INFO getDownloadInfo(){
        if(m_downloadHandle==0){
            return null;
        }
        if(mDolitBT==null){
            return null;
        }
        return mDolitBT.DLBT_GetDownloaderInfo(m_downloadHandle);
    }
    /**
     * Builds the local server's play URL for a torrent path using the current serverPort.
     */
    public String getPlayTorrentUrl(String path){
        return P2PTrans.getTorrentPlayUrl(serverPort,path);
    }


}
