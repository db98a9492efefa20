/*
 * Lets the user type feedback and sends it to the server as a "feedback" command. The submit
 * button rejects text that is empty after trimming. Otherwise it hides the keyboard, checks the
 * token with judgeTokenIsNull, shows a progress, and calls feedbackMethod with the token from
 * preferences, the current date, and the text with its line breaks removed. A response with status
 * "success" clears the text, shows a toast and finishes the activity. The up/home button and the
 * back key both finish with RESULT_OK.
 */
package com.dravelia.buyer.activity.mycenter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.datarequest.DPJsonOrXmlBaseResponse;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * 程序反馈Activity
 * 
 */
public class DPFeedbackActivity extends DPParentActivity {

	private static final String TAG = DPFeedbackActivity.class.getSimpleName();
	private EditText editFeedback = null;
	private Button summitFeedback = null;
	private String token = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自定义ActionBar
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(
					getResources().getString(R.string.myshops_setup_feedback));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		// This field is read here and refreshed in onResume, but it only feeds the
		// judgeTokenIsNull check. The request itself reads the token from preferences again.
		token = DPSharedPreferences.getInstance(this).getStringDefaultValue(
				"token");
		setContentView(R.layout.mycenter_feedback);
		editFeedback = (EditText) findViewById(R.id.mycenter_feedback_edit);
		summitFeedback = (Button) findViewById(R.id.mycenter_feedback_summit);
		summitFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text made only of whitespace counts as empty, because it is trimmed before the
				// comparison.
				if (editFeedback.getText().toString().trim().equals("")) {
					DPUIUtils.getInstance().showToast(
							DPFeedbackActivity.this,
							R.string.myshops_setup_feedback_no_empty);
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(
								editFeedback.getWindowToken(), 0);
					}
					// 发起请求
					if (judgeTokenIsNull(DPFeedbackActivity.this, token)) {
						showLoadingProgress(DPFeedbackActivity.this,
								R.string.dp_loading_tips);
						// The regex removes every "\r\n", "\r" and "\n", so lines are joined with
						// no separator. For example, "a\r\nb" is sent as "ab".
						feedbackMethod(
								DPSharedPreferences.getInstance(
										DPFeedbackActivity.this)
										.getStringDefaultValue("token"),
								DPResourceUtil.getDateFormatString(new Date()),
								editFeedback.getText().toString().trim()
										.replaceAll("(\r\n|\r|\n|\n\r)", ""));
					}
				}
			}
		});
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		token = DPSharedPreferences.getInstance(this).getStringDefaultValue(
				"token");
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			// RESULT_OK is returned whether or not any feedback was sent.
			setResult(RESULT_OK);
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// The back key is handled here and returns true, so the default back handling never runs.
		// The result is set to RESULT_OK before finishing.
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_OK);
			finish();
			result = true;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	/**
	 * @FunctionName:feedbackMethod
	 * @Description:信息反馈请求接口
	 * @param token
	 *            用户身份标识
	 * @param timeStamp
	 *            时间戳
	 * @param content
	 *            反馈内容
	 */
	private void feedbackMethod(String token, String timeStamp, String content) {
		// With no network the progress shown by the click handler is cancelled, a toast is
		// shown and nothing is sent.
		if (!DPHttpUtils.isNet(this)) {
			cancelLoadingProgress();
			DPUIUtils.getInstance().showToast(this,
					R.string.yournethasproblem_pleasecheck_the_net);
		} else {
			// Each parameter goes into ajaxParams and also, as "key=value", into arrayMD5, in the
			// same order. Both are passed to getResponseContent together.
			ArrayList<String> arrayMD5 = new ArrayList<String>();
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("cmd", "feedback");
			arrayMD5.add("cmd=feedback");

			ajaxParams.put("token", token);
			arrayMD5.add("token=" + token);

			ajaxParams.put("timeStamp", timeStamp);
			arrayMD5.add("timeStamp=" + timeStamp);

			ajaxParams.put("content", content);
			arrayMD5.add("content=" + content);

			DPHttpUtils.getResponseContent(arrayMD5,
					"json", ajaxParams,
					new AjaxCallBack<String>() {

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
							// A failure only cancels the progress. No toast is shown and the text
							// stays in place, so the user can submit again.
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
							Log.d(TAG, t);
							cancelLoadingProgress();
							DPJsonOrXmlBaseResponse trueResonse = new DPJsonOrXmlBaseResponse(
									t);
							if (trueResonse != null
									&& DPDealBaseResponse.differentResponse(
											trueResonse, DPFeedbackActivity.this)) {
								// Any status other than "success", or a response that
								// differentResponse rejects, leaves the screen open with the text
								// kept.
								if (trueResonse.getStatus().equals(
										"success")) {
									editFeedback.setText("");
									DPUIUtils.getInstance().showToast(
											DPFeedbackActivity.this,
											R.string.myshops_feedback_success);
									// No result is set on this path, so the caller gets the
									// default RESULT_CANCELED, unlike the back and home paths.
									finish();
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

}
