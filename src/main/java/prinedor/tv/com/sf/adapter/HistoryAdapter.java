/*
 * Fills a grid of history cards from a JSON array, showing each entry's picture, name, score and
 * episode count. It follows the same focus and click pattern as the general grid adapter but has
 * no badges. Every click opens PlayActivity. The hosting activity's focus helper is read both when
 * binding and when clicking: its current position decides which card is reset on bind and which
 * item a click launches.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prinedor.tv.com.sf.PlayActivity;
import prinedor.tv.com.sf.R;
import prinedor.tv.com.sf.View.CustomerRelativeLayout;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.FocusHelper;
import prinedor.tv.com.sf.inf.FocusHelperInterface;
import prinedor.tv.com.sf.inf.OnTextViewSelectInterface;

/******************************************************************************* 通用的GridView数据显示 列表 如 历史记录  点播分集 等 *******************************************************************************
 */
public class HistoryAdapter extends BaseAdapter {
    private JSONArray _dataList; //adapter加载的数据
    private ScaleAnimation _sa ;
    private Activity _activity;
    private FocusHelper _fh;

    /**
     * Focus-helper row (Y) of this grid, used in getView to reset cards at other columns of the
     * focused row.
     */
    private int _focus_index=0;  //当前是否有焦点的下标
    /**
     * When true, a focused card's title TextView also takes real Android focus.
     */
    private boolean _is_focus = false ; //当前是否需要直接获取焦点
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
     * The shorter constructors delegate to the five-argument form. The defaults are is_focus false
     * and FLAG_ACTIVITY_CLEAR_TOP.
     */
    public HistoryAdapter(JSONArray dataList, Activity activity, int focus_index){
        this(dataList,activity,focus_index,false,Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public HistoryAdapter(JSONArray dataList, Activity activity, int focus_index, int type_activity){
        this(dataList,activity,focus_index,false,type_activity);
    }

    public HistoryAdapter(JSONArray dataList, Activity activity, int focus_index, boolean is_focus){
        this(dataList,activity,focus_index,is_focus,Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
    public HistoryAdapter(JSONArray dataList, Activity activity, int focus_index, boolean is_focus, int type_activity){
        this._dataList =dataList ;
        this._activity = activity;
        this._is_focus = is_focus ;
        this._type_activity = type_activity ;
        // The activity must implement FocusHelperInterface, or this cast throws.
        this._fh = ((FocusHelperInterface)activity).getFh();
        this._focus_index = focus_index;
        // A shared 200 ms centre-anchored scale to 1.07. fillAfter holds the enlarged size until
        // OnUnFocus clears it.
        _sa = new ScaleAnimation(1f, 1.07f, 1f, 1.07f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        _sa.setDuration(200);
        _sa.setFillAfter(true);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        try {
            ViewHolder holder ;
            // Listeners are attached only on inflation. A recycled view reuses the ViewHolder
            // stored in its tag.
            if (view == null) {
                @SuppressWarnings("all")
                LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_main_gv_list, viewGroup, false);
                holder = new ViewHolder();
                holder.ivImg = view.findViewById(R.id.iv_img);
                holder.tvFen = view.findViewById(R.id.tv_fen);
                holder.tvName = view.findViewById(R.id.tv_name);
                holder.tvJi = view.findViewById(R.id.tv_ji);
                view.setOnClickListener(new ClickLinstenter());
                ((CustomerRelativeLayout)view).setOnSelectInterface(new ViewFocus(viewGroup,position));
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }
            JSONObject tmp_obj = (JSONObject)this._dataList.get(position);
            // Images load at the two dimension sizes in RGB_565, with imgbgload shown on error.
            Picasso.with(_activity).load(Common._url_img+tmp_obj.getString("piclocal")).config(Bitmap.Config.RGB_565).
                    resizeDimen(R.dimen._264_dp,R.dimen._360_dp).error(R.drawable.imgbgload).into(holder.ivImg);
            holder.tvName.setText(tmp_obj.getString("name"));
            holder.tvFen.setText(tmp_obj.getString("pingfen"));
            // The episode label is hidden unless jiNum is positive.
            if (tmp_obj.getInt("jiNum") > 0) {
                holder.tvJi.setVisibility(View.VISIBLE);
                holder.tvJi.setText(String.format(_activity.getResources().getString(R.string.jinum), tmp_obj.getString("jiNum")));
            } else {
                holder.tvJi.setVisibility(View.GONE);
            }
        }catch(JSONException e){
                e.printStackTrace();
        }
        // Runs even if a JSON field was missing. Cards in the focused row but not at the focused
        // column are forced to their unfocused look.
        FocusHelper.FocusObj _index_fl = _fh.getCurIndex();
        if( _index_fl.getY() == _focus_index && _index_fl.getX() != position){
            ((CustomerRelativeLayout)view).fireUnFocus();//让视频下框到位
        }
        return view;
    }
    static class ViewHolder{
        public ImageView ivImg;
        public TextView tvFen;
        public TextView tvName;
        public TextView tvJi;
    }
    /**
     * The launched item is taken from the focus helper's X index, not from the clicked view. Its
     * tvid is passed as "id", together with the configured flags.
     */
    class ClickLinstenter implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            Intent intent ;
                intent = new Intent(_activity,PlayActivity.class);
                try {
                    FocusHelper.FocusObj fl = _fh.getCurIndex();
                    JSONObject data = _dataList.getJSONObject(fl.getX());
                    intent.putExtra("id",data.getInt("tvid"));
                    intent.addFlags(_type_activity);
                    _activity.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }
    /**
     * Only focus changes alter the card; select and unselect are left empty.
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
            // Starts the adapter-wide scale animation shared by all cards.
            view.startAnimation(HistoryAdapter.this._sa);
        }

        @Override
        public void OnUnFocus(View view) {
            view.setBackgroundResource(R.drawable.list_yybg);
            TextView tv = view.findViewById(R.id.tv_name);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            // Clears focusability set in OnFocus, so unfocused titles cannot hold focus.
            tv.setFocusable(false);
            view.clearAnimation();
        }
    }


}
