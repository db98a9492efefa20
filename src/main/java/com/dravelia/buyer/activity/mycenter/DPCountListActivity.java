/*
 * Final level of the address picker: it lists the rows whose super_code equals the "str_city_id"
 * extra and returns the one the user picks. Selecting a row finishes with RESULT_OK and an
 * "address" extra made of the "str_city_name" extra, "-", and the row's name. Pressing back also
 * returns RESULT_OK, but with no "address" extra, and DPCityListActivity then passes an empty
 * result on to its own caller.
 */
package com.dravelia.buyer.activity.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dravelia.buyer.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DPCountListActivity extends Activity {

	private DPDBHelperClass dbHelper;
	private ListView lv_count_list;
	private ArrayList<HashMap<String, String>> listdata;
	private String str_city_parent_id = "";
	private SimpleAdapter adapter = null;
	protected static final int THIRDCITYLIST = 2;
	protected String TAG = DPCountListActivity.class.getSimpleName();
	private String str_city_parent_name = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_count_list);
		str_city_parent_id = this.getIntent().getStringExtra("str_city_id");
		str_city_parent_name = this.getIntent().getStringExtra("str_city_name");
		dbHelper = new DPDBHelperClass(this, "citys.db3", 2);
		String queryproventce = "select * from pub_cant where super_code = ?";
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(queryproventce,
				new String[] { String.valueOf(str_city_parent_id) });
		// The list is built once in onCreate and never refreshed. The cursor and the helper are
		// closed right after it has been read in full.
		listdata = converCursorToList(cursor);
		cursor.close();
		dbHelper.close();
		showView();
	}
	
	private void showView(){
		adapter = new SimpleAdapter(this, listdata, R.layout.address_list_item,
				new String[] { "addressid","addressname" },
				new int[] { R.id.tv_address_list_item_address_id, R.id.tv_address_list_item_address_text });
		lv_count_list = (ListView) findViewById(R.id.lv_count_list);
		lv_count_list.setAdapter(adapter);
		lv_count_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The picked name is appended to the name passed in from the previous level. For
				// example, "A-B" and "C" give "A-B-C", which the caller receives as "address".
				intent.putExtra("address", str_city_parent_name+"-"+listdata.get(position).get("addressname").toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private ArrayList<HashMap<String, String>> converCursorToList(Cursor cursor) {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		// Column 0 is stored as the id and column 1 as the name. Both depend on the column order
		// of pub_cant, because the query uses "select *".
		while (cursor.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			// 将地址编号放入HashMap
			map.put("addressid", cursor.getString(0));
			// 将地址名称放入HashMap
			map.put("addressname", cursor.getString(1));
			// 添加到集合中
			result.add(map);
		}
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.count_list, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// The result is set before super.onBackPressed finishes the activity, so the caller sees
		// RESULT_OK with no "address" extra.
		setResult(RESULT_OK, intent);
		super.onBackPressed();
		finish();
	}
}
