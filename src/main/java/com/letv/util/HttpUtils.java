/*
 * Each public method names an API path and its fields, then passes them to a private sender: get
 * (with or without the cache flag), post, or upload for files. url joins Config.HTTP_DOMAIN, the
 * path and URL-encoded name/value pairs, and read turns the reply body into a ResponseResult.
 * Callers send booleans as 1 or 0, and encode sends nulls as empty values. Nothing is thrown:
 * missing replies, unreadable JSON and I/O errors all come back as unsuccessful results carrying
 * NETWORK_ERROR.
 */
package com.letv.util;

import com.letv.net.HttpClientHelper;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * The server's calls, one method each. Every reply is {"status":1|0,"data":...}: the result is
 * successful for status 1 and carries data as text (a message, a JSON text, an encrypted text or
 * a plain value; a failed call carries the server's message). A call that gets no answer fails
 * with NETWORK_ERROR. Never returns null. Requests go through HttpClientHelper, whose cache
 * answers the GETs that take forceFromInternet.
 */
public class HttpUtils {

	/**
	 * The text every failure without a usable reply carries; only a missing upload file gets a
	 * different message.
	 */
	public static final String NETWORK_ERROR = "网络连接失败，请检查网络";

	/** Device commands; the -1 values are sent as they are and mean "not given". */
	public static ResponseResult operateDevice(String sno, String key, String type, String status, int sid, int volume, int closetime) {
		// Sets uid to -1 and passes on to the eight-argument form.
		return operateDevice(sno, key, type, status, sid, -1, volume, closetime);
	}

	public static ResponseResult operateDevice(String sno, String key, String type, String status, int sid, int uid, int volume, int closetime) {
		// Adds playMode -1 and an empty resType, so every device command goes out as the same
		// ten-field POST.
		return operateDevice(sno, key, type, status, sid, uid, volume, closetime, -1, "");
	}

	/**
	 * playMode is the floating player's mode plus one; resType names what is played (cartoon).
	 */
	public static ResponseResult operateDevice(String sno, String key, String type, String status, int sid, int uid, int volume, int closetime,
			int playMode, String resType) {
		// url reads the arguments two at a time, so each field name must be followed directly by
		// its value.
		return post("api/device/operate", "sno", sno, "key", key, "type", type, "status", status, "sid", sid, "uid", uid,
				"volume", volume, "closetime", closetime, "playmode", playMode, "restype", resType);
	}

	/** Settings of the device itself: light, factory reset, timed power-off (closetime in minutes). */
	public static ResponseResult operateOnDevice(String sno, String key, String type, String status, int sid, int volume, int closetime) {
		// Unlike operateDevice, sends no uid, playmode or restype fields.
		return post("api/device/control", "sno", sno, "key", key, "type", type, "status", status, "sid", sid,
				"volume", volume, "closetime", closetime);
	}

	/** The device's details (LeMac2 as JSON), AES128-encrypted. */
	public static ResponseResult getDeviceDetail(String mac, String sno, String key, boolean forceFromInternet) {
		return get(forceFromInternet, "api/device/detail", "mac", mac, "sno", sno, "key", key);
	}

	/** The baby (LeBaby2 as JSON), AES128-encrypted. */
	public static ResponseResult getBabyDetails(String babyId, String sno, String key, boolean forceFromInternet) {
		return get(forceFromInternet, "api/baby/detail", "id", babyId, "sno", sno, "key", key);
	}

	/** Sends the whole baby record; sex is "1" (boy) or "2" (girl), birthday yyyy-MM-dd. */
	public static ResponseResult updateBabyInfo(String babyId, String sno, String babyName, String birthday, String sex, String key,
			boolean isChange) {
		// isChange goes out as the change field, 1 or 0.
		return post("api/baby/update", "id", babyId, "sno", sno, "babyname", babyName, "birthday", birthday, "sex", sex,
				"key", key, "change", isChange ? 1 : 0);
	}

	public static ResponseResult uploadBabyImage(String sno, String filePath, String key) {
		// Uploads build their query by hand, because upload takes a finished path and query rather
		// than pairs; the values are still encoded.
		return upload("api/baby/avatar?sno=" + encode(sno) + "&key=" + encode(key), filePath);
	}

	public static ResponseResult uploadParentImage(String sno, String key, String filePath) {
		return upload("api/parent/avatar?sno=" + encode(sno) + "&key=" + encode(key), filePath);
	}

	/** Uploads a recorded voice message; the result's data is the file's address. */
	public static ResponseResult uploadVoice(String sno, String key, String filePath) {
		return upload("api/voice?sno=" + encode(sno) + "&key=" + encode(key), filePath);
	}

	public static ResponseResult updateParentInfo(String sno, String key, int age, String callname, String nickname, String headImage) {
		return post("api/parent/update", "sno", sno, "key", key, "age", age, "callname", callname, "nickname", nickname,
				"head", headImage);
	}

	/** Binds the device with this id (its mac) to the account. */
	public static ResponseResult bindDevice(String sno, String mac, String key) {
		return post("api/device/bind", "sno", sno, "mac", mac, "key", key);
	}

	/** Activates a service card (serial "AB-CD-EF") for the device. */
	public static ResponseResult activateDevice(String sno, String mac, String serial, String key) {
		return post("api/device/activate", "sno", sno, "mac", mac, "serial", serial, "key", key);
	}

	/** The newest firmware version ("2.0.3"); series tells the server which device line asks. */
	public static ResponseResult getNewestVersion(String sno, String key, boolean series) {
		// series goes out as 1 or 0.
		return get("api/device/version", "sno", sno, "key", key, "series", series ? 1 : 0);
	}

	/** "1" when the device is locked, "0" when not. */
	public static ResponseResult getLockStatus(String mac, String key) {
		return get("api/device/lock", "mac", mac, "key", key);
	}

	/** The membership packages as a JSON array. */
	public static ResponseResult getPackages(String sno, String token) {
		return get("api/package", "sno", sno, "key", token);
	}

	/** The account's orders in the given status ("paid") as a JSON array. */
	public static ResponseResult getOrder(String sno, String key, String status) {
		return get("api/order", "sno", sno, "key", key, "status", status);
	}

	/** One cartoon collection as a JSON object. */
	public static ResponseResult getCollectionDetail(String sno, int collectionId, String key) {
		// The id goes into the path itself, and only sno and key go into the query.
		return get("api/collection/" + collectionId, "sno", sno, "key", key);
	}

	/** One story as a JSON object (name, lines, reslen, url, pic1, pic2 ...). */
	public static ResponseResult getStoryDetails(int storyId, String sno, String key) {
		return get("api/story/" + storyId, "sno", sno, "key", key);
	}

	/** One radio programme as a JSON object. */
	public static ResponseResult getRadioDetail(int radioId, String sno, String key) {
		return get("api/radio/" + radioId, "sno", sno, "key", key);
	}

	/** The baby radio list (LeRadioList as JSON); page and pageSize -1 ask for all. */
	public static ResponseResult getBabyRadioList(String sno, String key, int page, int pageSize, boolean forceFromInternet) {
		// page and pageSize are sent as their numbers, -1 included; only the server gives -1 its
		// meaning.
		return get(forceFromInternet, "api/radio", "sno", sno, "key", key, "page", page, "page_size", pageSize);
	}

	/** One page of the cartoon collections suited to the baby (LeSuitForBabyList as JSON). */
	public static ResponseResult getFitCartoonCollection(String sno, String key, int page, int pageSize, boolean forceFromInternet) {
		return get(forceFromInternet, "api/collection/suitable", "sno", sno, "key", key, "page", page, "page_size", pageSize);
	}

	/** One page of the device's downloads: status 1 the completed ones, -1 the others. */
	public static ResponseResult getDownloadList(String sno, int status, int pageSize, int page, String key, boolean forceFromInternet) {
		return get(forceFromInternet, "api/download", "sno", sno, "status", status, "page_size", pageSize, "page", page, "key", key);
	}

	public static ResponseResult addFavorite(String sno, int id, String key) {
		return post("api/favorite", "sno", sno, "id", id, "key", key);
	}

	/** A comment on a shared dub. */
	public static ResponseResult addComment(int shareId, String sno, String content, String key) {
		return post("api/share/comment", "id", shareId, "sno", sno, "content", content, "key", key);
	}

	/** A reply to the comment replyId on a shared dub. */
	public static ResponseResult replyComment(int shareId, int replyId, String sno, String content, String key) {
		return post("api/share/comment", "id", shareId, "replyid", replyId, "sno", sno, "content", content, "key", key);
	}

	/** Likes (true) or dislikes (false) a shared dub, once per account. */
	public static ResponseResult evaluateDubStory(String sno, int shareId, boolean zan, String key) {
		return post("api/share/zan", "sno", sno, "id", shareId, "zan", zan ? 1 : 0, "key", key);
	}

	private static ResponseResult get(String path, Object... params) {
		return read(HttpClientHelper.doGet(url(path, params)));
	}

	/** A GET that HttpClientHelper answers from its cache unless forceFromInternet. */
	private static ResponseResult get(boolean forceFromInternet, String path, Object... params) {
		return read(HttpClientHelper.doGet(url(path, params), forceFromInternet));
	}

	/** A POST whose fields travel in the query string, as HttpClientHelper.doPost(url) sends them. */
	private static ResponseResult post(String path, Object... params) {
		// doPost(url) declares IOException; it becomes NETWORK_ERROR, so callers never see an
		// exception.
		try {
			return read(HttpClientHelper.doPost(url(path, params)));
		} catch (IOException e) {
			return new ResponseResult(false, NETWORK_ERROR);
		}
	}

	private static ResponseResult upload(String pathAndQuery, String filePath) {
		// Checked before any network work: a null path, or one that isn't a regular file, fails at
		// once with its own message instead of NETWORK_ERROR.
		if (filePath == null || !new File(filePath).isFile()) {
			return new ResponseResult(false, "找不到图片文件");
		}
		try {
			// The file is always sent under the field name head, for avatars and voice alike; any
			// exception becomes NETWORK_ERROR.
			return read(HttpClientHelper.doPost(Config.HTTP_DOMAIN + pathAndQuery, "head", filePath));
		} catch (Exception e) {
			return new ResponseResult(false, NETWORK_ERROR);
		}
	}

	private static String url(String path, Object... params) {
		StringBuilder url = new StringBuilder(Config.HTTP_DOMAIN).append(path);
		// Steps by two: even indexes are names and odd ones values; the first pair opens with '?'
		// and the rest are joined with '&'. Example: url("api/device/lock", "mac", "a b", "key",
		// "k") gives HTTP_DOMAIN + "api/device/lock?mac=a+b&key=k". With no params the result is
		// just the domain and path.
		for (int i = 0; i < params.length; i += 2) {
			url.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(encode(params[i + 1]));
		}
		return url.toString();
	}

	/** Reads the reply's envelope; no reply (HttpClientHelper gives "" or null) is NETWORK_ERROR. */
	private static ResponseResult read(String body) {
		if (body == null || body.length() == 0) {
			return new ResponseResult(false, NETWORK_ERROR);
		}
		try {
			// Text that isn't a JSON object, such as an HTML error page, throws here and ends in
			// the catch below.
			JSONObject reply = new JSONObject(body);
			Object data = reply.opt("data");
			// A missing or JSON-null data gives an empty text rather than "null"; objects and
			// arrays become their JSON text, so {"status":1,"data":{"a":1}} gives success with
			// {"a":1}.
			String text = data == null || data == JSONObject.NULL ? "" : data.toString();
			// Only a status of exactly 1 counts as success; a missing status defaults to 0 and
			// fails.
			return new ResponseResult(reply.optInt("status", 0) == 1, text);
		} catch (Exception e) {
			LeXiaoBaoLog.e("HttpUtils", "unreadable reply: " + body);
			return new ResponseResult(false, NETWORK_ERROR);
		}
	}

	private static String encode(Object value) {
		try {
			// null becomes an empty value and numbers their decimal text; URLEncoder writes spaces
			// as + and other unsafe characters as %XX of their UTF-8 bytes.
			return URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8");
		} catch (Exception e) {
			// Java always supports UTF-8, so this branch only satisfies the checked exception.
			return "";
		}
	}
}
