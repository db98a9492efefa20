/*
 * Binds the user's receiving addresses for the address management screen, one row per
 * DPReceiveAddressModel. Each row shows the name, the contact, the city joined to the detailed
 * address, and a default label. The list is set after construction through setDataList, and the
 * count is 0 while it is null or empty. Rows have no choice marker. The default label is hidden
 * with INVISIBLE, so it keeps its space in the row.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPReceiveAddressModel;

import java.util.ArrayList;

/**
 * 收货地址管理
 */
public class DPReceiveAddressListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<DPReceiveAddressModel> dataList;

	public DPReceiveAddressListViewAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public ArrayList<DPReceiveAddressModel> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<DPReceiveAddressModel> dataList) {
		this.dataList = dataList;
	}

	public final class ViewHolder {

		// 收货人姓名
		public TextView receive_address_name;

		// 联系方式
		public TextView receive_address_contactway;

		// 两个地址(省市区和详细地址)
		public TextView receive_address_all_address;

		// 是否是默认地址
		public TextView mycenter_address_default;

	}

	@Override
	public int getCount() {

		// Null and empty lists both give a count of 0, so getView is only asked for positions that
		// exist.
		return this.dataList != null && this.dataList.size() != 0 ? this.dataList
				.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Expects the list to be set; the positions it receives come from getCount.
		return this.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.mycenter_receive_addr_item,
					null);

			holder.receive_address_name = (TextView) convertView
					.findViewById(R.id.receive_address_name);

			holder.receive_address_contactway = (TextView) convertView
					.findViewById(R.id.receive_address_contactway);

			holder.receive_address_all_address = (TextView) convertView
					.findViewById(R.id.receive_address_all_address);

			holder.mycenter_address_default = (TextView) convertView
					.findViewById(R.id.mycenter_address_default);

			convertView.setTag(holder);

		} else {

			// The holder stored in the tag of a reused view avoids repeating the four view lookups
			// on each bind.
			holder = (ViewHolder) convertView.getTag();

		}

		DPReceiveAddressModel receiveAddressModel = this.dataList.get(position);

		holder.receive_address_name.setText(receiveAddressModel.getname());
		holder.receive_address_contactway.setText(receiveAddressModel
				.getcontactway());
		holder.receive_address_all_address.setText(receiveAddressModel
				.getcity()
				+ receiveAddressModel.getdetailaddress());

		// Visibility is set on both branches, because the view may be recycled from a row whose
		// default label was showing.
		if (this.dataList.get(position)
				.getIsSelected()) {
			holder.mycenter_address_default.setVisibility(View.VISIBLE);
		} else {
			holder.mycenter_address_default.setVisibility(View.INVISIBLE);
		}

		return convertView;

	}

}
