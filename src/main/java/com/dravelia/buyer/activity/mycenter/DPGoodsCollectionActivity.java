/*
 * Lists the goods the current user has collected, read from the local database by the account id
 * kept in shared preferences, in a grid, and tapping a cell opens DPGoodsDetailActivity with that
 * item's goodId. onCreate builds the views and runs a first query through initView. onResume
 * queries again each time the screen comes back, refilling the shared list and adapter so the grid
 * shows the current rows. When the list is empty, the default view is switched to another state.
 */
package com.dravelia.buyer.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.homepage.DPGoodsDetailActivity;
import com.dravelia.buyer.adapter.DPGoodsCollectAdapter;
import com.dravelia.buyer.datamodel.DPDBModelForCollectGoods;
import com.dravelia.buyer.finaltool.db.FinalDb;
import com.dravelia.buyer.util.DPDatabase;
import com.dravelia.buyer.util.DPSharedPreferences;

import java.util.ArrayList;

public class DPGoodsCollectionActivity extends DPParentActivity {
	private DPDBModelForCollectGoods good;
	private DPGoodsCollectAdapter adapter;

	private GridView shop_collect_gridview;
	private ArrayList<DPDBModelForCollectGoods> goodsList = null;
	private ArrayList<DPDBModelForCollectGoods> tempList = null;
	private FinalDb db;
	/**
	 * Read once in onCreate, so both queries keep filtering on the account that was stored when
	 * the screen was created.
	 */
	String ownId = null;
	private View defaultView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.mycenter_goods_collect));
			getSupportActionBar().setIcon(R.drawable.app_back_forward);
		}
		setContentView(R.layout.mycenter_goods_collect_layout);
		ownId = DPSharedPreferences.getInstance(this).getStringDefaultValue("userAccount");
		db = DPDatabase.getInstance(this);
		initView();

	}
	
	private void initView(){
		defaultView = findViewById(R.id.default_view);
		shop_collect_gridview = (GridView) findViewById(R.id.mycenter_goods_collect_gridview);
		String strWhere = "userId='"+ownId+"'";
		goodsList = (ArrayList<DPDBModelForCollectGoods>) db.findAllByWhere(DPDBModelForCollectGoods.class, strWhere);
		// An empty result passes 5 to dpDefult and anything else passes 0, including a null
		// result, which also leaves the grid without an adapter until onResume.
		if(goodsList != null && goodsList.size() <=0){
			dpDefult(defaultView, 5);
		}else{
			dpDefult(defaultView, 0);
		}
		
		if(goodsList != null ) {
			adapter = new DPGoodsCollectAdapter(DPGoodsCollectionActivity.this, goodsList);
			shop_collect_gridview.setAdapter(adapter);
		}
		
		shop_collect_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> org, View view, int position, long id) {
				// The item is taken from the grid's adapter, so it matches the list the adapter
				// holds at that moment.
				good = (DPDBModelForCollectGoods) org.getAdapter().getItem(position);
				Intent intent = new Intent(DPGoodsCollectionActivity.this, DPGoodsDetailActivity.class);
	        	intent.putExtra("goodId", good.getGoodId());
	        	startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(db != null){
			String strWhere = "userId='"+ownId+"'";
			tempList = (ArrayList<DPDBModelForCollectGoods>) db.findAllByWhere(DPDBModelForCollectGoods.class, strWhere);
			// A non-empty list is cleared and refilled in place so the adapter's reference stays
			// valid; an empty or null list is replaced by the new result instead.
			if (goodsList != null && goodsList.size() >0) {
				goodsList.clear();
				if (tempList != null) {
					goodsList.addAll(tempList);
				}
			}else{
				goodsList = tempList;
			}
			if(goodsList != null && goodsList.size() <=0){
				dpDefult(defaultView, 5);
			}else{
				dpDefult(defaultView, 0);
			}
			// Android calls onResume right after onCreate, so the first launch queries twice;
			// setGoodsList passes the reference in case goodsList was replaced above.
			if (adapter == null ) {
				adapter = new DPGoodsCollectAdapter(DPGoodsCollectionActivity.this, goodsList);
				shop_collect_gridview.setAdapter(adapter);
			}else{
				adapter.setGoodsList(goodsList);
				adapter.notifyDataSetChanged();
			}
		}
		
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
