/*
 * Shows the shops the signed-in user has collected, read from the local FinalDb store and filtered
 * by the account saved in preferences under "userAccount". onCreate sets up the action bar, the
 * layout and the database. initView then queries the rows, but only when judgeTokenIsNull passes
 * for the token inherited from DPParentActivity, binds them to a DPShopCollectionAdapter, and
 * opens DPShopIndexActivity with the tapped shop's id. onResume runs the same query again, so the
 * first display queries twice and later returns pick up changes, reusing the existing list and
 * adapter where they exist.
 */
package com.dravelia.buyer.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.homepage.DPShopIndexActivity;
import com.dravelia.buyer.adapter.DPShopCollectionAdapter;
import com.dravelia.buyer.datamodel.DPDBModelForCollectShop;
import com.dravelia.buyer.finaltool.db.FinalDb;
import com.dravelia.buyer.util.DPDatabase;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;

import java.util.List;

public class DPShopCollectionActivity extends DPParentActivity {

    private ListView shop_collection_listview;
    private DPShopCollectionAdapter adapter;
    /**
     * Account key from preferences; both the initView and onResume where clauses are built from
     * it, so it must be set before initView runs.
     */
    String ownId = null;
    /**
     * The list the adapter was built with; onResume refills it in place when it is non-empty, so
     * this field and the adapter can share one object.
     */
    private List<DPDBModelForCollectShop> shopList = null;
    /**
     * Holds only the fresh query result in onResume before it is copied into or assigned to
     * shopList.
     */
    private List<DPDBModelForCollectShop> tempList = null;
    private FinalDb db;
    /**
     * Passed to dpDefult with 13 when the query returned an empty list and with 0 otherwise.
     */
    private View defaultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true); // 设置ActionBar的返回按钮事件
            getSupportActionBar().setTitle(DPResourceUtil.getString(this, R.string.mycenter_shop_collect));
            getSupportActionBar().setIcon(R.drawable.app_back_forward);


        }
        setContentView(R.layout.mycenter_shop_collection);

        // Assigned here so that the null check in onResume, which runs after onCreate, lets the
        // refresh happen.
        db = DPDatabase.getInstance(this);

        ownId = DPSharedPreferences.getInstance(this).getStringDefaultValue("userAccount");
        initView();
    }

    private void initView() {
        defaultView = findViewById(R.id.default_view);
        shop_collection_listview = (ListView) findViewById(R.id.mycenter_shop_collection_listview);
        // For an ownId of abc this yields the clause userId = 'abc'.
        String strWhere = "userId = '" + ownId + "'";
        // 1判断toke值是否有值
        if (judgeTokenIsNull(this, token)) {
            // 2用userID去查询数据库
            shopList = db.findAllByWhere(DPDBModelForCollectShop.class, strWhere);
            // A null result fails this test and falls to the else branch, so it calls dpDefult
            // with 0 just as a non-empty list does.
            if (shopList != null && shopList.size() <= 0) {
                dpDefult(defaultView,13);
            } else {
                dpDefult(defaultView,0);
            }
            // 3显示
            if (shopList != null) {
                adapter = new DPShopCollectionAdapter(this, shopList);
            }
            // If the query returned null, adapter is still null here, and onResume later builds
            // and binds one because it finds adapter null.
            shop_collection_listview.setAdapter(adapter);

            shop_collection_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item comes from the list's current adapter by position, so it reflects
                    // any refill that onResume has done.
                    DPDBModelForCollectShop shop = (DPDBModelForCollectShop) parent.getAdapter()
                            .getItem(position);
                    if (shop != null) {
                        Intent intent = new Intent(DPShopCollectionActivity.this,
                                DPShopIndexActivity.class);
                        intent.putExtra("shopId", shop.getShopId());
                        startActivity(intent);
                    }

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (db != null) {
            // onResume()时刷新数据
            String strWhere = "userId='" + ownId + "'";
            tempList = db.findAllByWhere(DPDBModelForCollectShop.class, strWhere);
            // A non-empty list is refilled in place, so the adapter holding that same object sees
            // the new rows; an empty or null one is replaced outright.
            if (shopList != null && shopList.size() > 0) {
                shopList.clear();
                if (tempList != null) {
                    shopList.addAll(tempList);
                }
            } else {
                // Assigning a new object here leaves the adapter holding the old one, which is why
                // the list is handed to it again further down.
                shopList = tempList;
            }

            if (shopList != null && shopList.size() <= 0) {
                dpDefult(defaultView,13);
            } else {
                dpDefult(defaultView,0);
            }
            // adapter is null only when initView skipped creating it, because the token check
            // failed or the first query returned null; the return skips the notify because a
            // freshly set adapter already has the data.
            if (adapter == null) {
                adapter = new DPShopCollectionAdapter(this, shopList);
                shop_collection_listview.setAdapter(adapter);
                return;
            }
            // Passes the current list in case shopList was swapped for a new object above.
            adapter.setShopCollectList(shopList);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        switch (item.getItemId()) {
        case android.R.id.home:// 结束当前Activity
            finish();
            flag = true;
            break;

        default:
            // Any item other than home is left to the parent class to handle.
            flag = super.onOptionsItemSelected(item);
            break;
        }
        return flag;
    }

}
