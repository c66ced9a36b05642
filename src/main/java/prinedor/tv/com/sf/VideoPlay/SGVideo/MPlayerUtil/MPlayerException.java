/*
 * Checked exception that carries a message together with the throwable that caused it.
 */
package prinedor.tv.com.sf.VideoPlay.SGVideo.MPlayerUtil;

public class MPlayerException extends Exception {

    public MPlayerException(String message, Throwable cause) {
        super(message, cause);
    }
}
