/*
 * Base activity that, on creation, initializes push, registers itself through DPExitApplication
 * and loads the saved login token, and forwards resume and pause to the analytics and push agents.
 * Its helpers fill the support action bar with one of several custom views: a title or search bar,
 * two tabs, a centered title with a right text button, a zone bar, or a web title bar. Every view
 * wired with `this` reaches onClick, which passes it to onSelectBtnClick for subclasses.
 * showTitleHeadline and showMiddleTabs share one lazily inflated titleGroupView, while the other
 * builders inflate a new view on each call.
 */
package com.dravelia.buyer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dravelia.buyer.activity.login.DPLoginActivity;
import com.dravelia.buyer.util.DPExitApplication;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 最上层activity
 *
 */
public class DPParentActivity extends ActionBarActivity implements OnClickListener {
	protected TextView centerText;
	protected TextView rightTextBut;
	protected TextView zoneTitle;
    protected ImageView zoneIndexImage;
    protected ImageView zoneSearchImage;
    protected TextView titleView;	//标题文本
    /**
     * Container of the two tabs inside titleGroupView; it is shown only by showMiddleTabs and
     * hidden by showTitleHeadline.
     */
    private View btnFarther;	//标题栏控件--tabs
	private Button leftBtn;
	private Button rightBtn;
	/**
	 * Filled by getToken from the stored "token" preference during onCreate; it is not reread
	 * later unless getToken is called again.
	 */
	public String token;
	
	protected Button titleSearchBar;
	/**
	 * Null until showTitleHeadline or showMiddleTabs first runs; after that both methods reuse
	 * this same view and its children.
	 */
	private View titleGroupView;
	protected View modelView;
	protected View zoneView;
	protected ImageView moreButton;	//网页标题栏右侧"更多"
	protected View titleBarExtraView;	//网页标题栏的关闭按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JPushInterface.init(getApplicationContext());
		DPExitApplication.getInstance().addACT(this);
		// Runs inside super.onCreate, so a subclass can read token as soon as its own call to
		// super.onCreate returns.
		getToken();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

    
	public void showTitleHeadline(String title){
		if(this.getSupportActionBar() != null){
			// The action bar only displays a custom view while custom display is enabled;
			// hideTitleHeadline turns it off, so every builder turns it back on.
			this.getSupportActionBar().setDisplayShowCustomEnabled(true);
			if(titleGroupView == null){
				titleGroupView	= LayoutInflater.from(this).inflate(R.layout.app_actionbar_title, null);
				
				titleView = (TextView) this.titleGroupView.findViewById(R.id.show_app_current_title);
				titleSearchBar = (Button) titleGroupView.findViewById(R.id.title_search_bar);
				// A null title shows the search button in place of the text, and its clicks go to
				// onClick.
				if(title == null){
					titleView.setVisibility(View.GONE);
					titleSearchBar.setVisibility(View.VISIBLE);
					titleSearchBar.setOnClickListener(this);
				}else{
					titleSearchBar.setVisibility(View.GONE);
					titleView.setVisibility(View.VISIBLE);
					titleView.setText(title);
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				}
				
				btnFarther = titleGroupView.findViewById(R.id.show_app_tabs);
				leftBtn = (Button) btnFarther.findViewById(R.id.show_app_left_tab);
				rightBtn = (Button) btnFarther.findViewById(R.id.show_app_right_tab);
				// The same layout also holds the tabs, which stay hidden in headline mode.
				btnFarther.setVisibility(View.GONE);
				
				ActionBar.LayoutParams titleLayout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
				this.getSupportActionBar().setCustomView(titleGroupView, titleLayout);
			}else{
				// Undoes hideTitleHeadline, which set whichever custom view was current to GONE.
				if(this.getSupportActionBar().getCustomView() != null && this.getSupportActionBar().getCustomView().getVisibility() == View.GONE){
					this.getSupportActionBar().getCustomView().setVisibility(View.VISIBLE);
				}
				if( btnFarther!= null && btnFarther.getVisibility() == View.VISIBLE ){
					btnFarther.setVisibility(View.GONE);
				}
				if(title == null){
					titleView.setVisibility(View.GONE);
					titleSearchBar.setVisibility(View.VISIBLE);
					titleSearchBar.setOnClickListener(this);
				}else{
					titleSearchBar.setVisibility(View.GONE);
					titleView.setVisibility(View.VISIBLE);
					titleView.setText(title);
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				}
				ActionBar.LayoutParams titleLayout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
				// Set again because rightButtonAndRightViewModel, rightDPZone or setTitleText may
				// have replaced the custom view in the meantime.
				this.getSupportActionBar().setCustomView(titleGroupView, titleLayout);
			}
		}
	}
	
	/**
	 * Shows the two tabs in place of the title and the search button, with texts left and right.
	 */
	public void showMiddleTabs(String left, String right){
		if(this.getSupportActionBar() != null){
			this.getSupportActionBar().setDisplayShowCustomEnabled(true);
			if(titleGroupView == null){
				titleGroupView = LayoutInflater.from(this).inflate(R.layout.app_actionbar_title, null);
				
				titleView = (TextView) this.titleGroupView.findViewById(R.id.show_app_current_title);
				titleSearchBar = (Button) this.titleGroupView.findViewById(R.id.title_search_bar);
				
				// The title and the search button may still be visible from the layout's defaults
				// or an earlier headline call, so both are hidden.
				if(titleView != null && titleView.getVisibility() == View.VISIBLE){
					titleView.setVisibility(View.GONE);
				}
				if(titleSearchBar != null  && titleSearchBar.getVisibility() == View.VISIBLE){
					titleSearchBar.setVisibility(View.GONE);
				}
				btnFarther = titleGroupView.findViewById(R.id.show_app_tabs);
				btnFarther.setVisibility(View.VISIBLE);
				leftBtn = (Button) btnFarther.findViewById(R.id.show_app_left_tab);
				rightBtn = (Button) btnFarther.findViewById(R.id.show_app_right_tab);
				
				ActionBar.LayoutParams titleLayout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
				this.getSupportActionBar().setCustomView(titleGroupView, titleLayout);
			}else{
				if(this.getSupportActionBar().getCustomView() != null && this.getSupportActionBar().getCustomView().getVisibility() == View.GONE){
					this.getSupportActionBar().getCustomView().setVisibility(View.VISIBLE);
				}
				if(titleView != null &&titleView.getVisibility() == View.VISIBLE){
					titleView.setVisibility(View.GONE);
				}
				if(titleSearchBar != null && titleSearchBar.getVisibility() == View.VISIBLE){
					titleSearchBar.setVisibility(View.GONE);
				}
				btnFarther.setVisibility(View.VISIBLE);
				// titleGroupView is non-null here, so an earlier call has already looked up
				// leftBtn and rightBtn.
				leftBtn.setVisibility(View.VISIBLE);
				rightBtn.setVisibility(View.VISIBLE);
				ActionBar.LayoutParams titleLayout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
				this.getSupportActionBar().setCustomView(titleGroupView, titleLayout);
			}
			// Only texts and listeners are set here; which tab looks selected is set by
			// setSelectLeft or setSelectRight.
			leftBtn.setText(left);
			rightBtn.setText(right);
			leftBtn.setOnClickListener(this);
			rightBtn.setOnClickListener(this);
		}
	}
	
	protected void hideTitleHeadline(){
		if(this.getSupportActionBar() != null){
			// Besides turning off custom display, the current custom view is marked GONE; the show
			// methods check for GONE and restore it.
			this.getSupportActionBar().setDisplayShowCustomEnabled(false);
			//隐藏自定义标题View
			if(titleGroupView != null &&this.getSupportActionBar().getCustomView() != null &&this.getSupportActionBar().getCustomView().getVisibility() == View.VISIBLE){
				this.getSupportActionBar().getCustomView().setVisibility(View.GONE);
			}
		}
	}
	//中间按钮替换
	public void rightButtonAndRightViewModel(String title, int right, boolean isIndex){
		if(this.getSupportActionBar() != null){
			this.getSupportActionBar().setDisplayShowCustomEnabled(true);
			if(isIndex == false){
				modelView = LayoutInflater.from(this).inflate(R.layout.actionbar_only_right_text, null);
			}else{
				modelView = LayoutInflater.from(this).inflate(R.layout.app_top_center_and_right_model, null);
			}
			centerText = ((TextView)modelView.findViewById(R.id.center_text));
			centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			centerText.setVisibility(View.VISIBLE);
			centerText.setText(title);
			centerText.setOnClickListener(this);
			
			rightTextBut = ((TextView)modelView.findViewById(R.id.right_but_model));
			rightTextBut.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			if(rightTextBut != null ){
				// right is a string resource id passed to setText(int); 0 makes the button
				// INVISIBLE, so it keeps its space in the layout but shows nothing.
				if(right != 0){
					rightTextBut.setText(right);
					rightTextBut.setOnClickListener(this);
					rightTextBut.setVisibility(View.VISIBLE);
				}else{
					rightTextBut.setVisibility(View.INVISIBLE);
				}
			}
			// Anchored to the right with wrap-content size, unlike the centered title and tabs
			// view.
			ActionBar.LayoutParams titleLayout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
			this.getSupportActionBar().setCustomView(modelView, titleLayout);
		}
	}
	/**
	 * Works only after rightButtonAndRightViewModel has shown the right button with a nonzero text
	 * resource; otherwise the call does nothing.
	 */
	public void setRightButtonText(String text){
		if(rightTextBut != null && rightTextBut.getVisibility() == View.VISIBLE){
			rightTextBut.setText(text);
			rightTextBut.setOnClickListener(this);
		}
	}
	
	 /**
	  * isShow picks the layout that has the right image; resId is only used in that case.
	  */
	 protected void rightDPZone(String title,int resId,boolean isShow) {
	    	if(this.getSupportActionBar() != null) {
	        	this.getSupportActionBar().setDisplayShowCustomEnabled(true);
	        	if(isShow){
	        		zoneView = LayoutInflater.from(this).inflate(R.layout.zone_actionbar_custom_menu, null);
	        	}
	        	else{
	    			zoneView = LayoutInflater.from(this).inflate(R.layout.zone_actionbar_custom_simple, null);
	    		}
	    		zoneTitle = ((TextView)zoneView.findViewById(R.id.zone_custom_title));
	    		zoneTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20); 
	    		zoneTitle.setVisibility(View.VISIBLE);
	    		// A null title is written as an empty string rather than passed to setText.
	    		if(title ==null) 
	    			zoneTitle.setText("");
	    		else
	    		zoneTitle.setText(title);
	    		zoneTitle.setOnClickListener(this);
	    		
	    		zoneIndexImage = ((ImageView) zoneView.findViewById(R.id.zone_custom_index));
	    		zoneIndexImage.setOnClickListener(this);
	    		if(isShow){
	    			// zoneSearchImage is only reassigned when isShow is true, so after a call with
	    			// false it still points to the image from an earlier call, if there was one.
	    			zoneSearchImage = ((ImageView) zoneView.findViewById(R.id.zone_custom_right));
		    		zoneSearchImage.setImageResource(resId);
		    		zoneSearchImage.setOnClickListener(this);
	    		}
	    		ActionBar.LayoutParams titleLayout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
	    		this.getSupportActionBar().setCustomView(zoneView, titleLayout);
	    	}  
		 
	 }
	 
	 /**
	  * 网页标题栏：标题(点击返回)、关闭按钮与右侧"更多"按钮，hideExtra 为 true 时不显示关闭按钮
	  */
	 protected void setTitleText(String title, boolean hideExtra) {
		 if(this.getSupportActionBar() != null) {
			 this.getSupportActionBar().setDisplayShowCustomEnabled(true);
			 // Builds a new web title view on each call; the title, the extra view and the "more"
			 // image all send their clicks to onClick.
			 View webTitleView = LayoutInflater.from(this).inflate(R.layout.webview_actionbar_custom, null);
			 TextView webTitle = (TextView) webTitleView.findViewById(R.id.webview_custom_title);
			 webTitle.setText(title);
			 webTitle.setOnClickListener(this);
			 titleBarExtraView = webTitleView.findViewById(R.id.webview_custom_share);
			 titleBarExtraView.setVisibility(hideExtra ? View.GONE : View.VISIBLE);
			 titleBarExtraView.setOnClickListener(this);
			 moreButton = (ImageView) webTitleView.findViewById(R.id.webview_custom_right);
			 moreButton.setOnClickListener(this);
			 // Fills the full width of the bar, unlike the other builders, which wrap their
			 // content.
			 ActionBar.LayoutParams titleLayout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
			 this.getSupportActionBar().setCustomView(webTitleView, titleLayout);
		 }
	 }

	 /**
	  * Only changes the title of the most recent zone view from rightDPZone; before any such call
	  * it does nothing.
	  */
	 protected void setCustomMenuTitle(String title) {
		 if(zoneTitle != null)
			 zoneTitle.setText(title);
	 }
	 
	 /**
	  * Toggles the right zone image between VISIBLE and GONE; an INVISIBLE image is left as it is,
	  * and nothing happens while zoneSearchImage is null.
	  */
	 protected void showOnlyIndex(boolean isshow){
		 if(isshow){
    			 if(zoneSearchImage !=null && zoneSearchImage.getVisibility() == View.GONE){
    				 zoneSearchImage.setVisibility(View.VISIBLE);
    				 zoneSearchImage.setOnClickListener(this);
    			 }
    		 }
		 else{
    			 if(zoneSearchImage !=null && zoneSearchImage.getVisibility() == View.VISIBLE){
    				 zoneSearchImage.setVisibility(View.GONE);
    				 zoneSearchImage.setOnClickListener(this);    				 
    			 }
    		 }
	 }
	 
	 /**
	  * leftBtn and rightBtn must already be set by showMiddleTabs or showTitleHeadline; here the
	  * left tab gets the red pressed style and the right tab the white normal style.
	  */
	 protected void setSelectLeft(){
		 leftBtn.setTextColor(getResources().getColor(R.color.order_color_red));
		 leftBtn.setBackgroundResource(R.drawable.app_top_sort_left_pressed);
		 leftBtn.setOnClickListener(this);
		 
		 rightBtn.setTextColor(getResources().getColor(R.color.order_color_white));
		 rightBtn.setBackgroundResource(R.drawable.app_top_sort_right_normal);
	 }
	 
	/**
	 * Mirror of setSelectLeft: the right tab gets the red pressed style and the left tab the white
	 * normal style.
	 */
	protected void setSelectRight(){
		 leftBtn.setTextColor(getResources().getColor(R.color.order_color_white));
		 leftBtn.setBackgroundResource(R.drawable.app_top_sort_left_normal);
		 
		 rightBtn.setTextColor(getResources().getColor(R.color.order_color_red));
		 rightBtn.setBackgroundResource(R.drawable.app_top_sort_right_pressed);
		 rightBtn.setOnClickListener(this);
	 }
	/**
	 * 按钮点击，交给子类去处理
	 * @param view
	 */
	
	@Override
	public void onClick(View view) {
		// Every view registered with `this` lands here, so a subclass has to tell clicks apart by
		// the view or its id.
		onSelectBtnClick(view);
	}
	/**
	 * 按钮事件，交由子类处理
	 * @param view
	 */
	public void onSelectBtnClick(View view){
	}
	/**
	 * 打开正在转圈弹窗
	 */
	public void showLoadingProgress(Context context, String text){
		DPUIUtils.getInstance().showNetLoadDialog(context, text);
	}
	public void showLoadingProgress(Context context, int textRes){
		// The string is resolved through the passed context, not through this activity.
		DPUIUtils.getInstance().showNetLoadDialog(context, context.getString(textRes));
	}
	/**
	 * 取消正在转圈弹窗
	 */
	public void cancelLoadingProgress(){
		DPUIUtils.getInstance().cancelNetLoadDialog();
	}
	/**
	 * 获得token
	 */
	public void getToken(){
		token = DPSharedPreferences.getInstance(this).getStringDefaultValue("token");
	}
	/**
	 * 默认页面，默认索引picId
	 */
	public void dpDefult(View defult, int defultState){
		// defult must contain default_image and default_but; the container is shown with its
		// button hidden, and only states 10 and 11 show the button again.
		ImageView defultImage = (ImageView) defult.findViewById(R.id.default_image);
		Button defaultBut = (Button) defult.findViewById(R.id.default_but);
		defult.setVisibility(View.VISIBLE);
		defaultBut.setVisibility(View.GONE);
		// For example, state 143 shows the cart image for a user who is not logged in; state 8
		// matches no case and hides the whole container.
		switch (defultState) {
		case 1:
			defultImage.setImageResource(R.drawable.default_goods_result);
			break;
		case 2:
			defultImage.setImageResource(R.drawable.default_order);
			break;
		case 3:
			defultImage.setImageResource(R.drawable.default_scart);
			break;
		case 4:
			defultImage.setImageResource(R.drawable.default_shop);
			break;
		case 5:
			defultImage.setImageResource(R.drawable.default_for_goods_list_is_null);
			break;
		case 6:
			defultImage.setImageResource(R.drawable.default_supplier_apply);
			break;
		case 7:
			defultImage.setImageResource(R.drawable.default_supplier_list);
			break;
		// State 9 shows the container but leaves whatever image it already has.
		case 9:
			break;
		case 10:
			defultImage.setImageResource(R.drawable.default_no_mysupplier_shop);
			defaultBut.setVisibility(View.VISIBLE);
			defaultBut.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			break;
		case 11://我的供应商没有供货商
			defultImage.setImageResource(R.drawable.default_supplier_have_no_my_supplyer);
			defaultBut.setVisibility(View.VISIBLE);
			defaultBut.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			break;
		case 12:
			defultImage.setImageResource(R.drawable.default_have_no_address);
			break;
		case 13:
			defultImage.setImageResource(R.drawable.default_have_no_shop_collect);
			break;
		case 143:
			defultImage.setImageResource(R.drawable.default_scart_no_login);
			break;
		default:
			defult.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Returns true when token has non-whitespace text; a null token, or one like "  " that trims
	 * to empty, starts the login screen and returns false.
	 */
	public boolean judgeTokenIsNull(Context context, String token){
		boolean b = true;
		if(token == null || "".equals(token.trim())){
			// The extra "method" = "needLoginActivity" and request code 5 are what the caller gets
			// back in onActivityResult; context is cast to DPParentActivity, so it must be one.
			Intent loginIntent = new Intent(context, DPLoginActivity.class);
			loginIntent.putExtra("method", "needLoginActivity");
			((DPParentActivity)context).startActivityForResult(loginIntent, 5);
			b = false;
		}
		return b;
		
	}
	
}
