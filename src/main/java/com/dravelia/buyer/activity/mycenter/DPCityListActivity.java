/*
 * Lists the rows of a local SQLite table whose super_code equals the "str_city_id" extra, and lets
 * the user drill one level deeper. onCreate runs the query, copies the cursor into id/name maps
 * and closes the database before showView binds them to the list. Clicking a row starts
 * DPCountListActivity for a result, passing the row id and a "parent-row" name. When that activity
 * returns RESULT_OK, this one copies its "address" extra into its own result and finishes, so the
 * choice travels back up to this activity's caller.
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

public class DPCityListActivity extends Activity{

	private DPDBHelperClass dbHelper;
	private ListView lv_city_list;
	private ArrayList<HashMap<String, String>> listdata;
	private String str_city = "";
	private String str_provence = "";
	private SimpleAdapter adapter = null;
	private String str_city_parent_id = "";
	/**
	 * Request code for DPCountListActivity, checked in onActivityResult so only that child's
	 * result is passed on.
	 */
	protected static final int SECONDCITYLIST = 1;
	private String str_city_parent_name = "";
	protected String TAG = DPCityListActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		// The extra is a String, so String.valueOf(null) resolves to the Object overload and the
		// query gets the text "null" when the extra is missing.
		str_city_parent_id = this.getIntent().getStringExtra("str_city_id");
		str_city_parent_name = this.getIntent().getStringExtra("address_provence");
		dbHelper = new DPDBHelperClass(this, "citys.db3", 2);
		String queryproventce = "select * from pub_cant where super_code = ?";
		// The cursor is read in full by converCursorToList and closed here with the helper.
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(queryproventce,
				new String[] { String.valueOf(str_city_parent_id) });
		try {
			listdata = converCursorToList(cursor);
		} finally {
			cursor.close();
			dbHelper.close();
		}
		showView();
	}
	
	private void showView(){
		// Each row shows the "addressid" and "addressname" map values in the two text views of
		// address_list_item, in the same order as the key array.
		adapter = new SimpleAdapter(this, listdata, R.layout.address_list_item,
				new String[] { "addressid","addressname" },
				new int[] { R.id.tv_address_list_item_address_id, R.id.tv_address_list_item_address_text });
		lv_city_list = (ListView) findViewById(R.id.lv_city_list);
		lv_city_list.setAdapter(adapter);
		lv_city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DPCityListActivity.this,DPCountListActivity.class);
				intent.putExtra("address", str_provence + str_city);
				// The position indexes listdata directly because the adapter is built on that same
				// list and the list has no header rows.
				intent.putExtra("str_city_id", listdata.get(position).get("addressid").toString());
				// The parent name and the row name are joined with "-". For example, "A" and "B"
				// give "A-B", and DPCountListActivity adds its own "-" level to that.
				intent.putExtra("str_city_name", str_city_parent_name+"-"+listdata.get(position).get("addressname").toString());
				startActivityForResult(intent, SECONDCITYLIST);
			}
		});
	}
	
	private ArrayList<HashMap<String, String>> converCursorToList(Cursor cursor) {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		// moveToNext starts before the first row, so an empty result gives an empty list. Columns
		// 0 and 1 come from "select *", so they depend on the table's column order.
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
		getMenuInflater().inflate(R.menu.city_list, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code other than RESULT_OK leaves this activity open on the list.
		if (resultCode == RESULT_OK) {
			if (requestCode == SECONDCITYLIST) {
				Intent intent = new Intent();
				// When the child returned an Intent, its "address" extra is forwarded. Otherwise
				// an empty Intent is returned, still with RESULT_OK.
				if(data!=null&&!"".equals(data)){
					intent.putExtra("address", data.getStringExtra("address"));
					setResult(RESULT_OK, intent);
					finish();
				}else{
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	}
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives RESULT_OK with no "address" extra.
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		super.onBackPressed();
		finish();
	}
}
