/*
 * Checks a configuration endpoint for an app update and reacts according to a display type: do
 * nothing, download silently, or ask through UpdateDialog. The constructor starts getServerVersion
 * on a pooled thread. That method stores the client IP in Common, keeps the response's "up" object
 * in _jso and posts a message to MyHandler. The handler then runs updata on the thread the manager
 * was created on. A download or prompt happens only when the server version is above the installed
 * version code.
 */
package prinedor.tv.com.sf.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import prinedor.tv.com.sf.R;
import prinedor.tv.com.sf.View.UpdateDialog;

public class UpdateManager {
    private static final int UPDATE_SERVER = 3;
    public static final int _type_normal = 0;
    public static final int _type_hide = 1 ;/* 强制更新 */
    public static final int _type_ask = 2; /* 更新时询问 */
    private Context mContext;
    private int _type = _type_normal;
    private OnCheckUpListener mOnCheckUpListenter =null;
    public JSONObject _jso = null;

    /* 更新保存地址 */
    private static String savePath = "/sdcard/updatedemo/";

    private static final String saveFileName = "SGTV.apk";


    public UpdateManager(Context context,int showType) {
        this(context,showType,null);
    }

    public UpdateManager(Context context, int showType, OnCheckUpListener listener ) {
        this.mContext = context;
        this._type = showType;
        this.mOnCheckUpListenter = listener;
        // The network fetch runs off the calling thread. A listener passed later through
        // setOnCheckUpListener is used only if it is set before the handler runs updata.
        Common.getInstance().getThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                getServerVersion();
            }
        });
    }

    public void setOnCheckUpListener(OnCheckUpListener listener)
    {
        mOnCheckUpListenter = listener;
    }

    public interface  OnCheckUpListener{
        public void doGetServerVersion(JSONObject js);
    }

    public static UpdateManager checkUpdateInfo(Context context, int showType) {
            return new UpdateManager(context, showType);
    }


    // 获取服务器的版本更新信息
    public void getServerVersion(){
            try {
                String channel = Common._app_channel;
                // The channel is sent as the type parameter. A network failure or a missing "cip"
                // or "up" key is printed, no message is posted, and nothing further happens.
                _jso = Common.getInstance().getHttpJsonObj("https://tv.example/ifs/dataget/syscon.ashx?type="+channel);
                Common._client_ip = _jso.getString("cip");
                // _jso first holds the whole response, then only its "up" object, which is what
                // updata and the listener see.
                _jso = _jso.getJSONObject("up");
                // the message holds the manager until it is handled: the handler's reference is weak
                mHandler.obtainMessage(UPDATE_SERVER, this).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void updata() {
        try {
            int ver = _jso.getInt("version");
            // A server istrue of 1 turns the ask type into a silent download, while _type_normal
            // stays normal. For example, a manager created with _type_ask becomes _type_hide.
            if(_jso.getInt("istrue")==1&& this._type != _type_normal)
            {
                this._type= _type_hide;
            }
            // The listener is called on every successful check, before any version comparison and
            // whatever the type.
            if(this.mOnCheckUpListenter != null)
            {
                this.mOnCheckUpListenter.doGetServerVersion(_jso);
            }
            // Describes the download for DownLoadManager: the title comes from resources, the url
            // from upurl, and the file name is fixed. The variable is final so the dialog's
            // listener can use it.
            final JSONObject jso = new JSONObject();
            jso.put("name",mContext.getResources().getString(R.string.updatetitle));
            jso.put("url", _jso.getString("upurl"));
            jso.put("apkname", "sgtv.apk");
            switch (this._type) {
                case _type_normal:
                    break;
                case _type_hide:
                    if (ver > Common.getVersionCode(mContext)) {
                        // Starts the download without showing any dialog.
                        new DownLoadManager(false, jso,mContext);
                    }
                    break;

                case _type_ask:
                    if (ver > Common.getVersionCode(mContext)) {
                        // The dialog shows the server's showver and upinfo. Yes starts the
                        // download and closes the dialog; No only closes it.
                        final UpdateDialog dialog = new UpdateDialog(mContext, _jso.getString("showver"),_jso.getString("upinfo"));
                        dialog.setOnClickListener(new UpdateDialog.OnClickListener(){
                            public void doYes(){
                                new DownLoadManager(true, jso,mContext);
                                dialog.dismiss();
                            };
                            public void doNO(){
                                dialog.dismiss();
                            };
                        });
                        dialog.show();
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handler() binds to the looper of the thread running field initialisation, so the manager
     * must be created on a thread that has a Looper, or this throws.
     */
    private Handler mHandler = new MyHandler(this);

    // 静态内部类加弱引用，避免 Handler 持有 UpdateManager
    private static class MyHandler extends Handler {

        WeakReference<UpdateManager> wr;

        public   MyHandler(UpdateManager manager) {
            super();
            this.wr = new WeakReference<UpdateManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the manager has been garbage collected, in which case the message is
            // dropped without updating.
            UpdateManager _this = wr.get();
            if(_this == null)
            {
                return;
            }

            switch (msg.what) {
                case UPDATE_SERVER:
                _this.updata();
                    break;
                default:
                    break;
            }
        }
    }
}
