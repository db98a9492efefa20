/*
 * Shows one wholesale product, fetched by the id passed in the launching intent, and lets the
 * buyer add it to the cart, buy it or chat with the seller. onCreate checks the id and initView
 * binds the views, then datainit requests the detail, but only when judgeTokenIsNull passes. On a
 * valid reply, changeData builds the image pager header, fills the text fields and the shop
 * rating, and starts a handler loop that turns the pager page every five seconds. The goods and
 * shop models set by the reply are shared state that the click handlers read later, so those
 * handlers rely on the request having succeeded first.
 */
package com.dravelia.buyer.wholesale.activity.zone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.activity.message.DPChatMessageActivity;
import com.dravelia.buyer.datamodel.DPMessageIndex;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.views.DPImageListView;
import com.dravelia.buyer.views.DPRoundedImageView;
import com.dravelia.buyer.wholesale.activity.shoppingcart.DPGoodsSCartActivity;
import com.dravelia.buyer.wholesale.activity.shoppingcart.DPZoneShoppingcartActivity;
import com.dravelia.buyer.wholesale.adapter.DPZoneViewPagerAdapter;
import com.dravelia.buyer.wholesale.datamodel.DPZoneGoodsModel;
import com.dravelia.buyer.wholesale.datamodel.DPZoneShopModel;
import com.dravelia.buyer.wholesale.dataresponse.DPZoneGoodsResponse;

import java.util.ArrayList;
import java.util.Date;

/**
 * 商品详情
 */
public class DPZoneGoodsDetailsActivity extends DPParentActivity implements View.OnClickListener {

	/**
	 * List view whose header holds the image pager; it is also given the pager through
	 * setViewPager.
	 */
	private DPImageListView lv_main;
	private TextView goodsDesc, goods_details_promotion_tv, goodsNo, goodsPrice, shopTitle, shopAddr;
	/**
	 * Product id taken from the intent; sent in the detail request and passed on to the cart
	 * screen.
	 */
	private String goodId;
	private String goodType;
	private Button addscart, callSeller, toBuy;
	private ViewPager viewPager;
	private LayoutInflater layoutInflater;
	private FrameLayout frameLayout;
	private int window_width;
	/**
	 * Pager pages, one ImageView per product image; rebuilt by initPagerChild and read by the
	 * auto-advance handler.
	 */
	private ArrayList<View> arrayList;
	private static final String TAG = DPZoneGoodsDetailsActivity.class.getName();
	private DPZoneViewPagerAdapter viewPagerAdapter;
	/**
	 * Holds a placeholder from onCreate until the detail reply replaces it with the server's
	 * model.
	 */
	private DPZoneGoodsModel goodsModel;
	private DPZoneShopModel shopModel;
	private DPRoundedImageView shopIcon;
	private LinearLayout shopStar;
	/**
	 * Message code that drives the pager auto-advance loop.
	 */
	private static final int CHECK_IMG = 1001;

	// Advances the image pager every 5 seconds, wrapping to the first page
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_IMG:
				// With 3 pages, index 2 wraps to 0, and any other index moves one page forward.
				int index = viewPager.getCurrentItem();
				if (index == arrayList.size() - 1) {
					index = 0;
				} else {
					index++;
				}
				viewPager.setCurrentItem(index);
				// Each message schedules the next one, so the loop runs until onDestroy clears the
				// queue.
				sendEmptyMessageDelayed(CHECK_IMG, 1000 * 5);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		// Drops the pending auto-advance message so the handler stops touching the pager after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_dpgoods_details);
		goodId = getIntent().getStringExtra("goodId");
		goodType = getIntent().getStringExtra("goodType");
		// goodsModel is still null on a new instance here, so a missing or empty goodId always
		// closes the screen.
		if (goodId != null && !goodId.equals("")) {
			goodsModel = new DPZoneGoodsModel();
		} else if (goodsModel == null) {
			finish();
			return;
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
			// Puts the title and a cart icon in the custom bar; taps on it arrive in
			// onSelectBtnClick.
			rightDPZone(getResources().getString(R.string.goods_details_title), R.drawable.zone_custom_menu_cart, true);
		}
		initView();
	}

	public void initView() {

		window_width = (int) getResources().getDimension(R.dimen.window_width);
		lv_main = (DPImageListView) findViewById(R.id.zone_goods_details_main);
		goodsDesc = (TextView) findViewById(R.id.zone_goods_details_desc);
		goods_details_promotion_tv = (TextView) findViewById(R.id.zone_goods_details_promotion_tv);
		addscart = (Button) findViewById(R.id.zone_details_addscart);
		toBuy = (Button) findViewById(R.id.zone_details_buy);
		callSeller = (Button) findViewById(R.id.zone_call_seller);
		shopIcon = (DPRoundedImageView) findViewById(R.id.zone_iv_shop_icon_goods_detail);
		shopTitle = (TextView) findViewById(R.id.zone_shop_title);
		shopStar = (LinearLayout) findViewById(R.id.zone_shop_star);
		shopAddr = (TextView) findViewById(R.id.zone_shop_addr);

		addscart.setOnClickListener(this);
		toBuy.setOnClickListener(this);
		callSeller.setOnClickListener(this);

		lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		// The detail request is only sent when judgeTokenIsNull returns true for the current
		// token.
		if (judgeTokenIsNull(this, token)) {
			datainit();
		}

	}

	void initHeadImage() {
		// The header view is built here, after the reply arrives, because the pager pages depend
		// on the product's image list.
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headview = layoutInflater.inflate(R.layout.zone_goods_datails_head_image, null);
		viewPager = (ViewPager) headview.findViewById(R.id.zone_goods_datails_viewpager);
		frameLayout = (FrameLayout) headview.findViewById(R.id.zone_goods_datails_fl_main);
		goodsNo = (TextView) headview.findViewById(R.id.zone_goods_datails_no);
		goodsPrice = (TextView) headview.findViewById(R.id.zone_goods_datails_price);
		// Reads the frame's layout params and sets the same object back unchanged.
		ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
		frameLayout.setLayoutParams(layoutParams);
		initPagerChild();
		viewPagerAdapter = new DPZoneViewPagerAdapter(arrayList);
		viewPager.setAdapter(viewPagerAdapter);
		lv_main.addHeaderView(headview);
		// An empty adapter is attached so the list shows, with the header as its only content.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		lv_main.setAdapter(adapter);
		lv_main.setViewPager(viewPager);
	}

	public void datainit() {
		// With no network nothing is requested and no loading dialog is shown, so the screen stays
		// empty.
		if (DPHttpUtils.isNet(this)) {
			showLoadingProgress(this, R.string.dp_loading_tips);
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("cmd", "buyerGoodDetail");
			ajaxParams.put("goodId", goodId);
			// The timestamp is the formatted current time, as in the search request.
			ajaxParams.put("timeStamp", DPResourceUtil.getDateFormatString(new Date()).toString());
			ajaxParams.put("token", token);
			DPHttpUtils.getResponseContent("json", ajaxParams,
					new DPAjaxCallBack<String>(this) {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Log.d(TAG, t);
							cancelLoadingProgress();
							DPZoneGoodsResponse response = new DPZoneGoodsResponse(t);
							if (response != null) {
								// When the response check passes, both models are stored and the
								// UI is filled; otherwise the screen closes.
								if (DPDealBaseResponse.differentResponse(response, DPZoneGoodsDetailsActivity.this)) {
									goodsModel = response.getGoodsModel();
									shopModel = response.getShopModel();
									changeData();
								} else {
									finish();
								}
							}

						}
					});
		}
	}

	public void changeData() {
		// Booking goods can't be added to the cart, so that button is hidden and only buy stays.
		if (goodsModel.getGoodType().equals("booking"))
			addscart.setVisibility(View.GONE);
		// This must run before the goodsNo and goodsPrice lines, since those TextViews are found
		// inside the header it inflates.
		initHeadImage();
		// Starts the auto-advance loop only after the pager has its adapter.
		handler.sendEmptyMessageDelayed(CHECK_IMG, 1000 * 5);
		goodsDesc.setText(DPResourceUtil.dpSubstring(goodsModel.getGoodDesc()));
		// The promotion comes from the response's shop model, while the title, address, icon and
		// stars below use the shop model nested in goodsModel.
		if (null != shopModel.getPromotion() && !"".equals(shopModel.getPromotion().trim())) {
			goods_details_promotion_tv.setVisibility(View.VISIBLE);
			goods_details_promotion_tv.setText(DPResourceUtil.dpSubstring(shopModel.getPromotion()));
		}
		goodsNo.setText(String.format(getResources().getString(R.string.goods_no), goodsModel.getGoodNo()));
		goodsPrice.setText(String.format(getResources().getString(R.string.goods_price), goodsModel.getPrice()));
		// The shop title and address are only set when goodsModel.getShopModel() is non-null.
		if (goodsModel.getShopModel() != null) {
			shopTitle.setText(goodsModel.getShopModel().getShopName());
			shopAddr.setText(goodsModel.getShopModel().getShopAddress());
		}
		if (goodsModel != null && goodsModel.getShopModel() != null && goodsModel.getShopModel().getIcon() != null
				&& !"".equals(goodsModel.getShopModel().getIcon())) {
			// Loads the shop icon from its URL, with the default image shown while it loads and if
			// loading fails.
			FinalBitmap.create(this).configLoadfailImage(R.drawable.shop_collect_default_img)
					.configLoadingImage(R.drawable.shop_collect_default_img)
					.display(shopIcon, goodsModel.getShopModel().getIcon());
		} else {
			shopIcon.setBackgroundResource(R.drawable.shop_collect_default_img);
		}
		// Full stars for each whole grade point, a half star for the remainder
		for (int i = 1; goodsModel.getShopModel() != null && i < goodsModel.getShopModel().getGrade() + 1.0; i++) {
			ImageView imageView = new ImageView(this);
			if (i <= goodsModel.getShopModel().getGrade()) {
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.star));
			} else if (i < goodsModel.getShopModel().getGrade() + 1.0) {
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.half_star));
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 0, 0, 0);
			imageView.setLayoutParams(lp);
			shopStar.addView(imageView);
		}
	}

	void initPagerChild() {
		// Always creates a new list, so it is never null; with no images the pager simply has no
		// pages.
		arrayList = new ArrayList<View>();
		if (goodsModel.getImages() != null && !goodsModel.getImages().isEmpty()) {
			for (int i = 0; i < goodsModel.getImages().size(); i++) {
				ImageView zone_imageView = new ImageView(this);
				zone_imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				FinalBitmap.create(this).display(zone_imageView, goodsModel.getImages().get(i));
				arrayList.add(zone_imageView);
			}
		} else {
			return;
		}

	}

	/**
	 * Scales uniformly so the result is exactly width pixels wide: a 200x100 bitmap at width 400
	 * gives scale 2.0 and a 400x200 result.
	 */
	Bitmap getBitmap(Bitmap bitmap, int width) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scale = (float) width / w;
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/**
	 * The method for confirm the rightDPZone button has been clicked
	 */
	@Override
	public void onSelectBtnClick(View view) {
		super.onSelectBtnClick(view);
		// The right icon opens the cart, the index button returns to the home activity, and the
		// title closes this screen.
		if (view.getId() == R.id.zone_custom_right) {
			Intent it = new Intent(DPZoneGoodsDetailsActivity.this, DPZoneShoppingcartActivity.class);
			startActivity(it);
		} else if (view.getId() == R.id.zone_custom_index) {
			Intent newIntent = new Intent(this, DPChiefActivity.class);
			// CLEAR_TOP removes the activities above the home activity when it is already in the
			// task.
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(newIntent);
			finish();
		} else if (view.getId() == R.id.zone_custom_title) {
			finish();
		}

	}

	/** 回应标题左上脚的按键动作，使返回键功能一致 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isok;
		switch (item.getItemId()) {
		case android.R.id.home:

			// RESULT_OK is set before closing, so an activity that started this one for a result
			// sees success.
			setResult(RESULT_OK);
			finish();
			isok = true;
			break;
		default:
			isok = super.onOptionsItemSelected(item);
			break;
		}
		return isok;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zone_call_seller:
			Intent noticeMessage = new Intent(this, DPChatMessageActivity.class);
			DPMessageIndex clickItem = new DPMessageIndex();
			// The chat id is the stored owner value followed by the seller id, with nothing in
			// between.
			clickItem.setId(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner")
					+ goodsModel.getShopModel().getSellerId());
			clickItem.setUserId(goodsModel.getShopModel().getSellerId());
			clickItem.setOwnId(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner"));
			clickItem.setUserName(goodsModel.getShopModel().getShopName());
			noticeMessage.putExtra("chatperson", clickItem);
			noticeMessage.putExtra("method", "good_details_chat");
			// Prefills the chat with three lines: description, goods number, and the price
			// formatted by getDeciDouble.
			String content = DPResourceUtil.getString(this, R.string.goods_chat_name) + goodsModel.getGoodDesc()
					+ "\n" + DPResourceUtil.getString(this, R.string.order_goods_num) + goodsModel.getGoodNo() + "\n"
					+ DPResourceUtil.getString(this, R.string.goods_chat_price)
					+ DPResourceUtil.getDeciDouble(goodsModel.getPrice());

			noticeMessage.putExtra("content", content);
			startActivity(noticeMessage);
			break;
		case R.id.zone_details_buy:
			Intent it = new Intent(DPZoneGoodsDetailsActivity.this, DPGoodsSCartActivity.class);
			// Buy and add-to-cart open the same activity and differ only in the method extra
			// ("buy" or "scart").
			it.putExtra("method", "buy");
			it.putExtra("goodId", goodId);
			startActivity(it);
			break;
		case R.id.zone_details_addscart:
			Intent it1 = new Intent(DPZoneGoodsDetailsActivity.this, DPGoodsSCartActivity.class);
			it1.putExtra("method", "scart");
			it1.putExtra("goodId", goodId);
			startActivity(it1);
			break;
		}
		super.onClick(v);
	}

}
