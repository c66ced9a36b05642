/*
 * Builds the rows of the left-hand category column from a JSON array, where each object's "tname"
 * is shown and its "tid" drives what the fragment does. The inner focus handler is the core:
 * focusing a row recolours it, may start a delayed right-hand load through the fragment's handler,
 * and may reset the fragment's filter. _index_cur is shared state between the handler's select and
 * focus callbacks. It records the row last handled, so refocusing the same row does not reload.
 */
package prinedor.tv.com.sf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

import prinedor.tv.com.sf.MainActivity;
import prinedor.tv.com.sf.R;
import prinedor.tv.com.sf.View.CustomerTextView;
import prinedor.tv.com.sf.common.FocusHelper;
import prinedor.tv.com.sf.fragment.FragmentCommon;
import prinedor.tv.com.sf.inf.OnSelectFireInterface;
import prinedor.tv.com.sf.inf.OnTextViewSelectInterface;

/**
 * 左侧分类列表adapter
 */
public class CommonLeftAdapter extends BaseAdapter {
    private MainActivity _activity;
    private FragmentCommon _fragment;
    /**
     * Row last selected or focused. Starting at 1 rather than 0 means the first focus on row 0
     * counts as a change.
     */
    private int _index_cur = 1;
    private JSONArray _dataList; //adapter加载的数据
    public CommonLeftAdapter(JSONArray dataList, Context activity, FragmentCommon fragment){
        this._dataList = dataList;
        // The context must be a MainActivity, because the focus handler reads its fh field.
        this._activity = (MainActivity)activity;
        this._fragment = fragment;
    }
    @Override
    public int getCount() {
        return _dataList.length();
    }
    @Override
    public Object getItem(int i) {
        Object result = null;
        try {
            result =  _dataList.getJSONObject(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        @SuppressWarnings("all")
        LayoutInflater inflater = (LayoutInflater) this._activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.item_common_left, null);
        TextView item_name = view.findViewById(R.id.tv_name);
        ((CustomerTextView) view).setOnSelectInterface(new OnFocus(position));
        // Only the first row opens the filter on click; the other rows act through focus alone.
        if (position == 0) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _fragment.showFilter();
                }
            });
        }
        try {
            // A row without "tname" keeps the layout's default text; the exception is only
            // printed.
            item_name.setText(_dataList.getJSONObject(position).getString("tname"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }
    /**
     * Focus and selection callbacks for one left row. The row's position is captured when the row
     * is built.
     */
    class OnFocus implements OnTextViewSelectInterface{
        private int _position;
        public OnFocus(int position){this._position = position;}
        @Override
        public void OnSelect(View view) {
            ((TextView)view).setTextColor(_activity.getResources().getColor(R.color.c00));
            // Marks this row as current, so a later focus on it does not trigger a reload.
            _index_cur = this._position;
        }
        @Override
        public void OnUnSelect(View view) {
            ((TextView)view).setTextColor(_activity.getResources().getColor(R.color.fff));
        }
        @Override
        public void OnFocus(View view) {
            TextView tv = (TextView)view;
            tv.setBackgroundResource(R.color.leftbg33);
            tv.setTextColor(_activity.getResources().getColor(R.color.fff));
            try {
                FocusHelper.FocusObj _index_fl = _activity.fh.getCurIndex();
                // tid comes from the row given by getViewRow(2), not necessarily from
                // this._position.
                int tid = _dataList.getJSONObject(_activity.fh.getViewRow(2)).getInt("tid");
                //加载视频
                if( tid > -1 && _index_fl.getY() == 2 && this._position != _index_cur){

                    //有Handler 并定时的情况
                  if(_fragment._time_load <= 0 ){
                      _fragment._time_load = 600 ;
                      _fragment._handler.sendEmptyMessage(FragmentCommon._handler_right_lazy);
                  }else{
                      _fragment._time_load = 600 ;
                  }
                }
                // A tid of 0 resets the filter buttons, independently of the load condition above.
                if( tid == 0){
                    _fragment.initFilter(); //初始化筛选按钮
                }
                _index_cur = this._position;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The previously focused view is told to lose focus once this row has taken it.
            OnSelectFireInterface _ssf = _activity.fh.getPrvView();
            if( _ssf != null){
                _ssf.fireUnFocus();
            }
        }

        @Override
        public void OnUnFocus(View view) {
            ((TextView)view).setBackgroundResource(0);
            // When focus has left column 2, the row is re-marked as selected, so the category
            // stays highlighted while focus is elsewhere.
            if(_activity.fh.getCurIndex().getY() != 2){
                ((OnSelectFireInterface)view).fireSelect();
            }
        }
    }
}
