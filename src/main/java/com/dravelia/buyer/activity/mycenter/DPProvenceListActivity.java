package com.dravelia.buyer.activity.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dravelia.buyer.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * First level of the address picker: lists the provinces (rows of pub_cant whose super_code is
 * "0"), opens DPCityListActivity for the chosen one and hands the full "province-city-county"
 * address it returns to the caller as the extra "address".
 */
public class DPProvenceListActivity extends Activity {

	private DPDBHelperClass dbHelper;
	private ListView lv_provence_list;
	private ArrayList<HashMap<String, String>> listdata;
	private SimpleAdapter adapter = null;
	protected static final int FIRSTCITYLIST = 0;
	/** 省一级的上级编号 */
	private static final String PROVENCE_SUPER_CODE = "0";
	protected String TAG = DPProvenceListActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provence_list);
		dbHelper = new DPDBHelperClass(this, "citys.db3", 2);
		String queryproventce = "select * from pub_cant where super_code = ?";
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(queryproventce,
				new String[] { PROVENCE_SUPER_CODE });
		listdata = converCursorToList(cursor);
		cursor.close();
		showView();
	}

	private void showView() {
		adapter = new SimpleAdapter(this, listdata, R.layout.address_list_item,
				new String[] { "addressid", "addressname" },
				new int[] { R.id.tv_address_list_item_address_id, R.id.tv_address_list_item_address_text });
		lv_provence_list = (ListView) findViewById(R.id.lv_provence_list);
		lv_provence_list.setAdapter(adapter);
		lv_provence_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// DPCityListActivity lists the children of "str_city_id" and starts its label
				// with "address_provence".
				Intent intent = new Intent(DPProvenceListActivity.this, DPCityListActivity.class);
				intent.putExtra("str_city_id", listdata.get(position).get("addressid"));
				intent.putExtra("address_provence", listdata.get(position).get("addressname"));
				startActivityForResult(intent, FIRSTCITYLIST);
			}
		});
	}

	/**
	 * Column 0 is the id and column 1 the name, as in DPCityListActivity.
	 */
	private ArrayList<HashMap<String, String>> converCursorToList(Cursor cursor) {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		while (cursor.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			// 将地址编号放入HashMap
			map.put("addressid", cursor.getString(0));
			// 将地址名称放入HashMap
			map.put("addressname", cursor.getString(1));
			result.add(map);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == FIRSTCITYLIST) {
			// The lower levels finish with RESULT_OK also when the user backs out of them; only a
			// result carrying an address is passed on as OK, otherwise the picker closes as
			// cancelled and the caller keeps its current text.
			String address = data == null ? null : data.getStringExtra("address");
			if (address != null) {
				Intent intent = new Intent();
				intent.putExtra("address", address);
				setResult(RESULT_OK, intent);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbHelper.close();
	}
}
