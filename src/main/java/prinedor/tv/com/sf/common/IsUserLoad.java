/*
 * Holds the signed-in user's state and the three card-offer entries, and fetches both from the API
 * on background threads. Results go back to the set Handler as messages with what set to
 * m_nMsgUserLoad or m_nMsgGetSysInfo, arg1 the server code or 0, and obj "ok" or an error text.
 * The open and session IDs are kept in the sgconfig.properties file in the app's files directory
 * through setValue and getValue. setContext must be called before the properties are used.
 * InitDataUserLoad must be called before the card getters or GetSysConInfo, because the array
 * starts empty.
 */
package prinedor.tv.com.sf.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class IsUserLoad extends Activity {
    public static final int m_nMsgUserLoad = 1000;
    public static final int m_nMsgGetSysInfo = 1001;

    /**
     * The default Handler is bound to the looper of the thread that builds this object; setHandler
     * replaces it with the receiver of the result messages.
     */
    private Handler m_handler = new Handler();

    public String m_userid = "";
    public String m_strUserID = new String();
    public String m_strOpenID = new String();
    public String m_strSessionID = new String();
    public String m_strTime = new String();
    public boolean m_bVip = false;
    /**
     * The three slots are null until InitDataUserLoad fills them.
     */
    public KaInfo[] m_arrKaInfo = new KaInfo[3];
    public int m_nCode;
    public String m_strErrData = new String();
    private Context m_Context;

    /**
     * Fills each slot with KaInfo defaults, then gives the three slots their own prices, which
     * stay in place until GetSysConInfo writes server values.
     */
    public void InitDataUserLoad() {
        for (int i = 0; i < 3; i++) {
            m_arrKaInfo[i] = new KaInfo();
            m_arrKaInfo[i].InitKaInfo();
        }
        m_arrKaInfo[0].m_strMoeny = "20.00";
        m_arrKaInfo[1].m_strMoeny = "60.00";
        m_arrKaInfo[2].m_strMoeny = "200.00";

        m_strUserID = "";
        m_userid = "";
    }

    public void setContext(Context cxt) {
        m_Context = cxt;
    }

    public void setHandler(Handler handler) {
        m_handler = handler;
    }

    /**
     * Creates the directory and an empty file if they are missing, so a first read loads an empty
     * property set instead of failing. If creation throws, the File is still returned.
     */
    public File makeFilePath(String filePath, String fileName) {
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                // mkdir creates only the last directory level; missing parents make it fail
                // without an exception.
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

    /**
     * Reads the whole file, changes one key and writes the whole file back, so the last write wins
     * if two calls overlap. Returns strValue on success and "" on any failure, including a null
     * context.
     */
    public String setValue(String strKey, String strValue) {
        Properties properties = new Properties();

        try {
            File file = makeFilePath(m_Context.getFilesDir().toString(), "sgconfig.properties");
            FileInputStream is = new FileInputStream(file);
            InputStreamReader r = new InputStreamReader(is, "utf-8");
            properties.load(r);
            r.close();
            properties.setProperty(strKey, strValue);
            OutputStream fos = new FileOutputStream(file);
            properties.store(fos, "Update '" + strKey + "' value");
            fos.flush();
            fos.close();
            return strValue;
        } catch (Exception e) {
            Log.i("setValue", e.toString());
            return "";
        }

    }

    /**
     * Returns "" when the file cannot be read, for example before setContext, and null when the
     * file loads but has no such key.
     */
    public String getValue(String strKey) {
        Properties properties = new Properties();
        try {
            File file = makeFilePath(m_Context.getFilesDir().toString(), "sgconfig.properties");
            FileInputStream is = new FileInputStream(file.toString());
            InputStreamReader r = new InputStreamReader(is, "utf-8");
            properties.load(r);
            r.close();
        } catch (Exception e) {
            return "";
        }
        return properties.getProperty(strKey);
    }

    /**
     * setValue catches its own errors, so this always returns true, even when nothing was saved.
     */
    public boolean saveUserLoadData(String id, String sessionId) {
        m_strOpenID = id;
        m_strSessionID = sessionId;
        try {
            setValue("openID", m_strOpenID);
            setValue("sessionID", m_strSessionID);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false only when a key is absent from the file. A read failure gives "" for both IDs
     * and still returns true, so callers get empty IDs.
     */
    public boolean readUserLoadData() {
        m_strSessionID = getValue("sessionID");
        m_strOpenID = getValue("openID");

        if (m_strOpenID == null || m_strSessionID == null) {
            return false;
        }
        return true;
    }

    public String GetUserTime() {
        return m_strTime;
    }

    /**
     * Only indexes 0 to 2 read the array. Any other index gets the built-in default name, and
     * GetMoney and GetPid below follow the same pattern.
     */
    public String GetName(int nIndex) {
        String strName = "松果TV视频充值卡";
        switch (nIndex) {
            case 0:
                strName = m_arrKaInfo[nIndex].m_strName;
                break;
            case 1:
                strName = m_arrKaInfo[nIndex].m_strName;
                break;
            case 2:
                strName = m_arrKaInfo[nIndex].m_strName;
                break;
            default:
                break;
        }

        return strName;
    }

    public String GetMoney(int nIndex) {
        String strMoeny = "20.00";
        switch (nIndex) {
            case 0:
                strMoeny = m_arrKaInfo[nIndex].m_strMoeny;
                break;
            case 1:
                strMoeny = m_arrKaInfo[nIndex].m_strMoeny;
                break;
            case 2:
                strMoeny = m_arrKaInfo[nIndex].m_strMoeny;
                break;
            default:
                break;
        }
        return strMoeny;
    }

    public String GetPid(int nIndex) {
        String strPid = "1";
        switch (nIndex) {
            case 0:
                strPid = String.valueOf(m_arrKaInfo[nIndex].m_nPid);
                break;
            case 1:
                strPid = String.valueOf(m_arrKaInfo[nIndex].m_nPid);
                break;
            case 2:
                strPid = String.valueOf(m_arrKaInfo[nIndex].m_nPid);
                break;
            default:
                strPid = "1";
                break;
        }
        return strPid;
    }

    /**
     * Sends the stored IDs as uid and sid query parameters. IDs that are missing are sent as empty
     * strings. Fields are written on the worker thread before the message is sent, so the handler
     * should read them only after m_nMsgUserLoad arrives.
     */
    public void LinkServerGetUserData() {
        new Thread() {
            @Override
            public void run() {
                readUserLoadData();
                if (m_strOpenID == null || m_strSessionID == null) {
                    m_strOpenID = "";
                    m_strSessionID = "";
                }
                String strUrl;
                String strUrlCls;
                String strData;
                try {
                    strUrlCls = "/IFS/UserLogin/CusState.aspx?";
                    strUrl = "http://api.example" + strUrlCls;
                    strUrl += "uid=";
                    strUrl += m_strOpenID;
                    strUrl += "&sid=";
                    strUrl += m_strSessionID;

                    Common common = Common.getInstance();
                    JSONObject json = common.getHttpJson(strUrl);
                    int code = json.getInt("code");
                    if (code == 1) {
                        json = json.getJSONObject("data");
                        // The whole data object is shared through Common for other screens.
                        Common._jso_user = json;
                        m_strUserID = json.getString("nickName");
                        m_userid = json.getString("email");

                        m_strTime = json.getString("endData");
                        // Turns the T between date and time into a space for display.
                        m_strTime = m_strTime.replace("T", " ");

                        Message msg = Message.obtain();
                        msg.what = m_nMsgUserLoad;
                        msg.obj = "ok";
                        msg.arg1 = code;

                        m_handler.sendMessage(msg);

                    } else {
                        // On a non-1 code, the server's data text is passed on as the message
                        // text, and the user fields are set to a fixed failure text.
                        strData = json.getString("data");

                        m_strTime = "获取失败!";
                        m_strUserID = "获取失败!";
                        m_userid = "获取失败!";

                        Message msg = Message.obtain();
                        msg.what = m_nMsgUserLoad;
                        msg.obj = strData;
                        msg.arg1 = code;

                        m_handler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    // A network or JSON error also sends m_nMsgUserLoad, with arg1 0 and the
                    // exception text after a fixed prefix.
                    e.printStackTrace();
                    m_strTime = "获取失败!";
                    m_strUserID = "获取失败!";
                    m_userid = "获取失败!";
                    Message msg = Message.obtain();
                    msg.what = m_nMsgUserLoad;
                    msg.obj = "连接错误:" + e.toString();
                    msg.arg1 = 0;
                    m_handler.sendMessage(msg);

                }
            }
        }.start();

    }

    /**
     * Fetches the card offers and copies pid, days, price and name into the slots in array order,
     * then reports m_nMsgGetSysInfo. Needs InitDataUserLoad first, since it writes into existing
     * slots.
     */
    public void GetSysConInfo() {
        new Thread() {
            @Override
            public void run() {
                String strUrl;
                String strUrlCls;
                try {
                    strUrlCls = "/IFS/DataGet/SysCon.ashx";
                    strUrl = "http://api.example" + strUrlCls;

                    Common common = Common.getInstance();
                    JSONObject json = common.getHttpJson(strUrl);
                    int code = json.getInt("code");
                    if (code == 1) {
                        json = json.getJSONObject("data");
                        JSONArray jsry = json.getJSONArray("ka");
                        // A fourth entry overflows the three-slot array. The catch then sends a
                        // failure message, although slots 0 to 2 have already been overwritten.
                        for (int i = 0; i < jsry.length(); i++) {
                            json = jsry.getJSONObject(i);
                            m_arrKaInfo[i].m_nPid = json.getInt("pid");
                            m_arrKaInfo[i].m_nDays = json.getInt("days");
                            m_arrKaInfo[i].m_strMoeny = json.getString("price");
                            m_arrKaInfo[i].m_strName = json.getString("name");
                        }

                        Message msg = Message.obtain();
                        msg.what = m_nMsgGetSysInfo;
                        msg.obj = "ok";
                        msg.arg1 = code;

                        m_handler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = m_nMsgGetSysInfo;
                        msg.obj = "连接错误";
                        msg.arg1 = 0;
                        m_handler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = m_nMsgGetSysInfo;
                    msg.obj = "连接错误:" + e.toString();
                    msg.arg1 = 0;
                    m_handler.sendMessage(msg);
                }
            }
        }.start();
    }

    public class KaInfo {
        int m_nPid;
        int m_nDays;
        String m_strName = new String();
        String m_strMoeny = new String();

        public void InitKaInfo() {
            m_nPid = 0;
            m_nDays = 0;
            m_strName = "充值";
            m_strMoeny = "20.00";
        }
    }
}
