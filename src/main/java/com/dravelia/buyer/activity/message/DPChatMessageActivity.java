/*
 * Runs a single buyer-to-seller chat screen. It shows the conversation, sends text and photo
 * messages, and polls the server for new ones. Each message is kept in three places that must stay
 * in step: the in-memory messageLists shown through messageAdapter, per-contact records in the
 * FinalDb store named "b" plus the contact id, and one DPMessageIndex row whose id is the owner id
 * followed by the contact id. onCreate fetches from the server once, or reads the database when
 * offline, and a successful fetch starts a Handler loop that calls receiveMessageMethod every 3
 * seconds. The last server update time is kept in shared preferences under the owner id plus
 * contact id, and every later poll sends it back.
 */
package com.dravelia.buyer.activity.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.adapter.DPFriendChatMsgAdapter;
import com.dravelia.buyer.datamodel.DPMessageChat;
import com.dravelia.buyer.datamodel.DPMessageChatModel;
import com.dravelia.buyer.datamodel.DPMessageIndex;
import com.dravelia.buyer.datamodel.DPUploadImageModel;
import com.dravelia.buyer.datarequest.DPChatMessageSendResponse;
import com.dravelia.buyer.datarequest.DPMessageChatResponse;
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
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.views.DPEditText;
import com.dravelia.buyer.views.DPXListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面
 */
@SuppressLint({ "HandlerLeak", "InlinedApi" })
public class DPChatMessageActivity extends DPParentActivity implements View.OnClickListener, View.OnTouchListener {

	private final static String TAG = DPChatMessageActivity.class.getSimpleName(); // debugTAG
	// onActivityResult tells an album pick from a camera shot by these two request codes.
	private final static int REQUEST_CODE_ALBUM = 10011; // 请求相册
	private final static int REQUEST_CODE_CAMERA = 10012; // 请求相机
	private final static int MESSAGE_CODE_RECODER = 10013; // 请求录音
	// What value of the Handler message that triggers one poll. It is queued with a delay after
	// each successful response, and onPause removes it.
	private final static int LOOP_MESSAGE = 10002;
	// Page size for every local query. The first database load and each pull-down read at most 15
	// stored messages.
	private final static int LIMIT_SIZE = 15;

	/** 聊天界面自由布局 */
	private FrameLayout moreLayout = null;
	/** 聊天界面编辑框布局区域 */
	private LinearLayout editLayout = null;
	/** 聊天界面主布局 */
	private ViewGroup mChatMainLayout = null;
	private RelativeLayout parentLayout = null;
	/** 聊天人的信息 */
	private DPMessageIndex chatPerson = null;
	/** 聊天内容加载视图 */
	private DPXListView mChatMsgListView;
	/** 聊天内容列表 */
	private ArrayList<DPMessageChatModel> messageLists;
	/** 聊天内容适配器 */
	private DPFriendChatMsgAdapter messageAdapter = null;

	/** 语音图标、键盘图标 */
	private ImageView mAudioImageView, mKeyboardImageView;
	/** 更多功能 */
	private ImageView mMoreFunctionImageView;
	/** 购物图片 */
	private ImageView mGoodsImageView;
	/** 相机图片 */
	private ImageView mCameraImageView;
	/** 相册图片 */
	private ImageView mAlbumImageView;
	/** 名片图片 */
	private ImageView mCardImageView;
	/** 发送语音信息 */
	private Button mSendAudioChatBtn;
	/** 发送文本信息 */
	private Button mSendTextChatBtn;
	/** 聊天信息框 */
	private DPEditText mChatMsgEdit;
	/** 控制键盘弹出和收缩 */
	private InputMethodManager mMethodManager;

	/** 相册路径 */
	private String mPicPath;

	/** 聊天内容查询最后的时间，初始值为0 */
	private long querylastTime = 0L;

	/** 是不是线程循环请求 */
	private boolean isStartLoop = true;

	/****** 录音开始 ********/
	/** 录音屏幕 **/
	private View mRecorderView;
	/** 录音提示 **/
	private TextView mSoundText;
	/** 声音路径 **/
	private String mAudioPath;
	/** 录制音频文件 **/
	private MediaRecorder mMediaRecorder;
	/** 时间控制器 **/
	private Timer mTimer;
	/****** 录音结束 ********/

	private String ownId = null;
	// Database handle for both the per-contact chat records and the DPMessageIndex rows. It is
	// assigned in onCreate before any query runs.
	private FinalDb finaldb;

	/** 是不是最开始发请求时 **/
	private boolean isFirst = true;
	/** 聊天好友的图片 **/
	private String userIcon = null;
	/** 名字 */
	private String userName;

	/** 循环方式 */
	private Handler loopHandler;

	// Order matters here: the chat person is validated, the layout is inflated, the list is
	// created, the first load is started, then the adapter and listeners are attached.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取聊天对象
		chatPerson = (DPMessageIndex) getIntent().getSerializableExtra("chatperson");
		// Without a chat person there is no contact id to build keys from, so a toast is shown and
		// the screen closes.
		if (chatPerson == null) {
			DPUIUtils.getInstance().showToast(this, R.string.client_user_name_id);
			finish();
			return;
		} else {
			// A missing user id also shows the toast and calls finish.
			if (chatPerson.getUserId() == null) {
				DPUIUtils.getInstance().showToast(this, R.string.client_user_name_id);
				finish();
				return;
			} else {
				// The same owner-plus-contact string is the DPMessageIndex id used throughout. For
				// example, owner "a" and contact "7" give "a7".
				chatPerson.setId(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner")
						+ chatPerson.getUserId());
			}
		}

		// 设置标题栏
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			if (chatPerson.getUserName() != null && !chatPerson.getUserName().equals("")) {
				getSupportActionBar().setTitle(chatPerson.getUserName());
			}
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}

		// setContentView must come before findView, because findView looks up every view in this
		// layout.
		setContentView(R.layout.friend_chat_list_layout);
		findView();

		// The list is created before any database read or server fetch, because both add to it.
		messageLists = new ArrayList<DPMessageChatModel>();

		// 初始化数据库
		finaldb = DPDatabase.getInstance(getApplicationContext());
		// ownId is reused in preference keys and in the ownerId condition of every SQL where
		// clause.
		ownId = DPSharedPreferences.getInstance(this).getStringDefaultValue("owner");

		// 有网络时请求服务器
		if (DPHttpUtils.isNet(this)) {

			// A non-empty value under owner id plus contact id means this conversation has synced
			// before, so only changes since that stored time are requested.
			if (DPSharedPreferences.getInstance(this).getStringDefaultValue(
					new StringBuilder(String.valueOf(ownId)).append(chatPerson.getUserId()).toString()) != null
					&& !DPSharedPreferences.getInstance(this)
							.getStringDefaultValue(new StringBuilder(String.valueOf(ownId)).append(chatPerson.getUserId()).toString())
							.equals("")) {
				// The request is sent only when judgeTokenIsNull returns true for the stored
				// token. Otherwise no fetch runs and the polling loop never starts.
				if (judgeTokenIsNull(this, DPSharedPreferences.getInstance(this).getStringDefaultValue("token"))) {
					// 按上次更新时间发送请求
					showLoadingProgress(this, R.string.dp_loading_tips);
					buyerMesaagesMethod(chatPerson.getUserId(), DPSharedPreferences.getInstance(this)
							.getStringDefaultValue(new StringBuilder(String.valueOf(ownId)).append(chatPerson.getUserId()).toString()),
							DPSharedPreferences.getInstance(this).getStringDefaultValue("token"),
							DPResourceUtil.getDateFormatString(new Date()));
				}
			} else {
				if (judgeTokenIsNull(this, DPSharedPreferences.getInstance(this).getStringDefaultValue("token"))) {
					// 第一次发送更新请求
					showLoadingProgress(this, R.string.dp_loading_tips);
					// On a first sync there is no stored time, so the start of the epoch is sent
					// to ask for the whole history.
					buyerMesaagesMethod(chatPerson.getUserId(), "1970-01-01 00:00:00", DPSharedPreferences.getInstance(this)
							.getStringDefaultValue("token"), DPResourceUtil.getDateFormatString(new Date()));
				}

			}
		} else {
			// 第一次查询数据库
			firstQueryDb(false);
			// Offline, firstQueryDb(false) has just read history from the database. Passing false
			// keeps isFirst true even when the store is empty, so pull-down paging stays enabled.
			DPUIUtils.getInstance().showToast(this, R.string.yournethasproblem_pleasecheck_the_net);
		}

		// 聊天适配器
		messageAdapter = new DPFriendChatMsgAdapter(this, messageLists, chatPerson.getUserId());
		// The adapter is built after the offline read, so records already in messageLists appear
		// without a notify. Online results arrive later through callbacks that call
		// notifyDataSetChanged themselves.
		mChatMsgListView.setAdapter(messageAdapter);
		mChatMsgListView.setRefreshTimeVisibility();
		// Only pull-down loading of older messages is used; the load-more footer is disabled.
		mChatMsgListView.setPullLoadEnable(false);

		// 拉动时 收起键盘
		mChatMsgListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touching the list hides the keyboard. Returning false lets the list still scroll
				// and handle the touch.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DPUIUtils.getInstance().hideSoftInput(DPChatMessageActivity.this);
				}
				return false;
			}
		});

		// 设置listView更新监听
		mChatMsgListView.setXListViewListener(new DPXListView.IXListViewListener() {

			@Override
			public void onRefresh() {

				// isFirst becomes false only when the first online load found an empty store.
				// After that, pulling down just stops the refresh indicator.
				if (isFirst) {
					String whereArg = "";
					// querylastTime is the time of the oldest message already shown. A value of 0
					// means nothing is loaded yet, so the current time is used as the upper bound.
					if (querylastTime != 0L) {
						whereArg = "ownerId = '" + escapeSqlLiteral(ownId) + "'  and messageTime < " + querylastTime + " order by messageTime desc limit "
								+ LIMIT_SIZE + " offset 0";
					} else {
						whereArg = "ownerId = '" + escapeSqlLiteral(ownId) + "'  and messageTime < " + (new Date().getTime()) + " order by messageTime desc limit "
								+ LIMIT_SIZE + " offset 0";
					}
					// Reads this contact's store filtered by owner, newest first, at most
					// LIMIT_SIZE rows older than the bound.
					ArrayList<DPMessageChat> tempDPMessageChat = (ArrayList<DPMessageChat>) finaldb.findAllChatByWhere(DPMessageChat.class, "b"
							+ chatPerson.getUserId(), whereArg);
					if (tempDPMessageChat != null && tempDPMessageChat.size() > 0) {
						for (int index = 0; index < tempDPMessageChat.size(); index++) {
							// Rows arrive newest first, and each is inserted at position 0, which
							// leaves the oldest at the top. For example, rows 90, 80, 70 before a
							// list [100] give [70, 80, 90, 100].
							messageLists.add(0, getMessageDetail(tempDPMessageChat.get(index)));
						}

						// The last row is the oldest one (70 in the example), so the next pull
						// continues below it.
						querylastTime = tempDPMessageChat.get(tempDPMessageChat.size() - 1).getMessageTime();

						messageAdapter.notifyDataSetChanged();
						// Jumps to the top, where the older entries were just inserted.
						mChatMsgListView.setSelection(0);

					}
				}

				// The refresh indicator is always stopped, even when nothing was loaded.
				mChatMsgListView.stopRefresh();
			}

			@Override
			public void onLoadMore() {

			}
		});

		// Set to true so the first scheduled poll is acted on. onPause and onResume toggle it
		// afterwards.
		isStartLoop = true;

		/** 开始接受消息线程 **/
		loopHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// A queued poll is ignored while the loop flag is off, which covers callbacks that
				// reschedule after onPause.
				if (msg.what == LOOP_MESSAGE) {
					if (isStartLoop) {
						if (DPHttpUtils.isNet(DPChatMessageActivity.this)) {
							// Sends the stored update time as lastMessageTime. The next poll is
							// scheduled in the response callback, not here.
							receiveMessageMethod(chatPerson.getUserId(), userName, "seller", DPSharedPreferences.getInstance(
									DPChatMessageActivity.this).getStringDefaultValue(new StringBuilder(String.valueOf(ownId)).append(chatPerson.getUserId())
									.toString()), DPSharedPreferences.getInstance(DPChatMessageActivity.this).getStringDefaultValue(
									"token"), DPResourceUtil.getDateFormatString(new Date()));
						} else {

							// When offline, only a toast is shown and nothing is rescheduled, so
							// polling stays stopped until an onPause/onResume cycle restarts it.
							DPUIUtils.getInstance().showToast(DPChatMessageActivity.this, R.string.yournethasproblem_pleasecheck_the_net);
						}

					}

				}
			};
		};

	}

	/**
	 * 数据库第一查询
	 */
	private void firstQueryDb(boolean isNet) {

		String whereArg = "";
		// The upper bound comes from the stored sync time, so only messages older than the last
		// sync are read here. An empty or unparsable value falls back to the current time.
		String update = DPSharedPreferences.getInstance(this)
				.getStringDefaultValue(new StringBuilder(String.valueOf(ownId)).append(chatPerson.getUserId()).toString()).trim();
		if (update != null && !update.equals("")) {
			if (DPResourceUtil.dateFormatString(update) != null) {
				whereArg = "ownerId = '" + escapeSqlLiteral(ownId) + "'  and messageTime < " + DPResourceUtil.dateFormatString(update).getTime()
						+ " order by messageTime desc limit " + LIMIT_SIZE + " offset 0";
			} else {
				whereArg = "ownerId = '" + escapeSqlLiteral(ownId) + "'  and messageTime < " + (new Date().getTime()) + " order by messageTime desc limit "
						+ LIMIT_SIZE + " offset 0";
			}

		} else {
			whereArg = "ownerId = '" + escapeSqlLiteral(ownId) + "'  and messageTime < " + (new Date().getTime()) + " order by messageTime desc limit " + LIMIT_SIZE
					+ " offset 0";
		}
		// Returns at most 15 rows, newest first.
		ArrayList<DPMessageChat> tempDPMessageChat = (ArrayList<DPMessageChat>) finaldb.findAllChatByWhere(DPMessageChat.class, "b"
				+ chatPerson.getUserId(), whereArg);
		if (tempDPMessageChat != null && tempDPMessageChat.size() > 0) {

			// 查询结果按时间倒序，逆序加入列表
			for (int index = tempDPMessageChat.size() - 1; index >= 0; index--) {
				// Walking the rows from the end appends the oldest first. For example, rows 300,
				// 200, 100 become list entries 100, 200, 300.
				messageLists.add(getMessageDetail(tempDPMessageChat.get(index)));
			}
			// Index size minus 1 holds the oldest row (100 above), and pull-down paging continues
			// below it.
			querylastTime = tempDPMessageChat.get(tempDPMessageChat.size() - 1).getMessageTime();
		} else {
			// When an online first load finds an empty store, pull-down paging is turned off
			// through isFirst. An offline call leaves isFirst unchanged.
			if (isNet) {
				isFirst = false;
			}
		}

	}

	// Restarts polling after a pause: the queue is cleared, the flag is set, and a poll runs after
	// 500 ms. On first launch the flag is already true, so the loop waits for buyerMesaagesMethod
	// to start it.
	@Override
	protected void onResume() {

		super.onResume();
		if (!isStartLoop) {
			loopHandler.removeMessages(LOOP_MESSAGE);
			isStartLoop = true;
			loopHandler.sendEmptyMessageDelayed(LOOP_MESSAGE, 500);
		}

	}

	@Override
	protected void onPause() {

		super.onPause();
		// The queued poll is removed and the flag cleared. A request already in flight can still
		// queue another poll from its callback, but the handler ignores it while the flag is
		// false.
		if (isStartLoop) {
			loopHandler.removeMessages(LOOP_MESSAGE);
			isStartLoop = false;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// The home button returns RESULT_OK with the contact id under "userid", the same result the
	// back key sets in onKeyDown.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean mSelected = false;
		if (item.getItemId() == android.R.id.home) {

			Intent backIntent = new Intent();
			Bundle backBundle = new Bundle();
			backBundle.putString("userid", chatPerson.getUserId());
			backIntent.putExtras(backBundle);
			setResult(RESULT_OK, backIntent);
			finish();
			mSelected = true;
		} else {
			mSelected = super.onOptionsItemSelected(item);
		}

		return mSelected;
	}

	// Looks up every view and wires the listeners. It must run after setContentView and before
	// onCreate touches mChatMsgListView.
	private void findView() {

		mMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		/** 界面主布局区域 */
		mChatMainLayout = (ViewGroup) findViewById(R.id.chatMianLayout);
		/** 设置录音界面 */
		// 播放声音（暂不实现）
		mAudioImageView = (ImageView) findViewById(R.id.ChatMsgAudioImg);

		// 聊天无声音键盘（默认）
		mKeyboardImageView = (ImageView) findViewById(R.id.ChatMsgKeyboardImg);

		// 更多信息
		mMoreFunctionImageView = (ImageView) findViewById(R.id.ChatMsgMoreImg);

		// 购物图片
		mGoodsImageView = (ImageView) findViewById(R.id.ChatGoodsImg);

		// 相机图片
		mCameraImageView = (ImageView) findViewById(R.id.ChatCameraImg);

		// 相册图片
		mAlbumImageView = (ImageView) findViewById(R.id.ChatAlbumImg);

		// 名片图片
		mCardImageView = (ImageView) findViewById(R.id.ChatCardImg);

		// 聊天编辑
		mChatMsgEdit = (DPEditText) findViewById(R.id.ChatMsgEditText);

		// Swaps the send button and the more-functions icon based on whether the box holds any
		// text.
		mChatMsgEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// This guard matters because the watcher is registered before mSendTextChatBtn is
				// looked up further down.
				if (mChatMsgEdit != null && mSendTextChatBtn != null) {

					// Empty text shows the more icon and hides and disables send. Any text does
					// the opposite, so send is clickable only with content.
					if (s.length() == 0) {
						mMoreFunctionImageView.setVisibility(View.VISIBLE);
						mSendTextChatBtn.setVisibility(View.GONE);
						mSendTextChatBtn.setClickable(false);
					} else if (s.length() > 0) {
						mMoreFunctionImageView.setVisibility(View.GONE);
						mSendTextChatBtn.setVisibility(View.VISIBLE);
						mSendTextChatBtn.setClickable(true);
					}
				}
			}
		});

		// 不弹出键盘
		hideSoftInputKeyboard(mChatMsgEdit);

		// 设置更多界面
		moreLayout = (FrameLayout) findViewById(R.id.chatMoreLayout);

		// 编辑区域操作
		editLayout = (LinearLayout) findViewById(R.id.BottomFunctionMenu);

		// Sets the starting position of the edit bar. Removing and re-adding it is how new
		// RelativeLayout rules are applied; showMoreLayout and hideMoreLayout do the same.
		if (moreLayout.getVisibility() == View.GONE) {
			mChatMainLayout.removeView(editLayout);
			RelativeLayout.LayoutParams editLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			editLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mChatMainLayout.addView(editLayout, editLayoutParam);
		}

		// 发送语音
		mSendAudioChatBtn = (Button) findViewById(R.id.SendChatAudioBtn);

		// 发送聊天
		mSendTextChatBtn = (Button) findViewById(R.id.sendChatMsgBtn);

		// 聊天内容列表
		mChatMsgListView = (DPXListView) findViewById(R.id.chatMsgListView);

		/** 录音初始化 **/
		mRecorderView = findViewById(R.id.AudioRecorderView);
		mSoundText = (TextView) findViewById(R.id.soundRateText);

		mChatMsgEdit.setOnClickListener(this);
		mAudioImageView.setOnClickListener(this);
		mKeyboardImageView.setOnClickListener(this);
		mGoodsImageView.setOnClickListener(this);
		mCardImageView.setOnClickListener(this);
		mCameraImageView.setOnClickListener(this);
		mAlbumImageView.setOnClickListener(this);
		mMoreFunctionImageView.setOnClickListener(this);
		// The audio button gets only the touch listener. onTouch consumes every event, so this
		// button never produces a click.
		mSendAudioChatBtn.setOnTouchListener(this);
		mSendTextChatBtn.setOnClickListener(this);

		// 程序启动禁止发送文本按钮
		mSendTextChatBtn.setClickable(false);

	}

	// One handler serves every bottom-bar view, dispatched by view id.
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The goods icon only hides the keyboard and the more panel.
		case R.id.ChatGoodsImg: // 商品图片
			hideSoftInputKeyboard(mChatMsgEdit);
			moreLayout.setVisibility(View.GONE);
			break;

		case R.id.ChatCameraImg: // 相机图片
			hideSoftInputKeyboard(mChatMsgEdit);
			// The camera is launched before the panel is hidden. The photo is handled later in
			// onActivityResult.
			callSystemCamera();
			if (moreLayout.getVisibility() == View.VISIBLE) {
				hideMoreLayout();
			}
			break;

		case R.id.ChatAlbumImg: // 相册图片
			hideSoftInputKeyboard(mChatMsgEdit);
			callSystemAlbum();
			if (moreLayout.getVisibility() == View.VISIBLE) {
				hideMoreLayout();
			}
			break;

		case R.id.ChatMsgKeyboardImg: // 键盘图片
			if (moreLayout.getVisibility() == View.VISIBLE) {
				hideMoreLayout();
			}
			break;

		case R.id.ChatMsgEditText:
			if (moreLayout.getVisibility() == View.VISIBLE) {
				hideMoreLayout();
			}
			break;

		case R.id.sendChatMsgBtn:
			// sendChatMessage reads the edit box itself. The button is clickable only when the box
			// is non-empty.
			sendChatMessage("text", null, null);
			break;
		case R.id.ChatMsgMoreImg:
			// The panel is opened only when it is hidden; tapping the edit box or the keyboard
			// icon closes it again.
			if (moreLayout.getVisibility() == View.GONE) {
				showMoreLayout();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 显示更多功能
	 */
	private void showMoreLayout() {

		// The edit bar is re-added above the more panel so both stay visible at the bottom.
		moreLayout.setVisibility(View.VISIBLE);
		if (moreLayout.getVisibility() == View.VISIBLE) {
			mChatMainLayout.removeView(editLayout);
			RelativeLayout.LayoutParams editLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			editLayoutParam.addRule(RelativeLayout.ABOVE, R.id.chatMoreLayout);
			mChatMainLayout.addView(editLayout, editLayoutParam);
		}

	}

	/**
	 * 隐藏更多功能
	 */
	private void hideMoreLayout() {

		// With the panel gone, the edit bar is pinned back to the bottom of the main layout.
		moreLayout.setVisibility(View.GONE);
		if (moreLayout.getVisibility() == View.GONE) {
			mChatMainLayout.removeView(editLayout);
			RelativeLayout.LayoutParams editLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			editLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mChatMainLayout.addView(editLayout, editLayoutParam);
		}

	}

	/**
	 * 选取系统相册
	 */
	private void callSystemAlbum() {

		// An ACTION_PICK for any image type is wrapped in a chooser. The result arrives under
		// REQUEST_CODE_ALBUM with a content Uri.
		Intent i = new Intent();
		i.setAction(Intent.ACTION_PICK);
		i.setType("image/*");
		startActivityForResult(Intent.createChooser(i, "相册"), REQUEST_CODE_ALBUM);
	}

	/**
	 * 相机拍照
	 */
	private void callSystemCamera() {

		// 保存图片路径
		if (DPResourceUtil.getChatPicFile(chatPerson.getUserId()) != null) {

			// The target file comes from DPResourceUtil.getChatPicFile when it returns one.
			// Otherwise it is a cache-directory file named by the 14-digit current time plus
			// ".jpg".
			mPicPath = DPResourceUtil.getChatPicFile(chatPerson.getUserId()).getAbsolutePath();
		} else {
			String cachePath = getCacheDir().getPath();
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			String imgStr = format.format(new Date()) + ".jpg";
			if (cachePath != null) {
				File mSaveFile = new File(cachePath + File.separator + imgStr);
				mPicPath = mSaveFile.getAbsolutePath();
			}

		}

		// mPicPath is kept in a field because onActivityResult reads the photo from that path. If
		// no path could be formed, the camera is not started.
		if (mPicPath != null) {
			Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT asks the camera app to write the full picture to that file instead of
			// returning a thumbnail.
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPicPath)));
			startActivityForResult(captureIntent, REQUEST_CODE_CAMERA);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled pick or shot, are ignored.
		if (resultCode == RESULT_OK) {
			// Photo Capture
			if (requestCode == REQUEST_CODE_CAMERA) {
				if (mPicPath != null) {
					// The stored rotation angle is used to turn both copies upright before saving.
					int angle = DPResourceUtil.geImageRorateAngle(mPicPath);
					Bitmap bitmap = null;

					Bitmap bigBitmap = null;
					// Two copies are made: a thumbnail bounded by 80 by 60 and a large one bounded
					// by 640 by 640, each rotated by the same angle.
					if (angle == 0 || angle == 180) {
						bitmap = DPResourceUtil.decodeSampledBitmapFromResource(mPicPath, 80, 60);
						if (bitmap == null) {
							DPUIUtils.getInstance().showToast(this, R.string.chat_no_sdcard_error);
							return;
						}
						bitmap = rotaingImageView(angle, bitmap);

						bigBitmap = DPResourceUtil.decodeSampledBitmapFromResource(mPicPath, 640, 640);
						if (bigBitmap == null) {
							DPUIUtils.getInstance().showToast(this, R.string.chat_no_sdcard_error);
							return;
						}
						bigBitmap = rotaingImageView(angle, bigBitmap);

					} else if (angle == 90 || angle == 270) {
						// The thumbnail bounds are swapped to 60 by 80 because a quarter turn
						// exchanges width and height.
						bitmap = DPResourceUtil.decodeSampledBitmapFromResource(mPicPath, 60, 80);
						if (bitmap == null) {
							DPUIUtils.getInstance().showToast(this, R.string.chat_no_sdcard_error);
							return;
						}
						bitmap = rotaingImageView(angle, bitmap);

						bigBitmap = DPResourceUtil.decodeSampledBitmapFromResource(mPicPath, 640, 640);
						if (bigBitmap == null) {
							DPUIUtils.getInstance().showToast(this, R.string.chat_no_sdcard_error);
							return;
						}
						bigBitmap = rotaingImageView(angle, bigBitmap);
					}
					// Any angle other than 0, 90, 180 or 270 leaves both bitmaps null and ends in
					// the toast.
					if (bitmap != null && bigBitmap != null) {
						// Only the saved paths are needed afterwards, so each bitmap is recycled
						// right after it is written.
						String smallPath = DPResourceUtil.saveMyBitmap(mPicPath, bitmap);
						bitmap.recycle();
						String bigPath = DPResourceUtil.saveBigMyBitmap(mPicPath, bigBitmap);
						bigBitmap.recycle();

						// A single model carries both paths and the current time. That time later
						// identifies the message in the list and in the database.
						DPUploadImageModel uploadImageModel = new DPUploadImageModel();
						uploadImageModel.setImgUrl(smallPath);
						uploadImageModel.setImgUrl1(bigPath);
						uploadImageModel.setImageTime(new Date());

						ArrayList<DPUploadImageModel> tempList = new ArrayList<DPUploadImageModel>();
						tempList.add(uploadImageModel);

						sendChatMessage("image", tempList, null);
					} else {
						DPUIUtils.getInstance().showToast(this, R.string.chat_no_sdcard_error);
					}
				}
			} else if (requestCode == REQUEST_CODE_ALBUM) {
				// The picked content Uri is turned into a file path through the MediaStore DATA
				// column.
				Uri originalUri = data.getData();

				String[] proj = { MediaStore.Images.Media.DATA };
				@SuppressWarnings("deprecation")
				Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
				if (cursor != null) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					// mPicPath now points at the picked file. That file is only read, and the
					// copies are written elsewhere.
					mPicPath = cursor.getString(column_index);
					cursor.close();
					if (mPicPath != null) {
						int angle = DPResourceUtil.geImageRorateAngle(mPicPath);
						Bitmap bitmap = null;
						Bitmap bigBitmap = null;
						if (angle == 0 || angle == 180) {
							// The thumbnail and the large copy are each rotated after they
							// decode.
							bitmap = DPResourceUtil.decodeSampledBitmapFromResource(mPicPath, 80, 60);
							if (bitmap != null) {
								bitmap = rotaingImageView(angle, bitmap);
							}
							bigBitmap = DPResourceUtil.decodeSampledBitmapFromResource(mPicPath, 640, 640);
							if (bigBitmap != null) {
								bigBitmap = rotaingImageView(angle, bigBitmap);
							}
						} else if (angle == 90 || angle == 270) {
							bitmap = DPResourceUtil.decodeSampledBitmapFromResource(mPicPath, 60, 80);
							if (bitmap != null) {
								bitmap = rotaingImageView(angle, bitmap);
							}
							bigBitmap = DPResourceUtil.decodeSampledBitmapFromResource(mPicPath, 640, 640);
							if (bigBitmap != null) {
								bigBitmap = rotaingImageView(angle, bigBitmap);
							}
						}
						if (bitmap != null && bigBitmap != null) {
							String smallPath = null;
							String bigPath = null;

							// The thumbnail goes to getChatPicFile's path when available,
							// otherwise to a time-named file in the cache directory.
							if (DPResourceUtil.getChatPicFile(chatPerson.getUserId()) != null) {
								String abumnPath = DPResourceUtil.getChatPicFile(chatPerson.getUserId()).getAbsolutePath();
								smallPath = saveMyBitmapAlbum(abumnPath, bitmap);
								bitmap.recycle();

							} else {
								String cachePath = getCacheDir().getPath();
								SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
								String imgStr = format.format(new Date()) + ".jpg";
								if (cachePath != null) {
									File mSaveFile = new File(cachePath + File.separator + imgStr);
									if (mSaveFile != null) {
										smallPath = saveMyBitmapAlbum(mSaveFile.getAbsolutePath(), bitmap);
										bitmap.recycle();

									}
								}

							}

							if (DPResourceUtil.getChatBigPicFile(chatPerson.getUserId()) != null) {
								String abumnPath = DPResourceUtil.getChatBigPicFile(chatPerson.getUserId()).getAbsolutePath();
								bigPath = saveMyBitmapAlbum(abumnPath, bigBitmap);
								bigBitmap.recycle();

							} else {
								String cachePath = getCacheDir().getPath();
								SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
								// The "big" prefix keeps the large copy from overwriting the
								// thumbnail when both land in the cache directory within the same
								// second.
								String imgStr = "big" + format.format(new Date()) + ".jpg";
								if (cachePath != null) {
									File mSaveFile = new File(cachePath + File.separator + imgStr);
									if (mSaveFile != null) {
										bigPath = saveMyBitmapAlbum(mSaveFile.getAbsolutePath(), bigBitmap);
										bigBitmap.recycle();
									}
								}

							}

							// A message is sent only when both copies were written; a failed write
							// ends the pick silently.
							if (smallPath != null && bigPath != null) {

								DPUploadImageModel uploadImageModel = new DPUploadImageModel();
								uploadImageModel.setImgUrl(smallPath);
								uploadImageModel.setImgUrl1(bigPath);
								uploadImageModel.setImageTime(new Date());

								ArrayList<DPUploadImageModel> tempList = new ArrayList<DPUploadImageModel>();
								tempList.add(uploadImageModel);

								sendChatMessage("image", tempList, null);
							}

						}
					}
				}
			}
		}
	}

	// Writes the bitmap as a JPEG at quality 100 to the given path. It returns the absolute path
	// only after close succeeds, and null for a null path or any IO failure.
	public static String saveMyBitmapAlbum(String data, Bitmap mBitmap) {

		String savePath = null;
		if (data != null) {
			File saveFile = new File(data);
			try {
				// The return value of createNewFile is ignored, so an existing file is simply
				// overwritten by the stream.
				saveFile.createNewFile();
			} catch (IOException e) {

				e.printStackTrace();
				return savePath;
			}
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(saveFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return savePath;
			}
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					fOut.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				return savePath;
			}
			try {
				fOut.close();
				savePath = saveFile.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return savePath;
	}

	// Returns a new bitmap rotated by angle degrees, with filtering on. A 90-degree turn of an 80
	// by 60 bitmap yields 60 by 80, and callers replace their reference with the result.
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {

		// Matrix对象
		Matrix matrix = new Matrix();
		// 根据传入的参数旋转图片
		matrix.postRotate(angle);
		// 生成新图片(宽，高在Bitmap对象中获得)
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first closes an open more panel and consumes the key. Otherwise it sets the same
		// "userid" result as the home button and lets the default handling close the screen.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (moreLayout.getVisibility() == View.VISIBLE) {
				hideMoreLayout();
				return true;
			} else {
				Intent backIntent = new Intent();
				Bundle backBundle = new Bundle();
				backBundle.putString("userid", chatPerson.getUserId());
				backIntent.putExtras(backBundle);
				setResult(RESULT_OK, backIntent);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param view
	 *            View
	 */
	private void hideSoftInputKeyboard(View view) {

		// Hiding is skipped when the input method is not active.
		if (mMethodManager.isActive()) {
			mMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// Every touch on the audio button is consumed and nothing else is done with it.
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int action = event.getAction();
		switch (action) {
		default:
		}
		return true;
	}

	/**
	 * 发送聊天信息（文本、图片）
	 */
	private void sendChatMessage(String messageType, ArrayList<DPUploadImageModel> images, String goodInfo) {
		// isDifferent is passed through as differUrl: true for text and false for images.
		boolean isDifferent = true;
		// The typed text is read even for images. In that case it is used only as the preview of a
		// newly created index row.
		String message = mChatMsgEdit.getText().toString().trim();
		DPMessageChatModel friendMessage = new DPMessageChatModel();
		DPMessageChat dbMessage = new DPMessageChat();

		// Two objects describe one message: a model for the list and a DPMessageChat for the
		// database. Both start at status 1 until the upload callback sets 2 or 3.
		friendMessage.setSend(true);
		dbMessage.setIsSend(true);

		friendMessage.setUserId(chatPerson.getUserId());
		dbMessage.setUserId(chatPerson.getUserId());

		friendMessage.setOwnerId(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner"));
		dbMessage.setOwnerId(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner"));

		friendMessage.setMessageSendStatus(1);
		dbMessage.setMessageStatus(1);

		if (messageType.equals("text")) {
			// 客户端验证300字
			if (message.length() > 300) {
				DPUIUtils.getInstance().showToast(this, R.string.message_text_much);
				return;
			}
			// When sent from a goods detail page, the passed content replaces whatever was typed.
			if (goodInfo != null) {
				message = goodInfo;
			}

			// 界面数据
			friendMessage.setMessageType("text");
			friendMessage.setMessageContent(message);

			// 数据库数据
			String jsonString = "{\"messageType\":\"text\",\"content\":" + JSONObject.quote(message) + "}";
			dbMessage.setMessage(jsonString);
			// One Date object is shared by the list model and the database row.
			// sendMessageSuccessDeal later matches the model by that very instance and the row by
			// its milliseconds.
			Date currentTime = new Date();
			friendMessage.setMessageTime(currentTime);
			dbMessage.setMessageTime(currentTime.getTime());

			// The message is shown before it is stored or uploaded, so it appears at once with
			// status 1.
			messageLists.add(friendMessage);
			String whereArg = "";

			// A sent row with the same owner, contact and millisecond counts as a duplicate and is
			// not saved twice.
			whereArg = "ownerId = '" + escapeSqlLiteral(ownId) + "' and userId = '" + escapeSqlLiteral(dbMessage.getUserId()) + "' and isSend = 1 and messageTime = "
					+ dbMessage.getMessageTime();
			if (finaldb.findAllChatByWhere(DPMessageChat.class, "b" + chatPerson.getUserId(), whereArg).size() == 0) {
				finaldb.save(dbMessage, "b" + chatPerson.getUserId());
			}

			// The conversation's index row (owner id plus contact id) gets the latest time and
			// preview. If the row is missing, it is created with showType 2.
			if (finaldb.findById(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner") + chatPerson.getUserId(),
					DPMessageIndex.class) != null) {
				DPMessageIndex item = finaldb.findById(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner")
						+ chatPerson.getUserId(), DPMessageIndex.class);

				item.setLastMessageTime(new Date());
				item.setLastMessageContent(message);
				finaldb.update(item);
			} else {
				DPMessageIndex item = new DPMessageIndex();
				item.setId(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner") + chatPerson.getUserId());
				item.setUserId(chatPerson.getUserId());
				if (userName != null && !userName.equals("")) {
					item.setUserName(userName);
				} else {
					item.setUserName("");
				}

				item.setShowType(2);
				item.setOwnId(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner"));
				item.setLastMessageTime(new Date());
				item.setUpdateTime(new Date());
				item.setLastMessageContent(message);

				if (userIcon != null) {
					item.setIcon(userIcon);
				}

				finaldb.save(item);
			}

			// A text upload carries the content and no file.
			sendMessageMethod(chatPerson.getUserId(), userName, "seller", "text", message, null, null, null, null, DPSharedPreferences
					.getInstance(this).getStringDefaultValue("token"), DPResourceUtil.getDateFormatString(new Date()),
					isDifferent, friendMessage);

		} else if (messageType == "image") {

			isDifferent = false;
			friendMessage.setMessageType("image");
			friendMessage.setMessageContent("");

			// The model and the database object are reused across iterations, so each image
			// overwrites the previous one. The callers pass exactly one image.
			for (DPUploadImageModel item : images) {

				// 界面上的数据
				friendMessage.setMessageImgPath(item.getImgUrl());
				friendMessage.setMessageImgUrl(item.getImgUrl1());

				// 数据库数据
				String jsonString = "{\"messageType\":\"image\",\"image\":{\"imgUrl\":\"" + item.getImgUrl() + "\",\"imgUrl_l\":\""
						+ item.getImgUrl1() + "\"}}";
				// The thumbnail path is kept in the row alongside the JSON holding both paths.
				dbMessage.setSmallPath(item.getImgUrl());
				dbMessage.setMessage(jsonString);
				friendMessage.setMessageTime(item.getImageTime());
				// The time set in onActivityResult becomes this message's identity for
				// deduplication and the status update.
				dbMessage.setMessageTime(item.getImageTime().getTime());
				messageLists.add(friendMessage);

				if (finaldb.findById(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner")
						+ chatPerson.getUserId(), DPMessageIndex.class) != null) {
					DPMessageIndex imageItem = finaldb.findById(DPSharedPreferences.getInstance(this).getStringDefaultValue(
							"owner")
							+ chatPerson.getUserId(), DPMessageIndex.class);

					imageItem.setLastMessageTime(new Date());
					imageItem.setLastMessageContent(DPResourceUtil.getString(this, R.string.message_type_image));
					finaldb.update(imageItem);
				} else {
					DPMessageIndex imageItem = new DPMessageIndex();
					imageItem.setId(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner")
							+ chatPerson.getUserId());
					imageItem.setUserId(chatPerson.getUserId());
					imageItem.setOwnId(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner"));
					imageItem.setLastMessageTime(new Date());
					imageItem.setUpdateTime(new Date());
					imageItem.setLastMessageContent(message);

					imageItem.setShowType(2);

					if (userIcon != null) {
						imageItem.setIcon(userIcon);
					}

					if (userName != null && !userName.equals("")) {
						imageItem.setUserName(userName);
					} else {
						imageItem.setUserName("");
					}

					finaldb.save(imageItem);
				}
				String whereArg = "";

				whereArg = "ownerId = '" + escapeSqlLiteral(ownId) + "' and userId = '" + escapeSqlLiteral(dbMessage.getUserId()) + "' and isSend = 1 and messageTime = "
						+ dbMessage.getMessageTime();

				// 保存到本地数据库
				if (finaldb.findAllChatByWhere(DPMessageChat.class, "b" + chatPerson.getUserId(), whereArg).size() == 0) {
					finaldb.save(dbMessage, "b" + chatPerson.getUserId());
				}
				// Only the large copy is uploaded, under the "files" parameter.
				File[] files = new File[1];
				files[0] = new File(item.getImgUrl1());
				sendMessageMethod(chatPerson.getUserId(), userName, "seller", "image", null, null, files, null, null, DPSharedPreferences
						.getInstance(this).getStringDefaultValue("token"), DPResourceUtil
						.getDateFormatString(new Date()), isDifferent, friendMessage);
			}

		}

		// The list is refreshed and scrolled to the end. Clearing the box fires the watcher, which
		// hides the send button again.
		messageAdapter.notifyDataSetChanged();
		mChatMsgEdit.setText("");
		mChatMsgListView.setSelection(messageLists.size());

	}

	// Builds the request parameters plus a parallel list of "key=value" strings for every text
	// parameter. Both are handed to DPHttpUtils.getResponseContent together with the callback and
	// differUrl.
	private void sendMessageMethod(String userId, String userName, String userType, String messageType, String content, File file, File[] files,
			String goodId, String goodType, String token, String timeStamp, boolean differUrl, DPMessageChatModel currentMessage) {

		// A final copy is needed for the anonymous callback, which uses it to find the message
		// again.
		final DPMessageChatModel currentTagMessage = currentMessage;
		final String responseType = "json";
		ArrayList<String> arrayMD5 = new ArrayList<String>();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("userId", userId);
		arrayMD5.add("userId=" + userId);
		ajaxParams.put("userName", userName);
		arrayMD5.add("userName=" + userName);
		ajaxParams.put("userType", userType);
		arrayMD5.add("userType=" + userType);
		ajaxParams.put("messageType", messageType);
		arrayMD5.add("messageType=" + messageType);
		if (content != null) {
			ajaxParams.put("content", content);
			arrayMD5.add("content=" + content);
		}
		// Files go into the parameters only; they never enter the string list.
		if (file != null) {
			try {
				ajaxParams.put("file", file);
			} catch (FileNotFoundException e) {
				// An unreadable file ends the send without any request, and the message stays at
				// status 1 in the list and the database.
				Log.d(TAG, e.toString());
				return;
			}
		}
		if (files != null) {
			for (File fileItem : files) {
				try {
					ajaxParams.put("files", fileItem);
				} catch (FileNotFoundException e) {
					Log.d(TAG, e.toString());
					return;
				}
			}
		}

		// goodType is sent only together with goodId.
		if (goodId != null) {
			ajaxParams.put("goodId", goodId);
			arrayMD5.add("goodId=" + goodId);
			ajaxParams.put("goodType", goodType);
			arrayMD5.add("goodType=" + goodType);
		}
		ajaxParams.put("token", token);
		arrayMD5.add("token=" + token);
		ajaxParams.put("timeStamp", timeStamp);
		arrayMD5.add("timeStamp=" + timeStamp);

		// The command name enters both the parameters and the string list, like every other text
		// parameter.
		ajaxParams.put("cmd", "sendMessageWithoutFriend");
		arrayMD5.add("cmd=" + "sendMessageWithoutFriend");
		DPHttpUtils.getResponseContent(arrayMD5, responseType, ajaxParams, new AjaxCallBack<String>() {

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
				// A transport failure marks the message with status 3.
				if (currentTagMessage != null && currentTagMessage.getMessageTime() != null && messageLists != null && messageLists.size() > 0) {
					sendMessageSuccessDeal(currentTagMessage, null, false);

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
				Log.d(TAG, t);
				DPChatMessageSendResponse chatSendResponse = new DPChatMessageSendResponse(t);
				if (chatSendResponse != null) {

					// When differentResponse accepts the reply, the message gets status 2 and the
					// server's time; otherwise it gets status 3.
					if (DPDealBaseResponse.differentResponse(chatSendResponse, DPChatMessageActivity.this)) {

						if (currentTagMessage != null && currentTagMessage.getMessageTime() != null && messageLists != null
								&& messageLists.size() > 0) {
							sendMessageSuccessDeal(currentTagMessage, chatSendResponse, true);
						}

					} else {

						if (currentTagMessage != null && currentTagMessage.getMessageTime() != null && messageLists != null
								&& messageLists.size() > 0) {
							sendMessageSuccessDeal(currentTagMessage, chatSendResponse, false);
						}

					}
				}
			}

			@Override
			public AjaxCallBack<String> progress(boolean progress, int rate) {

				return super.progress(progress, rate);
			}
		}, differUrl);

	}

	/* 处理发送后更新状态 */
	private void sendMessageSuccessDeal(DPMessageChatModel currentTagMessage, DPChatMessageSendResponse chatSendResponse, boolean isSuccess) {
		// The scan runs from the end because a just-sent message sits near the bottom.
		for (int index = messageLists.size() - 1; index >= 0; index--) {

			// The == compares Date references. It matches because the list holds the same model
			// object, whose Date instance is currentTagMessage's.
			if (currentTagMessage.getMessageTime() == messageLists.get(index).getMessageTime()) {
				messageLists.get(index).setMessageSendStatus(isSuccess ? 2 : 3);
				messageAdapter.notifyDataSetChanged();
				mChatMsgListView.setSelection(messageLists.size());
				DPMessageChat chatItem = new DPMessageChat();
				if (isSuccess) {
					chatItem.setMessageStatus(2);
					// On success, the stored row's messageTime is replaced with the server time
					// parsed from the response.
					chatItem.setMessageTime(DPResourceUtil.dateFormatString(chatSendResponse.getTime()).getTime());
				} else {
					chatItem.setMessageStatus(3);
				}
				// The row is found by owner, the original local send time and isSend = 1, so the
				// lookup uses the time before this update changes it.
				finaldb.updateChat(chatItem, "b" + chatPerson.getUserId(), " ownerId ='" + escapeSqlLiteral(DPSharedPreferences
						.getInstance(DPChatMessageActivity.this).getStringDefaultValue("owner")) + "' and messageTime = "
						+ currentTagMessage.getMessageTime().getTime() + " and isSend = 1");
				// Only the first match is updated.
				break;
			} else {
				continue;
			}

		}
	}

	/** 接受消息 **/
	private void buyerMesaagesMethod(String sellerId, String updateTime, String token, String timeStamp) {
		// Runs the first server sync for this conversation; its success callback starts the
		// polling loop.
		final String responseType = "json";
		ArrayList<String> arrayMD5 = new ArrayList<String>();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("sellerId", sellerId);
		arrayMD5.add("sellerId=" + sellerId);
		ajaxParams.put("updateTime", updateTime);
		arrayMD5.add("updateTime=" + updateTime);
		ajaxParams.put("token", token);
		arrayMD5.add("token=" + token);
		ajaxParams.put("timeStamp", timeStamp);
		arrayMD5.add("timeStamp=" + timeStamp);
		ajaxParams.put("cmd", "sellerMessagesWithoutFriend");
		arrayMD5.add("cmd=" + "sellerMessagesWithoutFriend");
		DPHttpUtils.getResponseContent(arrayMD5, responseType, ajaxParams, new AjaxCallBack<String>() {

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
				if (loopHandler != null) {
					loopHandler.removeMessages(LOOP_MESSAGE);
					loopHandler.sendEmptyMessageDelayed(LOOP_MESSAGE, 3000);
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
				// This dismisses the loading dialog shown in onCreate.
				cancelLoadingProgress();
				DPMessageChatResponse chatResponse = new DPMessageChatResponse(t);
				if (chatResponse != null) {

					// On success, the server's update time is stored under owner id plus contact
					// id, to be read by the next poll and the next launch.
					if (DPDealBaseResponse.differentResponse(chatResponse, DPChatMessageActivity.this)) {

						// 更新时间
						DPSharedPreferences.getInstance(DPChatMessageActivity.this).putStringValue(
								new StringBuilder(String.valueOf(ownId)).append(chatPerson.getUserId()).toString(), chatResponse.getUpdateTime());
						updateNameAndIcon(chatResponse);

						if (chatResponse.getDPMessageChats() != null && chatResponse.getDPMessageChats().size() > 0) {
							// When the server returns messages, only those are added here; stored
							// history is then reached by pulling down.
							receiveNewMessageDeal(chatResponse);
						} else {
							// 第一次的逻辑
							firstQueryDb(true);
							// With no new messages, stored history is loaded instead.
							// firstQueryDb(true) clears isFirst when the store is empty.
							messageAdapter.notifyDataSetChanged();
							mChatMsgListView.setSelection(messageLists.size());

						}
						if (loopHandler != null) {
							// Polling starts 3 seconds after a successful first sync. Apart from
							// onResume and a failed first sync, this is the only place that starts it.
							loopHandler.removeMessages(LOOP_MESSAGE);
							loopHandler.sendEmptyMessageDelayed(LOOP_MESSAGE, 3000);
						}

						// 判断是从详情页而来
						if (getIntent().getStringExtra("method") != null && getIntent().getStringExtra("method").equals("good_details_chat")) {

							// The goods text is sent automatically once the first sync is done, so
							// it follows the loaded history.
							sendChatMessage("text", null, getIntent().getStringExtra("content"));

						}

					} else {
						// A rejected response goes to dealErrorCodeResponse, and polling is not
						// started.
						dealErrorCodeResponse(chatResponse);
					}

				}
			}

			@Override
			public AjaxCallBack<String> progress(boolean progress, int rate) {

				return super.progress(progress, rate);
			}
		});
	}

	// Sends one poll request; the callback adds any new messages and schedules the next poll.
	private void receiveMessageMethod(String userId, String mUserName, String userType, String lastMessageTime, String token, String timeStamp) {
		final String responseType = "json";
		ArrayList<String> arrayMD5 = new ArrayList<String>();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("userId", userId);
		arrayMD5.add("userId=" + userId);
		ajaxParams.put("userName", mUserName);
		arrayMD5.add("userName=" + mUserName);
		ajaxParams.put("userType", userType);
		arrayMD5.add("userType=" + userType);
		ajaxParams.put("cmd", "receiveMessageWithoutFriend");
		arrayMD5.add("cmd=" + "receiveMessageWithoutFriend");
		ajaxParams.put("token", token);
		arrayMD5.add("token=" + token);
		ajaxParams.put("timeStamp", timeStamp);
		arrayMD5.add("timeStamp=" + timeStamp);
		// The stored sync time is sent so the server can return only newer messages.
		ajaxParams.put("lastMessageTime", lastMessageTime);
		arrayMD5.add("lastMessageTime=" + lastMessageTime);
		DPHttpUtils.getResponseContent(arrayMD5, responseType, ajaxParams, new AjaxCallBack<String>() {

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
				Log.d(TAG, t);
				cancelLoadingProgress();
				DPMessageChatResponse chatResponse = new DPMessageChatResponse(t);
				if (chatResponse != null) {

					if (DPDealBaseResponse.differentResponse(chatResponse, DPChatMessageActivity.this)) {

						updateNameAndIcon(chatResponse);

						if (chatResponse.getDPMessageChats() != null && chatResponse.getDPMessageChats().size() > 0) {

							// 更新时间
							if (chatResponse.getUpdateTime() != null && !chatResponse.getUpdateTime().equals("")) {
								// The update time is stored only when non-empty, so a blank value
								// never erases the stored marker.
								DPSharedPreferences.getInstance(DPChatMessageActivity.this).putStringValue(
										new StringBuilder(String.valueOf(ownId)).append(chatPerson.getUserId()).toString(), chatResponse.getUpdateTime());
							}

							receiveNewMessageDeal(chatResponse);

							// After each accepted response, with or without messages, the next
							// poll is queued 3 seconds later. A failure or a rejected response
							// queues nothing.
							if (loopHandler != null) {
								loopHandler.removeMessages(LOOP_MESSAGE);
								loopHandler.sendEmptyMessageDelayed(LOOP_MESSAGE, 3000);
							}

						} else {
							if (loopHandler != null) {
								loopHandler.removeMessages(LOOP_MESSAGE);
								loopHandler.sendEmptyMessageDelayed(LOOP_MESSAGE, 3000);
							}

						}

					} else {
						dealErrorCodeResponse(chatResponse);
					}
				}
			}

			@Override
			public AjaxCallBack<String> progress(boolean progress, int rate) {

				return super.progress(progress, rate);
			}
		});
	}

	/**
	 * 更新聊天好友信息和图片
	 * 
	 * @param chatResponse
	 */
	private void updateNameAndIcon(DPMessageChatResponse chatResponse) {

		// A null name leaves userName and the title unchanged.
		if (chatResponse.getName() != null) {

			// 有名字更新的时候就更新
			userName = chatResponse.getName();
			// An empty name falls back to the title from chatPerson when it has one, otherwise to
			// an empty title.
			if (userName.equals("")) {
				if (chatPerson.getUserName() != null && !chatPerson.getUserName().equals("")) {
					getSupportActionBar().setTitle(chatPerson.getUserName());
				} else {
					getSupportActionBar().setTitle(userName);
				}
			} else {
				getSupportActionBar().setTitle(userName);
			}

		}

		// 头像更新
		if (chatResponse.getIcon() != null && !chatResponse.getIcon().equals("")) {
			userIcon = chatResponse.getIcon();
			// Checks whether any stored record already carries this icon, doubling quotes inside
			// the URL. Finding none means the icon changed.
			String whereArg = "ownerId = '" + escapeSqlLiteral(ownId) + "' and userId = '" + escapeSqlLiteral(chatPerson.getUserId()) + "' and receiveIcon = '"
					+ userIcon.replace("'", "''") + "'";
			// 保存到本地数据库
			if (finaldb.findAllChatByWhere(DPMessageChat.class, "b" + chatPerson.getUserId(), whereArg).size() == 0) {

				// On a change, the new icon is written to every record of this contact and to the
				// index row.
				DPMessageChat chatItem = new DPMessageChat();
				chatItem.setReceiveIcon(userIcon);
				String updateArg = "ownerId = '" + escapeSqlLiteral(ownId) + "' and userId = '" + escapeSqlLiteral(chatPerson.getUserId()) + "'";
				finaldb.updateChat(chatItem, "b" + chatPerson.getUserId(), updateArg);

				// 修改图片
				if (finaldb.findById(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner")
						+ chatPerson.getUserId(), DPMessageIndex.class) != null) {
					DPMessageIndex imageItem = finaldb.findById(DPSharedPreferences.getInstance(this).getStringDefaultValue(
							"owner")
							+ chatPerson.getUserId(), DPMessageIndex.class);

					imageItem.setIcon(userIcon);
					finaldb.update(imageItem);
				}

			}

		}
	}

	/**
	 * 处理新收到的消息
	 * 
	 * @param chatResponse
	 */
	private void receiveNewMessageDeal(DPMessageChatResponse chatResponse) {
		// 将新的信息放入list和数据库
		ArrayList<DPMessageChatModel> tempMessage = new ArrayList<DPMessageChatModel>();
		// The response is walked from the last element to the first, and new messages collect in
		// tempMessage in that order.
		for (int mIndex = chatResponse.getDPMessageChats().size() - 1; mIndex >= 0; mIndex--) {

			DPMessageChat item = chatResponse.getDPMessageChats().get(mIndex);
			if (item != null) {
				// Owner and contact are set so the duplicate check and the save use this
				// conversation's keys.
				item.setUserId(chatPerson.getUserId());
				item.setOwnerId(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner"));

				// 判断是不是发送信息
				int mIsSend = 0;
				// The boolean send flag is turned into 0 or 1 for the where clause.
				if (item.getIsSend()) {
					mIsSend = 1;
				}

				// Element 0 of the response supplies the index row's latest time, preview, name
				// and icon.
				if (mIndex == 0) {

					// 更新消息列表条目
					if (finaldb.findById(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner")
							+ chatPerson.getUserId(), DPMessageIndex.class) != null) {
						DPMessageIndex imageItem = finaldb.findById(DPSharedPreferences.getInstance(this).getStringDefaultValue(
								"owner")
								+ chatPerson.getUserId(), DPMessageIndex.class);
						if (item.getMessageTime() != null) {
							imageItem.setLastMessageTime(new Date(item.getMessageTime()));
						}
						if (item.getmContent() != null) {
							imageItem.setLastMessageContent(item.getmContent());
						}
						if (userName != null) {
							imageItem.setUserName(userName);
						} else if (chatPerson.getUserName() != null) {
							imageItem.setUserName(chatPerson.getUserName());
						}
						if (userIcon != null && !userIcon.equals("")) {
							imageItem.setIcon(userIcon);
						}
						// The index row's update time comes from getOneUpdateTime, not from the
						// message.
						imageItem.setUpdateTime(chatResponse.getOneUpdateTime());
						finaldb.update(imageItem);
					} else {
						DPMessageIndex newMessage = new DPMessageIndex();
						newMessage.setId(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner")
								+ chatPerson.getUserId());
						newMessage.setUserId(chatPerson.getUserId());
						newMessage.setShowType(2);
						newMessage.setOwnId(DPSharedPreferences.getInstance(this).getStringDefaultValue("owner"));
						newMessage.setLastMessageTime(new Date(item.getMessageTime()));
						newMessage.setUpdateTime(chatResponse.getOneUpdateTime());
						newMessage.setLastMessageContent(item.getmContent());
						if (userName != null) {
							newMessage.setUserName(userName);
						} else if (chatPerson.getUserName() != null) {
							newMessage.setUserName(chatPerson.getUserName());
						}
						if (userIcon != null && !userIcon.equals("")) {
							newMessage.setIcon(userIcon);
						}
						finaldb.save(newMessage);
					}
				}

				// This is the same identity as when sending: owner, contact, send flag and
				// millisecond. An echoed own message with matching time and isSend = 1 is
				// therefore skipped.
				String whereArg = "ownerId = '" + escapeSqlLiteral(ownId) + "' and userId = '" + escapeSqlLiteral(item.getUserId()) + "' and isSend = " + mIsSend + " "
						+ "and messageTime = " + item.getMessageTime();

				// 本地数据库中没有的消息才保存并显示
				if (finaldb.findAllChatByWhere(DPMessageChat.class, "b" + chatPerson.getUserId(), whereArg).size() == 0) {
					// The first element processed (the last in the response) sets querylastTime,
					// but only when it is new and older than the current bound.
					if (mIndex == (chatResponse.getDPMessageChats().size() - 1)
							&& (querylastTime == 0L || item.getMessageTime() < querylastTime)) {
						querylastTime = item.getMessageTime();
					}
					if (userIcon != null && !userIcon.equals("")) {
						// Stored incoming records carry the response icon whenever an icon is
						// known.
						item.setReceiveIcon(chatResponse.getIcon());
					}
					finaldb.save(item, "b" + chatPerson.getUserId());
				} else {
					// Already-stored messages are neither saved again nor shown again.
					continue;
				}

				DPMessageChatModel newMessage = getMessageDetail(item);
				tempMessage.add(newMessage);

			}

		}

		// New messages are appended after the existing ones. For a response [m0, m1, m2] that is
		// all new, the list gains m2, m1, m0.
		messageLists.addAll(tempMessage);
		DPLog.d(TAG, "加载数据=" + messageLists.size());
		messageAdapter.notifyDataSetChanged();
		mChatMsgListView.setSelection(messageLists.size());

	}

	/**
	 * 将数据库聊天记录转换为界面数据
	 * 
	 * @param DPMessageChat
	 * @return
	 */
	private DPMessageChatModel getMessageDetail(DPMessageChat DPMessageChat) {

		// Converts a stored record into a display model. The common fields are copied first, then
		// the JSON body fills type and content.
		DPMessageChatModel messageDetail = new DPMessageChatModel();
		messageDetail.setUserId(DPMessageChat.getUserId());

		messageDetail.setSend(DPMessageChat.getIsSend());
		messageDetail.setMessageTime(new Date(DPMessageChat.getMessageTime()));
		messageDetail.setMessageSendStatus(DPMessageChat.getMessageStatus());
		messageDetail.setOwnerId(DPMessageChat.getOwnerId());

		// 处理对方头像
		messageDetail.setMessageIcon(DPMessageChat.getReceiveIcon());

		if (DPMessageChat.getMessage() != null) {

			JSONObject content;
			try {
				content = new JSONObject(DPMessageChat.getMessage());
				if (content != null) {

					// Only "text" and "image" are recognised. Any other type leaves the model's
					// type and content unset.
					if (DPJsonHelper.jsonToString(content, "messageType").equals("text")) {
						messageDetail.setMessageType("text");
						messageDetail.setMessageContent(DPJsonHelper.jsonToString(content, "content"));
					} else if (DPJsonHelper.jsonToString(content, "messageType").equals("image")) {
						messageDetail.setMessageType("image");
						JSONObject imageJson = DPJsonHelper.getSubObject(content, "image");
						if (imageJson != null) {
							// imgUrl holds the thumbnail path and imgUrl_l the large one, matching
							// the keys written in sendChatMessage.
							messageDetail.setMessageImgPath(DPJsonHelper.jsonToString(imageJson, "imgUrl"));
							messageDetail.setMessageImgUrl(DPJsonHelper.jsonToString(imageJson, "imgUrl_l"));
						}
					}
				}

			} catch (JSONException e) {
				// Unparsable JSON is only logged, and the model is returned with the common fields
				// alone.
				Log.d(TAG, e.toString());
			}
		}
		return messageDetail;
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSqlLiteral(String value) {
		// Doubles every single quote so the value can sit inside '...' in a where clause, turning
		// it's into it''s. A null value becomes the text "null" through String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 处理-8错误
	 * 
	 * @param chatResponse
	 *            DPMessageChatResponse
	 */
	private void dealErrorCodeResponse(DPMessageChatResponse chatResponse) {
		// Only code -8 is handled; any other rejected code is left as it is.
		if (chatResponse.getCode() == -8) {
			// 删除聊天表
			String whereArg = "ownerId = '" + escapeSqlLiteral(ownId) + "'";
			// Deletes this conversation's index row and this owner's records in the contact's
			// store, then returns RESULT_OK and closes the screen.
			finaldb.deleteById(DPMessageIndex.class, DPSharedPreferences.getInstance(DPChatMessageActivity.this).getStringDefaultValue(
					"owner")
					+ chatPerson.getUserId());
			finaldb.deleteTableByWhere(DPMessageChat.class, "b" + chatPerson.getUserId(), whereArg);
			setResult(RESULT_OK);
			finish();
		}

	}
}
