/*
 * Shows a shop's goods categories in a window at the bottom of the screen and opens the goods list
 * for the tapped category. onCreate sizes the window, reads shopId from the intent, wires the
 * close button and list clicks, then requests the categories when a network is available. A
 * successful, non-empty response replaces goodsTypeDataList and rebuilds the adapter. The click
 * handler reads typeId from that same list by position.
 */
package com.dravelia.buyer.activity.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.adapter.DPShopGoodsTypeListAdapter;
import com.dravelia.buyer.datamodel.DPShopGoodsTypeModel;
import com.dravelia.buyer.datarequest.DPShopGoodsTypeResponse;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.ArrayList;
import java.util.Date;

public class DPShopGoodsTypeListActivity extends Activity {

	private ListView goodsTypeListNLL;
	private ImageView closeBtn;

	private ArrayList<DPShopGoodsTypeModel> goodsTypeDataList;

	private String TAG = DPShopGoodsTypeListActivity.class.getSimpleName();
	private DPShopGoodsTypeListAdapter goodsTypeDataAdapter;
	// 店铺ID
	private String shopId = "";
	/**
	 * Holds the typeId of the last tapped category, set just before it is passed on.
	 */
	private String typeId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dpshop_goods_type_list);
		setWindowPositionAndSize();
		// getStringExtra returns null when the caller set no "shopId" extra, and that replaces the
		// empty default.
		shopId = getIntent().getStringExtra("shopId");
		setUI();
		prepareGetGoodsTypeDataList();
		// Builds the adapter from goodsTypeDataList as it stands at this point; onSuccess builds a
		// fresh adapter once categories arrive.
		showshopGoodsTypeDataInListView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * 设置activity的位置和大小
	 */
	private void setWindowPositionAndSize() {

		WindowManager wm = this.getWindowManager();
		Display d = wm.getDefaultDisplay(); 
		android.view.WindowManager.LayoutParams p = getWindow()
				.getAttributes(); 
                // On a display 1920 pixels high the window is 1152 pixels high and spans the full
                // width, with the screen behind dimmed at 0.6.
                p.height = (int) (d.getHeight() * 0.6);
                p.width = (int) (d.getWidth() * 1.0); 
                p.alpha = 1.0f; 
                p.dimAmount = 0.6f; 
                
		getWindow().setAttributes(p); 
		// Anchors the shortened window to the lower edge of the screen.
		this.getWindow().setGravity(Gravity.BOTTOM);
	}

	/**
	 * 设置UI
	 */
	private void setUI() {

		goodsTypeListNLL = (ListView) findViewById(R.id.activity_dpshop_goods_type_list_nll);
		closeBtn = (ImageView) findViewById(R.id.activity_dpshop_goods_type_list_close_iv);

		// 关闭
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// ListView条目 点击事件
		goodsTypeListNLL.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 点击某一个分类后 跳转到 DPGoodsListActivity界面
				Intent intent = new Intent(
						DPShopGoodsTypeListActivity.this,
						DPGoodsListActivity.class);
				// 将shopId传递给DPGoodsListActivity

				intent.putExtra("shopId", shopId);
				// 将界面来源 传递给DPGoodsListActivity
				intent.putExtra("whereFrom", "shopIndexTypeGoods");
				// 将typeId传递给DPGoodsListActivity
				typeId = goodsTypeDataList.get(position).getTypeId();
				// position indexes goodsTypeDataList directly, so that list must be the one the
				// current adapter was built from.
				intent.putExtra("typeId", typeId);
				// This screen is closed as the goods list opens, so going back from the list does
				// not return here.
				finish(); // 销毁当前界面
				startActivity(intent); // 跳转到新的界面

			}
		});
	}

	/**
	 * 准备获取店铺商品类别
	 */
	private void prepareGetGoodsTypeDataList() {
		// Without a network only a toast appears and no request is made, so the list keeps the
		// adapter built in onCreate.
		if (!DPHttpUtils.isNet(DPShopGoodsTypeListActivity.this)) {

			DPUIUtils.getInstance().showToast(DPShopGoodsTypeListActivity.this,
					R.string.yournethasproblem_pleasecheck_the_net);

		} else {
			startGetGoodsTypeDataList();
		}

	}

	/**
	 * 开始获取店铺商品类别
	 */
	private void startGetGoodsTypeDataList() {
		/* 请求参数 */
		AjaxParams params = new AjaxParams();
		params.put("cmd", "shopGoodsTypeForBuyer");
		params.put("shopId", shopId);
		params.put("timeStamp", DPResourceUtil.getDateFormatString(new Date()));

		DPHttpUtils.getResponseContent("json",
				params, new DPAjaxCallBack<String>(
						DPShopGoodsTypeListActivity.this) {

					// A failed request shows a message and passes the failure on to the parent
					// callback; the list stays empty.
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						DPLog.i(TAG, "" + strMsg);
						DPUIUtils.getInstance().showToast(DPShopGoodsTypeListActivity.this,
								R.string.yournethasproblem_pleasecheck_the_net);
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(String t) {

						DPLog.i(TAG, t);
						DPShopGoodsTypeResponse request = new DPShopGoodsTypeResponse(
								t);
						// A null or empty category list leaves the shown list untouched; only a
						// non-empty one replaces it.
						if (request != null
								&& DPDealBaseResponse.differentResponse(
										request,
										DPShopGoodsTypeListActivity.this)
								&& request.getShopGoodsTypeDataList() != null
								&& !request.getShopGoodsTypeDataList()
										.isEmpty()) {
							goodsTypeDataList = new ArrayList<DPShopGoodsTypeModel>();
							goodsTypeDataList = request
									.getShopGoodsTypeDataList();
							showshopGoodsTypeDataInListView();
						}
						super.onSuccess(t);
					}
				});

	}

	/**
	 * 显示商店各个商品类别
	 */
	private void showshopGoodsTypeDataInListView() {
		goodsTypeDataAdapter = new DPShopGoodsTypeListAdapter(
				goodsTypeDataList, this);
		goodsTypeListNLL.setAdapter(goodsTypeDataAdapter);
	}

}
