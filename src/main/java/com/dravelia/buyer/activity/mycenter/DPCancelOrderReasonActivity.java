/*
 * Shows why an order was cancelled. The order number, order time and reason come from the
 * orderNum, orderTime and cancelReason Intent extras and are written into three TextViews, the
 * first two after fixed labels.
 */
package com.dravelia.buyer.activity.mycenter;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.util.DPResourceUtil;

public class DPCancelOrderReasonActivity extends DPParentActivity {

	TextView cancel_reason_order_num_tv, cancel_reason_order_time_tv, cancel_reason_content_tv;

	/**
	 * These keep their empty defaults only when there is no action bar. Otherwise getStringExtra
	 * replaces them and gives null for an absent extra, which is why initView tests for null.
	 */
	String orderNum = "", orderTime = "", cancelReason = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getSupportActionBar() != null) {
			this.getSupportActionBar().setDisplayShowHomeEnabled(true);
			this.getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(DPResourceUtil.getString(DPCancelOrderReasonActivity.this, R.string.order_cancel_reason));
			this.getSupportActionBar().setIcon(R.drawable.app_back_forward);
			// The extras are read only inside the action-bar check; without an action bar all
			// three stay empty strings.
			orderNum = this.getIntent().getStringExtra("orderNum");
			orderTime = this.getIntent().getStringExtra("orderTime");
			cancelReason = this.getIntent().getStringExtra("cancelReason");

		}

		setContentView(R.layout.activity_cancel_order_reason);

		// Called after setContentView because it looks the views up in that layout.
		initView();
	}

	private void initView() {
		cancel_reason_order_num_tv = (TextView) findViewById(R.id.cancel_reason_order_num_tv);

		cancel_reason_order_time_tv = (TextView) findViewById(R.id.cancel_reason_order_time_tv);

		cancel_reason_content_tv = (TextView) findViewById(R.id.cancel_reason_content_tv);
		// A null value shows the label alone; for example, orderNum "A1" shows "订单号：A1".
		if (orderNum != null) {
			cancel_reason_order_num_tv.setText("订单号：" + orderNum);
		}
		else {
			cancel_reason_order_num_tv.setText("订单号：");
		}
		if (orderTime != null) {
			cancel_reason_order_time_tv.setText("订单时间：" + orderTime);
		}
		else {
			cancel_reason_order_time_tv.setText("订单时间：");
		}
		if (cancelReason != null) {
			cancel_reason_content_tv.setText(cancelReason);
		}
		else {
			cancel_reason_content_tv.setText("");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		// Home closes the screen; any other item goes to the superclass.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			flag = true;
		}
		else
			flag = super.onOptionsItemSelected(item);
		return flag;
	}

}
