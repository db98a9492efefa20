/*
 * Lists the wholesale shops of one type, paged from the server, with pull-to-refresh and pull-up
 * loading. The starting intent supplies typeName for the title and typeId for the query. It also
 * supplies method, which picks between the "mySellerByType" and "allSellerByType" commands.
 * loadData serves the first load and refreshes, loadDataMore serves later pages, and both pass
 * results to showShopListContent, which replaces or appends to shopModelsDataList and advances
 * pageNum. The flags isRefresh and isloading keep a refresh and a load-more from overlapping, and
 * pull-up loading stays off until a full page of pageSize rows has arrived.
 */
package com.dravelia.buyer.wholesale.activity.zone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.views.DPXListView;
import com.dravelia.buyer.wholesale.adapter.DPShopListViewAdapter;
import com.dravelia.buyer.wholesale.datamodel.DPZoneShopModel;
import com.dravelia.buyer.wholesale.dataresponse.DPZoneShopResponse;

import java.util.ArrayList;
import java.util.Date;

/**店铺列表
 * 
 */
@SuppressLint("HandlerLeak")
public class DPShopListActivity extends DPParentActivity implements DPXListView.IXListViewListener{
	
	private static final String TAG = DPShopListActivity.class.getName();
	private DPXListView shoplistview;
	
	private String typeName;
	private String typeId;
	/**
	 * Used both as the request size and as the threshold for whether another page may exist; a
	 * response shorter than this turns pull-up loading off.
	 */
	protected static int pageSize = 10;//每一页的数据量
	/**
	 * This flag is static, so it is shared by every instance of this screen; onCreate clears it so
	 * a new screen does not start with a refresh still marked as pending.
	 */
	protected static boolean isRefresh = false;//是否正在进行下拉
	/**
	 * Number of the next page to request: it starts at 1 and showShopListContent increments it
	 * after each page it accepts.
	 */
	protected int pageNum = 1;//页码数
	/**
	 * Set by onLoadMore before a request and cleared in showShopListContent, so a refresh is
	 * refused while a load-more is pending.
	 */
	private boolean isloading = false;//是否正在进行加载更多操作
	private DPShopListViewAdapter shopListViewAdapter;
	private ArrayList<DPZoneShopModel> shopModelsDataList;
	private View defultView;
	private String method;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_activity_dpshoplist);
		
		typeName = getIntent().getStringExtra("typeName");
		typeId = getIntent().getStringExtra("typeId");
		method = getIntent().getStringExtra("method");
		// Defaulting to an empty string lets loadData and loadDataMore call method.equals safely;
		// any value other than "mysupplier" asks for all sellers.
		method = method == null?"":method;
		isRefresh = false;
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			if(typeName != null && !typeName.equals("")){
				getSupportActionBar().setTitle(typeName);
			}
			else{
				getSupportActionBar().setTitle(getResources().getString(R.string.app_back_forward));
			}
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		initView();
		
	}
	
	void initView(){
		shoplistview = (DPXListView) findViewById(R.id.zone_shoplistview);
		defultView = findViewById(R.id.default_view);
		shopListViewAdapter = new DPShopListViewAdapter(this);
		shoplistview.setAdapter(shopListViewAdapter);
		shopModelsDataList = new ArrayList<DPZoneShopModel>();
		shoplistview.setPullRefreshEnable(true);
		// Pull-up loading starts disabled and is only turned on by loadData once a page returns at
		// least pageSize rows.
		shoplistview.setPullLoadEnable(false);
		shoplistview.setXListViewListener(this);

		// Without a network no request is made and the empty-state view is shown with code 9.
		if(!DPHttpUtils.isNet(this)){
			dpDefult(defultView,9);
		}else{

			showLoadingProgress(this, R.string.dp_loading_tips);
			loadData(pageNum,pageSize);
		}

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.zone_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// RESULT_OK is returned on the back arrow, so the calling activity's onActivityResult
			// sees a successful result.
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.zone_back_index:
			Intent newIntent = new Intent(this, DPChiefActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP returns to an existing home activity by closing the screens
			// above it in the task, instead of stacking a new copy.
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(newIntent);
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
        return true;
	}
	public void loadData(int pageNum,int pageSize) {
		
		AjaxParams ajaxParams = new AjaxParams();
		// "mysupplier" asks for the user's own sellers sorted by grade; anything else asks for all
		// sellers of the type sorted by update.
		if(method.equals("mysupplier")){
			ajaxParams.put("cmd", "mySellerByType");
			ajaxParams.put("sort", "grade");
		}
		else{
			ajaxParams.put("cmd", "allSellerByType");
			ajaxParams.put("sort", "update");
		}
		ajaxParams.put("typeId", typeId);
		ajaxParams.put("page", String.valueOf(pageNum));
		ajaxParams.put("pageSize", String.valueOf(pageSize));
		ajaxParams.put("timeStamp",DPResourceUtil.getDateFormatString(new Date()).toString());
		ajaxParams.put("token", token);
		DPHttpUtils.getResponseContent("json",ajaxParams,
				
				new DPAjaxCallBack<String>(this){

					@Override
					public void onSuccess(String resultModel) {
						super.onSuccess(resultModel);
						Log.d(TAG,resultModel);
						cancelLoadingProgress();
						DPZoneShopResponse mResponse = new DPZoneShopResponse(resultModel);
						if (mResponse != null && DPDealBaseResponse.differentResponse(mResponse, DPShopListActivity.this)) {
							// On an empty page the footer is hidden and any pending refresh is
							// stopped. The empty-state view (code 4) appears only when the adapter
							// has no rows, so a refresh that returns nothing leaves the existing
							// rows on screen.
							if(mResponse.getShopModels() == null || mResponse.getShopModels().isEmpty()){
								shoplistview.mFooterView.hide();
								if(isRefresh){
									shoplistview.stopRefresh();
									isRefresh = false;
								}
								if(shopListViewAdapter != null){
									if(shopListViewAdapter.getDataList() == null || shopListViewAdapter.getDataList().isEmpty()){

										dpDefult(defultView,4);
									}
								}
							}else{
								dpDefult(defultView,0);
								showShopListContent(mResponse.getShopModels());
								// With pageSize 10, a page of 10 rows enables pull-up loading and
								// a page of 7 disables it, because a short page is taken as the
								// last one.
								if(mResponse.getShopModels().size() < DPShopListActivity.pageSize){
									shoplistview.setPullLoadEnable(false);
								}
								else{
									shoplistview.setPullLoadEnable(true);
								}
							}
						}
					} 
			
		});

	}
	
	public void loadDataMore(int pageNum,int pageSize) {
		
		AjaxParams ajaxParams = new AjaxParams();
		if(method.equals("mysupplier")){
			ajaxParams.put("cmd", "mySellerByType");
			ajaxParams.put("sort", "grade");
		}
		else{
			ajaxParams.put("cmd", "allSellerByType");
			ajaxParams.put("sort", "update");
		}
		ajaxParams.put("typeId", typeId);
		ajaxParams.put("page", String.valueOf(pageNum));
		ajaxParams.put("pageSize", String.valueOf(pageSize));
		ajaxParams.put("timeStamp",DPResourceUtil.getDateFormatString(new Date()).toString());
		ajaxParams.put("token", token);
		DPHttpUtils.getResponseContent("json",ajaxParams,
				
				new DPAjaxCallBack<String>(this){

					@Override
					public void onSuccess(String resultModel) {
						super.onSuccess(resultModel);
						Log.d(TAG,resultModel);
						cancelLoadingProgress();
						DPZoneShopResponse mResponse = new DPZoneShopResponse(resultModel);
						if (mResponse != null && DPDealBaseResponse.differentResponse(mResponse, DPShopListActivity.this)) {
							// Unlike loadData, this takes the empty state only when both the
							// response and the adapter are empty. An empty page after earlier rows
							// goes to the else branch, where its size of 0 turns pull-up loading
							// off and nothing is appended.
							if(mResponse.getShopModels().isEmpty()&&shopListViewAdapter.getDataList().isEmpty()){
								
								if(shopListViewAdapter.getDataList() == null || shopListViewAdapter.getDataList().isEmpty()){
									dpDefult(defultView,4);
								}
							}else{
								dpDefult(defultView,0);
								showShopListContent(mResponse.getShopModels());
								if(mResponse.getShopModels().size() < DPShopListActivity.pageSize){
									shoplistview.setPullLoadEnable(false);
								}
							}
						}
					} 
			
		});

	}
	protected void showShopListContent(ArrayList<DPZoneShopModel> shopModels){
		if(shopModelsDataList == null)
			shopModelsDataList = new ArrayList<DPZoneShopModel>();
		if(shopModels.size()<pageSize){
			//没有更多的数据了
			shoplistview.setPullLoadEnable(false);
		}
		// A refresh or a first page replaces the whole list; otherwise the page is appended to the
		// rows already shown.
		if(shopModelsDataList.isEmpty()||isRefresh){
			if(isRefresh){
				shoplistview.stopRefresh();
				shoplistview.setRefreshTime(DPResourceUtil.getDateFormatString(new Date()));
				isRefresh = false;
				// pageNum is reset here and then incremented below, so after a refresh the next
				// load-more asks for page 2.
				pageNum = 1;
			}else{
				shoplistview.stopLoadMore();
			}
			shopModelsDataList = shopModels;
		} else {
			shoplistview.stopLoadMore();
			shopModelsDataList.addAll(shopModels);
		}
		shoplistview.stopLoadMore();				
		if(shopListViewAdapter == null){
			shopListViewAdapter = new DPShopListViewAdapter(this);
			shopListViewAdapter.setDataList(shopModelsDataList);
			// Incrementing after each accepted page keeps pageNum pointing at the next page: the
			// first load moves it from 1 to 2, and a load-more of page 2 moves it to 3.
			pageNum++;
			isloading = false;
		}else{
			shopListViewAdapter.setDataList(shopModelsDataList);
			shopListViewAdapter.notifyDataSetChanged();
			pageNum++;
			isloading = false;
		}
		
		
		Log.d(TAG,(shopListViewAdapter == null?true:false)+"");

	}

	/*
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Ignored while either kind of request is in flight, so only one request at a time updates
		// the list.
		if (isRefresh || isloading)
			return;
		pageNum = 1;
		isRefresh = true;
		// Pull-up loading is off during the refresh; loadData turns it back on if the new first
		// page is full.
		shoplistview.setPullLoadEnable(false);
		// When judgeTokenIsNull returns false the refresh is abandoned and its spinner stopped;
		// otherwise page 1 is requested.
		if (!judgeTokenIsNull(DPShopListActivity.this,token)) {
			isRefresh = false;
			shoplistview.stopRefresh();
		} else {
			loadData(pageNum,pageSize);
			
		}
		
	}

	/*
	 * 上拉加载更多数据
	 */
	@Override
	public void onLoadMore() {
		//判断总页数并去除多余请求
		if(shopModelsDataList.size() < pageSize * (pageNum - 1) ){
			// Reached when the list holds fewer rows than the pages loaded so far imply. With
			// pageSize 10 and pageNum 3, fewer than 20 rows means an earlier page came back short,
			// so no further page is requested.
			shoplistview.setPullLoadEnable(false);
			shoplistview.stopLoadMore();
			return;
		}
		if (isRefresh || isloading)
			return;
		// Set before the request so repeated pull-ups cannot send duplicate requests;
		// showShopListContent clears it when the page arrives.
		isloading = true;
		if (judgeTokenIsNull(DPShopListActivity.this.getApplicationContext(),token)) {
			loadDataMore(pageNum,pageSize);

		}

	}
}
