/*
 * Shows supplier entries (icon, name, status text) in a list and lets the user send an add request
 * by tapping a row's status text. getView binds each row through a ViewHolder cached in the row's
 * tag. The click handler compares the entry's status with the "apply pass success" string
 * resource: a match only shows a toast, and anything else calls setApplyClientMethod. That method
 * posts the "addSeller" command, then on an accepted response marks the matching entry with that
 * same status string and refreshes the list. The Context must be a DPParentActivity, because it is
 * cast to show and hide the loading indicator.
 */
package com.dravelia.buyer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravelia.buyer.DPParentActivity;
import com.dravelia.buyer.R;
import com.dravelia.buyer.datamodel.DPSupplierModel;
import com.dravelia.buyer.datarequest.DPJsonOrXmlBaseResponse;
import com.dravelia.buyer.finaltool.bitmap.FinalBitmap;
import com.dravelia.buyer.finaltool.http.AjaxCallBack;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPAjaxCallBack;
import com.dravelia.buyer.util.DPDealBaseResponse;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPLog;
import com.dravelia.buyer.util.DPResourceUtil;
import com.dravelia.buyer.util.DPSharedPreferences;
import com.dravelia.buyer.util.DPUIUtils;
import com.dravelia.buyer.views.DPRoundedImageView;

import java.util.ArrayList;
import java.util.Date;

public class DPSupplierApplyAdapter extends BaseAdapter {


    private static final String TAG = DPSupplierApplyAdapter.class
            .getSimpleName();
    Context context;
    ArrayList<DPSupplierModel> clientlist;
    private LayoutInflater mInflater;

    /**
     * The entry whose status text was tapped last. It is shared by all rows, but each click sets
     * it before reading it, so the name passed to the request always belongs to the row just
     * tapped.
     */
    private DPSupplierModel clickItem;

    public DPSupplierApplyAdapter(ArrayList<DPSupplierModel> clientlist, Context context) {

        this.context = context;
        this.clientlist = clientlist;
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return clientlist != null ? clientlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Only the null list is guarded; any other position goes straight to the list, so an
        // out-of-range position throws.
        return clientlist != null ? clientlist.get(position) : null;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the three views of one inflated row so findViewById runs once per row view, not on
     * every bind.
     */
    public final class ViewHolder {
        public DPRoundedImageView headimg;
        public TextView name, pass;

    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        final ViewHolder holder;
        // A new row view is inflated and its holder stored as the tag; a recycled view already
        // carries its holder, which is read back instead.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.supplier_apply_listview,
                    null);
            holder = new ViewHolder();
            holder.headimg = (DPRoundedImageView) convertView
                    .findViewById(R.id.client_apply_headimage);
            holder.name = (TextView) convertView
                    .findViewById(R.id.client_apply_name);
            holder.pass = (TextView) convertView
                    .findViewById(R.id.client_apply_pass);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (clientlist != null) {
            // Captured at bind time so the click listener sends the user id of the entry this row
            // shows now.
            final String Id = clientlist.get(position).getUserId();
            holder.name.setText(clientlist.get(position).getName());
            holder.pass.setText(clientlist.get(position).getStatus());
            FinalBitmap.create(context)
                    .configLoadingImage(R.drawable.img_user_defualt_icon)
                    .configLoadfailImage(R.drawable.img_user_defualt_icon)
                    .display(holder.headimg, clientlist.get(position).getIcon());
            // A fresh listener is set on every bind and replaces the one from the row's previous
            // position, so a recycled view never acts for an old entry.
            holder.pass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickItem = clientlist.get(position);
                    // The status is compared with the localized success text: an equal status
                    // means the supplier was already added, so the text turns gray and a toast is
                    // shown with no request. Any other status, including a pending one, goes to
                    // the request branch.
                    if (clickItem
                            .getStatus()
                            .equals(DPResourceUtil
                                    .getString( context,
                                            R.string.contact_apply_pass_success))) {
                        holder.pass.setTextColor(Color.GRAY);
                        DPUIUtils.getInstance().showToast(context,
                                DPResourceUtil.getString( context, R.string.past_add_supplier));
                    } else {

                        // With no network the method returns before the loading indicator is
                        // shown, so there is nothing to cancel later.
                        if(!DPHttpUtils.isNet(context)){
                            DPUIUtils.getInstance().showToast(context, R.string.yournethasproblem_pleasecheck_the_net);
                            return;
                        }
                        ((DPParentActivity) context)
                                .showLoadingProgress(context, R.string.dp_loading_tips);
                        // The timestamp is built from the current time.
                        setApplyClientMethod(
                                DPSharedPreferences.getInstance(context)
                                        .getStringDefaultValue("token"),
                                DPResourceUtil.getDateFormatString(new Date()), Id,
                                clickItem.getName());
                    }

                }
            });

        }
        return convertView;
    }

    /**
     * Builds the add request from the saved token, a formatted timestamp and the seller id. The
     * reply is matched to the list by user id rather than by position, so the right entry is
     * updated even if rows were rebound while the request was running.
     */
    private void setApplyClientMethod(String token, String timeStamp, String userId,
                                      String userName) {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("cmd", "addSeller");
        ajaxParams.put("token", token);
        ajaxParams.put("timeStamp", timeStamp);
        ajaxParams.put("sellerId", userId);

        // The id the success handler searches for in the list.
        String successId = userId;
        DPHttpUtils.getResponseContent("json", ajaxParams, new DPAjaxCallBack<String>(context) {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                DPLog.d(TAG, t);
                DPJsonOrXmlBaseResponse baseResponse = new DPJsonOrXmlBaseResponse(t);
                // The list changes only when DPDealBaseResponse.differentResponse accepts the
                // response; the loading indicator is cancelled after every success callback,
                // whether the check passed or not.
                if (baseResponse != null && DPDealBaseResponse.differentResponse(baseResponse, context)) {
                    if (clientlist != null && clientlist.size() > 0) {
                        // The search stops at the first entry with the same user id. If the list
                        // is [A, B, B] and the id is B, only index 1 is changed and a single toast
                        // is shown.
                        for (int i = 0; i < clientlist.size(); i++) {
                            if (clientlist.get(i).getUserId()
                                    .equals(successId)) {
                                DPUIUtils.getInstance().showToast(context,
                                        DPResourceUtil.getString(context, R.string.contact_add_success));
                                clientlist.get(i).setStatus(
                                        DPResourceUtil
                                                .getString(context,
                                                        R.string.contact_apply_pass_success));
                                break;
                            }
                        }
                    }
                    // Redraws the rows so the new status shows, and a second tap on that row then
                    // takes the toast-only branch.
                    notifyDataSetChanged();
                }
                ((DPParentActivity) context).cancelLoadingProgress();
            }

            // Failure handling, like the other overrides here, is delegated unchanged to
            // DPAjaxCallBack.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public boolean isProgress() {
                return super.isProgress();
            }

            @Override
            public int getRate() {
                return super.getRate();
            }

            @Override
            public AjaxCallBack<String> progress(boolean progress, int rate) {
                return super.progress(progress, rate);
            }
        });
    }

}
