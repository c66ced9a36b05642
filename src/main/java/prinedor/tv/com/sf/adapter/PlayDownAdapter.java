/*
 * Shows one numbered cell (position + 1) per entry of a JSON array and lets the user toggle each
 * cell for download. Each entry's "isdown" field (1 or 0) records the choice. It is filled in
 * lazily from the download database the first time a row is bound, then kept in the JSON.
 * Selecting or unselecting a cell writes "isdown" into the shared array and asks the PlayActivity
 * to recount, so that activity reads the same array this adapter changes.
 */
package prinedor.tv.com.sf.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;

import prinedor.tv.com.sf.PlayActivity;
import prinedor.tv.com.sf.R;
import prinedor.tv.com.sf.View.CustomerTextView;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.DownLoadP2pHelper;
import prinedor.tv.com.sf.inf.OnSelectFireInterface;
import prinedor.tv.com.sf.inf.OnTextViewSelectInterface;

public class PlayDownAdapter extends BaseAdapter {
    private JSONArray _jsonarr ;
    private PlayActivity _activity;
    private DownLoadP2pHelper _dlph;
    public PlayDownAdapter(JSONArray objs, Activity activity){
        this._jsonarr = objs ;
        // The activity must be a PlayActivity, because the select callbacks call refreshDownCnt on
        // it.
        this._activity = (PlayActivity)activity;
        this._dlph = new DownLoadP2pHelper(activity);
    }
    @Override
    public int getCount() {
        return this._jsonarr.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            return this._jsonarr.getJSONObject(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater  =  (LayoutInflater)this._activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A new cell is inflated on every call, so each one gets listeners bound to its own
        // position.
        convertView = inflater.inflate(R.layout.item_down_select,parent,false);
        final  CustomerTextView tv = (CustomerTextView)convertView;
        tv.setText(String.valueOf(position+1));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnSelectFireInterface osf = (OnSelectFireInterface)v ;
                // A click toggles the cell: selected cells are unselected and others are selected.
                if( ((CustomerTextView)v).isSelect() ){
                    osf.fireUnSelect();
                }else{
                    osf.fireSelect();
                }
            }
        });
        tv.setOnSelectInterface(new OnTextViewSelectInterface() {
            @Override
            public void OnSelect(View view) {
                view.setBackgroundResource(R.drawable.border_down_select);
                try {
                    // The choice is stored in the shared JSON entry before the activity recounts,
                    // so the count sees the new value.
                    _jsonarr.getJSONObject(position).put("isdown",1);
                    _activity.refreshDownCnt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnUnSelect(View view) {
                view.setBackgroundResource(R.drawable.border_down_hover);
                try {
                    _jsonarr.getJSONObject(position).put("isdown", 0);
                    _activity.refreshDownCnt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFocus(View view) {
                // Selected cells keep their selected border while focused; only unselected cells
                // switch to the hover border.
                if (!((CustomerTextView) view).isSelect()) {
                    view.setBackgroundResource(R.drawable.border_down_hover);
                }
                view.startAnimation(Common.getInstance().getSa());
            }

            @Override
            public void OnUnFocus(View view) {
                // On leaving focus, the border goes back to match the selection state, and the
                // focus animation is cleared.
                if (((CustomerTextView) view).isSelect()) {
                    view.setBackgroundResource(R.drawable.border_down_select);
                } else {
                    view.setBackgroundResource(R.drawable.border_down_normal);
                }
                view.clearAnimation();

            }
        });
        try {

            // The database is queried only when "isdown" is absent. The answer is then cached in
            // the entry, so rebinding the same row does not query again.
            if( !this._jsonarr.getJSONObject(position).has("isdown") ) {
               String url = this._jsonarr.getJSONObject(position).getString("addrUrl");
                JSONArray dlArr = this._dlph.select("tv_p2p_url=?",
                        new String[]{url},null, "1");
                // Any stored record for this entry's addrUrl marks it 1; otherwise it is marked 0.
                if( dlArr.length() > 0) {
                    this._jsonarr.getJSONObject(position).put("isdown",1);
                }else{
                    this._jsonarr.getJSONObject(position).put("isdown",0);
                }
            }
            // Entries already marked 1 are shown selected when bound.
            if( this._jsonarr.getJSONObject(position).getInt("isdown") == 1) {
                tv.fireSelect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
