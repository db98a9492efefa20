/*
 * Lists selected SKUs, with each row showing color and size, a quantity field, plus and minus
 * buttons and a remove icon, and writes quantity changes back into the DPSkuModel objects in
 * gridList. Each change is reported by sending a message code to the handler of the hosting
 * DPAddToCartAndDirectBuyActivity, so the context must be that activity. The index field remembers
 * which row's quantity field was last touched, so when rows are rebuilt getView gives focus and
 * the cursor back to that field. Each row's EditText carries its current position as its tag, and
 * the touch listener and the text watcher read that tag to find the model.
 */
package com.dravelia.buyer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelia.buyer.R;
import com.dravelia.buyer.activity.homepage.DPAddToCartAndDirectBuyActivity;
import com.dravelia.buyer.datamodel.DPSkuModel;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPUIUtils;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class DPGoodsSelectAdapter extends BaseAdapter {

	public Context context;
	private LayoutInflater mInflater;
	/**
	 * -1 means no quantity field has been touched; otherwise it holds the position set on
	 * ACTION_UP by the touch listener, or by setIndex.
	 */
	private Integer index = -1;
	private static final String TAG = DPGoodsSelectAdapter.class.getName();

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}



	public ArrayList<DPSkuModel> gridList;
	private DPSkuModel skuModel;

	public DPGoodsSelectAdapter(Context context) {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setGridList(ArrayList<DPSkuModel> gridList) {
		this.gridList = gridList;
	}

	@Override
	public int getCount() {
		return gridList == null ? 0 : gridList.size();
	}

	@Override
	public Object getItem(int position) {
		return gridList == null ? null : gridList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A final copy, so the listeners created below can capture it.
		final int currentPostion = position;
		ViewHolder holder;
		skuModel = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.goods_selectgoods_model, null);
			holder.model_lin = (LinearLayout) convertView.findViewById(R.id.model_lin);
			holder.model_color = (TextView) convertView.findViewById(R.id.model_color);
			holder.model_size = (TextView) convertView.findViewById(R.id.model_size);
			holder.model_add_num = (Button) convertView.findViewById(R.id.model_add_num);
			holder.model_num = (EditText) convertView.findViewById(R.id.model_num);
			holder.model_subtraction_num = (Button) convertView.findViewById(R.id.model_subtraction_num);
			holder.model_remove = (ImageView) convertView.findViewById(R.id.model_remove);

			// The tag holds the row position and is rewritten each time a recycled view is
			// rebound, so readers always get the latest position.
			holder.model_num.setTag(currentPostion);
			holder.model_num.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint({ "ClickableViewAccessibility", "ClickableViewAccessibility", "NewApi" })
				@Override  
				public boolean onTouch(View v, MotionEvent event) { 
					    	    
					if(event.getAction()==MotionEvent.ACTION_UP){ 
						Log.d("The action=","ACTION_UP");
						index=(Integer) v.getTag(); 
						Log.d("The action index=", ""+String.valueOf(index));
						((EditText)v).setFocusable(true); 
						((EditText)v).setFocusableInTouchMode(true); 
						((EditText)v).requestFocus();
						((EditText)v).setCursorVisible(true);
					} 
					// Returning false lets the EditText's own touch handling still run after index
					// is recorded.
					return false; 
				} 
			}); 

			// The watcher is kept in the holder and replaced on each bind of a recycled view,
			// so one edit runs a single watcher.
			holder.watcher = new myTextWatcher(holder,currentPostion);
			holder.model_num.addTextChangedListener(holder.watcher);


			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
			holder.model_num.setTag(currentPostion);
			holder.model_num.setTag(currentPostion);

			holder.model_num.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
				@Override  
				public boolean onTouch(View v, MotionEvent event) {  
					if(event.getAction()==MotionEvent.ACTION_UP){
						Log.d("The action=","ACTION_UP");
						index=(Integer) v.getTag(); 
						Log.d("The action index=", ""+String.valueOf(index));
						((EditText)v).setFocusable(true); 
						((EditText)v).setFocusableInTouchMode(true); 
						((EditText)v).requestFocus();
						((EditText)v).setCursorVisible(true);
					} 
					return false; 
				} 
			});  
			holder.model_num.removeTextChangedListener(holder.watcher);
			holder.watcher = new myTextWatcher(holder,currentPostion);
			holder.model_num.addTextChangedListener(holder.watcher);
		}  

		skuModel = gridList.get(position);
		holder.model_color.setText(skuModel.getColor());
		holder.model_size.setText(skuModel.getSize());
		// A null quantity is stored as 1 in the model before setText, so the watcher, already
		// attached, finds the text equal to the model and sends no message.
		if (skuModel.getNum() == null) {

			skuModel.setNum(1);
			holder.model_num.setText("1");
		} else {
			holder.model_num.setText(skuModel.getNum() == null ? "1" : skuModel.getNum().toString());
		}
		// A new listener is made on each bind, so it holds the model at the row's current
		// position.
		holder.model_remove.setOnClickListener(new onClick(currentPostion));
		holder.model_subtraction_num.setOnClickListener(new onClick(currentPostion));
		holder.model_add_num.setOnClickListener(new onClick(currentPostion));


		// Focus is cleared on every bound row and restored only where position equals index, so a
		// recycled field does not keep focus from its old row; a quantity of 12 puts the cursor at
		// 2, the end of the text.
		holder.model_num.clearFocus();
		if(index!=-1&&index==position){
			Log.d("The tag index=", ""+index);
			holder.model_num.setFocusable(true);
			holder.model_num.setFocusableInTouchMode(true); 
			holder.model_num.requestFocus();
			holder.model_num.setCursorVisible(true);
			if(skuModel !=null){
				holder.model_num.setSelection((skuModel.getNum()+"").length());
			}else{
				holder.model_num.setSelection(0);
			}

		}
		return convertView;
	}

	public final class ViewHolder {

		public LinearLayout model_lin;
		public TextView model_color;
		public TextView model_size;
		public Button model_add_num;
		public EditText model_num;
		public Button model_subtraction_num;
		public ImageView model_remove;
		public myTextWatcher watcher;

	}

	/**
	 * Applies each edit of a quantity field to the model at the position tagged on that field,
	 * then rewrites the text to the accepted value.
	 */
	class myTextWatcher implements TextWatcher {

		public myTextWatcher(ViewHolder holder,int p) {
			this.mHolder = holder;
			this.position=p;
		}

		private ViewHolder mHolder;
		int i = 0;
		private DPSkuModel datamodel;
		private int position;
		public void afterTextChanged(Editable s) {
			
			DPLog.d(TAG , s.toString()) ;  
			
			
			// Message 1007 is the default; the over-inventory path changes what to 1006 and puts
			// the row position in arg1.
			Message  msg = new Message();
        	msg.arg1 = 1007;
        	
        	if(s.toString()!=null&&!"".equals(s.toString())){
        		// The position is read from the tag rather than kept from the constructor, so it
        		// follows the row's latest binding.
        		int position=(Integer) mHolder.model_num.getTag();
    			datamodel = gridList.get(position);
        		
    			// Text that cannot be read as a number counts as above inventory.
    			long typed;
    			try {
    				typed = Long.parseLong(s.toString());
    			} catch (NumberFormatException e) {
    				typed = Long.MAX_VALUE;
    			}
    			// Within inventory, a changed value is stored, with 0 raised to 1, and the text is
    			// rewritten; that setText calls this method again with a value now equal to the
    			// model, so the nested call sends nothing. With inventory 10, typing "05" stores
    			// 5, sets the text to "5", and sends 1007 once.
    			if(datamodel.getInventory()>=typed){
    				if(datamodel.getNum()!=Integer.parseInt(s.toString())){
    					if(Integer.parseInt(s.toString())==0){
        					datamodel.setNum(1);
        					mHolder.model_num.setText(1+"");
        					mHolder.model_num.setSelection(mHolder.model_num.getText().toString().length());
        				}else{
        					datamodel.setNum(Integer.parseInt(s.toString()));
        					mHolder.model_num.setText(Integer.parseInt(s.toString())+"");
        					mHolder.model_num.setSelection(mHolder.model_num.getText().toString().length());
        				
        				}
    					((DPAddToCartAndDirectBuyActivity)context).handler.sendMessage(msg);
    				}
    				
    				}else{
    	        		
    	        	// Above inventory, the quantity is clamped: with inventory 10, typing "25"
    	        	// stores 10, sets the text to "10" and the selection to min(1, 2) = 1, and the
    	        	// nested call finds 10 equal and sends nothing more.
    	        	datamodel.setNum(datamodel.getInventory());
    					mHolder.model_num.setText(datamodel.getInventory()+"");
    					mHolder.model_num.setSelection(Math.min(s.toString().length()-1, mHolder.model_num.getText().length()));
    	        	msg.what = 1006;
    	        	msg.arg1 = (Integer) mHolder.model_num.getTag();
        			((DPAddToCartAndDirectBuyActivity)context).handler.sendMessage(msg);
        		
        		}
        	}else{
        		// Empty text stores 0 and sends no message.
        		datamodel.setNum(0);
        	}
			
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	/**
	 * Holds the model found at the given position when the listener is made; a null quantity
	 * counts as 1.
	 */
	class onClick implements View.OnClickListener {

		public onClick(int p) {
			datamodel = gridList.get(p);
		}

		private DPSkuModel datamodel;

		@Override
		public void onClick(View v) {
			if (datamodel != null) {
				int number;
				if (datamodel.getNum() == null) {
					number = 1;
				} else {
					number = datamodel.getNum();
				}

				switch (v.getId()) {
				case R.id.model_add_num:

					// Plus adds 1 while inventory allows it; otherwise it holds at inventory and
					// shows a "库存不足" (insufficient stock) toast. With quantity 3 and inventory 3,
					// a click keeps 3 and shows the toast.
					if (datamodel.getInventory() >= number + 1) {
						datamodel.setNum(number + 1);
						((DPAddToCartAndDirectBuyActivity)context).handler.sendEmptyMessage(1004);
					}else{
						datamodel.setNum(datamodel.getInventory());
						((DPAddToCartAndDirectBuyActivity)context).handler.sendEmptyMessage(1004);
						DPUIUtils.getInstance().showToast(context, "库存不足");
					}
					break;

				case R.id.model_subtraction_num:
					// Minus never goes below 1: from 1 it stays at 1.
					datamodel.setNum(number - 1 >= 1 ? number - 1 : 1);
					((DPAddToCartAndDirectBuyActivity)context).handler.sendEmptyMessage(1004);
					break;
					
				case R.id.model_remove:
					// Remove only unchecks the model and notifies the activity; the list itself is
					// not changed here.
					datamodel.setIscheck(false);
					((DPAddToCartAndDirectBuyActivity)context).handler.sendEmptyMessage(1004);
					break;

				default:
					break;
				}

			}

		}

	}

	public ArrayList<DPSkuModel> getGridList() {
		return gridList;
	}

}
