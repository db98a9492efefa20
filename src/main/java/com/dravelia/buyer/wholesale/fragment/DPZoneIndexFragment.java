/*
 * Builds the wholesale zone home screen. onCreateView inflates the layout and attaches empty
 * adapters to the grid and list. If the network is up, it shows the host's loading dialog and
 * requests the zoneIndex command. The reply callback closes that dialog, parses the reply and,
 * when the shared response check accepts it, fills the advert pager and both type lists, also
 * storing the full type list in DPGoodsTypeDataFilter for other screens. The host must be a
 * DPZoneChiefActivity, because getActivity() is cast to it for the loading dialog.
 */
package com.dravelia.buyer.wholesale.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.homepage.DPWebViewActivity;
import com.dravelia.buyer.datamodel.DPAdvModel;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.views.DPNoScrollGridView;
import com.dravelia.buyer.views.DPNoScrollListView;
import com.dravelia.buyer.wholesale.activity.zone.DPZoneChiefActivity;
import com.dravelia.buyer.wholesale.activity.zone.DPZoneGoodsDetailsActivity;
import com.dravelia.buyer.wholesale.activity.zone.DPZoneShopActivity;
import com.dravelia.buyer.wholesale.adapter.DPIndexGridAdapter;
import com.dravelia.buyer.wholesale.adapter.DPIndexListViewAdapter;
import com.dravelia.buyer.wholesale.adapter.DPZoneViewPagerAdapter;
import com.dravelia.buyer.wholesale.datamodel.DPGoodsTypeModel;
import com.dravelia.buyer.wholesale.dataresponse.DPZoneIndexResponse;
import com.dravelia.buyer.wholesale.util.DPGoodsTypeDataFilter;

import java.util.ArrayList;
import java.util.Date;

/**
 * @ClassName [DPZoneIndexFragment]
 * @说明 批发专区首页[Fragment类]：广告轮播、全部现货类型(网格)、我的供应商所在类型(列表)，
 * 点击类型进入该类型的店铺列表(DPShopListActivity)
 */
public class DPZoneIndexFragment extends Fragment {

	private static final String TAG = DPZoneIndexFragment.class.getName();

	private View view;
	private ViewPager advViewPager;                  // 广告
	private DPNoScrollGridView allGridView;          // 全部类型
	private DPIndexGridAdapter gridAdapter;
	private TextView myTitle;                        // 我的供应商标题
	private DPNoScrollListView myListView;           // 我的供应商类型
	private DPIndexListViewAdapter listViewAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DPLog.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		/**
		 * 初始化组件
		 */
		view = inflater.inflate(R.layout.fragment_zone_index, container, false);

		advViewPager = (ViewPager) view.findViewById(R.id.zone_index_adv_viewpager);

		((TextView) view.findViewById(R.id.zone_index_all_title)).setText(R.string.zone_index_all_seller);
		allGridView = (DPNoScrollGridView) view.findViewById(R.id.zone_index_all_grid);
		// Adapters are attached empty so the views exist before the reply; the callback later
		// hands them data and calls notifyDataSetChanged.
		gridAdapter = new DPIndexGridAdapter(getActivity());
		allGridView.setAdapter(gridAdapter);

		myTitle = (TextView) view.findViewById(R.id.zone_index_my_title);
		myTitle.setText(R.string.zone_index_my_seller);
		myListView = (DPNoScrollListView) view.findViewById(R.id.zone_index_my_list);
		listViewAdapter = new DPIndexListViewAdapter(getActivity());
		myListView.setAdapter(listViewAdapter);

		// 加载首页数据
		if (!DPHttpUtils.isNet(getActivity())) {
			// Offline, only a toast is shown: no request and no loading dialog, so the grid and
			// list stay empty until the view is created again.
			DPUIUtils.getInstance().showToast(getActivity(), R.string.yournethasproblem_pleasecheck_the_net);
		} else {
			((DPZoneChiefActivity) getActivity()).showLoadingProgress(getActivity(), R.string.dp_loading_tips);
			// 未登录时token为空，服务端只返回全部类型，不返回我的供应商
			getZoneIndexMethod(DPSharedPreferences.getInstance(getActivity()).getStringDefaultValue("token"),
					DPResourceUtil.getDateFormatString(new Date()));
		}

		return view;
	}

	/**
	 * 专区首页数据
	 * @param token 用户令牌(可为空)
	 * @param timeStamp 时间戳
	 */
	private void getZoneIndexMethod(String token, String timeStamp) {
		AjaxParams ajaxParams = new AjaxParams();
		// The command name, token and timestamp are the only fields sent; the shown code adds no
		// paging or filter fields.
		ajaxParams.put("cmd", "zoneIndex");
		ajaxParams.put("token", token);
		ajaxParams.put("timeStamp", timeStamp);
		// 提交请求(签名由DPHttpUtils按字段生成；失败时DPAjaxCallBack关闭加载框并提示)
		DPHttpUtils.getResponseContent("json", ajaxParams, new DPAjaxCallBack<String>(getActivity()) {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				DPLog.d(TAG, t);
				// The callback can arrive after the fragment has detached; then nothing is shown.
				if (getActivity() == null) {
					return;
				}
				((DPZoneChiefActivity) getActivity()).cancelLoadingProgress();
				DPZoneIndexResponse indexResponse = new DPZoneIndexResponse(t);
				// When the check fails, nothing below runs and the views keep whatever they held
				// before.
				if (DPDealBaseResponse.differentResponse(indexResponse, getActivity())) {
					showAdvs(indexResponse.getDpAdvModels());
					showGoodsTypes(indexResponse.getGoodsTypeModelsAll(), indexResponse.getGoodsTypeModelsMy());
				}
			}
		});
	}

	/**
	 * 广告轮播：每条广告一张图，没有广告时隐藏
	 */
	private void showAdvs(ArrayList<DPAdvModel> advModels) {
		// Null and empty are handled alike: the pager is hidden and no adapter is set.
		if (advModels == null || advModels.size() == 0) {
			advViewPager.setVisibility(View.GONE);
			return;
		}
		// One page per advert, in the order the reply lists them, so page i shows advert i.
		ArrayList<View> advViews = new ArrayList<View>();
		for (DPAdvModel advModel : advModels) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The image loads asynchronously, with the same default drawable shown while loading
			// and after a failed load.
			FinalBitmap.create(getActivity())
					.configLoadingImage(R.drawable.default_image)
					.configLoadfailImage(R.drawable.default_image)
					.display(imageView, advModel.getAdvImg());
			// Each page gets its own listener holding that page's advert, so a tap acts on the
			// advert whose image was tapped.
			imageView.setOnClickListener(new AdvOnClick(advModel));
			advViews.add(imageView);
		}
		advViewPager.setAdapter(new DPZoneViewPagerAdapter(advViews));
		// Set visible explicitly because an earlier empty reply may have hidden the pager.
		advViewPager.setVisibility(View.VISIBLE);
	}

	/**
	 * 现货类型：按类型名配上本地图标后，全部类型放网格，我的供应商类型放列表(没有时隐藏)
	 */
	private void showGoodsTypes(ArrayList<DPGoodsTypeModel> allTypes, ArrayList<DPGoodsTypeModel> myTypes) {
		// Icons are matched by type name and added only to a non-null list; a null list is still
		// stored and handed to the grid adapter as is.
		if (allTypes != null) {
			DPGoodsTypeDataFilter.goodsTypesAddIcon(allTypes, getActivity());
		}
		// 保存全部类型，供其他界面取用
		DPGoodsTypeDataFilter.setGoodsTypes(allTypes);
		gridAdapter.setGridList(allTypes);
		gridAdapter.notifyDataSetChanged();

		// The title and list are hidden together for a null or empty list, but the adapter still
		// receives myTypes below, so it never keeps rows from an earlier reply.
		if (myTypes != null && myTypes.size() > 0) {
			DPGoodsTypeDataFilter.goodsTypesAddIcon(myTypes, getActivity());
			myTitle.setVisibility(View.VISIBLE);
			myListView.setVisibility(View.VISIBLE);
		} else {
			myTitle.setVisibility(View.GONE);
			myListView.setVisibility(View.GONE);
		}
		listViewAdapter.setDataList(myTypes);
		listViewAdapter.notifyDataSetChanged();
	}

	/** 广告点击: 按 type 跳转, "goods" 商品, "shop" 店铺, "site" 网页 */
	class AdvOnClick implements View.OnClickListener {

		private DPAdvModel advModel;

		public AdvOnClick(DPAdvModel advModel) {
			this.advModel = advModel;
		}

		@Override
		public void onClick(View v) {
			// A null advert, a null type or an unrecognised type makes the tap do nothing. The
			// comparisons are case-sensitive, so "Goods" is ignored too.
			if (advModel != null && advModel.getAdvType() != null) {
				if (advModel.getAdvType().equals("goods")) {
					Intent it = new Intent(getActivity(), DPZoneGoodsDetailsActivity.class);
					// advContent means something different per type: a goods id under "goodId", a
					// shop id under "shopId" or a URL under "url".
					it.putExtra("goodId", advModel.getAdvContent());
					startActivity(it);
				} else if (advModel.getAdvType().equals("shop")) {
					Intent it = new Intent(getActivity(), DPZoneShopActivity.class);
					it.putExtra("shopId", advModel.getAdvContent());
					startActivity(it);
				} else if (advModel.getAdvType().equals("site")) {
					Intent it = new Intent(getActivity(), DPWebViewActivity.class);
					it.putExtra("url", advModel.getAdvContent());
					startActivity(it);
				}
			}
		}
	}
}
