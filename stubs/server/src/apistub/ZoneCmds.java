// Stand-in for the app's API server: the wholesale zone (wholesale/ screens) - zone index, shops
// by goods type (all shops, or only the buyer's contact sellers), a shop's goods, goods detail
// and goods search, all read from the store's shops and goods.
package apistub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ZoneCmds {

	static void register(ApiServer s) {
		AccountCmds.reg(s, "zoneIndex", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				return zoneIndex(req);
			}
		});
		AccountCmds.reg(s, "allSellerByType", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				return shopsByType(req, null);
			}
		});
		AccountCmds.reg(s, "mySellerByType", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				return shopsByType(req, req.buyer());
			}
		});
		AccountCmds.reg(s, "shopGoods", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject shop = req.store().find("shops", "shopId", req.field("shopId"));
				if (shop == null) {
					throw new ApiServer.ApiError(-27, "当前内容已经失效");
				}
				String goodType = req.field("goodType");
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject good : onSale(req.store())) {
					if (shop.optString("shopId").equals(good.optString("shopId"))
							&& (goodType == null || goodType.length() == 0
									|| goodType.equals(OrderCmds.zoneGoodType(good)))) {
						found.add(good);
					}
				}
				JSONObject result = shopFields(req.store(), shop, buyerId(req));
				result.put("discountName", shop.optString("discountName"));
				putGoods(req, result, found);
				return result;
			}
		});
		AccountCmds.reg(s, "buyerGoodDetail", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject good = req.store().find("goods", "goodId", req.field("goodId"));
				if (good == null || !"normal".equals(good.optString("status"))) {
					throw new ApiServer.ApiError(-22, "该商品已被删除或下架");
				}
				return zoneGood(req.store(), good, buyerId(req));
			}
		});
		AccountCmds.reg(s, "buyerQueryGood", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				String condition = req.field("condition");
				condition = condition == null ? "" : condition.replace(" ", "");
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject good : onSale(req.store())) {
					JSONObject shop = req.store().find("shops", "shopId", good.optString("shopId"));
					if (good.optString("goodName").replace(" ", "").contains(condition)
							|| good.optString("goodNo").contains(condition)
							|| (shop != null && shop.optString("shopName").contains(condition))) {
						found.add(good);
					}
				}
				JSONObject result = new JSONObject();
				putGoods(req, result, found);
				return result;
			}
		});
	}

	/** 专区首页(DPZoneIndexResponse)：广告、按一级分类的全部卖家与我的卖家 */
	private static Object zoneIndex(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
		Store store = req.store();
		JSONArray advs = new JSONArray();
		for (JSONObject adv : store.list("adverts")) {
			if ("zone".equals(adv.optString("place"))) {
				advs.put(AccountCmds.obj("advContent", adv.optString("advContent"), "advImg", adv.optString("advImg"),
						"advName", adv.optString("advName"), "advType", adv.optString("advType")));
			}
		}
		String buyerId = buyerId(req);
		String today = AccountCmds.now().substring(0, 10);
		JSONArray all = new JSONArray();
		JSONArray mine = new JSONArray();
		for (JSONObject type : topTypes(store)) {
			String typeId = type.optString("goodTypeId");
			List<JSONObject> shops = shopsOfType(store, typeId);
			List<JSONObject> myShops = new ArrayList<JSONObject>();
			for (JSONObject shop : shops) {
				if (buyerId != null && MessageCmds.isFriend(store, buyerId, shop.optString("sellerId"))) {
					myShops.add(shop);
				}
			}
			all.put(typeEntry(store, type, shops, today));
			if (!myShops.isEmpty()) {
				mine.put(typeEntry(store, type, myShops, today));
			}
		}
		return AccountCmds.obj("advs", advs, "allSellers", all, "mySeller", mine);
	}

	private static JSONObject typeEntry(Store store, JSONObject type, List<JSONObject> shops, String today)
			throws JSONException {
		int todayNew = 0;
		for (JSONObject good : onSale(store)) {
			if (good.optString("createTime").startsWith(today) && underType(store, good.optString("typeId"),
					type.optString("goodTypeId")) && shops.contains(store.find("shops", "shopId", good.optString("shopId")))) {
				todayNew++;
			}
		}
		String icon = type.optString("goodTypeImg");
		return AccountCmds.obj("typeId", type.optString("goodTypeId"), "typeName", type.optString("goodTypeName"),
				"typeDesc", type.optString("typeDesc"), "sellerCount", shops.size(), "typeIcon",
				icon.length() > 0 ? icon : "$BASE/img/type_" + type.optString("goodTypeId") + ".png", "todayNew",
				todayNew);
	}

	/** 某分类下的店铺(DPZoneShopResponse)；buyer不为null时只要该买家的联系人卖家 */
	private static Object shopsByType(ApiServer.Req req, JSONObject buyer) throws ApiServer.ApiError, JSONException {
		Store store = req.store();
		List<JSONObject> shops = new ArrayList<JSONObject>();
		for (JSONObject shop : shopsOfType(store, req.field("typeId"))) {
			if (buyer == null || MessageCmds.isFriend(store, buyer.optString("buyerId"), shop.optString("sellerId"))) {
				shops.add(shop);
			}
		}
		final boolean byGrade = "grade".equals(req.field("sort"));
		final Store st = store;
		Collections.sort(shops, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				if (byGrade) {
					return Double.compare(b.optDouble("grade"), a.optDouble("grade"));
				}
				return lastUpdate(st, b).compareTo(lastUpdate(st, a));
			}
		});
		JSONArray array = new JSONArray();
		for (JSONObject shop : AccountCmds.page(shops, req.fieldInt("page", 1), req.fieldInt("pageSize", 10))) {
			array.put(AccountCmds.obj("shopId", shop.optString("shopId"), "shopName", shop.optString("shopName"),
					"icon", shop.optString("icon"), "shopAddress", shop.optString("shopAddress"), "grade",
					shop.optDouble("grade")));
		}
		return AccountCmds.obj("total", shops.size(), "shops", array);
	}

	/** 店铺最近上新的时间 */
	private static String lastUpdate(Store store, JSONObject shop) {
		String last = "";
		for (JSONObject good : onSale(store)) {
			if (shop.optString("shopId").equals(good.optString("shopId")) && good.optString("createTime").compareTo(last) > 0) {
				last = good.optString("createTime");
			}
		}
		return last;
	}

	/** 排序(new 上新在前，其余同 new)、分页后放进 result 的 total 与 goods */
	private static void putGoods(ApiServer.Req req, JSONObject result, List<JSONObject> found) throws JSONException {
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("createTime").compareTo(a.optString("createTime"));
			}
		});
		String buyerId = buyerId(req);
		JSONArray goods = new JSONArray();
		for (JSONObject good : AccountCmds.page(found, req.fieldInt("page", 1), req.fieldInt("pageSize", 20))) {
			goods.put(zoneGood(req.store(), good, buyerId));
		}
		result.put("total", found.size());
		result.put("goods", goods);
	}

	/** 专区商品(DPZoneGoodsResponse 的一项) */
	private static JSONObject zoneGood(Store store, JSONObject good, String buyerId) throws JSONException {
		JSONObject shop = store.find("shops", "shopId", good.optString("shopId"));
		JSONObject result = shopFields(store, shop == null ? new JSONObject() : shop, buyerId);
		JSONArray images = new JSONArray();
		JSONArray urls = good.optJSONArray("images");
		for (int i = 0; urls != null && i < urls.length(); i++) {
			images.put(AccountCmds.obj("imgUrl", urls.optString(i)));
		}
		JSONArray skus = new JSONArray();
		JSONArray goodSkus = good.optJSONArray("sku");
		int inventory = 0;
		for (int i = 0; goodSkus != null && i < goodSkus.length(); i++) {
			JSONObject sku = goodSkus.optJSONObject(i);
			skus.put(AccountCmds.obj("id", sku.optString("id"), "code", sku.optString("code"), "size",
					sku.optString("size"), "color", sku.optString("color"), "inventory", sku.optInt("inventory")));
			inventory += Math.max(sku.optInt("inventory"), 0);
		}
		result.put("goodId", good.optString("goodId"));
		result.put("goodNo", good.optString("goodNo"));
		result.put("goodDesc", good.optString("goodName"));
		result.put("price", good.optDouble("price"));
		result.put("goodType", OrderCmds.zoneGoodType(good));
		result.put("inventory", inventory);
		result.put("sendDate", good.optString("sendDate"));
		result.put("images", images);
		result.put("sku", skus);
		return result;
	}

	/** 店铺与卖家的字段(DPZoneGoodsResponse 的店铺部分) */
	private static JSONObject shopFields(Store store, JSONObject shop, String buyerId) throws JSONException {
		return AccountCmds.obj("shopId", shop.optString("shopId"), "shopName", shop.optString("shopName"), "icon",
				shop.optString("icon"), "address", shop.optString("shopAddress"), "grade", shop.optDouble("grade", 0),
				"sellerId", shop.optString("sellerId"), "sellerAccountId", shop.optString("sellerAccountId"),
				"isFriend", buyerId != null && MessageCmds.isFriend(store, buyerId, shop.optString("sellerId")));
	}

	/** 有登录(token有效)时的买家编号，否则null */
	private static String buyerId(ApiServer.Req req) {
		JSONObject buyer = req.store().buyerByToken(req.field("token"));
		return buyer == null ? null : buyer.optString("buyerId");
	}

	private static List<JSONObject> onSale(Store store) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject good : store.list("goods")) {
			if ("normal".equals(good.optString("status"))) {
				result.add(good);
			}
		}
		return result;
	}

	/** 一级分类，按sort排列 */
	private static List<JSONObject> topTypes(Store store) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject type : store.list("goodTypes")) {
			if ("0".equals(type.optString("parentId"))) {
				result.add(type);
			}
		}
		Collections.sort(result, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.optInt("sort") - b.optInt("sort");
			}
		});
		return result;
	}

	/** 有在售商品属于该分类(或其下级)的店铺；typeId为空时全部店铺 */
	private static List<JSONObject> shopsOfType(Store store, String typeId) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject shop : store.list("shops")) {
			if (typeId == null || typeId.length() == 0) {
				result.add(shop);
				continue;
			}
			for (JSONObject good : onSale(store)) {
				if (shop.optString("shopId").equals(good.optString("shopId"))
						&& underType(store, good.optString("typeId"), typeId)) {
					result.add(shop);
					break;
				}
			}
		}
		return result;
	}

	/** typeId 是 ancestorId 本身或其下级 */
	private static boolean underType(Store store, String typeId, String ancestorId) {
		String current = typeId;
		for (int depth = 0; current != null && current.length() > 0 && depth < 10; depth++) {
			if (current.equals(ancestorId)) {
				return true;
			}
			JSONObject type = store.find("goodTypes", "goodTypeId", current);
			current = type == null ? null : type.optString("parentId");
		}
		return false;
	}
}
