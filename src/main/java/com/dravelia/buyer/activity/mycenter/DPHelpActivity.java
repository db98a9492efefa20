/*
 * Help screen that sets the action bar title and back icon, then loads a fixed remote help page
 * into a WebView; the home button closes it.
 */
package com.dravelia.buyer.activity.mycenter;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;

public class DPHelpActivity extends DPParentActivity {
	private WebView showHelp = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.myshops_setup_help));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		setContentView(R.layout.mycenter_help_new);
		showHelp = (WebView) findViewById(R.id.show_load_webhelp);
		// The page is fetched again every time the activity is created.
		showHelp.loadUrl("http://www.shop.example/app/helpbuyer.html");
		
	}
	

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// Home only finishes this activity, returning to whichever screen started it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
