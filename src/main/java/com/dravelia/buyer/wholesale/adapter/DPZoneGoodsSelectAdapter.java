/*
 * Lists the SKUs chosen on the cart page. Each row shows color, size and an editable quantity,
 * with plus, minus and remove controls, and every change is written straight into the
 * DPZoneSkuModel at that position. Button changes send message 1004 and typed changes send 1005 to
 * the handler of the hosting DPGoodsSCartActivity, which the context must be. Listeners are
 * created fresh on each bind and look up their model by position when constructed, so a recycled
 * row acts on the SKU it currently shows.
 */
package com.dravelia.buyer.wholesale.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.wholesale.activity.shoppingcart.DPGoodsSCartActivity;
import com.dravelia.buyer.wholesale.datamodel.DPZoneSkuModel;

import java.util.ArrayList;

/**
 * 商品选择适配器
 *
 */
public class DPZoneGoodsSelectAdapter extends BaseAdapter {
	private DPZoneSkuModel skuModel =null;
	private static final String TAG=DPZoneGoodsSelectAdapter.class.getName();
	public ArrayList<DPZoneSkuModel> gridList =null;
	private LayoutInflater mInflater=null;
	public Context context =null;
	
	public DPZoneGoodsSelectAdapter(Context context){
		this.context=context;
		mInflater = LayoutInflater.from(context);
	}
	public void setGridList(ArrayList<DPZoneSkuModel> gridList) {
		this.gridList = gridList;
	}
	public ArrayList<DPZoneSkuModel> getGridList() {
		return gridList;
	}
	
	@Override
	public int getCount() {
		return gridList ==null ? 0 : gridList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return gridList ==null ? null : gridList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		skuModel =null;
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.goods_selectgoods_model, null);
			holder.model_lin=(LinearLayout)convertView.findViewById(R.id.model_lin);
			holder.model_color=(TextView)convertView.findViewById(R.id.model_color);
			holder.model_size=(TextView)convertView.findViewById(R.id.model_size);
			holder.model_add_num=(Button)convertView.findViewById(R.id.model_add_num);
			holder.model_num=(EditText)convertView.findViewById(R.id.model_num);
			holder.model_subtraction_num=(Button)convertView.findViewById(R.id.model_subtraction_num);
			holder.model_remove=(ImageView)convertView.findViewById(R.id.model_remove);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		skuModel =gridList.get(position);
		holder.model_color.setText(skuModel.getColor());
		holder.model_size.setText(skuModel.getSize());
		
		// A missing quantity is stored as 1 in the model, not just displayed, so later reads by
		// the listeners and the page also see 1.
		if(skuModel.getNum()==null){
			skuModel.setNum(1);
			holder.model_num.setText("1");
		}else{
			holder.model_num.setText(skuModel.getNum()==null?"1":skuModel.getNum()+"");
		}
		holder.model_remove.setOnClickListener(new onClick(position));
		holder.model_subtraction_num.setOnClickListener(new onClick(position));
		holder.model_add_num.setOnClickListener(new onClick(position));
		// Typed quantities are saved either when an editor action fires or when the field loses
		// focus.
		holder.model_num.setOnEditorActionListener(new onEditor(position));
		holder.model_num.setOnFocusChangeListener(new myFocus(position));
		return convertView;
	}
	
	public final class ViewHolder{
		public LinearLayout model_lin;
		public TextView model_color;
		public TextView model_size;
		public Button model_add_num;
		public EditText model_num;
		public Button model_subtraction_num;
		public ImageView model_remove;
	}
	
	 class onClick implements View.OnClickListener{
		 private DPZoneSkuModel datamodel =null;
		 /**
		  * The model is fetched at bind time, so the tap acts on whatever entry held this position
		  * then.
		  */
		 public onClick(int position){
			 datamodel=gridList.get(position);
		 }
		@Override
		public void onClick(View v) {
			if(datamodel!=null){
				
				// A null quantity counts as 1. For example, minus at 1 gives 0, which fails >= 1,
				// so the quantity stays 1. Plus at 99999 stays 99999, and plus at 5 gives 6.
				int num = datamodel.getNum()==null?1:datamodel.getNum();
				// 数量限制在 1 到 99999 之间，变化后通知页面
				switch (v.getId()) {
				case R.id.model_subtraction_num:
					datamodel.setNum(num-1>=1? num-1 : 1);
					((DPGoodsSCartActivity)context).handler.sendEmptyMessage(1004);
					break;
				case R.id.model_add_num:
					datamodel.setNum(num>=99999? 99999 : num+1);
					((DPGoodsSCartActivity)context).handler.sendEmptyMessage(1004);
					break;
				case R.id.model_remove:
					// Remove only clears the check flag and leaves the entry in gridList. The size
					// grid uses that same flag to draw its selected background.
					datamodel.setIscheck(false);
					((DPGoodsSCartActivity)context).handler.sendEmptyMessage(1004);
					break;
				}
			}
		}
		 
	 }
	
	 class onEditor implements TextView.OnEditorActionListener{
		 private DPZoneSkuModel datamodel =null;
		 public onEditor(int position){
				datamodel=gridList.get(position);
			}
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Log.e(TAG, v.getText().toString());
			// Empty text stores 0, and any other text goes through Integer.parseInt. The button
			// limits of 1 and 99999 are not applied here.
			if(v.getText().toString().equals("")){
				datamodel.setNum(0);
			}else{
				datamodel.setNum(Integer.parseInt(v.getText().toString()));
			}
			((DPGoodsSCartActivity)context).handler.sendEmptyMessage(1005);
			// Returning false leaves the action unconsumed, so the default handling for that
			// action still runs.
			return false;
		}
		 
	 }
	 
	 class myTextWatcher implements TextWatcher{
		 private DPZoneSkuModel datamodel =null;
		 private int position;
		 public myTextWatcher(int position){
				datamodel=gridList.get(position);
				this.position=position;
			}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			Log.e(TAG, s.toString());
			if(datamodel!=null){
				if(s==null||s.toString().equals("")){
					datamodel.setNum(0);
				}else{
					datamodel.setNum(Integer.parseInt(s.toString()));
				}
				((DPGoodsSCartActivity)context).handler.sendEmptyMessage(1005);
			}
		}
	 }
	 
	 
	 class myFocus implements View.OnFocusChangeListener{
		 private DPZoneSkuModel datamodel =null;
		 private int position;
		 public myFocus(int position){
				datamodel=gridList.get(position);
				this.position=position;
			}
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only a loss of focus saves the text, so leaving the field commits a typed value even
			// without an editor action. Empty text again stores 0.
			if(!hasFocus){
				if(((EditText)v).getText()==null||((EditText)v).getText().toString().equals("")){
					datamodel.setNum(0);
				}else{
					datamodel.setNum(Integer.parseInt(((EditText)v).getText().toString()));
				}
				((DPGoodsSCartActivity)context).handler.sendEmptyMessage(1005);
			}
		}
	 }
}
