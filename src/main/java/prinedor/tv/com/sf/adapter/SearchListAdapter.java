/*
 * Fills a list of playback sources for one video. The constructor splits the incoming JSON into
 * the shared "video" object and the "addr" array, and each row built by getView draws on both.
 * Rating, director, cast, area, release and synopsis come from the shared object, so every row
 * repeats them. The row name, title, note, source logo and click action come from that row's own
 * entry. The entry's "isfree" value decides whether a click opens a PlayDialog or starts
 * PlayActivity, and focus callbacks from the row layout show or hide a selection marker.
 */
package prinedor.tv.com.sf.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prinedor.tv.com.sf.PlayActivity;
import prinedor.tv.com.sf.R;
import prinedor.tv.com.sf.SearchListActivity;
import prinedor.tv.com.sf.View.CustomerRelativeLayout;
import prinedor.tv.com.sf.View.PlayDialog;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.inf.OnTextViewSelectInterface;

public class SearchListAdapter extends BaseAdapter{
	private JSONArray _datalist = null;
	private JSONObject _jsoobj;
	private LayoutInflater _flater;
	private SearchListActivity _activity = null;
	/**
	 * This field is public and each dialog-opening click replaces it, so it holds only the most
	 * recently shown dialog.
	 */
	public PlayDialog _pd;
	private String[] _sliptlist={":","："};
	public SearchListAdapter(JSONObject jso,SearchListActivity activity){
		try {
			// "video" is read before "addr", so if it is missing the exception skips the "addr"
			// read and both fields stay null; the error is only printed.
			_jsoobj = jso.getJSONObject("video");
			_datalist = jso.getJSONArray("addr");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		_activity = activity;
		_flater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	@Override
	public int getCount() {
		return _datalist.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, after printing the error, when the entry at position is not a JSON object.
		try {
			return _datalist.getJSONObject(position);
		} catch (JSONException e) {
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
		// attachToRoot is false, so inflate only uses parent for layout parameters and the list
		// itself adds the returned row.
		final CustomerRelativeLayout crl_view = (CustomerRelativeLayout)_flater.inflate(R.layout.item_search_list, parent,false);

		TextView tv_name = crl_view.findViewById(R.id.tv_name);
		TextView tv_fen = crl_view.findViewById(R.id.tv_fen);
		TextView tv_direct_value = crl_view.findViewById(R.id.tv_direct_value);
		TextView tv_staring_value = crl_view.findViewById(R.id.tv_staring_value);
		TextView tv_area_value = crl_view.findViewById(R.id.tv_area_value);
		TextView tv_show_value = crl_view.findViewById(R.id.tv_show_value);
		TextView tv_memo_value = crl_view.findViewById(R.id.tv_memo_value);
		TextView tv_zhu_name = crl_view.findViewById(R.id.tv_zhu_name);
		TextView tv_zhu_value = crl_view.findViewById(R.id.tv_zhu_value);
		TextView tv_user_see = crl_view.findViewById(R.id.tv_user_see);
		ImageView iv_img = crl_view.findViewById(R.id.iv_img);
		final ImageView iv_resource_logo = crl_view.findViewById(R.id.iv_resource_logo);
		// The first missing key stops the rest of the block, leaving later fields blank; the
		// optional note and free flag may be missing.
		try {
			tv_name.setText(_datalist.getJSONObject(position).getString("videoname"));
			tv_fen.setText(_jsoobj.getString("pingfen"));
			tv_direct_value.setText(_jsoobj.getString("daoyan"));
			tv_staring_value.setText(_jsoobj.getString("zhuyan"));
			tv_area_value.setText(_jsoobj.getString("areaName"));
			tv_show_value.setText(_jsoobj.getString("shangying"));
			tv_memo_value.setText(_jsoobj.getString("synopsis"));
			tv_user_see.setText(_datalist.getJSONObject(position).getString("title"));
			// optString returns an empty string for a missing key, so the note label is made
			// visible only when "mianze" has text; otherwise it keeps the visibility set in the
			// layout.
			if(!_datalist.getJSONObject(position).optString("mianze").isEmpty()){
				tv_zhu_name.setVisibility(View.VISIBLE);
				tv_zhu_value.setText(_datalist.getJSONObject(position).optString("mianze"));
			}
			// optInt returns 0 for a missing or non-numeric "isfree", so such entries get no click
			// listener, as does any value other than 1 or 2.
			if(_datalist.getJSONObject(position).optInt("isfree")==2){
				crl_view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// name, resid and sourceSiteId are read when the row is clicked, not
							// when it is bound, so a missing key fails only that click: the error
							// is printed and no dialog opens.
							_pd = new PlayDialog( _activity, _datalist.getJSONObject(position).getString("name"), _datalist.getJSONObject(position).getInt("resid"), _datalist.getJSONObject(position).getString("sourceSiteId"));
							_pd.show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}else if(_datalist.getJSONObject(position).optInt("isfree")==1){
				crl_view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent;
						try {
							intent = new Intent(_activity,PlayActivity.class);
							intent.putExtra("id",_datalist.getJSONObject(position).getInt("videoid"));
							// If a PlayActivity is already in the task, the activities above it
							// are closed before it is shown with the new id.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							_activity.startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			// The cover comes from the shared "video" object, so every row shows the same poster.
			// RGB_565 uses two bytes per pixel instead of four, and a failed load shows imgbgload.
			Picasso.with(_activity)
				.load(Common._url_img+_jsoobj.getString("coverLocal"))
				.config(Bitmap.Config.RGB_565)
				.resizeDimen(R.dimen._264_dp, R.dimen._360_dp)
				.error(R.drawable.imgbgload)
				.into(iv_img);

			// The logo URL is used as given, without the Common._url_img prefix, and no error
			// image is set for it.
			Picasso.with(_activity)
			.load(_datalist.getJSONObject(position).getString("picimg"))
			.config(Bitmap.Config.RGB_565)
			.resizeDimen(R.dimen._111_dp, R.dimen._35_dp)
			.into(iv_resource_logo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// These callbacks are registered outside the try, so the focus marker still works on a row
		// whose data failed to bind.
		crl_view.setOnSelectInterface(new OnTextViewSelectInterface(){

			@Override
			public void OnFocus(View v) {
				v.findViewById(R.id.iv_select).setVisibility(View.VISIBLE);
			}

			@Override
			public void OnSelect(View v) {

			}

			@Override
			public void OnUnFocus(View v) {
				v.findViewById(R.id.iv_select).setVisibility(View.GONE);
			}

			@Override
			public void OnUnSelect(View v) {

			}

		});
		return crl_view;
	}
}
