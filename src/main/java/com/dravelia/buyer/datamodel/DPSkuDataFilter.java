/*
 * Groups a list of SKUs by color and derives, for each color, the summed inventory and a flag that
 * is set when that sum is zero or less. The constructor keeps the list and runs dataToMap once.
 * The setters replace fields without rebuilding, so the color map and color list keep reflecting
 * the list given at construction unless they are set directly. getSkuSelectData separately walks
 * the original list and returns the checked SKUs ordered by sequencyNum.
 */
package com.dravelia.buyer.datamodel;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DPSkuDataFilter
{

    private static final String TAG = DPSkuDataFilter.class.getSimpleName();

    private Map<String, ArrayList<DPSkuModel>> toUseSkuDataMap;//以颜色分类的SKU
    private ArrayList<DPSkuModel> originalSkuModels;//原始的SKU信息
    private ArrayList<DPKeyValueModel<String, Boolean>> colorList;//保存从原始SKU分出某颜色SKU的数量和布尔

    public DPSkuDataFilter(ArrayList<DPSkuModel> skuModels)
    {
        this.originalSkuModels = skuModels;
        this.dataToMap();
    }

    private void dataToMap()
    {
        // With a null list both the map and colorList stay null, and a later getSkuSelectData call
        // would throw a NullPointerException when it iterates.
        if (this.originalSkuModels != null)
        {
            this.toUseSkuDataMap = new HashMap<String, ArrayList<DPSkuModel>>();
            //新建一个数组颜色的集合
            colorList = new ArrayList<DPKeyValueModel<String, Boolean>>();
            int i = 0;
            // This total is declared outside the color loop and is reset at the start of each
            // color.
            int colorInventory = 0;//默认颜色SKU的数量为0
            for (DPSkuModel skuModel : this.originalSkuModels)
            {
                //取出该颜色已有的SKU数组，没有则新建
                ArrayList<DPSkuModel> tempSkuModels = toUseSkuDataMap.get(skuModel.getColor());
                if (tempSkuModels == null)
                {
                    tempSkuModels = new ArrayList<DPSkuModel>();
                }
                tempSkuModels.add(skuModel);//把SKU放入该颜色数组
                toUseSkuDataMap.put(skuModel.getColor(), tempSkuModels);//以颜色分类的SKU，颜色为key，数组为value
            }

            // HashMap iteration order is unspecified, so colorList order need not match the order
            // in which colors first appear in the SKU list.
            for (Map.Entry<String, ArrayList<DPSkuModel>> colorToSku : toUseSkuDataMap.entrySet())
            {
                //key为颜色，value初始为false
                DPKeyValueModel<String, Boolean> colorKeyValueModels = new DPKeyValueModel<String, Boolean>
                        (colorToSku.getKey(), false);
                colorInventory = 0;
                for(int j = 0;j<toUseSkuDataMap.get(colorKeyValueModels.getKey()).size();j++)
                {
                    //求和得到该颜色的总数量
                    colorInventory += this.toUseSkuDataMap.get(colorKeyValueModels.getKey()).get(j).getInventory();
                }
                colorKeyValueModels.setColorSku(colorInventory);//把颜色SKU数量放入对象
                // Example: a color with inventories 0 and 0 sums to 0 and is flagged, while one
                // with 2 and 0 sums to 2 and keeps the false it was built with. Negative sums are
                // flagged too.
                if (colorInventory <= 0)//如果库存为0
                    colorKeyValueModels.setNumIsZero(true);//放入一个数量为0的布尔变量
                else
                {
                    colorInventory = 0;//否则重置为0
                }
                i++;//总的颜色数
                colorList.add(colorKeyValueModels);//放入颜色集合
            }

        }
    }

    /**
     * Builds a new list on each call. A checked SKU is inserted before the first element with a
     * strictly smaller sequencyNum, or else appended, which gives descending order with ties kept
     * in input order. Example: checked numbers 2, 5, 3 produce [2], then [5, 2], then [5, 3, 2].
     */
    public ArrayList<DPSkuModel> getSkuSelectData()
    {
        ArrayList<DPSkuModel> dpSelectSkuModels = new ArrayList<DPSkuModel>();
        for (DPSkuModel dpSkuModel : this.originalSkuModels)
        {
            if(dpSkuModel.isIscheck())
            {
                boolean flag=false;
                if(!dpSelectSkuModels.isEmpty())
                {
                    //插到第一个sequencyNum比它小的位置之前，按sequencyNum降序排列
                    for(int i=0;i<dpSelectSkuModels.size();i++)
                    {
                        DPSkuModel dpSkuModelselect=dpSelectSkuModels.get(i);
                        if(dpSkuModel.getSequencyNum()>dpSkuModelselect.getSequencyNum())
                        {
                            flag=true;
                            dpSelectSkuModels.add(i, dpSkuModel);
                            break;
                        }
                    }
                }
                if(!flag)
                    dpSelectSkuModels.add(dpSkuModel);
                Log.i(TAG, dpSkuModel.getSequencyNum() + "");
            }
        }
        return dpSelectSkuModels;
    }

    /**
     * Returns exactly what getSkuSelectData returns.
     */
    public ArrayList<DPSkuModel> getSkuSelectToScart(DPGoodsModel goodsModel,Context context)
    {
        return this.getSkuSelectData();
    }



    /**
     * Returns the live map rather than a copy, so changes made by the caller show up here.
     */
    public Map<String, ArrayList<DPSkuModel>> getSkuDataMap()
    {
        return toUseSkuDataMap;
    }

    public void setSkuDataMap(Map<String, ArrayList<DPSkuModel>> skuDataMap)
    {
        this.toUseSkuDataMap = skuDataMap;
    }


    public ArrayList<DPSkuModel> getSkuModels()
    {
        return originalSkuModels;
    }

    /**
     * Only swaps the list; the map and colorList are not recomputed.
     */
    public void setSkuModels(ArrayList<DPSkuModel> skuModels)
    {
        this.originalSkuModels = skuModels;
    }

    public ArrayList<DPKeyValueModel<String, Boolean>> getColorList()
    {
        return colorList;
    }

    public void setColorList(ArrayList<DPKeyValueModel<String, Boolean>> colorList)
    {
        this.colorList = colorList;
    }
}
