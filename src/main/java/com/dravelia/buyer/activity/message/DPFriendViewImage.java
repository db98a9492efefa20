/*
 * Shows a chat message's image full screen, with drag and zoom, and lets the user save it to the
 * gallery. onCreate picks a per-user save folder, then shows either a local file, a copy already
 * saved under a name derived from the URL, or a placeholder while DownAsyTask downloads the image.
 * DownAsyTask writes the file into mSavePath, drives the progress bar and text, and posts a result
 * code to DownloadDealHandler. The handler swaps the placeholder for the zoomable view. bmp holds
 * the bitmap on screen, and the save button writes it to MediaStore. The back key cancels a
 * running download and returns "position" to the caller.
 */
package com.dravelia.buyer.activity.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPMessageChatModel;
import com.dravelia.buyer.util.DPMd5FileNameGenerator;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.views.DPMyImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 查看相册大图
 */
public class DPFriendViewImage extends Activity {

	private static final String TAG = "OBLFriendViewImage";

	private DPMyImageView image = null;

	private DPMessageChatModel mMessage = null;

	private FrameLayout showLayout = null;

	private Button saveBtn = null;

	private LinearLayout tempLayout = null;

	private ProgressBar showDownloadPro = null;

	private ImageView showSmallImage = null;

	private TextView showTextProgress = null;

	/**
	 * Codes that DownAsyTask.onPostExecute sends to DownloadDealHandler. Background result 1 maps
	 * to NO_SIZE_CARD, 2 to DOWNLOAD_SUCCESS and 3 to DOWNLOAD_FAILER.
	 */
	private static final int NO_SIZE_CARD = 1000001;  // 没有足够的空间创建文件失败
	private static final int DOWNLOAD_SUCCESS = 1000002;
	private static final int DOWNLOAD_FAILER = 1000003; // 下载出现异常
	
	/**
	 * Touch modes for onTouchEvent. ACTION_DOWN sets DRAG and action 261 sets SCALE. ACTION_UP
	 * after a scale resets the mode to NULL.
	 */
	private static final int NULL = 0;
	private static final int DRAG = 10;
	private static final int SCALE = 11;

    private int mode;

	private float mStartX;
	
	/**
	 * Set only when a download starts; onKeyDown cancels it if it is still running.
	 */
	DownAsyTask startDownload = null;
	/**
	 * The bitmap on screen; it is also what the save button stores. It stays null until a display
	 * path runs, and while it is null the save button does nothing.
	 */
	Bitmap bmp = null;
	
	/**
	 * DownAsyTask builds its target file under this folder, so onCreate must set it before any
	 * download starts.
	 */
	private String mSavePath;  //图片应该保存到本地的路径

	/**
	 * Read from the "position" extra, 0 by default, and sent back as "backPosition".
	 */
	private int position = 0;  //保存当前的图片的位置，返回的时候返回

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_view_big_image);
		findViews();

		final DownloadDealHandler downloadHander = new DownloadDealHandler();

		mMessage = (DPMessageChatModel) getIntent().getSerializableExtra("message");
		// 如果UserId为空  返回
		if(mMessage.getUserId() == null){
			finish();
			return;
		}
		
		// Uses the user's chat folder from DPResourceUtil when there is one. Otherwise it creates
		// <cacheDir>/<userId> and uses that.
		if(DPResourceUtil.getChatUserFile(mMessage.getUserId()) == null){
			mSavePath = null;
			String appRootDir = getCacheDir().getPath();
			if(appRootDir == null){
				finish();
				return;
			}
			File mSaveFile = new File(appRootDir + File.separator + mMessage.getUserId());
			mSaveFile.mkdirs();
			mSavePath = mSaveFile.getAbsolutePath();
				
			if(mSavePath == null){
				finish();
				return;
			}
		}else{
			mSavePath = DPResourceUtil.getChatUserFile(mMessage.getUserId()).getAbsolutePath();
		}
		
		position = getIntent().getIntExtra("position", 0);

		if (mMessage != null) {
			String pathImage = mMessage.getMessageImgUrl();
			if (pathImage != null) {
				if(pathImage.indexOf("http://") >= 0 || pathImage.indexOf("https://") >= 0){
					// 根据url生成本地图片文件名
					String imgName = DPMd5FileNameGenerator.generate(pathImage);
					// When no file name can be generated, the string is decoded as a file path.
					// When that gives null, the failure drawable is shown.
					if (imgName == null) {
						tempLayout.setVisibility(View.GONE);
						showLayout.setVisibility(View.VISIBLE);
						
						bmp = BitmapFactory.decodeFile(pathImage);
						if (bmp == null) {
							bmp = BitmapFactory.decodeResource(getResources(),
									R.drawable.chat_img_failer_show);
						}
						
						image.setScreenSize(DPFriendViewImage.this, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight(), bmp);
						
					} else {
						// Looks for a copy saved earlier at <mSavePath>/<generated name>.png, the
						// same path DownAsyTask writes to, so a downloaded image is read from disk
						// on later opens.
						File saveFile = new File(mSavePath + File.separator
								+ imgName + ".png");
						if (saveFile.exists()) {

							tempLayout.setVisibility(View.GONE);
							showLayout.setVisibility(View.VISIBLE);
							
							bmp = BitmapFactory.decodeFile(saveFile.getAbsolutePath());
							if (bmp == null) {
								bmp = BitmapFactory.decodeResource(getResources(),
										R.drawable.chat_img_failer_show);
							}
							
							image.setScreenSize(DPFriendViewImage.this, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight(), bmp);
							
						} else {

							// Not yet saved: show the placeholder layout with the progress at "0"
							// and a maximum of 100, then start the download. The handler swaps the
							// layouts when it finishes.
							tempLayout.setVisibility(View.VISIBLE);
							showLayout.setVisibility(View.GONE);

							//显示小的图片
							if (mMessage.getMessageImgPath() == null) {
								showSmallImage.setImageResource(R.drawable.img_repeating);
							} else {
								if (mMessage.getMessageImgPath().indexOf(
										"http://") >= 0 || mMessage.getMessageImgPath().indexOf(
										"https://") >= 0) {
									showSmallImage
											.setImageResource(R.drawable.img_repeating);
								} else {
									showSmallImage.setImageBitmap(BitmapFactory
											.decodeFile(mMessage.getMessageImgPath()));
								}
							}

							showDownloadPro.setMax(100);
							showTextProgress.setText("0");

							startDownload = new DownAsyTask(downloadHander,
									mMessage);
							startDownload.execute(pathImage);
						}
					}
				}else{
					// A non-URL string is decoded directly as a local file.
					tempLayout.setVisibility(View.GONE);
					showLayout.setVisibility(View.VISIBLE);
					bmp = BitmapFactory.decodeFile(pathImage);
					if (bmp == null) {
						bmp = BitmapFactory.decodeResource(getResources(),
								R.drawable.chat_img_failer_show);
					}
					
					image.setScreenSize(DPFriendViewImage.this, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight(), bmp);
					
				}

			} else {
				// No image URL: show the failure drawable.
				tempLayout.setVisibility(View.GONE);
				showLayout.setVisibility(View.VISIBLE);
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.chat_img_failer_show);
				image.setScreenSize(DPFriendViewImage.this, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight(), bmp);
				
			}

		} else {
			tempLayout.setVisibility(View.GONE);
			showLayout.setVisibility(View.VISIBLE);
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.chat_img_failer_show);
			image.setScreenSize(DPFriendViewImage.this, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight(), bmp);
			
		}
	}

	private void findViews(){
		image = (DPMyImageView) findViewById(R.id.show_image_view);
		tempLayout = (LinearLayout) findViewById(R.id.show_temp_layout);
		showDownloadPro = (ProgressBar) findViewById(R.id.show_download_progress);
		showSmallImage = (ImageView) findViewById(R.id.show_small_image_pic);
		showTextProgress = (TextView) findViewById(R.id.show_download_progress_text);
		showLayout = (FrameLayout) findViewById(R.id.show_picture_layout);
		saveBtn = (Button) findViewById(R.id.view_image_saveBtn);
		
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					
					if(bmp != null){
						if (MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "szGlobal_id", "") == null) {
							DPUIUtils.getInstance().showToast(DPFriendViewImage.this, "保存图片到相册失败");
							return;
						}
						// On API 19 and above the scan uses scanFile plus an
						// ACTION_MEDIA_SCANNER_SCAN_FILE broadcast. Older versions broadcast
						// ACTION_MEDIA_MOUNTED instead.
						if(Build.VERSION.SDK_INT >= 19){

							//4.4及以上版本的处理
						    MediaScannerConnection.scanFile(DPFriendViewImage.this,new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()},new String[]{"image/*"},new MediaScannerConnection.OnScanCompletedListener(){
						        public void onScanCompleted(String path, Uri uri){
									if(Build.VERSION.SDK_INT >= 14){
										sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", uri));
									}
						        	sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
						        }
						    });
						    
							Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					        Uri uri = Uri.fromFile(Environment.getExternalStorageDirectory());
					        scanIntent.setData(uri);
					        sendBroadcast(scanIntent);
							
					        
						}else{
					        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
						}
						
					    DPUIUtils.getInstance().showToast(DPFriendViewImage.this, "保存图片到相册成功");
					    DPFriendViewImage.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					DPUIUtils.getInstance().showToast(DPFriendViewImage.this, "保存图片到相册失败");
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// cancel(true) may interrupt the worker, and the task then gets onCancelled, which deletes
		// the partial file.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (startDownload != null
					&& startDownload.getStatus() == AsyncTask.Status.RUNNING) {
				startDownload.cancel(true);
			}
		}
		
		// Runs for every key, not only back: "backPosition" is added to the launching intent and
		// returned as RESULT_OK.
		Bundle backBundle = new Bundle();
		backBundle.putInt("backPosition", position);
		getIntent().putExtras(backBundle);
		setResult(Activity.RESULT_OK, getIntent());
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 
	 * 需要 url
	 * 
	 * 
	 */
	class DownAsyTask extends AsyncTask<String, Integer, Integer> {

		/**
		 * 需要使用的数据对象
		 */

		private DownloadDealHandler mHandler;
		/**
		 * Shared by doInBackground, onCancelled and onPostExecute. It stays null if the task is
		 * cancelled before doInBackground sets it.
		 */
		private File imgFile;
		private String downloadUrl;
		private DPMessageChatModel mMessage;

		DownAsyTask(DownloadDealHandler Handler, DPMessageChatModel message) {
			mHandler = Handler;
			mMessage = message;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// params[0] is the URL, and the file name is derived the same way as in onCreate.
			downloadUrl = params[0];
			HttpURLConnection http = null;
			InputStream inStream = null;
			String imgName = DPMd5FileNameGenerator
					.generate(downloadUrl);
			imgFile = new File(mSavePath
					+ File.separator + imgName + ".png");
			
			if (imgFile == null) {
				return 1;
			}

			FileOutputStream fileStream = null;
			try {
				URL url = new URL(downloadUrl);
				http = (HttpURLConnection) url.openConnection();
				http.connect();
				int fileSize = 0;

				// The space check only runs on HTTP 200. There getContentLength can be -1 when the
				// size is unknown; then the check passes and no progress is published. A non-200
				// status still reaches getInputStream, which throws for error statuses, so the
				// catch returns 3.
				if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
					fileSize = http.getContentLength();
					// 判断手机空间大小：小于所需大小返回
					if (fileSize > new File(mSavePath).getUsableSpace()) {
						return 1;
					}
				}

				inStream = http.getInputStream();
				fileStream = new FileOutputStream(imgFile);
				byte[] buffer = new byte[1024];
				int pos = 0;
				int offset;

				// Copies in 1024-byte chunks. Progress is pos*100/fileSize; for example 51200 of
				// 204800 bytes gives 25.
				while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
					fileStream.write(buffer, 0, offset);
					pos += offset;
					
					if(fileSize > 0){
						publishProgress(pos * 100 / fileSize);
					}

					// On cancellation the partial file is deleted and the loop exits. The method
					// then returns 2, but a cancelled task gets onCancelled instead of
					// onPostExecute.
					if (isCancelled()) {

						// 删除本地文件
						if (imgFile.exists()) {
							imgFile.delete();
						}
						break;
					}
				}

				fileStream.close();

			} catch (Exception e) {
				e.printStackTrace();
				if (imgFile.exists()) {
					imgFile.delete();
				}
				return 3;  // 下载失败
			} finally {
				try {
					if (fileStream != null) {
						fileStream.close();
					}
					if (inStream != null) {
						inStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (http != null) {
					http.disconnect();
				}
			}

			return 2;
		}

		@Override
		protected void onCancelled() {
			// 取消 删除文件

			super.onCancelled();
			if (imgFile != null && imgFile.exists()) {
				imgFile.delete();
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Only success carries data: msg.obj is the saved file's absolute path.
			if (result == 2) {
				if (imgFile != null) {

					Message msg = mHandler.obtainMessage();
					msg.what = DOWNLOAD_SUCCESS;
					msg.obj = imgFile.getAbsolutePath();
					mHandler.sendMessage(msg);
				}
			} else if (result == 1) {
				mHandler.sendEmptyMessage(NO_SIZE_CARD);
			} else if(result == 3){
				mHandler.sendEmptyMessage(DOWNLOAD_FAILER);
			}

		}

		/**
		 * values[0] 设置进度条及显示下载百分比
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// values[0] is a percentage from 0 to 100, matching setMax(100) set in onCreate.
			showDownloadPro.setProgress(values[0]);
			showTextProgress.setText(String.valueOf(values[0]) + "%");
		}

	}

	@SuppressLint("HandlerLeak")
	class DownloadDealHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case NO_SIZE_CARD:{
				showTextProgress.setText("没有足够的空间创建文件失败");
				break;
			}
				
			// Decodes the downloaded file, falls back to the failure drawable, and sizes the
			// zoomable view to the screen.
			case DOWNLOAD_SUCCESS:{
				
				tempLayout.setVisibility(View.GONE);
				showLayout.setVisibility(View.VISIBLE);
				
				String filePath = (String) msg.obj;
				bmp = BitmapFactory.decodeFile(filePath);
				if (bmp == null) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.chat_img_failer_show);
				}
				
				image.setScreenSize(DPFriendViewImage.this, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight(), bmp);
				
				break;
			}

			case DOWNLOAD_FAILER:{
				showTextProgress.setText("异常导致下载失败，请重试");
				break;
			}
			
			default:
				break;
			}

		}

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Each gesture is forwarded to DPMyImageView, and mode selects which of its methods runs.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			mStartX = event.getRawX();
			if(image != null){
				image.init(event);
			}
			break;
		// Releasing after a scale calls backScale and clears the mode. Releasing after a drag
		// calls backDrag, and the mode stays DRAG.
		case MotionEvent.ACTION_UP:
			if (mode == SCALE) {
				if(image != null){
					image.backScale();
					mode = NULL;
				}
			} else if (mode == DRAG) {
				if(image != null){
					image.backDrag();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == SCALE) {
				if(image != null){
					image.zoom(event);
				}
			}
			// In DRAG mode a move event is consumed here and never reaches super.onTouchEvent.
			if (mode == DRAG) {
				if(image != null){
					image.drag(event);
				}
				return true;
			}
			break;
		// Action code 261 makes the view record a starting distance through getOldDist and
		// switches to SCALE, so later moves call zoom.
		case 261:
			if(image != null){
				image.getOldDist(event);
				mode = SCALE;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private float calculate(float x1, float x2) {
		return x1 - x2;
	}

}
