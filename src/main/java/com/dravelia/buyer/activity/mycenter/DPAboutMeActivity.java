/*
 * Shows the installed package's versionName in a formatted string, with a back icon in the action
 * bar that finishes the screen.
 */
package com.dravelia.buyer.activity.mycenter;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;

/**
 * 关于我们：显示应用名称和当前版本号(versionName)
 */
public class DPAboutMeActivity extends DPParentActivity {

	private static final String TAG = DPAboutMeActivity.class.getSimpleName();
	private TextView tv_about_me_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar may be absent depending on the theme, so it is set up only when present.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.mycenter_about_me_title));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		setContentView(R.layout.activity_about_me);
		tv_about_me_version = (TextView) findViewById(R.id.tv_about_me_version);
		try {
			// Reads this package's own info with flags 0; only versionName is used.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// The versionName fills the placeholder of the version string resource.
			tv_about_me_version.setText(getResources().getString(R.string.mycenter_about_me_version, versionName));
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the text view keeps whatever the layout set.
			Log.d(TAG, e.toString());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// The home button only finishes this activity; it does not navigate up to a parent.
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
