/*
 * Searches wholesale goods by keyword and lists the matches. Typing switches the button beside the
 * field between cancel and confirm. Tapping it with empty input closes the screen; otherwise,
 * after network and token checks, getSearch sends the query and fills the list adapter. The same
 * tap, and any touch on the screen, hides the soft keyboard. The history helpers keep past
 * keywords as one comma-joined string in shared preferences and feed it to an
 * AutoCompleteTextView.
 */
package com.dravelia.buyer.wholesale.activity.zone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.views.DPClearEditText;
import com.dravelia.buyer.views.DPXListView;
import com.dravelia.buyer.wholesale.adapter.DPZoneGoodsSearchListViewAdapter;
import com.dravelia.buyer.wholesale.datamodel.DPZoneGoodsModel;
import com.dravelia.buyer.wholesale.dataresponse.DPZoneGoodsResponse;

import java.util.ArrayList;
import java.util.Date;

public class DPZoneGoodsSearchActivity extends DPParentActivity implements View.OnClickListener,
		DPXListView.IXListViewListener {

	private DPClearEditText goods_search;
	private TextView goodsSearchText;
	private DPXListView searchlistview;
	private DPZoneGoodsSearchListViewAdapter searchListViewAdapter;
	private static final String TAG = DPZoneGoodsSearchActivity.class.getSimpleName();
	/**
	 * View given to dpDefult with 0 when results arrive and 1 when the search returns none.
	 */
	private View defultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.zone_activity_dpgoods_search);
		initView();
	}

	public void initView() {

		goods_search = (DPClearEditText) findViewById(R.id.zone_goods_search);
		goodsSearchText = (TextView) findViewById(R.id.zone_goods_search_text);
		searchlistview = (DPXListView) findViewById(R.id.zone_searchlistview);
		defultView = findViewById(R.id.default_view);

		goodsSearchText.setOnClickListener(this);
		goods_search.setOnClickListener(this);

		// Empty input turns the button into "cancel", otherwise "confirm"
		goods_search.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Checks the full text, so input made only of spaces still counts as non-empty and
				// shows confirm.
				if (s.toString().equals("")) {
					goodsSearchText.setText(R.string.goods_search_cancel);
				} else {
					goodsSearchText.setText(R.string.goods_search_confirm);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// Pulling down and loading more are both turned off, so the list shows one page of
		// results.
		searchlistview.setPullRefreshEnable(false);
		searchlistview.setPullLoadEnable(false);
		searchlistview.mFooterView.hide();
		searchlistview.setXListViewListener(this);
		searchlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});
		searchListViewAdapter = new DPZoneGoodsSearchListViewAdapter(this);
		// Starts the adapter with an empty list so the view has data before the first search.
		ArrayList<DPZoneGoodsModel> goodsList = new ArrayList<DPZoneGoodsModel>();
		searchListViewAdapter.setDataList(goodsList);
		searchlistview.setAdapter(searchListViewAdapter);
	}

	public void getSearch() {
		showLoadingProgress(this, R.string.dp_loading_tips);
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "buyerQueryGood");
		ajaxParams.put("sort", "new");
		// Removes every space, not just the outer ones: " red  shoe " becomes "redshoe".
		ajaxParams.put("condition", goods_search.getText().toString().trim().replace(" ", ""));
		ajaxParams.put("timeStamp", DPResourceUtil.getDateFormatString(new Date()));
		ajaxParams.put("token", token);
		DPHttpUtils.getResponseContent("json", ajaxParams, new DPAjaxCallBack<String>(
				DPZoneGoodsSearchActivity.this) {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				cancelLoadingProgress();
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				DPLog.d(TAG, t);
				cancelLoadingProgress();
				// A reply that fails the response check leaves the list and the default view as
				// they were.
				DPZoneGoodsResponse request = new DPZoneGoodsResponse(t);
				if (request != null) {
					if (DPDealBaseResponse.differentResponse(request, DPZoneGoodsSearchActivity.this)) {
						if (request.getGoodsModels() != null && !request.getGoodsModels().isEmpty()) {
							dpDefult(defultView, 0);
							searchListViewAdapter.setDataList(request.getGoodsModels());
							// The list is replaced, not appended, and loading more stays off.
							searchlistview.setPullLoadEnable(false);
							searchListViewAdapter.notifyDataSetChanged();
						} else {
							dpDefult(defultView, 1);
						}
					}
				}
				super.onSuccess(t);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zone_goods_search_text:
			// Empty input means the button shows cancel, so the tap closes the screen.
			if (goods_search.getText().toString().equals("")) {
				finish();
			} else {
				if (!DPHttpUtils.isNet(this)) {
					DPUIUtils.getInstance().showToast(this, R.string.yournethasproblem_pleasecheck_the_net);
					// Without a network the break comes before the keyboard is hidden, so the
					// keyboard stays open.
					break;
				}
				if (judgeTokenIsNull(this, token)) {
					getSearch();
				}
				
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus() may return null, so the keyboard is only hidden when a view holds
			// focus; this also applies in onTouchEvent.
			View focused = getCurrentFocus();
			if (focused != null) {
				imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
			}
			break;
		}
	}

	/**
	 * 初始化AutoCompleteTextView，最多显示50项提示，使 AutoCompleteTextView在一开始获得焦点时自动提示
	 * @param field 未使用
	 * @param auto 要操作的AutoCompleteTextView
	 */
	private void initAutoComplete(String field, AutoCompleteTextView auto) {
		// Reads the fixed "history" key whatever field is passed; without saved history the list
		// holds the one entry "nothing".
		SharedPreferences sp = getSharedPreferences("network_url", Context.MODE_PRIVATE);
		String longhistory = sp.getString("history", "nothing");
		String[] hisArrays = longhistory.split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
				hisArrays);
		// Only the first 50 entries are kept, so a history of 60 keywords shows the newest 50,
		// since saveHistory puts new ones first.
		if (hisArrays.length > 50) {
			String[] newArrays = new String[50];
			System.arraycopy(hisArrays, 0, newArrays, 0, 50);
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, newArrays);
		}
		auto.setAdapter(adapter);
		auto.setDropDownHeight(350);
		// A threshold of 1 starts suggestions after one typed character, and the focus listener
		// below shows the list as soon as the field gets focus.
		auto.setThreshold(1);
		auto.setCompletionHint("最近的5条记录");
		auto.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				AutoCompleteTextView view = (AutoCompleteTextView) v;
				if (hasFocus) {
					view.showDropDown();
				}
			}
		});
	}

	/**
	 * 把指定AutoCompleteTextView中内容保存到sharedPreference中的history字段
	 * @param field 读取已有记录所用的字段名
	 * @param auto 要操作的AutoCompleteTextView
	 */
	private void saveHistory(String field, AutoCompleteTextView auto) {
		String text = auto.getText().toString();
		SharedPreferences sp = getSharedPreferences("network_url", Context.MODE_PRIVATE);
		// Reads from the key named by field but always writes to "history"; the two only match
		// when field is "history".
		String longhistory = sp.getString(field, "");
		// Skips the save when "text," already occurs anywhere, for example when "shoe" is typed
		// and "redshoe," is stored; otherwise "a,b," with "c" becomes "c,a,b,".
		if (!longhistory.contains(text + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, text + ",");
			sp.edit().putString("history", sb.toString()).commit();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focused = getCurrentFocus();
		if (focused == null) {
			return false;
		}
		// Returns whether the keyboard was hidden, and false when no view holds focus.
		return imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Only ends the list's load-more state; no further results are requested.
		@SuppressWarnings("unused")
		ArrayList<DPZoneGoodsModel> loadList = new ArrayList<DPZoneGoodsModel>();
		searchListViewAdapter.getDataList();
		searchlistview.stopLoadMore();
	}
}
