// Stand-in for the app's API server: buyer account calls (login, registration with SMS codes,
// passwords, personal data and head image, feedback, receiving addresses). Also holds the small helpers the other
// call groups of this stand-in (OrderCmds, MessageCmds, ZoneCmds) share.
package apistub;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AccountCmds {

	/** 验证码有效期：10分钟 */
	static final long CODE_LIFETIME = 10 * 60 * 1000L;

	private static final SecureRandom RANDOM = new SecureRandom();

	/** 一个接口的实现；可抛出JSONException(android的org.json里是受检异常) */
	interface Body {
		Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException;
	}

	/** 注册接口：执行时锁住数据，测试里以卖家身份改数据的方法也锁同一个对象 */
	static void reg(ApiServer s, String cmd, final Body body) {
		s.register(cmd, new ApiServer.Cmd() {
			@Override
			public Object run(ApiServer.Req req) throws ApiServer.ApiError {
				synchronized (req.store()) {
					try {
						return body.run(req);
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		});
	}

	static void register(ApiServer s) {
		reg(s, "loginNew", new Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				return loginNew(req);
			}
		});
		reg(s, "getRegMobileCode", new Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				String mobile = checkMobile(req.field("mobile"));
				if (req.store().find("buyers", "mobile", mobile) != null) {
					throw new ApiServer.ApiError(-14, "该手机号已注册");
				}
				makeCode(req.store(), mobile, "register");
				return new JSONObject();
			}
		});
		reg(s, "checkCodeForRegisterBuyer", new Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				String mobile = checkMobile(req.field("mobile"));
				if (req.store().find("buyers", "mobile", mobile) != null) {
					throw new ApiServer.ApiError(-14, "该手机号已注册");
				}
				return obj("flag", checkCode(req.store(), mobile, "register", req.field("code")));
			}
		});
		reg(s, "registerBuyer", new Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				return registerBuyer(req);
			}
		});
		reg(s, "getMobileCode", new Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				String mobile = checkMobile(req.field("mobile"));
				if (req.store().find("buyers", "mobile", mobile) == null) {
					throw new ApiServer.ApiError(-17, "该手机号未注册");
				}
				makeCode(req.store(), mobile, "reset");
				return new JSONObject();
			}
		});
		reg(s, "checkCodeForPwdReset", new Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				String mobile = checkMobile(req.field("mobile"));
				if (req.store().find("buyers", "mobile", mobile) == null) {
					throw new ApiServer.ApiError(-17, "该手机号未注册");
				}
				return obj("flag", checkCode(req.store(), mobile, "reset", req.field("code")));
			}
		});
		reg(s, "passwordReset", new Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject code = usableFlag(req.store(), "reset", req.field("flag"));
				JSONObject buyer = req.store().find("buyers", "mobile", code.optString("mobile"));
				if (buyer == null) {
					throw new ApiServer.ApiError(-17, "该手机号未注册");
				}
				buyer.put("password", checkPassword(req.field("newPassword")));
				// 重置后旧的登录失效
				buyer.remove("token");
				req.store().list("codes").remove(code);
				return new JSONObject();
			}
		});
		reg(s, "verifyUserPassword", new Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject buyer = req.buyer();
				if (!buyer.optString("password").equals(req.field("password"))) {
					throw new ApiServer.ApiError(-15, "原密码错误");
				}
				String flag = UUID.randomUUID().toString().replace("-", "");
				buyer.put("pwdFlag", flag);
				buyer.put("pwdFlagTime", System.currentTimeMillis());
				return obj("flag", flag);
			}
		});
		reg(s, "modifyPassword", new Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject buyer = req.buyer();
				String flag = req.field("flag");
				if (flag == null || !flag.equals(buyer.optString("pwdFlag"))
						|| System.currentTimeMillis() - buyer.optLong("pwdFlagTime") > CODE_LIFETIME) {
					throw new ApiServer.ApiError(-1, "请先验证原密码");
				}
				buyer.put("password", checkPassword(req.field("newPassword")));
				buyer.remove("pwdFlag");
				buyer.remove("pwdFlagTime");
				return new JSONObject();
			}
		});
		reg(s, "logout", new Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				req.buyer().remove("token");
				return new JSONObject();
			}
		});
		reg(s, "myInfoBuyer", new Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				return buyerInfo(req.buyer());
			}
		});
		reg(s, "saveMyInfoBuyer", new Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject buyer = req.buyer();
				String[] fields = { "name", "sex", "city", "birthday" };
				for (String field : fields) {
					String value = req.field(field);
					if (value != null) {
						if (field.equals("name") && value.trim().length() == 0) {
							throw new ApiServer.ApiError(-1, "昵称不能为空");
						}
						buyer.put(field, value.trim());
					}
				}
				return buyerInfo(buyer);
			}
		});
		reg(s, "uploadBuyerIcon", new Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject buyer = req.buyer();
				byte[] image = req.file("file");
				if (image == null || image.length == 0) {
					throw new ApiServer.ApiError(-1, "请选择头像图片");
				}
				// 图片存进数据，由 /img/ 提供
				String name = "buyer_" + buyer.optString("buyerId") + "_" + req.store().nextId("images") + ".png";
				req.store().list("images").add(obj("name", name, "data", Base64.getEncoder().encodeToString(image)));
				buyer.put("icon", "$BASE/img/" + name);
				return obj("buyer_icon", buyer.optString("icon"));
			}
		});
		reg(s, "feedback", new Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject buyer = req.buyer();
				String content = req.field("content");
				if (content == null || content.trim().length() == 0) {
					throw new ApiServer.ApiError(-1, "反馈内容不能为空");
				}
				req.store().list("feedbacks").add(obj("feedbackId", req.store().nextId("feedbacks"),
						"buyerId", buyer.optString("buyerId"), "content", content, "time", now()));
				return new JSONObject();
			}
		});
		reg(s, "myAddress", new Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONArray addresses = new JSONArray();
				for (JSONObject address : addressesOf(req.store(), req.buyer())) {
					addresses.put(address);
				}
				return obj("addresses", addresses);
			}
		});
		reg(s, "myDefaultAddress", new Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONArray addresses = new JSONArray();
				JSONObject address = defaultAddress(req.store(), req.buyer());
				if (address != null) {
					addresses.put(address);
				}
				return obj("addresses", addresses);
			}
		});
		reg(s, "addAddress", new Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject buyer = req.buyer();
				JSONObject address = new JSONObject();
				address.put("addressId", req.store().nextId("addresses"));
				address.put("buyerId", buyer.optString("buyerId"));
				fillAddress(req, address);
				// 第一个地址自动成为默认地址
				address.put("defaultAddress", addressesOf(req.store(), buyer).isEmpty());
				req.store().list("addresses").add(address);
				return obj("addressId", address.optString("addressId"));
			}
		});
		reg(s, "modifyAddress", new Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject address = myAddress(req);
				fillAddress(req, address);
				return obj("addressId", address.optString("addressId"));
			}
		});
		reg(s, "deleteAddress", new Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject address = myAddress(req);
				req.store().list("addresses").remove(address);
				// 删掉默认地址时，剩下的第一个成为默认地址
				if (address.optBoolean("defaultAddress")) {
					List<JSONObject> rest = addressesOf(req.store(), req.buyer());
					if (!rest.isEmpty()) {
						rest.get(0).put("defaultAddress", true);
					}
				}
				return new JSONObject();
			}
		});
		reg(s, "setDefaultAddress", new Body() {
			public Object run(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
				JSONObject address = myAddress(req);
				for (JSONObject other : addressesOf(req.store(), req.buyer())) {
					other.put("defaultAddress", other == address);
				}
				return new JSONObject();
			}
		});
	}

	private static Object loginNew(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
		String userName = req.field("loginUserName");
		JSONObject buyer = req.store().find("buyers", "mobile", userName == null ? null : userName.trim());
		if (buyer == null || !buyer.optString("password").equals(req.field("password"))) {
			throw new ApiServer.ApiError(-11, "用户名或密码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		buyer.put("token", token);
		JSONObject result = buyerInfo(buyer);
		result.put("token", token);
		result.put("mobile", buyer.optString("mobile"));
		return result;
	}

	private static Object registerBuyer(ApiServer.Req req) throws ApiServer.ApiError, JSONException {
		JSONObject code = usableFlag(req.store(), "register", req.field("flag"));
		String mobile = req.field("mobile");
		if (mobile == null || !mobile.trim().equals(code.optString("mobile"))) {
			throw new ApiServer.ApiError(-1, "手机号与验证码不符");
		}
		mobile = mobile.trim();
		if (req.store().find("buyers", "mobile", mobile) != null) {
			throw new ApiServer.ApiError(-14, "该手机号已注册");
		}
		String password = checkPassword(req.field("password"));
		String buyerId = req.store().nextId("buyers");
		JSONObject buyer = obj("buyerId", buyerId, "mobile", mobile, "password", password, "name", mobile,
				"icon", "$BASE/img/buyer_" + buyerId + ".png", "sex", "", "city", "", "birthday", "");
		req.store().list("buyers").add(buyer);
		req.store().list("codes").remove(code);
		return obj("userId", buyerId);
	}

	/** 个人资料，字段名同 DPMycenterUserDataResponse / DPMyCenterIndexResponse */
	static JSONObject buyerInfo(JSONObject buyer) throws JSONException {
		return obj("userId", buyer.optString("buyerId"), "name", buyer.optString("name"), "icon",
				buyer.optString("icon"), "sex", buyer.optString("sex"), "city", buyer.optString("city"),
				"birthday", buyer.optString("birthday"));
	}

	private static String checkMobile(String mobile) throws ApiServer.ApiError {
		if (mobile == null || !mobile.trim().matches("1\\d{10}")) {
			throw new ApiServer.ApiError(-1, "请输入正确的手机号");
		}
		return mobile.trim();
	}

	private static String checkPassword(String password) throws ApiServer.ApiError {
		if (password == null || !password.matches("[\\da-zA-Z]{6,12}")) {
			throw new ApiServer.ApiError(-1, "密码为6-12位数字或字母");
		}
		return password;
	}

	/** 生成6位验证码(同一手机同一用途只留最新的一个)，打印到日志代替短信 */
	private static void makeCode(Store store, String mobile, String purpose) throws JSONException {
		removeCodes(store, mobile, purpose);
		// The six-digit code is kept only in the store's "codes" list with its creation time, and
		// the print below is the only place it appears, because no text message is sent. A test
		// has to read the code from that list or from standard output.
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		store.list("codes").add(obj("mobile", mobile, "purpose", purpose, "code", code, "time",
				System.currentTimeMillis()));
		System.out.println("SMS code for " + mobile + ": " + code);
	}

	private static void removeCodes(Store store, String mobile, String purpose) {
		Iterator<JSONObject> it = store.list("codes").iterator();
		while (it.hasNext()) {
			JSONObject code = it.next();
			if (mobile.equals(code.optString("mobile")) && purpose.equals(code.optString("purpose"))) {
				it.remove();
			}
		}
	}

	/** 核对验证码；对了发一个flag，供下一步(设置密码)使用 */
	private static String checkCode(Store store, String mobile, String purpose, String given)
			throws ApiServer.ApiError, JSONException {
		JSONObject code = null;
		for (JSONObject item : store.list("codes")) {
			if (mobile.equals(item.optString("mobile")) && purpose.equals(item.optString("purpose"))) {
				code = item;
			}
		}
		if (code == null) {
			throw new ApiServer.ApiError(-1, "请先获取验证码");
		}
		if (System.currentTimeMillis() - code.optLong("time") > CODE_LIFETIME) {
			throw new ApiServer.ApiError(-21, "该验证码已经失效，请重新获取");
		}
		if (given == null || !given.trim().equals(code.optString("code"))) {
			throw new ApiServer.ApiError(-19, "请输入正确的验证码");
		}
		String flag = UUID.randomUUID().toString().replace("-", "");
		code.put("flag", flag);
		return flag;
	}

	/** flag对应的、已核对过且未过期的验证码记录 */
	private static JSONObject usableFlag(Store store, String purpose, String flag) throws ApiServer.ApiError {
		JSONObject code = store.find("codes", "flag", flag);
		if (code == null || !purpose.equals(code.optString("purpose"))) {
			throw new ApiServer.ApiError(-1, "请先验证手机号");
		}
		if (System.currentTimeMillis() - code.optLong("time") > CODE_LIFETIME) {
			throw new ApiServer.ApiError(-21, "该验证码已经失效，请重新获取");
		}
		return code;
	}

	static List<JSONObject> addressesOf(Store store, JSONObject buyer) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject address : store.list("addresses")) {
			if (buyer.optString("buyerId").equals(address.optString("buyerId"))) {
				result.add(address);
			}
		}
		return result;
	}

	static JSONObject defaultAddress(Store store, JSONObject buyer) {
		for (JSONObject address : addressesOf(store, buyer)) {
			if (address.optBoolean("defaultAddress")) {
				return address;
			}
		}
		return null;
	}

	/** 买家自己的地址(字段addressId)，不是自己的当作不存在 */
	static JSONObject myAddress(ApiServer.Req req) throws ApiServer.ApiError {
		JSONObject buyer = req.buyer();
		JSONObject address = req.store().find("addresses", "addressId", req.field("addressId"));
		if (address == null || !buyer.optString("buyerId").equals(address.optString("buyerId"))) {
			throw new ApiServer.ApiError(-1, "收货地址不存在");
		}
		return address;
	}

	/** 表单的 name、tel、city("省-市-区")、address 填进地址 */
	private static void fillAddress(ApiServer.Req req, JSONObject address) throws ApiServer.ApiError, JSONException {
		String name = req.field("name");
		String tel = req.field("tel");
		String city = req.field("city");
		String detail = req.field("address");
		if (name == null || name.trim().length() == 0 || tel == null || tel.trim().length() == 0 || city == null
				|| city.trim().length() == 0 || detail == null || detail.trim().length() == 0) {
			throw new ApiServer.ApiError(-1, "请填写完整的收货信息");
		}
		String[] parts = city.trim().split("-");
		address.put("name", name.trim());
		address.put("tel", tel.trim());
		address.put("province", parts[0]);
		address.put("city", parts.length > 1 ? parts[1] : "");
		address.put("district", parts.length > 2 ? parts[2] : "");
		address.put("address", detail.trim());
	}

	// ---- 各组接口共用 ----

	static String now() {
		return format(new Date());
	}

	static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** "yyyy-MM-dd HH:mm:ss" 的毫秒值；空或格式不对时为0 */
	static long time(String text) {
		if (text == null || text.trim().length() == 0) {
			return 0;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text.trim()).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** obj("k1", v1, "k2", v2, ...) */
	static JSONObject obj(Object... keysAndValues) throws JSONException {
		JSONObject object = new JSONObject();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			object.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return object;
	}

	/** 深拷贝 */
	static JSONObject copy(JSONObject object) throws JSONException {
		return new JSONObject(object.toString());
	}

	static JSONArray array(List<JSONObject> items) {
		JSONArray array = new JSONArray();
		for (JSONObject item : items) {
			array.put(item);
		}
		return array;
	}

	/** 第page页(从1起)，每页pageSize条 */
	static List<JSONObject> page(List<JSONObject> items, int page, int pageSize) {
		if (page < 1) {
			page = 1;
		}
		if (pageSize < 1) {
			pageSize = 10;
		}
		int from = (page - 1) * pageSize;
		if (from >= items.size()) {
			return new ArrayList<JSONObject>();
		}
		return new ArrayList<JSONObject>(items.subList(from, Math.min(items.size(), from + pageSize)));
	}
}
