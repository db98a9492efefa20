// Stand-in for the API server's database: in-memory collections of JSON objects, seeded from
// stubs/server/data.json (system property apistub.data) and every other *.json file next to it.
// Each top-level key of a seed file is a collection; an array gives its objects, a single object one object.
package apistub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

	private final Map<String, List<JSONObject>> collections = new LinkedHashMap<String, List<JSONObject>>();
	private final Map<String, Integer> counters = new HashMap<String, Integer>();

	/** 读取种子数据：apistub.data 指定的文件(默认 stubs/server/data.json)及同目录下其余的 *.json */
	static Store load() throws IOException {
		Store store = new Store();
		File main = new File(System.getProperty("apistub.data", "stubs/server/data.json"));
		store.read(main);
		File dir = main.getAbsoluteFile().getParentFile();
		File[] others = dir.listFiles();
		if (others != null) {
			Arrays.sort(others);
			for (File file : others) {
				if (file.isFile() && file.getName().endsWith(".json")
						&& !file.getAbsoluteFile().equals(main.getAbsoluteFile())) {
					store.read(file);
				}
			}
		}
		return store;
	}

	private void read(File file) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), Charset.forName("UTF-8"));
		try {
			JSONObject root = new JSONObject(text);
			Iterator<String> keys = root.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				List<JSONObject> list = list(key);
				JSONArray array = root.optJSONArray(key);
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						if (object != null) {
							list.add(object);
						}
					}
				} else if (root.optJSONObject(key) != null) {
					list.add(root.optJSONObject(key));
				}
			}
		} catch (JSONException e) {
			throw new IOException(file + ": " + e.getMessage(), e);
		}
	}

	/** 集合(没有时建一个空的)；返回的是存储本身，改它就是改数据 */
	public synchronized List<JSONObject> list(String collection) {
		List<JSONObject> list = collections.get(collection);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			collections.put(collection, list);
		}
		return list;
	}

	/** 集合里第一个 field 的值(按字符串比较)等于 value 的对象，没有时为null */
	public synchronized JSONObject find(String collection, String field, String value) {
		if (value == null) {
			return null;
		}
		for (JSONObject object : list(collection)) {
			if (object.has(field) && value.equals(object.optString(field))) {
				return object;
			}
		}
		return null;
	}

	/** 集合的下一个新编号(10001起递增) */
	public synchronized String nextId(String collection) {
		Integer last = counters.get(collection);
		int next = last == null ? 10001 : last + 1;
		counters.put(collection, next);
		return String.valueOf(next);
	}

	/** token对应的买家(集合 "buyers" 的字段 "token")，没有时为null */
	public synchronized JSONObject buyerByToken(String token) {
		if (token == null || token.length() == 0) {
			return null;
		}
		return find("buyers", "token", token);
	}
}
