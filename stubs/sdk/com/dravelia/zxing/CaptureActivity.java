// Stand-in for the camera QR-code scanner screen (com.dravelia.zxing.CaptureActivity, a camera device):
// there is no camera here, so the screen only shows a line saying so and answers RESULT_CANCELED.
package com.dravelia.zxing;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("没有可用的相机 (camera not available)");
		text.setGravity(Gravity.CENTER);
		setContentView(text);
		setResult(RESULT_CANCELED);
	}
}
