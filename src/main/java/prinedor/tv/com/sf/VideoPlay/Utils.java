/*
 * Reads a whole file into a UTF-8 string, and writes a string to a file as UTF-8, replacing any
 * existing content and first creating missing parent directories.
 */
package prinedor.tv.com.sf.VideoPlay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 读写文本文件
 */
public class Utils {

    public static String readExternal(String path) throws Exception {
        FileInputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // The loop stops on any non-positive count, which includes the -1 that read returns at
            // end of stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("utf-8");
        } finally {
            in.close();
        }
    }

    public static void saveFile(String path, String text) throws Exception {
        File file = new File(path);
        // A bare file name has no parent, so no directories are made; the result of mkdirs is
        // ignored, and a failure shows up when the stream opens.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("utf-8"));
        } finally {
            out.close();
        }
    }
}
