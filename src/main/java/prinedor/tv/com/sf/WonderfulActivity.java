package prinedor.tv.com.sf;

import prinedor.tv.com.sf.common.FocusHelper;

/**
 * 直播间列表（待实现）
 */
public class WonderfulActivity extends BaseActivity {
    public String _tvid;
    public FocusHelper _fh;
}
