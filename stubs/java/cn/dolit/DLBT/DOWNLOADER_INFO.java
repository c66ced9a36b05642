/*
 * Stand-in for the BT kernel (cn.dolit.DLBT), which can't be had here: its calls succeed and do
 * nothing, except InitAPIKey, a licence check, which always refuses.
 */
package cn.dolit.DLBT;

public class DOWNLOADER_INFO {
    public long totalSize;
    public long downloadedSize;
}
