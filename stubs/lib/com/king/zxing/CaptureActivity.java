// Stand-in for zxing-lite's CaptureActivity (camera scanner): returns the text it is given in the
// "SCAN_RESULT" extra as the scan result, or RESULT_CANCELED when given none.
package com.king.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra("SCAN_RESULT");
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        }
        finish();
    }
}
