/*
 * Shows either a message index or a pinyin-sorted contact list inside one layout, depending on
 * isMessage. The message index keeps the order entry at trueLists position 0 and the notice entry
 * at position 1, followed by chat entries sorted newest first. Those entries are read from the
 * local FinalDb table by firstSqlData and bornJsonAndSort, which also build the contacts JSON
 * passed to the host activity through OnDPMessageFragmentListener.loadBuyerMessage.
 * showIndexMessage merges a fetched list into trueLists, persists it, and either restarts polling
 * or schedules the next loopHandler tick 30 seconds later. Contacts are requested with
 * loadMyclientInfo and displayed by ShowMyClients, ShowApplyClient and filterData. Login state
 * comes from the shared-preference keys "owner" and "token".
 */
package com.dravelia.buyer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.login.DPLoginActivity;
import com.dravelia.buyer.activity.login.DPRegeditActivity;
import com.dravelia.buyer.activity.message.DPAddContactActivity;
import com.dravelia.buyer.activity.message.DPChatMessageActivity;
import com.dravelia.buyer.activity.message.DPContactDetailActivity;
import com.dravelia.buyer.activity.message.DPNoticeMessageActivity;
import com.dravelia.buyer.activity.message.DPOrderMessageActivity;
import com.dravelia.buyer.activity.message.DPVerifyMessageActivity;
import com.dravelia.buyer.adapter.DPMessageIndexAdapter;
import com.dravelia.buyer.adapter.DPSortAdapter;
import com.dravelia.buyer.datamodel.DPMessageIndex;
import com.dravelia.buyer.datamodel.DPSupplierModel;
import com.dravelia.buyer.finaltool.db.FinalDb;
import com.dravelia.buyer.util.DPDatabase;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPPinYin;
import com.dravelia.buyer.util.DPPinyinComparator;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.views.DPClearEditText;
import com.dravelia.buyer.views.DPSideBar;
import com.dravelia.buyer.views.DPXListView;
import com.dravelia.buyer.views.DPXListView.IXListViewListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the item click and long-click listener for messageListView; onItemClick
 * and onItemLongClick below handle message rows only, while contact rows get their own anonymous
 * listeners.
 */
public class DPMessageFragment extends Fragment implements OnItemClickListener,
		OnItemLongClickListener {
	
	private static final String TAG = DPMessageFragment.class.getSimpleName();
	
	/**
	 * Root of the contact view (side bar, filter box, contact list, apply header); it is set to
	 * GONE whenever the message view is shown.
	 */
	private LinearLayout supplierAllLayout = null;
	private DPXListView messageListView = null;
	/**
	 * Assigned only in queryDateBaseAndQueryNet. firstSqlData, bornJsonAndSort, showIndexMessage,
	 * ReadDB and the click handlers dereference it, so that method must have run before any of
	 * them.
	 */
	private FinalDb finalDb =null;
	RelativeLayout headlayout;
	View headview;

	/**
	 * Letter index bar beside the contact list; ShowMyClients binds it so a touched letter scrolls
	 * sortListView to that letter's first row.
	 */
	private DPSideBar DPSideBar;

	private DPClearEditText mDPClearEditText;
	/**
	 * Rebuilt on every ShowMyClients or ReadDB call; filterData pushes filtered rows into it
	 * through updateListView.
	 */
	private DPSortAdapter adapter;
	private DPPinyinComparator pinyinComparator;
	/**
	 * Full contact list after filledData and the pinyin sort; contact-row click positions index
	 * into it when no filter result is in effect.
	 */
	private ArrayList<DPSupplierModel> sourceDateList;
	/**
	 * 筛选结果
	 */
	private ArrayList<DPSupplierModel> sourceDateListForFilterResult;
	private ListView sortListView;
	/**
	 * Badge image and count text on the apply header, driven by ShowApplyClient and hidden when
	 * the header is clicked.
	 */
	private ImageView pop_bg;
	private TextView pop_msg;
	/**
	 * Placeholder shown instead of showContactList; its drawable changes between the no-login,
	 * empty-list and no-result images.
	 */
	private ImageView emptyImage;
	/**
	 * 有联系人的列表
	 */
	private FrameLayout showContactList;
	/**
	 * 显示的是否是信息界面
	 */
	private boolean isMessage = true;
	/**
	 * Reports which view was last selected; showMessageView sets it to true and getSupplierInfo
	 * sets it to false.
	 */
	public boolean isMessage() {
		return isMessage;
	}

	/**
	 * Changes only the flag; no view visibility or polling state is touched here.
	 */
	public void setMessage(boolean isMessage) {
		this.isMessage = isMessage;
	}
	/**
	 * 聊天联系人的userId与更新时间
	 */
	private JSONArray contacts;
	/**
	 * Positions 0 and 1 are the fixed order and notice rows, and positions 2 and up are chat rows.
	 * showIndexMessage, onActivityResult and the click handlers address rows by these fixed
	 * positions.
	 */
	private ArrayList<DPMessageIndex> trueLists;
	private DPMessageIndexAdapter messageAdapter;

	/**
	 * The host activity, set in onAttach; every network request goes through it.
	 */
	private OnDPMessageFragmentListener mListener;
	public interface OnDPMessageFragmentListener {
		/**
		 * @param access_token
		 * @param updatetime
		 */
		public void loadMyclientInfo(String access_token, String updatetime);
		/**
		 * @param access_token
		 * @param nowMessage
		 * @param updatetime
		 * @param contacts
		 * @param isLoop
		 * @param isPull
		 */
		public void loadBuyerMessage(String access_token, String nowMessage,
				String updatetime, String contacts, boolean isLoop, boolean isPull);
	}

	//循环更新消息
	private Handler loopHandler = null;
	//消息轮询常量
	private static final int LOOP_MESSAGE = 10001;
	//登录常量ID
	private static final int START_LOGIN = 10002;
	//注册
	private static final int START_REGEDIT = 10003;
	
	//用于未登录时的提醒
	private View defaultViewForNoLoginV;
	//没有登录时前往注册或登陆
	private TextView gotoRegisterTv,gotoLoginTV;
	
	//是否开启消息轮询
	private boolean isStartLoop = true;
	//从保存状态恢复时跳过一次网络查询
	private boolean isSupply = false;
	
	/**
	 * Set to true by onActivityResult on every return and cleared by filterData. While it is true,
	 * a contact-row click ignores sourceDateListForFilterResult.
	 */
	private boolean isFirstTimeFromApplyList = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance sets isSupply, so the first queryDateBaseAndQueryNet after the
		// restore shows database rows without sending a request.
		if (savedInstanceState != null) {
			isSupply = true;
		}
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnDPMessageFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnMyClientFragmentListener");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_contact_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!isMessage) {
			if (DPSharedPreferences.getInstance(getActivity())
					.getStringDefaultValue("token") == null
					|| "".equals(DPSharedPreferences.getInstance(getActivity())
							.getStringDefaultValue("token").trim())) {
				Intent loginIntent = new Intent(getActivity(),
						DPLoginActivity.class);
				loginIntent.putExtra("method", "needLoginActivity");
				this.startActivityForResult(loginIntent, 5);
				return false;
			} else {
				if (item.getItemId() == R.id.search_contact) {
					mDPClearEditText.setText("");
					startActivity(new Intent(getActivity(),
							DPAddContactActivity.class));
					return true;
				}
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DPLog.d(TAG, "onCreateView");
		View view = inflater
				.inflate(R.layout.fragment_supplier, container, false);
		supplierAllLayout = (LinearLayout) view
				.findViewById(R.id.supplier_all_layout);

		DPSideBar = (DPSideBar)supplierAllLayout.findViewById(R.id.sidrbar);
		dialog = (TextView)supplierAllLayout. findViewById(R.id.dialog);
		// The side bar is given the dialog TextView, presumably to show the touched letter.
		DPSideBar.setTextView(dialog);
		sortListView = (ListView)supplierAllLayout. findViewById(R.id.country_lvcountry);
		emptyImage = (ImageView)supplierAllLayout. findViewById(R.id.empty);
		emptyImage.setVisibility(View.GONE);
		showContactList = (FrameLayout) supplierAllLayout
				.findViewById(R.id.show_contact_list_all);
		headview = (RelativeLayout) supplierAllLayout
				.findViewById(R.id.include_apply_new_contact);
		headlayout = (RelativeLayout) headview
				.findViewById(R.id.client_headview_layout);
		// Hides the badge and opens the verify-message screen with request code 20005. ReadDB, if
		// called, replaces this listener with one that clears the filter text instead of hiding
		// the badge.
		headlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_bg.setVisibility(View.GONE);
				pop_msg.setVisibility(View.GONE);
				Intent VerifyIntent = new Intent(getActivity(),
						DPVerifyMessageActivity.class);
				startActivityForResult(VerifyIntent, 20005);
			}
		});

		pop_bg = (ImageView) headview.findViewById(R.id.client_headview_paopao);
		pop_msg = (TextView) headview.findViewById(R.id.client_headview_ppnum);

		mDPClearEditText = (DPClearEditText)supplierAllLayout. findViewById(R.id.filter_edit);
		pinyinComparator = new DPPinyinComparator();
		messageListView = (DPXListView) view.findViewById(R.id.fragment_messagelist);
		trueLists = new ArrayList<DPMessageIndex>();
		//初始化定时更新消息类
		loopHandler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what == LOOP_MESSAGE && isStartLoop){
					if (mListener != null) {
						// Passing false only rebuilds contacts from the database; trueLists is not
						// modified during a poll.
						bornJsonAndSort(false);
						// An empty contacts array is sent as null rather than "[]"; the same
						// choice is made in onRefresh and queryDateBaseAndQueryNet.
						if((contacts!=null)&&(contacts.length()!=0)){
							// The arguments are the token, the current formatted time, and the
							// stored since-time under the per-owner key owner + "indexupdatetime"
							// (owner "u7" gives key "u7indexupdatetime"). The last two flags are
							// isLoop true and isPull false.
							mListener.loadBuyerMessage(
									DPSharedPreferences.getInstance(
											getActivity()).getStringDefaultValue(
											"token"), 
											DPResourceUtil.getDateFormatString(new Date()),
											DPSharedPreferences.getInstance(
													getActivity()).getStringDefaultValue(
													DPSharedPreferences.getInstance(getActivity())
															.getStringDefaultValue("owner") + "indexupdatetime"),
									contacts.toString(),true,false);
						}else{
							mListener.loadBuyerMessage(
									DPSharedPreferences.getInstance(
											getActivity()).getStringDefaultValue(
											"token"), 
											DPResourceUtil.getDateFormatString(new Date()),
											DPSharedPreferences.getInstance(
													getActivity()).getStringDefaultValue(
													DPSharedPreferences.getInstance(getActivity())
															.getStringDefaultValue("owner") + "indexupdatetime"),
									null,true,false);
						}
					}
				}
			}
		};

		defaultViewForNoLoginV = view.findViewById(R.id.fragment_message_no_login_default);
		gotoRegisterTv = (TextView)view.findViewById(R.id.fragment_message_no_login_register_tv);
		gotoLoginTV = (TextView)view.findViewById(R.id.fragment_message_no_login_login_tv);

		// START_REGEDIT and START_LOGIN both lead back to showMessageView in onActivityResult, but
		// only on RESULT_OK.
		gotoRegisterTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),DPRegeditActivity.class);
				startActivityForResult(intent, START_REGEDIT);
			}
		});

		gotoLoginTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),DPLoginActivity.class);
				intent.putExtra("method", "fragment_message");
				startActivityForResult(intent, START_LOGIN);
			}
		});

		//首次进入判断一下是否显示信息列表
		showMessageView();
		
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//界面不可见时停止轮询
		if(isUserIdAndTokenValid()&&loopHandler!= null){
			loopHandler.removeMessages(LOOP_MESSAGE);
			isStartLoop = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//获取界面焦点时，重新开启定时循环
		if(isUserIdAndTokenValid()&&!isStartLoop&&loopHandler!= null&&isMessage){
			
			setHasOptionsMenu(false);
			
			// Removing the pending tick before sending a new one keeps at most one LOOP_MESSAGE
			// queued, so polls do not double up.
			loopHandler.removeMessages(LOOP_MESSAGE);
			isStartLoop = true;
			loopHandler.sendEmptyMessage(LOOP_MESSAGE);
		}
	}

	/**
	 * 判断是否显示信息Layout
	 */
	public void showMessageView() {
		isMessage = true;
		if(isUserIdAndTokenValid()){
			setHasOptionsMenu(false);
			
			isStartLoop = true;
			supplierAllLayout.setVisibility(View.GONE);
			messageListView.setVisibility(View.VISIBLE);
			defaultViewForNoLoginV.setVisibility(View.GONE);

			// firstSqlData inserts at indexes 0 and 1 and then appends, so any rows left from an
			// earlier load would be duplicated.
			if (trueLists != null && trueLists.size() > 0) {
				trueLists.clear();
			}
			
			queryDateBaseAndQueryNet();
			
			// The adapter is built after the query, so it starts from whatever firstSqlData placed
			// in trueLists.
			messageAdapter = new DPMessageIndexAdapter(getActivity(), trueLists);
			messageListView.setAdapter(messageAdapter);
			messageListView.setPullLoadEnable(false);
			messageListView.setRefreshTime(DPResourceUtil.getDateFormatString(new Date())); 
			messageListView.setOnItemClickListener(this);
			messageListView.setOnItemLongClickListener(this);
			messageListView.setXListViewListener(new IXListViewListener() {

				@Override
				public void onRefresh() {
					if (loopHandler != null) {
						loopHandler.removeMessages(LOOP_MESSAGE);
						isStartLoop = false;
					}
					bornJsonAndSort(false);
					if ((contacts != null) && (contacts.length() != 0)) {
						mListener.loadBuyerMessage(DPSharedPreferences
								.getInstance(getActivity()).getStringDefaultValue(
										"token"), DPResourceUtil.getDateFormatString(new Date()),DPSharedPreferences
								.getInstance(getActivity())
								.getStringDefaultValue(
										DPSharedPreferences.getInstance(getActivity())
												.getStringDefaultValue("owner")
												+ "indexupdatetime"),
												contacts.toString(), true, true);
					} else {
						mListener.loadBuyerMessage(DPSharedPreferences
								.getInstance(getActivity()).getStringDefaultValue(
										"token"), DPResourceUtil.getDateFormatString(new Date()),DPSharedPreferences
								.getInstance(getActivity())
								.getStringDefaultValue(
										DPSharedPreferences.getInstance(getActivity())
												.getStringDefaultValue("owner") + "indexupdatetime"),
												null, true, true);
					}
				}

				// Left empty because pull-to-load is disabled just above.
				@Override
				public void onLoadMore() {

				}
			});
		}else{
			defaultViewForNoLoginV.setVisibility(View.VISIBLE);
			supplierAllLayout.setVisibility(View.GONE);
			messageListView.setVisibility(View.GONE);
		}
	}
	/**
	 * 1,当数据库读取数据时，先查询数据库，然后再根据状态判断是否网络查询
	 */
	private void queryDateBaseAndQueryNet() {
		// 首先读出数据库中的东西
		if(getActivity() != null){
			finalDb = DPDatabase.getInstance(getActivity());
			if (DPHttpUtils.isNet(getActivity())) {
				// 有网络连接,进行网络查询
				firstSqlData();
				
				/* 进入消息界面后更新消息 */
				// 更新Index

				if (DPSharedPreferences.getInstance(getActivity())
						.getStringDefaultValue(
								DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue(
										"owner")
								+ "indexupdatetime") != null
						&& !DPSharedPreferences.getInstance(getActivity())
								.getStringDefaultValue(
										DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue(
												"owner")
												+ "indexupdatetime").equals("")) {
					if(!isSupply){
						if ((contacts != null) && (contacts.length() != 0)) {
							mListener
							.loadBuyerMessage(
									DPSharedPreferences.getInstance(
											getActivity()).getStringDefaultValue(
											"token"), 
											DPResourceUtil.getDateFormatString(new Date()),
											DPSharedPreferences.getInstance(
													getActivity())
													.getStringDefaultValue(
															DPSharedPreferences
															.getInstance(
																	getActivity())
																	.getStringDefaultValue("owner")
																	+ "indexupdatetime"), contacts
																	.toString(), false,false);
						} else {
							mListener
							.loadBuyerMessage(
									DPSharedPreferences.getInstance(
											getActivity()).getStringDefaultValue(
											"token"), 
											DPResourceUtil.getDateFormatString(new Date()),
											DPSharedPreferences.getInstance(
													getActivity())
													.getStringDefaultValue(
															DPSharedPreferences
															.getInstance(
																	getActivity())
																	.getStringDefaultValue("owner")
																	+ "indexupdatetime"),
																	null, false,false);
						}
					}
					// Cleared after one skipped request, so only the first query following a
					// restore is local-only.
					isSupply = false;
				} else {
					if(!isSupply){
						if ((contacts != null) && (contacts.length() != 0)) {
							mListener
							.loadBuyerMessage(
									DPSharedPreferences.getInstance(
											getActivity()).getStringDefaultValue(
											"token"), 
											DPResourceUtil.getDateFormatString(new Date()),
									"1970-01-01 00:00:00", contacts
											.toString(), false,false);
						} else {
							mListener.loadBuyerMessage(
									DPSharedPreferences.getInstance(
											getActivity()).getStringDefaultValue(
											"token"), 
											DPResourceUtil.getDateFormatString(new Date()),
									"1970-01-01 00:00:00", null, false,false);
						}
					}
					isSupply = false;
				}
			} else {
				firstSqlData();
			}
		}
	}

	/**
	 * 3.判断userId和token是否存在
	 */
	private boolean isUserIdAndTokenValid(){
		// Returns true only when both owner and token are non-empty after trimming. The &&
		// short-circuits, so the token is read only when the owner is present.
		return !DPSharedPreferences.getInstance(getActivity())
				.getStringDefaultValue("owner").trim().equals("") &&
				!DPSharedPreferences.getInstance(getActivity())
						.getStringDefaultValue("token").trim().equals("");
	}
	/**
	 * 4.读取数据库中的信息数据
	 */
	private void firstSqlData() {
		DPMessageIndex dataOrderMessage = finalDb.findById(
				DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue(
						"owner"), DPMessageIndex.class);
		if (dataOrderMessage != null) {
			trueLists.add(0, dataOrderMessage);
		} else {
			if (DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue(
					"owner") == null
					|| DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("owner").equals("")) {

			} else {
				DPLog.d(TAG, "the owner="+DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue(
						"owner"));
				DPMessageIndex orderMessage = new DPMessageIndex();
				orderMessage.setId(DPSharedPreferences.getInstance(getActivity())
						.getStringDefaultValue("owner"));
				orderMessage
						.setShowType(0);
				orderMessage
						.setUserName(DPResourceUtil.getString(getActivity(),
								R.string.message_order_name));
				orderMessage.setLastMessageContent("");
				orderMessage.setNewMessageCount(0);
				orderMessage.setOwnId(DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("owner"));
				orderMessage.setLastMessageTime(new Date());
				// Saving the default row means the next findById returns it, so it is created only
				// once per owner.
				finalDb.save(orderMessage);
				trueLists.add(0, orderMessage);
			}

		}
		DPMessageIndex dataNoticeMessage = finalDb.findById(
				DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue(
						"owner")
						+ "1", DPMessageIndex.class);
		if (dataNoticeMessage != null) {
			trueLists.add(1, dataNoticeMessage);
		} else {
			if (DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue(
					"owner") == null
					|| DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("owner").equals("")) {

			} else {
				DPMessageIndex noticeMessage = new DPMessageIndex();
				noticeMessage.setId(DPSharedPreferences.getInstance(getActivity())
						.getStringDefaultValue("owner")
						+ "1");
				noticeMessage
						.setShowType(1);
				noticeMessage.setUserName(DPResourceUtil.getString(getActivity(),
						R.string.message_notice_name));
				noticeMessage.setLastMessageContent("");
				noticeMessage.setNewMessageCount(0);
				noticeMessage.setLastMessageTime(new Date());
				noticeMessage.setOwnId(DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("owner"));
				finalDb.save(noticeMessage);
				trueLists.add(1, noticeMessage);
			}
		}
		bornJsonAndSort(true);
	}

	/**
	 * 5.根据列表读到的产商数据库信息，生成contacts，同时进行时间排序
	 */
	private void bornJsonAndSort(boolean isSort) {
		// For owner "u7", this builds " ownId = 'u7' and  id  <> 'u7' and  id  <> 'u71'";
		// sqlLiteral quotes each value.
		String whereChat = " ownId = "
				+ sqlLiteral(DPSharedPreferences.getInstance(getActivity())
				.getStringDefaultValue("owner")) + " and  id  <> "
				+ sqlLiteral(DPSharedPreferences.getInstance(getActivity())
						.getStringDefaultValue("owner"))
				+ " and  id  <> "
				+ sqlLiteral(DPSharedPreferences.getInstance(getActivity())
						.getStringDefaultValue("owner") + "1");

		ArrayList<DPMessageIndex> tempList = (ArrayList) finalDb
				.findAllByWhere(DPMessageIndex.class, whereChat);

		if (tempList != null && tempList.size() > 0) {
			contacts = new JSONArray();
			for (int index = 0; index < tempList.size(); index++) {
				DPMessageIndex temp = tempList.get(index);
				try {
					JSONObject item = new JSONObject();
					item.put("userId", temp.getUserId());
					item.put("updateTime", DPResourceUtil.getDateFormatString(temp.getUpdateTime()));
					contacts.put(item);
				} catch (JSONException e) {
					DPLog.e(TAG, e.toString());
				}
			}
			if (isSort) {
				sortIndexMessage(tempList);
				trueLists.addAll(tempList);
			}
		}
	}

	/**
	 * 6.对DPMessageIndex实现一个按照Date进行的成员变量的比较方法
	 */
	private void sortIndexMessage(List<DPMessageIndex> messageIndexs) {
		Collections.sort(messageIndexs, new Comparator<DPMessageIndex>() {
			@Override
			public int compare(DPMessageIndex object1, DPMessageIndex object2) {
				if (object1.getLastMessageTime() == null) {
					object1.setLastMessageTime(new Date(0));
				}
				if (object2.getLastMessageTime() == null) {
					object2.setLastMessageTime(new Date(0));
				}
				// Uses explicit comparisons instead of subtracting the two longs, so a large gap
				// cannot overflow when narrowed to int.
				return object1.getLastMessageTime().getTime() > object2
						.getLastMessageTime().getTime() ? -1 : object1
						.getLastMessageTime().getTime() < object2
						.getLastMessageTime().getTime() ? 1 : 0;
			}
		});
	}

	/**
	 * 7.显示刷新数据
	 */
	public void showIndexMessage(ArrayList<DPMessageIndex> netList,
			boolean isReStart) {
		if (netList != null && netList.size() > 0) {
			if (netList.get(0) != null
					&& netList.get(0).getNewMessageCount() > 0) {
				// 处理消息数目
				if (trueLists != null && trueLists.size() > 1) {
					DPMessageIndex firstMessage = trueLists.get(0);
					int newMessageCount = firstMessage.getNewMessageCount();
					firstMessage.setNewMessageCount(netList.get(0)
							.getNewMessageCount() + newMessageCount);
					// 处理消息总结
					firstMessage.setLastMessageContent(netList.get(0)
							.getLastMessageContent());
					// 处理消息时间
					firstMessage.setLastMessageTime(netList.get(0)
							.getLastMessageTime());
					// 改变值
					trueLists.set(0, firstMessage);
					finalDb.update(firstMessage);
				}
			}
			// Reading index 1 assumes netList carries both fixed entries whenever it is non-empty.
			if (netList.get(1) != null
					&& netList.get(1).getNewMessageCount() > 0) {
				// 处理消息数目
				if (trueLists != null && trueLists.size() >= 2) {
					DPMessageIndex firstMessage = trueLists.get(1);
					int newMessageCount = firstMessage.getNewMessageCount();
					firstMessage.setNewMessageCount(netList.get(1)
							.getNewMessageCount() + newMessageCount);
					// 处理消息总结
					firstMessage.setLastMessageContent(netList.get(1)
							.getLastMessageContent());
					// 处理消息时间
					firstMessage.setLastMessageTime(netList.get(1)
							.getLastMessageTime());
					// 改变值
					trueLists.set(1, firstMessage);
					finalDb.update(firstMessage);
				}
			}
			if (trueLists != null) {
				// With only the two fixed rows present, each fetched chat entry receives ownId and
				// id = owner + userId and is appended and saved without matching or sorting.
				if (trueLists.size() == 2) {
					for (int num = 2; num < netList.size(); num++) {
						DPMessageIndex item = netList.get(num);
						item.setOwnId(DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("owner"));
						item.setId(DPSharedPreferences.getInstance(getActivity())
								.getStringDefaultValue("owner")
								+ item.getUserId());
						trueLists.add(item);
						finalDb.save(item);
					}
				} else if (trueLists.size() > 2) {
					ArrayList<DPMessageIndex> tempList = new ArrayList<DPMessageIndex>();

					for (int num = 2; num < netList.size(); num++) {
						// Each fetched entry is matched by id against existing chat rows. For
						// example, if trueLists has 5 rows and the fetched userId is "9", ids at
						// indexes 2, 3 and 4 are compared with owner + "9". A match updates the
						// row and breaks out of the loop. Reaching index 4 without a match queues
						// the entry as new.
						for (int trueNum = 2; trueNum < trueLists.size(); trueNum++) {
							if (trueLists.get(trueNum).getId()
									.equals(DPSharedPreferences.getInstance(
											getActivity())
											.getStringDefaultValue("owner")
											+ netList.get(num).getUserId())) {
								DPMessageIndex item = trueLists.get(trueNum);
								if (netList.get(num).getIcon() != null
										&& !netList.get(num).getIcon()
												.equals("")) {
									item.setIcon(netList.get(num).getIcon());
								}
								// 处理消息数目累加
								if (backId != null && !backId.equals("")) {
									if(backId.equals(item.getUserId())){
										item.setNewMessageCount(0);
										backId = null;
									}else{
										int newMessageCount = item
												.getNewMessageCount();
										item.setNewMessageCount(newMessageCount
												+ netList.get(num)
														.getNewMessageCount());
									}
								} else {
									int newMessageCount = item.getNewMessageCount();
									item.setNewMessageCount(newMessageCount+ netList.get(num).getNewMessageCount());
								}
								// 处理最后的消息和时间
								if (netList.get(num) != null) {
									if (netList.get(num).getLastMessageContent() != null) {
										item.setLastMessageContent(netList.get(
												num).getLastMessageContent());
									}
									if (netList.get(num).getLastMessageTime() != null) {
										item.setLastMessageTime(netList.get(num)
												.getLastMessageTime());
									}
									if (netList.get(num).getUpdateTime() != null) {
										item.setUpdateTime(netList.get(num)
												.getUpdateTime());
									}
									trueLists.set(trueNum, item);
									finalDb.update(item);
								}
								break;
							}
							// This check runs after the match test, so a match at the last index
							// breaks out before it is reached and is never queued as new.
							if (trueNum == trueLists.size() - 1) {
								DPMessageIndex addItem = netList.get(num);
								addItem.setId(DPSharedPreferences.getInstance(
										getActivity()).getStringDefaultValue(
												"owner")
										+ addItem.getUserId());
								tempList.add(addItem);
								// The new row is saved only if its id is not already stored, so a
								// repeated fetch does not insert a duplicate database row.
								if (finalDb.findById(addItem.getId(),
										DPMessageIndex.class) == null) {
									addItem.setOwnId(DPSharedPreferences.getInstance(
											getActivity()).getStringDefaultValue(
													"owner"));
									finalDb.save(addItem);
								}
							}
						}
					}
					// Cleared after the pass even if no row consumed it, so it affects only this
					// one merge.
					backId = null;
					if (tempList.size() > 0) {
						trueLists.addAll(tempList);
						// The two fixed rows stay in front, and only the chat part is re-sorted.
						// For example, [order, notice, A@100, B@300] gives [order, notice, B@300,
						// A@100]. Sorting the subList sorts the clone's backing storage in place
						// before the rows are copied back.
						ArrayList<DPMessageIndex> cloneIndex = (ArrayList<DPMessageIndex>) trueLists
								.clone();
						trueLists.clear();
						List<DPMessageIndex> beforeMessage = cloneIndex
								.subList(0, 2);
						List<DPMessageIndex> ChatMessage = cloneIndex.subList(2,
								cloneIndex.size());
						sortIndexMessage(ChatMessage);
						trueLists.addAll(beforeMessage);
						trueLists.addAll(ChatMessage);
					}
				}
				messageAdapter.setmMessageList(trueLists);
				messageAdapter.notifyDataSetChanged();
			}
		}
		if(isReStart){
			//设置刷新时间及关闭刷新
			if (loopHandler != null) {
				if(messageListView!=null){
					messageListView.stopRefresh();
					// The refresh label shows the stored per-owner index time rather than the
					// current time.
					messageListView.setRefreshTime(DPSharedPreferences
							.getInstance(getActivity())
							.getStringDefaultValue(
									DPSharedPreferences
											.getInstance(getActivity())
											.getStringDefaultValue("owner")
							+ "indexupdatetime"));
				}
				
				//开启循环
				if (isMessage) {
					
					setHasOptionsMenu(false);
					
					loopHandler.removeMessages(LOOP_MESSAGE);
					isStartLoop = true;
					loopHandler.sendEmptyMessage(LOOP_MESSAGE);
				}
			}
		}else{
			// This is the only delayed schedule in the file, so polling continues only while
			// responses come back through this branch with the loop still enabled.
			if (isStartLoop) {
				loopHandler.removeMessages(LOOP_MESSAGE);
				loopHandler.sendEmptyMessageDelayed(LOOP_MESSAGE,
						30000L);
			}
		}
	}

	/**
	 * The "userid" extra returned from the chat screen (request code 20015); it is consumed by the
	 * next showIndexMessage merge.
	 */
	private String backId;

	/**
	 * 将字符串转换为SQL字符串字面量
	 */
	private static String sqlLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		int itemViewType = ((Adapter) parent.getAdapter())
				.getItemViewType(position);
		if (itemViewType == 2) {
			final int finalPostion = position;
			DPUIUtils.getInstance().showSelectItemDialog(getActivity(),
					getActivity().getResources().getStringArray(R.array.chat_long_edit), 0,
					new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							String string = (String) ((Adapter) arg0.getAdapter())
									.getItem(arg2);
							// Only the option whose label equals this text deletes a row. The row
							// is removed from the database and from trueLists before the adapter
							// is refreshed.
							if(string.equals("删除")){
								if(messageListView.getHeaderViewsCount()>0){
									finalDb.delete(trueLists.get(finalPostion - messageListView.getHeaderViewsCount()));
									trueLists.remove(finalPostion-messageListView.getHeaderViewsCount());
								}else{
									finalDb.delete(trueLists.get(finalPostion));
									trueLists.remove(finalPostion);
								}
								
								
								
								messageAdapter.setmMessageList(trueLists);
								messageAdapter.notifyDataSetChanged();
							}
						}

					}, false);
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!DPHttpUtils.isNet(getActivity())) {
			DPUIUtils
			.getInstance()
			.showToast(getActivity(),
					R.string.yournethasproblem_pleasecheck_the_net);
			return;
		}
		if (DPHttpUtils.isNet(getActivity())) {
			if (((Adapter) parent.getAdapter()).getItemViewType(position) == 0) {
				Intent orderMessage = new Intent(getActivity(),
						DPOrderMessageActivity.class);
				DPMessageIndex clickItem = (DPMessageIndex) ((Adapter) parent
						.getAdapter()).getItem(position);
				if (clickItem.getNewMessageCount() > 0) {
					orderMessage.putExtra("newcount",
							clickItem.getNewMessageCount());
					DPMessageIndex orderItem = finalDb.findById(
							DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue(
									"owner"), DPMessageIndex.class);
					orderItem.setNewMessageCount(0);
					finalDb.update(orderItem, "id = "
							+ sqlLiteral(DPSharedPreferences.getInstance(getActivity())
									.getStringDefaultValue("owner")));
				} else {
					orderMessage.putExtra("newcount", 0);
				}
				this.startActivityForResult(orderMessage, 20014);
			} else if (((Adapter) parent.getAdapter()).getItemViewType(position) == 1) {
				Intent noticeMessage = new Intent(getActivity(),
						DPNoticeMessageActivity.class);
				DPMessageIndex clickItem = (DPMessageIndex) ((Adapter) parent
						.getAdapter()).getItem(position);
				if (clickItem.getNewMessageCount() > 0) {
					noticeMessage.putExtra("newcount",
							clickItem.getNewMessageCount());
					DPMessageIndex noticeItem = finalDb
							.findById(DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("owner")
									+ "1", DPMessageIndex.class);
					noticeItem.setNewMessageCount(0);
					finalDb.update(noticeItem, "id = "
							+ sqlLiteral(DPSharedPreferences.getInstance(getActivity())
									.getStringDefaultValue("owner") + "1"));
				} else {
					noticeMessage.putExtra("newcount", 0);
				}
				this.startActivityForResult(noticeMessage, 20013);
			} else {
				Intent chatMessage = new Intent(getActivity(),
						DPChatMessageActivity.class);
				DPMessageIndex clickItem = (DPMessageIndex) ((Adapter) parent
						.getAdapter()).getItem(position);
				// A chat row without an item or userId shows a toast and opens nothing.
				if(clickItem==null){
					DPUIUtils
					.getInstance()
					.showToast(getActivity(),
							R.string.client_user_name_id);
					return;
				}else if(clickItem.getUserId()==null){
					DPUIUtils
					.getInstance()
					.showToast(getActivity(),
							R.string.client_user_name_id);
					return;
				}
				// The count is reset in the database and in trueLists before opening the chat. The
				// header offset is applied exactly as in onItemLongClick.
				if (clickItem.getNewMessageCount() > 0) {
					clickItem.setNewMessageCount(0);
					finalDb.update(clickItem, "id = " + sqlLiteral(clickItem.getId()));
					if(messageListView.getHeaderViewsCount()>0){
						trueLists.set(position - messageListView.getHeaderViewsCount(), clickItem);
					}else{
						trueLists.set(position, clickItem);
					}
					messageAdapter.setmMessageList(trueLists);
					messageAdapter.notifyDataSetChanged();
				}
				chatMessage.putExtra("chatperson", clickItem);
				this.startActivityForResult(chatMessage, 20015);
			}
		} else {
			DPUIUtils
			.getInstance()
			.showToast(
					getActivity(),
					R.string.not_network);
		}
	}


	/**
	 * 获取产商子界面信息
	 * */
	public void getSupplierInfo() {
		
		isMessage = false;
		
		if(isUserIdAndTokenValid()){
			setHasOptionsMenu(true);
			
			if(loopHandler!= null){
				loopHandler.removeMessages(LOOP_MESSAGE);
				isStartLoop = false;
			}
			//联系人列表
			supplierAllLayout.setVisibility(View.VISIBLE);
			headview.setVisibility(View.VISIBLE);
			emptyImage.setVisibility(View.GONE);
			showContactList.setVisibility(View.VISIBLE);
			
			messageListView.setVisibility(View.GONE);
			defaultViewForNoLoginV.setVisibility(View.GONE);
			mListener.loadMyclientInfo(DPSharedPreferences.getInstance(
					getActivity()).getStringDefaultValue("token"),DPResourceUtil.getDateFormatString(new Date(0)));
		}else{
			supplierAllLayout.setVisibility(View.VISIBLE);
			headview.setVisibility(View.GONE);
			emptyImage.setVisibility(View.VISIBLE);
			showContactList.setVisibility(View.GONE);
			
			emptyImage.setImageResource(R.drawable.default_contact_list_no_login);
			
			messageListView.setVisibility(View.GONE);
			defaultViewForNoLoginV.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the contact list from every stored supplier row instead of a fetched list. It
	 * installs a new adapter, a header click, a row click and a filter watcher. It relies on
	 * finalDb having been assigned.
	 */
	private void ReadDB() {
		List<DPSupplierModel> all = finalDb.findAll(DPSupplierModel.class);
		sourceDateList = filledData((ArrayList<DPSupplierModel>) all);
		Collections.sort(sourceDateList, pinyinComparator);
		adapter = new DPSortAdapter(getActivity().getApplicationContext(),
				sourceDateList);
		sortListView.setAdapter(adapter);
		headlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent VerifyIntent = new Intent(getActivity(),
						DPVerifyMessageActivity.class);

				mDPClearEditText.setText("");
				startActivityForResult(VerifyIntent, 20005);
			}
		});

		sortListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (!DPHttpUtils.isNet(getActivity())) {
					DPUIUtils
					.getInstance()
					.showToast(getActivity(),
							R.string.yournethasproblem_pleasecheck_the_net);
					return;
				}
				if (getActivity() != null)
					DPUIUtils.getInstance().hideSoftInput(getActivity());
				Intent clientInfoIntent = new Intent(getActivity(),
						DPContactDetailActivity.class);
				// When a filter result exists, the adapter is showing that list, so the clicked
				// position indexes it rather than the full list.
				if (sourceDateListForFilterResult != null
						&& !sourceDateListForFilterResult.isEmpty()) {
					clientInfoIntent.putExtra("id",
							sourceDateListForFilterResult.get(arg2)
									.getUserId()
							);
				} else {
					if (sourceDateList != null) {

						clientInfoIntent.putExtra("id",
								sourceDateList.get(arg2).getUserId()
						);
					}
				}
				mDPClearEditText.setText("");
				startActivity(clientInfoIntent);
			}
		});

		// 根据输入框输入值的改变来过滤搜索
		mDPClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
	}

	/**
	 * The count arrives as a string. "0" makes the badge INVISIBLE, which keeps its layout space;
	 * any other value is shown as text. The header is made visible first if it was gone.
	 */
	public void ShowApplyClient(String length) {
		if (headview != null && headview.getVisibility() == View.GONE) {
			headview.setVisibility(View.VISIBLE);
		}

		if (!length.equals("0")) {
			pop_bg.setVisibility(View.VISIBLE);
			pop_msg.setVisibility(View.VISIBLE);
			pop_msg.setText(String.valueOf(length));
		} else {
			pop_bg.setVisibility(View.INVISIBLE);
			pop_msg.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A non-empty list replaces sourceDateList with sorted copies, installs a new adapter and row
	 * click, and resets the filter result. A null or empty list shows the empty-contacts
	 * placeholder. The filter watcher is added in both cases.
	 */
	public void ShowMyClients(ArrayList<DPSupplierModel> clientSortlist) {
		if (clientSortlist != null && clientSortlist.size() > 0) {
			emptyImage.setVisibility(View.GONE);
			showContactList.setVisibility(View.VISIBLE);
			if (getActivity() != null) {
				DPSideBar.setOnTouchingLetterChangedListener(new DPSideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = adapter.getPositionForSection(s.charAt(0));
						if (position != -1) {
							sortListView.setSelection(position);
						}

					}
				});
				sourceDateList = filledData(clientSortlist);
				Collections.sort(sourceDateList, pinyinComparator);
				// 新的适配器显示完整列表，旧的筛选结果不再对应列表的行
				sourceDateListForFilterResult = null;
				adapter = new DPSortAdapter(getActivity()
						.getApplicationContext(), sourceDateList);
				sortListView.setAdapter(adapter);
				sortListView
						.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								if (!DPHttpUtils
										.isNet(getActivity())) {
									DPUIUtils
									.getInstance()
									.showToast(
											getActivity(),
											R.string.yournethasproblem_pleasecheck_the_net);
									return;
								}
								Intent clientInfoIntent = new Intent(
										getActivity(),
										DPContactDetailActivity.class);
								
								/**
								 * true:表示是从申请列表跳转而来
								 * false:表示是正常跳转而来
								 */
								if(isFirstTimeFromApplyList){
									sourceDateListForFilterResult = null;
								}else{
									isFirstTimeFromApplyList = false;
								}
								
								if (sourceDateListForFilterResult != null
										&& !sourceDateListForFilterResult
												.isEmpty()) {
									clientInfoIntent.putExtra("id",
											sourceDateListForFilterResult.get(
													position).getUserId());
								} else {
									if (sourceDateList != null) {
										clientInfoIntent.putExtra("id",
												sourceDateList.get(position).getUserId());
									}
								}
								// Request code 20003 makes onActivityResult clear and reload the
								// contact list.
								startActivityForResult(
										clientInfoIntent, 20003);
							}
						});
			}
		} else if (emptyImage != null) {
			emptyImage.setVisibility(View.VISIBLE);
			showContactList.setVisibility(View.GONE);
			emptyImage.setImageResource(R.drawable.default_contact_list);
		}

		// 根据输入框输入值的改变来过滤搜索
		mDPClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//用不到
			}

			@Override
			public void afterTextChanged(Editable s) {
				//用不到
			}

		});
	}

	@SuppressLint("DefaultLocale")
	private ArrayList<DPSupplierModel> filledData(ArrayList<DPSupplierModel> clientSortlist) {
		ArrayList<DPSupplierModel> mSortList = new ArrayList<DPSupplierModel>();
		if(clientSortlist==null){
			return mSortList;
		}
		for (int i = 0; i < clientSortlist.size(); i++) {
			DPSupplierModel client = new DPSupplierModel();
			client.setName(clientSortlist.get(i).getName());
			client.setRemarkName(clientSortlist.get(i).getRemarkName());
			client.setUserId(clientSortlist.get(i).getUserId());
			client.setIcon(clientSortlist.get(i).getIcon());

			// 汉字转换成拼音
			String pinyin = DPPinYin.getDPPinYin(clientSortlist.get(i).getName());
			String remarkpinyin = DPPinYin.getDPPinYin(clientSortlist.get(i).getRemarkName());

			if(clientSortlist.get(i).getRemarkName()!=null&&
					!clientSortlist.get(i).getRemarkName().equals("")){
				pinyin = remarkpinyin;
			}
			String sortString;
			// An empty pinyin yields an empty sortString, which matches neither pattern and falls
			// to "#".
			if (pinyin.length() == 0) {
				sortString = pinyin.substring(0, 0).toUpperCase();
			} else {
				sortString = pinyin.substring(0, 1).toUpperCase();
			}
			// Only A to Z keeps its own letter. For example, a pinyin starting "z" gives "Z",
			// while digits and any other character give "#".
			if (sortString.matches("[A-Z]")) {
				client.setSortLetters(sortString.toUpperCase());
			} else if (sortString.matches("[0-9]")) {
				client.setSortLetters("#");
			} else {
				client.setSortLetters("#");
			}
			mSortList.add(client);
		}
		return mSortList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	@SuppressLint("DefaultLocale")
	private void filterData(String filterStr) {
		if (TextUtils.isEmpty(filterStr) && (sourceDateList == null || sourceDateList.isEmpty())) {
			if (emptyImage != null) {
				showContactList.setVisibility(View.GONE);
				emptyImage.setImageResource(R.drawable.default_contact_list);
			}
		} else {

			if (sourceDateList != null && !sourceDateList.isEmpty()) {
				ArrayList<DPSupplierModel> filterDateList = new ArrayList<DPSupplierModel>();
				sourceDateListForFilterResult = new ArrayList<DPSupplierModel>();
				if (TextUtils.isEmpty(filterStr)) {
					// With an empty filter, this is the same list object as sourceDateList, so the
					// sort below reorders the full list itself.
					filterDateList = sourceDateList;
				} else {
					filterDateList.clear();
					for (DPSupplierModel client : sourceDateList) {
						String name = client.getName();
						String remarkname = client.getRemarkName();
						if (TextUtils.isEmpty(remarkname)) {
							if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1|| DPPinYin.getDPPinYin(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())) {
								filterDateList.add(client);
							}
						} else {
							if (remarkname.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1|| DPPinYin.getDPPinYin(remarkname).toUpperCase().startsWith(filterStr.toString().toUpperCase())) {
								filterDateList.add(client);
							}
						}
					}
				}
				// Row clicks read this list whenever it is non-empty, because the adapter now
				// shows exactly these rows.
				sourceDateListForFilterResult = filterDateList;
				// 筛选结果就是列表显示的行
				isFirstTimeFromApplyList = false;
				// 根据a-z进行排序
				Collections.sort(filterDateList, pinyinComparator);
				if (sourceDateListForFilterResult != null &&
						sourceDateListForFilterResult.size() > 0) {
					emptyImage.setVisibility(View.GONE);
					showContactList.setVisibility(View.VISIBLE);
					adapter.updateListView(filterDateList);
				}else{
					if (emptyImage != null) {
						emptyImage.setVisibility(View.VISIBLE);
						showContactList.setVisibility(View.GONE);
						emptyImage.setImageResource(R.drawable.default_goods_result);
					}
				}
			} else {
				// Filter text was entered but there are no contacts, so the no-result image is
				// shown.
				if (emptyImage != null) {
					emptyImage.setVisibility(View.VISIBLE);
					showContactList.setVisibility(View.GONE);
					emptyImage.setImageResource(R.drawable.default_goods_result);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Set on every return; ShowMyClients uses it to drop the filter result on the next click,
		// unless a filter typed after the return has replaced it.
		isFirstTimeFromApplyList = true;
		
		if (requestCode == 20003) {
			// After contact details close, the old rows are cleared at once so none remain visible
			// until loadMyclientInfo delivers the fresh list.
			if (sourceDateList != null)
				sourceDateList.clear();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			mListener.loadMyclientInfo(DPSharedPreferences.getInstance(
					getActivity()).getStringDefaultValue("token"), DPResourceUtil.getDateFormatString(new Date(0)));

		} else if (requestCode == 20005) {
			sourceDateListForFilterResult = null;
			mListener.loadMyclientInfo(DPSharedPreferences.getInstance(
					getActivity()).getStringDefaultValue("token"), DPResourceUtil.getDateFormatString(new Date(0)));
		} else if (requestCode == 20013) {// 通知信息查看后返回
			if (finalDb.findById(
					DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue(
							"owner")
							+ "1", DPMessageIndex.class) != null) {
				DPMessageIndex noticeItem = finalDb.findById(
						DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue(
								"owner")
								+ "1", DPMessageIndex.class);
				if (trueLists != null && trueLists.size() > 0) {
					if (trueLists.size() >= 2) {
						trueLists.get(1).setNewMessageCount(
								noticeItem.getNewMessageCount());
						messageAdapter.setmMessageList(trueLists);
						messageAdapter.notifyDataSetChanged();
					}
				}
			}
		} else if (requestCode == 20014) {// 订单信息查看后返回
			if (finalDb.findById(DPSharedPreferences.getInstance(getActivity())
					.getStringDefaultValue("owner"), DPMessageIndex.class) != null) {
				DPMessageIndex orderItem = finalDb.findById(DPSharedPreferences
						.getInstance(getActivity()).getStringDefaultValue(
								"owner"), DPMessageIndex.class);
				if (trueLists != null && trueLists.size() > 0) {
					if (trueLists.size() >= 2) {
						trueLists.get(0).setNewMessageCount(
								orderItem.getNewMessageCount());
						messageAdapter.setmMessageList(trueLists);
						messageAdapter.notifyDataSetChanged();
					}
				}
			}
		} else if (requestCode == 20015) {// 普通聊天信息查看后返回
			// trueLists must be empty before firstSqlData, which inserts at fixed indexes 0 and 1.
			if (trueLists != null && trueLists.size() > 0) {
				trueLists.clear();
			}
			if (data != null) {
				Bundle backBundle = data.getExtras();
				if (backBundle != null) {
					backId = backBundle.getString("userid");
				}
			}
			firstSqlData();
		} else if(requestCode == 6){
			if(!isMessage){
				sourceDateListForFilterResult = null;
				mListener.loadMyclientInfo(DPSharedPreferences.getInstance(
						getActivity()).getStringDefaultValue("token"), DPResourceUtil.getDateFormatString(new Date(0)));
			}else{
				queryDateBaseAndQueryNet();
			}
		} else if(requestCode == START_LOGIN){
			if(resultCode == Activity.RESULT_OK){
				showMessageView();
			}
		} else if(requestCode == START_REGEDIT){
			if(resultCode == Activity.RESULT_OK){
				showMessageView();
			}
		} else if(requestCode == 5){
			if(!isMessage){
				sourceDateListForFilterResult = null;
				mListener.loadMyclientInfo(DPSharedPreferences.getInstance(
						getActivity()).getStringDefaultValue("token"), DPResourceUtil.getDateFormatString(new Date(0)));
			}else{
				queryDateBaseAndQueryNet();
			}
		}
		// Clearing the text fires every registered TextWatcher, which runs filterData("") and
		// restores the unfiltered list.
		mDPClearEditText.setText("");
	}

	/**
	 * Letter overlay given to the side bar in onCreateView.
	 */
	private TextView dialog;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	

}
