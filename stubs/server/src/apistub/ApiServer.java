// Stand-in for the app's API server (DPHttpUtils.URL /router/rest.do and FileURL /router/restWithFile.do):
// takes the posted form fields, runs the call named by the field "cmd" on an in-memory store and answers
// {"status", "code", "message", "result"}. Also serves uploaded and placeholder images (/img/*.png) and plain pages
// (/page/*.html) that the seed data points at. JDK http server plus org.json only.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

	/** 一个接口(cmd)的实现；返回值成为回复的 "result" */
	public interface Cmd {
		Object run(Req req) throws ApiError;
	}

	/** 接口出错：回复 status "error"，带 code 与 message */
	public static class ApiError extends Exception {
		public final int code;

		public ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** 一次请求：表单字段、上传的文件、数据 */
	public static class Req {
		private final Map<String, String> fields;
		private final Map<String, byte[]> files;
		private final Store store;

		Req(Map<String, String> fields, Map<String, byte[]> files, Store store) {
			this.fields = fields;
			this.files = files;
			this.store = store;
		}

		/** 字段值，没有时为null */
		public String field(String name) {
			return fields.get(name);
		}

		/** 整数字段，没有或不是整数时为def */
		public int fieldInt(String name, int def) {
			String value = fields.get(name);
			if (value == null) {
				return def;
			}
			try {
				return Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** 上传的文件内容(multipart里带filename的部分)，没有时为null */
		public byte[] file(String name) {
			return files.get(name);
		}

		public Store store() {
			return store;
		}

		/** 字段token对应的买家，没有时抛出 -4 token error */
		public JSONObject buyer() throws ApiError {
			JSONObject buyer = store.buyerByToken(field("token"));
			if (buyer == null) {
				throw new ApiError(-4, "token error");
			}
			return buyer;
		}
	}

	private static final String CHARSET = "UTF-8";
	private static byte[] placeholderPng;

	private final HttpServer server;
	private final Store store;
	private final Map<String, Cmd> cmds = new HashMap<String, Cmd>();

	private ApiServer(int port) throws IOException {
		store = Store.load();
		// The server listens on the loopback address only, so unlike a server that phones reach
		// over the network, only programs on this machine can call it.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// 不设executor：请求在一个线程里依次处理，数据不会被同时修改
		server.createContext("/router/rest.do", new CmdHandler());
		server.createContext("/router/restWithFile.do", new CmdHandler());
		server.createContext("/img/", new ImageHandler());
		server.createContext("/page/", new PageHandler());
		GoodsCmds.register(this);
		AccountCmds.register(this);
		OrderCmds.register(this);
		MessageCmds.register(this);
		ZoneCmds.register(this);
	}

	/** 在127.0.0.1的port端口启动(0为任一空闲端口) */
	public static ApiServer start(int port) throws IOException {
		ApiServer apiServer = new ApiServer(port);
		apiServer.server.start();
		return apiServer;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String base() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port();
	}

	public void stop() {
		server.stop(0);
	}

	public Store store() {
		return store;
	}

	public void register(String cmd, Cmd handler) {
		cmds.put(cmd, handler);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ApiServer apiServer = start(port);
		System.out.println("API stand-in listening on " + apiServer.base() + "/router/rest.do");
	}

	private class CmdHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
					send(exchange, 405, "text/plain", "POST only".getBytes(CHARSET));
					return;
				}
				Map<String, String> fields = new LinkedHashMap<String, String>();
				Map<String, byte[]> files = new HashMap<String, byte[]>();
				byte[] body = readAll(exchange.getRequestBody());
				String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
				if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
					parseMultipart(body, contentType, fields, files);
				} else {
					parseUrlEncoded(new String(body, CHARSET), fields);
				}
				String cmd = fields.get("cmd");
				System.out.println("[apistub] " + cmd + " " + fields);
				JSONObject reply = run(cmd, new Req(fields, files, store));
				byte[] out = reply.toString().replace("$BASE", base()).getBytes(CHARSET);
				send(exchange, 200, "application/json; charset=UTF-8", out);
			} finally {
				exchange.close();
			}
		}
	}

	private JSONObject run(String cmd, Req req) {
		JSONObject reply = new JSONObject();
		try {
			Cmd handler = cmd == null ? null : cmds.get(cmd);
			if (handler == null) {
				throw new ApiError(-2, "unknown cmd: " + cmd);
			}
			Object result = handler.run(req);
			reply.put("status", "success");
			reply.put("code", 0);
			reply.put("message", "");
			reply.put("result", result == null ? new JSONObject() : result);
		} catch (ApiError e) {
			putError(reply, e.code, e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
			putError(reply, -99, e.toString());
		} catch (RuntimeException e) {
			e.printStackTrace();
			putError(reply, -99, e.toString());
		}
		return reply;
	}

	private static void putError(JSONObject reply, int code, String message) {
		try {
			reply.put("status", "error");
			reply.put("code", code);
			reply.put("message", message == null ? "" : message);
			reply.put("result", new JSONObject());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private class ImageHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				String path = exchange.getRequestURI().getPath();
				if (!path.endsWith(".png")) {
					send(exchange, 404, "text/plain", "not found".getBytes(CHARSET));
					return;
				}
				// 上传的图片(集合 "images")，其余的给占位图
				JSONObject image;
				synchronized (store) {
					image = store.find("images", "name", path.substring("/img/".length()));
				}
				send(exchange, 200, "image/png", image == null ? placeholderPng()
						: Base64.getDecoder().decode(image.optString("data")));
			} finally {
				exchange.close();
			}
		}
	}

	private class PageHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				String path = exchange.getRequestURI().getPath();
				if (!path.endsWith(".html")) {
					send(exchange, 404, "text/plain", "not found".getBytes(CHARSET));
					return;
				}
				String name = path.substring("/page/".length(), path.length() - ".html".length());
				String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + escapeHtml(name)
						+ "</title></head><body><h1>" + escapeHtml(name)
						+ "</h1><p>Placeholder page of the API stand-in.</p></body></html>";
				send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(CHARSET));
			} finally {
				exchange.close();
			}
		}
	}

	/** 灰色方块PNG，第一次用到时生成 */
	private static synchronized byte[] placeholderPng() throws IOException {
		if (placeholderPng == null) {
			BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 200; y++) {
				for (int x = 0; x < 200; x++) {
					image.setRGB(x, y, 0xCCCCCC);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			placeholderPng = out.toByteArray();
		}
		return placeholderPng;
	}

	private static String escapeHtml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void parseUrlEncoded(String body, Map<String, String> fields)
			throws UnsupportedEncodingException {
		for (String pair : body.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, CHARSET), URLDecoder.decode(value, CHARSET));
		}
	}

	/** multipart/form-data：带filename的部分进files(同名取第一个)，其余进fields */
	private static void parseMultipart(byte[] body, String contentType, Map<String, String> fields,
			Map<String, byte[]> files) throws UnsupportedEncodingException {
		String boundary = null;
		for (String param : contentType.split(";")) {
			param = param.trim();
			if (param.toLowerCase().startsWith("boundary=")) {
				boundary = param.substring("boundary=".length());
				if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
					boundary = boundary.substring(1, boundary.length() - 1);
				}
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delimiter = ("--" + boundary).getBytes(CHARSET);
		byte[] headerEnd = "\r\n\r\n".getBytes(CHARSET);
		List<int[]> parts = new ArrayList<int[]>();
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			// "--" after the delimiter ends the body
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			parts.add(new int[] { start, next - 2 }); // CRLF before the next delimiter
			pos = next;
		}
		for (int[] part : parts) {
			int split = indexOf(body, headerEnd, part[0]);
			if (split < 0 || split > part[1]) {
				continue;
			}
			String headers = new String(body, part[0], split - part[0], CHARSET);
			int dataStart = split + headerEnd.length;
			int dataLength = Math.max(0, part[1] - dataStart);
			String name = headerParam(headers, "name");
			if (name == null) {
				continue;
			}
			if (headerParam(headers, "filename") != null) {
				if (!files.containsKey(name)) {
					byte[] data = new byte[dataLength];
					System.arraycopy(body, dataStart, data, 0, dataLength);
					files.put(name, data);
				}
			} else {
				fields.put(name, new String(body, dataStart, dataLength, CHARSET));
			}
		}
	}

	private static String headerParam(String headers, String param) {
		String key = " " + param + "=\"";
		int i = headers.indexOf(key);
		if (i < 0) {
			key = ";" + param + "=\"";
			i = headers.indexOf(key);
		}
		if (i < 0) {
			return null;
		}
		int start = i + key.length();
		int end = headers.indexOf('"', start);
		return end < 0 ? null : headers.substring(start, end);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
