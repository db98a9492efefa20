/*
 * Binds a list of saved receiving addresses to selectable rows. Each row shows the name, the
 * contact, the city joined to the detailed address, a default-address label and a choice marker.
 * The caller supplies the list through setDataList after construction, and until then the count is
 * 0. Two flags on each model drive the row: getIsSelected shows or removes the default label, and
 * isChecked shows the marker with the blue background or hides it with the grey one.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPReceiveAddressModel;

import java.util.ArrayList;

/**
 * 选中本地收货地址列表信息列表
 */

public class DPReceiveAddressListAdapter extends BaseAdapter {

	/**
	 * Created once from the constructor's context and reused for every row inflation.
	 */
	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<DPReceiveAddressModel> dataList;

	public DPReceiveAddressListAdapter(Context context) {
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
		public TextView receive_address_name;
		public TextView receive_address_contactway;
		public TextView receive_address_all_address;

		public TextView mycenter_address_default;
		public RadioButton address_list_choice;

	}

	@Override
	public int getCount() {
		// A null list and an empty list both yield 0 rows.
		return this.dataList != null && this.dataList.size() != 0 ? this.dataList
				.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.dataList == null ? 0 : this.dataList.get(position);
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

			convertView = mInflater.inflate(R.layout.activity_address_list_item,
					null);

			holder.receive_address_name = (TextView) convertView
					.findViewById(R.id.address_list_receive_address_name);

			holder.receive_address_contactway = (TextView) convertView
					.findViewById(R.id.address_list_receive_address_contactway);

			holder.receive_address_all_address = (TextView) convertView
					.findViewById(R.id.address_list_receive_address_all_address);

			holder.address_list_choice = (RadioButton) convertView
					.findViewById(R.id.address_list_choice);

		
			
			holder.mycenter_address_default = (TextView) convertView
					.findViewById(R.id.address_list_mycenter_address_default);

			convertView.setTag(holder);

		} else {

			// A reused view carries its holder in the tag, so the child lookups above run only
			// when a row is first inflated.
			holder = (ViewHolder) convertView.getTag();

		}

		DPReceiveAddressModel receiveAddressModel = this.dataList.get(position);

		holder.receive_address_name.setText(receiveAddressModel.getname());
		holder.receive_address_contactway.setText(receiveAddressModel
				.getcontactway());
		// City and detailed address are joined with no separator between them.
		holder.receive_address_all_address.setText(receiveAddressModel
				.getcity()
				+ receiveAddressModel.getdetailaddress());

		// Both branches set visibility, because a recycled view may still show the label from the
		// row it held before.
		if (this.dataList.get(position)
				.getIsSelected()) {
			holder.mycenter_address_default.setVisibility(View.VISIBLE);
		} else {
			// GONE drops the label's space from the row layout, so the remaining text closes up.
			holder.mycenter_address_default.setVisibility(View.GONE);
		}

		if (this.dataList.get(position)
				.isChecked()) {
			
			// The background is set in both branches as well, so a recycled view never keeps the
			// previous row's marker colour.
			holder.address_list_choice.setVisibility(View.VISIBLE);
			holder.address_list_choice.setBackgroundResource(R.drawable.address_list_select_blue);
			
		} else {

			// INVISIBLE keeps the marker's space, so the row text does not shift when the choice
			// changes.
			holder.address_list_choice.setVisibility(View.INVISIBLE);
			holder.address_list_choice.setBackgroundResource(R.drawable.address_list_select_grey);

		}

		return convertView;

	}

}
