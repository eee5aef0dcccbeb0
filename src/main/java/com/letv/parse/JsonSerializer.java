/*
 * Wraps one shared Jackson ObjectMapper that turns objects into JSON text and back, and converts
 * values between types. Callers reach it through getInstance. Each mapping method catches the
 * mapper's exceptions and returns null, logging or printing the error, so a null result means
 * empty input or a failed mapping.
 */
package com.letv.parse;

import com.letv.util.LeXiaoBaoLog;

import java.util.Collection;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

public class JsonSerializer {
	private final static String TAG = JsonSerializer.class.getName();
	private static JsonSerializer instance = new JsonSerializer();
	private ObjectMapper impl;

	public static JsonSerializer getInstance() {
		if (instance == null) {
			instance = new JsonSerializer();
		}
		return instance;
	}

	JsonSerializer() {
		try {
			this.impl = new ObjectMapper();

		} catch (Exception e) {
			e.printStackTrace();
		}
		DeserializationConfig config = this.impl.getDeserializationConfig();
		// JSON keys with no matching property are skipped rather than failing the read, so
		// payloads may carry extra fields.
		config.set(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public String serialize(Object object) {
		try {
			return this.impl.writeValueAsString(object);
		} catch (Exception e) {
			LeXiaoBaoLog.e(TAG, e.getMessage());
		}
		return null;
	}

	/**
	 * 反序列化
	 */
	public <T> T deserialize(String json, Class<T> clazz) {
		// Null or empty text returns null without calling the mapper. A parse failure also yields
		// null, after printing the stack trace.
		if (json == null || json.length() == 0) {
			return null;
		}
		Object result = null;
		try {
			result = this.impl.readValue(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (T) result;
	}

	/**
	 * Reads a JSON array into a typed collection: ArrayList.class with Foo.class gives an
	 * ArrayList of Foo. The caller must cast the result, which is null on failure.
	 */
	public <T extends Collection<?>, V> Object deserialize(String json,
														   Class<T> collection, Class<V> data) {
		Object result = null;
		try {
			result = this.impl.readValue(json,
					TypeFactory.collectionType(collection, data));
		} catch (Exception e) {
			LeXiaoBaoLog.e(TAG, e.getMessage());
		}

		return result;

	}

	/**
	 * convertValue
	 */
	public <T> T convert(Object from, Class<T> to) {
		if (from == null) {
			return null;
		}
		Object result = null;
		try {
			result = this.impl.convertValue(from, to);
		} catch (Exception e) {
			LeXiaoBaoLog.e(TAG, e.getMessage());
		}
		return (T) result;
	}

	public <T extends Collection<?>, V> Object convert(Object from,
													   Class<T> collection, Class<V> data) {
		Object result = null;
		try {
			result = this.impl.convertValue(from,
					TypeFactory.collectionType(collection, data));
		} catch (Exception e) {
			LeXiaoBaoLog.e(TAG, e.getMessage());
		}
		return result;
	}

}
