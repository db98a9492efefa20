/*
 * Shows the buyer's orders as a paged list that grows as the user asks for more, fetching each
 * page from the server with the stored token. On first view creation, unless the fragment was
 * rebuilt from saved state, loadListView requests the first page. onLoadMore moves to the next
 * page while pageNum*pageSize is below the server's totalItem, and a successful return from the
 * order details screen clears the list and starts again at page 1. Every request goes through
 * getOrdersMethod, whose callback passes the page to showOrderContent to append and bind, and
 * moves pageNum back when a request fails, is rejected or returns nothing. The host activity must
 * be a DPZoneChiefActivity, since progress dialogs, token checks and the empty-state view are all
 * driven through it.
 */
package com.dravelia.buyer.wholesale.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dravelia.buyer.R;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.views.DPClearEditText;
import com.dravelia.buyer.views.DPXListView;
import com.dravelia.buyer.wholesale.activity.order.DPZoneOrderDetailsActivity;
import com.dravelia.buyer.wholesale.activity.order.DPZoneSearchOrderActivity;
import com.dravelia.buyer.wholesale.activity.zone.DPZoneChiefActivity;
import com.dravelia.buyer.wholesale.adapter.DPZoneOrderVariationAdapter;
import com.dravelia.buyer.wholesale.datamodel.DPZoneOrderVariation;
import com.dravelia.buyer.wholesale.dataresponse.DPZoneOrderListResponse;

import java.util.ArrayList;
import java.util.Date;

/**
 * @ClassName [DPZoneOrderFragment]
 * @说明 订单管理模块[Fragment类]
 */
public class DPZoneOrderFragment extends Fragment implements DPXListView.IXListViewListener,AdapterView.OnItemClickListener{

	private static final String TAG = DPZoneOrderFragment.class.getName();

    // Fragment间传值
    private static final int ORDER_TO_ORDER_DETAIL = 30001;  // 订单_订单详情

	/**
	 * Root view inflated in onCreateView; loadListView looks up every child view from it, so it
	 * must be set before that call.
	 */
	private View view;// view
	/**
	 * Orders shown so far across all loaded pages; showOrderContent may replace it with the first
	 * page's own list object or leave it null, and onActivityResult clears it.
	 */
	private ArrayList<DPZoneOrderVariation> orderDataList = null;  // 订单集合
	private DPZoneOrderVariationAdapter orderDataAdapter = null;   // 订单适配器
	private DPXListView orderList;								  // 列表
	/**
	 * Total order count from the last valid response; onLoadMore compares it with pageNum*pageSize
	 * to decide whether another page exists.
	 */
	private int totalItem;                                         // 订单总数
	/**
	 * 1-based page to request; onLoadMore increments it before a request, and it is decremented
	 * again when that request fails, is rejected or returns no orders.
	 */
	private int pageNum = 1;                                       // 当前页码
	private int pageSize = 10;                                     // 每页条数
    private RelativeLayout layout_for_search_title;              // 搜索条件标题导航栏
    private DPClearEditText searchText;                          // 搜索内容输入栏
    private Button bt_search;                                    // 搜索按钮
    /**
     * True when onCreate received saved state; loadListView then skips its initial fetch once and
     * resets the flag.
     */
    private boolean isZoneOrder= false;                                      //标记是否从已保存状态恢复
    /**
     * Empty-state view handed to the host's dpDefult: code 2 when there are no orders, 0 when
     * there are.
     */
    private View defultView ;                                                //默认图片显示控件

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DPLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // A non-null bundle means the fragment is being recreated, so the initial fetch in
        // loadListView is skipped.
        if (savedInstanceState != null) {
            isZoneOrder = true;
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        /**
         * 初始化组件
         */
        view = inflater.inflate(R.layout.zone_orderlist_activity, container, false);

        /**
         * 订单列表
         */
        loadListView();

        return view;
    }

    /**
     * 订单列表
     */
    private void loadListView(){

        // 1.订单列表
        orderList = (DPXListView) view.findViewById(R.id.zone_order_listview);
        searchText=(DPClearEditText) view.findViewById(R.id.zone_order_search);
        layout_for_search_title=(RelativeLayout) view.findViewById(R.id.zone_layout_for_search_title);
        defultView = view.findViewById(R.id.zone_default_view);
        // 2.列表状态
        orderList.setPullRefreshEnable(false);
        orderList.setPullLoadEnable(true);
        orderList.setXListViewListener(this);
        orderList.hideFootView();

        // 3.输入框
        searchText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //跳转到搜索
            	Intent intent =new Intent(getActivity(),DPZoneSearchOrderActivity.class);
    			// The search field acts as a button: tapping it opens the search screen instead of
    			// editing text here.
    			startActivity(intent);
            }
        });

        // 4.图标
        bt_search=(Button) view.findViewById(R.id.zone_bt_search);
        bt_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Same destination as tapping the search field.
            	Intent intent =new Intent(getActivity(),DPZoneSearchOrderActivity.class);
    			startActivity(intent);
            }
        });
        if(!isZoneOrder){//从已保存状态恢复时不加载
            // 加载订单数据
            if (!DPHttpUtils.isNet(getActivity())) {
                DPUIUtils.getInstance().showToast(getActivity(), R.string.yournethasproblem_pleasecheck_the_net);
                return;
            }else{
                // Only fetch when the host accepts the stored token; if judgeTokenIsNull returns
                // false, no request is sent and no progress dialog is shown.
                if(((DPZoneChiefActivity)getActivity()).judgeTokenIsNull(getActivity(), DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("token"))){
                    ((DPZoneChiefActivity)getActivity()).showLoadingProgress(getActivity(), R.string.dp_loading_tips);
                    // Requests the current pageNum (1 on a fresh fragment) with pageSize 10,
                    // stamped with the current time as formatted by DPResourceUtil.
                    getOrdersMethod(DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("token"), DPResourceUtil.getDateFormatString(new Date()), String.valueOf(pageNum), String.valueOf(pageSize));
                }
            }
        }
        // Reset so that a later view recreation of this same instance loads normally.
        isZoneOrder=false;
    }

    /**
     * 根据条件查询订单
     * @param token 用户令牌
     * @param timeStamp 时间戳
     * @param page 页码
     * @param pagesize 每页数据条数
     */
    private void getOrdersMethod(String token,String timeStamp,String page,String pagesize) {

        // 网络连接
        if (!DPHttpUtils.isNet(getActivity())) {
            DPUIUtils.getInstance().showToast(getActivity(), R.string.yournethasproblem_pleasecheck_the_net);
            return;
        }
        // Repeats the network and token checks its callers make; if either fails, no request is
        // sent and no callback runs.
        if(!((DPZoneChiefActivity)getActivity()).judgeTokenIsNull(getActivity(), token)){//验证Token
            return;
        }
        // md5 数组
        ArrayList<String> arrayMD5 = new ArrayList<String>();
        // 请求参数
        AjaxParams ajaxParams = new AjaxParams();
        // cmd=getBuyerOrders
        ajaxParams.put("cmd", "getBuyerOrders");
        // Each parameter is recorded twice, once in ajaxParams and once as a name=value string in
        // arrayMD5, in the same order, and both are passed to getResponseContent.
        arrayMD5.add("cmd=getBuyerOrders");
        // token
        ajaxParams.put("token", token);
        arrayMD5.add("token=" + token);
        // 时间戳
        ajaxParams.put("timeStamp", timeStamp);
        arrayMD5.add("timeStamp=" + timeStamp);
        // 当前页
        ajaxParams.put("page", page);
        arrayMD5.add("page=" + page);
        // 每页条数
        ajaxParams.put("pageSize", pagesize);
        arrayMD5.add("pageSize=" + pagesize);
        // 提交请求
        DPHttpUtils.getResponseContent(arrayMD5, "json", ajaxParams, new AjaxCallBack<String>() {

            // IO 带进度(可用于刷新进度条)
            public int getRate() {
                return super.getRate();
            }

            // 是否正在进行中，可以用于开关控制
            public boolean isProgress() {
                return super.isProgress();
            }

            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Without a host activity there is no dialog to close.
                if (getActivity() != null) {
                    ((DPZoneChiefActivity)getActivity()).cancelLoadingProgress();
                }
                // Undoes the increment made by onLoadMore so the same page is asked for next time;
                // page 1 is never decremented.
                if(pageNum>1)
                    pageNum--;
            }

            // 任务执行过程中调用，可以显示进度
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            /**
             * 开始 执行任务
             */
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                DPLog.d(TAG, t);
                // The callback can arrive after the fragment has detached; then nothing is shown.
                if (getActivity() == null) {
                    return;
                }
                ((DPZoneChiefActivity)getActivity()).cancelLoadingProgress();
                // 获取订单列表对象
                DPZoneOrderListResponse orderListResponse = new DPZoneOrderListResponse(t);

                if(orderListResponse != null){

                    // 响应结果正确性分析
                    if(DPDealBaseResponse.differentResponse(orderListResponse, getActivity())){

                        // 获取总数
                        totalItem = orderListResponse.getTotalItem();


                        DPLog.d(TAG, "goodsToatal"+"总数："+orderListResponse.getTotalItem());

                        // An empty page undoes the load-more increment. For example, pageNum 3
                        // returning no orders goes back to 2, so the next load-more asks for page
                        // 3 again.
                        if(orderListResponse.getOrderVariations() == null
                                ||0 == orderListResponse.getOrderVariations().size()){
                            if(pageNum>1)
                                pageNum--;

                        }

                        // 加载数据
                        showOrderContent(orderListResponse.getOrderVariations());
                    }else if(pageNum>1){
                        pageNum--;
                    }
                }
            }

            // 设置是否带进度
            public AjaxCallBack<String> progress(boolean progress, int rate) {
                return super.progress(progress, rate);
            }

        });
    }

    /**
     * 显示订单的控件
     * @param tempOrders
     */
    public void showOrderContent(ArrayList<DPZoneOrderVariation> tempOrders) {

        // 初始化订单集合
        if(orderDataList == null){
            // Created lazily the first time, and again if an empty first response left the field
            // null.
            orderDataList = new ArrayList<DPZoneOrderVariation>();
        }

        // An empty list is replaced by the incoming page's list object; later pages are appended
        // to it. Example: page 1 brings 10 orders and becomes the list, and page 2 adds 10 more
        // for 20. A null first page leaves orderDataList null.
        if(orderDataList.size() == 0){
            orderDataList = tempOrders;
        }else if(tempOrders != null){
            orderDataList.addAll(tempOrders);
        }

        // 判断 订单是否存在 展示默认图片
        if(orderDataList == null || orderDataList.size() == 0){
            ((DPZoneChiefActivity)getActivity()).dpDefult(defultView, 2);
            // With nothing to show, the empty-state view (code 2) appears and the adapter is left
            // untouched.
            return;
        }else{
            ((DPZoneChiefActivity)getActivity()).dpDefult(defultView, 0);
        }

        // 初始化订单适配器
        if(orderDataAdapter == null){
            // The adapter is built only once; after that only its list is replaced and a redraw
            // requested.
            orderDataAdapter = new DPZoneOrderVariationAdapter(getActivity(), orderDataList);
            orderList.setAdapter(orderDataAdapter);
            orderList.setOnItemClickListener(this);
            orderList.setXListViewListener(this);
        }else{
            orderDataAdapter.setmOrderList(orderDataList);
            orderDataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新数据
     */
    public void onRefresh() {
    }

    /**
     * 加载更多数据
     */
    public void onLoadMore() {

        // Another page exists while the orders already covered are fewer than the total. With
        // totalItem 25 and pageSize 10, pageNum 1 (10) and pageNum 2 (20) load more, but at
        // pageNum 3 (30) loading stops.
        if(pageNum*pageSize < totalItem){

            pageNum++;
            // 显示底部控件
            orderList.showFootView();

            // 网络判断
            if (!DPHttpUtils.isNet(getActivity())) {
                DPUIUtils.getInstance().showToast(getActivity(), R.string.yournethasproblem_pleasecheck_the_net);
                // Rolls back the increment, since no request was sent.
                pageNum--;
            }else {
                if(((DPZoneChiefActivity)getActivity()).judgeTokenIsNull(getActivity(), DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("token"))){
                    ((DPZoneChiefActivity)getActivity()).showLoadingProgress(getActivity(), R.string.dp_loading_tips);
                    // 后台取数据
                    getOrdersMethod(DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("token"), DPResourceUtil.getDateFormatString(new Date()), String.valueOf(pageNum), String.valueOf(pageSize));
                }else{
                    pageNum--;
                }
            }
        }else{
            if(orderList != null){
                DPUIUtils.getInstance().showToast(getActivity(), R.string.no_loading_more);
                // Turns off load-more so further scrolling to the bottom does not call this again.
                orderList.setPullLoadEnable(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    	super.onActivityResult(requestCode, resultCode, data);
    	// Only RESULT_OK from the details screen started in onItemClick triggers a reload; other
    	// results keep the current list.
    	if(resultCode == Activity.RESULT_OK){

            if(requestCode == ORDER_TO_ORDER_DETAIL){

                if(orderDataList != null && orderDataList.size()>0){
            		// Clearing and notifying empties the screen before the fresh first page
            		// arrives.
            		orderDataList.clear();
            		if(orderDataAdapter != null){
            			orderDataAdapter.notifyDataSetChanged();
            		}
            	}
            	// Starts over from page 1 with an unknown total, so showOrderContent treats the
            	// next response as a first page.
            	pageNum = 1;
            	totalItem = 0;

                if(!DPHttpUtils.isNet(getActivity())){
                    DPUIUtils.getInstance().showToast(getActivity(), R.string.yournethasproblem_pleasecheck_the_net);
                    return;
                }
                if(((DPZoneChiefActivity)getActivity()).judgeTokenIsNull(getActivity(), DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("token"))){
                    ((DPZoneChiefActivity)getActivity()).showLoadingProgress(getActivity(), R.string.dp_loading_tips);
                    getOrdersMethod(DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("token"), DPResourceUtil.getDateFormatString(new Date()), String.valueOf(pageNum), String.valueOf(pageSize));
                }
            }
        }
    }
    /**
     * 列表 点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(getActivity(), DPZoneOrderDetailsActivity.class);
    	DPLog.d(TAG, position+"");
    	DPLog.d(TAG, orderDataList.size()+"");
        // List positions run one ahead of orderDataList indices, so position 1 maps to index 0.
        // The order's id and status are passed to the details screen.
        intent.putExtra("orderid", orderDataList.get(position-1).getId());
        intent.putExtra("orderstatus", orderDataList.get(position-1).getOrderStatus());
        DPLog.i(TAG, orderDataList.get(position-1).getOrderStatus()+"zheshidingdanzhuangtai");
        // Started for result with ORDER_TO_ORDER_DETAIL so that onActivityResult can reload the
        // list when the details screen returns RESULT_OK.
        startActivityForResult(intent,ORDER_TO_ORDER_DETAIL);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only superclass state is saved; the bundle merely being present on recreation is what
        // sets isZoneOrder in onCreate.
        super.onSaveInstanceState(outState);
    }
}
