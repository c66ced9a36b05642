/*
 * Fills a grid of poster cards from a JSON array of items. Each card shows picture, name, score,
 * episode count, a p2p marker and a today/yesterday update badge. Cards enlarge and bold their
 * title on focus, and revert on unfocus. Clicks open a detail or play screen for the item at the
 * focus helper's current X index. The focus helper comes from the hosting activity and is read
 * both when binding and when clicking. Binding also resets cards that are not at the focused
 * position when the focus row equals _focus_index.
 */
package prinedor.tv.com.sf.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prinedor.tv.com.sf.NewActivity;
import prinedor.tv.com.sf.PlayActivity;
import prinedor.tv.com.sf.R;
import prinedor.tv.com.sf.View.CustomerRelativeLayout;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.FocusHelper;
import prinedor.tv.com.sf.inf.FocusHelperInterface;
import prinedor.tv.com.sf.inf.OnTextViewSelectInterface;

/******************************************************************************* 通用的GridView数据显示 列表 如 历史记录  点播分集 等 *******************************************************************************
 */
public class CommonRightAdapter extends BaseAdapter {
    private JSONArray _dataList; //adapter加载的数据
    private ScaleAnimation _sa ;
    private Activity _activity;
    private FocusHelper _fh;
    /**
     * Focus-helper row (Y) that this grid occupies. It is compared with getCurIndex().getY() in
     * getView.
     */
    private int _focus_index=0;  //当前是否有焦点的下标
    /**
     * When true, the focused card's title TextView also requests real Android focus.
     */
    private boolean _is_focus = false ; //当前是否需要直接获取焦点
    /**
     * Server date formatted as yyyy-MM-dd once, at construction. Items' "cdate" strings are
     * compared against it.
     */
    private String _time_server = "" ;
    /**
     * Added to every launch intent in the click listener.
     */
    private int _type_activity = Intent.FLAG_ACTIVITY_CLEAR_TOP; //跳转activity的类型
    @Override
    public int getCount() {
        return _dataList.length();
    }
    @Override
    public Object getItem(int i) {
        Object result = null ;
        try {
            result = this._dataList.get(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * The shorter constructors all delegate to the five-argument one. The defaults are is_focus
     * false and FLAG_ACTIVITY_CLEAR_TOP.
     */
    public CommonRightAdapter(JSONArray dataList, Activity activity,int focus_index){
        this(dataList,activity,focus_index,false,Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
    public CommonRightAdapter(JSONArray dataList, Activity activity,int focus_index,int type_activity){
        this(dataList,activity,focus_index,false,type_activity);
    }
    public CommonRightAdapter(JSONArray dataList, Activity activity,int focus_index,boolean is_focus){
        this(dataList,activity,focus_index,is_focus,Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
    public CommonRightAdapter(JSONArray dataList, Activity activity,int focus_index,boolean is_focus,int type_activity){
        this._dataList =dataList ;
        this._activity = activity;
        this._is_focus = is_focus ;
        this._type_activity = type_activity ;
        // The activity must implement FocusHelperInterface; otherwise this cast throws
        // ClassCastException.
        this._fh = ((FocusHelperInterface)activity).getFh();
        this._focus_index = focus_index;
        // Scales from 1.0 to 1.07 around the card's centre over 200 ms. fillAfter keeps the card
        // enlarged until clearAnimation is called in OnUnFocus. The single instance is shared by
        // every card.
        _sa = new ScaleAnimation(1f, 1.07f, 1f, 1.07f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        _sa.setDuration(200);
        _sa.setFillAfter(true);
        _time_server = Common.dateFormat(Common._time_server,"yyyy-MM-dd");

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        try {
            ViewHolder holder ;
            // The click listener and focus handler are attached only when a view is inflated. A
            // recycled view keeps the ViewFocus built for its first position, but ViewFocus does
            // not use that position.
            if (view == null) {
                @SuppressWarnings("all")
                LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_main_gv_list, viewGroup, false);
                holder = new ViewHolder();
                holder.ivImg = view.findViewById(R.id.iv_img);
                holder.tvFen = view.findViewById(R.id.tv_fen);
                holder.tvName = view.findViewById(R.id.tv_name);
                holder.tvJi = view.findViewById(R.id.tv_ji);
                holder.ivp2p = view.findViewById(R.id.iv_p2p);
                holder.ivUpdate = view.findViewById(R.id.iv_update);
                view.setOnClickListener(new ClickLinstenter());
                ((CustomerRelativeLayout)view).setOnSelectInterface(new ViewFocus(viewGroup,position));
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }
            JSONObject tmp_obj = (JSONObject)this._dataList.get(position);
            // Decodes the image as RGB_565 at the dimension sizes. A failed load shows imgbgload.
            Picasso.with(_activity).load(Common._url_img+tmp_obj.getString("piclocal")).config(Bitmap.Config.RGB_565).
                    resizeDimen(R.dimen._264_dp,R.dimen._360_dp).error(R.drawable.imgbgload).into(holder.ivImg);
            holder.tvName.setText(tmp_obj.getString("name"));
            holder.tvFen.setText(tmp_obj.getString("pingfen"));
            // The episode label appears only for a positive jiNum. The string is inserted into the
            // jinum format resource.
            if (tmp_obj.getInt("jiNum") > 0) {
                holder.tvJi.setVisibility(View.VISIBLE);
                holder.tvJi.setText(String.format(_activity.getResources().getString(R.string.jinum), tmp_obj.getString("jiNum")));
            } else {
                holder.tvJi.setVisibility(View.GONE);
            }
            if( tmp_obj.getInt("p2pid") > 0){
                holder.ivp2p.setVisibility(View.VISIBLE);
            }else{
                holder.ivp2p.setVisibility(View.GONE);
            }
            // The badge is hidden first, so a recycled card does not keep the previous item's
            // badge.
            holder.ivUpdate.setVisibility(View.GONE);
            if( tmp_obj.has("cdate")) {
                // The badge is chosen by exact string match. If cdate equals the server date, the
                // today image is shown. If it equals the server date minus one calendar day, the
                // yesterday image is shown. Calendar.add handles month ends, so on the first of a
                // month "yesterday" is the previous month's last day. Any other value leaves the
                // badge hidden.
                if( _time_server.equals(tmp_obj.getString("cdate"))){
                    holder.ivUpdate.setImageDrawable(_activity.getResources().getDrawable(R.drawable.update_today));
                    holder.ivUpdate.setVisibility(View.VISIBLE);
                }else{
                    Calendar ca = Calendar.getInstance();
                    ca.setTime(Common._time_server);
                    ca.add(Calendar.DATE,-1);
                    if (Common.dateFormat(ca.getTime(), "yyyy-MM-dd").equals(tmp_obj.getString("cdate"))) {
                        holder.ivUpdate.setImageDrawable(_activity.getResources().getDrawable(R.drawable.updat_yestoday));
                        holder.ivUpdate.setVisibility(View.VISIBLE);
                    }
                }
            }
        }catch(JSONException e){
                e.printStackTrace();
        }
        // Runs even when binding failed on missing JSON. When focus is in this grid's row but at
        // another column, the card is forced to its unfocused look.
        FocusHelper.FocusObj _index_fl = _fh.getCurIndex();
        if( _index_fl.getY() == _focus_index && _index_fl.getX() != position){

             ((CustomerRelativeLayout)view).fireUnFocus();//让视频下框到位
        }
        return view;
    }
    static class ViewHolder{
        public ImageView ivImg ,ivp2p,ivUpdate;
        public TextView tvFen;
        public TextView tvName;
        public TextView tvJi;
    }
    /**
     * Uses the focus helper's current X rather than the clicked view's own position to pick the
     * item.
     */
    class ClickLinstenter implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            Intent intent ;
            try {
                FocusHelper.FocusObj fl = _fh.getCurIndex();
                JSONObject data = _dataList.getJSONObject(fl.getX());
                // A p2pAlbum value above 1 opens NewActivity with that value as dataId. Values of
                // 1 or less open PlayActivity with tvid as id.
                if( data.getInt("p2pAlbum") > 1 ){
                    intent = new Intent(_activity, NewActivity.class);
                    intent.putExtra("dataId",data.getInt("p2pAlbum"));
                }else{
                    intent = new Intent(_activity,PlayActivity.class);
                    intent.putExtra("id",data.getInt("tvid"));
                }
                intent.addFlags(_type_activity);
                _activity.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Visual focus handling for a card. The select callbacks do nothing here.
     */
    class ViewFocus implements OnTextViewSelectInterface {
        private int _position;
        private ViewGroup _vg;

        public ViewFocus(ViewGroup viewGroup, int position) {
            this._position = position;
            this._vg = viewGroup;
        }

        @Override
        public void OnSelect(View view) {

        }

        @Override
        public void OnUnSelect(View view) {

        }

        @Override
        public void OnFocus(View view) {
            view.setBackgroundResource(R.drawable.gridview_selectbg);
            TextView tv = view.findViewById(R.id.tv_name);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            if (_is_focus) {
                tv.setFocusable(true);
                tv.requestFocus();
            }
            // Plays the shared scale animation; with fillAfter the card stays at 1.07.
            view.startAnimation(_sa);
        }

        @Override
        public void OnUnFocus(View view) {
            view.setBackgroundResource(R.drawable.list_yybg);
            TextView tv = view.findViewById(R.id.tv_name);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            // Title focusability is removed again, so it can only take focus while its card is
            // focused and is_focus is set.
            tv.setFocusable(false);
            view.clearAnimation();
        }
    }


}
