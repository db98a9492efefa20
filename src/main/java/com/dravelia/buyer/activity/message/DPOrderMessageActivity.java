/*
 * Shows the signed-in owner's order messages in a pull-to-refresh list backed by a local database
 * table. On open, with network and a positive "newcount" extra, it asks the server for messages
 * updated since the time stored under the owner's "ordertime" preference; otherwise it reads the
 * newest 15 rows from the database. Fetched messages not yet stored are saved with the owner id,
 * the owner's message index row is reset, and the list is either replaced (first load) or
 * prepended (pull refresh). Load-more pages back through the database using querylastTime as a
 * cursor, and tapping a row opens the order details screen.
 */
package com.dravelia.buyer.activity.message;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.mycenter.DPOrderDetailsActivity;
import com.dravelia.buyer.adapter.DPOrderMessageAdapter;
import com.dravelia.buyer.datamodel.DPMessageIndex;
import com.dravelia.buyer.datamodel.DPOrderMessageModel;
import com.dravelia.buyer.datarequest.DPOrderMessageResponse;
import com.dravelia.buyer.finaltool.db.FinalDb;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPDatabase;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.views.DPXListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 
 * Description:订单消息
 * DPOrderMessageActivity.java
 * ClassName:DPOrderMessageActivity
 */
public class DPOrderMessageActivity extends DPParentActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * Page size for every database read; the first page and each load-more page fetch at most this
	 * many rows.
	 */
	private static final int LIMIT_SIZE = 15;
	private static final String TAG = DPOrderMessageActivity.class.getSimpleName();
	private DPXListView orderMessageList = null;
	private ArrayList<DPOrderMessageModel> orderMessages = null;
	private DPOrderMessageAdapter orderMessageAdapter = null;
	/**
	 * Count from the "newcount" extra; only whether it is above zero matters, choosing between a
	 * server fetch and a plain database read.
	 */
	private int newCount = 0;
	private FinalDb finalDb = null;
	/**
	 * Paging cursor holding the sendTime of the oldest message shown. Zero means nothing has been
	 * loaded yet, and load-more then just closes its footer without querying.
	 */
	private long querylastTime = 0;
	/**
	 * Owner id read once in onCreate and used to filter every paging query; saved rows take their
	 * owner id from the preference again at save time.
	 */
	private String ownId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getSupportActionBar() != null){
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.order_message_title));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		
		newCount = getIntent().getIntExtra("newcount", 0);//获取消息个数
		setContentView(R.layout.order_message_simple);
		ownId = DPSharedPreferences.getInstance(DPOrderMessageActivity.this).getStringDefaultValue("owner");
		finalDb = DPDatabase.getInstance(this);
		orderMessageList = (DPXListView) findViewById(R.id.order_message_list);

		//开启刷新
		orderMessageList.setPullRefreshEnable(true);
		orderMessageList.setPullLoadEnable(true);

		//添加刷新和加载监听
		orderMessageList.setXListViewListener(new DPXListView.IXListViewListener() {
			
			// Pull refresh asks the server for messages updated since the stored "ordertime" value
			// and passes false, so results are prepended and the refresh header is stopped when
			// done.
			@Override
			public void onRefresh() {
				//获取消息的网络请求
				buyerOrderMessagesMethod(DPSharedPreferences.getInstance(DPOrderMessageActivity.this).getStringDefaultValue("token"), DPResourceUtil.getDateFormatString(new java.util.Date()), DPSharedPreferences.getInstance(DPOrderMessageActivity.this).getStringDefaultValue(DPSharedPreferences.getInstance(DPOrderMessageActivity.this).getStringDefaultValue("owner") + "ordertime"),false);
			}
			
			@Override
			public void onLoadMore() {
				// Load-more only reads the local database, never the server.
				if(querylastTime != 0){
					// Selects the next page strictly older than the cursor, newest first. Example:
					// if the oldest shown row has sendTime 1000, this returns up to 15 rows below
					// 1000, and the cursor then moves to the oldest of those.
					String whereArg = "ownId = "+ sqlValue(ownId) +"  and sendTime < " +querylastTime + " order by sendTime desc limit " + LIMIT_SIZE + " offset 0";
					ArrayList<DPOrderMessageModel> tempMessageOrder = (ArrayList<DPOrderMessageModel>)finalDb.findAllByWhere(DPOrderMessageModel.class, whereArg);
					if(tempMessageOrder != null && tempMessageOrder.size() > 0){
						orderMessages.addAll(tempMessageOrder);
						orderMessageAdapter.setmOrderMessageList(orderMessages);
						orderMessageAdapter.notifyDataSetChanged();
						// The last appended row is the oldest because the query sorts descending,
						// so it becomes the new cursor.
						querylastTime = orderMessages.get(orderMessages.size()-1).getSendTime();
						orderMessageList.stopLoadMore();
					}
					else{
						if(orderMessageList != null){
							DPUIUtils.getInstance().showToast(DPOrderMessageActivity.this, R.string.no_loading_more);
							orderMessageList.stopLoadMore();
							// An empty page means the table is exhausted, so the load-more footer
							// is switched off; nothing in this class turns it back on.
							orderMessageList.setPullLoadEnable(false);
						}
					}
						
				}
				else{
					orderMessageList.stopLoadMore();
				}
			}
		});
		
		// Starts empty so the adapter built below has a non-null list while a server fetch is
		// still pending.
		orderMessages = new ArrayList<DPOrderMessageModel>();
		
		if(DPHttpUtils.isNet(DPOrderMessageActivity.this)){
			if(newCount > 0){//有新的订单消息
					
				// With a stored non-empty update time, only messages changed since then are
				// requested; true makes the response replace the list.
				if(DPSharedPreferences.getInstance(DPOrderMessageActivity.this).getStringDefaultValue(DPSharedPreferences.getInstance(DPOrderMessageActivity.this).getStringDefaultValue("owner") + "ordertime")!= null && !DPSharedPreferences.getInstance(DPOrderMessageActivity.this).getStringDefaultValue(DPSharedPreferences.getInstance(DPOrderMessageActivity.this).getStringDefaultValue("owner") + "ordertime").equals("")){
					showLoadingProgress(DPOrderMessageActivity.this, R.string.dp_loading_tips);
					buyerOrderMessagesMethod(DPSharedPreferences.getInstance(DPOrderMessageActivity.this).getStringDefaultValue("token"), DPResourceUtil.getDateFormatString(new java.util.Date()), DPSharedPreferences.getInstance(DPOrderMessageActivity.this).getStringDefaultValue(DPSharedPreferences.getInstance(DPOrderMessageActivity.this).getStringDefaultValue("owner") + "ordertime"),true);
				}
				else{
					// Without a stored time, the request is sent only if judgeTokenIsNull accepts
					// the token, and it uses the epoch start so every message is returned.
					if(judgeTokenIsNull(DPOrderMessageActivity.this, DPSharedPreferences.getInstance(DPOrderMessageActivity.this).getStringDefaultValue("token"))){
							showLoadingProgress(DPOrderMessageActivity.this, R.string.dp_loading_tips);
							buyerOrderMessagesMethod(DPSharedPreferences.getInstance(DPOrderMessageActivity.this).getStringDefaultValue("token"), DPResourceUtil.getDateFormatString(new java.util.Date()), "1970-01-01 00:00:00",true);
					}
				}
			}
			else{
				// No new messages: show the newest page straight from the database and set the
				// cursor from it; an empty result disables load-more.
				String whereArg = " ownId = "+ sqlValue(ownId) +" order by sendTime desc limit " + LIMIT_SIZE + " offset 0";
				orderMessages = (ArrayList<DPOrderMessageModel>)finalDb.findAllByWhere(DPOrderMessageModel.class, whereArg);
				if(orderMessages.size()>0){
					querylastTime = orderMessages.get(orderMessages.size()-1).getSendTime();
				}
				else{
					if(orderMessageList != null)
						orderMessageList.setPullLoadEnable(false);
				}
				
			}
		}
		else{
			// Offline, the same database-only first page is loaded.
			firstRefreshOrder();
		}
		// Built with whatever list exists now; when a fetch is pending, onSuccess later hands the
		// adapter the fetched list.
		orderMessageAdapter = new DPOrderMessageAdapter(this, orderMessages);
		orderMessageList.setAdapter(orderMessageAdapter);
		orderMessageList.setOnItemClickListener(this);
	}
	
	/**
	 * sqlEscapeString wraps the text in single quotes and doubles any inner quote, so values can
	 * be concatenated into where clauses; a null turns into the text 'null' through
	 * String.valueOf.
	 */
	private static String sqlValue(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * Replaces orderMessages with the newest page from the database without touching the adapter;
	 * each caller updates or creates the adapter afterwards.
	 */
	private void firstRefreshOrder() {
		
		String whereArg = " ownId = "+ sqlValue(ownId) +" order by sendTime desc limit " + LIMIT_SIZE + " offset 0";
		orderMessages = (ArrayList<DPOrderMessageModel>)finalDb.findAllByWhere(DPOrderMessageModel.class, whereArg);
		if(orderMessages.size()>0){
			querylastTime = orderMessages.get(orderMessages.size()-1).getSendTime();
		}
		else{
			if(orderMessageList != null)
				orderMessageList.setPullLoadEnable(false);
		}
			
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back marks the result as RESULT_OK (-1), then the default handling closes the
				// screen.
				setResult(RESULT_OK);
			break;
			default:
					break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void sortOrderMessage(){

		// Sorts the field list in place, newest sendTime first. Example: times 100, 300, 200
		// become 300, 200, 100, so index 0 is the newest and the last index sets the cursor.
		Collections.sort(orderMessages, new Comparator<DPOrderMessageModel>() {
			
			public int compare(DPOrderMessageModel object1, DPOrderMessageModel object2) {
				return object1.getSendTime() > object2.getSendTime() ? -1 : (object1.getSendTime() < object2.getSendTime() ? 1 : 0);
			}

		});
	}
	
	/**
	 * Same descending sort on a given list; a null or empty list comes back as null, so onSuccess
	 * calls it only after checking the size.
	 */
	private ArrayList<DPOrderMessageModel> sortOrderMessage(ArrayList<DPOrderMessageModel> tempList){

		if(tempList != null && tempList.size() > 0){
			Collections.sort(tempList, new Comparator<DPOrderMessageModel>() {
				
				public int compare(DPOrderMessageModel object1, DPOrderMessageModel object2) {
					return object1.getSendTime() > object2.getSendTime() ? -1 : (object1.getSendTime() < object2.getSendTime() ? 1 : 0);
				}
	
			});
		}
		else{
			tempList = null;
		}
		return tempList;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home icon acts as back: result RESULT_OK, then finish.
			setResult(RESULT_OK);
			finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent orderIntent = new Intent(DPOrderMessageActivity.this,DPOrderDetailsActivity.class);
		// The clicked model is read from the list's own adapter; the order id and status 0 are
		// added only when the id is non-null, but the details screen opens either way.
		if(((DPOrderMessageModel)((Adapter) arg0.getAdapter()).getItem(position)).getId() !=null){
			orderIntent.putExtra("orderid", ((DPOrderMessageModel)((Adapter) arg0.getAdapter()).getItem(position)).getId());
			orderIntent.putExtra("orderstatus", 0);
		}
		startActivity(orderIntent);
	
	}

	/**
	 * isCurrentStatus true means first load (replace the list, progress dialog shown); false means
	 * pull refresh (prepend, stop the header).
	 */
	private void buyerOrderMessagesMethod(String token,String timeStamp,String updateTime,final boolean isCurrentStatus){
		// Each request parameter is also recorded as a key=value string in the same order, and the
		// list is passed with the params to getResponseContent.
		ArrayList<String> arrayMD5 = new ArrayList<String>();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "buyerOrderMessages");
		arrayMD5.add("cmd=buyerOrderMessages");
		ajaxParams.put("token", token);
		arrayMD5.add("token="+ token);
		ajaxParams.put("timeStamp", timeStamp);
		arrayMD5.add("timeStamp="+ timeStamp);
		ajaxParams.put("updateTime", updateTime);
		arrayMD5.add("updateTime="+ updateTime);
		DPHttpUtils.getResponseContent(arrayMD5,"json", ajaxParams, new AjaxCallBack<String> (){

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
				cancelLoadingProgress();
				// A failed first load leaves the list untouched; only a pull refresh has a header
				// to stop.
				if(isCurrentStatus || orderMessageList == null)
					return;
				orderMessageList.stopRefresh();
				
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
				cancelLoadingProgress();
				DPOrderMessageResponse orderMessageResponse = new DPOrderMessageResponse(t);
				if(orderMessageResponse != null){
					// Continues only when differentResponse accepts the parsed response; otherwise
					// only a pull refresh's header is stopped.
					if(DPDealBaseResponse.differentResponse(orderMessageResponse, DPOrderMessageActivity.this)){

						if(orderMessageList!=null && orderMessageResponse.getUpdateTime()!= null){
							orderMessageList.setRefreshTime(orderMessageResponse.getUpdateTime());
						}
						if(isCurrentStatus){
							if(orderMessageResponse.getOrderMessages() != null && orderMessageResponse.getOrderMessages().size()>0){
								// Stores the server's update time under owner + "ordertime", so
								// the next request asks only for newer changes.
								DPSharedPreferences.getInstance(DPOrderMessageActivity.this).putStringValue(DPSharedPreferences.getInstance(DPOrderMessageActivity.this).getStringDefaultValue("owner") + "ordertime", orderMessageResponse.getUpdateTime());
								orderMessages = orderMessageResponse.getOrderMessages();
								for(DPOrderMessageModel item : orderMessages){
			                		// A message is saved only when no row has its id yet, so
			                		// repeated fetches do not duplicate rows; tagging it with the
			                		// owner id lets the paging queries find it.
			                		List<DPOrderMessageModel> imageList = finalDb.findAllByWhere(DPOrderMessageModel.class, "id = "+sqlValue(item.getId())+" ") ;
			                		if(imageList == null || finalDb.findAllByWhere(DPOrderMessageModel.class, "id = "+sqlValue(item.getId())+" ").size() == 0){
			                			DPLog.d(TAG,item.getId());
			                			item.setOwnId(DPSharedPreferences.getInstance(DPOrderMessageActivity.this).getStringDefaultValue("owner"));
			                			finalDb.save(item);
			                		}
				                }
								sortOrderMessage();
								// After the sort the last element is the oldest, so paging
								// continues from there.
								querylastTime = orderMessages.get(orderMessages.size()-1).getSendTime();
								// Resets the owner's message index row: zero new messages, with
								// the newest message's content and time as its summary.
								DPMessageIndex updateItem = new DPMessageIndex();
					            updateItem.setNewMessageCount(0);
					            updateItem.setShowType(0);
					            updateItem.setLastMessageContent(orderMessages.get(0).getContent());
					            updateItem.setLastMessageTime(new Date(orderMessages.get(0).getSendTime()));
					            finalDb.update(updateItem, "id = "+sqlValue(DPSharedPreferences.getInstance(DPOrderMessageActivity.this).getStringDefaultValue("owner")));
							}
							else{
								// An empty first fetch falls back to the database page.
								firstRefreshOrder();
							}
								
						}
						else{
							if(orderMessageResponse.getOrderMessages() != null && orderMessageResponse.getOrderMessages().size()>0){
								DPSharedPreferences.getInstance(DPOrderMessageActivity.this).putStringValue(DPSharedPreferences.getInstance(DPOrderMessageActivity.this).getStringDefaultValue("owner") + "ordertime", orderMessageResponse.getUpdateTime());
								ArrayList<DPOrderMessageModel> tempOrderMessage = orderMessageResponse.getOrderMessages();
								for(DPOrderMessageModel item : tempOrderMessage){
									for(int i = orderMessages.size() - 1; i >= 0; i--){
										if(item.getId() != null && item.getId().equals(orderMessages.get(i).getId())){
											orderMessages.remove(i);
										}
									}
			                		List<DPOrderMessageModel> imageList = finalDb.findAllByWhere(DPOrderMessageModel.class, "id = "+sqlValue(item.getId())+" ") ;
			                		if(imageList == null || finalDb.findAllByWhere(DPOrderMessageModel.class, "id = "+sqlValue(item.getId())+" ").size() == 0){
			                			DPLog.d(TAG,item.getId());
			                			item.setOwnId(DPSharedPreferences.getInstance(DPOrderMessageActivity.this).getStringDefaultValue("owner"));
			                			finalDb.save(item);
			                		}
				                }
								// Sorted newest first so index 0 supplies the summary and the
								// batch can be placed ahead of the shown rows.
								tempOrderMessage = sortOrderMessage(tempOrderMessage);
								DPMessageIndex updateItem = new DPMessageIndex();
					            updateItem.setNewMessageCount(0);
					            updateItem.setShowType(0);
					            updateItem.setLastMessageContent(tempOrderMessage.get(0).getContent());
					            updateItem.setLastMessageTime(new Date(tempOrderMessage.get(0).getSendTime()));
					            finalDb.update(updateItem, "id = "+sqlValue(DPSharedPreferences.getInstance(DPOrderMessageActivity.this).getStringDefaultValue("owner")));
					            // Prepended without re-sorting the whole list or moving the
					            // cursor, which still points at the oldest shown row.
					            orderMessages.addAll(0, tempOrderMessage);
							}
							if(orderMessageList != null)
								orderMessageList.stopRefresh();
							
						}
						// The adapter is normally created in onCreate; this branch covers the case
						// where none exists yet.
						if(orderMessageAdapter == null ){
							orderMessageAdapter = new DPOrderMessageAdapter(DPOrderMessageActivity.this, orderMessages);
							orderMessageList.setAdapter(orderMessageAdapter);
							orderMessageList.setOnItemClickListener(DPOrderMessageActivity.this);
						}
						else{
							if(orderMessageAdapter.getmOrderMessageList() == null){
								orderMessageAdapter.setmOrderMessageList(new ArrayList<DPOrderMessageModel>());
							}
							// Hands the adapter the current list object, which a first load may
							// have replaced.
							orderMessageAdapter.setmOrderMessageList(orderMessages);
							orderMessageAdapter.notifyDataSetChanged();
						}
						
					}
					else{
						if(isCurrentStatus || orderMessageList == null)
							return;
						orderMessageList.stopRefresh();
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
