/*
 * Parses text once into a status and a raw data value, and fromJson never throws. getArray narrows
 * the data to an array when it is one.
 */
package com.letv.parse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the server's envelope {"status":1|0,"data":...}. Text that is not such an object gives
 * status 0 and no data.
 */
public class JsonTool {
	private int status;
	private Object data;

	public static JsonTool fromJson(String json) {
		JsonTool tool = new JsonTool();
		try {
			JSONObject object = new JSONObject(json);
			// A missing or non-numeric status reads as 0.
			tool.status = object.optInt("status", 0);
			// A missing key and a JSON null both leave data null.
			tool.data = object.isNull("data") ? null : object.get("data");
		} catch (Exception e) {
			// null, empty or malformed text: status 0, no data
		}
		return tool;
	}

	public int getStatus() {
		return status;
	}

	/** The data as parsed: a JSONObject, a JSONArray, a String or a number; null when absent. */
	public Object getData() {
		return data;
	}

	/** The data when it is an array, else null. */
	public JSONArray getArray() {
		// e.g. {"status":1,"data":[1,2]} gives the array, while "data":"x" gives null.
		return data instanceof JSONArray ? (JSONArray) data : null;
	}
}
