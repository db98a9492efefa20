/*
 * Offers a fixed choice of two delivery methods and returns the tapped one to the caller. initView
 * fills a DPListViewDefultAdapter with entries whose ids are "1" and "2", with icons and split
 * lines hidden. The item listener puts the tapped entry's id and title into the result extras with
 * RESULT_OK and then finishes. The home button finishes without setting a result.
 */
package com.dravelia.buyer.activity.shoppingcart;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.adapter.DPListViewDefultAdapter;
import com.dravelia.buyer.datamodel.DPListViewModel;

import java.util.ArrayList;


public class DPDeliverhMethodActivity extends DPParentActivity { 
	private ListView  listView;
	private DPListViewDefultAdapter listViewDefult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dpdeliverh_method);
		
		if(getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_dpdeliverh_method));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		initView();
	}
 
	public void initView(){  
		listView =(ListView) findViewById(R.id.paymethodlistview);
		listViewDefult = new DPListViewDefultAdapter(this);   
	  	ArrayList<DPListViewModel> payMethodListView = new ArrayList<DPListViewModel>(); 
	  	// The first argument is the value the caller receives as "id", the third is returned as
	  	// "title", and the icon argument is null because icons are hidden.
	  	payMethodListView.add(new DPListViewModel("1", null, "中邮"));
	  	payMethodListView.add(new DPListViewModel("2", null, "其他"));
	  	listViewDefult.setDataList(payMethodListView);
	  	listViewDefult.setShowIcon(false);
	  	listViewDefult.setShowSplitLine(false);
		listView.setAdapter(listViewDefult);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			private DPListViewModel listViewModel;
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) { 
				Intent it = new Intent();
				listViewModel = (DPListViewModel) listViewDefult.getItem(position);
				Bundle bundle = new Bundle();
				// The extras go directly on the intent under "id" and "title", not inside a nested
				// bundle as in the address list.
				bundle.putString("id", listViewModel.getId());
				bundle.putString("title", listViewModel.getTitle());
				it.putExtras(bundle);
				setResult(RESULT_OK, it);
				finish();
			}
			
		}); 
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rst = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home finishes without calling setResult, so the caller receives Android's default
			// RESULT_CANCELED and no data.
			finish();
			rst = true;
			break;
			
		default:
			rst = super.onOptionsItemSelected(item);
			break;
		}
		return rst;
	}
	
	
	 
   
}
