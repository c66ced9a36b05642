/*
 * Gives each screen toast and loading-dialog calls that may be made from any thread, since each
 * posts its work to the UI thread, plus JSON fetches and the signed-in session. The session is one
 * static UserSession shared by all screens, replaced from IsUserLoad's stored data on each
 * onCreate and onResume. Dynamic fetches append its openId and sessionId to the URL.
 * checkSession() has IsUserLoad confirm the session with the server and answers through
 * onSessionResult(), which subclasses override.
 */
package prinedor.tv.com.sf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import prinedor.tv.com.sf.View.CustomerToast;
import prinedor.tv.com.sf.View.LoadingDialog;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.IsUserLoad;

/**
 * 所有界面的基类：提示、加载框、网络请求和用户会话
 */
public class BaseActivity extends FragmentActivity {

    /**
     * 已登录用户的会话，openId 未登录时为空串
     */
    public static class UserSession {
        /**
         * Both fields start as empty strings, so URLs built from an empty session carry uid= and
         * sid= with nothing after them.
         */
        public String openId = "";
        public String sessionId = "";
    }

    /**
     * Static, so all screens see the same object until the next readSession() swaps in a new one.
     */
    private static UserSession _session = new UserSession();
    /**
     * Each screen has its own dialog, created on first showLoading().
     */
    private LoadingDialog _loading;

    public void toast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    public void toast(final String msg, final int duration) {
        // Posting to the UI thread lets worker threads, such as NewActivity's loader, show toasts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomerToast.showText(BaseActivity.this, msg, duration);
            }
        });
    }

    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing screen gets no new dialog, since showing one then has no window to
                // attach to.
                if (isFinishing()) return;
                if (_loading == null) _loading = LoadingDialog.init(BaseActivity.this);
                _loading.showLoading();
            }
        });
    }

    public void dimssLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_loading != null && _loading.isShowing()) _loading.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (_loading != null && _loading.isShowing()) _loading.dismiss();
        super.onDestroy();
    }

    /**
     * 读取保存的登录信息并向服务器确认，结束后（无论成败）在主线程调用 onSessionResult
     */
    public void checkSession() {
        final IsUserLoad iul = new IsUserLoad();
        iul.setContext(this);
        // The Handler is bound to the calling thread's looper, so checkSession() must be called
        // from a thread that has one, such as the main thread.
        iul.setHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages with any other what value are ignored.
                if (msg.what == IsUserLoad.m_nMsgUserLoad) {
                    onSessionResult();
                }
            }
        });
        iul.LinkServerGetUserData();
    }

    /**
     * Does nothing by default; screens override it to react once the check ends.
     */
    public void onSessionResult() {
    }

    /**
     * 保存的登录信息（与 IsUserLoad 同一份），未登录时为空串；每个页面创建和回到前台时在主线程重新读取
     */
    public UserSession getSession() {
        return _session;
    }

    private void readSession() {
        IsUserLoad iul = new IsUserLoad();
        iul.setContext(this);
        // A fresh object is built each time, so anyone holding the old one keeps the old values,
        // and a failed read leaves both fields empty.
        UserSession us = new UserSession();
        if (iul.readUserLoadData()) {
            us.openId = iul.m_strOpenID;
            us.sessionId = iul.m_strSessionID;
        }
        _session = us;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The session is read before super.onCreate, so it is already set when the framework's
        // creation work runs.
        readSession();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        readSession();
        super.onResume();
    }

    public JSONObject getUserInfo() {
        return Common._jso_user;
    }

    public boolean isVip() {
        return Common.isVip();
    }

    /**
     * 重新确认会话，如充值之后
     */
    public void reset() {
        checkSession();
    }

    public String getSessionUrl(String url) {
        UserSession us = getSession();
        // E.g. "/list" with openId "u1" and sessionId "s9" gives "/list?uid=u1&sid=s9".
        return url + "?uid=" + us.openId + "&sid=" + us.sessionId;
    }

    /**
     * @param dynamic true 为动态接口，带上会话参数；false 为静态文件
     */
    public String getHttpJsonString(String url, boolean dynamic) throws Exception {
        if (dynamic) {
            UserSession us = getSession();
            // The separator depends on whether a query exists: "/a" becomes "/a?uid=…&sid=…" and
            // "/a?p=1" becomes "/a?p=1&uid=…&sid=…".
            url = url + (url.indexOf('?') < 0 ? "?" : "&") + "uid=" + us.openId + "&sid=" + us.sessionId;
        }
        return Common.getInstance().getHttpString(url);
    }

    public JSONArray getHttpJsonArray(String url, boolean dynamic) throws Exception {
        // Throws JSONException when the reply isn't a JSON array.
        return new JSONArray(getHttpJsonString(url, dynamic));
    }

    /**
     * 分页数据 {total, data}
     */
    public JSONObject getHttpJsonArrayTotal(String url, boolean dynamic) throws Exception {
        // Same parse as getHttpJsonObj; callers read "total" and "data" from the result.
        return getHttpJsonObj(url, dynamic);
    }

    public JSONObject getHttpJsonObj(String url, boolean dynamic) throws Exception {
        return new JSONObject(getHttpJsonString(url, dynamic));
    }
}
