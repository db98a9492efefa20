/*
 * Shows the shop's QR image, loaded from the URL given in the "qrCode" extra, and offers a menu
 * action that saves what the ImageView currently renders to the system photo gallery. On success
 * the screen shows a toast and closes; on failure it shows an error toast and stays open.
 */
package com.dravelia.buyer.activity.homepage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.util.DPUIUtils;

@SuppressLint("InlinedApi")
public class DPShopTwoDimentionCodeActivity extends DPParentActivity {
	private ImageView two_dimension_iv;
	private TextView two_dimension_description;
	private String qrCode;		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		qrCode = getIntent().getStringExtra("qrCode");
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.shop_qr_code));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		this.setContentView(R.layout.shop_two_dimension_code);
		setUI();
	}
	private void setUI(){
		two_dimension_iv = (ImageView)findViewById(R.id.two_dimension_iv);
		two_dimension_description = (TextView)findViewById(R.id.two_dimension_description);
		two_dimension_description.setText(R.string.scanner_attention_my_shop);
		// The save action reads the bitmap from this drawing cache, so it has to be turned on
		// before anything is displayed.
		two_dimension_iv.setDrawingCacheEnabled(true);//缓存Bitmap
		// A missing or empty URL skips loading, leaving the view without a QR image.
		if(qrCode!=null&&!"".equals(qrCode)){
			FinalBitmap.create(this).configLoadingImage(R.drawable.default_image).configLoadfailImage(R.drawable.default_image).display(two_dimension_iv, qrCode);
		}
	}
		
	@Override
	protected void  onStart() {
		super.onStart();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.shop_two_dimension_code_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		if (item.getItemId() == android.R.id.home) {
			finish();			
		}else if(item.getItemId() == R.id.two_dimension_for_shop){
            // With no cached bitmap, the menu tap is consumed and nothing happens.
            if (two_dimension_iv.getDrawingCache() != null) {
            	try {
            		 // Saves a bitmap built from the cache into MediaStore with the title
            		 // "szGlobal_id" and an empty description.
            		 if (MediaStore.Images.Media.insertImage(getContentResolver(), Bitmap.createBitmap(two_dimension_iv.getDrawingCache()), "szGlobal_id", "") == null) {
            			 throw new IllegalStateException("insertImage returned null");
            		 }
                     // From API 19 on, the external storage root is scanned and new-picture
                     // intents are broadcast; older versions send a MEDIA_MOUNTED broadcast to
                     // refresh the gallery.
                     if (Build.VERSION.SDK_INT >= 19) {
                         MediaScannerConnection.scanFile(this,
                                 new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()}, new String[]{"image/*"},
                                 new MediaScannerConnection.OnScanCompletedListener() {
                                     @Override
                                     public void onScanCompleted(String path, Uri uri) {
                                         if (Build.VERSION.SDK_INT >= 14) {
                                         	sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", uri));
                                         }
                                         sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
                                     }
                                 });
                         Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                         Uri uri = Uri.fromFile(Environment.getExternalStorageDirectory());
                         intent.setData(uri);
                         sendBroadcast(intent);
                     } else {
                     	sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));//for lower version
                     }
                     DPUIUtils.getInstance().showToast(this, "已经将二维码保存到相册");
                     // The screen closes only after a successful save; if an exception is thrown,
                     // the catch shows the failure toast and the screen stays open.
                     finish();
				} catch (Exception e) {
					e.printStackTrace();
					DPUIUtils.getInstance().showToast(this, "保存二维码到相册失败");
				}                     
            }
		}
		else {
			bRet = super.onOptionsItemSelected(item);
		}
		return bRet;
	}
}
