/*
 * Main screen that swaps one content frame between five tab fragments. The swap is driven by
 * bottom-bar clicks, the "method" extra or a saved state. showTab keeps the icons, text colours,
 * title and the current index in step, and it reuses fragments by the tag "tab" plus the index.
 * currentFragment is shared with the click handler, the result forwarding and the message-page
 * network callbacks, which all act only when it is the expected fragment type. The message
 * fragment calls back through the listener methods to load its data.
 */
package com.dravelia.buyer.activity.homepage;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.datarequest.DPMessageIndexResponse;
import com.dravelia.buyer.datarequest.DPSupplierResponse;
import com.dravelia.buyer.fragment.DPHomePageFragment;
import com.dravelia.buyer.fragment.DPMessageFragment;
import com.dravelia.buyer.fragment.DPMyCenterFragment;
import com.dravelia.buyer.fragment.DPSelectionFragment;
import com.dravelia.buyer.fragment.DPShoppingCartFragment;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPSharedPreferences;


/**
 * 主界面：底部导航栏（首页、精选、消息、购物车、我的）在同一内容区切换 fragment。
 * 切换时同时设置图标、文字颜色、标题和当前索引；extra "method"="myCenter" 打开"我的"。
 */
public class DPChiefActivity extends DPParentActivity implements DPMessageFragment.OnDPMessageFragmentListener {

	private static final String TAG = DPChiefActivity.class.getSimpleName();
	/**
	 * Tab constants double as indexes into the parallel arrays below, so their order must match
	 * the array order.
	 */
	public static final int TAB_INDEX = 0;
	public static final int TAB_SELECTION = 1;
	public static final int TAB_MESSAGE = 2;
	public static final int TAB_SCART = 3;
	public static final int TAB_MYCENTER = 4;

	/**
	 * All six arrays are parallel and must keep the same length and order; TAB_LAYOUTS.length
	 * sizes the view arrays and bounds every loop.
	 */
	private static final int[] TAB_LAYOUTS = { R.id.app_bottom_index_layout, R.id.app_bottom_selection_layout,
			R.id.app_bottom_message_layout, R.id.app_bottom_scart_layout, R.id.app_bottom_mycenter_layout };
	private static final int[] TAB_IMAGES = { R.id.app_bottom_index, R.id.app_bottom_selection,
			R.id.app_bottom_message, R.id.app_bottom_scart, R.id.app_bottom_mycenter };
	private static final int[] TAB_TEXTS = { R.id.app_bottom_index_text, R.id.app_bottom_selection_text,
			R.id.app_bottom_message_text, R.id.app_bottom_scart_text, R.id.app_bottom_mycenter_text };
	private static final int[] TAB_ICON_DEFAULT = { R.drawable.chief_index_default, R.drawable.chief_selection_default,
			R.drawable.chief_message_default, R.drawable.chief_scart_default, R.drawable.chief_mycenter_default };
	private static final int[] TAB_ICON_SELECT = { R.drawable.chief_index_select, R.drawable.chief_selection_select,
			R.drawable.chief_message_select, R.drawable.chief_scart_select, R.drawable.chief_mycenter_select };
	private static final int[] TAB_TITLES = { R.string.app_bottom_index, R.string.app_bottom_selection,
			R.string.app_bottom_message, R.string.app_bottom_scart, R.string.app_bottom_mycenter };

	/**
	 * Filled by initNavigatioLayout, which must run before the first showTab.
	 */
	private ImageView[] tabImages = new ImageView[TAB_LAYOUTS.length];
	private TextView[] tabTexts = new TextView[TAB_LAYOUTS.length];
	private FragmentManager fragmentManager = null;
	/**
	 * The fragment now attached to chief_content_frame; it is null until the first showTab.
	 */
	private Fragment currentFragment = null;
	/**
	 * 当前显示的 tab，-1 表示还没有；保存在 onSaveInstanceState 中
	 */
	private int current = -1;
	/**
	 * Colour for the selected tab text (corlorRed) and for the other tabs (corlorWhite).
	 */
	private ColorStateList corlorRed;
	private ColorStateList corlorWhite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chief);
		initNavigatioLayout();
		fragmentManager = getSupportFragmentManager();
		// A recreated activity goes back to its saved tab; a fresh start picks the tab from the
		// intent's "method" extra.
		int tab = savedInstanceState != null ? savedInstanceState.getInt("current", TAB_INDEX) : tabOfMethod(getIntent());
		showTab(tab);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the new extras.
		setIntent(intent);
		// An intent without "method" leaves the current tab unchanged instead of forcing the home
		// tab.
		if (intent.getStringExtra("method") != null) {
			showTab(tabOfMethod(intent));
		}
	}

	private int tabOfMethod(Intent intent) {
		String method = intent.getStringExtra("method");
		// Any value other than "myCenter", including null, selects the home tab.
		return "myCenter".equals(method) ? TAB_MYCENTER : TAB_INDEX;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves -1 if no tab was shown yet; onCreate would then pass -1 to showTab.
		outState.putInt("current", current);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化底部导航栏
	 */
	public void initNavigatioLayout() {
		corlorRed = getResources().getColorStateList(R.color.app_bottom_pressed);
		corlorWhite = getResources().getColorStateList(R.color.app_bottom_normal);
		LinearLayout menuBottomLayout = (LinearLayout) findViewById(R.id.chief_bottom_menu);
		for (int i = 0; i < TAB_LAYOUTS.length; i++) {
			// The activity itself handles tab clicks; onClick maps the view id back to a tab
			// index.
			menuBottomLayout.findViewById(TAB_LAYOUTS[i]).setOnClickListener(this);
			tabImages[i] = (ImageView) menuBottomLayout.findViewById(TAB_IMAGES[i]);
			tabTexts[i] = (TextView) menuBottomLayout.findViewById(TAB_TEXTS[i]);
		}
	}

	/**
	 * 切换到第 tab 个页面；点击当前 tab 时保留其 fragment
	 */
	public void showTab(int tab) {
		for (int i = 0; i < TAB_LAYOUTS.length; i++) {
			// Icons and colours are refreshed even when the tab is already current, so a repeated
			// click still repaints the bar.
			tabImages[i].setBackgroundResource(i == tab ? TAB_ICON_SELECT[i] : TAB_ICON_DEFAULT[i]);
			tabTexts[i].setTextColor(i == tab ? corlorRed : corlorWhite);
		}
		// Clicking the current tab keeps its fragment and state; the check on currentFragment lets
		// the first call after a restore build the fragment even though current may match.
		if (tab == current && currentFragment != null) {
			return;
		}
		// Clears any title set by the previous tab before the new tab sets its own.
		hideTitleHeadline();
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(TAB_TITLES[tab]);
		}
		// Only the message tab gets the two-button title; it always opens on the left one.
		if (tab == TAB_MESSAGE) {
			// 消息页标题栏：左"消息"、右"联系人"，切换 DPMessageFragment 的两个视图
			showMiddleTabs(getString(R.string.app_bottom_message), getString(R.string.message_tab_contact));
			setSelectLeft();
		}
		// Set before the transaction so getCurrentTab reports the new tab at once.
		current = tab;
		// 离开的页面只卸下视图(detach)，仍属于本界面，其未返回的请求回来时不会失去 activity；
		// 再次进入时重新建立视图(attach)
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (currentFragment != null) {
			// Detach keeps the fragment in the manager with its state, which is why
			// findFragmentByTag can find it again later.
			transaction.detach(currentFragment);
		}
		// Fragments are found by tag, for example "tab2" for the message tab. This also finds
		// fragments restored by the FragmentManager after recreation, so no duplicates are added.
		currentFragment = fragmentManager.findFragmentByTag("tab" + tab);
		if (currentFragment != null) {
			transaction.attach(currentFragment);
		} else {
			currentFragment = newTabFragment(tab);
			// Only the first visit to a tab creates its fragment.
			transaction.add(R.id.chief_content_frame, currentFragment, "tab" + tab);
		}
		// commit is asynchronous, so the fragment's views exist only after the transaction runs on
		// the main thread.
		transaction.commit();
	}

	/**
	 * 各 tab 的页面
	 */
	private Fragment newTabFragment(int tab) {
		switch (tab) {
		case TAB_INDEX:
			return new DPHomePageFragment();
		case TAB_SELECTION:
			return new DPSelectionFragment();
		case TAB_MESSAGE:
			return new DPMessageFragment();
		case TAB_SCART:
			return new DPShoppingCartFragment();
		case TAB_MYCENTER:
			return new DPMyCenterFragment();
		default:
			return null;
		}
	}

	public int getCurrentTab() {
		return current;
	}

	public Fragment getCurrentFragment() {
		return currentFragment;
	}

	/**
	 * 由本页面打开的登录等页面的结果交给当前页面处理（fragment 自己打开的由 super 交给它）
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes the token first, because a returning login page may have changed it.
		getToken();
		// The support FragmentActivity puts a fragment's own requests into the upper 16 bits of
		// the code and delivers them in super. Only plain activity requests are forwarded here.
		// For example, code 5 gives 5 >> 16 = 0 and is forwarded, while 0x10005 gives 1 and is
		// skipped.
		if (currentFragment != null && (requestCode >> 16) == 0) {
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// A bottom-bar click switches tab and stops here.
		for (int i = 0; i < TAB_LAYOUTS.length; i++) {
			if (v.getId() == TAB_LAYOUTS[i]) {
				showTab(i);
				return;
			}
		}
		// 首页标题栏的搜索框：打开商品搜索
		if (v.getId() == R.id.title_search_bar) {
			startActivity(new Intent(this, DPGoodsSearchActivity.class));
			return;
		}
		// 购物车页的右上按钮："编辑"进入改数量，"完成"保存（同 DPShoppingcartActivity）
		if (v.getId() == R.id.right_but_model && currentFragment instanceof DPShoppingCartFragment) {
			// The button text shows the mode to enter next. If it reads the edit label, the cart
			// enters editing with false and the label flips to the done label; otherwise true is
			// passed and the label goes back.
			boolean toEdit = ((TextView) v).getText().toString().equals(getString(R.string.scart_edit_num));
			((DPShoppingCartFragment) currentFragment).editSwitchSuccessShoppingCart(!toEdit);
			setRightButtonText(getString(toEdit ? R.string.scart_edit_success : R.string.scart_edit_num));
			return;
		}
		// Any other view goes to the parent activity's click handling.
		super.onClick(v);
	}

	/**
	 * 消息页标题栏的两个按钮
	 */
	@Override
	public void onSelectBtnClick(View view) {
		// Clicks that arrive after the message tab has been left are ignored.
		if (!(currentFragment instanceof DPMessageFragment)) {
			return;
		}
		if (view.getId() == R.id.show_app_left_tab) {
			setSelectLeft();
			((DPMessageFragment) currentFragment).showMessageView();
		} else if (view.getId() == R.id.show_app_right_tab) {
			setSelectRight();
			((DPMessageFragment) currentFragment).getSupplierInfo();
		}
	}

	/**
	 * 消息页：我的供应商及待处理的申请数
	 */
	@Override
	public void loadMyclientInfo(String access_token, String updatetime) {
		// Requests the buyer's sellers with the "mySellers" command, sending the token and the
		// last update time.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", "mySellers");
		ajaxParams.put("token", access_token);
		ajaxParams.put("updateTime", updatetime);
		DPHttpUtils.getResponseContent("json", ajaxParams, new DPAjaxCallBack<String>(this) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				DPSupplierResponse clientResponse = new DPSupplierResponse(t);
				// The reply may arrive after a tab switch, so the fragment is used only if it is
				// still the message fragment and differentResponse accepts the reply.
				if (DPDealBaseResponse.differentResponse(clientResponse, DPChiefActivity.this)
						&& currentFragment instanceof DPMessageFragment) {
					DPMessageFragment messageFragment = (DPMessageFragment) currentFragment;
					messageFragment.ShowApplyClient(clientResponse.getSupplierLengh());
					messageFragment.ShowMyClients(clientResponse.getSupplierlist());
				}
			}
		});
	}

	/**
	 * 消息页：订单消息、公告和各卖家的新消息；成功后记下本次更新时间
	 */
	@Override
	public void loadBuyerMessage(String access_token, String nowMessage, String updatetime, String contacts,
			final boolean isLoop, final boolean isPull) {
		AjaxParams ajaxParams = new AjaxParams();
		// Requests the message index with the "messageIndex" command and the caller's timestamps
		// and contacts.
		ajaxParams.put("cmd", "messageIndex");
		ajaxParams.put("token", access_token);
		ajaxParams.put("timeStamp", nowMessage);
		ajaxParams.put("updateTime", updatetime);
		ajaxParams.put("contacts", contacts);
		DPHttpUtils.getResponseContent("json", ajaxParams, new DPAjaxCallBack<String>(this) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				DPMessageIndexResponse indexResponse = new DPMessageIndexResponse(t);
				if (DPDealBaseResponse.differentResponse(indexResponse, DPChiefActivity.this)) {
					DPSharedPreferences preferences = DPSharedPreferences.getInstance(DPChiefActivity.this);
					// The update time is stored under the "owner" value with "indexupdatetime"
					// appended, so each owner keeps its own time; an owner "u1" uses the key
					// "u1indexupdatetime".
					preferences.putStringValue(preferences.getStringDefaultValue("owner") + "indexupdatetime",
							indexResponse.getUpdateTime());
					if (currentFragment instanceof DPMessageFragment) {
						((DPMessageFragment) currentFragment).showIndexMessage(indexResponse.getDPMessageIndexs(), !isLoop || isPull);
					}
				}
			}
		});
	}
}
