// Stand-in for the app's API server: contacts (sellers the buyer deals with, applications both
// ways), chat messages with sellers, platform notices and order messages. The public static
// seller...() methods let tests act as a seller directly on the store.
package apistub;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCmds {

	/** 联系人关系(集合 "contacts")的状态 */
	static final String APPLIED = "applied"; // 买家申请，等卖家通过
	static final String INVITED = "invited"; // 卖家申请，等买家通过
	static final String FRIEND = "friend";

	/** 卖家申请被买家通过后，申请列表里显示的状态(R.string.contact_apply_pass_success) */
	static final String PASSED = "已添加";

	static void register(ApiServer s) {
		AccountCmds.reg(s, "querySeller", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject buyer = req.buyer();
				JSONObject seller = req.store().find("sellers", "tel", trim(req.field("mobile")));
				if (seller == null) {
					throw new ApiServer.ApiError(-8, "无法找到该联系人");
				}
				JSONObject contact = contact(req.store(), buyer.optString("buyerId"), seller.optString("userId"));
				// 已经是联系人时回空对象
				if (contact != null && FRIEND.equals(contact.optString("status"))) {
					return new JSONObject();
				}
				JSONObject result = sellerInfo(req.store(), seller, contact);
				result.put("name", seller.optString("userName"));
				return result;
			}
		});
		AccountCmds.reg(s, "getMySellerInfoWithoutFriend", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject buyer = req.buyer();
				JSONObject seller = seller(req.store(), req.field("userId"));
				return sellerInfo(req.store(), seller, contact(req.store(), buyer.optString("buyerId"),
						seller.optString("userId")));
			}
		});
		AccountCmds.reg(s, "sendSellerApply", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject buyer = req.buyer();
				JSONObject seller = req.store().find("sellers", "userId", req.field("userId"));
				if (seller == null) {
					// 店铺介绍页把卖家账号(手机号)放在userName里
					seller = req.store().find("sellers", "tel", req.field("userName"));
				}
				if (seller == null) {
					throw new ApiServer.ApiError(-8, "无法找到该联系人");
				}
				String buyerId = buyer.optString("buyerId");
				String sellerId = seller.optString("userId");
				JSONObject contact = contact(req.store(), buyerId, sellerId);
				if (contact == null) {
					req.store().list("contacts").add(AccountCmds.obj("buyerId", buyerId, "sellerId", sellerId,
							"status", APPLIED, "bySeller", false, "time", AccountCmds.now()));
				} else if (FRIEND.equals(contact.optString("status"))) {
					throw new ApiServer.ApiError(-9, "该联系人已经在您的联系人列表中");
				} else if (APPLIED.equals(contact.optString("status"))) {
					throw new ApiServer.ApiError(-10, "您已经提交了申请,请等待卖家确认");
				} else {
					// 卖家已经申请过：双方都同意，直接成为联系人
					contact.put("status", FRIEND);
				}
				return new JSONObject();
			}
		});
		AccountCmds.reg(s, "addSeller", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject buyer = req.buyer();
				JSONObject contact = contact(req.store(), buyer.optString("buyerId"), req.field("sellerId"));
				if (contact == null || APPLIED.equals(contact.optString("status"))) {
					throw new ApiServer.ApiError(-1, "没有该卖家的申请");
				}
				if (FRIEND.equals(contact.optString("status"))) {
					throw new ApiServer.ApiError(-9, "该联系人已经在您的联系人列表中");
				}
				contact.put("status", FRIEND);
				return new JSONObject();
			}
		});
		AccountCmds.reg(s, "delSeller", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject buyer = req.buyer();
				JSONObject contact = contact(req.store(), buyer.optString("buyerId"), req.field("sellerId"));
				if (contact == null || !FRIEND.equals(contact.optString("status"))) {
					throw new ApiServer.ApiError(-18, "该用户已经不是您的供货商");
				}
				req.store().list("contacts").remove(contact);
				return new JSONObject();
			}
		});
		AccountCmds.reg(s, "mySellers", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject buyer = req.buyer();
				JSONArray sellers = new JSONArray();
				int applies = 0;
				for (JSONObject contact : contactsOf(req.store(), buyer.optString("buyerId"))) {
					if (FRIEND.equals(contact.optString("status"))) {
						sellers.put(listEntry(req.store(), contact, ""));
					} else if (INVITED.equals(contact.optString("status"))) {
						applies++;
					}
				}
				return AccountCmds.obj("applySellers", String.valueOf(applies), "sellers", sellers);
			}
		});
		AccountCmds.reg(s, "myApplySellers", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject buyer = req.buyer();
				JSONArray sellers = new JSONArray();
				for (JSONObject contact : contactsOf(req.store(), buyer.optString("buyerId"))) {
					if (contact.optBoolean("bySeller")) {
						// 空状态：app显示"通过申请"按钮
						sellers.put(listEntry(req.store(), contact,
								FRIEND.equals(contact.optString("status")) ? PASSED : ""));
					}
				}
				return AccountCmds.obj("applySellers", String.valueOf(sellers.length()), "sellers", sellers);
			}
		});
		AccountCmds.reg(s, "sendMessageWithoutFriend", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				return sendMessage(req);
			}
		});
		AccountCmds.reg(s, "sellerMessagesWithoutFriend", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject buyer = req.buyer();
				JSONObject seller = seller(req.store(), req.field("sellerId"));
				long since = AccountCmds.time(req.field("updateTime"));
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject message : conversation(req.store(), buyer, seller)) {
					if (AccountCmds.time(message.optString("time")) >= since) {
						found.add(message);
					}
				}
				return chatReply(req.store(), buyer, seller, found);
			}
		});
		AccountCmds.reg(s, "receiveMessageWithoutFriend", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject buyer = req.buyer();
				JSONObject seller = seller(req.store(), req.field("userId"));
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject message : conversation(req.store(), buyer, seller)) {
					if (!message.optBoolean("send") && !message.optBoolean("received")) {
						found.add(message);
					}
				}
				return chatReply(req.store(), buyer, seller, found);
			}
		});
		AccountCmds.reg(s, "messageIndex", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				return messageIndex(req);
			}
		});
		AccountCmds.reg(s, "buyerNotices", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				req.buyer();
				long since = AccountCmds.time(req.field("updateTime"));
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject notice : req.store().list("notices")) {
					if (AccountCmds.time(notice.optString("publishDate")) >= since) {
						JSONObject item = AccountCmds.copy(notice);
						item.remove("content");
						found.add(item);
					}
				}
				newestFirst(found, "publishDate");
				return AccountCmds.obj("updateTime", AccountCmds.now(), "notice", AccountCmds.array(found));
			}
		});
		AccountCmds.reg(s, "getNotice", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				req.buyer();
				JSONObject notice = req.store().find("notices", "noticeId", req.field("noticeId"));
				if (notice == null) {
					throw new ApiServer.ApiError(-27, "当前内容已经失效");
				}
				return AccountCmds.copy(notice);
			}
		});
		AccountCmds.reg(s, "buyerOrderMessages", new AccountCmds.Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject buyer = req.buyer();
				long since = AccountCmds.time(req.field("updateTime"));
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject message : req.store().list("orderMessages")) {
					if (buyer.optString("buyerId").equals(message.optString("buyerId"))
							&& AccountCmds.time(message.optString("sendTime")) >= since) {
						JSONObject item = AccountCmds.obj("orderId", message.optString("orderId"), "orderNo",
								message.optString("orderNo"), "content", message.optString("content"), "sendTime",
								message.optString("sendTime"));
						found.add(item);
						message.put("read", true);
					}
				}
				newestFirst(found, "sendTime");
				return AccountCmds.obj("updateTime", AccountCmds.now(), "messages", AccountCmds.array(found));
			}
		});
	}

	private static Object sendMessage(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
		JSONObject buyer = req.buyer();
		JSONObject seller = seller(req.store(), req.field("userId"));
		String messageType = req.field("messageType");
		String id = req.store().nextId("messages");
		JSONObject message = AccountCmds.obj("messageId", id, "buyerId", buyer.optString("buyerId"), "sellerId",
				seller.optString("userId"), "send", true, "time", AccountCmds.now());
		JSONObject result = AccountCmds.obj("time", message.optString("time"));
		if ("image".equals(messageType)) {
			byte[] picture = req.file("files");
			if (picture == null) {
				picture = req.file("file");
			}
			if (picture == null || picture.length == 0) {
				throw new ApiServer.ApiError(-1, "请选择图片");
			}
			// 上传的图片存进数据，小图和大图都由 /img/ 提供
			String data = Base64.getEncoder().encodeToString(picture);
			req.store().list("images").add(AccountCmds.obj("name", "chat_" + id + ".png", "data", data));
			req.store().list("images").add(AccountCmds.obj("name", "chat_" + id + "_l.png", "data", data));
			String small = "$BASE/img/chat_" + id + ".png";
			String large = "$BASE/img/chat_" + id + "_l.png";
			message.put("messageType", "image");
			message.put("image", AccountCmds.obj("imgUrl", small, "imgUrl_l", large));
			result.put("text", "");
			result.put("images", new JSONArray().put(AccountCmds.obj("imgUrl", small, "imgUrl_1", large)));
		} else {
			String content = req.field("content");
			if (content == null || content.length() == 0) {
				throw new ApiServer.ApiError(-1, "消息内容不能为空");
			}
			message.put("messageType", "text");
			message.put("content", content);
			result.put("text", content);
		}
		if (req.field("goodId") != null) {
			message.put("goodId", req.field("goodId"));
			message.put("goodType", req.field("goodType") == null ? "" : req.field("goodType"));
		}
		req.store().list("messages").add(message);
		return result;
	}

	/** 聊天回复(DPMessageChatResponse)：message新的在前；卖家发来的标为已收到 */
	private static JSONObject chatReply(Store store, JSONObject buyer, JSONObject seller, List<JSONObject> messages)
			throws JSONException {
		newestFirst(messages, "time");
		JSONArray array = new JSONArray();
		for (JSONObject message : messages) {
			JSONObject item = AccountCmds.obj("messageId", message.optString("messageId"), "messageType",
					message.optString("messageType"), "time", message.optString("time"), "send",
					message.optBoolean("send"));
			if ("image".equals(message.optString("messageType"))) {
				item.put("image", message.optJSONObject("image"));
			} else {
				item.put("content", message.optString("content"));
			}
			array.put(item);
			if (!message.optBoolean("send")) {
				message.put("received", true);
			}
		}
		JSONObject contact = contact(store, buyer.optString("buyerId"), seller.optString("userId"));
		return AccountCmds.obj("updateTime", AccountCmds.now(), "name", seller.optString("userName"), "icon",
				seller.optString("icon"), "isFriend", contact != null && FRIEND.equals(contact.optString("status")),
				"message", array);
	}

	/** 消息首页(DPMessageIndexResponse)：订单消息、公告、每个卖家的最后一条聊天 */
	private static Object messageIndex(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
		JSONObject buyer = req.buyer();
		String buyerId = buyer.optString("buyerId");
		long since = AccountCmds.time(req.field("updateTime"));
		JSONObject result = AccountCmds.obj("updateTime", AccountCmds.now());
		// 客户端把newMessageCount累加到本地的未读数上：每条消息只在第一次出现在消息首页时计入(标记indexed)
		JSONObject lastOrder = null;
		int newOrders = 0;
		for (JSONObject message : req.store().list("orderMessages")) {
			if (buyerId.equals(message.optString("buyerId"))) {
				lastOrder = message;
				if (!message.optBoolean("read") && !message.optBoolean("indexed")) {
					newOrders++;
					message.put("indexed", true);
				}
			}
		}
		// 客户端认定前两项总是订单消息和公告：没有订单消息/公告时也回空的一项
		result.put("orderMessage", AccountCmds.obj("lastMessageId", lastOrder == null ? "" : lastOrder.optString("messageId"),
				"lastMessageContent", lastOrder == null ? "" : lastOrder.optString("content"), "lastMessageTime",
				lastOrder == null ? "" : lastOrder.optString("sendTime"), "newMessageCount", newOrders));
		List<JSONObject> notices = new ArrayList<JSONObject>(req.store().list("notices"));
		newestFirst(notices, "publishDate");
		int newNotices = 0;
		for (JSONObject notice : notices) {
			if (AccountCmds.time(notice.optString("publishDate")) >= since) {
				newNotices++;
			}
		}
		JSONObject last = notices.isEmpty() ? new JSONObject() : notices.get(0);
		result.put("notice", AccountCmds.obj("lastNoticeId", last.optString("noticeId"), "lastNoticeTitle",
				last.optString("noticeTitle"), "lastNoticeTime", last.optString("publishDate"), "newNoticeCount",
				newNotices));
		List<JSONObject> chats = new ArrayList<JSONObject>();
		for (JSONObject seller : req.store().list("sellers")) {
			List<JSONObject> messages = conversation(req.store(), buyer, seller);
			if (messages.isEmpty()) {
				continue;
			}
			newestFirst(messages, "time");
			int unread = 0;
			for (JSONObject message : messages) {
				if (!message.optBoolean("send") && !message.optBoolean("received") && !message.optBoolean("indexed")) {
					unread++;
					message.put("indexed", true);
				}
			}
			JSONObject lastChat = messages.get(0);
			chats.add(AccountCmds.obj("lastMessageId", lastChat.optString("messageId"), "lastMessageContent",
					"image".equals(lastChat.optString("messageType")) ? "图片消息" : lastChat.optString("content"),
					"lastMessageTime", lastChat.optString("time"), "newMessageCount", unread, "userId",
					seller.optString("userId"), "userName", seller.optString("userName"), "icon",
					seller.optString("icon")));
		}
		newestFirst(chats, "lastMessageTime");
		result.put("sellerMessage", new JSONArray(chats));
		return result;
	}

	/** 卖家资料(DPSearchContactResponse / DPSupplierInfoResponse) */
	private static JSONObject sellerInfo(Store store, JSONObject seller, JSONObject contact) throws JSONException {
		JSONObject shop = store.find("shops", "sellerId", seller.optString("userId"));
		return AccountCmds.obj("userId", seller.optString("userId"), "userName", seller.optString("userName"),
				"icon", seller.optString("icon"), "tel", seller.optString("tel"), "remarkName",
				contact == null ? "" : contact.optString("remarkName"), "remarkTel",
				contact == null ? "" : contact.optString("remarkTel"), "shopId",
				shop == null ? "" : shop.optString("shopId"), "shopName", shop == null ? "" : shop.optString("shopName"),
				"address", shop == null ? "" : shop.optString("shopAddress"), "isFriend",
				contact != null && FRIEND.equals(contact.optString("status")));
	}

	/** 联系人列表的一项(DPSupplierResponse) */
	private static JSONObject listEntry(Store store, JSONObject contact, String status) throws JSONException {
		JSONObject seller = store.find("sellers", "userId", contact.optString("sellerId"));
		return AccountCmds.obj("userId", contact.optString("sellerId"), "userName",
				seller == null ? "" : seller.optString("userName"), "remarkName", contact.optString("remarkName"),
				"icon", seller == null ? "" : seller.optString("icon"), "tel",
				seller == null ? "" : seller.optString("tel"), "remarkTel", contact.optString("remarkTel"), "status",
				status);
	}

	private static JSONObject seller(Store store, String sellerId) throws ApiServer.ApiError {
		JSONObject seller = store.find("sellers", "userId", sellerId);
		if (seller == null) {
			throw new ApiServer.ApiError(-8, "无法找到该联系人");
		}
		return seller;
	}

	static JSONObject contact(Store store, String buyerId, String sellerId) {
		for (JSONObject contact : store.list("contacts")) {
			if (contact.optString("buyerId").equals(buyerId) && contact.optString("sellerId").equals(sellerId)) {
				return contact;
			}
		}
		return null;
	}

	static boolean isFriend(Store store, String buyerId, String sellerId) {
		JSONObject contact = contact(store, buyerId, sellerId);
		return contact != null && FRIEND.equals(contact.optString("status"));
	}

	private static List<JSONObject> contactsOf(Store store, String buyerId) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject contact : store.list("contacts")) {
			if (buyerId.equals(contact.optString("buyerId"))) {
				result.add(contact);
			}
		}
		return result;
	}

	private static List<JSONObject> conversation(Store store, JSONObject buyer, JSONObject seller) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject message : store.list("messages")) {
			if (buyer.optString("buyerId").equals(message.optString("buyerId"))
					&& seller.optString("userId").equals(message.optString("sellerId"))) {
				result.add(message);
			}
		}
		return result;
	}

	/** 按时间字段倒序(新的在前)；同一时间按加入的先后倒序 */
	static void newestFirst(List<JSONObject> items, final String field) {
		Collections.reverse(items);
		Collections.sort(items, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(AccountCmds.time(b.optString(field)), AccountCmds.time(a.optString(field)));
			}
		});
	}

	private static String trim(String text) {
		return text == null ? null : text.trim();
	}

	// ---- 卖家一方(测试用)：直接改数据 ----

	/** 卖家通过买家的申请；没有申请时返回false */
	public static boolean sellerAccept(Store store, String sellerId, String buyerId) {
		synchronized (store) {
			JSONObject contact = contact(store, buyerId, sellerId);
			if (contact == null || !APPLIED.equals(contact.optString("status"))) {
				return false;
			}
			try {
				contact.put("status", FRIEND);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			return true;
		}
	}

	/** 卖家向买家发出申请(出现在买家的 myApplySellers 里)；已有关系时返回false */
	public static boolean sellerApply(Store store, String sellerId, String buyerId) {
		synchronized (store) {
			if (contact(store, buyerId, sellerId) != null || store.find("sellers", "userId", sellerId) == null) {
				return false;
			}
			try {
				store.list("contacts").add(AccountCmds.obj("buyerId", buyerId, "sellerId", sellerId, "status", INVITED,
						"bySeller", true, "time", AccountCmds.now()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			return true;
		}
	}

	/** 卖家删除买家这个联系人 */
	public static boolean sellerRemove(Store store, String sellerId, String buyerId) {
		synchronized (store) {
			JSONObject contact = contact(store, buyerId, sellerId);
			return contact != null && store.list("contacts").remove(contact);
		}
	}

	/** 卖家给买家发一条文字消息，返回消息编号 */
	public static String sellerSend(Store store, String sellerId, String buyerId, String text) {
		synchronized (store) {
			try {
				String id = store.nextId("messages");
				store.list("messages").add(AccountCmds.obj("messageId", id, "buyerId", buyerId, "sellerId", sellerId,
						"send", false, "messageType", "text", "content", text, "time", AccountCmds.now(), "received",
						false));
				return id;
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** 买家发给该卖家的消息(旧的在前)，卖家一方读取用 */
	public static List<JSONObject> sellerInbox(Store store, String sellerId, String buyerId) {
		synchronized (store) {
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject message : store.list("messages")) {
				if (sellerId.equals(message.optString("sellerId")) && buyerId.equals(message.optString("buyerId"))
						&& message.optBoolean("send")) {
					result.add(message);
				}
			}
			return result;
		}
	}
}
