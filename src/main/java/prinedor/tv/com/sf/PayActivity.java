package prinedor.tv.com.sf;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the VIP purchase screen (extra "pid"): billing can't be had here, so it takes no
 * payment and every purchase ends unpaid (RESULT_CANCELED).
 */
public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
