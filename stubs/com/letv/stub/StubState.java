// Stand-in for the app's server: the state its HTTP side answers from. It holds the catalogue
// loaded from stub-data.json, the one account, the device and what the app has posted.
package com.letv.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubState {

	/** Told of every device command the HTTP side carries out (the socket side reports them). */
	public interface DeviceListener {
		void onDeviceCommand(String type, String status, int sid);
	}

	public static final String DATA_FILE = "stubs/com/letv/stub/stub-data.json";

	public final JsonObject account;
	public final JsonObject device;
	public final JsonArray categories;
	public final JsonArray collections;
	public final JsonArray episodes;
	public final JsonArray stories;
	public final JsonArray books;
	public final JsonArray radios;
	public final JsonArray packages;

	public boolean online = true;
	public int closetime;
	/** What the device plays: type (cartoon, story, mine_story, radio), id and whether paused. */
	public String playType;
	public int playId;
	public boolean paused;
	public int playMode;
	/** The picture book the device shows (0 none) and its page. */
	public int bookId;
	public int bookPage;
	/** The address of the last voice message the device got. */
	public String voiceMessage;
	/** A category whose collection listing the server fails (HTTP 404), or null for none. */
	public Integer failingCategory;

	/** Episode id to the time its download started (ms). */
	public final Map<Integer, Long> downloads = new HashMap<Integer, Long>();
	public final List<Integer> favorites = new ArrayList<Integer>();
	public final JsonArray shares = new JsonArray();
	public final JsonArray orders = new JsonArray();
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** Media files whose next download breaks off halfway, as a dropped connection does. */
	public final List<String> cutOff = new ArrayList<String>();

	private final List<DeviceListener> listeners = new CopyOnWriteArrayList<DeviceListener>();
	private int nextId = 1;

	public StubState(File dataFile) throws Exception {
		Reader in = new InputStreamReader(new FileInputStream(dataFile), "UTF-8");
		JsonReader reader = new JsonReader(in);
		reader.setLenient(true);
		JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
		in.close();
		account = root.getAsJsonObject("account");
		device = root.getAsJsonObject("device");
		categories = root.getAsJsonArray("categories");
		collections = root.getAsJsonArray("collections");
		episodes = root.getAsJsonArray("episodes");
		stories = root.getAsJsonArray("stories");
		books = root.getAsJsonArray("books");
		radios = root.getAsJsonArray("radios");
		packages = root.getAsJsonArray("packages");
	}

	public void addListener(DeviceListener listener) {
		listeners.add(listener);
	}

	void notifyDevice(String type, String status, int sid) {
		for (DeviceListener l : listeners) {
			l.onDeviceCommand(type, status, sid);
		}
	}

	synchronized int newId() {
		return nextId++;
	}

	String newSno() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
	}

	/** The item the device plays for a type (cartoon episode, radio, story, mine_story dub) and id. */
	JsonObject playable(String type, int id) {
		if ("radio".equals(type)) return find(radios, id);
		if ("story".equals(type)) return find(stories, id);
		if ("mine_story".equals(type)) return find(shares, id);
		return find(episodes, id);
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	static JsonObject find(JsonArray array, int id) {
		for (JsonElement e : array) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static List<JsonObject> where(JsonArray array, String key, int value) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : array) {
			JsonObject o = e.getAsJsonObject();
			if (value < 0 || (o.has(key) && o.get(key).getAsInt() == value)) {
				list.add(o);
			}
		}
		return list;
	}

	static void hit(JsonObject item) {
		item.addProperty("sumhit", (item.has("sumhit") ? item.get("sumhit").getAsInt() : 0) + 1);
	}

	/** The baby's age in whole months from the account's birthday (yyyy-MM-dd); 36 while unset. */
	int babyAge() {
		try {
			String[] ymd = account.get("birthday").getAsString().split("-");
			Calendar now = Calendar.getInstance();
			int age = (now.get(Calendar.YEAR) - Integer.parseInt(ymd[0])) * 12
					+ now.get(Calendar.MONTH) + 1 - Integer.parseInt(ymd[1]);
			if (now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(ymd[2])) {
				age--;
			}
			return Math.max(age, 0);
		} catch (Exception e) {
			return 36;
		}
	}

	static boolean fits(JsonObject item, int age) {
		return item.get("agemin").getAsInt() <= age && age <= item.get("agemax").getAsInt();
	}

	/** A download's state from its age: 0 waiting, 1 downloading, 2 done. */
	static int downloadState(long startedAt) {
		long elapsed = System.currentTimeMillis() - startedAt;
		return elapsed < 2000 ? 0 : elapsed < 6000 ? 1 : 2;
	}
}
