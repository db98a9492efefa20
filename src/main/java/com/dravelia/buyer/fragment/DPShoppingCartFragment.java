/*
 * Shows the shopping cart, built from locally stored cart rows. Each row holds one shop as a JSON
 * blob of goods variations. initShoppingCart reads the current user's rows and gathers goods ids
 * and sku codes through parseJsonToParam. It then fires a status request and a stock request; when
 * both callbacks have set their flags, afterRequestNetDeal rebuilds the shop models, correcting
 * prices, unchecking goods over stock and dropping goods or shops no longer on sale. The adapter
 * reports checked totals through dealShowTotalHandler to showTotalPay. Long clicks delete shops or
 * goods from both database and adapter. The submit button serializes checked goods into order JSON
 * for the confirm screen.
 */
package com.dravelia.buyer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.activity.shoppingcart.DPSOrderConfirmActivity;
import com.dravelia.buyer.activity.shoppingcart.DPScartInvalidGoodsActivity;
import com.dravelia.buyer.adapter.DPShoppingCartAdapter;
import com.dravelia.buyer.datamodel.DPGoodsVariationModel;
import com.dravelia.buyer.datamodel.DPOrderModel;
import com.dravelia.buyer.datamodel.DPScartInvalidGoods;
import com.dravelia.buyer.datamodel.DPScartModel;
import com.dravelia.buyer.datamodel.DPShopModel;
import com.dravelia.buyer.datarequest.DPCheckGoodsStockNumDataResponse;
import com.dravelia.buyer.datarequest.DPGoodsCurrentStatusResponse;
import com.dravelia.buyer.finaltool.db.FinalDb;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPDatabase;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPJsonHelper;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPShoppingCartHelp;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared between the UI methods, the parse methods and the two request
 * callbacks. payTotalNum, payTotalValue and shopNum are rewritten both by parsing and by the
 * adapter's 1001 message.
 */
public class DPShoppingCartFragment extends Fragment {
	private static final String TAG = DPShoppingCartFragment.class.getName();
	
	/**
	 * Placeholder view handed to the activity's dpDefult with 0 when the cart has rows and 143
	 * when it is empty.
	 */
	private View defultView;
	
	/**
	 * Container of the list and the pay bar; hidden when no shop remains.
	 */
	private RelativeLayout allLayout;
	
	/**
	 * Row that leads to the invalid goods screen; shown only while invalidNum() is above zero.
	 */
	private LinearLayout invalidLayout;
	private TextView invalidText;
	
	private ExpandableListView expandableListView;
	
	/**
	 * Recreated on every load and on each edit-mode switch; the current adapter owns the live shop
	 * list that later saves and deletes read.
	 */
	private DPShoppingCartAdapter adapter;
	
	/**
	 * Last shop list handed to an adapter; entering edit mode reuses it as is.
	 */
	private ArrayList<DPShopModel> shopsModels; 
	
	private FinalDb finaldb;

	/**
	 * Units of checked goods only; orderSub refuses to start an order while this is zero.
	 */
	private int payTotalNum;
	/**
	 * Sum of skuNum times price over checked goods, e.g. 2 units at 10.0 plus 1 unchecked unit at
	 * 5.0 gives 20.0.
	 */
	private double payTotalValue;
	
	/**
	 * Shop count; showTotalPay switches to the empty state when it is zero or less.
	 */
	private int shopNum;
	
    private TextView scartTotalValue;
    private Button scartPaySummit;
	
	/**
	 * Request payload for the stock check: one {"sku": ...} object per goods row.
	 */
	private JSONArray skuArray;
	/**
	 * Request payload for the status check: one {"goodsId": ...} object per distinct goods id.
	 */
	private JSONArray goodsId;
    /**
     * Goods ids already put into goodsId, used only to skip duplicates.
     */
    private HashMap<String,String> tagGoods;
    /**
     * Stock per sku code from the stock request; null after a failed or rejected response.
     */
    private HashMap<String,Integer> inventory;
    /**
     * Per goods id, a map read for its "status" and "price" keys; null makes afterRequestNetDeal
     * skip the comparison.
     */
    private HashMap<String,HashMap<String,String>> goodsCurrentStatus;
    
    /**
     * Each flag is set false before its request is sent and true once its callback runs; the
     * callback that finds both true triggers the rebuild.
     */
    private boolean isCurrentStatus;
    private boolean isInventory;
    
    private DPOrderModel orderModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DPLog.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DPLog.d(TAG, "onCreateView");
		View view = null;
		// The database handle must exist before initShoppingCart below, which queries it.
		finaldb = DPDatabase.getInstance(getActivity());
		view = inflater.inflate(R.layout.fragment_scart, container, false);
		
		defultView = view.findViewById(R.id.default_view);
		
		allLayout = (RelativeLayout) view.findViewById(R.id.scart_have_order);  
		
		expandableListView = (ExpandableListView)view.findViewById(R.id.list);
	    
		expandableListView.setDivider(null);
		
		// Long clicks open the delete menu for a shop header or a goods row.
		expandableListView.setOnItemLongClickListener(new varitionLongClickListener());
	
	    scartTotalValue = (TextView)view.findViewById(R.id.scart_account_total);

	    scartPaySummit = (Button)view.findViewById(R.id.scart_summit_order);
	    
	    scartPaySummit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Edits held by the adapter are persisted before the order is built, so the stored
				// cart matches what is submitted.
				recordOprationSave();
				// The order only starts when the activity's token check passes and an adapter with
				// a shop list exists.
				if(((DPChiefActivity) getActivity()).judgeTokenIsNull(getActivity(), DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("token")) && adapter != null && adapter.getShopModels() != null ) {
					orderSub(adapter.getShopModels());
				}
			}
		});
	    
	    invalidLayout = (LinearLayout)view.findViewById(R.id.invalid_goods_layout);
	    
	    invalidLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent invalidIntent = new Intent();
				invalidIntent.setClass(getActivity(), DPScartInvalidGoodsActivity.class);
				// Request code 1010 makes onActivityResult hide the invalid goods row on
				// RESULT_OK.
				startActivityForResult(invalidIntent, 1010);
			}
		});
	    
	    invalidText = (TextView)view.findViewById(R.id.invalid_goods_num);
	    
	    
	    initShoppingCart();
	    
		return view;
	}
	
	/**
	 * Builds the order from the adapter's shops and opens the confirm screen. The "method" extra
	 * carries this class name. Request code 1007 reloads the cart when the screen returns
	 * RESULT_OK.
	 */
	public void orderSub(ArrayList<DPShopModel> cartShopModels) {
		if(payTotalNum > 0) {
			orderModel = new DPOrderModel();
			// bornJsonString keeps only checked goods, so the order holds exactly what the total
			// counted.
			orderModel.setJsonGoodsItems(bornJsonString(cartShopModels));
			Intent it = new Intent(getActivity(),DPSOrderConfirmActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("orderModel", orderModel);
			it.putExtras(bundle);
			it.putExtra("method", TAG);
			startActivityForResult(it, 1007);
		} else {
			DPUIUtils.getInstance().showToast(getActivity(), R.string.scart_sub_not_null);
		}
	}
	
	/**
	 * Loads the cart for the current user. With no token, rows under the guest key are read and
	 * both requests are always sent. With a token, rows under the "userId" preference are read;
	 * the requests are sent only when a network is present, and otherwise the rows are shown as
	 * stored. An empty result shows the empty state instead.
	 */
	public void initShoppingCart() {
		String strWhere = null;
		if(DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("token").equals("")) {
			// cart entries of a guest are stored under a fixed user key
			strWhere = "userId = '1caaaaa1'";
			// Read once to test for rows and again below as an ArrayList for parsing.
			List<DPScartModel> scartModels = finaldb.findAllByWhere(DPScartModel.class, strWhere);
			if(scartModels.size() > 0) {
				((DPChiefActivity) getActivity()).rightButtonAndRightViewModel(DPResourceUtil.getString(getActivity(), R.string.app_bottom_scart), R.string.scart_edit_num, true);
				((DPChiefActivity) getActivity()).dpDefult(defultView, 0);	
				allLayout.setVisibility(View.VISIBLE);
		        ArrayList<DPScartModel> scartData = (ArrayList<DPScartModel>)finaldb.findAllByWhere(DPScartModel.class, strWhere);
		        // parseJsonToParam always assigns both arrays, so both null checks below pass and
		        // both requests are sent, even with empty arrays.
		        parseJsonToParam(scartData);
		        // The flag is reset before sending so that a result from this request, not an
		        // earlier one, completes the pair.
		        if(goodsId != null) {
		        	isCurrentStatus = false;
		        	((DPChiefActivity)getActivity()).showLoadingProgress(getActivity(), R.string.dp_loading_tips);
		        	cartGoodsCheckMethod(DPResourceUtil.getDateFormatString(new Date()), goodsId.toString());
		        }  
		        if(skuArray != null) {
		        	// The stock request goes out without its own progress dialog; the dialog shown
		        	// above is closed by whichever callback completes the pair.
		        	isInventory = false;
		        	checkGoodsStockNumMethod(DPResourceUtil.getDateFormatString(new Date()), skuArray.toString());
		        }
			} else {
				((DPChiefActivity) getActivity()).rightButtonAndRightViewModel(DPResourceUtil.getString(getActivity(), R.string.app_bottom_scart), 0, true);
				((DPChiefActivity) getActivity()).dpDefult(defultView, 143);
			}
		} else {
			// Logged-in rows are keyed by the "userId" preference, unlike the "owner" key used by
			// invalid goods and by deletes.
			strWhere = "userId = '" + DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("userId") + "'";
			List<DPScartModel> scartModels = finaldb.findAllByWhere(DPScartModel.class, strWhere);
			if(scartModels.size() > 0){
				((DPChiefActivity) getActivity()).rightButtonAndRightViewModel(DPResourceUtil.getString(getActivity(), R.string.app_bottom_scart), R.string.scart_edit_num, true);
				((DPChiefActivity) getActivity()).dpDefult(defultView, 0);	
				
				allLayout.setVisibility(View.VISIBLE);
				
		        ArrayList<DPScartModel> scartData = (ArrayList<DPScartModel>)finaldb.findAllByWhere(DPScartModel.class, strWhere);
		       
		        // Without a network no request is sent and the stored prices and checks are shown
		        // unchanged.
		        if(DPHttpUtils.isNet(getActivity())) {
		        	parseJsonToParam(scartData);
		        	if(goodsId != null) {
		        		isCurrentStatus = false;
		            	((DPChiefActivity)getActivity()).showLoadingProgress(getActivity(), R.string.dp_loading_tips);
		            	cartGoodsCheckMethod(DPResourceUtil.getDateFormatString(new Date()), goodsId.toString());
		            }
		            if(skuArray != null) {
		            	isInventory = false;
		            	checkGoodsStockNumMethod(DPResourceUtil.getDateFormatString(new Date()), skuArray.toString());
		            }
		        } else {
		        	// Offline, the shop count is the stored row count, which is used before
		        	// parsing drops any row.
		        	shopNum = scartData.size();
		        	shopsModels = parseJsonToVariation(scartData);
		        	initShoppingCartAdatper();
		        }
			}else{
				// An empty logged-in cart still shows how many invalid goods exist, so the user
				// can reach them.
				allLayout.setVisibility(View.GONE);
				((DPChiefActivity) getActivity()).rightButtonAndRightViewModel(DPResourceUtil.getString(getActivity(), R.string.app_bottom_scart), 0, true);
				
				if(invalidNum() > 0) {
					if(invalidLayout.getVisibility() == View.GONE) {
						invalidLayout.setVisibility(View.VISIBLE);
					} 
					invalidText.setText(String.format(getActivity().getString(R.string.scart_goods_invalid_num),invalidNum() == 0?"":invalidNum()));
				} else if (invalidLayout.getVisibility() == View.VISIBLE){
					invalidLayout.setVisibility(View.GONE);
				}
			
				((DPChiefActivity) getActivity()).dpDefult(defultView, 143);
			}
		}
	}
	
	/**
	 * Skipped when the fragment is detached, since request callbacks can arrive after the user has
	 * left. The adapter gets the handler and the current totals as its starting state.
	 */
	private void initShoppingCartAdatper() {
		if(getActivity() != null) {
		    adapter = new DPShoppingCartAdapter(getActivity(),shopsModels,expandableListView,true,dealShowTotalHandler,payTotalValue,payTotalNum);	
		    expandableListView.setAdapter(adapter);
		    expandableListView.setGroupIndicator(null);
		    showTotalPay();
		}
	}
	
	/**
	 * Switches between the empty state and the pay bar, using shopNum, payTotalValue and
	 * payTotalNum as last set by parsing or by the adapter's message.
	 */
	private void showTotalPay() {
		if(shopNum <= 0) { 
			allLayout.setVisibility(View.GONE);
			
			((DPChiefActivity) getActivity()).rightButtonAndRightViewModel(DPResourceUtil.getString(getActivity(), R.string.app_bottom_scart), 0, true);
			
			if(invalidNum() > 0) {
				if(invalidLayout.getVisibility() == View.GONE) {
					invalidLayout.setVisibility(View.VISIBLE);
				} 
				invalidText.setText(String.format(getActivity().getString(R.string.scart_goods_invalid_num),invalidNum() == 0?"":invalidNum()));
				
			} else if (invalidLayout.getVisibility() == View.VISIBLE){
				invalidLayout.setVisibility(View.GONE);
			}
			((DPChiefActivity) getActivity()).dpDefult(defultView, 143);
		} else {
			// The invalid goods row is refreshed here as well, because parseJsonToCompare may have
			// just added invalid goods.
			if(invalidNum() > 0) {
				if(invalidLayout.getVisibility() == View.GONE) {
					invalidLayout.setVisibility(View.VISIBLE);
				} 
				invalidText.setText(String.format(getActivity().getString(R.string.scart_goods_invalid_num),invalidNum() == 0?"":invalidNum()));
			} else if (invalidLayout.getVisibility() == View.VISIBLE){
				invalidLayout.setVisibility(View.GONE);
			}
			if(scartTotalValue != null) {
				String valueText = DPResourceUtil.getString(getActivity(), R.string.scart_pay_value_pri) + DPResourceUtil.getString(getActivity(), R.string.order_good_money) + DPResourceUtil.getDeciDouble(payTotalValue);
				// the amount after the prefix is shown in red
				SpannableStringBuilder spanString = new SpannableStringBuilder(valueText);
				// The span starts at the prefix length, so with a 4-character prefix and a
				// 10-character text, indices 4 to 9 (currency sign and amount) turn red.
				spanString.setSpan(new ForegroundColorSpan(Color.RED), DPResourceUtil.getString(getActivity(), R.string.scart_pay_value_pri).length(), valueText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    scartTotalValue.setText(spanString);
		    }
			if(scartPaySummit != null) {
				// Shows the checked unit count in the submit button's label.
				scartPaySummit.setText(String.format(getActivity().getString(R.string.scart_sub_title),payTotalNum == 0?0:payTotalNum));
			}
		}
	}
	
	/**
	 * Receives the adapter's recalculated totals after checks or quantities change. A message with
	 * what 1001 carries "paytotalvalue", "paytotalnum" and "shopnum" in its bundle; other codes
	 * are ignored.
	 */
	private Handler dealShowTotalHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// The three values replace the fields before showTotalPay redraws, so a later orderSub
			// sees the new unit count.
			if (msg.what == 1001)
			{
				if(msg.getData() != null) {
					payTotalValue = msg.getData().getDouble("paytotalvalue");
					payTotalNum = msg.getData().getInt("paytotalnum");
					shopNum = msg.getData().getInt("shopnum");
					showTotalPay();
				}
			}
		}
	};
	
	/**
	 * Called when edit mode is switched. isUnEdit true means leaving edit mode: the adapter's
	 * edited list is taken over, a fresh adapter is built, and the edits are written to the
	 * database. false builds an edit-mode adapter from the shopsModels field as last assigned.
	 */
	public void editSwitchSuccessShoppingCart(boolean isUnEdit) {
		if(adapter != null) {
			if(isUnEdit) {
				shopsModels = adapter.getShopModels();
				adapter = new DPShoppingCartAdapter(getActivity(),shopsModels,expandableListView,isUnEdit,dealShowTotalHandler,payTotalValue,payTotalNum);
				expandableListView.setAdapter(adapter);
				recordOprationSave();
			} else {
				adapter = new DPShoppingCartAdapter(getActivity(),shopsModels,expandableListView,isUnEdit,dealShowTotalHandler,payTotalValue,payTotalNum);
				expandableListView.setAdapter(adapter);
			}
		}
	}
	
	/**
	 * Writes the adapter's shops to the database through DPShoppingCartHelp. An empty "owner"
	 * preference writes under the guest key; otherwise it writes under the "userId" preference.
	 */
	private void recordOprationSave() {
		// Nothing is written without an adapter. An empty shop list writes nothing.
		if(adapter != null && adapter.getShopModels() != null && adapter.getShopModels().size() > 0 ) {
			if(DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("owner").equals("")) {
				DPShoppingCartHelp.bornVariationToJson(adapter.getShopModels(), "1caaaaa1", finaldb);
			} else {	
				DPShoppingCartHelp.bornVariationToJson(adapter.getShopModels(), DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("userId"), finaldb);
			}
		}
	}
	
	/**
	 * Key of the stored cart rows: the "owner" preference, or the guest key when it is empty.
	 */
	private String cartOwnerKey() {
		String owner = DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("owner");
		return owner.equals("") ? "1caaaaa1" : owner;
	}
	

	/**
	 * Only RESULT_OK results act. 1007 (order confirm) and 5 reload the whole cart. 1010 (invalid
	 * goods screen) only hides the invalid row. super is always called afterwards.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1007) {
				initShoppingCart();
			} else if(requestCode == 1010) {
				if(invalidLayout != null && invalidLayout.getVisibility() == View.VISIBLE) {
					invalidLayout.setVisibility(View.GONE);
				}
			} else if(requestCode == 5) {
				initShoppingCart();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Row views carry tags: scart_goods_left_part holds the child position (-1 for a shop header),
	 * scart_group_title the group position, and scart_goods_right_part a state that must be
	 * "normal" for goods deletion. Returning true consumes the long click; false lets it pass.
	 */
	private class varitionLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// a child position of -1 marks the shop header row
			if((Integer)view.getTag(R.id.scart_goods_left_part) == -1) {
				// Read before the dialog opens and captured by the listener, so the deletion
				// targets the row that was pressed.
				final int groupPosition = (Integer) view.getTag(R.id.scart_group_title);
				if(adapter != null) {
					if(adapter.getShopModels() != null && adapter.getShopModels().size() > 0 ) {
					    // Opens a selection dialog with the chat_long_edit entries; nothing
					    // changes until an entry is picked.
					    DPUIUtils.getInstance().showSelectItemDialog(getActivity(), getActivity().getResources().getStringArray(R.array.chat_long_edit), 0, new AdapterView.OnItemClickListener() {
				
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Only the entry equal to this fixed literal deletes; any other
								// entry leaves the cart unchanged.
								if(((String)parent.getAdapter().getItem(position)).equals("\u5220\u9664")) {
									// The database delete matches rows by the "owner" preference,
									// or by the guest key when it is empty.
									String deleteShop = "userId = '" + cartOwnerKey() + "' and shopId = '" + adapter.getShopModels().get(groupPosition).getShopId() + "' ";
									// The stored row is removed first, then the group is removed
									// from the adapter, which is expected to report the new
									// totals.
									finaldb.deleteByWhere(DPScartModel.class, deleteShop);
									if(adapter.getShopModels() != null && adapter.getShopModels().size() > 0) {
										adapter.deleteGroup(groupPosition);
									}
								} 
							}
						}, false);
						return true;				
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else if((Integer)view.getTag(R.id.scart_goods_left_part) > -1) {
				// Group and child positions are captured here for use inside the dialog listener.
				final int groupPosition = (Integer) view.getTag(R.id.scart_group_title);
				final int childPosition = (Integer) view.getTag(R.id.scart_goods_left_part);
				// Only goods whose right-part tag is "normal" can be deleted from here.
				if(view.getTag(R.id.scart_goods_right_part).equals("normal")) {
					if(adapter != null) {
						if(adapter.getShopModels() != null && adapter.getShopModels().get(groupPosition) != null && adapter.getShopModels().get(groupPosition).getGoodsVariations() != null && adapter.getShopModels().get(groupPosition).getGoodsVariations().size() > 0) {
					        
					    	// Same menu as for a shop header; the chosen entry is checked in the
					    	// listener.
					    	DPUIUtils.getInstance().showSelectItemDialog(getActivity(), getActivity().getResources().getStringArray(R.array.chat_long_edit), 0, new AdapterView.OnItemClickListener() {
					
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									if(((String)parent.getAdapter().getItem(position)).equals("\u5220\u9664")) {
										// one goods row plus the summary row left: remove the whole shop
										if(adapter.getShopModels().get(groupPosition).getGoodsVariations().size() <= 2) {
											// The shop header goes as well, because a shop list
											// holding only its summary row has no goods to show.
											String deleteShop = "userId = '" + cartOwnerKey() + "' and shopId = '" + adapter.getShopModels().get(groupPosition).getShopId() + "' ";
											finaldb.deleteByWhere(DPScartModel.class, deleteShop);
											if(adapter.getShopModels() != null && adapter.getShopModels().size() > 0) {
												adapter.deleteGroup(groupPosition);
											}
										} else {
											// With three or more entries, e.g. two goods plus the
											// summary, the shop row is rewritten without this one
											// goods. This reads the adapter's list, so it must run
											// before deleteGroupAndChild removes the child.
											deleteJsonString(adapter.getShopModels().get(groupPosition), adapter.getShopModels().get(groupPosition).getGoodsVariations().get(childPosition));
											adapter.deleteGroupAndChild(groupPosition, childPosition);
										}
									} 
								}
							}, false);
							return true;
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
			
			return false;
		}
    }
	
	/**
	 * Turns stored rows into shop models without server data, resetting and recomputing the pay
	 * totals. Returns null, not a partial list, if any shop blob is not valid JSON. It also
	 * appends to goodsId and skuArray, creating them when null; unlike parseJsonToParam it adds
	 * skuId values, not sku codes, and does not clear earlier entries.
	 */
	public ArrayList<DPShopModel> parseJsonToVariation(ArrayList<DPScartModel> scartModels) {
		payTotalNum = 0;
		payTotalValue = 0;
		ArrayList<DPShopModel> showDPShopModels = new ArrayList<DPShopModel>();
		// Rows that are null or have no info string are skipped, so the result can hold fewer
		// shops than rows.
		for(int scartShop = 0; scartShop < scartModels.size();scartShop++) {
			DPScartModel scartModel = scartModels.get(scartShop);
			if(scartModel != null && scartModel.getScartInfos() != null) {
				DPShopModel shopModel = new DPShopModel();
				JSONObject shopJson = null;
				try {
					shopJson = new JSONObject(scartModel.getScartInfos());
				} catch (JSONException e) {
					DPLog.e(TAG, e.toString());
					return null;
				}
				shopModel.setSellerId(DPJsonHelper.jsonToString(shopJson, "sellerId"));
				shopModel.setShopName(DPJsonHelper.jsonToString(shopJson, "shopName"));  
				shopModel.setShopId(DPJsonHelper.jsonToString(shopJson, "shopId"));
				
				// A shop starts checked and is unchecked by the first unchecked goods.
				boolean isShopCheck = true;
				if(goodsId == null) {
					goodsId = new JSONArray();
				}
				if(skuArray == null) {
					skuArray = new JSONArray();
				}
				if(tagGoods == null) {
					tagGoods = new HashMap<String,String>();
				}
				
				JSONArray DPGoodsVariationModels = DPJsonHelper.getSubArrayObject(shopJson, "DPGoodsVariationModel");
				ArrayList<DPGoodsVariationModel> goodsVariationModels = new ArrayList<DPGoodsVariationModel>();
				int totalBuyNum = 0;
				double totalBuyPrice = 0;
				for(int i = 0;i < DPGoodsVariationModels.length();i++) {
					try {
						JSONObject goodsJson = DPGoodsVariationModels.getJSONObject(i);
						if(goodsJson != null) {
							DPGoodsVariationModel variationModel = new DPGoodsVariationModel();
							
							boolean isCheck = DPJsonHelper.jsonToBoolean(goodsJson, "isCheck");
							if(isShopCheck&&!isCheck) {
								isShopCheck = false;
							} 
							variationModel.setCheck(isCheck);	
							variationModel.setDiscountName(DPJsonHelper.jsonToString(goodsJson, "discountName"));
							variationModel.setDiscountPrice(DPJsonHelper.jsonToDouble(goodsJson, "discountPrice"));
			
							double skuPrice = DPJsonHelper.jsonToDouble(goodsJson, "price");
							variationModel.setPrice(skuPrice);
							
							variationModel.setSkuInventory(DPJsonHelper.jsonToInt(goodsJson, "skuInventory"));
							
							int skuNum = DPJsonHelper.jsonToInt(goodsJson, "skuNum");
							variationModel.setSkuNum(skuNum);
							
							// Only checked goods count toward the pay totals; the shop's summary
							// below counts all of them. For example, 2 checked at 10.0 and 1
							// unchecked at 5.0 give payTotalNum 2 and payTotalValue 20.0, but a
							// summary of 3 units and 25.0.
							if(isCheck) {
								payTotalNum += skuNum;
								payTotalValue += skuNum* skuPrice;
							}
							totalBuyNum += skuNum;
							totalBuyPrice += skuNum* skuPrice;
							
							variationModel.setGoodDesc(DPJsonHelper.jsonToString(goodsJson, "goodDesc"));
							variationModel.setGoodId(DPJsonHelper.jsonToString(goodsJson, "goodId"));
							
							// tagGoods keeps one entry per goods id even when several variations
							// share it.
							if(!tagGoods.containsKey(DPJsonHelper.jsonToString(goodsJson, "goodId"))) {
								JSONObject goodId = new JSONObject();
								goodId.put("goodsId", DPJsonHelper.jsonToString(goodsJson, "goodId"));
								goodsId.put(goodId);
								tagGoods.put(DPJsonHelper.jsonToString(goodsJson, "goodId"),DPJsonHelper.jsonToString(goodsJson, "goodId"));
							}
							variationModel.setGoodNo(DPJsonHelper.jsonToString(goodsJson, "goodNo"));
							
							variationModel.setSkuCode(DPJsonHelper.jsonToString(goodsJson, "skuCode"));
							
							variationModel.setSkuColor(DPJsonHelper.jsonToString(goodsJson, "skuColor"));
							
							variationModel.setSkuId(DPJsonHelper.jsonToString(goodsJson, "skuId"));
							
							// The sku entry is added only when the skuId value is not null.
							if(DPJsonHelper.jsonToString(goodsJson, "skuId") != null) {
								JSONObject skuObject = new JSONObject();
								skuObject.put("sku", DPJsonHelper.jsonToString(goodsJson, "skuId"));
								skuArray.put(skuObject);
							}
							variationModel.setSkuImg(DPJsonHelper.jsonToString(goodsJson, "skuImg"));
							
							variationModel.setSkuSize(DPJsonHelper.jsonToString(goodsJson, "skuSize"));
							
							// Layout 0 marks a goods row; layout 1 marks the shop summary row that
							// the adapter and bornJsonString treat differently.
							variationModel.setShowLayout(0);
							goodsVariationModels.add(variationModel);
						} 
						
						// append the shop summary row after the last goods row
						if(i == DPGoodsVariationModels.length() - 1 && totalBuyNum > 0 && totalBuyPrice > 0) {
							// The summary is left out when either shop total is zero; otherwise it
							// is always the list's last entry.
							DPGoodsVariationModel variationModel = new DPGoodsVariationModel();
							variationModel.setShowLayout(1);
							variationModel.setTotalGood(totalBuyNum);
							variationModel.setPrice(totalBuyPrice);
							variationModel.setCheck(true);
							goodsVariationModels.add(variationModel);
							
							shopModel.setSaleNumTotal(totalBuyNum);
							shopModel.setSalePriceTotal(totalBuyPrice);
						}
					} catch (JSONException e) {
						DPLog.e(TAG, e.toString());
					}
				}
				shopModel.setGoodsVariations(goodsVariationModels);
			
				// The shop's check mirrors whether every parsed goods row was checked.
				shopModel.setCheck(isShopCheck);
				showDPShopModels.add(shopModel);
			}
		}
		return showDPShopModels;
	}
	
	/**
	 * Rebuilds the two request payloads from the stored rows, clearing any earlier contents. Goods
	 * ids are de-duplicated through tagGoods. Every goods row with a non-null sku code adds one
	 * sku entry, so repeated codes appear twice.
	 */
	public void parseJsonToParam(ArrayList<DPScartModel> scartModels) {
		goodsId = new JSONArray();
		skuArray = new JSONArray();
		tagGoods = new HashMap<String,String>();
        
		for(int scartShop = 0; scartShop < scartModels.size();scartShop++) {
			DPScartModel scartModel = scartModels.get(scartShop);
			if(scartModel != null && scartModel.getScartInfos() != null) {
				JSONObject shopJson = null;
				try {
					shopJson = new JSONObject(scartModel.getScartInfos());
				} catch (JSONException e) {
					DPLog.e(TAG, e.toString());
				}
				JSONArray DPGoodsVariationModels = DPJsonHelper.getSubArrayObject(shopJson, "DPGoodsVariationModel");
				for(int i = 0;i < DPGoodsVariationModels.length();i++) {
					try {
						JSONObject goodsJson = DPGoodsVariationModels.getJSONObject(i);
						if(goodsJson != null) {
							// Example: two variations with the same goods id add one goodsId
							// entry, but two sku entries.
							if(!tagGoods.containsKey(DPJsonHelper.jsonToString(goodsJson, "goodId"))) {
								JSONObject goodId = new JSONObject();
								goodId.put("goodsId", DPJsonHelper.jsonToString(goodsJson, "goodId"));
								goodsId.put(goodId);
								tagGoods.put(DPJsonHelper.jsonToString(goodsJson, "goodId"),DPJsonHelper.jsonToString(goodsJson, "goodId"));
							}
							if(DPJsonHelper.jsonToString(goodsJson, "skuCode") != null) {
								JSONObject skuObject = new JSONObject();
								skuObject.put("sku", DPJsonHelper.jsonToString(goodsJson, "skuCode"));
								skuArray.put(skuObject);
							}
						} 
					} catch (JSONException e) {
						DPLog.e(TAG, e.toString());
					}
				}
			}
		}
	}
	
	
	/**
	 * Runs after both requests complete. It reloads the rows using the same user key rule as
	 * initShoppingCart and rebuilds the adapter from the compared data, or from the stored rows
	 * alone when no status map is available.
	 */
	private void afterRequestNetDeal() {
		String strWhere = null;
		if(DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("token").equals("")) {
			strWhere = "userId = '1caaaaa1'";
        } else {	
			strWhere = "userId = '" + DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("userId") + "'";
		}
        ArrayList<DPScartModel> scartData = (ArrayList<DPScartModel>)finaldb.findAllByWhere(DPScartModel.class, strWhere);
        // A null status map means the status request failed or was rejected, so the stored rows
        // are shown uncompared and the shop count is the row count. parseJsonToCompare sets
        // shopNum itself.
        if(goodsCurrentStatus == null) {
        	shopNum = scartData.size();
        	shopsModels = parseJsonToVariation(scartData);
        } else {
        	shopsModels = parseJsonToCompare(scartData);
        }
		initShoppingCartAdatper();
	}
	
	/**
	 * Rebuilds shop models by checking each stored goods row against the status map and the stock
	 * map, and writes the outcome back. Goods on sale take the server price and the current stock.
	 * Goods with another status go to the invalid goods table. Shops with no goods on sale are
	 * deleted. A shop is rewritten when a price changed or a goods became invalid. Pay totals and
	 * shopNum are recomputed, and invalid JSON in any shop returns null.
	 */
	public ArrayList<DPShopModel> parseJsonToCompare(ArrayList<DPScartModel> scartModels) {
		payTotalNum = 0;
		payTotalValue = 0;
		
		ArrayList<DPShopModel> showDPShopModels = new ArrayList<DPShopModel>();
		for(int scartShop = 0; scartShop < scartModels.size();scartShop++) {
			DPScartModel scartModel = scartModels.get(scartShop);
			if(scartModel != null && scartModel.getScartInfos() != null) {
				DPShopModel shopModel = new DPShopModel();
				JSONObject shopJson = null;
				try {
					shopJson = new JSONObject(scartModel.getScartInfos());
				} catch (JSONException e) {
					DPLog.e(TAG, e.toString());
					return null;
				}
				shopModel.setSellerId(DPJsonHelper.jsonToString(shopJson, "sellerId"));
				shopModel.setShopName(DPJsonHelper.jsonToString(shopJson, "shopName"));  
				shopModel.setShopId(DPJsonHelper.jsonToString(shopJson, "shopId"));
				
				// Fresh copy of the shop fields; the goods still on sale are added only if the
				// shop must be rewritten.
				JSONObject shopUpdateJson = new JSONObject();
				try {
					shopUpdateJson.put("sellerId", DPJsonHelper.jsonToString(shopJson, "sellerId"));
					shopUpdateJson.put("shopName", DPJsonHelper.jsonToString(shopJson, "shopName"));
					shopUpdateJson.put("shopId", DPJsonHelper.jsonToString(shopJson, "shopId"));
				} catch (JSONException e) {
					DPLog.e(TAG, e.toString());
					return null;
				}
			
				
				boolean isShopCheck = true;
				// Set by the first goods found on sale; a shop that never sets it is deleted
				// below.
				boolean isTimeValid = false;
				// Becomes false at the first price change or invalid goods, which causes the shop
				// JSON to be rewritten.
				boolean isRepeatUpdate = true;
				
				JSONArray DPGoodsVariationModels = DPJsonHelper.getSubArrayObject(shopJson, "DPGoodsVariationModel");
				ArrayList<DPGoodsVariationModel> goodsVariationModels = new ArrayList<DPGoodsVariationModel>();
				int totalBuyNum = 0;
				double totalBuyPrice = 0;
				// Goods kept as on sale, in their stored form with updated price, check and stock,
				// for the possible rewrite.
				JSONArray updateGoodsVariation = new JSONArray();
				for(int i = 0;i < DPGoodsVariationModels.length();i++) {
					try {
						JSONObject goodsJson = DPGoodsVariationModels.getJSONObject(i);
						if(goodsJson != null) {
							
							String goodId = DPJsonHelper.jsonToString(goodsJson, "goodId");
							String skuId = DPJsonHelper.jsonToString(goodsJson, "skuId");
							boolean isCheck = DPJsonHelper.jsonToBoolean(goodsJson, "isCheck");
					        double skuPrice = DPJsonHelper.jsonToDouble(goodsJson, "price");
					        String discountName= DPJsonHelper.jsonToString(goodsJson, "discountName");
							double discountPrice= DPJsonHelper.jsonToDouble(goodsJson, "discountPrice");
							int skuInventory = DPJsonHelper.jsonToInt(goodsJson, "skuInventory");
							int skuNum = DPJsonHelper.jsonToInt(goodsJson, "skuNum");
							String goodDesc = DPJsonHelper.jsonToString(goodsJson, "goodDesc");
							String goodNo = DPJsonHelper.jsonToString(goodsJson, "goodNo"); 
							String skuCode = DPJsonHelper.jsonToString(goodsJson, "skuCode"); 
							String skuColor = DPJsonHelper.jsonToString(goodsJson, "skuColor");
							String skuImg = DPJsonHelper.jsonToString(goodsJson, "skuImg"); 
							String skuSize = DPJsonHelper.jsonToString(goodsJson, "skuSize");
							
					    	// A goods id missing from the status map is only logged. It is left
					    	// out of the shown list and, if the shop is rewritten for another
					    	// reason, out of the stored JSON.
					    	if(goodsCurrentStatus != null) {
								if(goodsCurrentStatus.containsKey(goodId)) {
									HashMap<String,String> goodsInfo = goodsCurrentStatus.get(DPJsonHelper.jsonToString(goodsJson, "goodId"));
									// Only the status "normal" keeps a goods in the cart; any
									// other value moves it to the invalid goods table.
									if(goodsInfo.get("status").equals("normal")) {
										if(isTimeValid == false) {
											isTimeValid = true;
										}
										// The server's price string replaces the stored price,
										// e.g. stored 10.0 and server "12.5" give 12.5 for the
										// totals and the rewrite.
										if(Double.valueOf(goodsInfo.get("price")).doubleValue() != skuPrice) {
											isRepeatUpdate = false;
											skuPrice =  Double.valueOf(goodsInfo.get("price")).doubleValue();
										}
										if(inventory != null) {
											if(inventory.containsKey(skuCode)) {
												// Example: stock 3 with skuNum 5 unchecks the goods
												// and records stock 3. It then leaves the pay totals
												// but stays in the shop summary. A stock change
												// alone does not set isRepeatUpdate false, so it is
												// stored only when something else causes the
												// rewrite.
												if(inventory.get(skuCode) < skuNum) {
													isCheck = false;
													skuInventory = inventory.get(skuCode);
												} else {
													skuInventory = inventory.get(skuCode);
												}
											} else {
												DPLog.e(TAG, " i don't find the  goods inventory");
											}
										} else {
											DPLog.e(TAG, " i don't find the  goods inventory");
										}
										// The shop check considers only goods still on sale, after
										// the stock check may have unchecked them.
										if(isShopCheck&&!isCheck) {
											isShopCheck = false;
										} 
										DPGoodsVariationModel variationModel = new DPGoodsVariationModel();
										variationModel.setSkuId(skuId);
										variationModel.setCheck(isCheck);
										variationModel.setDiscountName(discountName);
										variationModel.setDiscountPrice(discountPrice);
										variationModel.setPrice(skuPrice);
										variationModel.setSkuInventory(skuInventory);
										variationModel.setSkuNum(skuNum);
										if(isCheck) {
											payTotalNum += skuNum;
											payTotalValue += skuNum*skuPrice;
										}
										totalBuyNum += skuNum;
										totalBuyPrice += skuNum*skuPrice;
										variationModel.setGoodDesc(goodDesc);
										variationModel.setGoodId(goodId);
										variationModel.setGoodNo(goodNo);
										variationModel.setSkuCode(skuCode);
										variationModel.setSkuColor(skuColor);
										variationModel.setSkuImg(skuImg);
										variationModel.setSkuSize(skuSize);
										variationModel.setShowLayout(0);
										goodsVariationModels.add(variationModel);
										
										// Mirrors the stored goods JSON keys, so the rewritten
										// blob parses the same way on the next load.
										JSONObject updategoodsJson = new JSONObject();
										updategoodsJson.put("goodId", goodId);
										updategoodsJson.put("skuId", skuId);
										updategoodsJson.put("isCheck", isCheck);
										updategoodsJson.put("price", skuPrice);
										updategoodsJson.put("discountName", discountName);
										updategoodsJson.put("discountPrice", discountPrice);
										updategoodsJson.put("skuInventory", skuInventory);
										updategoodsJson.put("skuNum", skuNum);
										updategoodsJson.put("goodDesc", goodDesc);
										updategoodsJson.put("goodNo", goodNo);
										updategoodsJson.put("skuCode", skuCode);
										updategoodsJson.put("skuColor", skuColor);
										updategoodsJson.put("skuImg", skuImg);
										updategoodsJson.put("skuSize", skuSize);
										updateGoodsVariation.put(updategoodsJson);
									} else {
										// goods no longer on sale are moved to the invalid goods table
										if(isRepeatUpdate) {
											isRepeatUpdate = false;
										}
										// The invalid record keeps the shown details plus the
										// server status in its JSON string, keyed by skuId.
										DPScartInvalidGoods invalidGoods = new DPScartInvalidGoods();
										invalidGoods.setSkuId(skuId);
										// Invalid goods are stored and looked up under the
										// "owner" preference.
										invalidGoods.setUserId(DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("owner"));
										JSONObject invalidGoodsJson = new JSONObject();
										invalidGoodsJson.put("goodId", goodId);
										invalidGoodsJson.put("goodDesc", goodDesc);
										invalidGoodsJson.put("skuNum", skuNum);
										invalidGoodsJson.put("skuPrice", skuPrice);
										invalidGoodsJson.put("skuColor", skuColor);
										invalidGoodsJson.put("skuSize", skuSize);
										invalidGoodsJson.put("skuImg", skuImg);
										invalidGoodsJson.put("status", goodsInfo.get("status"));
										invalidGoods.setValidGoods(invalidGoodsJson.toString());
										String updateInvalidWhere = null;
										if(DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("token").equals("")) {
								            updateInvalidWhere =  "userId = '" + DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("owner") + "' and skuId = '" + skuId + "' "  ;
								        }else{	
								        	updateInvalidWhere = "userId = '" + DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("owner") + "'" + " and " 
								                      + "skuId" + " = '" + skuId + "' " ;          
								        }
										// One record per owner and skuId: saved if none exists,
										// otherwise overwritten with the latest details.
										if(finaldb.findAllByWhere(DPScartInvalidGoods.class, updateInvalidWhere) == null || finaldb.findAllByWhere(DPScartInvalidGoods.class, updateInvalidWhere).size() == 0) {
											finaldb.save(invalidGoods);
										} else {
							            	finaldb.update(invalidGoods, updateInvalidWhere);
							            }
									}
								} else {
									DPLog.e(TAG, " i don't find the back goods");
								}
							} else {
								DPLog.e(TAG, " i don't find the back goods");
							}
						} 
						
						// append the shop summary row after the last goods row
						if(i == DPGoodsVariationModels.length() - 1 && totalBuyNum > 0 && totalBuyPrice > 0) {
							DPGoodsVariationModel variationModel = new DPGoodsVariationModel();
							variationModel.setShowLayout(1);
							variationModel.setTotalGood(totalBuyNum);
							variationModel.setPrice(totalBuyPrice);
							variationModel.setCheck(true);
							goodsVariationModels.add(variationModel);
							
							shopModel.setSaleNumTotal(totalBuyNum);
							shopModel.setSalePriceTotal(totalBuyPrice);
						}
					} catch (JSONException e) {
						DPLog.e(TAG, e.toString());
					}
				}
				// a shop without any goods on sale is removed from the cart
				if(isTimeValid == false) {
					// Deletes by the guest key without a token, otherwise by the "owner"
					// preference.
					String deleteWhere =  null;
					if(DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("token").equals("")) {
						deleteWhere =  "userId = '1caaaaa1' and shopId = '" + shopModel.getShopId() + "' "  ;
			           }else{	
			        	   deleteWhere = "userId = '" + DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("owner") + "' and shopId = '" + shopModel.getShopId() + "' "  ;
			           }
					finaldb.deleteByWhere(DPScartModel.class, deleteWhere);
				} else {
					// Only shops with at least one goods on sale reach the result list.
					shopModel.setGoodsVariations(goodsVariationModels);
				
					shopModel.setCheck(isShopCheck);
					showDPShopModels.add(shopModel);
					
					// The rewritten blob holds the shop fields and the goods still on sale, so
					// invalid goods disappear from storage as well.
					if(isRepeatUpdate == false) {
						try {
							shopUpdateJson.put("DPGoodsVariationModel", updateGoodsVariation);
						} catch (JSONException e) {
							DPLog.e(TAG, e.toString());
						}
						DPScartModel updateItem = new DPScartModel();
						updateItem.setScartInfos(shopUpdateJson.toString());
						String updateWhere = null;
						if(DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("token").equals("")) {
							updateWhere =  "userId = '1caaaaa1' and shopId = '" + shopModel.getShopId() + "' "  ;
				           }else{	
				        	   updateWhere = "userId = '" + DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("owner") + "' and shopId = '" + shopModel.getShopId() + "' "  ;
				           }
						finaldb.update(updateItem, updateWhere);
					}
				}
			}
		}
		 // Counts only the shops kept, so showTotalPay sees zero when every shop was deleted.
		 shopNum = showDPShopModels.size();	
		return showDPShopModels;
	}
	
	/**
	 * Sums skuNum over all invalid goods records of the "owner" preference, e.g. records with 2
	 * and 3 units give 5. A record whose JSON does not parse adds nothing, and no records give 0.
	 */
	public int invalidNum() {
		String invalidWhere = null;
        invalidWhere = "userId = '"  + DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("owner") + "'" ;          
        ArrayList<DPScartInvalidGoods> scartInvalidGoods = (ArrayList<DPScartInvalidGoods>) finaldb.findAllByWhere(DPScartInvalidGoods.class, invalidWhere);
        int totalInvalidNum = 0;
        if(scartInvalidGoods != null && scartInvalidGoods.size() != 0) {
        	for(int i = 0; i < scartInvalidGoods.size();i++) {
        		DPScartInvalidGoods scartGoods = scartInvalidGoods.get(i);
        		JSONObject scartGoodsJson;
				try {
					scartGoodsJson = new JSONObject(scartGoods.getValidGoods());
					totalInvalidNum += DPJsonHelper.jsonToInt(scartGoodsJson, "skuNum");
				} catch (JSONException e) {
					DPLog.e(TAG, e.toString());
				}
        	}
        }
		return totalInvalidNum;
	}
	
	/**
	 * Serializes the checked goods into the order JSON: one object per shop with at least one
	 * checked goods, each shop holding one object per distinct goods id, each goods holding an
	 * "sku" array of its checked variations. Returns "" for a null or empty list or on a JSON
	 * error.
	 */
	public String bornJsonString(ArrayList<DPShopModel> shopModels) {
		String orderJson = "";
	    // The goods loop stops one before the end because the last entry is taken to be the
	    // summary row.
	    if(shopModels != null && shopModels.size() > 0) {
	    	try {
		    	JSONArray shopArray = new JSONArray();
		    	for(int shop = 0;shop < shopModels.size();shop++) {
		    		if(shopModels.get(shop) != null) {
		    			JSONObject shopJson = new JSONObject();
		    			
		    			shopJson.put("shopId", shopModels.get(shop).getShopId());
		    			shopJson.put("sellerId", shopModels.get(shop).getSellerId());
		    			shopJson.put("shopName", shopModels.get(shop).getShopName());
		    			shopJson.put("check", shopModels.get(shop).isCheck());
		    			// A shop enters the order only if this becomes true; a shop with nothing
		    			// checked is left out.
		    			boolean isSale = false;
		    			
		    			if(shopModels.get(shop).getGoodsVariations() != null && shopModels.get(shop).getGoodsVariations().size() > 0) {
		    				ArrayList<DPGoodsVariationModel> buyGoods = shopModels.get(shop).getGoodsVariations();
		    				JSONArray goodsArray = new JSONArray();
		    				// Local set of goods ids already emitted in this shop; it shadows the
		    				// field with the same name.
		    				HashMap<String,String> goodsId = new HashMap<String,String>();
		    				// the last entry is the shop summary row and is skipped
		    				for(int goods = 0;goods < buyGoods.size() -1 ;goods++) {
		    					// Example with entries A-red, A-blue, B and the summary, all
		    					// checked: index 0 emits A with both skus, index 1 finds A already
		    					// done, and index 2 emits B and attaches "goods". Every path at
		    					// index size-2 attaches "goods", whether checked or not.
		    					if(buyGoods.get(goods) != null && buyGoods.get(goods).isCheck()) {
	    							if(!isSale) {
	    								isSale = true;
	    							}
		    					    // The goods-level price is taken from the first checked
		    					    // variation of that goods id.
		    					    if(!goodsId.containsKey(buyGoods.get(goods).getGoodId())) {
		    					    	goodsId.put(buyGoods.get(goods).getGoodId(), buyGoods.get(goods).getGoodId());
		    					    	JSONObject  goodsJson = new JSONObject();
		    					    	JSONArray skuArray = new JSONArray();
		    					    	String tagGoodsId = buyGoods.get(goods).getGoodId();
				    				    goodsJson.put("goodId", buyGoods.get(goods).getGoodId());
				    				    goodsJson.put("goodNo", buyGoods.get(goods).getGoodNo());
				    				    goodsJson.put("goodName", buyGoods.get(goods).getGoodDesc());
				    				    goodsJson.put("price", buyGoods.get(goods).getPrice());
    							    	// Scans every entry, including the summary, for checked
    							    	// variations with the same goods id; the null check skips
    							    	// entries without a goods id.
    							    	for(int sku = 0; sku < buyGoods.size();sku++) {
    							    		if(buyGoods.get(sku).getGoodId() != null && buyGoods.get(sku).getGoodId().equals(tagGoodsId) && buyGoods.get(sku).isCheck()) {
    							    			JSONObject skuJson = new JSONObject();
    								    		skuJson.put("skuId", buyGoods.get(sku).getSkuId());
    								    		skuJson.put("skuCode", buyGoods.get(sku).getSkuCode());
    								    		skuJson.put("color", buyGoods.get(sku).getSkuColor());
    								    		skuJson.put("size", buyGoods.get(sku).getSkuSize());
    								    		skuJson.put("amount", buyGoods.get(sku).getSkuNum());
    								    		skuJson.put("skuImg", buyGoods.get(sku).getSkuImg());
    								    		skuJson.put("skuInventory", buyGoods.get(sku).getSkuInventory());
    								    		skuArray.put(skuJson);
    							    		}
    							    		// "sku" is attached when the scan reaches the second
    							    		// to last index; as a JSON object, the array added
    							    		// before keeps filling until then.
    							    		if(sku == buyGoods.size() - 1 - 1) {
    							    			goodsJson.put("sku", skuArray);
    							    		}
    							    	}
    							    	goodsArray.put(goodsJson);
    							    	if(goods == buyGoods.size() - 1 - 1) {
    										shopJson.put("goods", goodsArray);
		    							}
		    				        } else {
		    				        	if(goods == buyGoods.size() - 1 - 1) {
		    								shopJson.put("goods", goodsArray);
		    							}
		    				        }
		    					} else if(goods == buyGoods.size() - 1 - 1) {
		    						shopJson.put("goods", goodsArray);
		    					}
		    				}
		    			}
		    			
		    			// With exactly one entry (a summary only) the goods loop never runs, so
		    			// the shop is omitted.
		    			if(isSale) {
		    				shopArray.put(shopJson);
		    			}
		    		}
		    	}
				orderJson = shopArray.toString();
			} catch (JSONException e) {
				DPLog.e(TAG, e.toString());
			}
	    }

		return orderJson;
	}

	/**
	 * Rewrites a shop's stored row from the adapter's live models without one variation. Goods
	 * rows whose goodId and skuId both equal the removed one are dropped, summary rows are
	 * skipped, and the rest are written with their current check, quantity and price. The shop
	 * "check" is true only if every kept row is checked.
	 */
	public void deleteJsonString(DPShopModel shopModel, DPGoodsVariationModel goodsVariation) {
		if(shopModel != null) {
			if(shopModel.getGoodsVariations() != null && shopModel.getGoodsVariations().size() > 0) {
		    	try {
					// Built from the in-memory models, not from the stored blob, so unsaved edits
					// in this shop are persisted too.
					JSONObject shopJson = new JSONObject();
					shopJson.put("shopId", shopModel.getShopId());
					shopJson.put("sellerId", shopModel.getSellerId());
					shopJson.put("shopName", shopModel.getShopName());
					
					boolean isCheck = true;
					ArrayList<DPGoodsVariationModel> buyGoods = shopModel.getGoodsVariations();
					Iterator<DPGoodsVariationModel> LoopGoodsVariationModel = buyGoods.iterator();
					JSONArray goodsArray = new JSONArray();
					while(LoopGoodsVariationModel.hasNext()){
				        DPGoodsVariationModel goodsLoopVaration = LoopGoodsVariationModel.next();
				        if(goodsLoopVaration.getShowLayout() == 0) {
				        	// A row is kept if either its goods id or its sku id differs from the
				        	// deleted variation.
				        	if(!goodsLoopVaration.getGoodId().equals(goodsVariation.getGoodId()) || !goodsLoopVaration.getSkuId().equals(goodsVariation.getSkuId())) {
				        		if(goodsLoopVaration.getShowLayout() == 0) {
				        			if(isCheck&&!goodsLoopVaration.isCheck()) {
										isCheck = false;
									} 
				        			JSONObject goodsJson = new JSONObject();
				        			goodsJson.put("goodId", goodsLoopVaration.getGoodId());
				        			goodsJson.put("goodNo", goodsLoopVaration.getGoodNo());
				        			goodsJson.put("discountName", goodsLoopVaration.getDiscountName());
				        			goodsJson.put("discountPrice", goodsLoopVaration.getDiscountPrice());
				        			goodsJson.put("price", goodsLoopVaration.getPrice());
				        			goodsJson.put("skuId", goodsLoopVaration.getSkuId());
				        			goodsJson.put("skuCode", goodsLoopVaration.getSkuCode());
				        			goodsJson.put("skuColor", goodsLoopVaration.getSkuColor());
				        			goodsJson.put("skuSize", goodsLoopVaration.getSkuSize());
				        			goodsJson.put("skuNum", goodsLoopVaration.getSkuNum());
				        			goodsJson.put("skuImg", goodsLoopVaration.getSkuImg());
				        			goodsJson.put("skuInventory", goodsLoopVaration.getSkuInventory());
				        			goodsJson.put("goodDesc", goodsLoopVaration.getGoodDesc());
				        			goodsJson.put("isCheck", goodsLoopVaration.isCheck());
				        			goodsArray.put(goodsJson);
				        		}	
				        	}
				        }
					}
					shopJson.put("DPGoodsVariationModel", goodsArray);
					shopJson.put("check", isCheck);
					if(shopJson != null) {
				        String updateWhere = null;
						// Matches the row by the same owner-or-guest key as the database deletes.
						updateWhere =  "userId = '" + cartOwnerKey() + "' and shopId = '" + shopModel.getShopId() + "' "  ;
						DPScartModel updateModel = new DPScartModel();
						updateModel.setScartInfos(shopJson.toString());
						finaldb.update(updateModel, updateWhere);
					}
				} catch (JSONException e) {
					DPLog.e(TAG, e.toString());
				}
			}
		}
	}	
	
	
	/**
	 * Sends the stock check for the given sku payload. Each parameter is also added as a
	 * "key=value" string to the list passed with it to DPHttpUtils. The result lands in inventory,
	 * and isInventory with isCurrentStatus decide which of the two callbacks rebuilds the cart.
	 */
	private void checkGoodsStockNumMethod(final String timeStamp, final String sku) {
		final ArrayList<String> arrayMD5 = new ArrayList<String>();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "checkGoodsStockNum");
		arrayMD5.add("cmd" + "=" + "checkGoodsStockNum");
		
		ajaxParams.put("timeStamp", timeStamp);
		arrayMD5.add("timeStamp" + "=" + timeStamp);
		
		ajaxParams.put("skus", sku);
		arrayMD5.add("skus" + "=" + sku);
		
		DPHttpUtils.getResponseContent(arrayMD5, "json",
				ajaxParams, new AjaxCallBack<String>() {
					

					@Override
					public int getRate() {
						return super.getRate();
					}

					@Override
					public boolean isProgress() {
						return super.isProgress();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// When this failure arrives before the status callback, nothing is cleared
						// here and the rebuild waits for that callback.
						super.onFailure(t, errorNo, strMsg);
						// The flag guard ignores a second callback. After a failure the progress
						// dialog is closed, both maps are cleared and the cart is rebuilt from the
						// stored rows.
						if(!isInventory) {
							isInventory = true;
							if(isCurrentStatus && isInventory) {
								if (getActivity() != null) {
									((DPChiefActivity) getActivity()).cancelLoadingProgress();
								}
								inventory = null;
								goodsCurrentStatus = null;
								afterRequestNetDeal();
							}
						}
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
						// The body is wrapped before the flag check; a response after the flag is
						// already set is parsed but ignored.
						DPCheckGoodsStockNumDataResponse request = new DPCheckGoodsStockNumDataResponse(t);
						if(!isInventory) {
							isInventory = true;
							// A response DPDealBaseResponse rejects leaves inventory null;
							// parseJsonToCompare then logs the missing stock and keeps the stored
							// values.
							if(DPDealBaseResponse.differentResponse(request, getActivity())) {
								inventory = request.getSingleCheckStockResult();
							} else {
								inventory = null;
							}
							// the cart is rebuilt only once both requests have finished
							if(isCurrentStatus && isInventory) {
								if (getActivity() != null) {
									((DPChiefActivity) getActivity()).cancelLoadingProgress();
								}
								afterRequestNetDeal();
							}
						}
					}

					@Override
					public AjaxCallBack<String> progress(boolean progress,
							int rate) {
						return super.progress(progress, rate);
					}
		});
	}
	
	
	/**
	 * Sends the status check for the given goods id payload, using the same parameter and
	 * key=value list pattern as the stock check. Its result lands in goodsCurrentStatus, which
	 * decides in afterRequestNetDeal whether the cart is compared or shown as stored.
	 */
	private void cartGoodsCheckMethod(final String timeStamp, final String goodsId) {
		final ArrayList<String> arrayMD5 = new ArrayList<String>();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "cartGoodsCheck");
		arrayMD5.add("cmd" + "=" + "cartGoodsCheck");
		
		ajaxParams.put("timeStamp", timeStamp);
		arrayMD5.add("timeStamp" + "=" + timeStamp);
		
		// The parameter shadows the field of the same name; callers pass the field's toString().
		ajaxParams.put("goodsIds", goodsId);
		arrayMD5.add("goodsIds" + "=" + goodsId);
		
		DPHttpUtils.getResponseContent(arrayMD5, "json",
				ajaxParams, new AjaxCallBack<String>() {
					

					@Override
					public int getRate() {
						return super.getRate();
					}

					@Override
					public boolean isProgress() {
						return super.isProgress();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A failure clears both maps only when the stock callback has already run;
						// otherwise the later stock callback triggers the rebuild.
						super.onFailure(t, errorNo, strMsg);
						// The flag guard ignores a second callback. After a failure the progress
						// dialog is closed, both maps are cleared and the cart is rebuilt from the
						// stored rows.
						if(!isCurrentStatus) {
							isCurrentStatus = true;
							if(isCurrentStatus && isInventory) {
								if (getActivity() != null) {
									((DPChiefActivity) getActivity()).cancelLoadingProgress();
								}
								inventory = null;
								goodsCurrentStatus = null;
								afterRequestNetDeal();
							}
						}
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
						DPGoodsCurrentStatusResponse request = new DPGoodsCurrentStatusResponse(t);
						if(!isCurrentStatus) {
							isCurrentStatus = true;
							// The message is set on the response before DPDealBaseResponse checks
							// it.
							request.setMessage("cartGoodsCheck");
							// A rejected response leaves goodsCurrentStatus null, so
							// afterRequestNetDeal shows the stored rows without comparison.
							if(DPDealBaseResponse.differentResponse(request, getActivity())) {
								goodsCurrentStatus = request.getCurrentGoodsStatus();
							} else {
								goodsCurrentStatus = null;
							}
							// the cart is rebuilt only once both requests have finished
							if(isCurrentStatus && isInventory) {
								if (getActivity() != null) {
									((DPChiefActivity) getActivity()).cancelLoadingProgress();
								}
								afterRequestNetDeal();
							}
						}
					}

					@Override
					public AjaxCallBack<String> progress(boolean progress,
							int rate) {
						return super.progress(progress, rate);
					}
		});
	}
}
