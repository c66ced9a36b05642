/*
 * Stand-in for the BT kernel (cn.dolit.DLBT), which can't be had here: its calls succeed and do
 * nothing, except InitAPIKey, a licence check, which always refuses.
 */
package cn.dolit.DLBT;

import android.content.Context;

public class DolitBT {

    public DolitBT(Context context) {
    }

    /** The licence check: no key is valid here. */
    public int InitAPIKey(String key1, String key2) {
        return -4;
    }

    public int DLBT_Startup(DLBT_KERNEL_START_PARAM param, String privateKey, boolean log, String role) {
        return 0;
    }

    public int SetEncryptSetting(int option, int level) {
        return 0;
    }

    public void DLBT_SetDownloadSpeedLimit(int limit) {
    }

    public void DLBT_DownloaderSetDownloadLimit(long handle, int limit) {
    }

    public void DLBT_DownloaderAddHttpDownload(long handle, String url) {
    }

    public void DLBT_Shutdown() {
    }

    public void DLBT_Downloader_Release(long handle, int flag) {
    }

    public long DLBT_Downloader_Initialize(String torrent, String outDir, String name, DLBT_FILE_ALLOCATE_TYPE type,
                                           boolean b1, boolean b2, byte[] key, String rootPath, boolean b3, boolean b4) {
        return 0;
    }

    public long DLBT_Downloader_Initialize_FromUrl(String url, String outDir, String name, DLBT_FILE_ALLOCATE_TYPE type,
                                                   boolean b1, String s, boolean b2, boolean b3) {
        return 0;
    }

    public DOWNLOADER_INFO DLBT_GetDownloaderInfo(long handle) {
        return new DOWNLOADER_INFO();
    }
}
