/*
 * Builds each row as a titled strip of album tiles from one entry of the given array, and each of
 * that entry's "subAblum" items becomes one clickable, focusable tile. Clicking a tile opens
 * NewActivity for "album" items and SearchListActivity for any other type. Focusing a tile styles
 * and animates it and writes its id and its row and tile indices into public fields of
 * SpecialActivity. It then resets a 600 countdown and sends a lazy-load message to the activity's
 * handler. Each fully parsed row passes its image count and position to _fh.refreshMap.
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

import prinedor.tv.com.sf.NewActivity;
import prinedor.tv.com.sf.R;
import prinedor.tv.com.sf.SearchListActivity;
import prinedor.tv.com.sf.SpecialActivity;
import prinedor.tv.com.sf.View.CustomerRelativeLayout;
import prinedor.tv.com.sf.View.SpeicalRelativeLayout;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.inf.OnTextViewSelectInterface;

public class SpecialAdapter extends BaseAdapter {
	private JSONArray _datalist = null;
	private ImageView _iv_bg = null;
	private SpecialActivity _activity = null;

	public SpecialAdapter(JSONArray datalist, ImageView iv_bg,SpecialActivity activity) {
		_datalist = datalist;
		_iv_bg=iv_bg;
		_activity=activity;
	}

	@Override
	public int getCount() {
		return _datalist.length();
	}

	@Override
	public Object getItem(int position) {
		try {
			// Exception is caught, not just JSONException, so a null list also makes this return
			// null instead of throwing.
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
			// A new strip is built on every call.
			SpeicalRelativeLayout srl = new SpeicalRelativeLayout(_activity);
			// an entry that can't be read still gives a row: the part built so far
			convertView=srl;
				srl.setTitle(_datalist.getJSONObject(position).getString("Name"));

				// An empty "subAblum" array still yields a row that shows only the title.
				JSONArray ja = _datalist.getJSONObject(position).getJSONArray("subAblum");

				for (int j = 0; j < ja.length(); j++) {
					String tvname = ja.getJSONObject(j).getString("Name");
					String tvscore = ja.getJSONObject(j).getString("pingfen");
					// The path returned by Common.getImgUrl is joined to the Common._url_img base
					// before addImg builds the tile.
					CustomerRelativeLayout crl_item = srl.addImg(Common._url_img + Common.getImgUrl(ja.getJSONObject(j).getString("imgs"), 1), tvname, tvscore);

					// Copies of j, id and type are taken because the anonymous listeners need
					// effectively final values while j keeps changing, so each listener keeps its
					// own tile's values.
					final int i = j;
					// dataId and type are read while binding, so a missing key ends the loop, and
					// the remaining tiles are never added.
					final int id = ja.getJSONObject(j).getInt("dataId");
					final String type = ja.getJSONObject(j).getString("type");
					crl_item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Any type other than "album" goes to SearchListActivity, and the id
							// is sent under the extra "id" instead of "dataId".
							if(type.equals("album")){
								Intent intent = new Intent(_activity, NewActivity.class);
								intent.putExtra("dataId", id);
								_activity.startActivity(intent);
							}else{
								Intent intent = new Intent(_activity, SearchListActivity.class);
								intent.putExtra("id", id);
								_activity.startActivity(intent);
							}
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
							// Stops the scale animation started in OnFocus.
							v.clearAnimation();
						}

						@Override
						public void OnFocus(View v) {
							v.setBackgroundResource(R.drawable.spical_selectbg);
							TextView tv_name = v.findViewById(R.id.tv_name);
							tv_name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
							tv_name.setFocusable(true);
							tv_name.requestFocus();
							v.startAnimation(Common.getInstance().getSa());
							// These three fields record which tile has focus. For example, the
							// third tile of row 2 stores _index_album 2, _index_video 2 and that
							// tile's dataId.
							_activity._tvid=id;
							_activity._index_album=position;
							_activity._index_video=i;

							// reset the countdown; only start the handler if it is not already running
							if(_activity._time_load>0)
								_activity._time_load=600;
							else{
								_activity._time_load=600;
								_activity._handler.sendEmptyMessage(SpecialActivity._handler_load_info_lazy);
							}
						}
					});
				}
			// This call is reached only when every key of the entry was read; a JSONException
			// skips it.
			_activity._fh.refreshMap(srl.getImgCount(),position);
			convertView=srl;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
