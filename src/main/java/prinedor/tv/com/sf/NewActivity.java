package prinedor.tv.com.sf;

/**
 * 新片与专辑（待实现）
 */
public class NewActivity extends BaseActivity {
}
