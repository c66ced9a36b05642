package prinedor.tv.com.sf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the card-key recharge screen: billing can't be had here, so it redeems nothing and
 * answers "user_load_end", as when the user leaves without recharging.
 */
public class CdkChongZhiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("backString", "user_load_end"));
        finish();
    }
}
