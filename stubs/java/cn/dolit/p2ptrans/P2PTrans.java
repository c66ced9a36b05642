/*
 * Stand-in for the P2P streaming library's Java side (cn.dolit.p2ptrans), which can't be had here.
 * Only the members the app calls. This version keeps the local server's state and answers for the
 * streams it knows; it holds no torrent engine, so startStream gives no stream (the app's
 * SGP2PDownLoad then reports a start error).
 */
package cn.dolit.p2ptrans;

import java.util.ArrayList;
import java.util.List;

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

    private static final List<Integer> running = new ArrayList<>();
    private static final List<Integer> enabled = new ArrayList<>();

    /** Starts the local server on port; 0 is success. */
    public static synchronized int run(String config, int port) {
        if (!running.contains(port)) {
            running.add(port);
        }
        return 0;
    }

    public static synchronized int shutdown(int port) {
        running.remove(Integer.valueOf(port));
        enabled.remove(Integer.valueOf(port));
        return 0;
    }

    public static synchronized boolean testStream(int port) {
        return running.contains(port);
    }

    public static synchronized boolean enableStream(int port, String dataDir, String torrentDir, String key) {
        if (!running.contains(port)) {
            return false;
        }
        if (!enabled.contains(port)) {
            enabled.add(port);
        }
        return true;
    }

    public static StartStreamResult startStream(String torrentPath, String type, boolean sequential, int port) {
        return null;
    }

    public static String getStreamInfoUrl(int port, String id) {
        return "http://127.0.0.1:" + port + "/bt/streaminfo?id=" + id;
    }

    public static String getTorrentPlayUrl(int port, String path) {
        return "http://127.0.0.1:" + port + "/bt/play?file=" + path;
    }

    public static StreamsResult getStreams(int port) {
        return new StreamsResult();
    }

    public static int stop(int port, String id) {
        return 0;
    }

    public static int stopAllStream(int port) {
        return 0;
    }
}
