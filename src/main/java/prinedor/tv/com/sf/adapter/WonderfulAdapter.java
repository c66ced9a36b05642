/*
 * Builds each row as a titled horizontal strip of live-room tiles from one entry's "rooms" array.
 * Clicking a tile starts LivePlayActivity with the room's URL as the "dataId" extra. Focusing a
 * tile highlights it, shows its play icon and stores that URL in WonderfulActivity._tvid. Rows
 * with more than five tiles are scrolled after layout so the second tile sits at the start, and
 * each fully parsed row reports its tile count and position to _fh.refreshMap.
 */
package prinedor.tv.com.sf.adapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

import prinedor.tv.com.sf.LivePlayActivity;
import prinedor.tv.com.sf.R;
import prinedor.tv.com.sf.View.CustomerRelativeLayout;
import prinedor.tv.com.sf.View.WonderfulRelativeLayout;
import prinedor.tv.com.sf.WonderfulActivity;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.inf.OnTextViewSelectInterface;

public class WonderfulAdapter extends BaseAdapter {
	private JSONArray _datalist = null;
	private WonderfulActivity _activity = null;

	public WonderfulAdapter(JSONArray datalist,WonderfulActivity activity) {
		_datalist = datalist;
		_activity=activity;
	}

	@Override
	public int getCount() {
		return _datalist.length();
	}

	@Override
	public Object getItem(int position) {
		try {
			return _datalist.getJSONObject(position);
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
	public View getView(final int position, View convertView, ViewGroup group) {
		try {
			// It is final because the posted Runnable below reads it.
			final WonderfulRelativeLayout wrl = new WonderfulRelativeLayout(_activity);
			// an entry that can't be read still gives a row: the part built so far
			convertView=wrl;
			wrl.setTitle(_datalist.getJSONObject(position).getString("name"));

			JSONArray ja = _datalist.getJSONObject(position).getJSONArray("rooms");

			for (int j = 0; j < ja.length(); j++) {
				String tvname = ja.getJSONObject(j).getString("roomName");
				// roomImg is passed as given, without the Common._url_img prefix that
				// SpecialAdapter adds.
				CustomerRelativeLayout crl_item = wrl.addImg(ja.getJSONObject(j).getString("roomImg"), tvname);
				// The URL is read before the listeners are set, so the click and focus handlers
				// both capture this tile's URL; a missing key ends the loop.
				final String roomUrl = ja.getJSONObject(j).getString("roomUrl");
				crl_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(_activity, LivePlayActivity.class);
						// The URL string is sent under "dataId", the same extra name
						// SpecialAdapter uses for an int id.
						intent.putExtra("dataId", roomUrl);
						_activity.startActivity(intent);
					}
				});
				crl_item.setOnSelectInterface(new OnTextViewSelectInterface() {

					@Override
					public void OnUnSelect(View v) {
					}

					@Override
					public void OnSelect(View v) {
					}

					@Override
					public void OnUnFocus(View v) {
						v.setBackgroundResource(R.drawable.list_yybg);
						TextView tv_name = v.findViewById(R.id.tv_name);
						tv_name.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
						tv_name.setFocusable(false);
						ImageView iv_play = v.findViewById(R.id.iv_play);
						// The play icon shows only while the tile has focus.
						iv_play.setVisibility(View.GONE);
						v.clearAnimation();
					}

					@Override
					public void OnFocus(View v) {
						v.setBackgroundResource(R.drawable.selectbg_wonderful);
						TextView tv_name = v.findViewById(R.id.tv_name);
						tv_name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
						tv_name.setFocusable(true);
						tv_name.requestFocus();
						ImageView iv_play = v.findViewById(R.id.iv_play);
						iv_play.setVisibility(View.VISIBLE);
						v.startAnimation(Common.getInstance().getSa());
						_activity._tvid=roomUrl;
					}
				});
			}
			// post defers the scroll until after layout, when getLeft returns real positions. For
			// example, a second tile at left 300 with 40 padding scrolls to x 260, which lines
			// that tile up with the padding edge and pushes the first tile out of view.
			if(wrl.getImgCount()>5){
				wrl.getHSVList().post(new Runnable() {
					@Override
					public void run() {
						wrl.getHSVList().scrollTo(wrl.getImg(1).getLeft()-wrl.getLLImglist().getPaddingLeft(), 0);
					}
				});
			}
			// This call is reached only when every room was parsed; a JSONException skips it.
			_activity._fh.refreshMap(wrl.getImgCount(),position);
			convertView=wrl;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
