/*
 * Asks the user whether to play a video in one of three external TV player apps, chosen by _resid
 * (1, 2 or 3), and launches that player with _vid. On confirm, an installed player is started at
 * once. Otherwise the player's download entry from Common.getDur is handed to DownLoadManager. A
 * package-added receiver, registered in onCreate, waits for a matching install, then launches the
 * player and unregisters itself. The receiver is also removed after a direct launch, on the cancel
 * button and on Back. The caller's OnClickListener hears yes and no.
 */
package prinedor.tv.com.sf.View;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import prinedor.tv.com.sf.R;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.DownLoadManager;
import prinedor.tv.com.sf.receiver.DownLoadReceiver;

public class PlayDialog extends Dialog {

    private Context _context;

    public String _name;
    public String _vid;
    private int _resid;
    private TextView _tv_ok;
    private TextView _tv_no;
    /**
     * Null before onCreate and after unRegisterReceiver; a non-null value means the receiver is
     * still registered.
     */
    private DownLoadReceiver _downLoadReceiver;

    // 注册广播接收者
    public void initReceiver() {
        // A new receiver is created on each call. onCreate calls this, so registration happens
        // when the dialog is first shown.
        _downLoadReceiver = new DownLoadReceiver();
        _downLoadReceiver
                .setmStartActivityLinistener(new DownLoadReceiver.StartActivityLinistener() {
                    @Override
                    public void packageAdd(String pkgname,
                                           BroadcastReceiver receiver) {

                        // Lowercases the name and drops any "package:" prefix, so
                        // "package:com.cibn.tv" becomes "com.cibn.tv".
                        String pkg = pkgname.toLowerCase().replace("package:", "");
                        // The match is on which package was installed, not on _resid, so whichever
                        // of these three players installs first is launched with _vid.
                        if (pkg.equals("com.gitvdemo.video")) {
                            startIqiyi(_vid);
                        } else if (pkg.equals("com.cibn.tv")) {
                            startYK(_vid);

                        } else if (pkg.equals("com.ktcp.video")) {
                            startTen(_vid);

                        } else {
                            // another package: keep waiting for the player's install
                            return;
                        }
                        // Reached only after a launch; any other package returns above and leaves
                        // the receiver registered.
                        unRegisterReceiver();
                    }
                });

        // PACKAGE_ADDED 安装完
        IntentFilter filter = new IntentFilter();
        // A package broadcast carries a "package:" data URI, so the filter needs that scheme or it
        // would match nothing.
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        // Registered on the application context, so it outlives the dialog window and must be
        // removed through unRegisterReceiver.
        _context.getApplicationContext().registerReceiver(_downLoadReceiver, filter);

    }

    /**
     * Clearing the field makes repeat calls do nothing. This matters because a launch, the cancel
     * button and Back can each reach this method.
     */
    public void unRegisterReceiver() {
        if (_downLoadReceiver != null) {
            _context.getApplicationContext().unregisterReceiver(_downLoadReceiver);
            _downLoadReceiver = null;
        }
    }

    /**
     * resid picks the player in ClickListener (1, 2 or 3); any other value makes confirm only
     * dismiss the dialog.
     */
    public PlayDialog(Context context, String name, int resid, String vid) {
        super(context, R.style.dialog);
        _context = context;
        _name = name;
        _resid = resid;
        _vid = vid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_play);
        // init needs the content view set just above, because it looks up its views there.
        init();
        initReceiver();
    }

    public void init() {
        TextView tv_info = findViewById(R.id.tv_info);
        _tv_ok = findViewById(R.id.tv_ok);
        _tv_no = findViewById(R.id.tv_no);

        // Fills _name into the playto format string.
        tv_info.setText(String.format(_context.getResources().getString(R.string.playto), _name));

        _tv_ok.setOnClickListener(new ClickListener());
        _tv_ok.setFocusable(true);
        _tv_ok.setOnFocusChangeListener(new FocusListener());
        _tv_ok.setText(String.format(_context.getResources().getString(R.string.go), _name));
        _tv_no.setOnClickListener(new ClickListener());
        _tv_no.setFocusable(true);
        _tv_no.setOnFocusChangeListener(new FocusListener());
        _tv_no.setText(_context.getResources().getString(R.string.backsgtv));
        // Requested after both buttons are made focusable, so FocusListener highlights cancel as
        // soon as the dialog opens.
        _tv_no.requestFocus();
    }

    /**
     * Shared cancel path for the cancel button and Back. It tells the listener "no" with a null
     * view, removes the receiver, then dismisses.
     */
    public void disDialog() {
        if (_clickLinstener != null) {
            _clickLinstener.doNo(null);
        }
        unRegisterReceiver();
        dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is checked, so one Back press closes the dialog once and not again on
        // key-up. The event still goes on to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                disDialog();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Starts a fixed activity by explicit component. The playInfo extra is a JSON string that uses
     * vid as both videoId and episodeId. Any failure, such as a missing activity, is caught and
     * printed.
     */
    public void startIqiyiYfk(String vid) {

        try {

            Intent in = new Intent("com.gitvdemoyfk.video.action.ACTION_DETAIL");
            ComponentName componentName = new ComponentName(
                    "com.gitvdemoyfk.video",
                    "com.gala.video.lib.share.ifimpl.openplay.broadcast.activity.LoadingActivity");
            in.setComponent(componentName);
            Bundle extras = new Bundle();
            JSONObject json = new JSONObject();
            json.put("playType", "history");
            json.put("videoId", vid);
            json.put("episodeId", vid);
            json.put("history", "0");
            json.put("chnId", "1");
            json.put("customer", "sgtv");

            extras.putString("playInfo", json.toString());
            in.putExtras(extras);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when _context is not an
            // Activity.
            in.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            _context.startActivity(in);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same intent as startIqiyiYfk, with the same JSON keys, but for the com.gitvdemo.video
     * package. The receiver launches this player after that package installs.
     */
    public void startIqiyi(String vid) {
        try {

            Intent in = new Intent("com.gitvdemo.video.action.ACTION_DETAIL");
            ComponentName componentName = new ComponentName(
                    "com.gitvdemo.video",
                    "com.gala.video.lib.share.ifimpl.openplay.broadcast.activity.LoadingActivity");
            in.setComponent(componentName);
            Bundle extras = new Bundle();
            JSONObject json = new JSONObject();
            json.put("playType", "history");
            json.put("videoId", vid);
            json.put("episodeId", vid);
            json.put("history", "0");
            json.put("chnId", "1");
            json.put("customer", "sgtv");

            extras.putString("playInfo", json.toString());
            in.putExtras(extras);
            in.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            _context.startActivity(in);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void startTen(String vid) {

        Intent intent = new Intent("com.tencent.qqlivetv.open",
                Uri.parse("tenvideo2://?action=1&cover_id=" + vid));
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        _context.startActivity(intent);
    }

    public void startYK(String vid) {
        Intent intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("ykott://tv/detail?url=tv/v3/show/detail?id=" + vid + "&fullscreen=true&fullback=true&from=sgtv"));
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        _context.startActivity(intent);
    }

    /**
     * Swaps the button background and starts or clears the animation returned by
     * Common.getInstance().getSa(), depending on focus.
     */
    public class FocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                v.setBackgroundResource(R.drawable.btn_bg_playto_select);
                v.startAnimation(Common.getInstance().getSa());
            } else {
                v.setBackgroundResource(R.drawable.btn_bg_playto);
                v.clearAnimation();
            }
        }

    }

    public class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_ok:

                    try {
                        // The listener hears "yes" before the player is launched or the download
                        // begins.
                        if (_clickLinstener != null) {
                            _clickLinstener.doYes(v);
                        }
                        switch (_resid) {
                            // Prefers com.gitvdemoyfk.video over com.gitvdemo.video. If neither is
                            // installed, the download starts and the receiver stays registered; it
                            // only launches com.gitvdemo.video after install.
                            case 1:
                                // a player that is there is started at once: no install to wait for
                                if (Common.checkApkExist(_context,
                                        "com.gitvdemoyfk.video")) {
                                    startIqiyiYfk(_vid);
                                    unRegisterReceiver();
                                } else if (Common.checkApkExist(_context,
                                        "com.gitvdemo.video")) {
                                    startIqiyi(_vid);
                                    unRegisterReceiver();
                                } else {
                                    // Common.getDur(0) supplies this player's name and durl.
                                    // Indexes 0, 1 and 2 pair with cases 1, 2 and 3.
                                    JSONObject json = new JSONObject();
                                    JSONObject qiyi_json = Common.getDur(0);
                                    json.put("name", qiyi_json.getString("name"));
                                    json.put("url", qiyi_json.getString("durl"));
                                    json.put("apkname", "qiyi.apk");
                                    // Only constructed; nothing else is called on the new
                                    // DownLoadManager.
                                    new DownLoadManager(true, json, _context);
                                }

                                break;
                            case 2:
                                if (Common.checkApkExist(_context, "com.cibn.tv")) {
                                    startYK(_vid);
                                    unRegisterReceiver();
                                } else {
                                    JSONObject json = new JSONObject();
                                    JSONObject cibn_json = Common.getDur(1);
                                    json.put("name", cibn_json.getString("name"));
                                    json.put("url", cibn_json.getString("durl"));
                                    json.put("apkname", "cibn.apk");
                                    new DownLoadManager(true, json, _context);
                                }
                                break;
                            case 3:
                                // Either of two packages counts as installed, though the receiver
                                // waits only for com.ktcp.video.
                                if (Common.checkApkExist(_context, "com.ktcp.video") || Common.checkApkExist(_context, "com.ktcp.tvvideo")) {
                                    startTen(_vid);
                                    unRegisterReceiver();
                                } else {
                                    JSONObject json = new JSONObject();
                                    JSONObject yst_json = Common.getDur(2);
                                    json.put("name", yst_json.getString("name"));
                                    json.put("url", yst_json.getString("durl"));
                                    json.put("apkname", "yst.apk");
                                    new DownLoadManager(true, json, _context);
                                }
                                break;

                            default:
                                break;
                        }

                        // Runs on every successful confirm, including the download branches. The
                        // receiver is left registered there, so it can still launch the player
                        // once the install finishes.
                        dismiss();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }


                    break;

                case R.id.tv_no:
                    disDialog();
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Optional; each call site checks for null, so the dialog works without a listener.
     */
    private PlayDialog.OnClickListener _clickLinstener;

    public void setOnClickListener(PlayDialog.OnClickListener listener) {
        _clickLinstener = listener;
    }

    /**
     * doYes receives the OK view; doNo receives null when it comes from disDialog.
     */
    public interface OnClickListener {
        public void doYes(View view);

        public void doNo(View view);
    }
}
