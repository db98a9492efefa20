/*
 * Supplies a lazily built, shared list of the two supported payment methods, plus a matching list
 * of list-view rows derived from it.
 */
package com.dravelia.buyer.util;

import com.dravelia.buyer.datamodel.DPListViewModel;
import com.dravelia.buyer.datamodel.DPPayMethodModel;

import java.util.ArrayList;

public class DPPayMethodFilter {
    /**
     * Both caches stay null until first requested; after that, every caller gets the same list
     * instance.
     */
    private static ArrayList<DPPayMethodModel> payMethodList = null;
    private static ArrayList<DPListViewModel> payMethodListView = null;

    public static ArrayList<DPPayMethodModel> getPayMethodList() {
        if (payMethodList == null) {
            payMethodList = new ArrayList<DPPayMethodModel>();
            payMethodList.add(new DPPayMethodModel("alipay", "支付宝"));
            payMethodList.add(new DPPayMethodModel("99bill", "快钱"));
        }
        return payMethodList;
    }

    /**
     * Builds the rows from getPayMethodList on the first call only. Changes made later to the
     * method list are not reflected here.
     */
    public static ArrayList<DPListViewModel> getPayMethodToView() {
        if (payMethodListView == null) {
            payMethodListView = new ArrayList<DPListViewModel>();
            for (DPPayMethodModel m : getPayMethodList()) {
                // Each row carries the method's id and name, with null as the middle argument.
                payMethodListView.add(new DPListViewModel(m.getId(), null, m.getName()));
            }
        }
        return payMethodListView;
    }


}
