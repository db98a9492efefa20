/*
 * Builds a reusable dialog whose layout is inflated in every constructor, so callers can fill the
 * title, icon, message, an optional input box, up to three buttons or a single-choice list before
 * show(), and the views already exist before onCreate attaches them. onCreate then removes the
 * window title, sets a transparent background and installs the prepared view. Button taps go to
 * the caller's DialogInterface.OnClickListener with the platform's positive, negative and neutral
 * codes. List taps first update the inner adapter, which tracks one selected row, and then reach
 * the caller's item listener.
 */
package com.dravelia.buyer.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravelia.buyer.R;

/** 自定义对话框 */
public class DPCustomDiaolog extends Dialog implements DialogInterface,
		AdapterView.OnItemClickListener {
	private Context mContext;
	/**
	 * Holds the list's selection state; each setSingleChoiceItem call replaces it.
	 */
	private DialogSingleAdapter mDialogSingleAdapter;
	/**
	 * The caller's listener, called by onItemClick only after the dialog has updated its own
	 * selection.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener;

	private LinearLayout ll_dialog_message;
	public TextView mTitleView;
	private ImageView mIconView;
	public TextView mMessageView;
	private EditText inputText;
	private ListView mItemList;
	private Button mCancalBtn;
	private Button mOKBtn;
	private Button mOtherBtn;
	public View cancalBtn_right;
	public View dialog_divide_line_bottom;
	private TextView textDesc;
	
	private View mView;
	/**
	 * Set only by the four-argument setSingleChoiceItem; while false, onItemClick cancels the
	 * dialog after each tap.
	 */
	private boolean isShowItem;

	public DPCustomDiaolog(Context context, boolean flag,
			OnCancelListener listener) {
		super(context, flag, listener);
		initDialog(context);
	}

	public DPCustomDiaolog(Context context, int theme) {
		super(context, theme);
		initDialog(context);
	}

	public DPCustomDiaolog(Context context) {
		super(context);
		initDialog(context);
	}

	/**
	 * Runs in every constructor, so all view references are ready before any setter is called; the
	 * input box starts hidden.
	 */
	private void initDialog(Context context) {
		this.mContext = context;
		mView = getLayoutInflater().inflate(R.layout.dp_dialog_view, null);
		mTitleView = (TextView) mView.findViewById(R.id.titleMessage);
		mIconView = (ImageView) mView.findViewById(R.id.icon);
		mMessageView = (TextView) mView.findViewById(R.id.messageText);
		mItemList = (ListView) mView.findViewById(R.id.itemList);
		ll_dialog_message = (LinearLayout) mView
				.findViewById(R.id.ll_dialog_message);
		mCancalBtn = (Button) mView.findViewById(R.id.cancalBtn);
		mOKBtn = (Button) mView.findViewById(R.id.OKBtn);
		cancalBtn_right = mView.findViewById(R.id.cancalBtn_right);
		dialog_divide_line_bottom = mView
				.findViewById(R.id.dialog_divide_line_bottom);
		inputText = (EditText) mView.findViewById(R.id.et_input_password);
		textDesc = (TextView) mView.findViewById(R.id.et_input_description);
		setInputNotVisible();
		
		mOtherBtn = (Button) mView.findViewById(R.id.otherBtn);
		// The dialog itself receives list taps so it can move the radio mark before forwarding the
		// tap.
		mItemList.setOnItemClickListener(this);
	}

	public void setTextDescVisible(){
		textDesc.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since requestWindowFeature throws once content has been
		// added; the background resource replaces the default window background.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(
				R.drawable.dp_custom_dialog_transparent);
		super.onCreate(savedInstanceState);
		setContentView(mView);
	}

	/**
	 * Makes the input box visible; getUserInput then returns whatever has been typed.
	 */
	public void setInputInVisible() {
		inputText.setVisibility(View.VISIBLE);
	}

	public void setInputNotVisible() {
		inputText.setVisibility(View.GONE);
	}
	
	public String getUserInput(){
		return inputText.getText().toString();
	}

	/**
	 * Hides the icon and the ll_dialog_message container, then gives the title the full parent
	 * width with wrap-content height.
	 */
	public void setTitleInMiddle() {
		mIconView.setVisibility(View.GONE);
		ll_dialog_message.setVisibility(View.GONE);
		LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mTitleView.setLayoutParams(pa);
	}

	public void setTitle(String str) {
		mTitleView.setText(str);
	}

	public void setIcon(Drawable drawable) {
		mIconView.setImageDrawable(drawable);
	}

	/**
	 * Resolves the resource id through the dialog context's resources.
	 */
	public void setIcon(int drawableId) {
		Drawable d1 = getContext().getResources().getDrawable(
				drawableId);
		mIconView.setImageDrawable(d1);
	}

	public void setMessage(String str) {
		mMessageView.setText(str);
	}
	
	/**
	 * Parses the string as HTML, so simple tags in the text become styled spans.
	 */
	public void setHtmlMessage(String str){
		mMessageView.setText(Html.fromHtml(str));
	}
	
	/**
	 * TextView.setTextSize treats the value as scaled pixels (sp).
	 */
	public void setTextSize(int size){
		mMessageView.setTextSize(size);
	}

	/**
	 * Swaps the message text for the list and hides the bottom divider; isShowItem is left as it
	 * was, false unless the four-argument form set it, so a tap then cancels the dialog.
	 */
	public void setSingleChoiceItem(String[] str, int selectedIndex,
			AdapterView.OnItemClickListener onItemClickListener) {
		mDialogSingleAdapter = new DialogSingleAdapter(str, mContext,
				selectedIndex);
		mItemList.setVisibility(View.VISIBLE);
		mMessageView.setVisibility(View.GONE);
		dialog_divide_line_bottom.setVisibility(View.GONE);
		mItemList.setAdapter(mDialogSingleAdapter);
		this.mOnItemClickListener = onItemClickListener;
	}
	/**
	 * Like the three-argument form, but isShow decides whether rows show radio buttons and, when
	 * true, keeps the dialog open after a tap.
	 */
	public void setSingleChoiceItem(String[] str, int selectedIndex,
			AdapterView.OnItemClickListener onItemClickListener,boolean isShow) {
		isShowItem = isShow;
		mDialogSingleAdapter = new DialogSingleAdapter(str, mContext,
				selectedIndex,isShow);
		mItemList.setVisibility(View.VISIBLE);
		dialog_divide_line_bottom.setVisibility(View.GONE);
		mMessageView.setVisibility(View.GONE);
		mItemList.setAdapter(mDialogSingleAdapter);
		this.mOnItemClickListener = onItemClickListener;
	}
	/**
	 * This button does not dismiss the dialog; the listener gets -1, the value of
	 * DialogInterface.BUTTON_POSITIVE, and must dismiss if needed.
	 */
	public void setOKBtn(String OKMessage, final OnClickListener listener) {
		mOKBtn.setText(OKMessage);
		mOKBtn.setVisibility(View.VISIBLE);
		mOKBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				listener.onClick(DPCustomDiaolog.this, -1);
			}
		});
	}

	public void setCancalBtn(String cancalMessage, final OnClickListener listener) {
		mCancalBtn.setText(cancalMessage);
		mCancalBtn.setVisibility(View.VISIBLE);
		mCancalBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				// Cancels the dialog before notifying the caller with -2, the value of
				// DialogInterface.BUTTON_NEGATIVE.
				cancel();
				listener.onClick(DPCustomDiaolog.this, -2);
			}
		});
	}
	
	public void setOtherBtn(String otherMessage, final OnClickListener listener){
		mOtherBtn.setText(otherMessage);
		mOtherBtn.setVisibility(View.VISIBLE);
		mOtherBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves the dialog open and reports -3, the value of
				// DialogInterface.BUTTON_NEUTRAL.
				listener.onClick(DPCustomDiaolog.this, -3);
			}
		});
	}

	/**
	 * List adapter over the given strings that keeps one boolean per row for the selected state.
	 */
	private class DialogSingleAdapter extends BaseAdapter {
		private String[] mStr;
		private Context mContext;
		private boolean[] mSelected;
		private boolean mIsShow;
		public DialogSingleAdapter(String[] str, Context context,
				int selectedIndex) {
			this.mContext = context;
			this.mStr = str;
			this.mSelected = new boolean[mStr.length];
			mIsShow = true;
			setSelectedItem(selectedIndex);
		}
		public DialogSingleAdapter(String[] str, Context context,
				int selectedIndex, boolean isShow) {
			this.mContext = context;
			this.mStr = str;
			this.mSelected = new boolean[mStr.length];
			this.mIsShow = isShow;
			setSelectedItem(selectedIndex);
		}
		/**
		 * Marks only the row at selectedIndex: three items with index 1 give false, true, false,
		 * and an index outside 0 to length-1, such as -1, leaves every row unselected.
		 */
		public void setSelectedItem(int selectedIndex) {
			for (int i = 0; i < mSelected.length; i++) {
				if (i == selectedIndex) {
					mSelected[i] = true;
				} else {
					mSelected[i] = false;
				}
			}
		}

		@Override
		public int getCount() {
			return mStr.length;
		}

		@Override
		public Object getItem(int position) {
			return mStr[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses the recycled row when the list supplies one and inflates radio_layout only
			// for new rows.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.radio_layout, null);
			}
			String str = mStr[position];
			boolean flag = mSelected[position];
			RadioButton rb = (RadioButton) view.findViewById(R.id.RadioBtn);
			if(mIsShow){
				rb.setVisibility(View.VISIBLE);
				rb.setChecked(flag);
			}else{
				// INVISIBLE rather than GONE keeps the button's space in the row.
				rb.setVisibility(View.INVISIBLE);
			}
			
			TextView mStrView = (TextView) view.findViewById(R.id.RadioText);
			mStrView.setText(str);
			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Redraws the radio marks before closing or notifying, so the new choice is shown.
		mDialogSingleAdapter.setSelectedItem(position);
		mDialogSingleAdapter.notifyDataSetChanged();
		if(!isShowItem){
			cancel();
		}
		
		// Called even after cancel(), so the caller sees every tap.
		mOnItemClickListener.onItemClick(parent, view, position, id);
	}
}
