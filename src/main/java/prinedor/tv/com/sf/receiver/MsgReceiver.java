/*
 * Handles callbacks from the Tencent XG push SDK. Only registration results and pass-through text
 * messages are acted on; the other callbacks are empty. A text message carries JSON whose "action"
 * field picks the path. With "play", it either opens PlayActivity or shows a PlayDialog. With
 * "down", it fetches the video's data on a shared thread pool, queues new ".trt" addresses in the
 * download store held by DownLoadP2pHelper, and then broadcasts a refresh.
 */
package prinedor.tv.com.sf.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.WindowManager;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import prinedor.tv.com.sf.PlayActivity;
import prinedor.tv.com.sf.R;
import prinedor.tv.com.sf.View.PlayDialog;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.DownLoadP2pHelper;
import prinedor.tv.com.sf.common.L;

public class MsgReceiver extends XGPushBaseReceiver
{

    public static final String LogTag = "TPushReceiver";

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName)
    {

    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message)
    {

    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message)
    {

    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        // A null context or result is dropped before anything is logged.
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // An errorCode of 0 is treated as success; any other value is logged as a failure together
        // with the code.
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            String token = message.getToken();
        } else {
            text = message + "注册失败错误码：" + errorCode;
        }
        L.d(text);

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName)
    {

    }

    @Override
    public void onTextMessage(final Context context, XGPushTextMessage message)
    {
        L.d("++++++++++++++++透传消息");
        try {
            // Any missing key or malformed JSON in the payload throws and lands in the outer
            // catch, so the message is ignored after a stack trace is printed.
            final JSONObject jsonObject = new JSONObject(message.getContent());
            String action = jsonObject.getString("action");
            if(action.equals("play")){
                int isfree = jsonObject.getInt("isfree");
                // isfree 1 launches playback directly, 2 shows a confirmation dialog, and any
                // other value does nothing.
                if(isfree == 1){
                    Intent intent = new Intent(context, PlayActivity.class);
                    intent.putExtra("id", jsonObject.getInt("videoid"));
                    intent.putExtra("isfull", jsonObject.getInt("isfull") == 1);
                    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    // NEW_TASK is required here because the context belongs to a receiver, not an
                    // Activity; CLEAR_TOP reuses an existing PlayActivity in the task and drops
                    // the activities above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }else if(jsonObject.getInt("isfree") == 2){
                    // 显示弹窗
                    PlayDialog dialog = new PlayDialog(context, jsonObject.getString("name"), jsonObject.getInt("resid"), jsonObject.getString("sourceSiteId"));
                    // Before Android O the dialog window is given the toast type so it can appear
                    // without an Activity; from O onward the dialog keeps its default window type.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                    }
                    dialog.show();

                }
            }else if(action.equals("down")){
                // The HTTP fetch and the database writes run on the shared pool, off the
                // receiver's thread; jsonObject is final so the Runnable can read it.
                Common.getInstance().getThreadPools().execute(new Runnable() {
                    @Override
                    public void run() {
                        DownLoadP2pHelper dla = new DownLoadP2pHelper(context);
                        String strUrl = new String();
                        JSONObject j;
                        try {
                            int tvid = jsonObject.getInt("videoid");
                            // When the "playAct" setting is 1, the dynamic API is queried with the
                            // area name URL-encoded. Otherwise the per-video static file is used,
                            // for example video 42 maps to "<static
                            // resource>/_datastatic/video/42.json".
                            if (Common.getInstance().getAct("playAct") == 1) {
                                strUrl = "http://api.example/IFS/DataGet/VideoData.aspx" + "?t=getvideo&tvresid=200&v=" + tvid +
                                        "&area=" + URLEncoder.encode(Common._area_name, "utf-8");

                                j = Common.getInstance().getHttpJsonObj(strUrl);
                            }else{
                                strUrl = Common._url_static_resource + "/" +
                                        "_datastatic/video/" + tvid + ".json";
                                j = Common.getInstance().getHttpJsonObj(strUrl);
                            }
                            // A failed or empty fetch ends the task quietly, and no refresh
                            // broadcast is sent.
                            if (j == null){
                                return;
                            }
                            String url;
                            JSONArray addrArr = j.getJSONArray("addr"); // 一个视频多个资源
                            // 获取到源点地址集合
                            JSONArray jso = addrArr.getJSONObject(0).getJSONArray("addrarr"); // 每个资源多个地址
                            for (int ii = 0; ii < jso.length(); ii++) {
                                url = jso.getJSONObject(ii).getString("addrUrl");
                                String memo = jso.getJSONObject(ii).getString("catpion");
                                // 已存在的地址不重复添加
                                if (dla.select("tv_p2p_url=?", new String[]{url}, null, "1").length() > 0) {
                                    continue;
                                }
                                // Only addresses containing ".trt" are queued; any others are
                                // skipped.
                                if (url.indexOf(".trt") < 0) {
                                    continue;
                                }
                                JSONObject jo = new JSONObject();
                                jo.put("tvname", j.getJSONObject("video").getString("nameStr"));
                                jo.put("tv_p2p_url", url);
                                jo.put("resource", 0);
                                jo.put("tvid", tvid);
                                jo.put("jiindex", ii);
                                // Each new row starts in the wait state with zero progress and
                                // zero sizes.
                                jo.put("down_state", DownLoadP2pHelper._state_wait);
                                jo.put("down_memo", memo);
                                jo.put("down_progress", 0);
                                jo.put("down_size", 0L);
                                jo.put("down_recsize", 0L);
                                jo.put("stream_id", "");
                                // With three addresses, entry ii=0 gets the R.string.diji text
                                // formatted with "1". A single address gets an empty sub_name.
                                if (jso.length() > 1) {
                                    jo.put("sub_name", String.format(context.getResources().
                                            getString(R.string.diji), String.valueOf(ii + 1)));
                                } else {
                                    jo.put("sub_name", "");
                                }
                                dla.add(jo);
                            }
                            // The refresh broadcast goes out after the loop even if nothing new
                            // was added.
                            Intent _intent = new Intent("prinedor.tv.com.prinedor.downloadReceiver");
                            _intent.putExtra("url", "refresh");
                            context.sendBroadcast(_intent);
                        } catch (Exception z) {
                            z.printStackTrace();
                        }
                    }
                });
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode)
    {

    }
}
