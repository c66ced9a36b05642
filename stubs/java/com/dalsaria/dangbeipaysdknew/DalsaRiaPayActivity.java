/*
 * Stand-in for the pay SDK's payment screen (com.dalsaria.dangbeipaysdknew), a billing service
 * that can't be had here. It takes no payment: every order ends unpaid (RESULT_CANCELED).
 */
package com.dalsaria.dangbeipaysdknew;

import android.app.Activity;
import android.os.Bundle;

public class DalsaRiaPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
