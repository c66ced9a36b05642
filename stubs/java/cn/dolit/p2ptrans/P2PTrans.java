/*
 * Stand-in for the P2P streaming library's Java side (cn.dolit.p2ptrans), which can't be had here:
 * a small working replacement with only the members the app calls. run() serves the local HTTP
 * endpoints on loopback; startStream reads a bencoded torrent (name, length, piece length, pieces,
 * url-list) and fetches the file from its web seed into the data folder enableStream gave, under
 * the stream id (the MD5 of the torrent's info dictionary), checking each piece's SHA-1.
 * /bt/stream?id= serves the fetched bytes (with Range), /bt/streaminfo?id= the stream's progress.
 */
package cn.dolit.p2ptrans;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class P2PTrans {

    public static class Stream {
        private final String id;

        public Stream(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static class StartStreamResult {
        private final Stream stream;

        public StartStreamResult(Stream stream) {
            this.stream = stream;
        }

        public Stream getStream() {
            return stream;
        }
    }

    public static class StreamInfo {
        public long downloadedBytes;
        public long totalBytes;
        public String handle = "0";

        public long getDownloadedBytes() {
            return downloadedBytes;
        }

        public long getTotalBytes() {
            return totalBytes;
        }

        public String getHandle() {
            return handle;
        }
    }

    public static class StreamsResult {
        private final List<StreamInfo> streams = new ArrayList<>();

        public List<StreamInfo> getStreams() {
            return streams;
        }
    }

    /** One torrent being fetched from its web seed into dataDir/id. */
    private static class Transfer implements Runnable {
        final String id;
        final long handle;
        final long length;
        final int pieceLength;
        final byte[] hashes;
        final String webSeed;
        final File file;
        final boolean[] have;
        volatile long downloaded;
        volatile int speed;
        volatile boolean active = true;
        volatile boolean running;

        Transfer(String id, long handle, Map<String, Object> info, String webSeed, File file) {
            this.id = id;
            this.handle = handle;
            this.length = (Long) info.get("length");
            this.pieceLength = ((Long) info.get("piece length")).intValue();
            this.hashes = (byte[]) info.get("pieces");
            this.webSeed = webSeed;
            this.file = file;
            this.have = new boolean[hashes.length / 20];
        }

        /** Keeps the pieces already on disk whose hash matches; the fetch goes on after the first missing one. */
        void check() throws Exception {
            if (!file.exists()) return;
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                for (int i = 0; i < have.length && raf.length() >= end(i); i++) {
                    byte[] piece = new byte[size(i)];
                    raf.seek((long) i * pieceLength);
                    raf.readFully(piece);
                    have[i] = matches(i, piece);
                    if (!have[i]) break;
                    downloaded = end(i);
                }
            }
        }

        long end(int piece) {
            return Math.min(length, (long) (piece + 1) * pieceLength);
        }

        int size(int piece) {
            return (int) (end(piece) - (long) piece * pieceLength);
        }

        boolean matches(int piece, byte[] data) throws Exception {
            byte[] sha = MessageDigest.getInstance("SHA-1").digest(data);
            return Arrays.equals(sha, Arrays.copyOfRange(hashes, piece * 20, piece * 20 + 20));
        }

        @Override
        public void run() {
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                HttpURLConnection c = (HttpURLConnection) new URL(webSeed).openConnection();
                c.setRequestProperty("Range", "bytes=" + downloaded + "-");
                InputStream in = c.getInputStream();
                if (c.getResponseCode() != 206) in.skip(downloaded);
                raf.seek(downloaded);
                ByteArrayOutputStream piece = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                long since = System.currentTimeMillis(), bytes = 0;
                int n;
                while (active && downloaded < length && (n = in.read(buf)) > 0) {
                    raf.write(buf, 0, n);
                    piece.write(buf, 0, n);
                    bytes += n;
                    int index = (int) (downloaded / pieceLength);
                    synchronized (this) {
                        downloaded += n;
                        if (downloaded >= end(index)) {
                            // the piece is whole: check it, keep what the read brought past its end
                            byte[] data = piece.toByteArray();
                            have[index] = matches(index, Arrays.copyOf(data, size(index)));
                            piece.reset();
                            piece.write(data, size(index), data.length - size(index));
                        }
                        notifyAll();
                    }
                    long now = System.currentTimeMillis();
                    if (now - since >= 1000) {
                        speed = (int) (bytes * 1000 / (now - since));
                        since = now;
                        bytes = 0;
                    }
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                speed = 0;
                running = false;
                synchronized (this) {
                    notifyAll();
                }
            }
        }

        String info() {
            StringBuilder pieces = new StringBuilder();
            for (boolean h : have) pieces.append(h ? '1' : '0');
            return "{\"code\":0,\"data\":{\"downloadedBytes\":" + downloaded + ",\"totalBytes\":" + length + ",\"handle\":" + handle
                    + ",\"downloadSpeed\":" + speed + ",\"connectionCount\":" + (running ? 1 : 0) + ",\"pieceInfo\":\"" + pieces
                    + "\",\"percent\":" + (length == 0 ? 100 : downloaded * 100 / length) + "}}";
        }
    }

    private static final Map<Integer, ServerSocket> servers = new HashMap<>();
    private static final Map<Integer, String> dataDirs = new HashMap<>();
    private static final Map<Integer, Map<String, Transfer>> streams = new HashMap<>();
    private static long handles = 1;

    /** Starts the local server on port; 0 is success. */
    public static synchronized int run(String config, int port) {
        if (servers.containsKey(port)) return 0;
        try {
            final ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
            servers.put(port, ss);
            streams.put(port, new LinkedHashMap<String, Transfer>());
            final int p = port;
            new Thread(new Runnable() {
                public void run() {
                    while (!ss.isClosed()) {
                        try {
                            final Socket s = ss.accept();
                            new Thread(new Runnable() {
                                public void run() {
                                    serve(p, s);
                                }
                            }).start();
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            }).start();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public static synchronized int shutdown(int port) {
        stopAllStream(port);
        ServerSocket ss = servers.remove(port);
        dataDirs.remove(port);
        if (ss == null) return 0;
        try {
            ss.close();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public static synchronized boolean testStream(int port) {
        return servers.containsKey(port);
    }

    public static synchronized boolean enableStream(int port, String dataDir, String torrentDir, String key) {
        if (!servers.containsKey(port)) return false;
        dataDirs.put(port, dataDir);
        return true;
    }

    /** Starts (or gives back) the stream of the torrent file; null when the torrent can't be read or streaming isn't enabled. */
    public static StartStreamResult startStream(String torrentPath, String type, boolean sequential, int port) {
        try {
            byte[] torrent;
            try (InputStream in = new FileInputStream(torrentPath)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                torrent = out.toByteArray();
            }
            int[] pos = {0};
            @SuppressWarnings("unchecked")
            Map<String, Object> meta = (Map<String, Object>) decode(torrent, pos);
            int[] infoAt = (int[]) meta.get("info@");
            byte[] md5 = MessageDigest.getInstance("MD5").digest(Arrays.copyOfRange(torrent, infoAt[0], infoAt[1]));
            StringBuilder id = new StringBuilder();
            for (byte b : md5) id.append(String.format("%02x", b));
            Object seeds = meta.get("url-list");
            String seed = new String(seeds instanceof List ? (byte[]) ((List<?>) seeds).get(0) : (byte[]) seeds, StandardCharsets.UTF_8);
            Transfer t;
            synchronized (P2PTrans.class) {
                if (!dataDirs.containsKey(port)) return null;
                t = streams.get(port).get(id.toString());
                if (t == null) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> info = (Map<String, Object>) meta.get("info");
                    t = new Transfer(id.toString(), handles++, info, seed, new File(dataDirs.get(port), id.toString()));
                    t.check();
                    streams.get(port).put(t.id, t);
                }
                if (!t.running && t.downloaded < t.length) {
                    t.running = true;
                    t.active = true;
                    new Thread(t).start();
                }
            }
            return new StartStreamResult(new Stream(t.id));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getStreamInfoUrl(int port, String id) {
        return "http://127.0.0.1:" + port + "/bt/streaminfo?id=" + id;
    }

    public static String getTorrentPlayUrl(int port, String path) {
        return "http://127.0.0.1:" + port + "/bt/play?file=" + path;
    }

    public static synchronized StreamsResult getStreams(int port) {
        StreamsResult r = new StreamsResult();
        if (!streams.containsKey(port)) return r;
        for (Transfer t : streams.get(port).values()) {
            StreamInfo i = new StreamInfo();
            i.downloadedBytes = t.downloaded;
            i.totalBytes = t.length;
            i.handle = String.valueOf(t.handle);
            r.getStreams().add(i);
        }
        return r;
    }

    /** Stops the stream's fetch and forgets it; its data stays on disk. */
    public static synchronized int stop(int port, String id) {
        Transfer t = streams.containsKey(port) ? streams.get(port).remove(id) : null;
        if (t == null) return -1;
        t.active = false;
        return 0;
    }

    public static synchronized int stopAllStream(int port) {
        if (!streams.containsKey(port)) return 0;
        for (String id : new ArrayList<>(streams.get(port).keySet())) stop(port, id);
        return 0;
    }

    private static synchronized Transfer find(int port, String id) {
        return streams.containsKey(port) ? streams.get(port).get(id) : null;
    }

    /** One HTTP request on the local server. */
    private static void serve(int port, Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            StringBuilder head = new StringBuilder();
            int c;
            while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0) head.append((char) c);
            Matcher m = Pattern.compile("GET (/bt/\\w+)\\?id=(\\w+)").matcher(head);
            Transfer t = m.find() ? find(port, m.group(2)) : null;
            OutputStream out = socket.getOutputStream();
            if (t != null && m.group(1).equals("/bt/streaminfo")) {
                reply(out, "200 OK", "application/json", t.info().getBytes(StandardCharsets.UTF_8), "");
            } else if (t != null && m.group(1).equals("/bt/stream")) {
                Matcher r = Pattern.compile("(?i)Range: bytes=(\\d+)-(\\d*)").matcher(head);
                long from = 0, to = t.length - 1;
                if (r.find()) {
                    from = Long.parseLong(r.group(1));
                    if (!r.group(2).isEmpty()) to = Math.min(to, Long.parseLong(r.group(2)));
                }
                synchronized (t) {
                    while (t.downloaded <= to && t.running) t.wait(1000);
                }
                to = Math.min(to, t.downloaded - 1);
                byte[] body = new byte[(int) Math.max(0, to - from + 1)];
                try (RandomAccessFile raf = new RandomAccessFile(t.file, "r")) {
                    raf.seek(from);
                    raf.readFully(body);
                }
                reply(out, from > 0 || to < t.length - 1 ? "206 Partial Content" : "200 OK", "video/mp4", body,
                        "Content-Range: bytes " + from + "-" + to + "/" + t.length + "\r\nAccept-Ranges: bytes\r\n");
            } else {
                reply(out, "200 OK", "application/json", "{\"code\":1,\"data\":\"no such stream\"}".getBytes(StandardCharsets.UTF_8), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void reply(OutputStream out, String status, String type, byte[] body, String headers) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n" + headers
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /** Bencode: dictionaries as maps (with "info@" the info dictionary's byte range), lists, longs and byte strings. */
    private static Object decode(byte[] b, int[] pos) {
        char c = (char) b[pos[0]];
        if (c == 'd') {
            pos[0]++;
            Map<String, Object> map = new LinkedHashMap<>();
            while (b[pos[0]] != 'e') {
                String key = new String((byte[]) decode(b, pos), StandardCharsets.UTF_8);
                int start = pos[0];
                map.put(key, decode(b, pos));
                if (key.equals("info")) map.put("info@", new int[] {start, pos[0]});
            }
            pos[0]++;
            return map;
        } else if (c == 'l') {
            pos[0]++;
            List<Object> list = new ArrayList<>();
            while (b[pos[0]] != 'e') list.add(decode(b, pos));
            pos[0]++;
            return list;
        } else if (c == 'i') {
            int end = indexOf(b, 'e', pos[0]);
            long v = Long.parseLong(new String(b, pos[0] + 1, end - pos[0] - 1, StandardCharsets.US_ASCII));
            pos[0] = end + 1;
            return v;
        }
        int colon = indexOf(b, ':', pos[0]);
        int len = Integer.parseInt(new String(b, pos[0], colon - pos[0], StandardCharsets.US_ASCII));
        pos[0] = colon + 1 + len;
        return Arrays.copyOfRange(b, colon + 1, colon + 1 + len);
    }

    private static int indexOf(byte[] b, char c, int from) {
        for (int i = from; i < b.length; i++) if (b[i] == c) return i;
        throw new IllegalArgumentException("bad bencode");
    }
}
