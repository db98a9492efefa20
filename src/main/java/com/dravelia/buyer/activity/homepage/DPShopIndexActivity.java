/*
 * Shows one shop's home screen. It reads a shop id from the launching intent, fetches that shop's
 * data from the server, and fills in the icon, background, name, address, star grade, goods counts
 * and a grid of hot goods. A local database records which shops the signed-in account has
 * collected, and the collect button adds or removes that record and keeps its label in step with
 * it. Clicks routed through onClick open goods lists, the shop introduction or a chat with the
 * seller, but only after a response has supplied seller details. Returning from login (request
 * 4098) or from the introduction screen (request 4100) refreshes the collect state.
 */
package com.dravelia.buyer.activity.homepage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.login.DPLoginActivity;
import com.dravelia.buyer.activity.message.DPChatMessageActivity;
import com.dravelia.buyer.adapter.DPShopIndexHotGoodsGridAdapter;
import com.dravelia.buyer.datamodel.DPDBModelForCollectShop;
import com.dravelia.buyer.datamodel.DPGoodsModel;
import com.dravelia.buyer.datamodel.DPMessageIndex;
import com.dravelia.buyer.datamodel.DPShopModel;
import com.dravelia.buyer.datarequest.DPShopIndexDataResponse;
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
import com.dravelia.buyer.views.DPNoScrollGridView;
import com.dravelia.buyer.views.DPRounded15DegreeImageView;

import java.util.Date;
import java.util.List;

/**
 * 店铺首页界面
 */
@SuppressLint("NewApi")
public class DPShopIndexActivity extends DPParentActivity implements View.OnClickListener {

	private String TAG = DPShopIndexActivity.class.getSimpleName();
	//商店logo图片
	private DPRounded15DegreeImageView shopIconIv;
	//商店名称
	private TextView shopNameTv;
	//商店地址和等级
	private TextView shopAddressTv;
	//收藏本店
	private TextView collectShopBtn;
	//商店背景图
	private ImageView shopBackGroundIv;
	//连接显示商店等级的五颗星
	private LinearLayout shopGradeLL;
	//链接显示商店所有商品
	private LinearLayout shopAllGoodsLL;
	//链接显示商店最新商品
	private LinearLayout shopNewGoodsLL;
	//链接显示商店促销商品
	private LinearLayout shopFavorateGoodsLL;
	//显示所有商品数目
	private TextView shopAllGoodsTv;
	//显示最新商品数目
	private TextView shopNewGoodsTv;
	//显示促销商品数目
	private TextView shopFavorateGoodsTv;
	//列表显示热销商品
	private DPNoScrollGridView shopHotSaleGoodsListNGV;
	//显示店铺更多热销商品
	private TextView checkMoreHotSaleGoods;
	//商品分类
	private TextView goodsClassTv;
	//商店介绍
	private TextView shopIntroduceTv;
	//联系卖家
	private TextView contactSellerTv;
	//无数据显示的view
	private View defaultView;
	/**
	 * Stays null until a successful response with a shop model arrives. The grid item click, the
	 * collect actions and the goods-class link all read it after that point.
	 */
	private DPShopModel shopModel;
	/**
	 * A new adapter is built each time hot goods are shown, over the same list the item click
	 * later indexes by position.
	 */
	private DPShopIndexHotGoodsGridAdapter hotGoodsGridAdapter;
	//默认的商店头像位图对象
	private Bitmap bitmapDefault1;
	//默认的商店背景位图对象
	private Bitmap bitmapDefault2;
	//数据库帮助对象
	private FinalDb finalDb;
	//商店ID
	private String shopId;
	//卖家名字
	private String sellerName;
	//卖家东皮号
	private String draveliaNum;
	//商店介绍
	private String introduction;
	//商店图标
	private String shopIcon;
	//商店名称
	private String shopName;
	//商店地址
	private String shopAddress;
	//商店二维码
	private String qrCode;
	//卖家ID
	private String sellerId;
	//店铺等级
	private double grade;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The action bar is set up before the layout is inflated. Its home item is handled in
		// onOptionsItemSelected, which finishes the screen.
		super.onCreate(savedInstanceState);

		if(getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.shop_index_title));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		setContentView(R.layout.activity_dpshop_index);
		// The shop id must be read, and finalDb and both default bitmaps prepared, before setUI
		// runs. setUI calls judgeIsCollected, which queries finalDb by shopId, and then starts the
		// request whose response draws with the bitmaps.
		shopId = getIntent().getStringExtra("shopId");
		finalDb = DPDatabase.getInstance(this);
		bitmapDefault1 = BitmapFactory.decodeResource(getResources(), R.drawable.shop_index_default_head);
		bitmapDefault2 = BitmapFactory.decodeResource(getResources(), R.drawable.shop_index_top_background);
		setUI();
	}

	private void setUI(){
		shopIconIv = (DPRounded15DegreeImageView) findViewById(R.id.activity_dpshop_index_shopicon_iv);
		shopNameTv = (TextView) findViewById(R.id.activity_dpshop_index_shop_name_tv);
		shopAddressTv = (TextView) findViewById(R.id.activity_dpshop_index_shop_address_grade_tv);
		collectShopBtn = (TextView) findViewById(R.id.activity_dpshop_index_collect_shop_btn);
		shopBackGroundIv = (ImageView) findViewById(R.id.activity_dpshop_index_shop_background_iv);
		// The collect button's first state comes only from the local database. A user without a
		// token always starts with the not-collected label.
		if(judgeIsCollected()){
			collectShopBtn.setText(R.string.collected);
			collectShopBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.collected_btn_background));
		}else{
			collectShopBtn.setText(R.string.collect);
			collectShopBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shopindex_collect_button_background));
		}
		shopGradeLL = (LinearLayout) findViewById(R.id.activity_dpshop_index_show_grade_ll);
		shopAllGoodsLL = (LinearLayout) findViewById(R.id.activity_dpshop_index_all_goods_ll);
		shopNewGoodsLL = (LinearLayout) findViewById(R.id.activity_dpshop_index_new_goods_ll);
		shopFavorateGoodsLL = (LinearLayout) findViewById(R.id.activity_dpshop_index_favorate_goods_ll);
		shopAllGoodsTv = (TextView) findViewById(R.id.activity_dpshop_index_all_goods_num_tv);
		shopNewGoodsTv = (TextView) findViewById(R.id.activity_dpshop_index_new_goods_num_tv);
		shopFavorateGoodsTv = (TextView) findViewById(R.id.activity_dpshop_index_favorate_goods_num_tv);
		shopHotSaleGoodsListNGV = (DPNoScrollGridView) findViewById(R.id.activity_dpshop_index_hot_sale_goods_ngv);
		checkMoreHotSaleGoods = (TextView) findViewById(R.id.activity_dpshop_index_check_more_hot_sale_goods_tv);
		goodsClassTv = (TextView) findViewById(R.id.activity_dpshop_index_goods_class_tv);
		shopIntroduceTv = (TextView) findViewById(R.id.activity_dpshop_index_shop_introduce_tv);
		contactSellerTv = (TextView) findViewById(R.id.activity_dpshop_index_contact_seller_tv);
		defaultView = findViewById(R.id.default_view);

		shopHotSaleGoodsListNGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				//同商品列表界面进入商品详情界面
				Intent intent = new Intent(DPShopIndexActivity.this,DPGoodsDetailActivity.class);
				// Positions in the grid map straight onto shopModel's hot goods list because the
				// adapter was given that same list. This listener is not gated by the
				// seller-details check in onClick.
				intent.putExtra("goodId", shopModel.getHotGoodsModels().get(position).getGoodId());
				startActivity(intent);

			}
		});

		// All of these share onClick, which tells them apart by view id.
		contactSellerTv.setOnClickListener(this);
		collectShopBtn.setOnClickListener(this);
		shopAllGoodsLL.setOnClickListener(this);
		shopFavorateGoodsLL.setOnClickListener(this);
		shopNewGoodsLL.setOnClickListener(this);
		goodsClassTv.setOnClickListener(this);
		shopIntroduceTv.setOnClickListener(this);
		checkMoreHotSaleGoods.setOnClickListener(this);

		// The fetch is started last, after every view and listener exists, so the response can
		// fill views without null checks.
		prepareStartGetShopIndexData();
	}
	/**
	 * 这方法的对象是用了一个shopModel已经装到了数据，然后显示在页面上
	 */
	private void showshopModelInView(){
		//创建FingBitmap对象，如何功能包含参照类库说明
		FinalBitmap.create(DPShopIndexActivity.this).display(shopIconIv, shopModel.getIcon(),bitmapDefault1, bitmapDefault1);
		FinalBitmap.create(DPShopIndexActivity.this).display(shopBackGroundIv, shopModel.getShopBackground(),bitmapDefault2, bitmapDefault2);
		shopNameTv.setText(shopModel.getShopName());
		showGradeInLinearLayout(shopModel.getGrade());
		shopAddressTv.setText(shopModel.getShopAddress());
		// The counts are turned into text before setText. Passing a bare int to setText would be
		// read as a string resource id.
		shopAllGoodsTv.setText(new StringBuilder().append(shopModel.getGoodsTotal()).toString());
		shopNewGoodsTv.setText(new StringBuilder().append(shopModel.getNewGoodsTotal()).toString());
		shopFavorateGoodsTv.setText(new StringBuilder().append(shopModel.getDiscountGoodsTotal()).toString());
		showHotGoodsInView();
	}

	/**
	 * 从shopModel中读取热销商品的相关数据，然后显示在页面上
	 */
	private void showHotGoodsInView(){
		hotGoodsGridAdapter = new DPShopIndexHotGoodsGridAdapter(this);
		hotGoodsGridAdapter.setGridList(shopModel.getHotGoodsModels());
		if(shopModel.getHotGoodsModels() != null){
			// The more link appears only with at least 12 hot goods: 11 items hide it and 12 show
			// it. A null list leaves its visibility as it was.
			if(shopModel.getHotGoodsModels().size() < 12){
				checkMoreHotSaleGoods.setVisibility(View.GONE);
			}else{
				checkMoreHotSaleGoods.setVisibility(View.VISIBLE);
			}
		}
		// Both null and empty lists go to dpDefult with 5, and a non-empty list goes with 0.
		if(shopModel.getHotGoodsModels() == null || shopModel.getHotGoodsModels().size() == 0){
			dpDefult(defaultView, 5);
		}else{
			dpDefult(defaultView, 0);
		}
		shopHotSaleGoodsListNGV.setAdapter(hotGoodsGridAdapter);
	}

	/**
	 * 显示五角星的商家等级
	 */
	private void showGradeInLinearLayout(Double grade){
		// The grade is read from shopModel rather than the parameter. Grade 3.5 gives i = 1..4
		// because 4 < 4.5: i = 1..3 get full stars and i = 4 a half star. Grade 3 gives three full
		// stars, and grade 0 adds no views. Stars are appended to whatever shopGradeLL already
		// holds.
		for(int i = 1;i < shopModel.getGrade() + 1 ;i++){
			ImageView imageView = new ImageView(this);
			if(i <= shopModel.getGrade()){
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.star));
			}else if(i < shopModel.getGrade() + 1){
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.half_star));
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only a 5-pixel left margin separates the stars.
			lp.setMargins(5, 0, 0, 0);
			imageView.setLayoutParams(lp);
			shopGradeLL.addView(imageView);
		}
	}

	/**
	 * 请求商店数据
	 * 这方法是用来判断网络情况，然后调用startGetShopIndexData方法
	 */
	private void prepareStartGetShopIndexData(){

		// With no network a toast is shown and no loading indicator or request is started, so the
		// screen keeps its empty views.
		if(!DPHttpUtils.isNet(this)) {
			DPUIUtils.getInstance().showToast(this, R.string.yournethasproblem_pleasecheck_the_net);
			return ;
		}else{
			showLoadingProgress(this, R.string.dp_loading_tips);
			startGetShopIndexData();
		}
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value){
		// Doubling each single quote keeps the value inside its quoted SQL literal, so O'Brien
		// becomes O''Brien. String.valueOf turns null into the text null instead of throwing.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 这个方法是用来判断商店是否已经被收藏
	 */
	@SuppressLint("NewApi")
	private boolean judgeIsCollected(){
		// The token is written to the shared token field, which onClick and the collect methods
		// also refresh before use.
		token = DPSharedPreferences.getInstance(this).getStringDefaultValue("token");
		if (token == null || token.length() == 0) {
			return false;
		}
		// A shop counts as collected when any row matches both this shop id and the stored
		// userAccount. Rows saved under another account are ignored.
		List<DPDBModelForCollectShop> lists = finalDb.findAllByWhere(DPDBModelForCollectShop.class, "shopId = '" + escapeSql(shopId)+"' and userId='"+escapeSql(DPSharedPreferences.getInstance(this).getStringDefaultValue("userAccount"))+"'");
		if(lists != null && !lists.isEmpty()) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * 请求获取店铺首页信息
	 */
	private void startGetShopIndexData(){
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "shopInfoForBuyer");
		ajaxParams.put("shopId", shopId);
		// The request carries the current time, formatted by DPResourceUtil, along with the
		// command name and shop id.
		ajaxParams.put("timeStamp", DPResourceUtil.getDateFormatString(new Date()));
		DPHttpUtils.getResponseContent("json",ajaxParams, new DPAjaxCallBack<String>(this){
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// The loading indicator is dismissed before the base callback handles the failure.
				cancelLoadingProgress();// 取消进度条
				super.onFailure(t, errorNo, strMsg);
			}
			@Override
			public void onSuccess(String t) {
				Log.d(TAG, t);
				// The progress indicator is cancelled before parsing, so it goes away even when
				// the response turns out to be unusable.
				cancelLoadingProgress();// 取消进度条
				DPShopIndexDataResponse request = new DPShopIndexDataResponse(t);
				// DPDealBaseResponse.differentResponse decides whether the response is handled as
				// a success. Only then, and only with a shop model, are the fields copied and the
				// views filled.
				if(request != null && DPDealBaseResponse.differentResponse(request, DPShopIndexActivity.this)){
					if(request.getShopModel() != null){
						shopModel = request.getShopModel();
						// These copies exist so onClick can forward them to the introduction
						// screen. A non-empty sellerName and mobile are also what unlocks onClick.
						sellerName = shopModel.getSellerName();
						draveliaNum = shopModel.getMobile();
						introduction = shopModel.getShopDescription();
						shopIcon = shopModel.getIcon();
						shopName = shopModel.getShopName();
						shopAddress = shopModel.getShopAddress();
						qrCode = shopModel.getQrCode();
						sellerId = shopModel.getSellerId();
						grade = shopModel.getGrade();
						showshopModelInView();
					}
				}
				// The base callback runs after the views are filled, whether or not the response
				// was usable.
				super.onSuccess(t);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// True is returned without inflating any menu, so the action bar carries only the home
		// item.
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				b = true;
				break;
			default:
				b = super.onOptionsItemSelected(item);
				break;
		}
		return b;
	}
	@Override
	public void onClick(View v) {
		// The base handler runs before the seller-details check, so it sees every click.
		super.onClick(v);
		token = DPSharedPreferences.getInstance(this).getStringDefaultValue("token");

		// Every click is ignored until a response has filled in sellerName and draveliaNum,
		// including the collect button and the goods links.
		if(sellerName == null || sellerName.isEmpty() || draveliaNum == null || draveliaNum.isEmpty()){
			return ;
		}

		switch (v.getId()) {
			case R.id.activity_dpshop_index_goods_class_tv:	//商品分类
				Intent intent = new Intent(this,DPShopGoodsTypeListActivity.class);
				// The goods-type screen receives a shop id only when the response supplied one.
				// The other links pass the intent's shopId instead.
				if(shopModel != null && shopModel.getShopId() != null)
					intent.putExtra("shopId", shopModel.getShopId());
				startActivity(intent);
				break;
			case R.id.activity_dpshop_index_shop_introduce_tv: //店铺介绍
				Intent intent2 = new Intent(this,DPShopIntroductionActivity.class);
				intent2.putExtra("shopId", shopId);
				intent2.putExtra("sellerName", sellerName);
				intent2.putExtra("draveliaNum", draveliaNum);
				intent2.putExtra("introduction", introduction);
				intent2.putExtra("shopIcon", shopIcon);
				intent2.putExtra("shopName", shopName);
				intent2.putExtra("shopAddress", shopAddress);
				intent2.putExtra("qrCode", qrCode);
				intent2.putExtra("grade", grade);
				intent2.putExtra("sellerId", sellerId);
				// Request code 4100 brings the result back to onActivityResult, which redraws the
				// collect button from the database.
				startActivityForResult(intent2, 4100);
				break;
			case R.id.activity_dpshop_index_contact_seller_tv: //联系卖家
				// The chat opens only when judgeTokenIsNull returns true. The chat partner is
				// identified solely by sellerId inside a DPMessageIndex.
				if(judgeTokenIsNull(this, DPSharedPreferences.getInstance(this).getStringDefaultValue("token"))){
			    	Intent intent3 = new Intent(this,DPChatMessageActivity.class);
					DPMessageIndex clickItem = new DPMessageIndex();
					clickItem.setUserId(sellerId);
					intent3.putExtra("chatperson", clickItem);
			    	startActivity(intent3);
				}
				break;
			case R.id.activity_dpshop_index_collect_shop_btn: //收藏店铺
				collectyShop();//收藏本店的标识是会变化的
				break;
			case R.id.activity_dpshop_index_all_goods_ll:	//全部商品
				Intent intent4 = new Intent(this,DPGoodsListActivity.class);
				intent4.putExtra("whereFrom", "shopIndexAllGoods");
				intent4.putExtra("shopId", shopId);
				startActivity(intent4);
				break;
			case R.id.activity_dpshop_index_favorate_goods_ll: //特价商品
				Intent intent5 = new Intent(this,DPGoodsListActivity.class);
				intent5.putExtra("whereFrom", "shopIndexDiscountGoods");
				intent5.putExtra("shopId", shopId);
				startActivity(intent5);
				break;
			case R.id.activity_dpshop_index_new_goods_ll:	//新品活动
				Intent intent6 = new Intent(this,DPGoodsListActivity.class);
				intent6.putExtra("whereFrom", "shopIndexNewGoods");
				intent6.putExtra("shopId", shopId);
				startActivity(intent6);
				break;
			case R.id.activity_dpshop_index_check_more_hot_sale_goods_tv:
				// The more link opens the same list as the all-goods link, with the same whereFrom
				// value.
				Intent intent8 = new Intent(this,DPGoodsListActivity.class);
				intent8.putExtra("shopId", shopId);
				intent8.putExtra("whereFrom", "shopIndexAllGoods");
				startActivity(intent8);
				break;

		}
	}


	/**
	 * 收藏店铺功能监听onClick事件中的一个标识
	 */
	private void collectyShop(){
		token = DPSharedPreferences.getInstance(this).getStringDefaultValue("token");
		// A blank or whitespace-only token sends the user to login with request code 4098. The
		// collect action then finishes in collectyShopForBackLogin after a successful return.
		if(token == null || "".equals(token.trim())){
			Intent intent = new Intent(this, DPLoginActivity.class);
			intent.putExtra("method", "shopIndex");
			startActivityForResult(intent, 4098);
			return;
		}

		//判断是否已收藏过，通过修改状态可以取消收藏
		if(judgeIsCollected())
		{
			//已经收藏过了，也就是删除收藏，那个数据库应该回删除这条数据
			finalDb.deleteTableByWhere(DPDBModelForCollectShop.class,"com_dravelia_buyer_datamodel_DPDBModelForCollectShop", "shopId = '" + escapeSql(shopId)+"' and userId='"+escapeSql(DPSharedPreferences.getInstance(this).getStringDefaultValue("userAccount")) + "'");
			collectShopBtn.setText(R.string.collect);
			collectShopBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shopindex_collect_button_background));
		}else{
			// Saving needs name, id and icon from the response. Before a response arrives the
			// click does nothing, and the button keeps the not-collected label.
			if(shopModel == null || shopModel.getShopName() == null || shopModel.getShopId() == null || shopModel.getIcon() == null){
				return ;
			}
			//还未收藏，点击就收藏，也就是在数据库中插入数据
			finalDb.save(new DPDBModelForCollectShop(shopModel.getShopName(), shopModel.getShopId(), shopModel.getGrade(), shopModel.getIcon(), DPSharedPreferences.getInstance(this).getStringDefaultValue("userAccount")));
			collectShopBtn.setText(R.string.collected);
			collectShopBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.collected_btn_background));
			DPLog.d(TAG, " SHOPNAME:"+shopModel.getShopName()+" SHOPID:"+shopModel.getShopId()+" SHOPGRADE:"+shopModel.getGrade()+" SHOPICON:"+shopModel.getIcon()+" USERID:"+DPSharedPreferences.getInstance(this).getStringDefaultValue("userAccount"));
		}
	}

	/**
	 * 从登录界面回来，收藏展示
	 */
	private void collectyShopForBackLogin(){
		token = DPSharedPreferences.getInstance(this).getStringDefaultValue("token");
		// Without a token, for example if login returned OK but stored nothing, the collect state
		// is left as it was.
		if(token == null || "".equals(token.trim())){
			return;
		}

		//判断是否已收藏过
		if(judgeIsCollected())
		{
			collectShopBtn.setText(R.string.collected);
			collectShopBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.collected_btn_background));
		}else{
			//还未收藏，就收藏，也就是在数据库中插入数据
			if(shopModel == null || shopModel.getShopName() == null || shopModel.getShopId() == null || shopModel.getIcon() == null){
				return ;
			}
			finalDb.save(new DPDBModelForCollectShop(shopModel.getShopName(), shopModel.getShopId(), shopModel.getGrade(), shopModel.getIcon(), DPSharedPreferences.getInstance(this).getStringDefaultValue("userAccount")));
			collectShopBtn.setText(R.string.collected);
			collectShopBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.collected_btn_background));
			DPLog.d(TAG, " SHOPNAME:"+shopModel.getShopName()+" SHOPID:"+shopModel.getShopId()+" SHOPGRADE:"+shopModel.getGrade()+" SHOPICON:"+shopModel.getIcon()+" USERID:"+DPSharedPreferences.getInstance(this).getStringDefaultValue("userAccount"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results act. A cancelled login or introduction screen leaves the button
		// untouched.
		if(resultCode == RESULT_OK && requestCode == 4098){
			collectyShopForBackLogin();
		}else if(resultCode == RESULT_OK && requestCode == 4100){
			// The button is redrawn from the database with no network call, so it matches whatever
			// record exists on return.
			if(judgeIsCollected()){
				collectShopBtn.setText(R.string.collected);
				collectShopBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.collected_btn_background));
			}else{
				collectShopBtn.setText(R.string.collect);
				collectShopBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shopindex_collect_button_background));
			}
		}
	}
}
