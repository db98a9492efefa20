/*
 * Shows the signed-in owner's system notices as a newest-first list backed by a local FinalDb
 * table, and fetches new notices from the server when needed. onCreate chooses between reading the
 * first database page and calling buyerNoticesMethod, whose callback saves fetched notices, merges
 * them into noticeMessages and refreshes the adapter. Pull-to-refresh sends the same request with
 * the stored "<owner>noticetime" value, and load-more pages older rows from the database using
 * querylastTime as a cursor. noticeMessages, querylastTime and the adapter are shared and replaced
 * by all of these paths, and each fetch that returns notices also rewrites this owner's
 * DPMessageIndex row.
 */
package com.dravelia.buyer.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.adapter.DPNoticeMessageAdapter;
import com.dravelia.buyer.datamodel.DPMessageIndex;
import com.dravelia.buyer.datamodel.DPNoticeMessageModel;
import com.dravelia.buyer.datarequest.DPNoticeMessageResponse;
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

/**
 * 
 * CLassName: DPNoticeMessageActivity
 * 
 * Description:系统消息列表
 */
public class DPNoticeMessageActivity extends DPParentActivity implements
		AdapterView.OnItemClickListener {
	
	/**
	 * 查询Sql每次查询的量
	 */
	private static final int LIMIT_SIZE = 15;

	/** log debug */
	private static final String TAG = DPNoticeMessageActivity.class
			.getSimpleName();

	/** 对话列表 */
	private DPXListView noticeMessageList = null;

	/** 消息对象集合 */
	private ArrayList<DPNoticeMessageModel> noticeMessages = null;

	/** 适配器 */
	private DPNoticeMessageAdapter DPNoticeMessageAdapter = null;

	/** 消息新增个数 */
	private int newCount = 0;

	/** 数据库操作工具对象 */
	private FinalDb finalDb = null;
	
	/**最后一条系统消息的时间*/
	private long querylastTime = 0;
	
	/**
	 * Owner key read once in onCreate and used only in the database where clauses; the network
	 * callback reads "owner" from preferences again each time.
	 */
	private String ownId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(
					getResources().getString(R.string.notice_message_title));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		// A missing extra gives 0, and only a positive count leads to a network fetch below.
		newCount = getIntent().getIntExtra("newcount", 0);
		// 设置布局视图
		setContentView(R.layout.notice_message_simple);
		finalDb = DPDatabase.getInstance(DPNoticeMessageActivity.this);
		
		ownId = DPSharedPreferences.getInstance(DPNoticeMessageActivity.this).getStringDefaultValue("owner");

		// 消息会话列表
		noticeMessageList = (DPXListView) findViewById(R.id.notice_message_list);
		noticeMessageList.setPullRefreshEnable(true);
		noticeMessageList.setPullLoadEnable(true);
		// Both pull actions work on the shared noticeMessages list, so they assume onCreate has
		// already assigned it and the adapter.
		noticeMessageList.setXListViewListener(new DPXListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Passing false marks this as a refresh: no loading dialog is shown, and the
				// callback prepends new notices instead of replacing the list. updateTime is the
				// server time saved by the last fetch that returned notices.
				buyerNoticesMethod(DPSharedPreferences
						.getInstance(DPNoticeMessageActivity.this)
						.getStringDefaultValue("token"),
						DPResourceUtil.getDateFormatString(new Date()),
						DPSharedPreferences.getInstance(
								DPNoticeMessageActivity.this)
								.getStringDefaultValue(
										DPSharedPreferences
												.getInstance(
														DPNoticeMessageActivity.this)
												.getStringDefaultValue("owner")
												+ "noticetime"), false);
			}

			@Override
			public void onLoadMore() {
				// A querylastTime of 0 means no page has been loaded yet, so there is no cursor to
				// page from and only the spinner is stopped.
				if(querylastTime != 0) {
					//加载更多
					String whereArg = "ownId = '" + ownId + "'  and publishDate < " + querylastTime +
							" order by publishDate desc limit " + LIMIT_SIZE + " offset " +0;
					DPLog.d(TAG, "Load More =" + whereArg);
					ArrayList<DPNoticeMessageModel> tempMessageNotice = (ArrayList<DPNoticeMessageModel>)finalDb.findAllByWhere(DPNoticeMessageModel.class, whereArg);
					DPLog.d(TAG, "Load More size =" + tempMessageNotice.size());
					if(tempMessageNotice != null && tempMessageNotice.size() > 0) {
						noticeMessages.addAll(tempMessageNotice);
						DPNoticeMessageAdapter.setmNoticeMessageList(noticeMessages);
						DPNoticeMessageAdapter.notifyDataSetChanged();
						// Moving the cursor to the oldest row just appended makes the next
						// load-more continue after it.
						querylastTime = tempMessageNotice.get(tempMessageNotice.size() - 1).getPublishDate();
						noticeMessageList.stopLoadMore();
					}else {
						// No older rows remain, so load-more is switched off after a toast instead
						// of stopping the spinner.
						if (noticeMessageList != null) {
							DPUIUtils.getInstance().showToast(DPNoticeMessageActivity.this, R.string.no_loading_more);
							noticeMessageList
									.setPullLoadEnable(false);
						}
					}
				}else {
					noticeMessageList.stopLoadMore();
				}
			}
		});
		// Created empty here so both pull listeners and the adapter have a list even when the
		// network path has not filled it yet; firstRefreshData and the callback replace this
		// reference.
		noticeMessages = new ArrayList<DPNoticeMessageModel>();
		// Offline, only the locally stored notices can be shown.
		if (!DPHttpUtils.isNet(DPNoticeMessageActivity.this)) {
			firstRefreshData();
		} else {
			if (newCount > 0) {
				// A non-empty stored time means earlier notices were already saved, so the request
				// asks only for what changed since that time.
				if (DPSharedPreferences.getInstance(
						DPNoticeMessageActivity.this).getStringDefaultValue(
						DPSharedPreferences.getInstance(
								DPNoticeMessageActivity.this)
								.getStringDefaultValue("owner") + "noticetime") != null
						&& !DPSharedPreferences
								.getInstance(DPNoticeMessageActivity.this)
								.getStringDefaultValue(
										DPSharedPreferences
												.getInstance(
														DPNoticeMessageActivity.this)
												.getStringDefaultValue("owner")
												+ "noticetime").equals("")) {
					// 显示加载对话框
					if (judgeTokenIsNull(
							DPNoticeMessageActivity.this,
							DPSharedPreferences.getInstance(
									DPNoticeMessageActivity.this)
									.getStringDefaultValue("token"))) {
						showLoadingProgress(
								DPNoticeMessageActivity.this,
								R.string.dp_loading_tips);
						buyerNoticesMethod(
								DPSharedPreferences.getInstance(
										DPNoticeMessageActivity.this)
										.getStringDefaultValue("token"),
								DPResourceUtil
										.getDateFormatString(new Date()),
								DPSharedPreferences
										.getInstance(
												DPNoticeMessageActivity.this)
										.getStringDefaultValue(
												DPSharedPreferences
														.getInstance(
																DPNoticeMessageActivity.this)
														.getStringDefaultValue(
																"owner")
														+ "noticetime"), true);
					}
				} else {

					// With no stored time, the epoch start is sent as updateTime so that every
					// notice is requested.
					if (judgeTokenIsNull(
							DPNoticeMessageActivity.this,
							DPSharedPreferences.getInstance(
									DPNoticeMessageActivity.this)
									.getStringDefaultValue("token"))) {
						// 显示加载对话框
						showLoadingProgress(
								DPNoticeMessageActivity.this,
								R.string.dp_loading_tips);
						buyerNoticesMethod(
								DPSharedPreferences.getInstance(
										DPNoticeMessageActivity.this)
										.getStringDefaultValue("token"),
								DPResourceUtil
										.getDateFormatString(new Date()),
								"1970-01-01 00:00:00", true);
					}
				}
			} else {

				// 数据库取数据
				firstRefreshData();
			}
		}
		// The adapter gets whatever noticeMessages holds at this moment; the request callback
		// later updates it with setmNoticeMessageList.
		DPNoticeMessageAdapter = new DPNoticeMessageAdapter(
				DPNoticeMessageActivity.this, noticeMessages);
		noticeMessageList.setAdapter(DPNoticeMessageAdapter);
		noticeMessageList.setOnItemClickListener(this);
		// One to fourteen rows means the first page was not full, so no older rows can exist;
		// exactly 15 leaves load-more on.
		if (noticeMessages != null && noticeMessages.size() > 0
				&& noticeMessages.size() < LIMIT_SIZE
				&& noticeMessageList != null) {
			// 消息时否可以加载更多
			noticeMessageList.setPullLoadEnable(false);
		}
	}

	/**
	 * 数据库取系统消息数据
	 */
	public void firstRefreshData() {
		// Same ownership filter as load-more but without a time bound, giving the newest page; for
		// example, 20 stored rows yield the 15 newest.
		String whereArg = " ownId = '" + ownId +
				"' order by publishDate desc limit " + LIMIT_SIZE + " offset " +0;
		DPLog.d(TAG, whereArg);
		// Replaces the shared list reference rather than filling the existing one, so an adapter
		// built earlier keeps the old list until setmNoticeMessageList is called.
		noticeMessages = (ArrayList<DPNoticeMessageModel>) finalDb.findAllByWhere(DPNoticeMessageModel.class, whereArg);
		DPLog.d(TAG, "notice size="+ noticeMessages.size());
		if(noticeMessages.size() > 0) {
			// The oldest row of the page becomes the load-more cursor.
			querylastTime = noticeMessages.get(noticeMessages.size() - 1).getPublishDate();
		}else {
			if (noticeMessageList != null) {
				noticeMessageList
						.setPullLoadEnable(false);
			}
		}
	}

	/**
	 * Description:消息对象集合排序
	 */
	private void sortNoticeMessage() {
		// Sorts the shared list in place, newest publishDate first, which is the order the cursor
		// and the index update depend on.
		Collections.sort(noticeMessages,
				new Comparator<DPNoticeMessageModel>() {
					@Override
					public int compare(DPNoticeMessageModel object1,
							DPNoticeMessageModel object2) {
						// Explicit comparisons are used instead of subtracting the long dates,
						// which could overflow when cast to int.
						if (object1.getPublishDate() > object2.getPublishDate()) {
							return -1;
						} else if (object1.getPublishDate() < object2
								.getPublishDate()) {
							return 1;
						} else {
							return 0;
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// RESULT_OK is set before the default handling so the calling screen receives it when this
		// activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK)// 监控/拦截/屏蔽返回键
		{
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	// 对Actionbar的事件处理
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar home icon acts like back: it sets the same result and closes the screen.
		case android.R.id.home:
			setResult(RESULT_OK);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Description:Item条目点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent detaiIntent = new Intent(DPNoticeMessageActivity.this,
				DPNoticeDetailActivity.class);
		// The item is read through the clicked view's adapter at the clicked position; the
		// "noticeid" extra is added only when the notice has an id.
		if (((DPNoticeMessageModel) arg0.getAdapter().getItem(arg2)).getNoticeId() != null) {
			detaiIntent.putExtra("noticeid",
					((DPNoticeMessageModel) arg0.getAdapter().getItem(arg2)).getNoticeId());
		}
		startActivity(detaiIntent);
	}

	/**
	 * 消息排序
	 * 
	 * @param tempList
	 * @return 排序后的集合，集合为空时返回null
	 */
	private ArrayList<DPNoticeMessageModel> sortNoticeMessage(ArrayList<DPNoticeMessageModel> tempList) {
		// A null or empty input gives null, so callers must only pass a list known to have items.
		if (tempList == null || tempList.size() == 0) {
			return null;
		}

		Collections.sort(tempList, new Comparator<DPNoticeMessageModel>() {
			@Override
			public int compare(DPNoticeMessageModel object1,
					DPNoticeMessageModel object2) {
				if (object1.getPublishDate() > object2.getPublishDate()) {
					return -1;
				} else if (object1.getPublishDate() < object2.getPublishDate()) {
					return 1;
				} else {
					return 0;
				}
			}
		});

		// The same list object is returned after being sorted in place.
		return tempList;
	}

	/**
	 * Description:联网获取系统消息
	 * 
	 * @param token
	 * @param timeStamp
	 * @param updateTime
	 */
	private void buyerNoticesMethod(String token, String timeStamp,
			String updateTime, boolean isFirst) {
		// Copied to a final local so the anonymous callback can read it; true means the initial
		// load from onCreate, false means pull-to-refresh.
		final boolean isCurrentStatus = isFirst;
		// 参与签名的参数
		ArrayList<String> arrayMD5 = new ArrayList<String>();
		// 请求参数
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "buyerNotices");
		// Each request parameter is also added to arrayMD5 as "name=value" for
		// DPHttpUtils.getResponseContent to sign; a parameter put into only one of the two lists
		// would make them disagree.
		arrayMD5.add("cmd=" + "buyerNotices");
		ajaxParams.put("token", token);
		arrayMD5.add("token=" + token);
		ajaxParams.put("timeStamp", timeStamp);
		arrayMD5.add("timeStamp=" + timeStamp);
		ajaxParams.put("updateTime", updateTime);
		arrayMD5.add("updateTime=" + updateTime);
		DPHttpUtils.getResponseContent(arrayMD5, "json", ajaxParams,
				new AjaxCallBack<String>() {

					// These pass-through overrides leave the base callback behaviour unchanged.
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
						super.onFailure(t, errorNo, strMsg);
						// The loading dialog is dismissed on both paths, but only a refresh has a
						// pull indicator to stop.
						cancelLoadingProgress();
						if (!isCurrentStatus) {
							if (noticeMessageList != null) {
								noticeMessageList.stopRefresh();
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
						cancelLoadingProgress();
						// 解析对象
						DPNoticeMessageResponse noticeMessageResponse = new DPNoticeMessageResponse(t);
						if (noticeMessageResponse != null) {
							// Further work runs only when differentResponse returns true for this
							// response; otherwise only a pending refresh is stopped below.
							if (DPDealBaseResponse.differentResponse(
									noticeMessageResponse,
									DPNoticeMessageActivity.this)) {
								if (noticeMessageList != null) {
									// 更新时间
									String refreshTime = noticeMessageResponse
											.getUpdateTime();
									noticeMessageList
											.setRefreshTime(noticeMessageResponse
													.getUpdateTime());
								}
								if (isCurrentStatus) {
									// On the initial load, a non-empty server list replaces the
									// shown list entirely; an empty one falls back to the database
									// page.
									if (noticeMessageResponse
											.getNoticeMessages() != null
											&& noticeMessageResponse
													.getNoticeMessages().size() > 0) {
										// 将最新数据时间保存到本地
										DPSharedPreferences
												.getInstance(
														DPNoticeMessageActivity.this)
												.putStringValue(
														DPSharedPreferences
																.getInstance(
																		DPNoticeMessageActivity.this)
																.getStringDefaultValue(
																		"owner")
																+ "noticetime",
														noticeMessageResponse
																.getUpdateTime());
										// 显示
										noticeMessages = noticeMessageResponse
												.getNoticeMessages();
										for (DPNoticeMessageModel item : noticeMessages) {
											if(item != null && item.getId() != null) {
												// Ids are prefixed with the owner key so rows of
												// different owners stored on one device cannot
												// collide; owner "u1" and server id "42" give
												// "u142".
												item.setId(DPSharedPreferences
														.getInstance(
																DPNoticeMessageActivity.this)
														.getStringDefaultValue(
																"owner") + item.getId());
												item.setOwnId(DPSharedPreferences
														.getInstance(
																DPNoticeMessageActivity.this)
														.getStringDefaultValue(
																"owner"));
												// 存储到数据库
												if(finalDb.findById(item, DPNoticeMessageModel.class) == null) {
													// Only notices whose prefixed id is not yet stored
													// are saved, so existing rows are never overwritten.
													finalDb.save(item);
												}
											}
										}
										// 数据模型排序
										sortNoticeMessage();
										// After the newest-first sort, the last element is the
										// oldest and becomes the load-more cursor.
										querylastTime = noticeMessages.get(noticeMessages.size() - 1).getPublishDate();
										// Writes the newest notice's title and time and a zero
										// new-message count to the row whose id is the owner key
										// followed by "1".
										DPMessageIndex updateItem = new DPMessageIndex();
										updateItem.setNewMessageCount(0);
										updateItem.setShowType(1);
										updateItem.setLastMessageContent(noticeMessages.get(0).getNoticeTitle());
										updateItem.setLastMessageTime(new Date(noticeMessages.get(0).getPublishDate()));
										finalDb.update(updateItem, "id = '" + DPSharedPreferences.getInstance(
														DPNoticeMessageActivity.this)
														.getStringDefaultValue("owner") + "1'");
									} else {
										// 数据库取数据
										firstRefreshData();
									}
								} else {
									// On refresh, the shown list is kept and only the new notices
									// are merged in front of it.
									if (noticeMessageResponse
											.getNoticeMessages() != null
											&& noticeMessageResponse
													.getNoticeMessages().size() > 0) {
										// 将最新数据时间保存到本地
										DPSharedPreferences
												.getInstance(
														DPNoticeMessageActivity.this)
												.putStringValue(
														DPSharedPreferences
																.getInstance(
																		DPNoticeMessageActivity.this)
																.getStringDefaultValue(
																		"owner")
																+ "noticetime",
														noticeMessageResponse
																.getUpdateTime());

										// The preference update above runs before these items are
										// processed, so the next refresh asks only for notices
										// newer than this response.
										ArrayList<DPNoticeMessageModel> tempNoticeMessage = noticeMessageResponse
												.getNoticeMessages();
										// 将系统消息插入到数据库
										for (DPNoticeMessageModel item : tempNoticeMessage) {
											if(item != null && item.getId() != null) {
												item.setId(DPSharedPreferences
														.getInstance(
																DPNoticeMessageActivity.this)
														.getStringDefaultValue(
																"owner") + item.getId());
												item.setOwnId(DPSharedPreferences
														.getInstance(
																DPNoticeMessageActivity.this)
														.getStringDefaultValue(
																"owner"));
												// Walking backwards lets remove(i) run without
												// skipping elements. For example, a list of ids u15
												// and u14 with fetched u16 and u15 loses u15 here,
												// then the prepend gives u16, u15, u14.
												for(int i = noticeMessages.size() - 1; i >= 0; i--){
													if(item.getId().equals(noticeMessages.get(i).getId())){
														noticeMessages.remove(i);
													}
												}
												// 存储到数据库
												if(finalDb.findById(item, DPNoticeMessageModel.class) == null) {
													finalDb.save(item);
												}
											}
										}
										// The list is known to be non-empty here, so the null
										// return cannot happen.
										tempNoticeMessage = sortNoticeMessage(tempNoticeMessage);
										// 更新消息索引时间
										DPMessageIndex updateItem = new DPMessageIndex();
										updateItem.setNewMessageCount(0);
										updateItem.setShowType(1);
										updateItem.setLastMessageContent(tempNoticeMessage.get(0).getNoticeTitle());
										updateItem.setLastMessageTime(new Date(tempNoticeMessage.get(0).getPublishDate()));
										// The index row is updated from the newest fetched notice,
										// as on the initial-load path.
										finalDb.update(updateItem, "id = '" + DPSharedPreferences.getInstance(
														DPNoticeMessageActivity.this)
														.getStringDefaultValue("owner") + "1'");
										
										// 将最新消息显示
										noticeMessages.addAll(0,tempNoticeMessage);
									}
									// The refresh indicator is stopped whether or not the server
									// returned notices.
									if (noticeMessageList != null) {
										noticeMessageList.stopRefresh();
									}
								}

								// 适配器为空
								if (DPNoticeMessageAdapter == null) {
									// Reached only when no adapter exists yet; it is then built
									// around the current list and the click handler is attached.
									DPNoticeMessageAdapter = new DPNoticeMessageAdapter(
											DPNoticeMessageActivity.this,
											noticeMessages);
									noticeMessageList
											.setAdapter(DPNoticeMessageAdapter);
									noticeMessageList
											.setOnItemClickListener(DPNoticeMessageActivity.this);
									if (isCurrentStatus
											&& noticeMessages != null
											&& noticeMessages.size() > 0
											&& noticeMessages.size() < LIMIT_SIZE
											&& noticeMessageList != null) {
										// 消息时否可以加载更多
										noticeMessageList
												.setPullLoadEnable(false);
									}
								} else {
									// An existing adapter is handed the current list reference,
									// which the initial-load path may have replaced.
									if (DPNoticeMessageAdapter
											.getmNoticeMessageList() == null) {
										DPNoticeMessageAdapter
												.setmNoticeMessageList(new ArrayList<DPNoticeMessageModel>());
									}
									DPNoticeMessageAdapter.setmNoticeMessageList(noticeMessages);
									DPNoticeMessageAdapter.notifyDataSetChanged();
									// Load-more is disabled only on an initial load where the
									// server returned nothing and the database page was short,
									// meaning no older rows exist.
									if (isCurrentStatus && noticeMessages != null
											&& (noticeMessageResponse.getNoticeMessages() == null
													|| noticeMessageResponse.getNoticeMessages().isEmpty())
											&& noticeMessages.size() > 0
											&& noticeMessages.size() < LIMIT_SIZE
											&& noticeMessageList != null) {
										// 消息时否可以加载更多
										noticeMessageList.setPullLoadEnable(false);
									}
								}
							} else {
								// A rejected response still has to end the pull-to-refresh
								// animation on the refresh path.
								if (!isCurrentStatus) {
									if (noticeMessageList != null) {
										noticeMessageList.stopRefresh();
									}
								}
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
