/*
 * Shows a TV screen that lists the external storage devices reported by PPeasyService as a
 * horizontal row of items. From it the user picks one as the cache location, clears the cache, or
 * toggles where seed files are stored. Key presses move focus over a two-row FocusHelper grid: row
 * 0 holds the device items built by loadList, row 1 holds the clear button, and getView maps grid
 * coordinates back to views. loadList rebuilds the row from scratch at start, after a cache clear,
 * and on every media mount or unmount broadcast. The broadcast receiver registered in onCreate is
 * paired with the unregister in onDestroy.
 */
package prinedor.tv.com.sf;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import prinedor.tv.com.sf.VideoPlay.ExtDeviceInfo;
import prinedor.tv.com.sf.VideoPlay.PPeasyService;
import prinedor.tv.com.sf.View.CustomerRelativeLayout;
import prinedor.tv.com.sf.View.CustomerTextView;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.DBHelper;
import prinedor.tv.com.sf.common.FocusHelper;
import prinedor.tv.com.sf.common.SettingsHelper;
import prinedor.tv.com.sf.inf.FocusHelperInterface;
import prinedor.tv.com.sf.inf.OnSelectFireInterface;
import prinedor.tv.com.sf.inf.OnTextViewSelectInterface;

public class DirActivity extends BaseActivity implements FocusHelperInterface {

    /**
     * Row indices in the focus grid, used both by getView and by the bounds checks in
     * dispatchKeyEvent.
     */
    public static final int _focus_list = 0;
    public static final int _focus_clear = 1;
    private HorizontalScrollView _sv_list;
    private LinearLayout _ll_list;
    private CustomerRelativeLayout _crl_clear;
    private CustomerTextView _ctv_zzlocal;
    /**
     * Row _focus_list starts empty until loadList sizes it, and row _focus_clear holds the one
     * clear button; dispatchKeyEvent assumes these are the only two rows.
     */
    FocusHelper _fh = new FocusHelper(new int[]{0, 1}, this);
    private TextView _tv_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dir);
        initView();
        // initData fills the device row before the receiver is registered, so the first list
        // exists before any mount broadcast can rebuild it.
        initData();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount broadcasts carry file: URIs, and an IntentFilter with no data scheme would
        // not match intents that carry data, so without this line the receiver would never fire.
        filter.addDataScheme("file");
        filter.setPriority(1000);
        // Registered on the application context, so the unregister in onDestroy must use that same
        // context.
        getApplicationContext().registerReceiver(_usbDiskReceiver, filter);
    }

    public void initView() {
        _ctv_zzlocal = this.findViewById(R.id.ctv_zzlocal);
        _ll_list = this.findViewById(R.id.ll_list);
        _sv_list = this.findViewById(R.id.sv_list);
        _crl_clear = this.findViewById(R.id.crl_clear);
        _tv_tip = this.findViewById(R.id.tv_tip);
        _ctv_zzlocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsHelper helper = new SettingsHelper(DirActivity.this);
                String tip;
                // The seed-path setting holds the path in _sv1. An empty value means external
                // storage is used, and a non-empty one means the app cache directory.
                SettingsHelper.Settings s = helper.getValue(DBHelper._ID_P2PZZ_PATH);
                // Toggles the setting: a non-empty path such as the cache dir plus "/" becomes "",
                // and an empty or missing setting becomes the cache dir.
                if (s != null && !TextUtils.isEmpty(s._sv1)) {
                    s._sv1 = "";
                    tip = "已设置种子路径为外接存储";
                } else {
                    // No stored row yet, so a new settings object for the seed-path id is created
                    // before the path is written.
                    if (s == null) s = helper.getNewSettgins(DBHelper._ID_P2PZZ_PATH);
                    s._sv1 = getCacheDir().toString() + "/";
                    tip = "已设置种子路径为本机缓存";
                }
                helper.setValue(s);
                toast(tip);
            }
        });
        _ctv_zzlocal.setOnSelectInterface(new OnTextViewSelectInterface() {
            @Override
            public void OnSelect(View view) {

            }

            @Override
            public void OnUnSelect(View view) {

            }

            @Override
            public void OnFocus(View view) {
                view.startAnimation(Common.getInstance().getSa());
            }

            @Override
            public void OnUnFocus(View view) {
                view.clearAnimation();
            }
        });
        _crl_clear.setOnSelectInterface(new OnTextViewSelectInterface() {
            @Override
            public void OnFocus(View view) {
                view.findViewById(R.id.iv_btn_focus).setVisibility(View.VISIBLE);
                view.startAnimation(Common.getInstance().getSa());
            }

            @Override
            public void OnUnFocus(View view) {
                view.clearAnimation();
                view.findViewById(R.id.iv_btn_focus).setVisibility(View.GONE);
            }


            @Override
            public void OnSelect(View view) {

            }

            @Override
            public void OnUnSelect(View view) {

            }
        });
        _crl_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is rebuilt after clearing so the used and total sizes shown on each
                // device item are read again.
                PPeasyService.ClearCache();
                toast(getResources().getString(R.string.clearfinish));
                loadList();
            }
        });
    }

    /**
     * Hides the selection marker on every device item so that at most one shows as selected;
     * OnSelect calls it before marking its own item.
     */
    public void clearSelect() {
        for (int i = 0; i < _ll_list.getChildCount(); i++) {
            View iv_select = _ll_list.getChildAt(i).findViewById(R.id.iv_select);
            iv_select.setVisibility(View.GONE);
        }

    }

    public void loadList() {
        // Old items are dropped first, because each call adds one item per device and a reload
        // would otherwise duplicate them.
        _ll_list.removeAllViews();
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final List<ExtDeviceInfo> list = PPeasyService.getAllExternalDevides();
        // Resizes row 0 of the focus grid to the new device count, e.g. three devices give columns
        // 0 to 2, before any item is focused.
        this._fh.refreshMap(list.size(), 0);
        for (int i = 0; i < list.size(); i++) {
            // A device whose name carries the no-write-permission marker shows the tip with the
            // PPeasyService cache directory filled in.
            if (list.get(i).Name.indexOf("无写入权限") > -1) {
                _tv_tip.setText(String.format(getResources().getString(R.string.dir_tip), PPeasyService._dir_cache));
                _tv_tip.setVisibility(View.VISIBLE);
            }
            CustomerRelativeLayout group = (CustomerRelativeLayout) mInflater.inflate(
                    R.layout.item_dir, _ll_list, false);
            group.setFocusable(true);
            TextView tv_used = group.findViewById(R.id.tv_used);
            TextView tv_all = group.findViewById(R.id.tv_all);
            TextView tv_name = group.findViewById(R.id.tv_name);
            tv_used.setText(String.format(getResources().getString(R.string.nameused), list.get(i).CanSize));
            tv_all.setText(String.format(getResources().getString(R.string.nameall), list.get(i).AllSize));
            tv_name.setText(list.get(i).Name);
            // Copied into a final local so the listeners below each keep their own device
            // position.
            final int index = i;
            group.setOnSelectInterface(new OnTextViewSelectInterface() {
                @Override
                public void OnSelect(View view) {
                    clearSelect();
                    view.findViewById(R.id.iv_select).setVisibility(View.VISIBLE);
                }

                @Override
                public void OnUnSelect(View view) {

                }

                @Override
                public void OnFocus(View view) {
                    view.startAnimation(Common.getInstance().getSa());
                    view.findViewById(R.id.iv_focus).setVisibility(View.VISIBLE);
                    // The first item scrolls the row back to its start, and any later item scrolls
                    // so its left edge is at the view's left.
                    if (index == 0) {
                        _sv_list.smoothScrollTo(0, 0);
                    } else {
                        _sv_list.smoothScrollTo(view.getLeft(), 0);
                    }
                }

                @Override
                public void OnUnFocus(View view) {
                    view.clearAnimation();
                    view.findViewById(R.id.iv_focus).setVisibility(View.GONE);
                }
            });
            group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((OnSelectFireInterface) view).fireSelect();
                    PPeasyService.SaveCfgHand(list.get(index).Path);
                    toast(getResources().getString(R.string.cachereset));
                }
            });
            _ll_list.addView(group);
            // The device flagged as default is shown selected as soon as the list is built.
            if (list.get(i).IsDefault) {
                group.fireSelect();
            }
        }
        // Puts focus on the first device item after each rebuild.
        this._fh.nextFocus(0, 0);

    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events move focus, and each handled key returns true so the platform's own
        // focus search does not also run; key-up and other keys go to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            FocusHelper.FocusObj cur = this._fh.getCurIndex();
            int x = cur.getX();
            int y = cur.getY();
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    y--;
                    // Up from row 0 and down past row 1 are swallowed, so focus never leaves the
                    // two rows.
                    if (y < 0) {
                        return true;
                    }
                    // On a row change, the column comes from getViewRow for the target row rather
                    // than the current x.
                    this._fh.nextFocus(this._fh.getViewRow(y), y);

                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    y++;
                    if (y > 1) {
                        return true;
                    }
                    this._fh.nextFocus(this._fh.getViewRow(y), y);
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    x--;
                    if (x < 0) {
                        return true;
                    }
                    this._fh.nextFocus(x, y);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:

                    x++;
                    // Right is allowed while the new x stays within getRowCount for the current
                    // row.
                    int c = this._fh.getRowCount(y);
                    if (x <= c) {
                        this._fh.nextFocus(x, y);
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Center and Enter click the focused view, which runs the click listeners set
                    // in initView and loadList.
                    View fv = (View) this._fh.getCurView();
                    if (fv != null) {
                        fv.performClick();
                    }
                    return true;

            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public OnSelectFireInterface getView(int x, int y) {
        switch (y) {
            case _focus_clear:
                return this._crl_clear;
            case _focus_list:
                return (OnSelectFireInterface) this._ll_list.getChildAt(x);
            default:
                return null;
        }
    }

    /**
     * Created when the activity object is constructed, so it already exists when onCreate
     * registers it.
     */
    private USBDiskReceiver _usbDiskReceiver = new USBDiskReceiver();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApplicationContext().unregisterReceiver(_usbDiskReceiver);
    }

    @Override
    public FocusHelper getFh() {
        return _fh;
    }

    public class USBDiskReceiver extends BroadcastReceiver {
        public SharedPreferences cacheSp;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Both mount and unmount rebuild the list, but only when the broadcast's file URI has
            // a non-empty path.
            String path = intent.getData().getPath();
            if (!TextUtils.isEmpty(path)) {
                if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                    loadList();
                }
                if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                    loadList();
                }
            }
        }
    }

    /**
     * Data loading is just the device list build.
     */
    public void initData() {
        loadList();
    }
}
