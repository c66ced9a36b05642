/*
 * Picks, prepares and clears the on-disk cache used by the P2P video engine, and records the
 * chosen path through the base class's static settings. InitPPeasyService drives it: it stores the
 * context and device manager that the device-listing helpers need, chooses a cache root, migrates
 * or clears older cache folders, empties the video data folder, then sets the cache path, speed
 * limits and disk quota and persists them. Storage choice prefers a configured path that still
 * exists, otherwise the largest writable device. deleteCache frees space by removing whole
 * entries, stopping any P2P stream an entry belongs to first.
 */
package prinedor.tv.com.sf.VideoPlay;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import cn.dolit.p2ptrans.P2PTrans;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import prinedor.tv.com.sf.SGApplcation;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.DBHelper;
import prinedor.tv.com.sf.common.DownLoadP2p;
import prinedor.tv.com.sf.common.SettingsHelper;

public class PPeasyService extends PPeasyServiceBase {
    public static String _dir_old_cache = "/sgp2pcache/";
    public static String _dir_cache = "/Android/data/prinedor.tv.com.sf/cache/";
    public static String _dir_videodata = "/VideoData/";
    public static DeviceManager mDm;
    public static boolean IsP2pInit = false;
    public static Context mContext;
    public static String mCfgpath="";
    public static String mountStr = "";
    /**
     * Reads cfg.ini from mCfgpath, so InitPPeasyService must have set mCfgpath first; any read
     * failure yields an empty string.
     */
    public static String ReadCfgData(){
        String filepath =mCfgpath + "/cfg.ini";
        String res_str="";
        try {
            res_str = Utils.readExternal(filepath);
        }catch(Exception e) {
            e.printStackTrace();
        }
        return res_str;
    }
    public static String mDefaultCachePath = "";
    /**
     * Every key reads the same stored record, the P2P path setting that savecfg writes, returning
     * its first string value or an empty string when no record exists.
     */
    public static String getCfgValue(String key){
        String r = "";
        SettingsHelper sh = new SettingsHelper(SGApplcation.getInstace());
        SettingsHelper.Settings settings= sh.getValue(DBHelper._ID_P2P_PATH);
        if (settings != null) {
            r= settings._sv1;
        }
        return r;
    }
    public static boolean deleteFile(File file){
        if (!file.exists()) return false;
        // Renaming to the absolute path plus the current millis moves the entry out of the way
        // before deletion; if the rename fails the original path is deleted in place.
        File file_to = new File(file.getAbsolutePath() + System.currentTimeMillis());
        if (file.renameTo(file_to)){
            file = file_to;
        }
        if (file.isFile()) {
            return file.delete();
        }
        // Directories are emptied depth-first, since File.delete only removes an empty directory.
        for (File file2 : file.listFiles()) {
            deleteFile(file2);
        }
        return file.delete();
    }
    /**
     * 获得所有挂载的存储路径
     */
    public static List<String> getAllExternalPath___(){
        // Parses the output of the mount command: lines naming any excluded keyword are skipped,
        // then only fat, fuse or ntfs mounts whose lowercased mount point contains one of the
        // comma-separated diskparts entries are kept, in their original case.
        List<String> list = new ArrayList<>();
        try {
            String parts = Common.getInstance().getSysCon().getString("diskparts");
            mountStr = "";
            Process mount = Runtime.getRuntime().exec("mount");
            BufferedReader br = new BufferedReader(new InputStreamReader(mount.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                // Accumulates the full raw mount listing, including skipped lines, for the report
                // and the saved file below.
                mountStr+=line+"\r\n";
                if (line.contains("proc") || line.contains("tmpfs") || line.contains("media") || line.contains("asec") ||
                        line.contains("secure") || line.contains("system") || line.contains("cache") ||
                        line.contains("sys") || line.contains("data") || line.contains("shell") ||
                        line.contains("root") || line.contains("acct") || line.contains("misc") ||
                        line.contains("obb")){
                    continue;
                }
                //排除非fat系统
                if (line.contains("fat") || line.contains("fuse") || line.contains("ntfs")) {
                    String columns[] = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        String rt=columns[1].toLowerCase(Locale.getDefault());
                        if (rt != null && !list.contains(rt)){
                            String[] disps = parts.split(",");
                            for(int idx=0;idx<disps.length;idx++){
                                if (rt.contains(disps[idx])) {
                                    list.add(columns[1]);
                                }
                            }
                        }
                    }
                }
            }
            br.close();
            mount.destroy();
            // The whole mount listing, prefixed with three dashes and URL-encoded, is posted to a
            // report endpoint and also written to sgmountStr.txt in external storage.
            Common.getInstance().postHttp("http://report.example/IFS/DataReport/ClientMount.aspx","mount="+ URLEncoder.encode("---"+mountStr,"utf-8"));
            Utils.saveFile(Environment.getExternalStorageDirectory().getPath()+"/sgmountStr.txt",mountStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    public static String getSDCardPath(Context context){
        return getSDCardPath(context,true);
    }
    /**
     * With read_cfg false the configured path is ignored and selection always runs over the
     * devices.
     */
    public static String getSDCardPath(Context context, boolean read_cfg){
        String r = getCfgValue("cachepath");
        File cf = null;
        if (read_cfg) {
            if (!TextUtils.isEmpty(r)) {
                cf = new File(r);
            }
        }
        if (cf != null && cf.exists()) {
            return r;
        }
        // Fallback order: app cache dir, replaced by primary external storage if it exists,
        // replaced in turn by the largest device found below.
        r = context.getCacheDir().getAbsolutePath();
        try {
            File f = Environment.getExternalStorageDirectory();
            if (f != null && f.exists()) {
                r = f.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<ExtDeviceInfo> disks = getAllExternalDevides();
        if (disks.size() > 0) {
            int i = -1;
            long lastAllSpace = 0;
            for(int idx=0;idx<disks.size();idx++){
                // Devices whose mkdirs failed carry the no-write-permission label and are never
                // chosen; e.g. a 16 GB SD entry and a 64 GB writable USB entry yield the USB path.
                if (disks.get(idx).Name.indexOf("无写入权限") > -1) continue;
                if (disks.get(idx).LAllSize > lastAllSpace) {
                    i = idx;
                    lastAllSpace = disks.get(idx).LAllSize;
                }
            }
            if (i > -1) {
                r = disks.get(i).Path;
            }
        }

        return r;
    }
    public static long getTotalSize(String path){
        long r = 0;
        try {
            StatFs statFs = new StatFs(path);
            // The long cast comes before the multiply: 3,000,000 blocks of 4096 bytes is about
            // 12.3e9, beyond int range.
            r =  (long)statFs.getBlockCount() * statFs.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  r;
    }
    public static long getAvailableSize(String path){
        // -1 signals that StatFs failed; deleteCache stops freeing space when it sees it.
        long r = -1;
        try {
            StatFs statFs = new StatFs(path);
            r =  (long)statFs.getBlockSize() * statFs.getAvailableBlocks();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }
    public static ExtDeviceInfo getExternalDevidesInfo(String path, String name) {
        try {
            long tsize = getTotalSize(path);
            long asize = getAvailableSize(path);
            Log.d("", "总大小："+":"+ tsize +",剩余空间:"+asize);
            String tmp = convertStorage(tsize);
            String ta = convertStorage(asize);
            // Marked default when the current default cache path contains this path as a
            // substring.
            boolean isDefault = mDefaultCachePath.indexOf(path)>=0;
            return new ExtDeviceInfo(path,name,tmp,tsize,ta,isDefault);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Picks the largest unit the size reaches; above 100 MB or KB no decimals are shown. E.g. 1536
     * gives "1.5 KB", 150 MiB gives "150 MB", 3 GiB gives "3.0 GB", 500 gives "500 B".
     */
    public static String convertStorage(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if(size >= gb){
            return String.format("%.1f GB", (float)size / gb);
        }else if(size >= mb){
            float f = (float)size / mb;
            return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        }else if(size >= kb){
            float f = (float) size / kb;
            return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        }else{
            return String.format("%d B", size);
        }
    }
    /**
     * 获取所有存储设备信息，包括手机内置及外接存储
     */
    public static ArrayList<ExtDeviceInfo> getAllExternalDevides() {
        ArrayList<ExtDeviceInfo> r = new ArrayList<ExtDeviceInfo>();
        try {
            String localdir = Environment.getRootDirectory().getPath();
            String sdpath = Environment.getExternalStorageDirectory().getPath();
            // Primary external storage is always the first entry, so getSDCardPath sees it even
            // when no other device is mounted.
            ExtDeviceInfo exdi0 = getExternalDevidesInfo(sdpath,"SD卡");
            r.add(exdi0);
            String sp = "";
            List<String> paths = getAllExternalDevicesPath();
            for(int i=0;i<paths.size();i++){
                sp = paths.get(i);
                if (sp.equals(sdpath)) continue;
                String flag = "";
                // From the second listed path onward the label gets the position plus one, e.g.
                // index 2 becomes "外接存储3".
                if (i>0) flag +=(i+1);
                String pp=sp.toLowerCase();
                int pidx = pp.lastIndexOf("/android");
                // "/android" has 8 characters, so a path ending in it, such as /mnt/usb/Android,
                // is trimmed to /mnt/usb.
                if (pidx == sp.length() - 8) {
                    sp = sp.substring(0, sp.length() - 8);
                }
                File tmp = new File(sp + _dir_cache);
                if (!tmp.exists()) {

                    // A device counts as writable only if its cache directory already exists or
                    // can be created.
                    if (!tmp.mkdirs()) {
                        flag += "(无写入权限)";
                    }
                }
                ExtDeviceInfo exdi= getExternalDevidesInfo(sp,"外接存储"+flag);
                r.add(exdi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }


    public static void SaveCfgHand(String path) {
        // Appends the cache subfolder only when absent, so passing a full cache path leaves it
        // unchanged.
        if (path.indexOf(_dir_cache) < 0){
            path += _dir_cache;
        }
        SetCachePath(path);
        mDefaultCachePath = path;
        savecfg(mCfgpath);
    }
    public static void ClearCache(String path){
        List<String> tmp = new ArrayList<String>();
        // Candidates are the system root, primary external storage, the configured cache path
        // (used as is, without the suffix) and every mounted device, each joined with the suffix;
        // missing ones just return false from deleteFile.
        tmp.add(Environment.getRootDirectory().getPath()+path);
        tmp.add(Environment.getExternalStorageDirectory().getPath()+path);
        tmp.add(getCfgValue("cachepath"));
        List<String> paths = getAllExternalDevicesPath();
        for(int i=0;i<paths.size();i++) {
            tmp.add(paths.get(i)+path);
        }
        for(int ttt = 0;ttt < tmp.size();ttt++){
            String sp = tmp.get(ttt);
            File tf = new File(sp);
            deleteFile(tf);
        }
    }
    public static void InitPPeasyService(Context context) {
        try {
            mContext = context;
            // mContext and mDm must be set before getSDCardPath, which lists devices through them.
            mDm = new DeviceManager(mContext);
            mCfgpath = mContext.getCacheDir().getAbsolutePath();
            String p2pcachePath = getSDCardPath(context);
            try {
                if (p2pcachePath.indexOf(_dir_old_cache) > -1) {
                    //清理上一个目录
                    ClearCache(_dir_old_cache);
                }

                String datapath = "";
                if (p2pcachePath.indexOf(_dir_cache) > -1) {
                    // E.g. /storage/usb/Android/data/prinedor.tv.com.sf/cache/ becomes
                    // /storage/usb/VideoData/.
                    datapath = p2pcachePath.replace(_dir_cache, _dir_videodata);
                } else{
                    datapath = p2pcachePath + _dir_videodata;
                }
                // Asking for free space equal to the folder's total size makes deleteCache remove
                // entries until that much is free, normally emptying everything except the playing
                // stream.
                deleteCache(datapath,getTotalSize(datapath),"");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (p2pcachePath.indexOf(_dir_old_cache) > -1) {
                p2pcachePath = p2pcachePath.replace(_dir_old_cache, _dir_cache);
            }
            if (p2pcachePath.indexOf(_dir_cache) < 0) {
                p2pcachePath += _dir_cache;
            }
            SetCachePath(p2pcachePath);
            SetDownSpeed(1024*10*1024);
            SetUpSpeed(1024*2*1024);
            // Total bytes in whole GiB minus one, floored at 1: a 32 GiB volume gives 31, a 1.5
            // GiB one gives 0 and then 1.
            long gb = (getTotalSize(p2pcachePath)/1024)/1024/1024 - 1;
            if (gb < 1) gb = 1;
            SetDiskCacheSize(Integer.valueOf(""+gb));
            // Persists the cache path set just above, so getCfgValue on the next line reads it
            // back.
            savecfg(mContext.getCacheDir().getAbsolutePath());
            mDefaultCachePath = getCfgValue("cachepath");
            IsP2pInit = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //按时间顺序删除缓存文件，直到剩余空间不小于fsize
    public static synchronized void deleteCache(String f,long fsize, String exclude){
        File ff = new File(f);
        if (!ff.canWrite()) {
            return;
        }
        long freesize = getAvailableSize(f);
        if (fsize > freesize&& freesize > -1) {
            // Entries are taken in the order DeviceManager.orderByDate returns, and free space is
            // rechecked before each one so deletion stops once fsize fits.
            String[] files = DeviceManager.orderByDate(f);
            for (int idx = 0; idx < files.length; idx++) {
                freesize = getAvailableSize(f);
                if (fsize > freesize && freesize > -1) {
                    String fm = files[idx];
                    if (!TextUtils.isEmpty(fm)) {
                        // The excluded name and the stream currently playing are never deleted.
                        if (!fm.equals(exclude) && !fm.equals(DownLoadP2p._streamid_play)) {
                            // A 32-character name without a dot is treated as a stream id and
                            // stopped on the P2P server port before its files go.
                            if (fm.length() == 32 && fm.indexOf(".") < 0) {
                                P2PTrans.stop(SGApplcation.getInstace().p2pm.serverPort, fm);
                            }
                            deleteFile(new File(f+"/" + fm));
                        }
                    }
                }
            }
        }
    }
    public static void ClearCache() {
        //清理
        ClearCache(_dir_cache);
    }

    public static List<String> getAllExternalDevicesPath(){
        // Depends on InitPPeasyService having set mDm and mContext.
        return mDm.getMountedDevicesList(mContext);
    }

}
