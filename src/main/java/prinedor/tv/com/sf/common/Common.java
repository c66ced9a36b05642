/*
 * Holds app-wide settings in static fields, plus a lazily created singleton. The singleton owns
 * two executors, builds focus and fade animations, and makes blocking HTTP GET and POST requests
 * that return bytes, strings or JSON. The system configuration is fetched off the main thread and
 * cached on the instance, and getAct and getDur read from it. Static helpers format dates, pick
 * image URLs from comma lists, query package info, read a hardware address, and decide membership
 * from the user JSON against the server time.
 */
package prinedor.tv.com.sf.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全局配置、线程池、动画和网络请求
 */
public class Common {

    public static String _url_static_resource = "http://media.example";   //静态资源地址
    public static String _url_img = "http://media.example";               //图片地址
    public static String _url_config = "http://api.example/IFS/DataGet";  //配置接口
    public static Date _time_server = new Date();                         //服务器时间
    public static String _area_name = "";                                 //地区
    public static String _app_channel = "sgtv";                           //渠道
    public static int _down_speed_front = 0;                              //前台下载限速，0 不限
    public static int _down_speed_back = 512 * 1024;                      //后台下载限速
    public static int _down_cnt = 2;                                      //同时下载数
    public static boolean _show_vip = true;
    /**
     * Read by isVip.
     */
    public static JSONObject _jso_user = null;                            //用户信息
    /**
     * Set by getGG when a fetch succeeds.
     */
    public static JSONObject _jso_gg = null;                              //广告配置
    public static String _client_ip = "";

    private static Common _common = null;
    /**
     * Six worker threads shared for background work such as list loading; further tasks wait in
     * the executor's queue.
     */
    private ExecutorService _thread_pools = Executors.newFixedThreadPool(6);
    /**
     * Runs tasks one at a time, in the order they were submitted.
     */
    private ExecutorService _single_thread_pools = Executors.newSingleThreadExecutor();
    /**
     * Cache for getSysCon; stays null until an off-main-thread request succeeds with an object
     * under data.
     */
    private JSONObject _sys_con = null;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized Common getInstance() {
        if (_common == null) {
            _common = new Common();
        }
        return _common;
    }

    public ExecutorService getThreadPools() {
        return _thread_pools;
    }

    public ExecutorService getSingleThreadPools() {
        return _single_thread_pools;
    }

    /**
     * 焦点放大动画
     */
    public Animation getSa() {
        return scale(1.1f);
    }

    public Animation getBtnSa() {
        return scale(1.2f);
    }

    private Animation scale(float to) {
        // Scales from 1 to `to` about the view's centre (pivot 0.5, 0.5 of its own size) over 200
        // ms. fillAfter keeps the enlarged size after it ends; a new instance is built on each
        // call.
        ScaleAnimation sa = new ScaleAnimation(1, to, 1, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(200);
        sa.setFillAfter(true);
        return sa;
    }

    /**
     * 淡入动画
     */
    public Animation getAa() {
        // Fades from transparent to opaque in 500 ms; without fillAfter the view falls back to its
        // own alpha at the end.
        AlphaAnimation aa = new AlphaAnimation(0f, 1f);
        aa.setDuration(500);
        return aa;
    }

    /**
     * 系统配置，取到后缓存；UI 线程上不发请求，未取到时返回 null
     */
    public JSONObject getSysCon() {
        // Fetches only while nothing is cached and the caller is not on the main looper. A failed
        // request, or a response with no object under data, leaves the cache null, so the next
        // off-main call tries again.
        if (_sys_con == null && Looper.myLooper() != Looper.getMainLooper()) {
            JSONObject jso = getHttpJsonObj(_url_config + "/SysCon.ashx");
            if (jso != null) {
                _sys_con = jso.optJSONObject("data");
            }
        }
        return _sys_con;
    }

    /**
     * 广告配置，同时存入 _jso_gg
     */
    public JSONObject getGG() {
        // Makes the network call on the calling thread; on failure it returns the last stored
        // _jso_gg, which may be null.
        JSONObject jso = getHttpJsonObj(_url_static_resource + "/_datastatic/gg.json");
        if (jso != null) {
            _jso_gg = jso;
        }
        return _jso_gg;
    }

    /**
     * 系统配置中的开关，1 为走动态接口
     */
    public int getAct(String name) {
        // Returns 0 when the config is unavailable (on the main thread before caching, or after a
        // failed fetch) and when the name is missing or not numeric.
        JSONObject jso = getSysCon();
        return jso == null ? 0 : jso.optInt(name, 0);
    }

    public JSONObject getWeather() {
        return getHttpJsonObj(_url_config + "/Weather.ashx");
    }

    /**
     * 第三方播放器的下载信息 {name, durl}
     */
    public static JSONObject getDur(int index) throws Exception {
        // Throws NullPointerException when getSysCon returns null, and JSONException when dur is
        // missing or the index is out of range.
        return getInstance().getSysCon().getJSONArray("dur").getJSONObject(index);
    }

    public byte[] getHttp(String url) throws Exception {
        // A blocking call, so callers run it off the main thread: 10 s to connect, 20 s per read.
        // Any status other than 200, other 2xx codes included, throws with the code and the URL.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode() + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            // Runs on both the success and the failure path.
            conn.disconnect();
        }
    }

    public String getHttpString(String url) throws Exception {
        // Always decoded as UTF-8, whatever the response headers say.
        return new String(getHttp(url), "utf-8");
    }

    public JSONObject getHttpJson(String url) throws Exception {
        // Throws JSONException when the body is not a JSON object, for example a top-level array.
        return new JSONObject(getHttpString(url));
    }

    /**
     * Turns every failure (network, status or parse) into null after printing the stack trace,
     * which is why the callers above check for null.
     */
    public JSONObject getHttpJsonObj(String url) {
        try {
            return getHttpJson(url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String postHttp(String url, String body) throws Exception {
        // Unlike getHttp this sets no timeouts and does not check the status; getInputStream
        // throws for error statuses. The body goes out as UTF-8 exactly as given, so it must
        // already be form-encoded.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes("utf-8"));
            os.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("utf-8");
        } finally {
            conn.disconnect();
        }
    }

    public static String dateFormat(Date date, String format) {
        // A new SimpleDateFormat on each call, because instances are not thread-safe; it uses the
        // default locale and time zone.
        return new SimpleDateFormat(format).format(date);
    }

    public static Date dateAddDay(Date date, int day) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        // The month and year roll over as needed; a negative count goes back.
        ca.add(Calendar.DAY_OF_MONTH, day);
        return ca.getTime();
    }

    /**
     * imgs 中以逗号分隔多张图片，取第 index 张；没有则取第一张
     */
    public static String getImgUrl(String imgs, int index) {
        // "a,b" with index 1 gives b, and with index 5 gives a; a negative index throws
        // ArrayIndexOutOfBoundsException.
        String[] arr = imgs.split(",");
        return index < arr.length ? arr[index] : arr[0];
    }

    /**
     * 取第 index 张，没有则取第 second 张
     */
    public static String getImgUrl(String imgs, int index, int second) {
        String[] arr = imgs.split(",");
        // "a,b,c" with index 4 and second 2 gives c; if second is also out of range, the fallback
        // gives a.
        return index < arr.length ? arr[index] : getImgUrl(imgs, second);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean checkApkExist(Context context, String packageName) {
        try {
            // The package counts as present whenever its info can be fetched; only
            // NameNotFoundException counts as absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getMacAddress() {
        try {
            // Returns the first interface, in enumeration order, with a non-empty hardware
            // address, as upper-case hex pairs joined by colons: bytes 0x0A and 0x1B give 0A:1B.
            // Any exception, or no such interface, gives an empty string.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // %02X prints a negative byte as its unsigned two-digit value.
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 会员到期时间晚于服务器时间即为会员
     */
    public static boolean isVip() {
        try {
            // A T between date and time is replaced by a space to fit the pattern. A null user, a
            // missing field or unparsable text all give false, and only a time strictly after the
            // server time counts.
            Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(_jso_user.getString("endData").replace("T", " "));
            return end.after(_time_server);
        } catch (Exception e) {
            return false;
        }
    }
}
