// Stand-in for the app's server, socket side: the relay between the phones and the device, and the
// device behind it. TCP on 127.0.0.1 at Config.FILE_PORT; every frame is 0x01 + JSON + 0x02 with
// {"code":..,"data":{..}}. Its reports are computed from StubState's device; StubServer.start()
// starts it.
package com.letv.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.letv.util.Config;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StubRelay implements StubState.DeviceListener {

	static final char PREFIX = 0x1;
	static final char SUFFIX = 0x2;

	private final StubState state;
	private final ServerSocket server;
	private final List<Phone> phones = new CopyOnWriteArrayList<Phone>();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "stub-relay-timer");
		t.setDaemon(true);
		return t;
	});

	StubRelay(StubState state) throws Exception {
		this.state = state;
		server = new ServerSocket(Config.FILE_PORT, 50, InetAddress.getByName(Config.g_ServerIP));
		state.addListener(this);
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						Phone phone = new Phone(server.accept());
						phones.add(phone);
						Thread t = new Thread(phone, "stub-relay-phone");
						t.setDaemon(true);
						t.start();
					} catch (Exception e) {
						return;
					}
				}
			}
		}, "stub-relay");
		accept.setDaemon(true);
		accept.start();
	}

	/** One phone's connection: its account (uid) and the device it asked for (macid). */
	class Phone implements Runnable {
		final Socket socket;
		String uid;
		String macid;
		boolean loggedIn;
		boolean playReported;

		Phone(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				Reader in = new InputStreamReader(socket.getInputStream(), "UTF-8");
				StringBuilder frame = null;
				for (int c; (c = in.read()) >= 0; ) {
					if (c == PREFIX) {
						frame = new StringBuilder();
					} else if (c == SUFFIX && frame != null) {
						String text = frame.toString();
						frame = null;
						try {
							JsonObject command = JsonParser.parseString(text).getAsJsonObject();
							synchronized (state) {
								handle(this, command);
							}
						} catch (RuntimeException e) {
							// not a command: ignored, as the relay ignores anything outside a frame
						}
					} else if (frame != null) {
						frame.append((char) c);
					}
				}
			} catch (Exception e) {
				// the phone went away
			} finally {
				phones.remove(this);
				try {
					socket.close();
				} catch (Exception ignored) {
				}
			}
		}

		/**
		 * Writes one frame. Text beyond ASCII is escaped, so each byte is one character whatever
		 * charset the phone reads.
		 */
		synchronized void send(JsonObject message) {
			String json = ascii(message.toString());
			StringBuilder out = new StringBuilder();
			out.append(PREFIX).append(json).append(SUFFIX);
			try {
				OutputStream os = socket.getOutputStream();
				os.write(out.toString().getBytes("US-ASCII"));
				os.flush();
			} catch (Exception e) {
				// a closed phone: its reader ends it
			}
		}

		/** A device report goes to the phones logged in for this device. */
		boolean followsDevice() {
			return loggedIn && macid != null && macid.equalsIgnoreCase(state.device.get("mac").getAsString());
		}
	}

	// ---- what the phones send ----

	private void handle(Phone phone, JsonObject command) {
		int code = command.get("code").getAsInt();
		JsonObject data = command.has("data") && command.get("data").isJsonObject()
				? command.getAsJsonObject("data") : new JsonObject();
		switch (code) {
		case 200:
			login(phone, data);
			break;
		case 210:
			JsonObject beat = new JsonObject();
			beat.addProperty("code", 210);
			beat.addProperty("type", "heartbeat");
			JsonObject beatData = new JsonObject();
			beatData.addProperty("uid", phone.uid);
			beat.add("data", beatData);
			phone.send(beat);
			break;
		case 202:
			if (phone.followsDevice()) deviceCommand(phone, data);
			break;
		case 130:
			if (phone.followsDevice()) book(phone, data);
			break;
		case 120:
			if (phone.followsDevice()) state.voiceMessage = StubState.str(data, "stream");
			break;
		default:
			break;
		}
	}

	/**
	 * Code 200 {macid, uid}: answered with code 100 type connect when the account's device is online,
	 * else type disconnect, then code 140 with the device's online state. A phone already logged in
	 * with the same account gets code -3.
	 */
	private void login(Phone phone, JsonObject data) {
		phone.uid = StubState.str(data, "uid");
		phone.macid = StubState.str(data, "macid");
		for (Phone other : phones) {
			if (other != phone && other.loggedIn && other.uid != null && other.uid.equals(phone.uid)) {
				other.loggedIn = false;
				JsonObject kick = new JsonObject();
				kick.addProperty("code", -3);
				kick.addProperty("type", "remotelogin");
				other.send(kick);
			}
		}
		phone.loggedIn = state.account.get("telephone").getAsString().equals(phone.uid);
		boolean connected = phone.followsDevice() && state.online;
		JsonObject answer = new JsonObject();
		answer.addProperty("code", 100);
		answer.addProperty("type", connected ? "connect" : "disconnect");
		phone.send(answer);
		phone.send(online(connected));
	}

	private static JsonObject online(boolean online) {
		JsonObject message = new JsonObject();
		message.addProperty("code", 140);
		message.addProperty("data", online ? 1 : 0);
		return message;
	}

	/** Code 202: machineinfo, update, or type cartoon with op next, prev, pause or resume. */
	private void deviceCommand(Phone phone, JsonObject data) {
		if (!state.online) return;
		String type = StubState.str(data, "type");
		String op = StubState.str(data, "op");
		if ("machineinfo".equals(type)) {
			phone.send(report(machineInfo()));
			// The first details of a connection are followed by what the device is playing.
			if (!phone.playReported) {
				phone.playReported = true;
				phone.send(report(playing()));
			}
		} else if ("update".equals(type)) {
			if (updateAvailable()) state.device.addProperty("version", state.device.get("newest_version").getAsString());
			toDevicePhones(report(machineInfo()));
		} else if ("next".equals(op) || "prev".equals(op)) {
			JsonObject item = step("next".equals(op) ? 1 : -1);
			if (item == null) {
				JsonObject failed = new JsonObject();
				failed.addProperty("type", "next".equals(op) ? "next" : "pre");
				phone.send(report(failed));
			} else {
				state.playId = item.get("id").getAsInt();
				state.paused = false;
				StubState.hit(item);
				toDevicePhones(report(playing()));
			}
		} else if ("pause".equals(op) || "resume".equals(op)) {
			if (state.playType != null) state.paused = "pause".equals(op);
			toDevicePhones(report(playing()));
		}
	}

	/**
	 * The episode before or after the playing one in its collection, or null when the device plays
	 * no cartoon, there is none, or it is a paid one (no paid membership on this device).
	 */
	private JsonObject step(int direction) {
		if (!"cartoon".equals(state.playType)) return null;
		JsonObject playing = StubState.find(state.episodes, state.playId);
		if (playing == null) return null;
		List<JsonObject> siblings = StubState.where(state.episodes, "collection_id", playing.get("collection_id").getAsInt());
		int index = siblings.indexOf(playing) + direction;
		if (index < 0 || index >= siblings.size()) return null;
		JsonObject item = siblings.get(index);
		return item.get("chargeable").getAsDouble() > 0 ? null : item;
	}

	/**
	 * Code 130 {macid, to, op play|page|over, id, page}: the device opens the picture book, turns to
	 * the page or closes it, and answers with the book and page it shows (state 0 when the book or
	 * page does not exist).
	 */
	private void book(Phone phone, JsonObject data) {
		String op = StubState.str(data, "op");
		int id = data.has("id") ? data.get("id").getAsInt() : -1;
		int page = data.has("page") ? data.get("page").getAsInt() : 1;
		JsonObject book = StubState.find(state.books, id);
		int pages = book == null ? 0 : book.get("sumcount").getAsInt();
		boolean ok = book != null && page >= 1 && page <= pages
				&& ("play".equals(op) || ("page".equals(op) && state.bookId == id) || "over".equals(op));
		if (ok) {
			state.bookId = "over".equals(op) ? 0 : id;
			state.bookPage = "over".equals(op) ? 0 : page;
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("op", op);
		answer.addProperty("id", id);
		answer.addProperty("page", state.bookPage);
		answer.addProperty("pages", pages);
		answer.addProperty("state", ok ? 1 : 0);
		JsonObject message = new JsonObject();
		message.addProperty("code", 130);
		message.add("data", answer);
		phone.send(message);
	}

	// ---- what the HTTP side's device commands make the device report ----

	@Override
	public void onDeviceCommand(String type, String status, final int sid) {
		if ("play".equals(type) || "bofang".equals(type) || "status".equals(type)) {
			toDevicePhones(report(playing()));
		} else if ("volume".equals(type) || "light".equals(type)) {
			toDevicePhones(report(machineInfo()));
		} else if ("init".equals(type)) {
			toDevicePhones(report(machineInfo()));
			toDevicePhones(report(playing()));
		} else if ("power".equals(type)) {
			JsonObject off = new JsonObject();
			off.addProperty("code", 100);
			off.addProperty("type", "disconnect");
			toDevicePhones(off);
			toDevicePhones(online(false));
		} else if ("download".equals(type) && "cancel".equals(status)) {
			// A deleted download is reported once as deleted (3).
			JsonObject r = downloadState(sid);
			r.addProperty("state", 3);
			toDevicePhones(report(r));
		} else if ("download".equals(type)) {
			// Reported as it goes: waiting now, downloading after 2 s, finished after 6 s.
			toDevicePhones(report(downloadState(sid)));
			for (long at : new long[] { 2100, 6100 }) {
				timer.schedule(new Runnable() {
					@Override
					public void run() {
						synchronized (state) {
							if (state.downloads.containsKey(sid)) toDevicePhones(report(downloadState(sid)));
						}
					}
				}, at, TimeUnit.MILLISECONDS);
			}
		}
	}

	private void toDevicePhones(JsonObject message) {
		for (Phone phone : phones) {
			if (phone.followsDevice()) phone.send(message);
		}
	}

	// ---- the device's reports (code 102) ----

	private static JsonObject report(JsonObject data) {
		JsonObject message = new JsonObject();
		message.addProperty("code", 102);
		message.add("data", data);
		return message;
	}

	/** What the device plays: cartoon, radio, story or mine_story with its PlayState, or a stop. */
	private JsonObject playing() {
		JsonObject r = new JsonObject();
		String type = state.playType;
		JsonObject item = type == null ? null : state.playable(type, state.playId);
		if (item == null) {
			r.addProperty("type", "cartoon");
			r.addProperty("PlayState", "stop");
			return r;
		}
		r.addProperty("type", type);
		r.addProperty("PlayState", state.paused ? "pause" : "playing");
		if ("cartoon".equals(type)) {
			int collectionId = item.get("collection_id").getAsInt();
			r.addProperty("VideoId", state.playId);
			r.addProperty("VideoName", item.get("subtitle").getAsString());
			r.addProperty("parentid", collectionId);
			r.addProperty("orderid", StubState.where(state.episodes, "collection_id", collectionId).indexOf(item) + 1);
		} else if ("radio".equals(type)) {
			r.addProperty("VideoId", state.playId);
			r.addProperty("VideoName", item.get("name").getAsString());
			r.addProperty("parentid", state.playId);
		} else {
			// A dub is shown with the story it was recorded over.
			r.addProperty("VideoId", "mine_story".equals(type) ? item.get("rid").getAsInt() : state.playId);
			r.addProperty("VideoName", item.get("name").getAsString());
		}
		return r;
	}

	private JsonObject machineInfo() {
		JsonObject d = state.device;
		JsonObject r = new JsonObject();
		r.addProperty("type", "machineinfo");
		r.add("macid", d.get("mac"));
		r.add("power", d.get("power"));
		r.add("volume", d.get("volume"));
		r.add("version", d.get("version"));
		r.add("discsize", d.get("discsize"));
		r.add("usesize", d.get("usesize"));
		r.add("lightopen", d.get("lightopen"));
		r.addProperty("update", updateAvailable() ? 1 : 0);
		return r;
	}

	/** Whether the newest firmware is newer than the device's (compared by their digits). */
	private boolean updateAvailable() {
		return digits(state.device.get("version")) < digits(state.device.get("newest_version"));
	}

	private static int digits(JsonElement version) {
		String d = version.getAsString().replaceAll("\\D+", "");
		return d.length() == 0 ? 0 : Integer.parseInt(d);
	}

	/** A download's state as the device numbers it: 0 waiting, 1 downloading, 2 finished. */
	private JsonObject downloadState(int sid) {
		JsonObject r = new JsonObject();
		r.addProperty("type", "downloadstate");
		r.addProperty("rsid", sid);
		Long startedAt = state.downloads.get(sid);
		r.addProperty("state", startedAt == null ? 0 : StubState.downloadState(startedAt));
		return r;
	}

	// ---- helpers ----

	private static String ascii(String json) {
		StringBuilder out = new StringBuilder();
		for (char c : json.toCharArray()) {
			if (c < 0x80) out.append(c);
			else out.append(String.format("\\u%04x", (int) c));
		}
		return out.toString();
	}
}
