package prinedor.tv.com.sf;

/**
 * 直播播放（待实现）
 */
public class LivePlayActivity extends BaseActivity {
}
