/*
 * Shows the buyer's supplier applications returned by the "myApplySellers" command in a list.
 * onCreate sets up the action bar and layout, then initView either shows the default view with an
 * offline toast or, when judgeTokenIsNull accepts the token, sends the request. On success the
 * response's list is reversed in place and shown through an adapter; a null or empty list shows
 * the default view instead.
 */
package com.dravelia.buyer.activity.message;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.adapter.DPSupplierApplyAdapter;
import com.dravelia.buyer.datamodel.DPSupplierModel;
import com.dravelia.buyer.datarequest.DPSupplierResponse;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * 
 * Description:我的供应商
 * DPVerifyMessageActivity.java
 * ClassName:DPVerifyMessageActivity
 */
public class DPVerifyMessageActivity extends DPParentActivity{

	private static final String TAG = DPVerifyMessageActivity.class.getSimpleName();
	private ListView clientApplyList;
	/**
	 * Placeholder view switched by dpDefult: code 6 when offline or there is nothing to show, 0
	 * once the list has rows.
	 */
	private View defultView;
	private DPSupplierApplyAdapter myAdapter;
	/**
	 * Last fetched list; the same object is reversed and handed to the adapter.
	 */
	private ArrayList<DPSupplierModel> supplierlist = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getSupportActionBar() != null){
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.supplier_apply));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		setContentView(R.layout.buy_record_layout);
		
		initView();
	}
	
	private void initView(){
		clientApplyList = (ListView) findViewById(R.id.buy_record_listview);
		defultView = findViewById(R.id.default_view);
		if(!DPHttpUtils.isNet(DPVerifyMessageActivity.this)){
			dpDefult(defultView, 6);
			DPUIUtils.getInstance().showToast(DPVerifyMessageActivity.this, R.string.yournethasproblem_pleasecheck_the_net);
		}else{
			if(judgeTokenIsNull(DPVerifyMessageActivity.this, DPSharedPreferences.getInstance(DPVerifyMessageActivity.this).getStringDefaultValue("token")))
				getWaitClientMethod(DPSharedPreferences.getInstance(DPVerifyMessageActivity.this).getStringDefaultValue("token"), DPResourceUtil.getDateFormatString(new java.util.Date()));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the first back press (repeat count 0) is handled here: it sets RESULT_OK, finishes
		// and returns true to consume the key; held-down repeats and other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
				setResult(RESULT_OK);
				finish();
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private void getWaitClientMethod(String token,String timeStamp){
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "myApplySellers");
		ajaxParams.put("token", token);
		ajaxParams.put("timeStamp", timeStamp);
		// Unlike the order messages request, no key=value list is built; the params alone go to
		// getResponseContent with a DPAjaxCallBack bound to this activity.
		DPHttpUtils.getResponseContent("json", ajaxParams, new DPAjaxCallBack<String>(DPVerifyMessageActivity.this){

			@Override
			public int getRate() {
				return super.getRate();
			}

			@Override
			public boolean isProgress() {
				return super.isProgress();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				DPLog.d(TAG, t);
				cancelLoadingProgress();
				DPSupplierResponse clientResponse = new DPSupplierResponse(t);
				if(clientResponse != null){
					// The response is used only when differentResponse accepts it; otherwise the
					// screen stays as it is.
					if(DPDealBaseResponse.differentResponse(clientResponse, DPVerifyMessageActivity.this)){
						supplierlist = clientResponse.getSupplierlist();
						ShowMyClients(supplierlist);		
					}
					
				}
				
			}

			@Override
			public AjaxCallBack<String> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}
			
		});
	}
	
	/**展示我的客户
	 * @param supplierlist
	 */
	private void ShowMyClients(ArrayList<DPSupplierModel> supplierlist) {
		if(supplierlist != null && supplierlist.size() > 0){
			dpDefult(defultView, 0);
			// Reverses the server order in place, so the last item returned is shown first; the
			// field changes too, since it is the same list.
			Collections.reverse(supplierlist);
			myAdapter = new DPSupplierApplyAdapter(supplierlist, DPVerifyMessageActivity.this);
			clientApplyList.setAdapter(myAdapter);
			// Disabling the list turns off whole-row clicks, so the list only displays the
			// applications.
			clientApplyList.setEnabled(false);
		}
		else {
			dpDefult(defultView, 6);
		}
	}

}
