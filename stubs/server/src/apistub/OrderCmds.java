// Stand-in for the app's API server: orders (retail createOrderNew and wholesale createOrder),
// order lists, details and state changes, delivery info, coupons, the activity rule and the
// my-center order counts. Prices and stock come from the store's goods. The public static
// seller...() methods let tests act as the seller (and as the payment notice) on the store.
package apistub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCmds {

	/** 订单状态，同 DPOrderDetailsResponse 认得的值 */
	static final String WAIT_PAY = "waitPay";
	static final String PAYED = "payed";
	static final String CONFIRMED = "confirmed";
	static final String SENDED = "sended";
	static final String FINISH = "finish";
	static final String CANCELED = "canceled";

	static final String RETAIL = "retail";
	static final String WHOLESALE = "wholesale";

	/** 零售订单：实付不满39元收运费，北京6元，其余8元 */
	static final double FREE_CARRIAGE = 39;

	static void register(ApiServer s) {
		AccountCmds.reg(s, "createOrderNew", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				return createOrder(req, RETAIL, parseArray(req.field("goodInfo")));
			}
		});
		AccountCmds.reg(s, "createOrder", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				// 批发下单只有一个店铺：goodInfo是该店的商品数组
				JSONObject shop = AccountCmds.obj("shopId", req.field("shopId"), "sellerId", req.field("sellerId"),
						"goods", parseArray(req.field("goodInfo")));
				return createOrder(req, WHOLESALE, new JSONArray().put(shop));
			}
		});
		AccountCmds.reg(s, "payOrder", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject order = myOrder(req);
				if (!WAIT_PAY.equals(order.optString("orderStatus"))) {
					throw new ApiServer.ApiError(-1, "订单状态不符");
				}
				// 这里只记下支付方式：到账由支付平台通知(sellerPaid)，订单在那之前仍是待付款
				if (req.field("payMode") != null && req.field("payMode").length() > 0) {
					order.put("payMode", req.field("payMode"));
				}
				order.put("payState", "paying");
				return AccountCmds.obj("orderId", order.optString("orderId"), "orderStatus",
						order.optString("orderStatus"));
			}
		});
		AccountCmds.Body detail = new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				return detail(req.store(), myOrder(req));
			}
		};
		AccountCmds.reg(s, "buyerOrderDetailNew", detail);
		AccountCmds.reg(s, "buyerOrderDetail", detail);
		AccountCmds.reg(s, "getBuyerOrdersNew", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				return orderList(req, RETAIL, null, null);
			}
		});
		AccountCmds.reg(s, "getBuyerOrdersByStatusNew", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				String status = req.field("orderStatus");
				return orderList(req, RETAIL, status == null ? "" : status, null);
			}
		});
		AccountCmds.reg(s, "getBuyerOrders", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				return orderList(req, WHOLESALE, null, null);
			}
		});
		AccountCmds.reg(s, "queryMyBuyerOrdersNew", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				return orderList(req, RETAIL, null, condition(req));
			}
		});
		AccountCmds.reg(s, "queryMyBuyerOrders", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				return orderList(req, WHOLESALE, null, condition(req));
			}
		});
		AccountCmds.reg(s, "buyerCancelOrder", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject order = myOrder(req);
				if (!WAIT_PAY.equals(order.optString("orderStatus"))) {
					throw new ApiServer.ApiError(-1, "订单状态不符");
				}
				String reason = req.field("reason");
				order.put("cancelReason", reason == null ? "" : reason);
				cancel(req.store(), order);
				return new JSONObject();
			}
		});
		AccountCmds.reg(s, "buyerConfirmOrder", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject buyer = req.buyer();
				JSONObject order = myOrder(req);
				if (!buyer.optString("password").equals(req.field("password"))) {
					throw new ApiServer.ApiError(-16, "请输入正确的登陆密码");
				}
				if (!SENDED.equals(order.optString("orderStatus"))) {
					throw new ApiServer.ApiError(-1, "订单状态不符");
				}
				changeState(req.store(), order, FINISH, "您已确认收货，交易完成");
				return detail(req.store(), order);
			}
		});
		AccountCmds.reg(s, "remindSeller", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject order = myOrder(req);
				String status = order.optString("orderStatus");
				if (!PAYED.equals(status) && !CONFIRMED.equals(status)) {
					throw new ApiServer.ApiError(-1, "订单状态不符");
				}
				req.store().list("reminders").add(AccountCmds.obj("orderId", order.optString("orderId"), "sellerId",
						order.optString("sellerId"), "buyerId", order.optString("buyerId"), "time", AccountCmds.now()));
				order.put("remindCount", order.optInt("remindCount") + 1);
				return new JSONObject();
			}
		});
		AccountCmds.reg(s, "buyerExpressInfo", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject order = myOrder(req);
				JSONArray express = order.optJSONArray("expressInfo");
				return AccountCmds.obj("expressInfo", express == null ? new JSONArray() : express);
			}
		});
		AccountCmds.reg(s, "getBuyerCouponList", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject buyer = req.buyer();
				JSONArray coupons = new JSONArray();
				for (JSONObject coupon : req.store().list("coupons")) {
					if (buyer.optString("buyerId").equals(coupon.optString("buyerId")) && !coupon.optBoolean("used")
							&& couponInTime(coupon)) {
						coupons.put(AccountCmds.obj("couponCode", coupon.optString("couponCode"), "couponCategory",
								coupon.optString("couponCategory"), "fullPrice", coupon.optInt("fullPrice"), "subPrice",
								coupon.optInt("subPrice"), "couponStarttime", coupon.optString("couponStarttime"),
								"couponDeadline", coupon.optString("couponDeadline")));
					}
				}
				return AccountCmds.obj("coupons", coupons);
			}
		});
		AccountCmds.reg(s, "bindingBuyerCoupon", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject buyer = req.buyer();
				String code = req.field("couponCode");
				JSONObject coupon = req.store().find("coupons", "couponCode", code == null ? null : code.trim());
				if (coupon != null && buyer.optString("buyerId").equals(coupon.optString("buyerId"))) {
					throw new ApiServer.ApiError(-1, "您已绑定过该优惠券");
				}
				if (coupon == null || coupon.optString("buyerId").length() > 0 || coupon.optBoolean("used")
						|| !couponInTime(coupon)) {
					throw new ApiServer.ApiError(-25, "优惠券填写错误");
				}
				coupon.put("buyerId", buyer.optString("buyerId"));
				coupon.put("bindTime", AccountCmds.now());
				return new JSONObject();
			}
		});
		AccountCmds.reg(s, "getActivityApp", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				req.buyer();
				JSONObject activity = currentActivity(req.store());
				if (activity == null) {
					return new JSONObject();
				}
				// 满减档位按满额从高到低给出：App(DPSOrderConfirmActivity)按这个次序取第一个够得上的档位
				List<JSONObject> discounts = new ArrayList<JSONObject>();
				JSONArray rules = activity.optJSONArray("discounts");
				for (int i = 0; rules != null && i < rules.length(); i++) {
					discounts.add(rules.optJSONObject(i));
				}
				Collections.sort(discounts, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return b.optInt("fullPrice") - a.optInt("fullPrice");
					}
				});
				return AccountCmds.obj("rule", AccountCmds.obj("activityName", activity.optString("activityName"),
						"startTime", activity.optString("startTime"), "endTime", activity.optString("endTime"),
						"discounts", AccountCmds.array(discounts)));
			}
		});
		AccountCmds.reg(s, "myCenterIndex", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject buyer = req.buyer();
				Map<String, Integer> counts = new HashMap<String, Integer>();
				for (JSONObject order : ordersOf(req.store(), buyer, RETAIL)) {
					String status = order.optString("orderStatus");
					counts.put(status, count(counts, status) + 1);
				}
				JSONObject result = AccountCmds.buyerInfo(buyer);
				result.put("waitPayOrderCount", String.valueOf(count(counts, WAIT_PAY)));
				result.put("waitSendOrderCount", String.valueOf(count(counts, CONFIRMED)));
				result.put("waitRecCount", String.valueOf(count(counts, SENDED)));
				result.put("finishOrderCount", String.valueOf(count(counts, FINISH)));
				result.put("cancelOrderCount", String.valueOf(count(counts, CANCELED)));
				result.put("updateTime", AccountCmds.now());
				return result;
			}
		});
	}

	private static int count(Map<String, Integer> counts, String status) {
		Integer n = counts.get(status);
		return n == null ? 0 : n;
	}

	private static JSONArray parseArray(String text) throws ApiServer.ApiError {
		try {
			return new JSONArray(text == null ? "" : text);
		} catch (JSONException e) {
			throw new ApiServer.ApiError(-1, "商品信息有误");
		}
	}

	/**
	 * 下单：shops是 [{shopId, goods:[{goodId, sku:[{skuId, amount}]}]}]，价格按数据里的现价，
	 * 检查并扣减库存，用掉优惠券；一次下单生成一个订单(可含多个店铺)，状态 waitPay
	 */
	private static Object createOrder(ApiServer.Req req, String kind, JSONArray shops)
			throws ApiServer.ApiError, JSONException {
		Store store = req.store();
		JSONObject buyer = req.buyer();
		JSONObject address = store.find("addresses", "addressId", req.field("addressId"));
		if (address == null || !buyer.optString("buyerId").equals(address.optString("buyerId"))) {
			throw new ApiServer.ApiError(-1, "请选择收货地址");
		}
		// 先全部核对，再改数据
		Map<JSONObject, Integer> wanted = new HashMap<JSONObject, Integer>();
		JSONArray orderShops = new JSONArray();
		double goodsPrice = 0;
		int totalAmount = 0;
		for (int i = 0; i < shops.length(); i++) {
			JSONObject posted = shops.optJSONObject(i);
			JSONObject shop = posted == null ? null : store.find("shops", "shopId", posted.optString("shopId"));
			if (shop == null) {
				throw new ApiServer.ApiError(-1, "店铺不存在");
			}
			JSONArray goodsOut = new JSONArray();
			JSONArray postedGoods = posted.optJSONArray("goods");
			for (int g = 0; postedGoods != null && g < postedGoods.length(); g++) {
				JSONObject postedGood = postedGoods.optJSONObject(g);
				JSONObject good = postedGood == null ? null : store.find("goods", "goodId", postedGood.optString("goodId"));
				if (good == null || !"normal".equals(good.optString("status"))
						|| !shop.optString("shopId").equals(good.optString("shopId"))) {
					throw new ApiServer.ApiError(-22, "该商品已被删除或下架");
				}
				double price = good.optDouble("price");
				JSONArray skuOut = new JSONArray();
				int goodAmount = 0;
				JSONArray postedSkus = postedGood.optJSONArray("sku");
				for (int k = 0; postedSkus != null && k < postedSkus.length(); k++) {
					JSONObject postedSku = postedSkus.optJSONObject(k);
					JSONObject sku = postedSku == null ? null : sku(good, postedSku.optString("skuId"));
					if (sku == null) {
						throw new ApiServer.ApiError(-23, "该商品已被修改，请重新选择");
					}
					int amount = postedSku.optInt("amount");
					if (amount <= 0) {
						continue;
					}
					int already = wanted.containsKey(sku) ? wanted.get(sku) : 0;
					int inventory = sku.optInt("inventory");
					if (inventory >= 0 && already + amount > inventory) {
						throw new ApiServer.ApiError(-20, "购买商品超出最大库存");
					}
					wanted.put(sku, already + amount);
					skuOut.put(AccountCmds.obj("id", sku.optString("id"), "code", sku.optString("code"), "color",
							sku.optString("color"), "size", sku.optString("size"), "amount", amount));
					goodAmount += amount;
				}
				if (goodAmount == 0) {
					continue;
				}
				goodsPrice += price * goodAmount;
				totalAmount += goodAmount;
				goodsOut.put(AccountCmds.obj("goodId", good.optString("goodId"), "goodNo", good.optString("goodNo"),
						"goodDesc", good.optString("goodName"), "goodImg", firstImage(good), "price", price, "goodType",
						zoneGoodType(good), "amount", goodAmount, "skuInfos", skuOut));
			}
			if (goodsOut.length() > 0) {
				orderShops.put(AccountCmds.obj("shopId", shop.optString("shopId"), "shopName",
						shop.optString("shopName"), "sellerId", shop.optString("sellerId"), "sellerName",
						shop.optString("sellerName"), "sellerAccountId", shop.optString("sellerAccountId"), "goods",
						goodsOut));
			}
		}
		if (totalAmount == 0) {
			throw new ApiServer.ApiError(-1, "请选择要购买的商品");
		}
		// 满减活动只用于零售订单
		double discount = 0;
		if (RETAIL.equals(kind)) {
			JSONObject activity = currentActivity(store);
			JSONArray rules = activity == null ? null : activity.optJSONArray("discounts");
			for (int i = 0; rules != null && i < rules.length(); i++) {
				JSONObject rule = rules.optJSONObject(i);
				if (rule != null && goodsPrice >= rule.optInt("fullPrice") && rule.optInt("subPrice") > discount) {
					discount = rule.optInt("subPrice");
				}
			}
		}
		JSONObject coupon = null;
		String couponCode = req.field("couponCode");
		if (couponCode != null && couponCode.length() > 0) {
			coupon = store.find("coupons", "couponCode", couponCode);
			if (coupon == null || !buyer.optString("buyerId").equals(coupon.optString("buyerId"))
					|| coupon.optBoolean("used") || !couponInTime(coupon) || "4".equals(coupon.optString("couponCategory"))
					|| ("1".equals(coupon.optString("couponCategory")) && goodsPrice < coupon.optInt("fullPrice"))) {
				throw new ApiServer.ApiError(-25, "优惠券填写错误");
			}
		}
		double couponPrice = coupon == null ? 0 : coupon.optInt("subPrice");
		// 不满1元按1元收
		double payable = Math.max(goodsPrice - discount - couponPrice, 1);
		int carriage = 0;
		if (RETAIL.equals(kind) && payable < FREE_CARRIAGE) {
			carriage = address.optString("province").startsWith("北京") ? 6 : 8;
		}

		for (Map.Entry<JSONObject, Integer> entry : wanted.entrySet()) {
			JSONObject sku = entry.getKey();
			if (sku.optInt("inventory") >= 0) {
				sku.put("inventory", sku.optInt("inventory") - entry.getValue());
			}
		}
		if (coupon != null) {
			coupon.put("used", true);
		}
		JSONObject firstShop = orderShops.optJSONObject(0);
		JSONObject seller = store.find("sellers", "userId", firstShop.optString("sellerId"));
		String orderId = store.nextId("orders");
		String remark = req.field("remark");
		JSONObject order = AccountCmds.obj("orderId", orderId, "orderNo",
				new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + orderId, "kind", kind, "orderStatus",
				WAIT_PAY, "buyerId", buyer.optString("buyerId"), "buyerName", buyer.optString("name"), "creatTime",
				AccountCmds.now(), "sellerId", firstShop.optString("sellerId"), "sellerName",
				firstShop.optString("sellerName"), "sellerTel", seller == null ? firstShop.optString("sellerAccountId")
						: seller.optString("tel"), "addressId", address.optString("addressId"), "receiverName",
				address.optString("name"), "receiverTel", address.optString("tel"), "receiverAddress",
				fullAddress(address), "buyerRemark", remark == null ? "" : remark, "sellerRemark", "", "couponCode",
				coupon == null ? "" : coupon.optString("couponCode"), "couponPrice", money(couponPrice),
				"discountPrice", money(discount), "goodsPrice", money(goodsPrice), "carriage", carriage, "totalPrice",
				round(payable + carriage), "totalAmount", String.valueOf(totalAmount), "shops", orderShops);
		store.list("orders").add(order);
		orderMessage(store, order, "您的订单已提交，请尽快付款");
		return AccountCmds.obj("orderId", orderId, "orderNo", order.optString("orderNo"), "totalPrice",
				order.optDouble("totalPrice"), "defaultAddress", AccountCmds.obj("addressId",
						address.optString("addressId"), "name", address.optString("name"), "tel",
						address.optString("tel"), "address", fullAddress(address)));
	}

	/** 订单详情(DPOrderDetailsResponse / DPZoneOrderDetailsResponse)：店铺分组的shops和平铺的goods都给 */
	static JSONObject detail(Store store, JSONObject order) throws JSONException {
		JSONObject out = AccountCmds.copy(order);
		out.remove("kind");
		out.remove("addressId");
		out.remove("cancelReason");
		out.remove("expressInfo");
		out.remove("payState");
		out.put("goods", allGoods(order));
		return AccountCmds.obj("isFriend",
				MessageCmds.isFriend(store, order.optString("buyerId"), order.optString("sellerId")), "order", out);
	}

	/** 订单列表(DPOrderListResponse / DPZoneOrderListResponse)：新的在前，按page/pageSize分页 */
	private static Object orderList(ApiServer.Req req, String kind, String status, String condition)
			throws ApiServer.ApiError, JSONException {
		JSONObject buyer = req.buyer();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject order : ordersOf(req.store(), buyer, kind)) {
			if (status != null && !status.equals(order.optString("orderStatus"))) {
				continue;
			}
			if (condition != null && !matches(order, condition)) {
				continue;
			}
			found.add(order);
		}
		MessageCmds.newestFirst(found, "creatTime");
		List<JSONObject> page = condition != null && req.field("page") == null ? found
				: AccountCmds.page(found, req.fieldInt("page", 1), req.fieldInt("pageSize", 10));
		JSONArray orders = new JSONArray();
		for (JSONObject order : page) {
			orders.put(AccountCmds.obj("orderId", order.optString("orderId"), "orderNo", order.optString("orderNo"),
					"creatTime", order.optString("creatTime"), "orderStatus", order.optString("orderStatus"),
					"totalPrice", order.optDouble("totalPrice"), "goods", allGoods(order)));
		}
		return AccountCmds.obj("total", found.size(), "orders", orders);
	}

	private static String condition(ApiServer.Req req) {
		String condition = req.field("condition");
		return condition == null ? "" : condition.trim();
	}

	/** 按订单号或商品名搜索 */
	private static boolean matches(JSONObject order, String condition) {
		if (order.optString("orderNo").contains(condition)) {
			return true;
		}
		JSONArray goods = allGoods(order);
		for (int i = 0; i < goods.length(); i++) {
			JSONObject good = goods.optJSONObject(i);
			if (good.optString("goodDesc").contains(condition) || good.optString("goodNo").contains(condition)) {
				return true;
			}
		}
		return false;
	}

	private static List<JSONObject> ordersOf(Store store, JSONObject buyer, String kind) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject order : store.list("orders")) {
			if (buyer.optString("buyerId").equals(order.optString("buyerId")) && kind.equals(order.optString("kind"))) {
				result.add(order);
			}
		}
		return result;
	}

	private static JSONArray allGoods(JSONObject order) {
		JSONArray goods = new JSONArray();
		JSONArray shops = order.optJSONArray("shops");
		for (int i = 0; shops != null && i < shops.length(); i++) {
			JSONArray shopGoods = shops.optJSONObject(i).optJSONArray("goods");
			for (int g = 0; shopGoods != null && g < shopGoods.length(); g++) {
				goods.put(shopGoods.optJSONObject(g));
			}
		}
		return goods;
	}

	/** 字段orderId对应的、当前买家的订单 */
	private static JSONObject myOrder(ApiServer.Req req) throws ApiServer.ApiError {
		JSONObject buyer = req.buyer();
		JSONObject order = req.store().find("orders", "orderId", req.field("orderId"));
		if (order == null || !buyer.optString("buyerId").equals(order.optString("buyerId"))) {
			throw new ApiServer.ApiError(-28, "订单不存在");
		}
		return order;
	}

	/** 取消：退回库存和优惠券 */
	private static void cancel(Store store, JSONObject order) throws JSONException {
		JSONArray goods = allGoods(order);
		for (int i = 0; i < goods.length(); i++) {
			JSONObject item = goods.optJSONObject(i);
			JSONObject good = store.find("goods", "goodId", item.optString("goodId"));
			JSONArray skus = item.optJSONArray("skuInfos");
			for (int k = 0; good != null && skus != null && k < skus.length(); k++) {
				JSONObject sku = sku(good, skus.optJSONObject(k).optString("id"));
				if (sku != null && sku.optInt("inventory") >= 0) {
					sku.put("inventory", sku.optInt("inventory") + skus.optJSONObject(k).optInt("amount"));
				}
			}
		}
		JSONObject coupon = store.find("coupons", "couponCode", order.optString("couponCode"));
		if (coupon != null) {
			coupon.put("used", false);
		}
		changeState(store, order, CANCELED, "您的订单已取消");
	}

	private static void changeState(Store store, JSONObject order, String status, String message) throws JSONException {
		order.put("orderStatus", status);
		order.put(status + "Time", AccountCmds.now());
		orderMessage(store, order, message);
	}

	private static void orderMessage(Store store, JSONObject order, String content) throws JSONException {
		store.list("orderMessages").add(AccountCmds.obj("messageId", store.nextId("orderMessages"), "buyerId",
				order.optString("buyerId"), "orderId", order.optString("orderId"), "orderNo", order.optString("orderNo"),
				"content", content + "（订单号：" + order.optString("orderNo") + "）", "sendTime", AccountCmds.now(),
				"read", false));
	}

	static JSONObject sku(JSONObject good, String skuId) {
		JSONArray skus = good.optJSONArray("sku");
		for (int i = 0; skus != null && i < skus.length(); i++) {
			JSONObject sku = skus.optJSONObject(i);
			if (sku != null && sku.optString("id").equals(skuId)) {
				return sku;
			}
		}
		return null;
	}

	static String firstImage(JSONObject good) {
		JSONArray images = good.optJSONArray("images");
		return images == null || images.length() == 0 ? "" : images.optString(0);
	}

	/** 批发专区的商品类型：预售 booking，其余 sell */
	static String zoneGoodType(JSONObject good) {
		return "booking".equals(good.optString("goodType")) ? "booking" : "sell";
	}

	private static String fullAddress(JSONObject address) {
		return address.optString("province") + address.optString("city") + address.optString("district")
				+ address.optString("address");
	}

	private static JSONObject currentActivity(Store store) {
		long now = System.currentTimeMillis();
		for (JSONObject activity : store.list("activities")) {
			if (AccountCmds.time(activity.optString("startTime")) <= now
					&& now <= AccountCmds.time(activity.optString("endTime"))) {
				return activity;
			}
		}
		return null;
	}

	/** 优惠券在有效期内(日期为 yyyy-MM-dd，截止日当天有效) */
	private static boolean couponInTime(JSONObject coupon) {
		long now = System.currentTimeMillis();
		long start = AccountCmds.time(coupon.optString("couponStarttime") + " 00:00:00");
		long end = AccountCmds.time(coupon.optString("couponDeadline") + " 00:00:00") + 24 * 3600 * 1000L;
		return start <= now && now < end;
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private static String money(double value) {
		return String.format("%.2f", value);
	}

	// ---- 卖家一方与支付通知(测试用)：直接改数据 ----

	/** 支付平台通知到账：待付款 -> 已付款 */
	public static boolean sellerPaid(Store store, String orderId) {
		return move(store, orderId, new String[] { WAIT_PAY }, PAYED, "您的订单已付款，等待卖家发货");
	}

	/** 卖家确认订单：已付款 -> 已确认 */
	public static boolean sellerConfirm(Store store, String orderId) {
		return move(store, orderId, new String[] { PAYED }, CONFIRMED, "卖家已确认您的订单");
	}

	/** 卖家发货(expressId 是集合 "express" 里的快递公司)：已付款/已确认 -> 已发货 */
	public static boolean sellerShip(Store store, String orderId, String expressId, String expressNo) {
		synchronized (store) {
			JSONObject order = store.find("orders", "orderId", orderId);
			JSONObject express = store.find("express", "expressId", expressId);
			if (order == null || express == null) {
				return false;
			}
			String status = order.optString("orderStatus");
			if (!PAYED.equals(status) && !CONFIRMED.equals(status)) {
				return false;
			}
			try {
				JSONArray infos = order.optJSONArray("expressInfo");
				if (infos == null) {
					infos = new JSONArray();
					order.put("expressInfo", infos);
				}
				infos.put(AccountCmds.obj("expressId", express.optString("expressId"), "expressName",
						express.optString("expressName"), "expressNo", expressNo, "expressTel",
						express.optString("expressTel")));
				changeState(store, order, SENDED, "卖家已发货，" + express.optString("expressName") + " " + expressNo);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			return true;
		}
	}

	/** 卖家取消未付款的订单(退回库存和优惠券) */
	public static boolean sellerCancel(Store store, String orderId) {
		synchronized (store) {
			JSONObject order = store.find("orders", "orderId", orderId);
			if (order == null || !WAIT_PAY.equals(order.optString("orderStatus"))) {
				return false;
			}
			try {
				cancel(store, order);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			return true;
		}
	}

	private static boolean move(Store store, String orderId, String[] from, String to, String message) {
		synchronized (store) {
			JSONObject order = store.find("orders", "orderId", orderId);
			if (order == null) {
				return false;
			}
			for (String status : from) {
				if (status.equals(order.optString("orderStatus"))) {
					try {
						order.remove("payState");
						changeState(store, order, to, message);
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
					return true;
				}
			}
			return false;
		}
	}
}
