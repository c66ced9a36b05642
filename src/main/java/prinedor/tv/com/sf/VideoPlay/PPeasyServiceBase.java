/*
 * Drives a native P2P engine that serves media over a local HTTP stub, with all state held in
 * static fields. start runs once: it chooses a free stub port, saves the cache path setting, loads
 * the newest native library and launches a poller that reads engine statistics from the stub into
 * static counters. p2p rewrites media URLs to stub URLs, and download streams one through the stub
 * on a background thread, tracking bytes received and resynchronising with the engine's reported
 * position. Callers read progress, rate, node and share counts through the static getters.
 */
package prinedor.tv.com.sf.VideoPlay;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.json.JSONObject;

import prinedor.tv.com.sf.SGApplcation;
import prinedor.tv.com.sf.common.DBHelper;
import prinedor.tv.com.sf.common.SettingsHelper;
import prinedor.tv.com.sf.inf.DownLoadP2pInterface;

public class PPeasyServiceBase {
	/**
	 * Cache directory with a trailing slash, written by SetCachePath and persisted by savecfg.
	 */
	static String cfgpath="";
	static int cfgdownspeed;
	static int cfgupspeed;
	static int cfgdisksizeinGB;
	public static Context mContext;
	private static String downloadurl;
	public static String downingurl;
	/**
	 * Total size of the active download; 0 means no download, which download and progress both
	 * rely on.
	 */
	private static long length;
	public static long recvlength;
	static int startstate;
	public static int nodecnt;
    /**
     * 1 means idle or stop requested, 0 means a download is running.
     */
    private static int stopf=1;
    private static int stubport=1960;
    /**
     * FPLen and VLen from the engine's stat lines, compared against the download in progress.
     */
    private static long downloadlen;
    private static long videolen;
    private static int cacheFlag;
    private static int downloadrate;
    private static int lastprogress;
    private static int sharecount;
    private static File curlibpath;
    private static long startpos;
    private static DownLoadP2pInterface dlpInteface;
	public static String p2p(String url) {
        if (url == null) return null;
        if (url.substring(0,7).equals("http://")) {
            return  "http://127.0.0.1:" + stubport + "/video/" + url.substring(7);
        }
        if (url.substring(0,6).equals("p2p://")) {
            return  "http://127.0.0.1:" + stubport + "/p2p/" + url.substring(6);
        }
        return null;
    }

	public static void start_thread() {
		new Thread() {
            public void run() {
                boolean startf;

                startf = false;
                try {
                    // Initial 3 s wait gives the native engine time to bring up its stub before
                    // the first stat request.
                    Thread.sleep(3000);
                    startf = true;
                } catch (Exception e) {
                }
                for (;;) {
                    if (!startf) {
                        //请求失败后稍等再重试
                        try {
                            Thread.sleep(3000);
                        } catch (Exception e) {
                        }
                        startf = true;
                    } else {
	                    HttpURLConnection conn = null;
	                    try {
		                    boolean	reload_flag = false;
		                    URL url = new URL("http://127.0.0.1:" + stubport + "/?Action=stat");
		                    conn =(HttpURLConnection) url.openConnection();
		                    conn.setDoInput(true);
		                    conn.setUseCaches(false);
		                    conn.setRequestMethod("GET");
		                    conn.connect();
		                    InputStreamReader isreder = null;
		                    BufferedReader reader = null;
		                    InputStream in = null;
		                    in = conn.getInputStream();
		                    isreder = new InputStreamReader(in, "utf-8");
		                    reader = new BufferedReader(isreder);
		                    String line = null;
		                    // The stub streams one JSON object per line, read once a second for as
		                    // long as the connection stays open.
		                    for (;;) {
			                    line = reader.readLine();

			                    if (line != null) {
			                    	Log.d("ppeasy-jni", "start read:"+line);
				                    JSONObject js = new JSONObject(line);
				                    // Node is always overwritten, becoming 0 when absent; the
				                    // other keys change only when their name appears in the line.
				                    nodecnt = js.optInt("Node");
				                    if (line.indexOf("\"Cache\"") >= 0) {
				                    	cacheFlag = js.optInt("Cache");
				                    }
				                    if (line.indexOf("\"Rate\"") >= 0) {
					                    downloadrate = js.optInt("Rate");
				                    }
				                    if (line.indexOf("\"FPLen\"") >= 0) {
					                    downloadlen = js.optLong("FPLen");
				                    }
				                    if (line.indexOf("\"VLen\"") >= 0) {
					                    videolen = js.optLong("VLen");
				                    }
				                    if (line.indexOf("\"ShareCount\"") >= 0) {
					                    // Share counts accumulate until GetShareCount reads and
					                    // resets them.
					                    sharecount += js.optInt("ShareCount");
				                    }
				                    if (line.indexOf("Reload") >= 0) {
					                    // Reload=1 ends this connection; the native library is
					                    // then reloaded from curlibpath before polling resumes.
					                    if (js.optInt("Reload") == 1) {
						                    reload_flag = true;
						                    break;
					                    }
				                    }

			                    } else {
				                    break;
			                    }

			                    Thread.sleep(1000);
		                    }
		                    reader.close();
		                    isreder.close();
		                    in.close();
		                    conn.disconnect();
		                    if (reload_flag) {
			                    load_lib(null);
			                    Thread.sleep(3000);
		                    }
		                    Thread.sleep(1000);
	                    } catch (Exception e) {
	                    	// The next pass waits 3 s before reconnecting, so the loop keeps
	                    	// polling forever.
	                    	startf = false;
	                    	// A line that fails to parse, or a failed read, closes the connection before the retry.
	                    	if (conn != null) conn.disconnect();
	                    }
                    }
                }
            }
        }.start();
    }
	private static void load_lib(File libpath) {
        boolean	openflag = false;
        try {
            // A null argument reuses the previous directory, as the reload path does.
            if (libpath != null) curlibpath = libpath;
            // Finds the first missing libppeasyN.so and loads N-1, the highest of an unbroken run:
            // with 1, 2 and 3 present, 3 is loaded.
            for (int i = 1; i < 1000; i++) {
	            File tmpfile = new File(curlibpath, "libppeasy"+i+".so");

            	if (tmpfile.exists() == false) {
		            if (i == 1) break;
		            File tmpfile2 = new File(curlibpath, "libppeasy"+(i-1)+".so");
		            Log.d("ppeasy", "open lib size:"+tmpfile2.length());
		            System.load(tmpfile2.getAbsolutePath());
		            openflag = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to the bundled ppeasy library when libppeasy1.so is missing, loading fails,
        // or all 999 names exist.
        if (openflag == false) {
            System.loadLibrary("ppeasy");
        }
    }
	public  static void start(Context context, String workpath) {
        // startstate makes repeated calls no-ops.
        if(startstate != 0)
            return;
        startstate = 1;
        boolean	flag = false;
        try {
            // Binding and closing a ServerSocket tests whether the port is free; 1960, then 8021,
            // then 8091 are tried, and if all fail stubport keeps its current value.
            new ServerSocket(1960).close();
            flag = true;
        } catch(Exception exc) {
        }
        if (flag == false) {
	        try {
		        new ServerSocket(8021).close();
		        flag = true;
		        stubport = 8021;
	        } catch(Exception exc) {
	        }
        }
        if (flag == false) {
	        try {
		        new ServerSocket(8091).close();
		        stubport = 8091;
	        } catch(Exception exc) {
	        }
        }
        // Saves the cache path before the native library loads and the poller starts.
        savecfg(context.getCacheDir().getAbsolutePath());
        load_lib(context.getDir("libs", Context.MODE_PRIVATE));
        start_thread();
    }
    public static void savecfg(String savepath) {
    	SettingsHelper sh = new SettingsHelper(SGApplcation.getInstace());
		SettingsHelper.Settings pst = sh.getNewSettgins(DBHelper._ID_P2P_PATH);
		// Stores cfgpath under the P2P path setting; the savepath argument does not change what is
		// stored.
		pst._sv1 = cfgpath;
		sh.setValue(pst);
    }
	public static int progress() {
		long len = length;
		// With no active download the last computed value is returned, so a finished download
		// keeps its final percentage.
		if (len == 0) return lastprogress;
		long recv = recvlength;
		int tt = (int)(100*recv/len);
		// Any received data shows at least 1%: 5,000 of 1,000,000 bytes computes 0 and is raised
		// to 1.
		if (recv != 0 && tt == 0) tt = 1;
		return tt;
	}
    public static void download(final String url) {
	    // Ignored while a download has a known length.
	    if (length != 0) return;
	    recvlength = 0;
  		stopf = 0;
  		startpos = 0;
  		downloadurl = p2p(url);
  		downingurl = url;
		new Thread() {
			public void run() {
				int  try_cnt = 0;
				// At most 9 attempts; each retry resumes from startpos via a Range request.
				do {
					try_cnt++;
					HttpURLConnection client = null;
					try {
						byte buff[] = new byte[65536];
						URL seg_url = new URL(downloadurl);
						client = (HttpURLConnection)seg_url.openConnection();
						client.setDoInput(true);
						client.setUseCaches(false);
						client.setRequestMethod("GET");
						client.setRequestProperty("Range", "bytes=" + startpos + "-");
						client.connect();
						length = Long.parseLong(client.getHeaderField("Content-Length"));
						client.getHeaderField("Content-Range");

						// Content-Length covers only the requested range, so adding startpos gives
						// the whole file size.
						length = length+startpos;
						recvlength = startpos;
						if (dlpInteface != null) dlpInteface.onStart(downingurl,null);
						InputStream in = client.getInputStream();
						for (;;) {
							if (stopf != 0) {
								break;
							}
							int len = in.read(buff);
							if (-1 == len) {
								break;
							}
							recvlength += len;
							// When the engine reports the same file, a gap over 13,024,000 bytes
							// between its position and ours restarts the request at the engine's
							// position: received 1,000,000 with FPLen 20,000,000 resumes at
							// 20,000,000.
							if (length == videolen && downloadlen >= 0 && (downloadlen - recvlength) > 13024000) {
								Log.d("ppeasy-jni", "restart1:" + downloadlen + ",recv:" + recvlength);
								startpos = downloadlen;
								break;
							}
							if (length == videolen && downloadlen >= 0 && (downloadlen - recvlength) < -13024000) {
								Log.d("ppeasy-jni", "restart2:" + downloadlen + ",recv:" + recvlength);
								startpos = downloadlen;
								break;
							}
						}
						in.close();
						client.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
						if (dlpInteface != null) dlpInteface.onError(downingurl,e.getMessage());
						// A failed read closes the connection before the next try.
						if (client != null) client.disconnect();
					}
					// Complete once the engine reports the full video as downloaded.
					if (length == videolen && downloadlen>0 && downloadlen ==videolen) {
						break;
					}
					if (stopf == 1) break;
					if (try_cnt > 8) break;
				} while (true);
				if (length == videolen && downloadlen>0 && downloadlen ==videolen) {
					if (dlpInteface != null) dlpInteface.onFinish(downingurl,null);
				}
				// Saved before length is cleared, because progress divides by length.
				lastprogress = progress();
				length = 0;
				recvlength = 0;
  				stopf = 1;
  				Log.d("ppeasy-jni", "recv end." + try_cnt);
	        }
		}.start();
	}
    public static void SetCachePath(String path) {
    	// Ensures a trailing slash.
    	if(path.substring(path.length() - 1, path.length()).equals("/") == false){
    		path = path + "/";
    	}
        cfgpath = path;
    }
    public static int GetShareCount() {
    	int s = sharecount;
    	sharecount = 0;
    	return s;
    }
    public static boolean GetCacheState() {
    	if (cacheFlag == 1) return true;
    	return false;
    }
    public static int GetDownloadRate() {
    	return downloadrate;
    }
    public static int GetNodeCount() {
        return nodecnt;
    }
    public static void SetDiskCacheSize(final int GBytes) {
        // Stores GBytes times 1000, so 31 becomes 31000.
        cfgdisksizeinGB = GBytes*1000;
    }
    public static void SetDownSpeed(int kB) {
        cfgdownspeed = kB;
    }
    public static void SetUpSpeed(int kB) {
        cfgupspeed = kB;
    }
	public static long filesize() {
		return length;
	}
    public static boolean getStopf() {
        boolean currstate;
    	currstate = false;
    	// Returns true while a download is running.
    	if (stopf == 0) currstate = true;
    	return currstate;
    }
    public static void setDownLoadP2pInterface(DownLoadP2pInterface dlpi){
    	dlpInteface = dlpi;
    }
    /**
     * The download thread checks the flag between reads and then ends its retry loop.
     */
    public static void stop() {
        stopf = 1;
    }
}
