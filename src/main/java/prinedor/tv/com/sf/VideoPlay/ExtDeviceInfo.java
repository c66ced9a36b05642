/*
 * Holds one storage device's path, name, sizes and default flag, all public and set once by the
 * constructor.
 */
package prinedor.tv.com.sf.VideoPlay;

/**
 * 一个存储设备：路径、名称、总大小和可用大小
 */
public class ExtDeviceInfo {
    public String Path;
    public String Name;
    /**
     * The total size is kept as a number here and as text in AllSize; the free size is text only.
     */
    public long LAllSize;
    public String AllSize;
    public String CanSize;
    public boolean IsDefault;

    /**
     * The constructor takes the text size before the numeric one, unlike the field order.
     */
    public ExtDeviceInfo(String path, String name, String allSize, long lAllSize, String canSize, boolean isDefault) {
        Path = path;
        Name = name;
        AllSize = allSize;
        LAllSize = lAllSize;
        CanSize = canSize;
        IsDefault = isDefault;
    }
}
