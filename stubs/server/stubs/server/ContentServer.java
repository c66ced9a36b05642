/*
 * Stand-in for the app's content server, which can't be had here: the JDK's HTTP server answering
 * the paths the app calls, computed from the catalog in stubs/catalog.json. Started by the README's
 * start and by the tests (port 80, or -Dstub.port, and HTTPS on 443, or -Dstub.tlsport, with the
 * certificate the build makes in target/stub-tls.p12 for the hosts of stubs/hosts); the hosts file
 * points the app's host names at this machine. Run alone: mvn -q test-compile exec:java
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContentServer {
    private static ContentServer running;
    private final HttpServer server;
    private final JSONObject catalog;
    /** Every request this server answered, as "path?query", newest last. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The requests that came over HTTPS, as "path?query". */
    public final List<String> secure = Collections.synchronizedList(new ArrayList<String>());
    /** Paths answered with a server error, as a server that can't serve them would; a test sets and clears them. */
    public final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());
    /** The error reports ErrRep.ashx was sent, as "tvid: text". */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    /** The address of the caller being answered, as this server sees it. */
    private final ThreadLocal<String> caller = new ThreadLocal<>();
    /** Whether Reg.aspx finds the user following the public account (its title then carries the marker). */
    public volatile boolean followed = true;
    /** Each user's subscribed tvids (uid "" for a device without login), in the order subscribed. */
    private final Map<String, List<Integer>> subscriptions = new HashMap<>();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Content server on port " + port() + " and HTTPS on " + tlsPort() + "; Ctrl-C stops it.");
    }

    static int port() {
        return Integer.getInteger("stub.port", 80);
    }

    static int tlsPort() {
        return Integer.getInteger("stub.tlsport", 443);
    }

    /** The data it answers from; a test may change it for a case and put it back. */
    public JSONObject catalog() {
        return catalog;
    }

    /** Starts the server once per JVM and gives it back. */
    public static synchronized ContentServer start() throws Exception {
        if (running == null) {
            running = new ContentServer(new File(System.getProperty("stub.catalog", "stubs/catalog.json")));
        }
        return running;
    }

    private ContentServer(File catalogFile) throws Exception {
        catalog = new JSONObject(new String(Files.readAllBytes(catalogFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 50);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
        server.start();
        // the same answers over HTTPS, with the build's certificate for the stand-in's hosts
        char[] pass = "stubpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls.p12"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", tlsPort()), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
        https.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String request = path + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery());
        requests.add(request);
        if (ex instanceof HttpsExchange) secure.add(request);
        if (failing.contains(path)) {
            send(ex, 503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            caller.set(ex.getRemoteAddress().getAddress().getHostAddress());
            Object body = answer(path, q);
            if (body == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (body instanceof byte[]) {
                send(ex, 200, path.startsWith("/media/") || path.startsWith("/live/") ? "video/mp4" : path.startsWith("/torrent/") ? "application/x-bittorrent"
                        : path.startsWith("/apk/") ? "application/vnd.android.package-archive" : "image/png", (byte[]) body);
            } else if (body.toString().startsWith("<html>")) {
                send(ex, 200, "text/html; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String path, Map<String, String> q) throws Exception {
        Matcher m;
        if (path.equals("/_datastatic/group.json")) {
            JSONArray out = new JSONArray();
            for (JSONObject g : list(catalog.getJSONArray("groups"))) {
                out.put(new JSONObject().put("gid", g.getInt("gid")).put("gname", g.getString("gname")).put("imgnomal", "").put("imghover", ""));
            }
            return out;
        }
        if ((m = Pattern.compile("/_datastatic/videotype/(\\d+)/(info|area)\\.json").matcher(path)).matches()) {
            JSONObject g = group(Integer.parseInt(m.group(1)));
            return g == null ? new JSONArray() : g.getJSONArray(m.group(2).equals("info") ? "types" : "areas");
        }
        if ((m = Pattern.compile("/_datastatic/videotype/(\\d+)/(\\d+)/(\\d+)\\.json").matcher(path)).matches()) {
            return page(videos(Integer.parseInt(m.group(1)), 0, Integer.parseInt(m.group(2)), 0, "new"), Integer.parseInt(m.group(3)), 8);
        }
        if (path.equals("/_datastatic/Top5.json")) {
            JSONArray top = new JSONArray();
            for (JSONObject v : videos(0, 0, 0, 0, "play").subList(0, 5)) top.put(item(v));
            return top;
        }
        if (path.equals("/_datastatic/album/all.json")) {
            return catalog.getJSONArray("special");
        }
        if ((m = Pattern.compile("/_datastatic/album/(\\d+)\\.json").matcher(path)).matches()) {
            for (JSONObject album : list(catalog.getJSONArray("albums"))) {
                if (album.getInt("id") != Integer.parseInt(m.group(1))) continue;
                List<JSONObject> titles = new ArrayList<>();
                for (String id : strings(album.getJSONArray("tvids"))) titles.add(video(Integer.parseInt(id)));
                return page(titles, 0, titles.size());
            }
            return null;
        }
        if (path.equals("/_datastatic/live/rooms.json")) {
            return catalog.getJSONArray("rooms");
        }
        if ((m = Pattern.compile("/live/(\\w+)\\.ts").matcher(path)).matches()) {
            return ("live stream " + m.group(1)).getBytes(StandardCharsets.UTF_8);
        }
        if (path.equals("/_datastatic/gg.json")) {
            JSONObject open = new JSONObject(catalog.getJSONObject("appopen").toString());
            return new JSONObject().put("appopen", open.put("url", "http://media.example" + open.getString("url")));
        }
        if (path.equalsIgnoreCase("/IFS/DataGet/VideoData.aspx") && "getdata".equals(q.get("t"))) {
            List<JSONObject> found = videos(num(q, "vg"), num(q, "tya"), num(q, "tyi"), num(q, "year"), q.containsKey("od") ? q.get("od") : "new");
            String search = q.containsKey("search") ? q.get("search") : "";
            if ("zimu".equals(q.get("searchType"))) {
                found.removeIf(v -> !v.optString("initials").startsWith(search.toUpperCase()));
            } else if ("yanyuan".equals(q.get("searchType"))) {
                found.removeIf(v -> !strings(v.optJSONArray("cast")).contains(search));
            }
            return page(found, num(q, "i"), q.containsKey("n") ? num(q, "n") : 20);
        }
        if ((m = Pattern.compile("/_datastatic/video/(\\d+)\\.json").matcher(path)).matches()) {
            return detail(video(Integer.parseInt(m.group(1))));
        }
        if ((m = Pattern.compile("/_datastatic/videoseek/(\\d+)\\.json").matcher(path)).matches()) {
            return seek(video(Integer.parseInt(m.group(1))));
        }
        if (path.equalsIgnoreCase("/IFS/DataGet/VideoData.aspx") && "seek".equals(q.get("t"))) {
            return seek(video(num(q, "v")));
        }
        if (path.equalsIgnoreCase("/IFS/DataGet/Weather.ashx")) {
            return weather(Calendar.getInstance());
        }
        if ((m = Pattern.compile("/apk/(update-\\d+|player-[a-c])\\.apk").matcher(path)).matches()) {
            // a small stand-in package for the external player apps (no real APK)
            byte[] apk = new byte[4096];
            for (int i = 0; i < apk.length; i++) apk[i] = (byte) (m.group(1).hashCode() + i);
            return apk;
        }
        if (path.equalsIgnoreCase("/IFS/DataGet/VideoData.aspx") && "getvideo".equals(q.get("t"))) {
            return detail(video(num(q, "v")));
        }
        if ((m = Pattern.compile("/media/(\\w+)/(\\d+)/(\\d+)\\.mp4").matcher(path)).matches()) {
            JSONObject v = video(Integer.parseInt(m.group(2)));
            for (JSONObject source : v == null || m.group(1).equals("gone") ? new ArrayList<JSONObject>() : list(v.getJSONArray("sources"))) {
                int n = Integer.parseInt(m.group(3));
                if (source.getString("site").equals(m.group(1)) && n >= 1 && n <= source.getInt("episodes")) {
                    byte[] media = new byte[m.group(1).equals("p2p") ? 96 * 1024 : 1024];
                    for (int i = 0; i < media.length; i++) media[i] = (byte) (path.hashCode() * 31 + i * 7);
                    return media;
                }
            }
            return null;
        }
        if ((m = Pattern.compile("/torrent/(\\d+)_(\\d+)\\.trt").matcher(path)).matches()) {
            String media = "/media/p2p/" + m.group(1) + "/" + m.group(2) + ".mp4";
            Object data = answer(media, q);
            return data == null ? null : torrent("http://video.example" + media, m.group(1) + "_" + m.group(2) + ".mp4", (byte[]) data);
        }
        if (path.equalsIgnoreCase("/IFS/DataGet/CusRss.ashx") || path.equalsIgnoreCase("/IFS/DataGet/CusRssnotlogin.ashx")) {
            return subscription(path.toLowerCase().contains("notlogin"), q);
        }
        if (path.equalsIgnoreCase("/IFS/UserLogin/Reg.aspx")) {
            return followed ? "<html><head><title>已关注公众号</title></head><body>已关注公众号</body></html>"
                    : "<html><head><title>关注公众号</title></head><body>请先关注公众号</body></html>";
        }
        if (path.equalsIgnoreCase("/IFS/DataGet/ErrRep.ashx")) {
            reports.add(q.get("v") + ": " + q.get("e"));
            return "提交成功";
        }
        if (path.equalsIgnoreCase("/IFS/DataGet/SysCon.ashx") && q.containsKey("type")) {
            return new JSONObject().put("cip", caller.get()).put("up", catalog.getJSONObject("update"));
        }
        if (path.equalsIgnoreCase("/IFS/DataGet/SysCon.ashx")) {
            return new JSONObject().put("code", 1).put("data", catalog.getJSONObject("config"));
        }
        if (path.equalsIgnoreCase("/IFS/UserLogin/CusState.aspx")) {
            JSONObject user = user(q.get("uid"), q.get("sid"));
            if (user == null) {
                return new JSONObject().put("code", 0).put("data", "未登录");
            }
            return new JSONObject().put("code", 1).put("data", new JSONObject().put("nickName", user.getString("nickName"))
                    .put("email", user.getString("email")).put("endData", user.getString("endData")));
        }
        if (path.equalsIgnoreCase("/IFS/UserLogin/Loginhtml.aspx")) {
            // the sign-in service's stand-in: the demo account signs in at once
            JSONObject demo = catalog.getJSONArray("users").getJSONObject(0);
            return "<html><head><title>授权成功," + demo.getString("openId") + "," + demo.getString("sessionId") + "</title></head><body></body></html>";
        }
        if (path.equalsIgnoreCase("/IFS/DataGet/PushMsg.ashx")) {
            JSONObject user = user(q.get("uid"), q.get("sid"));
            return user == null ? new JSONObject().put("code", 0).put("data", "未登录") : new JSONObject().put("code", 1).put("data", user.getJSONObject("messages"));
        }
        if (path.toLowerCase().startsWith("/ifs/recharge/") && path.toLowerCase().endsWith("localorder.aspx")) {
            // the billing service's order stand-in: an order id for a signed-in user's card
            return user(q.get("uid"), q.get("sid")) == null ? "" : "order-" + q.get("pid") + "-" + System.currentTimeMillis();
        }
        if (path.equalsIgnoreCase("/IFS/UserLogin/CusSetup.aspx") || path.equalsIgnoreCase("/IFS/DataImport/ClientInfo.aspx")) {
            return new JSONObject().put("code", 1).put("data", "ok");
        }
        if (path.startsWith("/img/")) {
            return image(path);
        }
        return null;
    }

    /** The catalog's videos of group gid (0 all), area, type and year (0 all, -9 older than the last seven years), in the order od. */
    private List<JSONObject> videos(int gid, int area, int tid, int year, String od) throws Exception {
        int oldest = Calendar.getInstance().get(Calendar.YEAR) - 6;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : list(catalog.getJSONArray("videos"))) {
            if ((gid == 0 || v.getInt("gid") == gid) && (area == 0 || v.getInt("area") == area) && (tid == 0 || v.getInt("tid") == tid)
                    && (year == 0 || (year == -9 ? v.getInt("year") < oldest : v.getInt("year") == year))) {
                out.add(v);
            }
        }
        Comparator<JSONObject> order = "fen".equals(od) ? Comparator.comparingDouble((JSONObject v) -> v.optDouble("pingfen"))
                : "play".equals(od) ? Comparator.comparingInt((JSONObject v) -> v.optInt("plays")) : Comparator.comparing((JSONObject v) -> v.optString("cdate"));
        out.sort(order.reversed());
        return out;
    }

    /** {total, data} with the items from offset on, at most n. */
    private static JSONObject page(List<JSONObject> videos, int offset, int n) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = Math.max(0, offset); i < videos.size() && data.length() < n; i++) {
            data.put(item(videos.get(i)));
        }
        return new JSONObject().put("total", videos.size()).put("data", data);
    }

    /** A grid cell as the app reads it. */
    static JSONObject item(JSONObject v) throws Exception {
        return new JSONObject().put("tvid", v.getInt("tvid")).put("name", v.getString("name")).put("pingfen", v.getString("pingfen"))
                .put("piclocal", "/img/poster/" + v.getInt("tvid") + ".png").put("jiNum", v.getInt("jiNum")).put("p2pid", v.getInt("p2pid"))
                .put("p2pAlbum", v.getInt("p2pAlbum")).put("cdate", v.getString("cdate"));
    }

    /** The video page's data: the title's details and its sources, each with its episodes' media. */
    private JSONObject detail(JSONObject v) throws Exception {
        if (v == null) return null;
        JSONObject g = group(v.getInt("gid"));
        JSONObject video = new JSONObject().put("nameStr", v.getString("name")).put("pingfen", v.getString("pingfen"))
                .put("coverLocal", "/img/poster/" + v.getInt("tvid") + ".png").put("vGroupName", g.getString("gname"))
                .put("areaName", v.getString("areaName")).put("shangying", v.getString("cdate")).put("infoName", v.getString("tname"))
                .put("synopsis", v.getString("synopsis")).put("zhuyan", String.join(",", strings(v.getJSONArray("cast"))))
                .put("daoyan", v.getString("director")).put("tvTypeId", v.getInt("gid")).put("tvTypeAreaId", v.getInt("area")).put("tvTypeInfoId", v.getInt("tid"));
        JSONArray addr = new JSONArray();
        for (JSONObject source : list(v.getJSONArray("sources"))) {
            String site = source.getString("site");
            JSONArray eps = new JSONArray();
            for (int n = 1; n <= source.getInt("episodes"); n++) {
                eps.put(new JSONObject().put("addrUrl", site.equals("p2p") ? "http://video.example/torrent/" + v.getInt("tvid") + "_" + n + ".trt"
                        : "http://video.example/media/" + site + "/" + v.getInt("tvid") + "/" + n + ".mp4")
                        .put("catpion", v.getString("name") + " 第" + n + "集"));
            }
            addr.put(new JSONObject().put("picimg", "/img/site/" + site + ".png").put("name", catalog.getJSONObject("sites").getString(site)).put("addrarr", eps));
        }
        return new JSONObject().put("video", video).put("addr", addr);
    }

    /** A torrent of one file: its name, length, 16 KiB pieces with their SHA-1s, and the web seed it can be fetched from. */
    static byte[] torrent(String webSeed, String name, byte[] data) throws Exception {
        ByteArrayOutputStream hashes = new ByteArrayOutputStream();
        for (int at = 0; at < data.length; at += 16384) {
            hashes.write(java.security.MessageDigest.getInstance("SHA-1").digest(java.util.Arrays.copyOfRange(data, at, Math.min(data.length, at + 16384))));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(("d4:infod6:lengthi" + data.length + "e4:name" + name.length() + ":" + name + "12:piece lengthi16384e6:pieces"
                + hashes.size() + ":").getBytes(StandardCharsets.US_ASCII));
        hashes.writeTo(out);
        out.write(("e8:url-listl" + webSeed.length() + ":" + webSeed + "ee").getBytes(StandardCharsets.US_ASCII));
        return out.toByteArray();
    }

    /** A title's sources page: the in-app source, then one for each external player app of the config's dur list. */
    private JSONObject seek(JSONObject v) throws Exception {
        if (v == null) return null;
        JSONObject d = detail(v);
        JSONObject video = d.getJSONObject("video");
        JSONArray addr = new JSONArray().put(new JSONObject().put("videoname", v.getString("name")).put("title", "本站播放").put("mianze", "")
                .put("isfree", 1).put("videoid", v.getInt("tvid")).put("name", "本站").put("resid", 0).put("sourceSiteId", "")
                .put("picimg", "http://media.example/img/site/local.png"));
        JSONArray players = catalog.getJSONObject("config").getJSONArray("dur");
        for (int i = 0; i < players.length(); i++) {
            String name = players.getJSONObject(i).getString("name");
            addr.put(new JSONObject().put("videoname", v.getString("name")).put("title", "在" + name + "中播放").put("mianze", "本片由" + name + "提供")
                    .put("isfree", 2).put("videoid", 0).put("name", name).put("resid", i + 1).put("sourceSiteId", name + "-" + v.getInt("tvid"))
                    .put("picimg", "http://media.example/img/site/" + name + ".png"));
        }
        return new JSONObject().put("video", video).put("addr", addr);
    }

    /** The weather line's answer, made from the date (a weather service can't be had here). */
    private static JSONObject weather(Calendar day) throws Exception {
        int d = day.get(Calendar.DAY_OF_YEAR);
        int high = 5 + (int) Math.round(25 * Math.sin(Math.PI * d / 365.0));
        String[] kinds = {"晴", "多云", "阴", "小雨"};
        return new JSONObject().put("showapi_res_body", new JSONObject()
                .put("now", new JSONObject().put("weather", kinds[d % kinds.length]))
                .put("f1", new JSONObject().put("night_air_temperature", String.valueOf(high - 8)).put("day_air_temperature", String.valueOf(high)))
                .put("cityInfo", new JSONObject().put("c5", "示例市")));
    }

    /** CusRssnotlogin.ashx?get=1&v= answers 1 when the user follows v; CusRss.ashx?v= toggles v, without v it lists them. */
    private Object subscription(boolean notlogin, Map<String, String> q) throws Exception {
        String uid = q.containsKey("uid") ? q.get("uid") : "";
        synchronized (subscriptions) {
            List<Integer> mine = subscriptions.computeIfAbsent(uid, k -> new ArrayList<>());
            Integer tvid = q.containsKey("v") ? num(q, "v") : null;
            if (notlogin) {
                return mine.contains(tvid) ? "1" : "0";
            }
            if (tvid != null) {
                boolean had = mine.remove(tvid);
                if (!had) mine.add(tvid);
                return new JSONObject().put("code", 1).put("data", had ? "已删除订阅" : "订阅成功");
            }
            JSONArray data = new JSONArray();
            for (int id : mine) {
                JSONObject v = video(id);
                data.put(new JSONObject().put("tvid", id).put("name", v.getString("name")).put("pingfen", v.getString("pingfen"))
                        .put("picbase", "http://media.example/img/poster/" + id + ".png").put("piclocal", "/img/poster/" + id + ".png"));
            }
            return new JSONObject().put("code", 1).put("data", data);
        }
    }

    private JSONObject video(int tvid) throws Exception {
        for (JSONObject v : list(catalog.getJSONArray("videos"))) {
            if (v.getInt("tvid") == tvid) return v;
        }
        return null;
    }

    private JSONObject group(int gid) throws Exception {
        for (JSONObject g : list(catalog.getJSONArray("groups"))) {
            if (g.getInt("gid") == gid) return g;
        }
        return null;
    }

    private JSONObject user(String uid, String sid) throws Exception {
        for (JSONObject u : list(catalog.getJSONArray("users"))) {
            if (u.getString("openId").equals(uid) && u.getString("sessionId").equals(sid)) return u;
        }
        return null;
    }

    /** A plain placeholder: one solid colour, chosen by the path. */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(66, 90, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.7f);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.optString(i));
        return out;
    }

    private static int num(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
