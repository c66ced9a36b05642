/*
 * Hosts a web login page in a WebView and turns its page title into a stored session. When a title
 * containing the success marker arrives, the two comma-separated fields after the first comma are
 * saved through IsUserLoad, and the activity finishes with result code 1 and a backString extra of
 * user_load_ok or user_load_err. Back either opens ExitActivity, when the isclose extra is true,
 * or finishes with backString user_load_end.
 */
package prinedor.tv.com.sf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.IsUserLoad;

@SuppressLint("JavascriptInterface")
public class UserLoadActivity extends Activity {
    public WebView m_webView;
    /**
     * Value returned to the caller under the backString extra.
     */
    public String m_strRetData;
    boolean m_bEnd = false;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_load);
        m_strRetData = "";
        m_webView = findViewById(R.id.webview);
        // The page address takes the app channel as the value of its type query parameter.
        String retUrl = "https://login.example" + "/IFS/UserLogin/Loginhtml.aspx?type=";
        retUrl += Common._app_channel;
        m_webView.loadUrl(retUrl);
        // Exposes this activity to page scripts under the name android.
        m_webView.addJavascriptInterface(this, "android");
        // The webChromeClient field initializer has already run, so this call prepares IsUserLoad
        // before any title can arrive.
        webChromeClient.setContext(this);
        m_webView.setWebChromeClient(this.webChromeClient);
        m_webView.setWebViewClient(this.webViewClient);
        m_webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for every key means the default key handling, including the default back
        // action, never runs from here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // With isclose set, ExitActivity opens on top and this screen stays open
                // underneath.
                if (getIntent().getBooleanExtra("isclose", false)) {
                    Intent intent = new Intent(this, ExitActivity.class);
                    startActivity(intent);
                } else {
                    m_strRetData = "user_load_end";
                    // 提供返回信息
                    Intent intent = new Intent();
                    intent.putExtra("backString", m_strRetData);
                    setResult(1, intent);
                    finish();
                }
            }
            break;
        }
        return true;
    }

    /**
     * An inner class, so that it can call the activity's setResult and finish.
     */
    public class MyWebChromeClient extends WebChromeClient {
        IsUserLoad m_userLoad = new IsUserLoad();
        private Context m_Context;

        public void setContext(Context context) {
            m_Context = context;
            m_userLoad.InitDataUserLoad();
            m_userLoad.setContext(m_Context);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("webtitle", "网页标题:" + title);

            // For a title of the form marker,1001,ab12, the id is 1001 and the session id is ab12.
            if (title.indexOf("授权成功") != -1) {
                String str_id;
                String str_sessionId;
                String COMMA_STR = ",";
                int n_start = title.indexOf(COMMA_STR);
                // A title with fewer than two commas is ignored and the login page stays open.
                if (n_start < 0)
                    return;
                n_start++;
                int n_end = title.indexOf(COMMA_STR, n_start);
                if (n_end < 0)
                    return;

                str_id = title.substring(n_start, n_end);
                n_start = n_end + 1;
                // The session id takes everything after the second comma, including any further
                // commas.
                str_sessionId = title.substring(n_start, title.length());
                if (m_userLoad.saveUserLoadData(str_id, str_sessionId)) {
                    m_strRetData = "user_load_ok";
                } else {
                    m_strRetData = "user_load_err";
                }
                // 提供返回信息
                Intent intent = new Intent();
                intent.putExtra("backString", m_strRetData);
                setResult(1, intent);
                finish();
            } else if (title.indexOf("已关注公众号,已激活") != -1) {
                // no action for this state
            }
        }

        // 处理javascript中的alert
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // Alerts are confirmed at once without showing a dialog, so page scripts waiting on
            // them carry on.
            result.confirm();
            return true;

        }
    }

    private MyWebChromeClient webChromeClient = new MyWebChromeClient();

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            m_bEnd = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps every link inside this WebView instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            m_bEnd = true;
        }
    };

    public void userLoadMessage(String dataString) {

    }
}
