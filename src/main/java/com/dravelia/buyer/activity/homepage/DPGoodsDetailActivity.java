/*
 * Shows one product's detail screen. onCreate reads goodId from the intent, binds the views and
 * wires click handlers; setUI then asks the server for the product detail. A successful response
 * fills the fields and the raw JSON, parses the three time strings into milliseconds, and builds
 * the image pager, indicator dots, price, countdown, promotion and shop rows. The Handler drives
 * the per-second countdown by advancing systemTimeL, and resizes the description images that
 * startGetMoreGoodDetail adds. Collection state lives in the local database, keyed by goodId and
 * the stored userAccount, and needs a stored token; a login started with request code 4099
 * finishes the collect when it returns.
 */
package com.dravelia.buyer.activity.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.login.DPLoginActivity;
import com.dravelia.buyer.activity.message.DPChatMessageActivity;
import com.dravelia.buyer.activity.shoppingcart.DPShoppingcartActivity;
import com.dravelia.buyer.adapter.DPGoodDetailViewPagerAdapter;
import com.dravelia.buyer.datamodel.DPDBModelForCollectGoods;
import com.dravelia.buyer.datamodel.DPMessageIndex;
import com.dravelia.buyer.datamodel.DPSkuModel;
import com.dravelia.buyer.datarequest.DPGoodsDetailDataResponse;
import com.dravelia.buyer.datarequest.DPGoodsMoreDetailDataResponse;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.finaltool.db.FinalDb;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDatabase;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.views.DPScrollViewContainer;
import com.dravelia.buyer.views.DPVerticalScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 商品详情
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class DPGoodsDetailActivity extends DPParentActivity {

	// Built in showViewPager over childPagersForViewPager, so it exists only after a successful
	// detail response.
	private DPGoodDetailViewPagerAdapter viewPagerAdapter;

	private String TAG = DPGoodsDetailActivity.class.getSimpleName();

	public DPVerticalScrollView bottomScrollViewVSV;

	public DPVerticalScrollView topScrollViewVSV;

	// Holds the pager's indicator dots, the description images that the Handler later resizes, and
	// the shop grade stars, in that order.
	private LinearLayout goodImagesProgressContainerLL, moreDetailContainerLL,
			shopGradeContainerLL;

	private ViewPager goodImagesVP;

	// One dot per entry of goodImages, in page order, so updateViewPagerProgressMark can index it
	// directly by pager position.
	private ArrayList<ImageView> progressMarks;

	private TextView goodDescriptionTV, truePriceTV, oldPriceTV, shopNameTV,
			promotionInformationTV, downTimeDescTv, downTimeShowTv, discountTv,
			addToCartBtn, immediateBuyBtn, cotactSellerBtn, collectText;

	private RelativeLayout promotionInformationRL, shopInformationRL,
			oldPriceRL, gobackTopRL, collectLayout,downTimeRl;

	private ImageView shopIconIV, sellIconIv, collectIcon;

	// One ImageView per entry of goodImages; message 1 uses its size to wrap from the last page
	// back to the first.
	private ArrayList<View> childPagersForViewPager;

	// Set to true as soon as a description response arrives, before the response is checked, so a
	// rejected response also sets it.
	public boolean isHaveGetMore = false;

	// goodImages comes from the detail response; its first entry becomes firstBigPic and is saved
	// as the thumbnail of a collection record.
	private ArrayList<String> moreGoodDetailImageURLs, goodImages;

	private DPScrollViewContainer scrollViewContainer;

	// Local database that holds the collection records read and written by judgeIsCollected,
	// cellectGoods and cellectGoodsForLoginBack.
	private FinalDb finalDb;

	// property for data from url
	private String goodId, firstBigPic, goodName, goodNo, shopId,
			discountName,shopName, 
			sellerId, sellerAccountId, sellerName, shopIcon, sellIconUrl,
			systemTime,discountStartTime,discountEndTime;
	
	// Milliseconds from the parsed time strings; each stays 0 when its string is null or fails to
	// parse. systemTimeL is moved forward 1000 on each countdown tick, so it acts as a local clock
	// that starts from the server's time.
	private long endTimeL,startTimeL,systemTimeL;

	private Date discountStartDate,discountEndDate,systemDate;
	
	// An oldPrice of 0 hides the original price row and skips the discount ratio, which also
	// avoids dividing by zero.
	private double oldPrice, goodPrice;

	// Number of star icons that showGrade adds.
	private int grade;

	private ArrayList<DPSkuModel> skuModels;

	// Raw body of the detail response, passed to the add-to-cart and buy screens; it stays null
	// until the first response arrives, so a tap before then sends a null extra.
	private String jsonForGoodDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(
					getResources().getString(R.string.goods_detail));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		setContentView(R.layout.activity_dpgoods_detail);

		// May be null when the extra is absent; it feeds both requests and the database where
		// clauses.
		goodId = getIntent().getStringExtra("goodId");
		finalDb = DPDatabase.getInstance(this);
		// setUI starts the detail request as its last step, so every view is bound before the
		// callback can touch it.
		setUI();
	}

	private void setUI() {
		goodImagesVP = (ViewPager) findViewById(R.id.activity_dpgoods_detail_goods_images_VP);
		// The pager is square, with both sides set to the screen width in pixels.
		goodImagesVP.setLayoutParams(new RelativeLayout.LayoutParams(
				getWindowWidth(), getWindowWidth()));

		goodImagesProgressContainerLL = (LinearLayout) findViewById(R.id.activity_dpgoods_detail_images_progress_ll);
		goodDescriptionTV = (TextView) findViewById(R.id.activity_dpgoods_detail_good_description_tv);
		truePriceTV = (TextView) findViewById(R.id.activity_dpgoods_detail_true_price_tv);
		oldPriceRL = (RelativeLayout) findViewById(R.id.activity_dpgoods_detail_old_price_rl);
		oldPriceTV = (TextView) findViewById(R.id.activity_dpgoods_detail_old_price_tv);
		discountTv = (TextView) findViewById(R.id.activity_dpgoods_detail_discount_tv);
		sellIconIv = (ImageView) findViewById(R.id.activity_dpgoods_detail_sellicon_iv);
		downTimeRl = (RelativeLayout) findViewById(R.id.activity_dpgoods_detail_downtime_rl);
		downTimeDescTv = (TextView) findViewById(R.id.activity_dpgoods_detail_downtime_description_tv);
		downTimeShowTv = (TextView) findViewById(R.id.activity_dpgoods_detail_downtime_tv);
		promotionInformationRL = (RelativeLayout) findViewById(R.id.activity_dpgoods_detail_promotion_information_rl);
		promotionInformationTV = (TextView) findViewById(R.id.activity_dpgoods_detail_promotion_information_tv);
		shopInformationRL = (RelativeLayout) findViewById(R.id.activity_dpgoods_detail_shop_information_rl);
		shopIconIV = (ImageView) findViewById(R.id.activity_dpgoods_detail_shop_icon_iv);
		shopNameTV = (TextView) findViewById(R.id.activity_dpgoods_detail_shop_naem_tv);
		shopGradeContainerLL = (LinearLayout) findViewById(R.id.activity_dpgoods_detail_shop_grade_container_ll);
		moreDetailContainerLL = (LinearLayout) findViewById(R.id.activity_dpgoods_detail_more_detail_container_ll);
		scrollViewContainer = (DPScrollViewContainer) findViewById(R.id.activity_dpgoods_detail_scrollview_container);
		topScrollViewVSV = (DPVerticalScrollView) findViewById(R.id.activity_dpgoods_detail_top_scrollview_vsv);
		bottomScrollViewVSV = (DPVerticalScrollView) findViewById(R.id.activity_dpgoods_detail_bottom_scrollview_vsv);
		addToCartBtn = (TextView) findViewById(R.id.activity_dpgoods_detail_add_to_cart_btn);
		immediateBuyBtn = (TextView) findViewById(R.id.activity_dpgoods_detail_buying_btn);
		cotactSellerBtn = (TextView) findViewById(R.id.activity_dpgoods_detail_contact_seller_btn);
		collectIcon = (ImageView) findViewById(R.id.activity_dpgoods_detail_collect_icon_iv);
		collectText = (TextView) findViewById(R.id.activity_dpgoods_detail_collect_or_not_tv);
		collectLayout = (RelativeLayout) findViewById(R.id.activity_dpgoods_detail_collect_rl);

		// The add-to-cart and immediate-buy buttons open the same activity; only the whereFrom
		// extra tells it which flow to run.
		addToCartBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DPGoodsDetailActivity.this,
						DPAddToCartAndDirectBuyActivity.class);
				intent.putExtra("jsonForGoodDetail", jsonForGoodDetail);
				intent.putExtra("whereFrom","addToCart");
				intent.putExtra("firstBigPic", firstBigPic);
				startActivity(intent);
			}
		});

		immediateBuyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DPGoodsDetailActivity.this,
						DPAddToCartAndDirectBuyActivity.class);
				intent.putExtra("jsonForGoodDetail", jsonForGoodDetail);
				intent.putExtra("whereFrom","immediateBuy");
				intent.putExtra("firstBigPic", firstBigPic);
				startActivity(intent);
			}
		});

		cotactSellerBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String token = DPSharedPreferences.getInstance(
						DPGoodsDetailActivity.this).getStringDefaultValue(
						"token");
				// The chat screen opens only when judgeTokenIsNull returns true for the stored
				// token.
				if (judgeTokenIsNull(DPGoodsDetailActivity.this, token)) {
					Intent noticeMessage = new Intent(
							DPGoodsDetailActivity.this,
							DPChatMessageActivity.class);
					DPMessageIndex clickItem = new DPMessageIndex();
					// The seller is identified by the sellerId from the detail response, so before
					// that response arrives the id is null.
					clickItem.setUserId(sellerId);
					noticeMessage.putExtra("chatperson", clickItem);
					noticeMessage.putExtra("method", "good_details_chat");
					// Builds a three-line prefilled message from labelled name, product number and
					// price, with the price formatted by getDeciDouble.
					StringBuilder builder = new StringBuilder();
					builder.append(
							DPResourceUtil.getString(
									DPGoodsDetailActivity.this,
									R.string.goods_chat_name)).append(goodName).append("\n");
					builder.append(
							DPResourceUtil.getString(
									DPGoodsDetailActivity.this,
									R.string.order_goods_num)).append(goodNo)
							.append("\n");
					builder.append(
							DPResourceUtil.getString(
									DPGoodsDetailActivity.this,
									R.string.goods_chat_price)).append(
							DPResourceUtil.getDeciDouble(goodPrice));

					noticeMessage.putExtra("content", builder.toString());
					startActivity(noticeMessage);
				}

			}
		});

		// The first collect state depends only on the token, goodId and userAccount, so it can be
		// shown before the detail data arrives.
		if (judgeIsCollected()) {
			collectText.setText(R.string.collected);
			collectIcon.setImageResource(R.drawable.collect_icon);
		} else {
			collectText.setText(R.string.collect);
			collectIcon.setImageResource(R.drawable.not_collect_icon);
		}

		gobackTopRL = (RelativeLayout) findViewById(R.id.activity_dpgoods_detail_goback_top_rl);

		shopInformationRL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DPGoodsDetailActivity.this,
						DPShopIndexActivity.class);
				intent.putExtra("shopId", shopId);
				startActivity(intent);
			}
		});

		gobackTopRL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets state 1 and a move length of 1 on the container, then sends message 1 to
				// the container's own handler, and hides the button.
				if (scrollViewContainer != null) {// 滑动信息处理 状态赋值
					scrollViewContainer.state = 1;
					scrollViewContainer.setmMoveLen(1);
					scrollViewContainer.getHandler().sendEmptyMessage(1);
					gobackTopRL.setVisibility(View.GONE);
				}
			}
		});

		collectLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cellectGoods();
			}
		});

		startGetGoodDetailData();
	}

	// Toggles the collect state. With no token it opens login for result 4099 with method
	// goodDetail, and onActivityResult finishes the job. Otherwise it deletes a matching record,
	// or saves a new one.
	private void cellectGoods() {
		token = DPSharedPreferences.getInstance(this).getStringDefaultValue(
				"token");
		if (token == null || token.isEmpty()) {
			Intent intent = new Intent(this, DPLoginActivity.class);
			intent.putExtra("method","goodDetail");
			startActivityForResult(intent, 4099);
		} else {
			if (judgeIsCollected()) {
				// Deletes only the row that matches both this goodId and the current userAccount,
				// so other users' records for the same product remain.
				finalDb.deleteTableByWhere(
						DPDBModelForCollectGoods.class,
						"com_dravelia_buyer_datamodel_DPDBModelForCollectGoods",
						"goodId = '"
								+ escapeSqlValue(goodId)
								+ "' and userId='"
								+ escapeSqlValue(DPSharedPreferences.getInstance(this)
										.getStringDefaultValue("userAccount"))
								+ "'");
				collectText.setText(R.string.collect);
				collectIcon.setImageResource(R.drawable.not_collect_icon);
			} else if (goodImages != null && !goodImages.isEmpty()) {
				finalDb.save(new DPDBModelForCollectGoods(goodImages.get(0),
						goodName, goodId, DPSharedPreferences.getInstance(
								this).getStringDefaultValue("userAccount")));
				collectText.setText(R.string.collected);
				collectIcon.setImageResource(R.drawable.collect_icon);
			}
		}
	}

	// Runs after a successful login. It only ever adds: if the product is already collected for
	// this user it just updates the label and icon, and it never deletes.
	private void cellectGoodsForLoginBack() {
		token = DPSharedPreferences.getInstance(this).getStringDefaultValue(
				"token");
		if (token != null && !token.isEmpty()) {
			if (judgeIsCollected()) {
				collectText.setText(R.string.collected);
				collectIcon.setImageResource(R.drawable.collect_icon);
			} else if (goodImages != null && !goodImages.isEmpty()) {
				finalDb.save(new DPDBModelForCollectGoods(goodImages.get(0),
						goodName, goodId, DPSharedPreferences.getInstance(
								this).getStringDefaultValue("userAccount")));
				collectText.setText(R.string.collected);
				collectIcon.setImageResource(R.drawable.collect_icon);
			}
		}
	}

	// Also refreshes the token field as a side effect. Without a token it returns false and skips
	// the database; otherwise any matching row means the product is collected.
	private boolean judgeIsCollected() {
		token = DPSharedPreferences.getInstance(this).getStringDefaultValue(
				"token");
		if (token == null || token.length() == 0) {
			return false;
		} else {
			List<DPDBModelForCollectGoods> allCollectedGoods = finalDb
					.findAllByWhere(DPDBModelForCollectGoods.class, "goodId = '"
							+ escapeSqlValue(goodId)
							+ "' and userId='"
							+ escapeSqlValue(DPSharedPreferences.getInstance(this)
									.getStringDefaultValue("userAccount")) + "'");
			if (allCollectedGoods == null || allCollectedGoods.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}
	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSqlValue(String value) {
		// A null value comes back as null, and Java string concatenation then writes the text null
		// between the quotes of the where clause.
		return value == null ? null : value.replace("'", "''");
	}

	// prepareStartGetNetData only shows a toast when offline, so the request below is sent either
	// way.
	private void startGetGoodDetailData() {
		prepareStartGetNetData();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "buyerGoodDetailNew");
		ajaxParams.put("goodId", goodId);
		// Each request carries the current time as formatted by
		// DPResourceUtil.getDateFormatString.
		ajaxParams.put("timeStamp",
				DPResourceUtil.getDateFormatString(new Date()));
		DPHttpUtils.getResponseContent("json", ajaxParams,
				new DPAjaxCallBack<String>(DPGoodsDetailActivity.this) {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// Hides the loading dialog before the base callback handles the failure.
						cancelLoadingProgress();
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(String t) {
						DPLog.d(TAG, t);
						// The raw body is kept before validation, so the cart and buy screens
						// receive it even when differentResponse rejects the response.
						jsonForGoodDetail = t;
						cancelLoadingProgress();
						DPGoodsDetailDataResponse request = new DPGoodsDetailDataResponse(
								t);
						if (request != null) {
							// Fields are filled and views built only when differentResponse
							// returns true; otherwise the screen keeps its empty layout.
							if (DPDealBaseResponse.differentResponse(request,
									DPGoodsDetailActivity.this)) {
								goodName = request.getGoodName();
								goodNo = request.getGoodNo();
								shopId = request.getShopId();
								goodPrice = request.getPrice();
								shopName = request.getShopName();
								grade = request.getGrade();
								sellerId = request.getSellerId();
								sellerAccountId = request.getSellerAccountId();
								sellerName = request.getSellerName();
								discountName = request.getDiscountName();

								goodImages = request.getGoodImages();
								if (goodImages != null
										&& goodImages.size() > 0) {
									firstBigPic = goodImages.get(0);
								}
								skuModels = request.getSkuModles();
								oldPrice = request.getPriceStand();
								shopIcon = request.getShopIcon();
								sellIconUrl = request.getSellIcon();
								systemTime = request.getSystemTime();
								discountStartTime = request.getDiscountStartTime();
								discountEndTime = request.getDiscountEndTime();
								// Each string is parsed on its own; a parse failure logs a warning
								// and leaves that Date as it was, which is null on the first load.
								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								if(systemTime!=null){
									try {
										systemDate = df.parse(systemTime);
									} catch (Exception e) {
										DPLog.w("GOODSDETAIL", e.toString());
									}
								}
								
								if(discountStartTime!=null){
									try{
										discountStartDate = df.parse(discountStartTime);
									} catch (Exception e) {
										DPLog.w("GOODSDETAIL", e.toString());
									}
								}
								
								if(discountEndTime!=null){
									try {
										discountEndDate = df.parse(discountEndTime);
									} catch (Exception e) {
										DPLog.w("GOODSDETAIL", e.toString());
									}
								}
								
								// Example: system 10:00:00, start 09:00:00, end 12:00:00 gives
								// systemTimeL greater than startTimeL, so the countdown shows the
								// remaining time to the end, 00天03小时00分00秒.
								if(systemDate!=null){
									systemTimeL = systemDate.getTime();
								}
								
								if(discountStartDate!=null){
									startTimeL = discountStartDate.getTime();
								}
								
								if(discountEndDate!=null){
									endTimeL = discountEndDate.getTime();
								}
								
								// 获取之后开始进行加载
								showGoodDetailDataInView();
							}
						}
						// The base callback runs last, after the fields and views have been
						// updated.
						super.onSuccess(t);
					}

				});

	}

	// Loads the description images for the lower part of the page, with the same offline toast or
	// loading dialog and the same timestamp parameter as the detail request.
	public void startGetMoreGoodDetail() {
		prepareStartGetNetData();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "buyerGoodsDescription");
		ajaxParams.put("goodId", goodId);
		ajaxParams.put("timeStamp",
				DPResourceUtil.getDateFormatString(new Date()));
		DPHttpUtils.getResponseContent("json", ajaxParams,
				new DPAjaxCallBack<String>(DPGoodsDetailActivity.this) {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						cancelLoadingProgress();
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(String t) {
						DPLog.d(TAG, t);
						// Set before validation, so even a rejected response counts as fetched.
						isHaveGetMore = true;
						cancelLoadingProgress();
						DPGoodsMoreDetailDataResponse request = new DPGoodsMoreDetailDataResponse(
								t);
						if (request != null) {
							// 获取到返回的request 对象 那么 通过方法去判断其
							if (DPDealBaseResponse.differentResponse(request,
									DPGoodsDetailActivity.this)) {
								moreGoodDetailImageURLs = new ArrayList<String>();
								// The new list is replaced right away by the response's list, so
								// the field ends up holding whatever getGoodImages returns.
								moreGoodDetailImageURLs = request
										.getGoodImages();
								showMoreGoodDetailDataInView();
							}

						}
						super.onSuccess(t);
					}

				});
	}

	/**
	 * 展示更多详情信息
	 */
	private void showMoreGoodDetailDataInView() {
		// Images are appended with wrap-content size so their natural size can be measured later;
		// a second successful response appends a second set rather than replacing the first.
		for (int i = 0; i < moreGoodDetailImageURLs.size(); i++) {
			ImageView imageView = new ImageView(this);
			FinalBitmap.create(DPGoodsDetailActivity.this)
					.configLoadingImage(R.drawable.default_image)
					.configLoadfailImage(R.drawable.default_image)
					.display(imageView, moreGoodDetailImageURLs.get(i));
			imageView.setScaleType(ScaleType.CENTER);
			imageView.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			moreDetailContainerLL.addView(imageView);
		}
		// Waits for the detail images to be laid out before measuring them. Message 4101 is sent
		// after 300 ms and 4104 after another 600 ms, which gives slow images a second pass.
		// Both are queued on the handler, so onDestroy removes them with the others.
		handler.sendEmptyMessageDelayed(4101, 300);
		handler.sendEmptyMessageDelayed(4104, 900);
	}

	private void showGoodDetailDataInView() {
		// The pager and its dots come before the text rows; both read fields set in the success
		// callback.
		showImagesInViewPager();
		showGoodNamePriceDiscountPromotionShopInView();
	}

	private void showGoodNamePriceDiscountPromotionShopInView() {
		showGoodNameInView();
		showPriceInView();
		showDownTime();
		showPromotionInView();
		showShopInformationInView();
	}

	private void showDownTime() {
		// Message 4105 shows the first tick right away and then reposts itself every second while
		// a countdown applies.
		handler.sendEmptyMessage(4105);
	}

	private String needShowDownTimeValue() {
		// After the start time it counts down to the end; at or before the start it counts down to
		// the start.
		if(systemTimeL>startTimeL){
			return calculateTime(endTimeL, systemTimeL);
		}else{
			return calculateTime(startTimeL, systemTimeL);
		}
	}

	// Formats the millisecond difference as a plain duration in days, hours, minutes and seconds.
	private String calculateTime(long bigTime,long smallTime) {
		// Example: a difference of 90061000 ms is 90061 s, which is 1 day, 1 hour, 1 minute and 1
		// second, shown as 01天01小时01分01秒. Days are not capped, so 100 or more days prints three
		// digits.
		long seconds = (bigTime - smallTime) / 1000;
		return String.format("%02d天%02d小时%02d分%02d秒", seconds / 86400,
				seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
	}

	private String needShowDesText() {
		// The same comparison as needShowDownTimeValue, so the label and the value always refer to
		// the same target; equal times count as not started.
		if(systemTimeL>startTimeL){
			return "剩余时间";
		}else{
			return "距离开始";
		}
	}

	// All three strings must be non-empty and the end must still be ahead of the local clock. If
	// the end string fails to parse, endTimeL stays 0 and the countdown is hidden.
	private boolean isNeedShowDownTime() {
		if (systemTime != null && systemTime.length() != 0) {
			if (discountStartTime != null && discountStartTime.length() != 0) {
				if (discountEndTime != null && discountEndTime.length() != 0) {
					if(endTimeL>systemTimeL){
						return true;
					}else{
						return false;
					}
					
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private void showShopInformationInView() {
		// The default shop head image is shown both while loading and when the icon fails to load.
		FinalBitmap.create(DPGoodsDetailActivity.this)
				.configLoadingImage(R.drawable.shop_index_default_head)
				.configLoadfailImage(R.drawable.shop_index_default_head)
				.display(shopIconIV, shopIcon);
		shopNameTV.setText(shopName);
		showGrade();
	}

	// Adds one full star per grade point, each with a 5 px left margin, e.g. grade 3 gives three
	// stars; a grade of 0 or less adds none. Stars are appended, not cleared first.
	private void showGrade() {
		for (int i = 1; i < grade + 1; i++) {
			ImageView imageView = new ImageView(this);
			if (i <= grade) {
				imageView.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.star));
			} else {
				if (i < grade + 1) {
					imageView.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.half_star));
				}
			}
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 0, 0, 0);
			imageView.setLayoutParams(lp);
			shopGradeContainerLL.addView(imageView);
		}
	}

	private void showPromotionInView() {
		// The promotion row is shown only for a non-null, non-empty discountName.
		if (discountName != null && !"".equals(discountName)) {
			promotionInformationRL.setVisibility(View.VISIBLE);
			promotionInformationTV.setText(discountName);
		} else {
			promotionInformationRL.setVisibility(View.GONE);
		}
	}

	private void showPriceInView() {
		// The current price always shows two decimals after the currency sign.
		truePriceTV.setText("￥" + String.format("%.2f", goodPrice));
		if (oldPrice == 0) {
			oldPriceRL.setVisibility(View.GONE);
		} else {
			oldPriceRL.setVisibility(View.VISIBLE);
			discountTv.setVisibility(View.VISIBLE);
			oldPriceTV.setText("原价:￥" + String.format("%.2f", oldPrice));
			// The discount is written in tenths: goodPrice 79 and oldPrice 100 give 10 * 79 / 100
			// = 7.9, shown as 7.9折.
			discountTv.setText(String.format("%.1f", 10 * goodPrice / oldPrice)
					+ "折");
		}
		
		// The icon is 20 dp tall with an 80:28 width ratio; at density 2, dip2px gives 40 and the
		// width is 40 * 80 / 28 = 114 after integer division.
		LayoutParams paramsForGood = new LayoutParams(
				dip2px(this,20)*80/28, dip2px(this,20));
		sellIconIv.setLayoutParams(paramsForGood);
		// Five server codes map to bundled badge drawables; any other code, or null, leaves the
		// badge as the layout set it.
		if ("xp".equals(sellIconUrl)) {
			sellIconIv.setImageDrawable(getResources().getDrawable(
					R.drawable.xp_d));
		} else if ("th".equals(sellIconUrl)) {
			sellIconIv.setImageDrawable(getResources().getDrawable(
					R.drawable.th_d));
		} else if ("bk".equals(sellIconUrl)) {
			sellIconIv.setImageDrawable(getResources().getDrawable(
					R.drawable.bk_d));
		} else if ("xs".equals(sellIconUrl)) {
			sellIconIv.setImageDrawable(getResources().getDrawable(
					R.drawable.xs_d));
		} else if ("by".equals(sellIconUrl)) {
			sellIconIv.setImageDrawable(getResources().getDrawable(
					R.drawable.bq_d));
		}
	}

	private void showGoodNameInView() {
		goodDescriptionTV.setText(goodName);
	}

	private void showImagesInViewPager() {
		initViewPagerProgressMark();
		showViewPager();
	}

	private void showViewPager() {
		// The pages must exist before the adapter is built on them, and dot 0 is highlighted to
		// match the first page.
		initViewPagerChildPage();
		viewPagerAdapter = new DPGoodDetailViewPagerAdapter(
				childPagersForViewPager);
		goodImagesVP.setAdapter(viewPagerAdapter);
		updateViewPagerProgressMark(0);
		goodImagesVP.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updateViewPagerProgressMark(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	// Runs only after a successful detail response, with goodImages as the server returned it.
	private void initViewPagerChildPage() {
		childPagersForViewPager = new ArrayList<View>();
		for (int i = 0; i < goodImages.size(); i++) {
			// Copied into a final local so each page's listener opens the big-picture screen at
			// its own index, with the full image list.
			final int position = i;
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			FinalBitmap.create(DPGoodsDetailActivity.this)
					.configLoadingImage(R.drawable.default_image)
					.configLoadfailImage(R.drawable.default_image)
					.display(imageView, goodImages.get(i));
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DPGoodsDetailActivity.this,
							DPGoodBigPictureActivity.class);
					intent.putExtra("goodImages", goodImages);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			});
			childPagersForViewPager.add(imageView);
		}

	}

	// Resets every dot to the plain indicator and then focuses the one at the given position; with
	// no dots it does nothing.
	private void updateViewPagerProgressMark(int positon) {
		if (progressMarks != null && !progressMarks.isEmpty()) {
			for (int i = 0; i < progressMarks.size(); i++) {
				progressMarks.get(i).setImageResource(R.drawable.indicator);
			}
			progressMarks.get(positon).setImageResource(
					R.drawable.indicator_focused);
		} else {
			return;
		}

	}

	// Adds one dot per product image with 10 px margins on each side, centred in its container.
	// The dots are appended to whatever the container already holds.
	private void initViewPagerProgressMark() {
		progressMarks = new ArrayList<ImageView>();
		for (int i = 0; i < goodImages.size(); i++) {
			ImageView goodImageProgressMark = new ImageView(this);
			goodImageProgressMark.setBackgroundResource(R.drawable.indicator);
			LayoutParams layoutParams = new LayoutParams(
					new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			goodImagesProgressContainerLL.setGravity(Gravity.CENTER);
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			goodImagesProgressContainerLL.addView(goodImageProgressMark,
					layoutParams);
			progressMarks.add(goodImageProgressMark);
		}
	}

	// Only reports the state: a toast when offline, a loading dialog otherwise. It never stops the
	// caller from sending the request.
	private void prepareStartGetNetData() {
		if (!DPHttpUtils.isNet(this)) {
			DPUIUtils.getInstance().showToast(
					this,
					R.string.yournethasproblem_pleasecheck_the_net);
		} else {
			showLoadingProgress(this,
					R.string.dp_loading_tips);
		}
	}

	// Width in pixels of the default display, used for the square pager and for scaling the
	// description images.
	private int getWindowWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dpgoods_detail, menu);
		return true;
	}

	// The home button closes the screen and the cart item opens the shopping cart; every other
	// item goes to the parent, whose result is returned.
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean state = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.goto_shopcart:{
			Intent it = new Intent(DPGoodsDetailActivity.this,
					DPShoppingcartActivity.class);
			startActivity(it);
		}break;
		default:
			state = super.onOptionsItemSelected(item);
			break;
		}
		return state;
	}

	// Created as a field of the activity, so its messages run on the main thread. Codes: 1
	// advances the pager, 4101 and 4104 resize the description images, 4102 retries one image, and
	// 4105 ticks the countdown.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// viewpager 自动切换
				// Example with three pages: from page 2 it wraps to 0, otherwise it moves forward
				// one page, then reposts itself after 5000 ms.
				int m = goodImagesVP.getCurrentItem();
				if (m == childPagersForViewPager.size() - 1) {
					m = 0;
				} else {
					m++;
				}
				goodImagesVP.setCurrentItem(m);
				sendEmptyMessageDelayed(1, 5000);
				break;
			case 4101:
				for (int i = 0; i < moreDetailContainerLL.getChildCount(); i++) {
					ImageView imageView = (ImageView) moreDetailContainerLL
							.getChildAt(i);
					// An image is scaled to the screen width while keeping its ratio: 640x960 on a
					// 1080 px screen gives 1080 * 960 / 640 = 1620. Multiplying before dividing
					// keeps integer precision.
					if (imageView.getWidth() != 0 && imageView.getWidth() % 320 == 0
							&& imageView.getHeight() != 0) {
						// 根据原图等比缩放(利用固定宽度)
						imageView.setLayoutParams(new LinearLayout.LayoutParams(
								getWindowWidth(), getWindowWidth()
										* imageView.getHeight()
										/ imageView.getWidth()));
						imageView.setScaleType(ScaleType.FIT_XY);
					} else {
						// An image not yet measured, or of another width, gets its own 4102 retry
						// after 300 ms.
						Message msgOfImg = new Message();
						msgOfImg.what = 4102;
						msgOfImg.obj = imageView;
						handler.sendMessageDelayed(msgOfImg, 300);
					}
				}
				break;
			case 4104:
				for (int i = 0; i < moreDetailContainerLL.getChildCount(); i++) {
					ImageView imageView = (ImageView) moreDetailContainerLL
							.getChildAt(i);
					// The second pass skips the height check and schedules no retries; images that
					// still fail the width test are left at their current size.
					if (imageView.getWidth() != 0 && imageView.getWidth() % 320 == 0) {
						// 根据原图等比缩放(利用固定宽度)
						imageView.setLayoutParams(new LinearLayout.LayoutParams(
								getWindowWidth(), getWindowWidth()
										* imageView.getHeight()
										/ imageView.getWidth()));
						imageView.setScaleType(ScaleType.FIT_XY);
					}
				}
				break;
			// Per-image retry every 300 ms; it keeps reposting until the image's width is a non-zero
			// multiple of 320, so an image that never reaches such a width is polled for as long
			// as the handler runs.
			case 4102:

				if (((ImageView) msg.obj).getWidth() != 0
						&& ((ImageView) msg.obj).getWidth() % 320 == 0) {
					// 根据原图等比缩放(利用固定宽度)
					((ImageView) msg.obj)
							.setLayoutParams(new LinearLayout.LayoutParams(
									getWindowWidth(), getWindowWidth()
											* ((ImageView) msg.obj).getHeight()
											/ ((ImageView) msg.obj).getWidth()));
					((ImageView) msg.obj).setScaleType(ScaleType.FIT_XY);
				} else {
					Message msgOfImg = new Message();
					msgOfImg.what = 4102;
					msgOfImg.obj = (ImageView) msg.obj;
					handler.sendMessageDelayed(msgOfImg, 300);
				}
				break;
			case 4105:
            	//如果不需要了 那么调用hide方法
            	if(isNeedShowDownTime()){
            		downTimeRl.setVisibility(View.VISIBLE);
            		downTimeDescTv.setText(needShowDesText());
            		downTimeShowTv.setText(needShowDownTimeValue());
            		// Advancing the local clock by one second per tick makes the label switch to
            		// remaining time once it passes the start, and hides the row once it reaches
            		// the end.
            		systemTimeL = systemTimeL+1000;
            		handler.sendEmptyMessageDelayed(4105, 1000);
            	}else{
            		downTimeRl.setVisibility(View.GONE);
            	}
            	break;
			}

			// The base Handler is called after every message, including codes this switch does not
			// handle.
			super.handleMessage(msg);
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login result for request 4099 finishes the collect; any other result
		// leaves the state unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 4099) {
				cellectGoodsForLoginBack();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Removing every pending message stops the countdown, the pager advance and the image
		// retries from reaching views after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	// Rounds to the nearest pixel: 20 dp at density 1.5 gives 30 + 0.5 = 30.5, which the cast
	// truncates to 30.
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
