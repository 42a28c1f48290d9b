package com.welmerex.mos.connect.mapping;

import com.welmerex.mos.connect.ApiException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Read access to one JSON object of a MOS answer. Whole numbers come back as Long, texts as
 * String, an object read as a value as a HashMap of texts. Nested objects are turned into model
 * objects: the class is created by its no-argument constructor and filled by its
 * parseReader(Reader) method.
 */
public class Reader {

	private final JSONObject json;

	public Reader(JSONObject json) {
		this.json = json;
	}

	public boolean hasReturnField(String name) {
		return json.has(name) && !json.isNull(name);
	}

	public Object getPrimitiveObject(String name) {
		return toPrimitive(json.opt(name));
	}

	/**
	 * The object under name, made into an instance of clazz; null when there is none.
	 */
	public Object getObject(String name, Class<?> clazz) {
		Object value = json.opt(name);
		if (!(value instanceof JSONObject)) {
			return null;
		}
		try {
			return toModel((JSONObject) value, clazz);
		} catch (Exception e) {
			throw new IllegalStateException("object " + name + ": " + e, e);
		}
	}

	/**
	 * The list under listName, either {listName: {itemName: [...]}} or {listName: [...]}. Objects
	 * become instances of clazz, plain values are returned as they are. Null when listName is
	 * absent.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List getListObjects(String listName, String itemName, Class<?> clazz) throws ApiException {
		Object value = json.opt(listName);
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof JSONObject) {
			value = ((JSONObject) value).opt(itemName);
			if (value == null || value == JSONObject.NULL) {
				return new ArrayList();
			}
		}
		JSONArray items;
		if (value instanceof JSONArray) {
			items = (JSONArray) value;
		} else {
			items = new JSONArray();
			items.put(value);
		}
		List list = new ArrayList();
		try {
			for (int i = 0; i < items.length(); i++) {
				Object item = items.get(i);
				if (item instanceof JSONObject) {
					list.add(toModel((JSONObject) item, clazz));
				} else {
					list.add(toPrimitive(item));
				}
			}
		} catch (Exception e) {
			throw new ApiException("list " + listName + ": " + e);
		}
		return list;
	}

	private static Object toModel(JSONObject item, Class<?> clazz) throws Exception {
		Constructor<?> constructor = clazz.getDeclaredConstructor();
		constructor.setAccessible(true);
		Object model = constructor.newInstance();
		Method parse = clazz.getMethod("parseReader", Reader.class);
		parse.setAccessible(true);
		Object parsed = parse.invoke(model, new Reader(item));
		return parsed != null ? parsed : model;
	}

	private static Object toPrimitive(Object value) {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof Integer || value instanceof Long) {
			return ((Number) value).longValue();
		}
		if (value instanceof JSONObject) {
			// a nested object read as a value is a map of texts (LoginResponse's userInfo)
			JSONObject object = (JSONObject) value;
			HashMap<String, String> map = new HashMap<String, String>();
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, object.isNull(key) ? null : String.valueOf(object.opt(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			return value.toString();
		}
		return value;
	}
}
