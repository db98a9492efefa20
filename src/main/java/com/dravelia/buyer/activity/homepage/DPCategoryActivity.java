/*
 * Shows a two-pane category browser: the left list holds top-level categories fetched once on
 * create, and the right list holds the child categories of whichever top category is selected.
 * Each load checks connectivity first, then sends a JSON request whose success callback parses the
 * reply and fills its pane. The top load also chains a child load for the first top category. The
 * lists and adapters are fields kept across loads, so later results refresh the existing adapters
 * instead of replacing them, and tapping a child row opens the goods list for that child type.
 */
package com.dravelia.buyer.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.adapter.DPChildCategoryForListViewAdapter;
import com.dravelia.buyer.adapter.DPTopCategoryAdapter;
import com.dravelia.buyer.datamodel.DPChildCategoryModel;
import com.dravelia.buyer.datamodel.DPTopCategoryModel;
import com.dravelia.buyer.datarequest.DPCategoryResponse;
import com.dravelia.buyer.datarequest.DPChildCategoryResponse;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.ArrayList;
import java.util.Date;

public class DPCategoryActivity extends DPParentActivity {
    private final String TAG=DPCategoryActivity.class.getSimpleName();
    private ListView leftListView;
    private ListView rightGridView;

    /**
     * Created on the first non-empty top result and reused afterwards; its click listener is
     * attached only at creation, so it is set once.
     */
    private DPTopCategoryAdapter adapter;
    /**
     * Created on the first non-empty child result and reused afterwards; its click listener is
     * likewise attached only once.
     */
    private DPChildCategoryForListViewAdapter childAdapter;

    //Top层类型列表
    private ArrayList<DPTopCategoryModel> topCategoryList;

    //Child层三个为一行的数据构造
    private ArrayList<ArrayList<DPChildCategoryModel>> childCategoryForThreeItemList;
    //Child层类型列表
    private ArrayList<DPChildCategoryModel> childCategoryList;
    private int i=0;//左侧被选中item的位置，用于改变item背景色标识
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar can be absent, hence the null check; enabling home lets the back icon
        // reach onOptionsItemSelected as android.R.id.home.
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.app_bottom_category));
            getSupportActionBar().setIcon(R.drawable.app_back_forward);
        }
        setContentView(R.layout.activity_dpcategory);
        // setUI looks views up with findViewById, so it must run after setContentView or both
        // lists would be null.
        setUI();
    }

    private void setUI(){
        leftListView=(ListView)findViewById(R.id.category_fragment_left_layout);
        rightGridView=(ListView)findViewById(R.id.categroy_fragment_right_layout);
        // Requests send the current time as their timestamp, as a left item click does too.
        loadTopCategory(DPResourceUtil.getDateFormatString(new Date()));
    }

    //设置标题栏左按钮功能
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag=false;
        // The home icon closes this screen and reports the item as handled; any other item goes to
        // the parent's handling.
        if(item.getItemId()==android.R.id.home){
            finish();
            flag=true;
        }else{
            flag=super.onOptionsItemSelected(item);
        }
        return flag;
    }

    /**
     * 载入Top层种类信息
     * @param timeStamp
     */
    private void getTopCategoryMethod(final String timeStamp){
        ArrayList<String > arrayMD5=new ArrayList<String>();
        AjaxParams ajaxParams=new AjaxParams();
        // The timestamp passed in is sent unchanged here and reused for the chained child request,
        // so both requests of the first load carry the same value.
        ajaxParams.put("cmd","getTopGoodsTypeForBuyer");
        arrayMD5.add("cmd=getTopGoodsTypeForBuyer");
        ajaxParams.put("timeStamp",timeStamp);
        arrayMD5.add("timeStamp="+timeStamp);
        // The result arrives through this callback, not as a return value; the loading dialog
        // opened in loadTopCategory is closed on both failure and success.
        DPHttpUtils.getResponseContent("json",ajaxParams,new DPAjaxCallBack<String>(this){
            @Override
            public int getRate() {
                return super.getRate();
            }

            @Override
            public boolean isProgress() {
                return super.isProgress();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                cancelLoadingProgress();
                // Every failure shows the same retry toast; errorNo and strMsg are only handed to
                // the parent callback.
                DPUIUtils.getInstance().showToast(getApplicationContext(),R.string.dpcheif_wangluolianjiecuowu_qingchongshi);
            }

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.d(TAG,t);
                cancelLoadingProgress();
                DPCategoryResponse baseResponse=new DPCategoryResponse(t);
                // The reply reaches the panes only when DPDealBaseResponse.differentResponse
                // accepts it; otherwise neither pane changes.
                if(baseResponse!=null&&DPDealBaseResponse.differentResponse(baseResponse,DPCategoryActivity.this)){
                    showTopCategoryIndex(baseResponse.getCategoryList());
                    //初始化ChildTab首次载入数据
                    if(baseResponse.getCategoryList()!=null&&!baseResponse.getCategoryList().isEmpty()
                            &&baseResponse.getCategoryList().get(0).getGoodTypeId()!=null&&!baseResponse.getCategoryList().get(0).getGoodTypeId().equals("")){
                        // Children of the first top category load straight away, so the right pane
                        // fills without a tap; a null or empty id on that first entry skips the
                        // load and leaves the right pane empty.
                        loadChildCategory(timeStamp, baseResponse.getCategoryList().get(0).getGoodTypeId());
                    }
                }
            }

            @Override
            public AjaxCallBack<String> progress(boolean progress, int rate) {
                return super.progress(progress, rate);
            }
        });
    }

    /**
     * 载入Top层种类信息
     * @param timeStamp
     */
    public void loadTopCategory(String timeStamp){
        // Offline, only a toast is shown and no request is sent, so the loading dialog is never
        // opened and both panes keep their content.
        if(!DPHttpUtils.isNet(DPCategoryActivity.this)){
            DPUIUtils.getInstance().showToast(DPCategoryActivity.this,R.string.yournethasproblem_pleasecheck_the_net);
        }else {
            //进行网络请求
            showLoadingProgress(this, R.string.dp_loading_tips);
            getTopCategoryMethod(timeStamp);
        }
    }

    /**
     * 加载下级种类数据
     * @param timeStamp
     * @param topCategoryId
     */
    public void loadChildCategory(String timeStamp,String topCategoryId){
        // Unlike loadTopCategory, no loading dialog is opened here, though the child callbacks
        // still call cancelLoadingProgress.
        if(!DPHttpUtils.isNet(DPCategoryActivity.this)){
            DPUIUtils.getInstance().showToast(DPCategoryActivity.this,R.string.yournethasproblem_pleasecheck_the_net);
        }else {
            //进行网络请求
            getChildCategoryMethod(timeStamp,topCategoryId);
        }
    }
    /**
     * 网络获取子分类数据
     * @param timeStamp
     * @param topCategoryId
     */
    private void getChildCategoryMethod(final String timeStamp, final String topCategoryId){
        ArrayList<String > arrayMD5=new ArrayList<String>();
        AjaxParams ajaxParams=new AjaxParams();
        ajaxParams.put("cmd","getGoodsTypeForBuyer");
        arrayMD5.add("cmd=getGoodsTypeForBuyer");
        ajaxParams.put("timeStamp",timeStamp);
        arrayMD5.add("timeStamp="+timeStamp);
        // pTypeId names the parent category whose children are requested.
        ajaxParams.put("pTypeId",topCategoryId);
        arrayMD5.add("pTypeId="+topCategoryId);
        DPHttpUtils.getResponseContent("json",ajaxParams,new DPAjaxCallBack<String>(this){
            @Override
            public int getRate() {
                return super.getRate();
            }

            @Override
            public boolean isProgress() {
                return super.isProgress();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                cancelLoadingProgress();
                DPUIUtils.getInstance().showToast(getApplicationContext(),R.string.dpcheif_wangluolianjiecuowu_qingchongshi);
            }

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.d(TAG,t);
                cancelLoadingProgress();
                DPChildCategoryResponse baseResponse=new DPChildCategoryResponse(t);
                // As with the top list, only replies accepted by differentResponse reach the right
                // pane.
                if(baseResponse!=null&&DPDealBaseResponse.differentResponse(baseResponse,DPCategoryActivity.this)){
                    showChildCategoryIndex(baseResponse.getChildCategoryList());
                }

            }

            @Override
            public AjaxCallBack<String> progress(boolean progress, int rate) {
                return super.progress(progress, rate);
            }
        });
    }
    /**
     * 填充上级分类数据
     * @param categoryList
     */
    private void showTopCategoryIndex(ArrayList<DPTopCategoryModel> categoryList){
        // A null field becomes an empty list so the size check cannot fail. While the field is
        // empty the incoming list is taken over by reference, and it may itself be null; once the
        // field holds items, a later call appends to it instead of replacing it. In this class
        // loadTopCategory is called only from setUI.
        if(topCategoryList==null){
            topCategoryList=new ArrayList<DPTopCategoryModel>();
        }
        if(topCategoryList.size()==0){
            topCategoryList=categoryList;
        }else{

            topCategoryList.addAll(categoryList);
        }
        // A null or empty result creates no adapter and leaves the left pane as it was.
        if(topCategoryList!=null&&topCategoryList.size()>0){
            if(adapter==null) {
                adapter = new DPTopCategoryAdapter(topCategoryList, this);
                leftListView.setAdapter(adapter);
                // The listener reads the field topCategoryList at click time, so position indexes
                // the current list: a tap on the third row (position 2) requests children of
                // topCategoryList.get(2).
                leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (topCategoryList != null && topCategoryList.size() > 0) {
                            String topGoodTypeId = topCategoryList.get(position).getGoodTypeId();
                            i=position;
                            adapter.setI(i);
                            adapter.notifyDataSetChanged();
                            if (topGoodTypeId != null && !topGoodTypeId.equals("")) {
                                // Each click sends a fresh timestamp. A row whose id is null or
                                // empty still runs the adapter update above but loads nothing, so
                                // the right pane keeps the previous children.
                                loadChildCategory(DPResourceUtil.getDateFormatString(new Date()), topGoodTypeId);
                            }
                        }
                    }
                });
            }else{
                // The adapter already exists, so it is handed the list and refreshed in place.
                adapter.setCategoryList(topCategoryList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 填充下级子分类数据
     * @param childCategory
     */
    public void showChildCategoryIndex(ArrayList<DPChildCategoryModel> childCategory){
        // The first non-empty result becomes the field by reference. After that the list is
        // cleared and refilled in place, so the right pane shows only the latest parent's
        // children. An empty result on a later call clears the list, and the adapter is then
        // notified so the right pane empties too.
        if(childCategoryList==null){
            childCategoryList=new ArrayList<DPChildCategoryModel>();
        }
        if(childCategoryList.size()==0){
            childCategoryList=childCategory;
        }else{
            childCategoryList.clear();
            childCategoryList.addAll(childCategory);
        }
        if(childCategoryList!=null&&childCategoryList.size()>0){
            if(childAdapter==null) {
                childAdapter = new DPChildCategoryForListViewAdapter(childCategoryList, this);
                rightGridView.setAdapter(childAdapter);
                rightGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only rows whose adapter view type is 1 open the goods list, and taps on
                        // any other type are ignored. The item comes from the adapter rather than
                        // from childCategoryList, so the position is resolved through the
                        // adapter's own row layout.
                        if(((Adapter)parent.getAdapter()).getItemViewType(position)==1){
                            DPChildCategoryModel childCategory=(DPChildCategoryModel)((Adapter)parent.getAdapter()).getItem(position);
                            if(childCategory.getChildGoodTypeId()!=null&&!childCategory.getChildGoodTypeId().equals("")){
                                // The goods list receives whereFrom=category and the child's type
                                // id; a child with a null or empty id opens nothing.
                                Intent intent=new Intent(DPCategoryActivity.this, DPGoodsListActivity.class);
                                intent.putExtra("whereFrom","category");
                                intent.putExtra("typeId",childCategory.getChildGoodTypeId());
                                startActivity(intent);
                            }
                        }
                    }
                });
            }

            else{

                childAdapter.setCategoryList(childCategoryList);
                childAdapter.notifyDataSetChanged();
            }
        }else if(childAdapter!=null){
            childAdapter.notifyDataSetChanged();
        }
    }
}
