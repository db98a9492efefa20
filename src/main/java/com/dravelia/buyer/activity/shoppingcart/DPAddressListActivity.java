/*
 * Shows the buyer's saved delivery addresses and returns one to the calling screen as the activity
 * result. onCreate reads the token and the optional "addressid" and "method" extras.
 * requestNetData then fetches the list through getAddressMethod, whose success callback marks the
 * entry matching addressid as checked and either fills the list or shows the default view. Tapping
 * a row, the home button and the back key all finish with a Bundle under "bundle" holding name,
 * contactway, addressid, city and detail. Results from the manage and add screens run
 * requestNetData again so the list shows their changes.
 */
package com.dravelia.buyer.activity.shoppingcart;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.mycenter.DPAddressActivity;
import com.dravelia.buyer.activity.mycenter.DPAddressAddActivity;
import com.dravelia.buyer.adapter.DPReceiveAddressListAdapter;
import com.dravelia.buyer.datamodel.DPReceiveAddressModel;
import com.dravelia.buyer.datarequest.DPReceivAddressInfoListResponse;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.ArrayList;
import java.util.Date;


public class DPAddressListActivity extends DPParentActivity {
	private static final String TAG = DPAddressListActivity.class.getSimpleName();
	private ListView  lv_receiveaddressindex;
	private DPReceiveAddressListAdapter listAdapter;
	/**
	 * Each successful response replaces this list, and it may be null; the back and home handlers
	 * read it to find the checked entry.
	 */
	private ArrayList<DPReceiveAddressModel> datalist;
	private View defaultView;
	/**
	 * addressid preselects the matching entry, and method names the calling screen; method is
	 * cleared once the add screen has been opened automatically.
	 */
	private String  addressid,method;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
			getSupportActionBar().setTitle(getResources().getString(R.string.mycenter_receive_address));
			rightButtonAndRightViewModel(getResources().getString(R.string.mycenter_receive_address), R.string.manage, false);
		} 
		// token is an inherited field read from shared preferences before the first request;
		// onResume and the result for request code 5 read it again.
		token = DPSharedPreferences.getInstance(DPAddressListActivity.this).getStringDefaultValue("token");
		Intent intent = getIntent();
		addressid = intent.getStringExtra("addressid");
		method = intent.getStringExtra("method");
		setContentView(R.layout.activity_dpaddress_list);
		initView();
		requestNetData();
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
		token = DPSharedPreferences.getInstance(DPAddressListActivity.this).getStringDefaultValue("token");
	}

	private void initView() {
		lv_receiveaddressindex =(ListView) findViewById(R.id.address_list_lv);
		defaultView = findViewById(R.id.default_view);
		listAdapter =new DPReceiveAddressListAdapter(this);
		datalist = new ArrayList<DPReceiveAddressModel>();
		
		lv_receiveaddressindex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private DPReceiveAddressModel addressModel;


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the row from the adapter's own list, which after a successful response is
				// the same list object as datalist.
				addressModel = listAdapter.getDataList().get(position);
				if(addressModel != null ){
					Intent it = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("name", addressModel.getname());
					bundle.putString("contactway", addressModel.getcontactway());
					bundle.putString("addressid", addressModel.getAddressID());
					// Hyphens are stripped from the city, so "A-B" becomes "AB"; getcity() has to
					// return non-null here.
					bundle.putString("city", addressModel.getcity().toString().replaceAll("-", ""));
					bundle.putString("detail", addressModel.getdetailaddress());
					it.putExtra("bundle", bundle);
					// Selecting a row ends the screen at once, with that address as the RESULT_OK
					// data.
					setResult(RESULT_OK, it);
					finish();
				}
			}
			
		});

	}
	
	private void requestNetData(){
		// With no network only a toast is shown, and no loading indicator is started.
		if (!DPHttpUtils.isNet(this)) {
			DPUIUtils.getInstance().showToast(this, R.string.yournethasproblem_pleasecheck_the_net);
	 	}else{
	 		// The request runs only when judgeTokenIsNull returns true for the stored token.
	 		if(judgeTokenIsNull(this,DPSharedPreferences.getInstance(this).getStringDefaultValue("token"))){
	 		showLoadingProgress(this, R.string.dp_loading_tips);
	 		// The timestamp is the formatted current time of the request.
	 		getAddressMethod(DPSharedPreferences.getInstance(this).getStringDefaultValue("token"),DPResourceUtil.getDateFormatString(new Date()));
	 		}
	 	}
	}
	private void getAddressMethod(String token, String timeStamp) {

		if (!DPHttpUtils.isNet(this)) {
			DPUIUtils.getInstance().showToast(this, R.string.yournethasproblem_pleasecheck_the_net);
	 	}else{
	 		// Each parameter is also added to arrayMD5 as a "key=value" string in the same order,
	 		// and both collections go to DPHttpUtils.getResponseContent.
	 		ArrayList<String> arrayMD5 = new ArrayList<String>();
	 		AjaxParams ajaxParams = new AjaxParams();
	 		ajaxParams.put("cmd", "myAddress"); arrayMD5.add("cmd=myAddress");
			ajaxParams.put("timeStamp", timeStamp); arrayMD5.add("timeStamp="+timeStamp);
			ajaxParams.put("token", token); arrayMD5.add("token="+token);
			 
			DPHttpUtils.getResponseContent(arrayMD5, "json", ajaxParams, new AjaxCallBack<String>() {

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
					// On failure the loading indicator is hidden, and the list and default view
					// stay as they were.
					cancelLoadingProgress();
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
					Log.d(TAG, t);
					cancelLoadingProgress();
					DPReceivAddressInfoListResponse addressResponse = new DPReceivAddressInfoListResponse(t);
					// The list is handled only when differentResponse accepts the parsed response.
					if(addressResponse != null && DPDealBaseResponse.differentResponse(addressResponse, DPAddressListActivity.this)){
						
						// This replaces the list object rather than filling it.
						datalist = addressResponse.getAddressesList();  
					if(datalist!=null&&addressid!=null&&!addressid.equals(""))
					{
						// Every entry whose id equals addressid is checked, so a duplicate id
						// marks several entries, while the back and home handlers return only the
						// first of them.
						for(DPReceiveAddressModel model :datalist)
						{
							if(model.getAddressID().equals(addressid))
							{
								model.setChecked(true);
							}
						}
					}
					// The loop above skips a null list from the response, which is handled here.
					if (datalist == null || datalist.isEmpty()){ 
						// An empty list opens the add screen only when method equals
						// DPSOrderConfirmActivity's simple name; otherwise the empty adapter is
						// shown together with the default view.
						if(method!=null&&!method.equals("")){
							if (method.equals(DPSOrderConfirmActivity.class.getSimpleName())) {
								// method is cleared first, so if the list is still empty after
								// returning with request code 20023, the default view is shown and
								// the add screen is not opened again.
								method="";
								Intent intent = new Intent(DPAddressListActivity.this,DPAddressAddActivity.class); 
								startActivityForResult(intent, 20023);
							}else {
								listAdapter.setDataList(datalist);
								listAdapter.notifyDataSetChanged();
								dpDefult(defaultView,12);

							}
						}else {
							listAdapter.setDataList(datalist);
							listAdapter.notifyDataSetChanged();
							dpDefult(defaultView,12);

						}


					}else { 
						// A non-empty list passes 0 to dpDefult and attaches the adapter, whereas
						// both empty branches pass 12.
						dpDefult(defaultView, 0);
						listAdapter.setDataList(datalist);
						lv_receiveaddressindex.setAdapter(listAdapter);
					}
					}
				}
				
				@Override
				public AjaxCallBack<String> progress(boolean progress, int rate) {
					return super.progress(progress, rate);
				}
			});
	 	}
	}

	@Override
	public void onSelectBtnClick(View view) {
		super.onSelectBtnClick(view);
		// The right button opens the address management screen, and its RESULT_OK comes back as
		// request code 20018.
		if (view.getId() == R.id.right_but_model) { 
			Intent intent = new Intent(DPAddressListActivity.this, DPAddressActivity.class);
			startActivityForResult(intent, 20018);
		}else if(view.getId() == R.id.center_text){
			// The centre text returns no address data: RESULT_OK when some addresses were loaded,
			// RESULT_CANCELED otherwise.
			if(datalist != null && !datalist.isEmpty()){
				setResult(RESULT_OK);
			}else{
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rst = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Returns the first checked address, or RESULT_OK with no data when none is checked or
			// the list is null or empty; for example, a list where no id matches addressid returns
			// no data.
			if(datalist != null && datalist.size()>0){
				boolean found = false;
				for (DPReceiveAddressModel addressModel: datalist) {
					if(addressModel.isChecked()){
						Intent it = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("name", addressModel.getname());
						bundle.putString("contactway", addressModel.getcontactway());
						bundle.putString("addressid", addressModel.getAddressID());
						bundle.putString("city", addressModel.getcity().toString().replaceAll("-", ""));
						bundle.putString("detail", addressModel.getdetailaddress());
						it.putExtra("bundle", bundle);
						setResult(RESULT_OK, it);
						found = true;
						break;
					}
				}
				if(!found){
					setResult(RESULT_OK);
				}
				finish();
			}else{
				setResult(RESULT_OK);
				finish();
			}
			rst = true;
			break;
			
		default:
			rst = super.onOptionsItemSelected(item);
			break;
		}
		return rst;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean callSuper = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same as the home button: the first checked address, or else RESULT_OK without data.
			if(datalist != null && datalist.size()>0){
				boolean found = false;
				for (DPReceiveAddressModel addressModel: datalist) {
					if(addressModel.isChecked()){
						Intent it = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("name", addressModel.getname());
						bundle.putString("contactway", addressModel.getcontactway());
						bundle.putString("addressid", addressModel.getAddressID());
						bundle.putString("city", addressModel.getcity().toString().replaceAll("-", ""));
						bundle.putString("detail", addressModel.getdetailaddress());
						it.putExtra("bundle", bundle);
						setResult(RESULT_OK, it);
						found = true;
						break;
					}
				}
				if(!found){
					setResult(RESULT_OK);
				}
				finish();
			}else{
				setResult(RESULT_OK);
				finish();
			}
			callSuper = false;
		}
		// Returning true for the back key keeps the superclass from handling it after the result
		// has been set.
		return callSuper ? super.onKeyDown(keyCode, event) : true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if((requestCode == 5)){
				token = DPSharedPreferences.getInstance(DPAddressListActivity.this).getStringDefaultValue("token");
				// An empty token after request code 5 closes the screen instead of sending a
				// request.
				if(token != null && !token.equals("")){
					requestNetData();
				}else{
					finish();
				}
			}else if(requestCode == 20018){
				// method is cleared after addresses are managed, so an empty list does not open
				// the add screen automatically.
				method = ""; 
				requestNetData(); 
			}else if(requestCode == 20023){
				requestNetData(); 
			}
			}
	}
	 
	
	
	
}
