/*
 * Turns the home-page result object into lists and single models for each screen section: banner
 * ads, today's hot items, seasonal categories, recommended shops, one standalone ad, a timed sale
 * block and guessed goods. Parsing runs inside the base constructor, so parseJsonDataObject fills
 * every field before the constructor returns. The getters then only expose that state. Each JSON
 * array becomes one list, with named string fields copied into a new model per element, and the
 * single-ad and sale objects each fill one model.
 */
package com.dravelia.buyer.datarequest;

import com.dravelia.buyer.datamodel.DPAdvModel;
import com.dravelia.buyer.datamodel.DPIndexSpecialSellAdvModel;
import com.dravelia.buyer.datamodel.DPSelectionItemModel;
import com.dravelia.buyer.datamodel.DPShopModel;
import com.dravelia.buyer.datamodel.DPThirdLevelClassOfGoodsModel;
import com.dravelia.buyer.datamodel.DPTodayHotSaleAdvModel;
import com.dravelia.buyer.util.DPJsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 *
 */
public class DPIndexResponse extends DPJsonOrXmlBaseResponse {

    //今日热销
    private ArrayList<DPTodayHotSaleAdvModel> todayHotSaleModels;
    /**
     * Scratch reference to the item most recently built while parsing. The list holds every item
     * and this field holds only the last one. The other singular model fields below follow the
     * same pattern.
     */
    private DPTodayHotSaleAdvModel todayHotSaleModel;
    //时令热卖
    private ArrayList<DPThirdLevelClassOfGoodsModel> inseasonHotClassModels;
    private DPThirdLevelClassOfGoodsModel inseasonHotClassModel;
    //推荐商家
    private ArrayList<DPShopModel> shopModels;
    private DPShopModel shopModel;
    //Adv广告图
    private ArrayList<DPAdvModel> dpAdvModels;
    private DPAdvModel dpAdvModel;
    //单广告
    private DPAdvModel singleAdvModel;
    //限时抢购
    private DPIndexSpecialSellAdvModel specialSellAdvModel;
    //猜你喜欢
    private ArrayList<DPSelectionItemModel> guessGoodsModels;
    private DPSelectionItemModel guessGoodModel;

    /**
     * Parses data as JSON, and all fields are filled during this call through the base
     * constructor.
     */
    public DPIndexResponse(String data) {
        this(data, true);
    }

    /**
     * isJson is unboxed when passed to the base constructor, so a null value throws
     * NullPointerException before any parsing. No field in this class has an initializer. One
     * would run after super returns and overwrite what parsing stored.
     */
    public DPIndexResponse(String data, Boolean isJson) {
        super(data, isJson);
    }

    public ArrayList<DPTodayHotSaleAdvModel> getTodayHotSaleModels() {
        return todayHotSaleModels;
    }

    public ArrayList<DPThirdLevelClassOfGoodsModel> getInseasonHotClassModels() {
        return inseasonHotClassModels;
    }

    public ArrayList<DPShopModel> getShopModels() {
        return shopModels;
    }

    public ArrayList<DPAdvModel> getDpAdvModels() {
        return dpAdvModels;
    }

    @Override
    public void parseJsonDataObject(JSONObject json) {
        super.parseJsonDataObject(json);
        try {
            // With a null result object, every list and model stays null, so callers must
            // null-check the getters.
            if (json != null) {
                JSONArray advsJsonObjArray = DPJsonHelper.getSubArrayObject(json, "advs");
                JSONArray todayHotObjArray = DPJsonHelper.getSubArrayObject(json, "todayHot");
                JSONArray inseasonHotObjArray = DPJsonHelper.getSubArrayObject(json, "seasonHot");
                JSONArray choiceShopObjArray = DPJsonHelper.getSubArrayObject(json, "choiceShop");
                JSONObject adv = DPJsonHelper.getSubObject(json, "singleAdv");
                JSONObject specialSell = DPJsonHelper.getSubObject(json, "sale");
                JSONArray guessGoods = DPJsonHelper.getSubArrayObject(json, "guessGoods");

                // The lists and the two single models are created before any section is read. A
                // section missing from the JSON therefore yields an empty list or a model with no
                // fields set, not null.
                dpAdvModels = new ArrayList<>();
                todayHotSaleModels = new ArrayList<>();
                inseasonHotClassModels = new ArrayList<>();
                shopModels = new ArrayList<>();
                singleAdvModel = new DPAdvModel();
                specialSellAdvModel = new DPIndexSpecialSellAdvModel();
                guessGoodsModels = new ArrayList<>();

                // Each loop calls getJSONObject, which throws JSONException if an element is not
                // an object. The catch below then ends parsing, so sections already filled are
                // kept and later ones stay empty or partial.
                if (advsJsonObjArray != null) {
                    for (int i = 0; i < advsJsonObjArray.length(); i++) {
                        JSONObject obj = advsJsonObjArray.getJSONObject(i);
                        dpAdvModel = new DPAdvModel();
                        dpAdvModel.setAdvContent(DPJsonHelper.jsonToString(obj, "advContent"));
                        dpAdvModel.setAdvImg(DPJsonHelper.jsonToString(obj, "advImg"));
                        dpAdvModel.setAdvName(DPJsonHelper.jsonToString(obj, "advName"));
                        dpAdvModel.setAdvType(DPJsonHelper.jsonToString(obj, "advType"));
                        dpAdvModels.add(dpAdvModel);
                    }
                }
                if (todayHotObjArray != null) {
                    for (int i = 0; i < todayHotObjArray.length(); i++) {
                        JSONObject obj = todayHotObjArray.getJSONObject(i);
                        todayHotSaleModel = new DPTodayHotSaleAdvModel();
                        todayHotSaleModel.setTodayHotSaleAdvContent(DPJsonHelper.jsonToString(obj, "advContent"));
                        // For hot-sale items the "advImg" key feeds the URL setter, whereas the
                        // banner loop passes it to setAdvImg.
                        todayHotSaleModel.setTodayHotSaleAdvURL(DPJsonHelper.jsonToString(obj, "advImg"));
                        todayHotSaleModel.setTodayHotSaleAdvType(DPJsonHelper.jsonToString(obj, "advType"));
                        todayHotSaleModel.setTodayHotSaleAdvName(DPJsonHelper.jsonToString(obj, "advName"));
                        todayHotSaleModels.add(todayHotSaleModel);
                    }
                }
                // The "seasonHot" elements map their type* keys to the category icon, description,
                // name and id.
                if (inseasonHotObjArray != null) {
                    for (int i = 0; i < inseasonHotObjArray.length(); i++) {
                        JSONObject obj = inseasonHotObjArray.getJSONObject(i);
                        inseasonHotClassModel = new DPThirdLevelClassOfGoodsModel();
                        inseasonHotClassModel.setClassIconURL(DPJsonHelper.jsonToString(obj, "typeImg"));
                        inseasonHotClassModel.setClassDescription(DPJsonHelper.jsonToString(obj, "typeDesc"));
                        inseasonHotClassModel.setClassName(DPJsonHelper.jsonToString(obj, "typeName"));
                        inseasonHotClassModel.setClassId(DPJsonHelper.jsonToString(obj, "typeId"));
                        inseasonHotClassModels.add(inseasonHotClassModel);

                    }
                }

                if (choiceShopObjArray != null) {
                    for (int i = 0; i < choiceShopObjArray.length(); i++) {
                        JSONObject obj = choiceShopObjArray.getJSONObject(i);
                        shopModel = new DPShopModel();
                        shopModel.setShopId(DPJsonHelper.jsonToString(obj, "shopId"));
                        shopModel.setShopName(DPJsonHelper.jsonToString(obj, "shopName"));
                        shopModel.setIcon(DPJsonHelper.jsonToString(obj, "icon"));
                        // Grade is the only field in this method read as a double; every other
                        // value stays a string.
                        shopModel.setGrade(DPJsonHelper.jsonToDouble(obj, "grade"));
                        shopModels.add(shopModel);
                    }
                }

                // Only fills the model created earlier, so without "singleAdv" the getter still
                // returns an empty DPAdvModel.
                if (adv != null) {
                    singleAdvModel.setAdvContent(DPJsonHelper.jsonToString(adv, "advContent"));
                    singleAdvModel.setAdvImg(DPJsonHelper.jsonToString(adv, "advImg"));
                    singleAdvModel.setAdvName(DPJsonHelper.jsonToString(adv, "advName"));
                    singleAdvModel.setAdvType(DPJsonHelper.jsonToString(adv, "advType"));
                }
                if (specialSell != null) {
                    // Sale start, end and system times are kept as raw strings, with no date
                    // parsing here.
                    specialSellAdvModel.setSaleEndTime(DPJsonHelper.jsonToString(specialSell, "saleEndTime"));
                    specialSellAdvModel.setSaleImg(DPJsonHelper.jsonToString(specialSell, "saleImg"));
                    specialSellAdvModel.setSaleStartTime(DPJsonHelper.jsonToString(specialSell, "saleStartTime"));
                    specialSellAdvModel.setSaleUrl(DPJsonHelper.jsonToString(specialSell, "saleUrl"));
                    specialSellAdvModel.setSystemTime(DPJsonHelper.jsonToString(specialSell, "systemTime"));
                }
                if(guessGoods != null) {
                    for(int i = 0;i< guessGoods.length();i++) {
                        guessGoodModel = new DPSelectionItemModel();
                        guessGoodModel.setSelectionGoodId(DPJsonHelper.jsonToString(guessGoods.getJSONObject(i),"goodId"));
                        // "goodDesc" is expected as width*height, e.g. "300*450" gives width "300"
                        // and height "450". A missing value or one without "*" leaves width and
                        // height unset.
                        String goodDesc = DPJsonHelper.jsonToString(guessGoods.getJSONObject(i),"goodDesc");
                        // The pattern is escaped because split takes a regex in which * is a
                        // quantifier. split drops trailing empty strings, so "300*" gives one part
                        // and leaves the size unset, while "300*450*2" gives three parts and only
                        // the first two are used.
                        String[] goodSize = goodDesc == null ? new String[0] : goodDesc.split("\\*");
                        // Height uses index 1 and width index 0, and both sit behind the same
                        // length check, so they are set together or not at all.
                        if (goodSize.length > 1) {
                            guessGoodModel.setSelectionGoodImgHeight(goodSize[1]);
                        }
                        guessGoodModel.setSelectionGoodImgURL(DPJsonHelper.jsonToString(guessGoods.getJSONObject(i),"goodImg"));
                        if (goodSize.length > 1) {
                            guessGoodModel.setSelectionGoodImgWidth(goodSize[0]);
                        }
                        guessGoodModel.setSelectionGoodName(DPJsonHelper.jsonToString(guessGoods.getJSONObject(i),"goodName"));
                        guessGoodModel.setSelectionGoodPrice(DPJsonHelper.jsonToString(guessGoods.getJSONObject(i),"price"));
                        guessGoodModel.setSellIcon(DPJsonHelper.jsonToString(guessGoods.getJSONObject(i),"sellIcon"));
                        guessGoodsModels.add(guessGoodModel);
                    }
                }
            }
        } catch (JSONException e) {
            // The exception is only printed, so the constructor still returns normally with
            // whatever was parsed up to that point.
            e.printStackTrace();
        }
    }

    public DPAdvModel getSingleAdvModel() {
        return singleAdvModel;
    }

    /**
     * Setters replace parsed values afterwards; parsing assigns the fields directly and never goes
     * through them.
     */
    public void setSingleAdvModel(DPAdvModel singleAdvModel) {
        this.singleAdvModel = singleAdvModel;
    }

    public DPIndexSpecialSellAdvModel getSpecialSellAdvModel() {
        return specialSellAdvModel;
    }

    public void setSpecialSellAdvModel(DPIndexSpecialSellAdvModel specialSellAdvModel) {
        this.specialSellAdvModel = specialSellAdvModel;
    }

    public ArrayList<DPSelectionItemModel> getGuessGoodsModels() {
        return guessGoodsModels;
    }

    public void setGuessGoodsModels(ArrayList<DPSelectionItemModel> guessGoodsModels) {
        this.guessGoodsModels = guessGoodsModels;
    }

}
