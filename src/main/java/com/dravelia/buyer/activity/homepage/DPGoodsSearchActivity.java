/*
 * Runs a paged goods search. Typing switches the action button between cancel and confirm labels.
 * Confirming resets paging and requests the first page, and scrolling to the list footer requests
 * more pages. Each request sends the trimmed, space-free query with pageNum and pageSize. An
 * accepted response advances pageNum, appends its goods to goodsModels and refreshes the adapter.
 * isLoading blocks overlapping load-more requests, while totalGoods and the size of each returned
 * page decide whether the footer stays active.
 */
package com.dravelia.buyer.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.adapter.DPGoodsSearchListViewAdapter;
import com.dravelia.buyer.datamodel.DPGoodsModel;
import com.dravelia.buyer.datarequest.DPGoodsResponse;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.views.DPClearEditText;
import com.dravelia.buyer.views.DPXListView;

import java.util.ArrayList;
import java.util.Date;

public class DPGoodsSearchActivity extends DPParentActivity implements View.OnClickListener, DPXListView.IXListViewListener{
	private DPClearEditText goodsSearchEt;
	private TextView goodsSearchTextBtn;
	private DPXListView searchlistview;
	private DPGoodsSearchListViewAdapter searchListViewAdapter;	
	private static final String TAG = DPGoodsSearchActivity.class
			.getSimpleName();
	/**
	 * Sent with each request, and also compared with the returned count to detect the last page.
	 */
	private int pageSize = 10;
	/**
	 * One-based number of the next page to request: reset to 1 for a new search and incremented
	 * after each accepted response.
	 */
	private int pageNum = 1;
	private View defultView;
	/**
	 * Total matches reported by the server, which onLoadMore compares with the number of goods
	 * loaded so far.
	 */
	private int totalGoods = 0;
	/**
	 * Null means no page has been accepted for the current search; onSuccess and onLoadMore both
	 * branch on that.
	 */
	private ArrayList<DPGoodsModel> goodsModels;
	/**
	 * True from the start of a request until its success or failure callback runs, or until the
	 * network check fails.
	 */
	private boolean isLoading = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_dpgoods_search);
		initUI();
	}

	public void initUI() {
		goodsSearchEt = (DPClearEditText) findViewById(R.id.goods_search);
		goodsSearchTextBtn = (TextView) findViewById(R.id.goods_search_text);
		searchlistview = (DPXListView) findViewById(R.id.searchlistview);
		defultView = findViewById(R.id.default_view);
		goodsSearchTextBtn.setOnClickListener(this);
		goodsSearchEt.setOnClickListener(this);
		goodsSearchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field makes the button a cancel, which onClick answers by closing the
				// screen; any text makes it a confirm, which starts a search.
				if(s.toString().equals("")){
					goodsSearchTextBtn.setText(R.string.goods_search_cancel);
				}else{
					goodsSearchTextBtn.setText(R.string.goods_search_confirm);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Pull-to-refresh is off, which is why onRefresh is empty; the footer stays hidden until a
		// full page arrives.
		searchlistview.setPullRefreshEnable(false);
		searchlistview.setPullLoadEnable(true);
		searchlistview.mFooterView.hide();
		searchlistview.setXListViewListener(this);
		searchlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}

		});
		searchListViewAdapter = new DPGoodsSearchListViewAdapter(this);
		searchlistview.setAdapter(searchListViewAdapter);
		// This listener replaces the empty one set above. The good is read from the rows the list
		// shows (its adapter skips the header row), since goodsModels is nulled while they stay.
		searchlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DPGoodsModel good = (DPGoodsModel) parent.getItemAtPosition(position);
				if (good == null) {
					return;
				}
				Intent intent= new Intent(DPGoodsSearchActivity.this, DPGoodsDetailActivity.class);
				intent.putExtra("goodId", good.getGoodId());
				startActivity(intent);
			}

		});
	}
	
	public void getGoodsSearchResult() {
		isLoading = true;
		// With no network, isLoading is reset at once so a later onLoadMore can try again.
		if(!DPHttpUtils.isNet(DPGoodsSearchActivity.this)) {
			DPUIUtils.getInstance().showToast(DPGoodsSearchActivity.this, R.string.yournethasproblem_pleasecheck_the_net);
			isLoading = false;
		} else {
			showLoadingProgress(DPGoodsSearchActivity.this, R.string.dp_loading_tips);
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("cmd", "buyerQueryGoodNew");
			ajaxParams.put("sort", "new");
			ajaxParams.put("page", new StringBuilder(""+pageNum).toString());
			ajaxParams.put("pageSize", new StringBuilder(""+pageSize).toString());
			// Spaces inside the query are removed too, so " red shoe " is sent as "redshoe".
			ajaxParams.put("condition", goodsSearchEt.getText().toString().trim().replace(" ", ""));
			ajaxParams.put("timeStamp", DPResourceUtil.getDateFormatString(new Date()));
			DPHttpUtils.getResponseContent("json", ajaxParams,
					new DPAjaxCallBack<String>(DPGoodsSearchActivity.this) {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							cancelLoadingProgress();
							isLoading = false;
							super.onFailure(t, errorNo, strMsg);
						}

						@Override
						public void onSuccess(String t) {
							Log.d(TAG, t);
							// The page advances only after the response passes the check below.
							cancelLoadingProgress();
							isLoading = false;
							DPGoodsResponse request = new DPGoodsResponse(t);
							if (request != null
									&& DPDealBaseResponse.differentResponse(request,
											DPGoodsSearchActivity.this)) {
								pageNum++;
								// A null or empty list for a first page calls dpDefult with 1. On
								// later pages a null list changes nothing, and an empty list falls
								// to the next branch and ends paging.
								if((goodsModels == null && request.getGoodsModels() == null)
										|| (goodsModels == null && request.getGoodsModels().isEmpty()) ) {
									dpDefult(defultView, 1);
								} else if (request.getGoodsModels() != null) {
									dpDefult(defultView, 0);
									totalGoods = request.getTotalGoods();
									// On a first page goodsModels takes the response's list; later
									// pages are appended to it, and it is handed to the adapter
									// again.
									if(goodsModels == null) {
										goodsModels = new ArrayList<DPGoodsModel>();
										goodsModels = request.getGoodsModels();
										searchListViewAdapter.setDataList(request
												.getGoodsModels());
									} else {
										goodsModels.addAll(request.getGoodsModels());
										searchListViewAdapter.setDataList(goodsModels);
									}
									searchListViewAdapter.notifyDataSetChanged();
									// A full page means more may follow. For example, 7 goods with
									// pageSize 10 marks the last page, so load-more is switched
									// off and the footer hidden.
									if (request.getGoodsModels().size() == pageSize) {
										searchlistview.setPullLoadEnable(true);
										searchlistview.mFooterView.show();
									} else {
										searchlistview.setPullLoadEnable(false);
										searchlistview.stopLoadMore();
										searchlistview.mFooterView.hide();
									}
								}
							}
							super.onSuccess(t);
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goods_search_text:
			if (goodsSearchEt.getText().toString().equals("")) {
				finish();
			} else {
				// Clearing goodsModels makes the next response count as a first page rather than
				// being appended.
				pageNum = 1;
				goodsModels = null;
				getGoodsSearchResult();
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// getCurrentFocus() can be null when no view has focus; then nothing is hidden.
			if (getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Touches that no child view consumed hide the keyboard; the event counts as handled only
		// when a focused view exists and hideSoftInputFromWindow returns true.
		return getCurrentFocus() != null && imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Ignored while a request is running or before any results exist, so scrolling cannot
		// start duplicate or premature page loads.
		if(goodsModels == null || isLoading) { 
			
		} else {
			// For example, totalGoods 25 with 20 loaded fetches the next page (pageNum 3 after two
			// accepted pages). Once all 25 are loaded, paging state is cleared, which also makes
			// later calls return early.
			if(totalGoods>goodsModels.size()) {
				searchlistview.setPullLoadEnable(true);
				searchlistview.mFooterView.show();
				getGoodsSearchResult();
			} else {
				pageNum = 1;
				goodsModels = null;
				searchlistview.setPullLoadEnable(false);
				searchlistview.mFooterView.hide();
				searchlistview.stopLoadMore();
			}
		}
	}

}
