/*
 * Loads the buyer's profile with the myInfoBuyer command once a token is present and fills the
 * head image, nickname, sex and region views. Each row click starts its own flow: a gallery pick
 * comes back through onActivityResult, is copied to a cache file and uploaded, while the sex
 * dialog and the region picker both end in saveUserInfoMethod. Every request first checks the
 * network through netReady, builds its fields with params and shows a loading dialog that the
 * success callback cancels before parsing. onCreate and onDestroy keep the static instance
 * pointing at the live screen.
 */
package com.dravelia.buyer.activity.mycenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPUserDataModel;
import com.dravelia.buyer.datarequest.DPEditHeadImageResponse;
import com.dravelia.buyer.datarequest.DPMycenterUserDataResponse;
import com.dravelia.buyer.datarequest.DPUserCityEditResponse;
import com.dravelia.buyer.datarequest.DPUserSexEditResponse;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * 个人资料：显示头像、昵称、性别、所在地区（myInfoBuyer），并进入各项的修改：
 * 昵称在DPUserEditNickActivity里改，性别选男/女、地区用地址选择（DPProvenceListActivity）后以
 * saveMyInfoBuyer保存，头像从相册选一张图上传（uploadBuyerIcon，发到文件地址），修改密码进入
 * DPOldPasswordActivity。
 */
public class DPUserInfoActivity extends DPParentActivity {

	/**
	 * Tag for the Log.d calls that print raw responses and I/O errors.
	 */
	private static final String TAG = DPUserInfoActivity.class.getSimpleName();
	/**
	 * 当前显示的个人资料界面。DPUserEditNickActivity改完昵称后关掉它，再开一个新的来显示新昵称。
	 */
	public static DPUserInfoActivity instance;
	/** 登录界面的请求码，同DPParentActivity.judgeTokenIsNull */
	private static final int REQUEST_CODE_LOGIN = 5;
	/**
	 * Request codes for the region picker and the gallery chooser; they differ from
	 * REQUEST_CODE_LOGIN, so onActivityResult can tell the three results apart.
	 */
	private static final int REQUEST_CODE_CITY = 1;
	private static final int REQUEST_CODE_HEAD_IMAGE = 2;
	/**
	 * Bound once in findViews; showUserData and the save and upload callbacks write into these
	 * views.
	 */
	private ImageView iv_mycenter_userinfo_head;
	private TextView tv_mycenter_userinfo_nick;
	private TextView tv_mycenter_userinfo_sex;
	private TextView tv_mycenter_userinfo_city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Published first, so the screen can be reached from the moment it exists; onDestroy
		// clears it again.
		instance = this;
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.mycenter_userinfo_title));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		// The layout must be set and the views bound before the profile request, because its
		// callback writes into those views.
		setContentView(R.layout.activity_dpuser_info);
		findViews();
		// Loads only when judgeTokenIsNull returns true; the time stamp is DPResourceUtil's
		// formatted form of the current time.
		if (judgeTokenIsNull(this, token)) {
			getUserDataMethod(token, DPResourceUtil.getDateFormatString(new Date()));
		}
	}

	private void findViews() {
		iv_mycenter_userinfo_head = (ImageView) findViewById(R.id.iv_mycenter_userinfo_head);
		tv_mycenter_userinfo_nick = (TextView) findViewById(R.id.tv_mycenter_userinfo_nick);
		tv_mycenter_userinfo_sex = (TextView) findViewById(R.id.tv_mycenter_userinfo_sex);
		tv_mycenter_userinfo_city = (TextView) findViewById(R.id.tv_mycenter_userinfo_city);
		// All five rows report to this activity, and onSelectBtnClick switches on the row id.
		findViewById(R.id.rl_mycenter_userinfo_head).setOnClickListener(this);
		findViewById(R.id.rl_mycenter_userinfo_nick).setOnClickListener(this);
		findViewById(R.id.rl_mycenter_userinfo_sex).setOnClickListener(this);
		findViewById(R.id.rl_mycenter_userinfo_city).setOnClickListener(this);
		findViewById(R.id.rl_mycenter_userinfo_password).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if instance still points here, so a newer screen that has already replaced
		// it is not lost.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void onSelectBtnClick(View v) {
		super.onSelectBtnClick(v);
		switch (v.getId()) {
		case R.id.rl_mycenter_userinfo_head: // 头像：从相册选图
			Intent pickIntent = new Intent(Intent.ACTION_PICK);
			pickIntent.setType("image/*");
			startActivityForResult(Intent.createChooser(pickIntent,
					getResources().getString(R.string.mycenter_userinfo_select_head)), REQUEST_CODE_HEAD_IMAGE);
			break;
		case R.id.rl_mycenter_userinfo_nick: // 昵称
			startActivity(new Intent(this, DPUserEditNickActivity.class));
			break;
		case R.id.rl_mycenter_userinfo_sex: // 性别
			selectSex();
			break;
		case R.id.rl_mycenter_userinfo_city: // 所在地区
			startActivityForResult(new Intent(this, DPProvenceListActivity.class), REQUEST_CODE_CITY);
			break;
		case R.id.rl_mycenter_userinfo_password: // 修改密码
			// DPOldPasswordActivity opens a new DPUserInfoActivity when it is done or left with
			// the home button, so this one closes now.
			startActivity(new Intent(this, DPOldPasswordActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择性别：选中一项即保存，对话框随之关闭
	 */
	private void selectSex() {
		// Index 0 is male and index 1 is female, both taken from string resources so they can be
		// compared with the sex text now shown.
		final String[] sexes = new String[] { getResources().getString(R.string.mycenter_userinfo_sex_male),
				getResources().getString(R.string.mycenter_userinfo_sex_female) };
		// Stays -1 when the shown text equals neither option, for example before myInfoBuyer has
		// answered and the view is still empty; the value is passed to the dialog as the checked
		// index.
		int selected = -1;
		for (int i = 0; i < sexes.length; i++) {
			if (sexes[i].equals(tv_mycenter_userinfo_sex.getText().toString())) {
				selected = i;
			}
		}
		DPUIUtils.getInstance().showSingleChoiceDialog(this,
				getResources().getString(R.string.mycenter_userinfo_sex), sexes, selected,
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The chosen label itself is sent as the sex value, for example the female
						// string when position is 1.
						saveUserInfoMethod("sex", sexes[position]);
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results of all three requests are dropped, so backing out of the picker, the
		// chooser or the login changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_LOGIN:
			// The login screen may have stored a new token, so it is read again before the profile
			// is reloaded.
			getToken();
			getUserDataMethod(token, DPResourceUtil.getDateFormatString(new Date()));
			break;
		case REQUEST_CODE_CITY:
			// The picker returns "province-city-county".
			if (data != null && data.getStringExtra("address") != null) {
				// The whole address string is saved as city without being split.
				saveUserInfoMethod("city", data.getStringExtra("address"));
			}
			break;
		case REQUEST_CODE_HEAD_IMAGE:
			if (data != null && data.getData() != null) {
				// The Uri is first copied to a local file because the upload takes a File; a null
				// result means the content could not be read.
				File headFile = copyPickedImage(data.getData());
				if (headFile != null) {
					uploadHeadImageMethod(headFile);
				} else {
					DPUIUtils.getInstance().showToast(this, R.string.mycenter_userinfo_head_read_error);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 把相册里选中的图片复制到缓存目录，上传用；读不出来时返回null
	 */
	private File copyPickedImage(Uri uri) {
		// The cache directory uses one fixed file name, so each new pick overwrites the previous
		// copy.
		File headFile = new File(getCacheDir(), "head_image");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			// openInputStream can return null for some providers, and that is treated like a read
			// failure.
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(headFile);
			// Copies in 8192-byte chunks; read returns -1 at the end of the stream, and only the
			// len bytes actually read are written.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			Log.d(TAG, e.toString());
			return null;
		} finally {
			// A close error here is only logged and does not change what is returned.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				Log.d(TAG, e.toString());
			}
		}
		return headFile;
	}

	/**
	 * 显示个人资料
	 */
	private void showUserData(DPUserDataModel userData) {
		// A response without a user model leaves the views as they are.
		if (userData == null) {
			return;
		}
		tv_mycenter_userinfo_nick.setText(userData.getName());
		tv_mycenter_userinfo_sex.setText(userData.getSex());
		tv_mycenter_userinfo_city.setText(userData.getCity());
		String icon = userData.getIcon();
		// A missing or empty icon leaves the head view untouched; otherwise FinalBitmap shows the
		// default icon while the image loads and if loading fails.
		if (icon != null && !"".equals(icon)) {
			FinalBitmap.create(this).configLoadingImage(R.drawable.img_user_defualt_icon)
					.configLoadfailImage(R.drawable.img_user_defualt_icon).display(iv_mycenter_userinfo_head, icon);
		}
	}

	/**
	 * 没有网络时提示并返回false
	 */
	private boolean netReady() {
		// Checked before each request, so no loading dialog appears when there is no network.
		if (!DPHttpUtils.isNet(this)) {
			DPUIUtils.getInstance().showToast(this, R.string.yournethasproblem_pleasecheck_the_net);
			return false;
		}
		return true;
	}

	/**
	 * 带cmd、token、timeStamp的请求参数(签名由DPHttpUtils按文本字段生成)
	 */
	private static AjaxParams params(String cmd, String token, String timeStamp) {
		// Static because it only reads its arguments; callers add any extra fields afterwards, as
		// saveUserInfoMethod and uploadHeadImageMethod do.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cmd", cmd);
		ajaxParams.put("token", token);
		ajaxParams.put("timeStamp", timeStamp);
		return ajaxParams;
	}

	/**
	 * 获取个人资料
	 */
	private void getUserDataMethod(String token, String timeStamp) {
		if (!netReady()) {
			return;
		}
		showLoadingProgress(this, R.string.dp_loading_tips);
		DPHttpUtils.getResponseContent("json", params("myInfoBuyer", token, timeStamp), new DPAjaxCallBack<String>(this) {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.d(TAG, t);
				cancelLoadingProgress();
				// The body is parsed into DPMycenterUserDataResponse, and the views are filled
				// only when differentResponse returns true.
				DPMycenterUserDataResponse userDataResponse = new DPMycenterUserDataResponse(t);
				if (DPDealBaseResponse.differentResponse(userDataResponse, DPUserInfoActivity.this)) {
					showUserData(userDataResponse.getUserDataModel());
				}
			}
		});
	}

	/**
	 * 保存一项个人资料(sex或city)，成功后显示服务器返回的值
	 */
	private void saveUserInfoMethod(final String field, String value) {
		if (!netReady()) {
			return;
		}
		// Reads the stored token again first; when judgeTokenIsNull returns false, nothing is sent
		// and no loading dialog is shown.
		getToken();
		if (!judgeTokenIsNull(this, token)) {
			return;
		}
		showLoadingProgress(this, R.string.dp_loading_tips);
		String timeStamp = DPResourceUtil.getDateFormatString(new Date());
		AjaxParams ajaxParams = params("saveMyInfoBuyer", token, timeStamp);
		// The field name is the request key, so choosing a region sends city set to the address
		// next to cmd, token and timeStamp.
		ajaxParams.put(field, value);
		DPHttpUtils.getResponseContent("json", ajaxParams, new DPAjaxCallBack<String>(this) {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.d(TAG, t);
				cancelLoadingProgress();
				// The parser follows the field: sex gets DPUserSexEditResponse and any other field
				// gets the city parser. The view shows the value the server returns, so a response
				// that fails differentResponse leaves the old text in place.
				if ("sex".equals(field)) {
					DPUserSexEditResponse sexResponse = new DPUserSexEditResponse(t);
					if (DPDealBaseResponse.differentResponse(sexResponse, DPUserInfoActivity.this)) {
						tv_mycenter_userinfo_sex.setText(sexResponse.getSex());
					}
				} else {
					DPUserCityEditResponse cityResponse = new DPUserCityEditResponse(t);
					if (DPDealBaseResponse.differentResponse(cityResponse, DPUserInfoActivity.this)) {
						tv_mycenter_userinfo_city.setText(cityResponse.getCity());
					}
				}
			}
		});
	}

	/**
	 * 上传头像：图片作为文件字段"file"发到文件地址，签名只含文本字段
	 */
	private void uploadHeadImageMethod(File headFile) {
		if (!netReady()) {
			return;
		}
		getToken();
		if (!judgeTokenIsNull(this, token)) {
			return;
		}
		String timeStamp = DPResourceUtil.getDateFormatString(new Date());
		AjaxParams ajaxParams = params("uploadBuyerIcon", token, timeStamp);
		// put throws FileNotFoundException when the file cannot be opened; this is caught before
		// showLoadingProgress, so no dialog is left open on that path.
		try {
			ajaxParams.put("file", headFile);
		} catch (FileNotFoundException e) {
			Log.d(TAG, e.toString());
			DPUIUtils.getInstance().showToast(this, R.string.mycenter_userinfo_head_read_error);
			return;
		}
		showLoadingProgress(this, R.string.dp_loading_tips);
		// false: 发到DPHttpUtils.FileURL
		DPHttpUtils.getResponseContent(DPHttpUtils.ajaxParamsToArray(ajaxParams), "json", ajaxParams, new DPAjaxCallBack<String>(this) {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.d(TAG, t);
				cancelLoadingProgress();
				DPEditHeadImageResponse headImageResponse = new DPEditHeadImageResponse(t);
				// The head view changes only when the response passes differentResponse and
				// carries an image URL; no loading image is configured here.
				if (DPDealBaseResponse.differentResponse(headImageResponse, DPUserInfoActivity.this)
						&& headImageResponse.getImageURL() != null) {
					FinalBitmap.create(DPUserInfoActivity.this).configLoadfailImage(R.drawable.img_user_defualt_icon)
							.display(iv_mycenter_userinfo_head, headImageResponse.getImageURL());
				}
			}
		}, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// The action bar home icon closes this screen.
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
