/*
 * Shows the buyer's coupons, fetched from the server, and lets the buyer pick at most one to hand
 * back to the calling order screen. onCreate reads the order context from the intent and starts
 * the first fetch. The response handler marks which coupons may be used against the order total
 * and binds the list. A tap, the toolbar home icon and the back key each pack the selected coupon
 * into a RESULT_OK intent, through the same scan of couponsDataList into couponsModel. When opened
 * with wherefrom "mycenter", the list is browse-only: a tap returns nothing, and home or back just
 * close the screen.
 */
package com.dravelia.buyer.activity.shoppingcart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.adapter.DPCouponsListViewAdapter;
import com.dravelia.buyer.datamodel.DPCouponsModel;
import com.dravelia.buyer.datarequest.DPCouponsListResponse;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * 提交订单时选择的优惠券列表
 */
public class DPSelectCouponsActivity extends DPParentActivity implements View.OnClickListener {

    private static final String TAG = DPSelectCouponsActivity.class.getSimpleName();

    /**
     * Request code for the add-coupon screen; onActivityResult reloads the list whenever that
     * screen returns RESULT_OK.
     */
    private static final int FROM_SELECTCOUPON_TO_ADDCOUPON = 0x1234;
    private ListView couponsListView;
    private DPCouponsListViewAdapter couponsAdapter;
    /**
     * When non-empty, the coupon with this code is shown already selected after each load.
     */
    private String couponNum;// 优惠券编号
    /**
     * Category "1" coupons are marked usable only when this total reaches their full price; it is
     * 0 when the extra is absent.
     */
    private double totalPrice;//商品总价格
    private ArrayList<DPCouponsModel> couponsDataList;
    /**
     * Filled by the selection scans. It keeps its old object when a scan finds nothing, so the
     * result code rechecks isUse and isAllowUse before returning its values.
     */
    private DPCouponsModel couponsModel;
    /**
     * The value "mycenter" switches the screen to browse-only mode with no result.
     */
    private String wherefrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The caller supplies the preselected coupon code, the order total and the entry point as
        // extras.
        couponNum = getIntent().getStringExtra("couponNum");
        totalPrice = getIntent().getDoubleExtra("totalprice",0d);
        wherefrom = getIntent().getStringExtra("wherefrom");

        //设置toolbar的标题及图标
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.coupons_select));
            getSupportActionBar().setIcon(R.drawable.app_back_forward);
        }

        setContentView(R.layout.activity_select_couponse);
        couponsListView = (ListView) findViewById(R.id.couponsListView);
        couponsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// Taps on coupons not marked usable are ignored entirely.
        		if (couponsDataList.get(position).isAllowUse()) {
        			// Single selection: the tapped row flips and every other row is cleared. With
        			// row 2 selected, tapping 2 leaves nothing selected, and tapping 0 leaves only
        			// 0 selected.
        			for (int i = 0; i < couponsDataList.size(); i++) {
        				if (i == position) {
							if (couponsDataList.get(i).isUse()) {
								couponsDataList.get(i).setUse(false);
							}else {
								couponsDataList.get(i).setUse(true);
							}
						}else{
							couponsDataList.get(i).setUse(false);
						}
					}
        			couponsAdapter.notifyDataSetChanged();
        			// In browse-only mode the tap only changes the highlight.
        			if (!"mycenter".equals(wherefrom)) {
        				if (couponsDataList != null) {
        					for (int i = 0; i < couponsDataList.size(); i++) {
								if (couponsDataList.get(i).isUse()&&couponsDataList.get(i).isAllowUse()) {
									couponsModel = couponsDataList.get(i);
									break;
								}
							}
        				}
        				Intent backhome = new Intent();
        				// With no coupon chosen the caller receives price 0 and an empty code.
        				if (couponsModel == null) {
        					backhome.putExtra("couponFromList_price",0);
        					backhome.putExtra("couponFromList_code","");
        				}else {
        					if (couponsModel!=null&&couponsModel.isUse()&&couponsModel.isAllowUse()) {
        						// Only category "1" coupons carry a full-price threshold, so only
        						// they add the fullprice extra.
        						if (couponsModel.getCouponCategory().equals("1")) {
        							backhome.putExtra("couponFromList_fullprice",couponsModel.getFullPrice());
        						}
        						backhome.putExtra("couponFromList_price",couponsModel.getSubPrice());
        						backhome.putExtra("couponFromList_code",couponsModel.getCouponCode());
								backhome.putExtra("couponFromList_couponCategory",couponsModel.getCouponCategory());
							} else {
								backhome.putExtra("couponFromList_price",0);
								backhome.putExtra("couponFromList_code","");
							}
        				}
        				// The result is stored even when the tap cleared the selection. The screen
        				// closes only when the tapped coupon ended up selected, so a deselect
        				// leaves the buyer here with a "no coupon" result already recorded.
        				setResult(Activity.RESULT_OK, backhome);
        				if (!couponsDataList.get(position).isUse()) {
        					return;
        				}
        				finish();
        			}else {
						return;
					}
        		}else {
					return;
				}
        	}
        });

        // The list is requested only when a network is available; otherwise a toast is shown and
        // the list stays empty.
        if(DPHttpUtils.isNet(this)) {
        	showLoadingProgress(this, R.string.dp_loading_tips);
            // The timestamp is the formatted current time of each request.
            getCouponsListMethod(DPSharedPreferences.getInstance(this).getStringDefaultValue("token"),
                	DPResourceUtil.getDateFormatString(new Date()));//优惠券列表
        } else {
        	DPUIUtils.getInstance().showToast(this, R.string.yournethasproblem_pleasecheck_the_net);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_coupons_add_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result;
        switch (item.getItemId()) {
        	// The home icon returns the same result a tap would build, then closes; in browse-only
        	// mode it just closes.
        	case android.R.id.home:{//点击toolbar上的图标
        		if (!"mycenter".equals(wherefrom)) {
        			if (couponsDataList != null) {
            			for (int i = 0; i < couponsDataList.size(); i++) {
    						if (couponsDataList.get(i).isUse()&&couponsDataList.get(i).isAllowUse()) {
    								couponsModel = couponsDataList.get(i);
    								break;
    							}
    					}
            		}
                    Intent backhome = new Intent();
                    if (couponsModel == null) {
                    	backhome.putExtra("couponFromList_price",0);
						backhome.putExtra("couponFromList_code","");
					}else {
						if (couponsModel!=null&&couponsModel.isUse()&&couponsModel.isAllowUse()) {
							if (couponsModel.getCouponCategory().equals("1")) {
								backhome.putExtra("couponFromList_fullprice",couponsModel.getFullPrice());
							}
							backhome.putExtra("couponFromList_price",couponsModel.getSubPrice());
							backhome.putExtra("couponFromList_code",couponsModel.getCouponCode());
							backhome.putExtra("couponFromList_couponCategory",couponsModel.getCouponCategory());
						} else {
							backhome.putExtra("couponFromList_price",0);
							backhome.putExtra("couponFromList_code","");
						}
					}
					setResult(Activity.RESULT_OK, backhome);
					finish();
				}else {
					finish();
				}
                result = true;
        		break;
			}
            // Opens the add-coupon screen for a result so a newly added coupon can be loaded on
            // return.
            case R.id.add_coupons:{//点击toolbar上添加优惠券
            	Intent intent = new Intent(this, DPAddCouponsActivity.class);
            	startActivityForResult(intent, FROM_SELECTCOUPON_TO_ADDCOUPON);
            	result = true;
            	break;
            }
            default:
            	result = super.onOptionsItemSelected(item);
            	break;
        }
        return result;
    }

    /**
     * 获取优惠券列表
     * 
     */
    private void getCouponsListMethod(String token, String timeStamp){

    	// Each request parameter is also recorded as a "key=value" string, in the same order, and
    	// handed to DPHttpUtils together with the params.
    	ArrayList<String> arrayMD5 = new ArrayList<String>();

    	AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("cmd", "getBuyerCouponList");
        arrayMD5.add("cmd=getBuyerCouponList");
        ajaxParams.put("token", token);
        arrayMD5.add("token="+token);
        ajaxParams.put("timeStamp", timeStamp);
        arrayMD5.add("timeStamp="+timeStamp);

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
        	public void onFailure(Throwable throwable, int errorNo,
        			String strMsg) {
        		// On failure only the progress dialog is dismissed; any list already shown stays
        		// as it was.
        		super.onFailure(throwable, errorNo, strMsg);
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
        		DPLog.d(TAG, t);
        		cancelLoadingProgress();
        		DPCouponsListResponse resonse = new DPCouponsListResponse(t);
            	// The list is rebuilt only when DPDealBaseResponse accepts the response.
            	if (resonse != null && DPDealBaseResponse.differentResponse(resonse, DPSelectCouponsActivity.this)) {
            		if (couponsDataList == null || couponsDataList.size() == 0) {
            			couponsDataList = resonse.getCouponsDataList();
            		}

            		ArrayList<DPCouponsModel> tempCouponDataList = resonse.getCouponsDataList();
            		// A fresh adapter is created on every successful load, replacing the one bound
            		// before.
            		couponsAdapter = new DPCouponsListViewAdapter(getApplicationContext());

            		if ("mycenter".equals(wherefrom)) {
            			couponsAdapter.setFromMyCenter(true);
            		}

            		// Both branches apply the same usability rules, and this one also preselects
            		// the coupon passed in by the caller.
            		if (!"".equals(couponNum) && couponNum != null) {
            			for (int i = 0; i < tempCouponDataList.size(); i++) {
            				// Category "1" is usable when totalPrice is at least its full price.
            				// For example, a total of 120.0 against a full price of "100" unlocks
            				// it, while a total of 80.0 leaves the flag as parsed. The full price
            				// must parse as a number, or Double.valueOf throws.
            				if (tempCouponDataList.get(i).getCouponCategory().equals("1")) {
            						if (totalPrice >= Double.valueOf(tempCouponDataList.get(i).getFullPrice())) {
            							tempCouponDataList.get(i).setAllowUse(true);
            						}
            				}else if(tempCouponDataList.get(i).getCouponCategory().equals("4")){
            					tempCouponDataList.get(i).setAllowUse(false);
            				}else{
            					tempCouponDataList.get(i).setAllowUse(true);
            				}
            				// Preselects the caller's coupon by code without checking whether it
            				// is usable; a tap or return still requires isAllowUse.
            				if (couponNum.equals(tempCouponDataList.get(i).getCouponCode())) {
            					tempCouponDataList.get(i).setUse(true);
            				}
						}
            			// The freshly parsed list replaces the old one, so selections made before
            			// a reload are dropped except for the couponNum match.
            			couponsDataList = tempCouponDataList;
            		}else {
            			for (int i = 0; i < tempCouponDataList.size(); i++) {
            				if (tempCouponDataList.get(i).getCouponCategory().equals("1")) {
            						if (totalPrice >= Double.valueOf(tempCouponDataList.get(i).getFullPrice())) {
            							tempCouponDataList.get(i).setAllowUse(true);
            						}
            				}else if(tempCouponDataList.get(i).getCouponCategory().equals("4")){
            					tempCouponDataList.get(i).setAllowUse(false);
            				}else{
            					tempCouponDataList.get(i).setAllowUse(true);
            				}
            			}
            			couponsDataList = tempCouponDataList;
            		}

            		// The adapter reads the same list objects that the tap handler mutates, so
            		// notifyDataSetChanged reflects the toggles.
            		couponsAdapter.setDataList(couponsDataList);
            		couponsListView.setAdapter(couponsAdapter);
            	}
            }

        	@Override
        	public AjaxCallBack<String> progress(boolean progress, int rate) {
        		return super.progress(progress, rate);
        	}
        });

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

    	boolean result;

    	// The back key builds the same result as the home icon. Other keys go to the default
    	// handling.
    	if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (!"mycenter".equals(wherefrom)) {
    			if (couponsDataList != null) {
        			for (int i = 0; i < couponsDataList.size(); i++) {
						if (couponsDataList.get(i).isUse()&&couponsDataList.get(i).isAllowUse()) {
								couponsModel = couponsDataList.get(i);
								break;
							}
					}
        		}
                Intent backhome = new Intent();
                if (couponsModel == null) {
                	backhome.putExtra("couponFromList_price",0);
					backhome.putExtra("couponFromList_code","");
				}else {
					if (couponsModel!=null&&couponsModel.isUse()&&couponsModel.isAllowUse()) {
						if (couponsModel.getCouponCategory().equals("1")) {
							backhome.putExtra("couponFromList_fullprice",couponsModel.getFullPrice());
						}
						backhome.putExtra("couponFromList_price",couponsModel.getSubPrice());
						backhome.putExtra("couponFromList_code",couponsModel.getCouponCode());
						backhome.putExtra("couponFromList_couponCategory",couponsModel.getCouponCategory());
					} else {
						backhome.putExtra("couponFromList_price",0);
						backhome.putExtra("couponFromList_code","");
					}
				}
				setResult(Activity.RESULT_OK, backhome);
				finish();
			}else {
				finish();
			}
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}

    	return result;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	// Any RESULT_OK return reloads the list with a fresh timestamp; both branches do the same
    	// thing.
    	if (resultCode == Activity.RESULT_OK) {
    		if (requestCode == FROM_SELECTCOUPON_TO_ADDCOUPON) {
    			//刷新优惠券
    			showLoadingProgress(this, R.string.dp_loading_tips);
    			getCouponsListMethod(DPSharedPreferences.getInstance(this).getStringDefaultValue("token"), DPResourceUtil.getDateFormatString(new Date()));//优惠券列表
    		}else {
    			showLoadingProgress(this, R.string.dp_loading_tips);
    			getCouponsListMethod(DPSharedPreferences.getInstance(this).getStringDefaultValue("token"), DPResourceUtil.getDateFormatString(new Date()));//优惠券列表
			}
		}

    }

}
