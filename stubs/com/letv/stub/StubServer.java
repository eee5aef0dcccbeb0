// Stand-in for the app's server (HTTP side): a small in-process server on 127.0.0.1 at
// Config.HTTP_PORT. Every reply is {"status":1|0,"data":...} computed from StubState.
package com.letv.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.letv.util.AES128;
import com.letv.util.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {

	private static StubServer running;

	public final StubState state;
	private final HttpServer server;

	private StubServer(StubState state) throws Exception {
		this.state = state;
		server = HttpServer.create(new InetSocketAddress(Config.g_ServerIP, Config.HTTP_PORT), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-http");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	/** Starts the stand-in (HTTP and the socket relay) once per process and returns the running instance. */
	public static synchronized StubServer start() {
		if (running == null) {
			try {
				StubServer server = new StubServer(new StubState(new File(StubState.DATA_FILE)));
				new StubRelay(server.state);
				running = server;
			} catch (Exception e) {
				throw new IllegalStateException("stub server failed to start", e);
			}
		}
		return running;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		cutOff(ex);
		try {
			String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
			if (path.startsWith("media/")) {
				send(ex, 200, media(path));
				return;
			}
			Map<String, String> p = params(ex);
			JsonObject reply;
			synchronized (state) {
				reply = route(path, p);
			}
			send(ex, reply == null ? 404 : 200, (reply == null ? "" : reply.toString()).getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, new byte[0]);
			} catch (Exception ignored) {
			}
		}
	}

	private JsonObject route(String path, Map<String, String> p) throws Exception {
		String[] seg = path.split("/");
		int id = seg.length > 2 ? toInt(seg[2], -1) : -1;
		if (path.equals("api/v1_0/user/login")) return login(p);
		if (path.equals("api/device/operate") || path.equals("api/device/control")) return operate(p);
		if (path.equals("api/device/detail")) return deviceDetail(p);
		if (path.equals("api/device/bind")) return bindDevice(p);
		if (path.equals("api/device/activate")) return fail("激活码无效，请核对后重新输入");
		if (path.equals("api/device/version")) return ok(state.device.get("newest_version"));
		if (path.equals("api/device/lock")) return lockStatus(p);
		if (path.equals("api/baby/detail")) return ok(encrypt(babyJson().toString()));
		if (path.equals("api/baby/update")) return updateBaby(p);
		if (path.equals("api/baby/avatar")) return avatar(p, "baby_head", "baby");
		if (path.equals("api/parent/avatar")) return avatar(p, "head", "parent");
		if (path.equals("api/parent/update")) return updateParent(p);
		if (path.equals("api/voice")) return voice();
		if (path.equals("api/package")) return ok(state.packages);
		if (path.equals("api/order")) return orders(p);
		if (path.equals("api/favorite")) return favorite(p);
		if (path.equals("api/download")) return downloadList(p);
		if (path.equals("api/category")) return categories(p);
		if (path.equals("api/collection/suitable")) return suitableCollections(p);
		if (path.startsWith("api/collection/")) return detail(collectionJson(StubState.find(state.collections, id)), "专辑不存在");
		if (path.equals("api/collection")) return collectionList(p);
		if (path.equals("api/episode")) return episodeList(p);
		if (path.startsWith("api/story/")) return detail(storyJson(StubState.find(state.stories, id)), "故事不存在");
		if (path.equals("api/story")) return suitableStories(p);
		if (path.equals("api/book")) return ok(page(bookList(), p, 12));
		if (path.startsWith("api/radio/")) return detail(radioJson(StubState.find(state.radios, id)), "电台不存在");
		if (path.equals("api/radio")) return ok(page(radioList(), p, -1));
		if (path.equals("api/dub")) return dub(p);
		if (path.equals("api/rank")) return ok(page(rank(), p, 12).get("data"));
		if (path.equals("api/share/comment")) return p.containsKey("content") ? comment(p) : comments(p);
		if (path.equals("api/share/zan")) return zan(p);
		if (path.startsWith("api/share/")) return detail(StubState.find(state.shares, id), "分享不存在");
		if (path.equals("api/share")) return shareLink(p);
		return null;
	}

	// ---- account and profile ----

	private JsonObject login(Map<String, String> p) throws Exception {
		JsonObject in;
		try {
			in = JsonParser.parseString(decrypt(p.get("data"))).getAsJsonObject();
		} catch (Exception e) {
			return fail("登录数据无效");
		}
		JsonObject a = state.account;
		if (!a.get("telephone").getAsString().equals(StubState.str(in, "telephone"))
				|| !a.get("password").getAsString().equals(StubState.str(in, "password"))) {
			return fail("手机号或密码错误");
		}
		JsonObject user = new JsonObject();
		user.addProperty("sno", state.newSno());
		user.add("mac", a.get("mac"));
		user.addProperty("telephone", a.get("telephone").getAsString());
		user.add("parent_id", a.get("parent_id"));
		user.add("nickname", a.get("nickname"));
		user.add("callname", a.get("callname"));
		user.addProperty("head", url(a.get("head").getAsString()));
		user.add("baby_id", a.get("baby_id"));
		user.add("babyname", a.get("babyname"));
		user.add("sex", a.get("sex"));
		user.add("birthday", a.get("birthday"));
		return ok(encrypt(user.toString()));
	}

	private JsonObject babyJson() {
		JsonObject a = state.account;
		JsonObject baby = new JsonObject();
		baby.add("id", a.get("baby_id"));
		baby.add("macid", state.device.get("mac"));
		baby.addProperty("head", url(a.get("baby_head").getAsString()));
		baby.add("babyname", a.get("babyname"));
		baby.add("sex", a.get("sex"));
		baby.add("birthday", a.get("birthday"));
		return baby;
	}

	/** A field sent empty keeps what the account holds (the editors re-send the phone's copy). */
	private JsonObject updateBaby(Map<String, String> p) {
		String name = orStored(p.get("babyname"), "babyname");
		int sex = toInt(p.get("sex"), 0);
		String birthday = orStored(p.get("birthday"), "birthday");
		if (toInt(p.get("id"), -1) != state.account.get("baby_id").getAsInt()) return fail("宝宝不存在");
		if (name == null || name.trim().length() == 0) return fail("宝宝昵称不能为空");
		if (sex != 1 && sex != 2) return fail("请选择宝宝性别");
		if (birthday == null || !birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) return fail("生日格式不正确");
		state.account.addProperty("babyname", name);
		state.account.addProperty("sex", sex);
		state.account.addProperty("birthday", birthday);
		return ok("修改成功");
	}

	private JsonObject updateParent(Map<String, String> p) {
		String nickname = orStored(p.get("nickname"), "nickname");
		if (nickname == null || nickname.trim().length() == 0) return fail("昵称不能为空");
		state.account.addProperty("nickname", nickname);
		if (p.get("callname") != null) state.account.addProperty("callname", p.get("callname"));
		return ok("修改成功");
	}

	private String orStored(String value, String field) {
		return value == null || value.trim().length() == 0 ? state.account.get(field).getAsString() : value;
	}

	private JsonObject avatar(Map<String, String> p, String field, String who) {
		byte[] bytes = state.uploads.remove("upload");
		if (bytes == null || bytes.length == 0) return fail("上传头像失败");
		String path = "media/avatar/" + who + "-" + state.newId() + ".jpg";
		state.uploads.put(path, bytes);
		state.account.addProperty(field, path);
		return ok("上传头像成功");
	}

	private JsonObject voice() {
		byte[] voice = state.uploads.remove("upload");
		if (voice == null || voice.length == 0) return fail("没有收到录音");
		String path = "media/voice/" + state.newId() + ".amr";
		state.uploads.put(path, voice);
		return ok(url(path));
	}

	// ---- device ----

	private JsonObject deviceDetail(Map<String, String> p) throws Exception {
		JsonObject d = state.device;
		if (!d.get("mac").getAsString().equalsIgnoreCase(p.get("mac"))) return fail("设备不存在");
		JsonObject mac = new JsonObject();
		mac.add("power", d.get("power"));
		mac.add("volume", d.get("volume"));
		mac.add("version", d.get("version"));
		mac.add("discsize", d.get("discsize"));
		mac.add("usesize", d.get("usesize"));
		mac.add("lightopen", d.get("lightopen"));
		mac.addProperty("closetime", state.closetime);
		mac.add("babyname", state.account.get("babyname"));
		mac.addProperty("playdis", playingName());
		// No paid membership: the card was never activated and counts as expired.
		JsonObject info = new JsonObject();
		info.addProperty("serial_number", "");
		info.addProperty("activated_at", 0);
		info.addProperty("expired_at", 0);
		info.addProperty("is_expired", true);
		mac.add("activate_info", info);
		return ok(encrypt(mac.toString()));
	}

	/** The stand-in has one device: only its id binds, and the account keeps it. */
	private JsonObject bindDevice(Map<String, String> p) {
		String mac = p.get("mac");
		if (mac == null || !state.device.get("mac").getAsString().equalsIgnoreCase(mac.trim())) return fail("设备不存在");
		state.account.addProperty("mac", state.device.get("mac").getAsString());
		return ok("绑定成功");
	}

	private JsonObject lockStatus(Map<String, String> p) {
		if (!state.device.get("mac").getAsString().equalsIgnoreCase(p.get("mac"))) return fail("设备不存在");
		return ok(String.valueOf(state.device.get("locked").getAsInt()));
	}

	private String playingName() {
		if (state.playType == null) return "";
		JsonObject item = state.playable(state.playType, state.playId);
		if (item == null) return "";
		return item.has("subtitle") ? item.get("subtitle").getAsString() : item.get("name").getAsString();
	}

	/** Whether the device plays an episode of this collection. */
	private boolean playsCollection(int collectionId) {
		JsonObject episode = "cartoon".equals(state.playType) ? StubState.find(state.episodes, state.playId) : null;
		return episode != null && episode.get("collection_id").getAsInt() == collectionId;
	}

	private JsonObject newestDub(int storyId) {
		List<JsonObject> dubs = StubState.where(state.shares, "rid", storyId);
		return dubs.isEmpty() ? null : dubs.get(dubs.size() - 1);
	}

	/** operateDevice and operateOnDevice: the command changes the device and is reported on. */
	private JsonObject operate(Map<String, String> p) {
		String type = p.get("type");
		String status = p.get("status");
		int sid = toInt(p.get("sid"), -1);
		if (!state.online) return fail("设备不在线");
		String message;
		if ("status".equals(type)) {
			message = "成功";
		} else if ("power".equals(type)) {
			state.online = false;
			message = "成功";
		} else if ("light".equals(type)) {
			state.device.addProperty("lightopen", "on".equals(status) ? 1 : 0);
			message = "on".equals(status) ? "投影灯已打开" : "投影灯已关闭";
		} else if ("volume".equals(type)) {
			int volume = toInt(p.get("volume"), -1);
			if (volume < 0 || volume > 100) return fail("音量无效");
			state.device.addProperty("volume", volume);
			message = "成功";
		} else if ("timingoff".equals(type)) {
			state.closetime = Math.max(toInt(p.get("closetime"), 0), 0);
			message = state.closetime == 0 ? "已取消定时关机" : "设备将在" + state.closetime + "分钟后关机";
		} else if ("init".equals(type)) {
			state.device.addProperty("volume", 50);
			state.device.addProperty("lightopen", 1);
			state.closetime = 0;
			state.downloads.clear();
			state.playType = null;
			message = "设备已恢复出厂设置";
		} else if ("download".equals(type) && "cancel".equals(status)) {
			// MyDownloadedActivity's delete: the device drops the download, whatever its state.
			if (state.downloads.remove(sid) == null) return fail("下载列表中没有该资源");
			message = "删除成功";
		} else if ("download".equals(type)) {
			JsonObject episode = StubState.find(state.episodes, sid);
			if (episode == null) return fail("资源不存在");
			if (episode.get("chargeable").getAsDouble() > 0) return fail("收费内容，请先开通会员");
			if (state.downloads.containsKey(sid)) return fail("已在下载列表中");
			state.downloads.put(sid, System.currentTimeMillis());
			message = "已添加到下载列表";
		} else if ("play".equals(type) || "bofang".equals(type)) {
			if ("pause".equals(status)) {
				if (state.playType == null) return fail("设备没有在播放");
				state.paused = true;
				message = "暂停播放";
			} else if ("continue".equals(status) && state.playType != null && (state.playId == sid || playsCollection(sid))) {
				// The floating player names the playing collection and sends its play mode (1 to 3).
				state.paused = false;
				if (toInt(p.get("playmode"), -1) > 0) state.playMode = toInt(p.get("playmode"), -1);
				message = "继续播放";
			} else if ("speed".equals(status) || "rewind".equals(status)) {
				if (state.playType == null) return fail("设备没有在播放");
				message = "成功";
			} else {
				String kind = "continue".equals(status) ? "cartoon" : status;
				// A dub is pushed by the story it was recorded over: the newest dub of that story.
				JsonObject item = "mine_story".equals(kind) ? newestDub(sid) : state.playable(kind, sid);
				if (item == null) return fail("资源不存在");
				if (item.has("chargeable") && item.get("chargeable").getAsDouble() > 0) {
					return fail("收费内容，请先开通会员");
				}
				state.playType = kind;
				state.playId = "mine_story".equals(kind) ? item.get("id").getAsInt() : sid;
				state.paused = false;
				state.playMode = toInt(p.get("playmode"), state.playMode);
				StubState.hit(item);
				JsonObject parent = "cartoon".equals(kind)
						? StubState.find(state.collections, item.get("collection_id").getAsInt()) : null;
				if (parent != null) StubState.hit(parent);
				message = "推送成功";
			}
		} else {
			return fail("未知指令");
		}
		state.notifyDevice(type, status, sid);
		return ok(message);
	}

	// ---- catalogue ----

	private JsonObject categories(Map<String, String> p) {
		JsonArray out = new JsonArray();
		for (JsonElement e : state.categories) {
			JsonObject c = e.getAsJsonObject();
			if (p.get("type") == null || p.get("type").equals(c.get("type").getAsString())) out.add(c);
		}
		return ok(out);
	}

	private JsonObject collectionJson(JsonObject c) {
		if (c == null) return null;
		JsonObject o = c.deepCopy();
		int count = StubState.where(state.episodes, "collection_id", c.get("id").getAsInt()).size();
		o.addProperty("sumcount", count);
		o.addProperty("updatecount", count);
		return o;
	}

	private JsonObject storyJson(JsonObject s) {
		if (s == null) return null;
		JsonObject o = s.deepCopy();
		// Lines travel as JSON text in a string, as the lyric screens read them.
		o.addProperty("lines", s.get("lines").toString());
		o.addProperty("url", url(s.get("url").getAsString()));
		if (!o.has("sumhit")) o.addProperty("sumhit", 0);
		return o;
	}

	private JsonObject radioJson(JsonObject r) {
		if (r == null) return null;
		JsonObject o = r.deepCopy();
		if (!o.has("sumhit")) o.addProperty("sumhit", 0);
		o.addProperty("sumzan", 0);
		return o;
	}

	private List<JsonObject> bookList() {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : state.books) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			if (!o.has("sumhit")) o.addProperty("sumhit", 0);
			o.addProperty("sumzan", 0);
			list.add(o);
		}
		return list;
	}

	private List<JsonObject> radioList() {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : state.radios) list.add(radioJson(e.getAsJsonObject()));
		return list;
	}

	private JsonObject collectionList(Map<String, String> p) {
		int category = toInt(p.get("category_id"), -1);
		if (Integer.valueOf(category).equals(state.failingCategory)) return null;
		List<JsonObject> list = new ArrayList<JsonObject>();
		if ("story".equals(p.get("type"))) {
			for (JsonObject s : StubState.where(state.stories, "category_id", category)) list.add(storyJson(s));
		} else {
			for (JsonObject c : StubState.where(state.collections, "category_id", category)) list.add(collectionJson(c));
		}
		return ok(page(list, p, 12));
	}

	private JsonObject suitableCollections(Map<String, String> p) {
		int age = state.babyAge();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : state.collections) {
			if (StubState.fits(e.getAsJsonObject(), age)) list.add(collectionJson(e.getAsJsonObject()));
		}
		return ok(page(list, p, 12));
	}

	private JsonObject suitableStories(Map<String, String> p) {
		int age = state.babyAge();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : state.stories) {
			if (StubState.fits(e.getAsJsonObject(), age)) list.add(storyJson(e.getAsJsonObject()));
		}
		return ok(page(list, p, 12));
	}

	private JsonObject episodeList(Map<String, String> p) {
		JsonArray out = new JsonArray();
		for (JsonObject e : StubState.where(state.episodes, "collection_id", toInt(p.get("collection_id"), 0))) {
			JsonObject o = e.deepCopy();
			o.addProperty("type", "cartoon");
			o.addProperty("url", url(e.get("url").getAsString()));
			out.add(o);
		}
		return ok(out);
	}

	private JsonObject downloadList(Map<String, String> p) {
		boolean completed = toInt(p.get("status"), -1) == 1;
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map.Entry<Integer, Long> d : state.downloads.entrySet()) {
			int staus = StubState.downloadState(d.getValue());
			if ((staus == 2) != completed) continue;
			JsonObject e = StubState.find(state.episodes, d.getKey());
			JsonObject c = StubState.find(state.collections, e.get("collection_id").getAsInt());
			List<JsonObject> siblings = StubState.where(state.episodes, "collection_id", c.get("id").getAsInt());
			JsonObject episode = new JsonObject();
			episode.add("id", e.get("id"));
			episode.addProperty("orderid", String.valueOf(siblings.indexOf(e) + 1));
			episode.add("cartoon_name", c.get("name"));
			episode.addProperty("cartoon_cover", url(c.get("pic1").getAsString()));
			episode.add("size", e.get("size"));
			episode.add("reslen", e.get("reslen"));
			episode.addProperty("hit", e.has("sumhit") ? e.get("sumhit").getAsInt() : 0);
			episode.addProperty("parentid", String.valueOf(c.get("id").getAsInt()));
			JsonObject row = new JsonObject();
			row.addProperty("staus", staus);
			row.add("episode", episode);
			list.add(row);
		}
		return ok(page(list, p, 10));
	}

	private JsonObject orders(Map<String, String> p) {
		JsonArray out = new JsonArray();
		for (JsonElement e : state.orders) {
			if (p.get("status") == null || p.get("status").equals(e.getAsJsonObject().get("status").getAsString())) {
				out.add(e);
			}
		}
		return ok(out);
	}

	private JsonObject favorite(Map<String, String> p) {
		int id = toInt(p.get("id"), -1);
		if (StubState.find(state.episodes, id) == null) return fail("资源不存在");
		if (state.favorites.contains(id)) return fail("已经收藏过了");
		state.favorites.add(id);
		return ok("收藏成功");
	}

	// ---- dubs, shares, ranking, comments ----

	private JsonObject dub(Map<String, String> p) {
		JsonObject story = StubState.find(state.stories, toInt(p.get("rid"), -1));
		byte[] voice = state.uploads.remove("upload");
		if (story == null) return fail("故事不存在");
		if (voice == null || voice.length == 0) return fail("没有收到录音");
		int id = state.newId();
		String voicePath = "media/dub/" + id + ".mp3";
		state.uploads.put(voicePath, voice);
		JsonObject share = new JsonObject();
		share.addProperty("id", id);
		share.add("uid", state.account.get("parent_id"));
		share.add("rid", story.get("id"));
		share.add("name", story.get("name"));
		share.addProperty("ctime", System.currentTimeMillis() / 1000);
		share.addProperty("match_path", url(voicePath));
		share.addProperty("video_url", url(story.get("url").getAsString()));
		share.addProperty("zan", 0);
		share.addProperty("cai", 0);
		share.addProperty("pnum", 0);
		share.add("liked", new JsonArray());
		share.add("comments", new JsonArray());
		state.shares.add(share);
		return ok(new JsonPrimitive(id));
	}

	private JsonObject shareLink(Map<String, String> p) {
		JsonObject share = StubState.find(state.shares, toInt(p.get("id"), -1));
		if (share == null) return fail("分享不存在");
		return ok("?id=" + share.get("id").getAsInt() + "&sid=" + share.get("rid").getAsInt());
	}

	private List<JsonObject> rank() {
		List<JsonObject> sorted = new ArrayList<JsonObject>();
		for (JsonElement e : state.shares) sorted.add(e.getAsJsonObject());
		Collections.sort(sorted, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return b.get("zan").getAsInt() - a.get("zan").getAsInt();
			}
		});
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject s : sorted) {
			JsonObject story = StubState.find(state.stories, s.get("rid").getAsInt());
			JsonObject row = new JsonObject();
			row.add("uid", s.get("uid"));
			row.addProperty("username", parentName());
			String head = state.account.get("head").getAsString();
			row.addProperty("avatar", head.length() == 0 ? "nopic.png" : url(head));
			row.add("zan", s.get("zan"));
			row.add("pnum", s.get("pnum"));
			row.addProperty("rank", rows.size() + 1);
			row.addProperty("cover", url(story.get("pic1").getAsString()));
			row.add("dubid", s.get("id"));
			row.add("story_id", s.get("rid"));
			rows.add(row);
		}
		return rows;
	}

	private JsonObject comments(Map<String, String> p) {
		JsonObject share = StubState.find(state.shares, toInt(p.get("id"), -1));
		if (share == null) return fail("分享不存在");
		return ok(share.getAsJsonArray("comments"));
	}

	/** A new comment, or with replyid a reply to one of the share's comments. */
	private JsonObject comment(Map<String, String> p) {
		JsonObject share = StubState.find(state.shares, toInt(p.get("id"), -1));
		String content = p.get("content");
		if (share == null) return fail("分享不存在");
		if (content == null || content.trim().length() == 0) return fail("评论内容不能为空");
		JsonObject c = new JsonObject();
		c.addProperty("id", state.newId());
		c.add("uid", state.account.get("parent_id"));
		c.addProperty("nickname", parentName());
		String head = state.account.get("head").getAsString();
		c.addProperty("head", head.length() == 0 ? "nopic.png" : head);
		c.addProperty("content", content);
		c.addProperty("ctime", System.currentTimeMillis() / 1000);
		int replyId = toInt(p.get("replyid"), 0);
		if (replyId != 0) {
			JsonObject target = StubState.find(share.getAsJsonArray("comments"), replyId);
			if (target == null) return fail("评论不存在");
			target.getAsJsonArray("replies").add(c);
			return ok("回复成功");
		}
		c.add("replies", new JsonArray());
		share.getAsJsonArray("comments").add(c);
		return ok("评论成功");
	}

	private JsonObject zan(Map<String, String> p) {
		JsonObject share = StubState.find(state.shares, toInt(p.get("id"), -1));
		if (share == null) return fail("分享不存在");
		JsonPrimitive who = new JsonPrimitive(String.valueOf(p.get("sno")));
		if (share.getAsJsonArray("liked").contains(who)) return fail("已经评价过了");
		share.getAsJsonArray("liked").add(who);
		String field = "1".equals(p.get("zan")) ? "zan" : "cai";
		share.addProperty(field, share.get(field).getAsInt() + 1);
		return ok("zan".equals(field) ? "点赞成功" : "评价成功");
	}

	private String parentName() {
		String nickname = state.account.get("nickname").getAsString();
		return nickname.length() > 0 ? nickname : "用户" + state.account.get("parent_id").getAsInt();
	}

	// ---- helpers ----

	private static JsonObject detail(JsonObject item, String missing) {
		return item == null ? fail(missing) : ok(item);
	}

	/** One page of a list: {total, per_page, current_page, last_page, data}; page_size -1 is all. */
	private static JsonObject page(List<JsonObject> list, Map<String, String> p, int defaultSize) {
		int size = toInt(p.get("page_size"), defaultSize);
		int page = Math.max(toInt(p.get("page"), 1), 1);
		if (size <= 0) {
			size = Math.max(list.size(), 1);
			page = 1;
		}
		JsonArray data = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) data.add(list.get(i));
		JsonObject o = new JsonObject();
		o.addProperty("total", list.size());
		o.addProperty("per_page", size);
		o.addProperty("current_page", page);
		o.addProperty("last_page", Math.max((list.size() + size - 1) / size, 1));
		o.add("data", data);
		return o;
	}

	private static JsonObject ok(Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", 1);
		o.add("data", data instanceof JsonElement ? (JsonElement) data : new JsonPrimitive(String.valueOf(data)));
		return o;
	}

	private static JsonObject fail(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("status", 0);
		o.addProperty("data", message);
		return o;
	}

	private static String url(String path) {
		return path == null || path.length() == 0 || path.startsWith("http") ? path : Config.HTTP_DOMAIN + path;
	}

	private static int toInt(String s, int fallback) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(AES128.KEY.getBytes("UTF-8"), "AES"));
		return c;
	}

	static String encrypt(String plain) throws Exception {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8")));
	}

	static String decrypt(String encrypted) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encrypted.trim())), "UTF-8");
	}

	/** Query and form parameters; a multipart file part is kept in state.uploads as "upload". */
	private Map<String, String> params(HttpExchange ex) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			byte[] file = filePart(body.toByteArray(), "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			synchronized (state) {
				state.uploads.put("upload", file);
			}
		} else if (body.size() > 0) {
			parseForm(body.toString("UTF-8"), p);
		}
		return p;
	}

	private static void parseForm(String form, Map<String, String> p) throws Exception {
		if (form == null) return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** The bytes of the first part of a multipart body. */
	private static byte[] filePart(byte[] body, String boundary) throws Exception {
		String text = new String(body, "ISO-8859-1");
		int start = text.indexOf("\r\n\r\n", text.indexOf(boundary));
		int end = text.indexOf("\r\n" + boundary, start);
		if (start < 0 || end < 0) return new byte[0];
		return text.substring(start + 4, end).getBytes("ISO-8859-1");
	}

	/**
	 * For a media file in cutOff: half of it in one chunk, then the exception makes the server drop the
	 * connection, so the download breaks off.
	 */
	private void cutOff(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
		synchronized (state) {
			if (!state.cutOff.remove(path)) return;
		}
		byte[] bytes = media(path);
		ex.sendResponseHeaders(200, 0);
		ex.getResponseBody().write(bytes, 0, bytes.length / 2);
		ex.getResponseBody().flush();
		throw new IOException("cut off");
	}

	/** An uploaded file, or bytes made up for a catalogue path: a coloured PNG or a short blob. */
	private byte[] media(String path) throws IOException {
		synchronized (state) {
			if (state.uploads.containsKey(path)) return state.uploads.get(path);
		}
		if (path.endsWith(".png") || path.endsWith(".jpg")) {
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
			for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		}
		return new byte[1024];
	}

	private static void send(HttpExchange ex, int code, byte[] bytes) throws Exception {
		ex.getResponseHeaders().set("Content-Type", code == 200 && bytes.length > 0 && bytes[0] == '{'
				? "application/json; charset=UTF-8" : "application/octet-stream");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
