/*
 * Shows the signed-in user's wholesale cart as an expandable list grouped by shop. onCreate and
 * refreshData both load the rows for the "owner" preference value from the local database through
 * findQueryZoneScart. That method regroups the rows with DPShoppingCartHelp.borsShopsModel into
 * the shop models held in shoppingCarts. The adapter gets that list, the list view and the
 * empty-state view, and after each load dpDefult is called with 0 when there are shops and 3 when
 * there are none. A successful return from a screen started with request code 1002 or 1007
 * triggers a reload.
 */
package com.dravelia.buyer.wholesale.activity.shoppingcart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.util.DPDatabase;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPShoppingCartHelp;
import com.dravelia.buyer.wholesale.adapter.DPScartExpandableListAdapter;
import com.dravelia.buyer.wholesale.datamodel.DPZoneScartModel;
import com.dravelia.buyer.wholesale.datamodel.DPZoneShopModel;

import java.util.ArrayList;

/**
 * 批发购物车
 * 
 */
public class DPZoneShoppingcartActivity extends DPParentActivity {

    private static final String TAG = DPZoneShoppingcartActivity.class.getName();

    // 无记录UI
    private View defultView;

    /**
     * Kept in a field so refreshData can hand it the new list after a reload.
     */
    public DPScartExpandableListAdapter adapter;
    private ArrayList<DPZoneShopModel> shoppingCarts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.app_bottom_scart));
            getSupportActionBar().setIcon(R.drawable.app_back_forward);
        }
        setContentView(R.layout.zone_fragment_scart);
        defultView = findViewById(R.id.zone_default_view);
        ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.zone_list);

        shoppingCarts = new ArrayList<DPZoneShopModel>();

        // 查询数据库
        findQueryZoneScart();

        adapter = new DPScartExpandableListAdapter(this, shoppingCarts, expandableListView,
                defultView);
        expandableListView.setAdapter(adapter);
        expandableListView.setGroupIndicator(null);

        // The null check covers borsShopsModel returning null; in that case the empty-state code 3
        // is shown as well.
        if (shoppingCarts == null || shoppingCarts.isEmpty()) {
            dpDefult(defultView, 3);
        } else {
            dpDefult(defultView, 0);
        }
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(
                    ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves the click unhandled, so groups keep the list's default
                // expand and collapse behaviour.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 查询数据库
     */
    private void findQueryZoneScart() {
        // Filters on the userId column by the stored owner value, so only that user's cart rows
        // are read.
        String strWhere = "userId = '"
                + DPSharedPreferences.getInstance(this).getStringDefaultValue("owner") + "'";
        ArrayList<DPZoneScartModel> scartModes = (ArrayList) DPDatabase.getInstance(this).findAllByWhere(
                DPZoneScartModel.class, strWhere);
        shoppingCarts = DPShoppingCartHelp.borsShopsModel(scartModes);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DPLog.d(TAG, "onActivityResult");
        if (resultCode == Activity.RESULT_OK) {
            // Both request codes are handled the same way; cancelled results and other codes go
            // straight to the parent.
            if (requestCode == 1002) {
                refreshData();
            } else if (requestCode == 1007) {
                refreshData();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // 查询数据库
        findQueryZoneScart();
        // findQueryZoneScart assigns a new list object, so the adapter must get that reference
        // before notifyDataSetChanged, or it would redraw the old list.
        adapter.setShopModels(shoppingCarts);
        adapter.notifyDataSetChanged();
        if (shoppingCarts != null && !shoppingCarts.isEmpty()) {
            dpDefult(defultView, 0);
        } else {
            dpDefult(defultView, 3);
        }
    }
}
