/*
 * Shows the current user's shopping cart, read from the local database, as an expandable list of
 * shops. onCreateView queries the cart rows whose userId matches the stored owner and groups them
 * into shop models through DPShoppingCartHelp. It then binds them to a
 * DPScartExpandableListAdapter and sets the empty-state view to code 0 when there are items or
 * code 3 when there are none. When an activity started with request code 1002 or 1007 returns
 * RESULT_OK, refreshData repeats the query and rebinds. Most lifecycle overrides only log and call
 * the superclass. The host must be a DPZoneChiefActivity.
 */
package com.dravelia.buyer.wholesale.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.util.DPDatabase;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPShoppingCartHelp;
import com.dravelia.buyer.wholesale.activity.zone.DPZoneChiefActivity;
import com.dravelia.buyer.wholesale.adapter.DPScartExpandableListAdapter;
import com.dravelia.buyer.wholesale.datamodel.DPZoneScartModel;
import com.dravelia.buyer.wholesale.datamodel.DPZoneShopModel;

import java.util.ArrayList;

/**
 * 购物车 二级列表
 */
public class DPZoneShoppingCartFragment extends Fragment{
    
    private static final String TAG = DPZoneShoppingCartFragment.class.getName();
    
    private View defultView ;
    
    /**
     * Host activity, cast once in onCreateView; refreshData uses it to toggle the empty-state
     * view.
     */
    private DPZoneChiefActivity activity;
    
    /**
     * Shop groups from the latest query; each findQueryZoneScart call replaces it with a new list.
     */
    private ArrayList<DPZoneShopModel> shoppingCarts;
    
    /**
     * Created in onCreateView; refreshData depends on it already existing.
     */
    public DPScartExpandableListAdapter adapter;
    
    /**
     * Set to true when onCreate receives saved state.
     */
    private boolean isZoneShop = false;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DPLog.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        DPLog.d(TAG, "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DPLog.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DPLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isZoneShop = true;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        DPLog.d(TAG, "onCreateContextMenu");
        super.onCreateContextMenu(menu, v, menuInfo);
    }
    
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        DPLog.d(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
    }

    
	@SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		DPLog.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.zone_fragment_scart , container ,false);
       
        defultView = view.findViewById(R.id.zone_default_view);
        // A ClassCastException is thrown here if the host is not a DPZoneChiefActivity.
        activity = (DPZoneChiefActivity) getActivity();
        ExpandableListView expandableListView = (ExpandableListView) view.findViewById(R.id.zone_list);
        shoppingCarts = new ArrayList<DPZoneShopModel>();
        /**
         * 从数据库中查找购物车信息
         */
        findQueryZoneScart(); 
        // The adapter also receives the list view and the empty-state view.
        adapter = new DPScartExpandableListAdapter(activity, shoppingCarts, expandableListView,defultView);
        expandableListView.setAdapter(adapter);
        // Passing null removes the default expand/collapse arrow on groups.
        expandableListView.setGroupIndicator(null);
        // Code 0 shows the cart, and code 3 shows the empty-cart state.
        if(shoppingCarts != null && !shoppingCarts.isEmpty()){
            activity.dpDefult(defultView, 0);
        }else{        	
            activity.dpDefult(defultView, 3);
        }
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
    		
    		@Override
    		public boolean onGroupClick(ExpandableListView parent, View v,
    				int groupPosition, long id) {
    			
    			// Returning false lets ExpandableListView handle the click itself, expanding or
    			// collapsing the group.
    			return false;
    		}
    	});
        return view;
    }
	/**
	 * 从数据库中查找购物车信息
	 */
     private void findQueryZoneScart(){
    	// 转义单引号，避免拼接到查询条件中出错
    	String owner = String.valueOf(DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("owner")).replace("'", "''");
    	// Example: an owner of ab'c gives the clause userId = 'ab''c', which keeps the quote
    	// inside the string literal.
    	String strWhere = "userId = '"+owner+"'";
    	ArrayList<DPZoneScartModel> scartModes = (ArrayList<DPZoneScartModel>) DPDatabase.getInstance(getActivity()).findAllByWhere(DPZoneScartModel.class, strWhere);
    	// Assigns a new list object, so an adapter built earlier still holds the previous list
    	// until setShopModels is called.
    	shoppingCarts = DPShoppingCartHelp.borsShopsModel(scartModes);
     }

    @Override
    public void onDestroy() {
        DPLog.d(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyOptionsMenu() {
        DPLog.d(TAG, "onDestroyOptionsMenu()");
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        DPLog.d(TAG, "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        DPLog.d(TAG, "onDetach()");
        super.onDetach();
    }

    @Override
    public void onPause() {
        DPLog.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onResume() {
        DPLog.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onStart() {
        DPLog.d(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        DPLog.d(TAG, "onStop()");
        super.onStop();
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DPLog.d(TAG, "onActivityResult");
        if(resultCode == Activity.RESULT_OK){
            // Both request codes lead to the same full reload from the database.
            if(requestCode == 1002){
                // 刷新我当前数据列表
                refreshData();
            }else if(requestCode == 1007){
                 refreshData();
            }
            
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * 刷新数据
     */
    private void refreshData(){
        findQueryZoneScart(); 
        // The adapter must be handed the new list, because findQueryZoneScart replaced the
        // shoppingCarts reference.
        adapter.setShopModels(shoppingCarts);
        adapter.notifyDataSetChanged();
        // 判断是否有数据，如果没有展示默认界面
        if(shoppingCarts != null && !shoppingCarts.isEmpty()){
            activity.dpDefult(defultView, 0);
        }else{          
            activity.dpDefult(defultView, 3);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only superclass state is saved; a non-null bundle on recreation is what sets isZoneShop
        // in onCreate.
        super.onSaveInstanceState(outState);
    }

    
}
