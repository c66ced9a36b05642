/*
 * Reuses SearchStarActivity's screen, changing only its title and where loadData gets its list.
 * loadData runs on Common's thread pool, fetches a {total, data} object, fills _data_list and
 * _page_cnt, then messages _handler to show the list. onNewIntent swaps in the new intent first,
 * so a reused screen loads the album it was just asked for.
 */
package prinedor.tv.com.sf;

import android.content.Intent;
import android.widget.TextView;

import java.net.URLEncoder;

import org.json.JSONObject;

import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.CustomerJSONArray;

/**
 * 新片与专辑：没有参数时为最新影片，int extra dataId 为专辑时列出专辑中的影片；其余同演员作品页
 */
public class NewActivity extends SearchStarActivity {

    @Override
    public void initData() {
        // The parent sets up the screen first; only the title is changed afterwards.
        super.initData();
        ((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.newfilm));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Without setIntent, getIntent() keeps returning the first intent and loadData would read
        // the old dataId.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * 加载数据：专辑的影片，或全部分类的最新影片
     */
    @Override
    public void loadData(final boolean isAdd) {
        // The id is read once on the calling thread, before the work is posted to the pool.
        final int dataId = getIntent().getIntExtra("dataId", 0);
        Common.getInstance().getThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    showLoading();
                    JSONObject jso;
                    if (dataId > 0) {
                        // Albums come from a static JSON file named by the id, fetched without
                        // session parameters.
                        jso = getHttpJsonArrayTotal(Common._url_static_resource + "/_datastatic/album/" + dataId + ".json", false);
                    } else {
                        // The area name is URL-encoded as UTF-8 and the query is sent as dynamic,
                        // so the uid and sid parameters are appended.
                        String area = URLEncoder.encode(Common._area_name, "utf-8");
                        jso = getHttpJsonArrayTotal("http://media.example/IFS/DataGet/VideoData.aspx?t=getdata&vg=0&tya=0&tyi=0&i=0&n=100&od=new&year=0&area=" + area, true);
                    }
                    // The list is replaced whole rather than appended to.
                    _data_list = new CustomerJSONArray();
                    _data_list.putJsonAarray(jso.getJSONArray("data"));
                    _page_cnt = jso.getInt("total");
                    // The handler message tells the screen's UI thread that the new list is ready.
                    _handler.sendEmptyMessage(_handler_list);
                } catch (Exception e) {
                    toast(e.getMessage());
                    e.printStackTrace();
                } finally {
                    // The dialog is dismissed on success and on failure alike.
                    dimssLoading();
                }
            }
        });
    }
}
