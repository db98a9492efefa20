// Stand-in for the API server's goods calls: home page, version, categories, goods lists, search,
// goods detail, stock and cart checks, shop home and the selection lists. Reads the store's collections
// shops, goodTypes, goods, adverts, seasonHot, specialSells and versions (seeded from data.json).
package apistub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GoodsCmds {

	private static final int GUESS_GOODS = 6;
	private static final int HOT_GOODS = 6;

	static void register(ApiServer s) {
		fillTimes(s.store());
		s.register("buyerIndexNew", new ApiServer.Cmd() {
			public Object run(ApiServer.Req req) {
				return buyerIndex(req.store());
			}
		});
		s.register("getVersionNew", new ApiServer.Cmd() {
			public Object run(ApiServer.Req req) {
				return version(req);
			}
		});
		s.register("getTopGoodsTypeForBuyer", new ApiServer.Cmd() {
			public Object run(ApiServer.Req req) {
				JSONArray tops = new JSONArray();
				for (JSONObject type : childTypes(req.store(), "0")) {
					tops.put(typeItem(type));
				}
				return obj("goodTypes", tops);
			}
		});
		s.register("getGoodsTypeForBuyer", new ApiServer.Cmd() {
			public Object run(ApiServer.Req req) {
				JSONArray seconds = new JSONArray();
				for (JSONObject type : childTypes(req.store(), req.field("pTypeId"))) {
					JSONArray children = new JSONArray();
					for (JSONObject child : childTypes(req.store(), type.optString("goodTypeId"))) {
						JSONObject item = typeItem(child);
						put(item, "goodTypeImg", child.optString("goodTypeImg"));
						children.put(item);
					}
					JSONObject item = typeItem(type);
					put(item, "children", children);
					seconds.put(item);
				}
				return obj("goodsType", seconds);
			}
		});
		s.register("getGoodsTypeForGoodsList", new ApiServer.Cmd() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError {
				return goodsTypeForGoodsList(req);
			}
		});
		s.register("shopGoodsTypeForBuyer", new ApiServer.Cmd() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError {
				return shopGoodsTypes(req);
			}
		});
		s.register("listGoods", new ApiServer.Cmd() {
			public Object run(ApiServer.Req req) {
				String typeId = req.field("typeId") != null ? req.field("typeId") : req.field("pTypeId");
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject goods : onSale(req.store())) {
					if (typeId == null || isUnderType(req.store(), goods.optString("typeId"), typeId)) {
						found.add(goods);
					}
				}
				return goodsList(req, found, null, typeId);
			}
		});
		s.register("listShopAllGoods", new ApiServer.Cmd() {
			public Object run(ApiServer.Req req) {
				return shopGoodsList(req, false, false, null);
			}
		});
		s.register("listShopGoods", new ApiServer.Cmd() {
			public Object run(ApiServer.Req req) {
				return shopGoodsList(req, false, false, req.field("typeId"));
			}
		});
		s.register("listShopNewGoods", new ApiServer.Cmd() {
			public Object run(ApiServer.Req req) {
				return shopGoodsList(req, true, false, null);
			}
		});
		s.register("listShopDiscountGoods", new ApiServer.Cmd() {
			public Object run(ApiServer.Req req) {
				return shopGoodsList(req, false, true, req.field("typeId"));
			}
		});
		s.register("buyerQueryGoodNew", new ApiServer.Cmd() {
			public Object run(ApiServer.Req req) {
				return queryGoods(req);
			}
		});
		s.register("buyerGoodDetailNew", new ApiServer.Cmd() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError {
				return goodsDetail(req.store(), onSaleGoods(req.store(), req.field("goodId")));
			}
		});
		s.register("buyerGoodsDescription", new ApiServer.Cmd() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError {
				JSONObject goods = onSaleGoods(req.store(), req.field("goodId"));
				return obj("images", imageArray(goods.optJSONArray("descImages")));
			}
		});
		s.register("checkGoodsStockNum", new ApiServer.Cmd() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError {
				JSONArray result = new JSONArray();
				for (JSONObject entry : jsonList(req.field("skus"), "skus")) {
					String code = entry.optString("sku");
					JSONObject sku = skuByCode(req.store(), code);
					result.put(obj("sku", code, "num", sku == null ? 0 : sku.optInt("inventory")));
				}
				return obj("goodsStockNum", result);
			}
		});
		s.register("cartGoodsCheck", new ApiServer.Cmd() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError {
				JSONArray result = new JSONArray();
				for (JSONObject entry : jsonList(req.field("goodsIds"), "goodsIds")) {
					String goodId = entry.optString("goodsId");
					JSONObject goods = req.store().find("goods", "goodId", goodId);
					if (goods == null) {
						result.put(obj("goodId", goodId, "status", "deleted", "price", 0));
					} else {
						result.put(obj("goodId", goodId, "status", goods.optString("status"), "price",
								goods.optDouble("price")));
					}
				}
				return obj("goods", result);
			}
		});
		s.register("shopInfoForBuyer", new ApiServer.Cmd() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError {
				return shopInfo(req);
			}
		});
		s.register("selectionGoods", new ApiServer.Cmd() {
			public Object run(ApiServer.Req req) {
				return selection(req);
			}
		});
	}

	// ---------------------------------------------------------------- calls

	private static JSONObject buyerIndex(Store store) {
		JSONArray advs = new JSONArray();
		JSONArray todayHot = new JSONArray();
		JSONObject singleAdv = null;
		for (JSONObject adv : store.list("adverts")) {
			JSONObject item = obj("advName", adv.optString("advName"), "advImg", adv.optString("advImg"),
					"advType", adv.optString("advType"), "advContent", adv.optString("advContent"));
			String place = adv.optString("place");
			if ("banner".equals(place)) {
				advs.put(item);
			} else if ("todayHot".equals(place)) {
				todayHot.put(item);
			} else if ("single".equals(place) && singleAdv == null) {
				singleAdv = item;
			}
		}
		JSONArray seasonHot = new JSONArray();
		for (JSONObject hot : store.list("seasonHot")) {
			JSONObject type = store.find("goodTypes", "goodTypeId", hot.optString("typeId"));
			if (type != null) {
				seasonHot.put(obj("typeId", type.optString("goodTypeId"), "typeName", type.optString("goodTypeName"),
						"typeImg", type.optString("goodTypeImg"), "typeDesc", type.optString("typeDesc")));
			}
		}
		JSONArray choiceShop = new JSONArray();
		for (JSONObject shop : store.list("shops")) {
			choiceShop.put(obj("shopId", shop.optString("shopId"), "shopName", shop.optString("shopName"),
					"icon", shop.optString("icon"), "grade", shop.optInt("grade")));
		}
		List<JSONObject> best = onSale(store);
		sort(best, "sales");
		JSONArray guessGoods = new JSONArray();
		for (int i = 0; i < best.size() && i < GUESS_GOODS; i++) {
			guessGoods.put(selectionItem(best.get(i)));
		}
		JSONObject result = obj("advs", advs, "todayHot", todayHot, "seasonHot", seasonHot,
				"choiceShop", choiceShop, "guessGoods", guessGoods);
		if (singleAdv != null) {
			put(result, "singleAdv", singleAdv);
		}
		JSONObject sale = currentSale(store);
		if (sale != null) {
			put(result, "sale", obj("saleImg", sale.optString("saleImg"), "saleUrl", sale.optString("saleUrl"),
					"saleStartTime", sale.optString("saleStartTime"), "saleEndTime", sale.optString("saleEndTime"),
					"systemTime", now()));
		}
		return result;
	}

	/** 还没结束的第一个专场，都结束了则为最后一个 */
	private static JSONObject currentSale(Store store) {
		JSONObject last = null;
		String now = now();
		for (JSONObject sale : store.list("specialSells")) {
			last = sale;
			if (sale.optString("saleEndTime").compareTo(now) > 0) {
				return sale;
			}
		}
		return last;
	}

	private static JSONObject version(ApiServer.Req req) {
		JSONObject found = null;
		for (JSONObject version : req.store().list("versions")) {
			if (version.optString("appType").equalsIgnoreCase(String.valueOf(req.field("appType")))
					&& version.optString("userType").equals(req.field("userType"))) {
				found = version;
				break;
			}
		}
		if (found == null) {
			return new JSONObject();
		}
		return obj("lastVersion", found.optString("lastVersion"), "downloadUrl", found.optString("downloadUrl"),
				"description", found.optString("description"), "flag", found.optInt("flag"));
	}

	/** 分类的同级分类：分类有下级时列出它的下级，否则列出它上级的下级 */
	private static JSONObject goodsTypeForGoodsList(ApiServer.Req req) throws ApiServer.ApiError {
		Store store = req.store();
		JSONObject type = store.find("goodTypes", "goodTypeId", req.field("typeId"));
		if (type == null) {
			throw new ApiServer.ApiError(-1, "分类不存在");
		}
		JSONObject parent = type;
		if (childTypes(store, type.optString("goodTypeId")).isEmpty()) {
			JSONObject up = store.find("goodTypes", "goodTypeId", type.optString("parentId"));
			if (up != null) {
				parent = up;
			}
		}
		JSONArray types = new JSONArray();
		for (JSONObject sibling : childTypes(store, parent.optString("goodTypeId"))) {
			JSONObject item = typeItem(sibling);
			put(item, "selected", sibling.optString("goodTypeId").equals(req.field("typeId")));
			types.put(item);
		}
		return obj("pTypeId", parent.optString("goodTypeId"), "pTypeName", parent.optString("goodTypeName"),
				"goodTypes", types);
	}

	/** 店铺在售商品所属的分类 */
	private static JSONObject shopGoodsTypes(ApiServer.Req req) throws ApiServer.ApiError {
		Store store = req.store();
		String shopId = req.field("shopId");
		if (store.find("shops", "shopId", shopId) == null) {
			throw new ApiServer.ApiError(-1, "店铺不存在");
		}
		List<JSONObject> types = new ArrayList<JSONObject>();
		for (JSONObject goods : onSale(store)) {
			if (goods.optString("shopId").equals(shopId)) {
				JSONObject type = store.find("goodTypes", "goodTypeId", goods.optString("typeId"));
				if (type != null && !types.contains(type)) {
					types.add(type);
				}
			}
		}
		sortTypes(types);
		JSONArray result = new JSONArray();
		for (JSONObject type : types) {
			result.put(typeItem(type));
		}
		return obj("shopGoodsType", result);
	}

	private static JSONObject shopGoodsList(ApiServer.Req req, boolean onlyNew, boolean onlyDiscount, String typeId) {
		Store store = req.store();
		String shopId = req.field("shopId");
		if ("all".equals(typeId)) {
			typeId = null;
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject goods : onSale(store)) {
			if (goods.optString("shopId").equals(shopId)
					&& (!onlyNew || goods.optBoolean("isNew"))
					&& (!onlyDiscount || goods.optBoolean("discount"))
					&& (typeId == null || isUnderType(store, goods.optString("typeId"), typeId))) {
				found.add(goods);
			}
		}
		return goodsList(req, found, shopId, typeId);
	}

	private static JSONObject goodsList(ApiServer.Req req, List<JSONObject> found, String shopId, String typeId) {
		String sort = req.field("sort");
		sort(found, sort);
		int pageSize = req.fieldInt("pageSize", 10);
		JSONArray goods = new JSONArray();
		for (JSONObject one : page(found, req.fieldInt("page", 1), pageSize)) {
			goods.put(obj("goodId", one.optString("goodId"), "goodName", one.optString("goodName"),
					"price", one.optDouble("price"), "sellIcon", one.optString("sellIcon"),
					"images", imageArray(one.optJSONArray("images"))));
		}
		JSONObject result = obj("sort", sort == null ? "new" : sort, "pageSize", pageSize, "total", found.size(),
				"goods", goods);
		if (shopId != null) {
			put(result, "shopId", shopId);
		}
		if (typeId != null) {
			JSONObject type = req.store().find("goodTypes", "goodTypeId", typeId);
			put(result, "typeId", typeId);
			put(result, "typeName", type == null ? "" : type.optString("goodTypeName"));
		}
		return result;
	}

	/** 按商品名搜索，查询词与商品名都去掉空格、不分大小写 */
	private static JSONObject queryGoods(ApiServer.Req req) {
		Store store = req.store();
		String condition = req.field("condition") == null ? "" : req.field("condition");
		condition = condition.replace(" ", "").toLowerCase();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject goods : onSale(store)) {
			if (goods.optString("goodName").replace(" ", "").toLowerCase().contains(condition)) {
				found.add(goods);
			}
		}
		sort(found, req.field("sort"));
		JSONArray result = new JSONArray();
		for (JSONObject goods : page(found, req.fieldInt("page", 1), req.fieldInt("pageSize", 10))) {
			JSONObject shop = shopOf(store, goods);
			JSONArray skus = new JSONArray();
			JSONArray skuList = goods.optJSONArray("sku");
			for (int i = 0; skuList != null && i < skuList.length(); i++) {
				JSONObject sku = skuList.optJSONObject(i);
				skus.put(obj("id", sku.optString("id"), "code", sku.optString("code"), "size", sku.optString("size"),
						"color", sku.optString("color")));
			}
			result.put(obj("goodId", goods.optString("goodId"), "goodNo", goods.optString("goodNo"),
					"goodName", goods.optString("goodName"), "price", goods.optDouble("price"),
					"goodType", goods.optString("goodType"), "inventory", inventory(goods),
					"sendDate", goods.optString("sendDate"), "images", imageArray(goods.optJSONArray("images")),
					"sku", skus, "shopId", shop.optString("shopId"), "shopName", shop.optString("shopName"),
					"icon", shop.optString("icon"), "address", shop.optString("shopAddress"),
					"grade", shop.optInt("grade"), "sellerId", shop.optString("sellerId"),
					"sellerAccountId", shop.optString("sellerAccountId"), "isFriend", false));
		}
		return obj("total", found.size(), "goods", result);
	}

	private static JSONObject goodsDetail(Store store, JSONObject goods) {
		JSONObject shop = shopOf(store, goods);
		JSONArray skus = new JSONArray();
		JSONArray skuList = goods.optJSONArray("sku");
		for (int i = 0; skuList != null && i < skuList.length(); i++) {
			JSONObject sku = skuList.optJSONObject(i);
			skus.put(obj("id", sku.optString("id"), "code", sku.optString("code"), "color", sku.optString("color"),
					"size", sku.optString("size"), "imgUrl", sku.optString("imgUrl"),
					"inventory", sku.optInt("inventory")));
		}
		JSONObject result = obj("goodId", goods.optString("goodId"), "goodName", goods.optString("goodName"),
				"goodNo", goods.optString("goodNo"), "price", goods.optDouble("price"),
				"priceStand", goods.optDouble("priceStand", 0), "sellIcon", goods.optString("sellIcon"),
				"discountName", goods.optString("discountName"), "shopId", shop.optString("shopId"),
				"shopName", shop.optString("shopName"), "icon", shop.optString("icon"), "grade", shop.optInt("grade"),
				"sellerId", shop.optString("sellerId"), "sellerAccountId", shop.optString("sellerAccountId"),
				"sellerName", shop.optString("sellerName"), "systemTime", now(),
				"images", imageArray(goods.optJSONArray("images")), "sku", skus);
		if (goods.has("startTime") && goods.has("endTime")) {
			put(result, "startTime", goods.optString("startTime"));
			put(result, "endTime", goods.optString("endTime"));
		}
		return result;
	}

	private static JSONObject shopInfo(ApiServer.Req req) throws ApiServer.ApiError {
		Store store = req.store();
		JSONObject shop = store.find("shops", "shopId", req.field("shopId"));
		if (shop == null) {
			throw new ApiServer.ApiError(-1, "店铺不存在");
		}
		List<JSONObject> shopGoods = new ArrayList<JSONObject>();
		int newTotal = 0;
		int discountTotal = 0;
		for (JSONObject goods : onSale(store)) {
			if (goods.optString("shopId").equals(shop.optString("shopId"))) {
				shopGoods.add(goods);
				if (goods.optBoolean("isNew")) {
					newTotal++;
				}
				if (goods.optBoolean("discount")) {
					discountTotal++;
				}
			}
		}
		sort(shopGoods, "sales");
		JSONArray hotGoods = new JSONArray();
		for (int i = 0; i < shopGoods.size() && i < HOT_GOODS; i++) {
			JSONObject goods = shopGoods.get(i);
			hotGoods.put(obj("goodId", goods.optString("goodId"), "goodName", goods.optString("goodName"),
					"price", goods.optDouble("price"), "sellIcon", goods.optString("sellIcon"),
					"images", imageArray(goods.optJSONArray("images"))));
		}
		return obj("shopId", shop.optString("shopId"), "shopName", shop.optString("shopName"),
				"icon", shop.optString("icon"), "shopAddress", shop.optString("shopAddress"),
				"shopClass", shop.optInt("grade"), "goodsTotal", shopGoods.size(), "qrCode", shop.optString("qrCode"),
				"sellerName", shop.optString("sellerName"), "sellerId", shop.optString("sellerId"),
				"newGoodsTotal", newTotal, "shopDesc", shop.optString("shopDesc"),
				"sellerAccountId", shop.optString("sellerAccountId"), "discountGoodsTotal", discountTotal,
				"shopBackground", shop.optString("shopBackground"), "hotGoods", hotGoods);
	}

	/** 精选：new 按上架时间，hot 按销量，sale 只列打折商品(按上架时间) */
	private static JSONObject selection(ApiServer.Req req) {
		String type = req.field("type");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject goods : onSale(req.store())) {
			if (!"sale".equals(type) || goods.optBoolean("discount")) {
				found.add(goods);
			}
		}
		sort(found, "hot".equals(type) ? "sales" : "new");
		JSONArray result = new JSONArray();
		int page = req.fieldInt("page", 1);
		int pageSize = req.fieldInt("pageSize", 12);
		for (JSONObject goods : page(found, page, pageSize)) {
			result.put(selectionItem(goods));
		}
		// total as the tab reads it: it shows "more" on a multiple of the page size and loads while
		// total exceeds what it holds, so: the goods up to this page, and one page more while more follow
		int upToHere = Math.min(found.size(), page * pageSize);
		return obj("total", upToHere + (found.size() > upToHere ? pageSize : 0), "goods", result);
	}

	// ---------------------------------------------------------------- helpers

	/** 首页“猜你喜欢”与精选列表的一项；goodDesc 为图片的 宽*高 */
	private static JSONObject selectionItem(JSONObject goods) {
		return obj("goodId", goods.optString("goodId"), "goodName", goods.optString("goodName"),
				"goodImg", firstImage(goods), "goodDesc", goods.optString("imgSize", "400*400"),
				"price", goods.optDouble("price"), "sellIcon", goods.optString("sellIcon"));
	}

	private static String firstImage(JSONObject goods) {
		JSONArray images = goods.optJSONArray("images");
		return images == null || images.length() == 0 ? "" : images.optString(0);
	}

	/** 在售(status normal)的商品 */
	private static List<JSONObject> onSale(Store store) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject goods : store.list("goods")) {
			if ("normal".equals(goods.optString("status"))) {
				result.add(goods);
			}
		}
		return result;
	}

	private static JSONObject onSaleGoods(Store store, String goodId) throws ApiServer.ApiError {
		JSONObject goods = store.find("goods", "goodId", goodId);
		if (goods == null || !"normal".equals(goods.optString("status"))) {
			throw new ApiServer.ApiError(-22, "该商品已被删除或下架");
		}
		return goods;
	}

	private static JSONObject shopOf(Store store, JSONObject goods) {
		JSONObject shop = store.find("shops", "shopId", goods.optString("shopId"));
		return shop == null ? new JSONObject() : shop;
	}

	/** 按编码(或编号)找SKU；SKU对象在商品的 "sku" 数组里，库存为其 "inventory" */
	static JSONObject skuByCode(Store store, String code) {
		if (code == null) {
			return null;
		}
		for (JSONObject goods : store.list("goods")) {
			JSONArray skus = goods.optJSONArray("sku");
			for (int i = 0; skus != null && i < skus.length(); i++) {
				JSONObject sku = skus.optJSONObject(i);
				if (sku != null && (code.equals(sku.optString("code")) || code.equals(sku.optString("id")))) {
					return sku;
				}
			}
		}
		return null;
	}

	private static int inventory(JSONObject goods) {
		int total = 0;
		JSONArray skus = goods.optJSONArray("sku");
		for (int i = 0; skus != null && i < skus.length(); i++) {
			total += skus.optJSONObject(i).optInt("inventory");
		}
		return total;
	}

	/** parentId 的下级分类，按sort排列 */
	private static List<JSONObject> childTypes(Store store, String parentId) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject type : store.list("goodTypes")) {
			if (type.optString("parentId").equals(parentId)) {
				result.add(type);
			}
		}
		sortTypes(result);
		return result;
	}

	private static void sortTypes(List<JSONObject> types) {
		Collections.sort(types, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.optInt("sort") - b.optInt("sort");
			}
		});
	}

	private static JSONObject typeItem(JSONObject type) {
		return obj("goodTypeId", type.optString("goodTypeId"), "goodTypeName", type.optString("goodTypeName"),
				"sort", type.optInt("sort"));
	}

	/** typeId 是否为 ancestorId 本身或其下级 */
	private static boolean isUnderType(Store store, String typeId, String ancestorId) {
		String current = typeId;
		for (int depth = 0; current != null && depth < 10; depth++) {
			if (current.equals(ancestorId)) {
				return true;
			}
			JSONObject type = store.find("goodTypes", "goodTypeId", current);
			current = type == null ? null : type.optString("parentId");
		}
		return false;
	}

	/** new 最新上架在前，priceUp / priceDown 按价格，sales 销量高在前；其他按 new */
	private static void sort(List<JSONObject> goods, final String sort) {
		Collections.sort(goods, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				if ("priceUp".equals(sort)) {
					return Double.compare(a.optDouble("price"), b.optDouble("price"));
				} else if ("priceDown".equals(sort)) {
					return Double.compare(b.optDouble("price"), a.optDouble("price"));
				} else if ("sales".equals(sort)) {
					return b.optInt("sales") - a.optInt("sales");
				}
				return b.optString("createTime").compareTo(a.optString("createTime"));
			}
		});
	}

	/** 第page页(从1起) */
	private static List<JSONObject> page(List<JSONObject> all, int page, int pageSize) {
		int from = (Math.max(page, 1) - 1) * Math.max(pageSize, 1);
		if (from >= all.size()) {
			return new ArrayList<JSONObject>();
		}
		return all.subList(from, Math.min(all.size(), from + Math.max(pageSize, 1)));
	}

	private static JSONArray imageArray(JSONArray urls) {
		JSONArray result = new JSONArray();
		for (int i = 0; urls != null && i < urls.length(); i++) {
			result.put(obj("imgUrl", urls.optString(i)));
		}
		return result;
	}

	/** 字段里的JSON数组，如 skus=[{"sku":"..."}] */
	private static List<JSONObject> jsonList(String text, String name) throws ApiServer.ApiError {
		List<JSONObject> result = new ArrayList<JSONObject>();
		if (text == null || text.length() == 0) {
			return result;
		}
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				if (array.optJSONObject(i) != null) {
					result.add(array.optJSONObject(i));
				}
			}
		} catch (JSONException e) {
			throw new ApiServer.ApiError(-1, name + " 格式错误");
		}
		return result;
	}

	/** 种子数据里以小时给出的时段(相对服务启动时刻)换成时间字符串，存回数据 */
	private static void fillTimes(Store store) {
		long start = System.currentTimeMillis();
		for (JSONObject sale : store.list("specialSells")) {
			if (sale.has("startHours") && sale.has("endHours")) {
				put(sale, "saleStartTime", format(start + sale.optLong("startHours") * 3600000L));
				put(sale, "saleEndTime", format(start + sale.optLong("endHours") * 3600000L));
			}
		}
		for (JSONObject goods : store.list("goods")) {
			if (goods.has("discountStartHours") && goods.has("discountEndHours")) {
				put(goods, "startTime", format(start + goods.optLong("discountStartHours") * 3600000L));
				put(goods, "endTime", format(start + goods.optLong("discountEndHours") * 3600000L));
			}
		}
	}

	private static String now() {
		return format(System.currentTimeMillis());
	}

	private static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	private static JSONObject obj(Object... keyValues) {
		JSONObject object = new JSONObject();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			put(object, (String) keyValues[i], keyValues[i + 1]);
		}
		return object;
	}

	private static void put(JSONObject object, String key, Object value) {
		try {
			object.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
