package com.dravelia.buyer.util;

import com.dravelia.buyer.datamodel.DPSupplierModel;

import java.util.Comparator;

/**
 * 字符比较
 * 1. 对#进行特殊处理
 * 2. 按照返回的首字符排序
 */
public class DPPinyinComparator implements Comparator<DPSupplierModel> {

    /**
     * Any item whose sort letters are "#" ranks after all others; two "#"
     * items compare as equal.
     */
    @Override
    public int compare(DPSupplierModel lhs, DPSupplierModel rhs) {
        if (lhs.getSortLetters().equals("#") && rhs.getSortLetters().equals("#")) {
            return 0;
        } else if (rhs.getSortLetters().equals("#")) {
            return -1;
        } else if (lhs.getSortLetters().equals("#")) {
            return 1;
        } else {
            // Plain String order otherwise; a null sort letter value throws.
            return lhs.getSortLetters().compareTo(rhs.getSortLetters());
        }
    }

}
