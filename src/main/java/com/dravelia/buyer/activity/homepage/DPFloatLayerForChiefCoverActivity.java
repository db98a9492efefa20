/*
 * Shows a full-screen cover layer, 60% opaque and bottom-aligned, with nothing behind it darkened;
 * taps on the cover's root layout go to a CoverClickListener built with this activity.
 */
package com.dravelia.buyer.activity.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dravelia.buyer.R;

public class DPFloatLayerForChiefCoverActivity extends Activity {
	
	private RelativeLayout indexShowLayout;
	
	// 配置窗口
		private void configureWindow() {
			Display display = getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Multiplying by 1 keeps the full display size; alpha 0.6 makes the whole window
			// partly see-through, and dimAmount 0 leaves the screen behind undarkened.
			lp.height = display.getHeight() * 1;
			lp.width = display.getWidth() * 1;
			lp.alpha = 0.6f;
			lp.dimAmount = 0f;
			getWindow().setAttributes(lp);
			getWindow().setGravity(Gravity.BOTTOM);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_index_cover);
			
			indexShowLayout=(RelativeLayout)findViewById(R.id.first_into_app_index_show_rl);
			indexShowLayout.setOnClickListener(new CoverClickListener(this));

			// Runs after setContentView, so the attributes apply to the window that holds the
			// cover.
			configureWindow();
		}
}
