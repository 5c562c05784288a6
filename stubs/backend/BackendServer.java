// Stand-in for the app's own server (which can't be had): a small HTTP server on 127.0.0.1 that
// answers the app's requests from in-memory state seeded from one plain data file (seed.json).
package backend;

import com.calmevio.putianapp.util.ByteEncoder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Requests: POST (or GET) {base}/{model}/{action}[?param], form fields {@code input} and
 * {@code behavior} (JSON, ByteEncoder-encoded, URL-encoded) and {@code md5code}.
 * Replies: JSON {resultId, resultMsg, resultData}; resultData is a JSON string; characters outside
 * ASCII are written as \\uXXXX (RequestEncoder.decode turns them back).
 * resultId 1 ok, 0 no data / refused, -10 not logged in (unknown session key).
 * Also serves {base}/files/{name} (uploaded files, else one-colour pictures), {base}/pages/{name}.html (the
 * seed's "pages") and {base}/{version.file} (the update download). The actions the start doesn't answer go
 * to each part's Actions in turn.
 */
public class BackendServer {

	public static final String DEFAULT_SEED = "stubs/backend/seed.json";

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final JsonObject seed;
	private final JsonArray users;
	private final JsonArray messages;
	/** session key -> userId */
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	/** Files the app uploaded (stored name -> bytes), served under {base}/files/. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The current request's uploaded files: form field -> address of the stored copy. */
	private final Map<String, String> uploads = new LinkedHashMap<String, String>();
	/** Each part's actions, asked in turn for the actions the start doesn't answer. */
	private final Actions[] parts;
	private HttpServer server;
	private ExecutorService executor;

	public BackendServer() throws IOException {
		this(System.getProperty("backend.seed", DEFAULT_SEED));
	}

	public BackendServer(String seedPath) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
		seed = new JsonParser().parse(text).getAsJsonObject();
		users = seed.getAsJsonArray("users");
		messages = seed.getAsJsonArray("messages");
		parts = new Actions[] {
				new AccountActions(this),
				new MemberActions(this),
				new PostActions(this),
				new QuestionActions(this),
				new DealActions(this),
				new StoreActions(this),
				new PraiseActions(this),
				new GameActions(this),
				new DiscoverActions(this),
				new PushActions(this),
		};
	}

	/** Listens on 127.0.0.1:port (0 = any free port) and returns the bound port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		BackendServer backend = args.length > 1 ? new BackendServer(args[1]) : new BackendServer();
		int bound = backend.start(port);
		System.out.println("backend stand-in listening on http://127.0.0.1:" + bound + "/App");
	}

	// ------------------------------------------------------------------ state read by tests

	/** One part of the stored data (for example "version" or "pop"), as the server holds it. */
	public synchronized JsonObject data(String key) {
		return seed.getAsJsonObject(key);
	}

	/** One list of the stored data (created empty when the seed has none), as the server holds it. */
	public synchronized JsonArray list(String key) {
		if (!seed.has(key)) {
			seed.add(key, new JsonArray());
		}
		return seed.getAsJsonArray(key);
	}

	/** The stored user with this id, or null. */
	public synchronized JsonObject findUser(int userId) {
		for (JsonElement e : users) {
			if (e.getAsJsonObject().get("userId").getAsInt() == userId) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The stored user with this user name (with its registrationID once posted), or null. */
	public synchronized JsonObject findUser(String userName) {
		for (JsonElement e : users) {
			JsonObject u = e.getAsJsonObject();
			if (u.get("userName").getAsString().equals(userName)) {
				return u;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ HTTP

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String host = exchange.getRequestHeaders().getFirst("Host");
		String[] segs = path.split("/");
		String last = segs.length > 0 ? segs[segs.length - 1] : "";
		JsonObject version = seed.getAsJsonObject("version");

		if (segs.length >= 2 && "files".equals(segs[segs.length - 2])) {
			byte[] stored;
			synchronized (this) {
				stored = files.get(last);
			}
			if (stored != null) {
				send(exchange, 200, "application/octet-stream", stored);
				return;
			}
			if (last.endsWith(".png") || last.endsWith(".jpg")) {
				send(exchange, 200, "image/png", solidPng(48, 80, last.hashCode()));
				return;
			}
		}
		if (segs.length >= 2 && "pages".equals(segs[segs.length - 2]) && last.endsWith(".html")) {
			JsonElement page = seed.has("pages") ? seed.getAsJsonObject("pages").get(last.substring(0, last.length() - 5)) : null;
			if (page != null) {
				String html = "<html><head><meta charset=\"utf-8\"></head><body>" + page.getAsString() + "</body></html>";
				send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		if (last.equals(version.get("file").getAsString())) {
			send(exchange, 200, "application/vnd.android.package-archive", updateFile(version));
			return;
		}
		if (segs.length < 3) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String model = segs[segs.length - 2];
		String action = last;
		String base = "http://" + host + path.substring(0, path.length() - model.length() - action.length() - 2);

		Map<String, String> form = new HashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), form);
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(exchange.getRequestBody());
		Map<String, byte[]> fileParts = new LinkedHashMap<String, byte[]>();
		if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8), form);
		} else if (contentType.startsWith("multipart/form-data")) {
			parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), form, fileParts);
		}
		JsonObject input = decodeField(form.get("input"));
		JsonObject behavior = decodeField(form.get("behavior"));

		String reply;
		synchronized (this) {
			uploads.clear();
			for (Map.Entry<String, byte[]> f : fileParts.entrySet()) {
				String stored = "up" + (files.size() + 1) + "_" + f.getKey().substring(f.getKey().indexOf('\n') + 1);
				files.put(stored, f.getValue());
				uploads.put(f.getKey().substring(0, f.getKey().indexOf('\n')), base + "/files/" + stored);
			}
			reply = dispatch(model, action, input, behavior, base);
		}
		send(exchange, 200, "application/json; charset=utf-8", asciiOnly(reply).getBytes(StandardCharsets.UTF_8));
	}

	private String dispatch(String model, String action, JsonObject input, JsonObject behavior, String base) {
		String key = model + "/" + action;
		if (key.equals("User/doUserLogin")) {
			return doUserLogin(input);
		} else if (key.equals("System/getAppBase")) {
			return getAppBase(input, base);
		} else if (key.equals("System/checkLatestVersion")) {
			return checkLatestVersion(base);
		}

		JsonObject user = sessionUser(behavior);
		if (key.equals("System/passJpushInfo") || key.equals("User/getMessageNewNum")
				|| key.equals("IOSAsk/getPopQuestion") || key.equals("User/getUserInfo")) {
			if (user == null) {
				return reply(-10, "请先登录", null);
			}
		}
		if (key.equals("System/passJpushInfo")) {
			user.addProperty("registrationID", str(input, "registrationID"));
			return reply(1, "上传成功", null);
		} else if (key.equals("User/getMessageNewNum")) {
			int count = 0;
			for (JsonElement e : messages) {
				JsonObject m = e.getAsJsonObject();
				if (m.get("userId").getAsInt() == user.get("userId").getAsInt() && m.get("isRead").getAsInt() == 0) {
					count++;
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("new_num", count);
			return reply(1, "", data);
		} else if (key.equals("IOSAsk/getPopQuestion")) {
			JsonElement pop = seed.get("popQuestion");
			if (pop == null || pop.isJsonNull()) {
				return reply(0, "暂无数据", null);
			}
			return reply(1, "", pop);
		} else if (key.equals("User/getUserInfo")) {
			return reply(1, "", publicUser(user));
		}
		for (Actions part : parts) {
			String answer = part.answer(key, input, behavior, base);
			if (answer != null) {
				return answer;
			}
		}
		return reply(0, "暂无数据", null);
	}

	// ------------------------------------------------------------------ actions

	private String doUserLogin(JsonObject input) {
		String userName;
		try {
			// names typed on the Login screen arrive URL-encoded (TencentTokenStore.encode)
			userName = URLDecoder.decode(str(input, "userName"), "UTF-8");
		} catch (IOException | IllegalArgumentException e) {
			userName = str(input, "userName");
		}
		String passWord = str(input, "passWord");
		JsonObject user = findUser(userName);
		for (JsonElement e : users) {
			if (user == null && e.getAsJsonObject().has("userTel") && e.getAsJsonObject().get("userTel").getAsString().equals(userName)) {
				user = e.getAsJsonObject();
			}
		}
		if (user == null || !user.get("passWord").getAsString().equals(passWord)) {
			return reply(0, "用户名或密码错误", null);
		}
		String sessionKey = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sessionKey, user.get("userId").getAsInt());
		JsonObject data = publicUser(user);
		data.addProperty("sessionKey", sessionKey);
		return reply(1, "登录成功", data);
	}

	private String getAppBase(JsonObject input, String base) {
		int type = input.has("type") ? input.get("type").getAsInt() : 0;
		for (JsonElement e : seed.getAsJsonArray("appBase")) {
			JsonObject entry = e.getAsJsonObject();
			if (entry.get("type").getAsInt() != type) {
				continue;
			}
			JsonObject data = new JsonObject();
			data.addProperty("id", entry.get("id").getAsInt());
			data.addProperty("type", type);
			data.addProperty("code", entry.get("code").getAsInt());
			data.addProperty("relation_id", entry.get("relation_id").getAsString());
			if (entry.has("picture")) {
				data.addProperty("content", base + "/files/" + entry.get("picture").getAsString());
			} else {
				data.addProperty("content", entry.get("content").getAsString());
			}
			return reply(1, "", data);
		}
		return reply(0, "暂无数据", null);
	}

	private String checkLatestVersion(String base) {
		JsonObject version = seed.getAsJsonObject("version");
		JsonObject data = new JsonObject();
		data.addProperty("name", version.get("name").getAsString());
		data.addProperty("desc", version.get("desc").getAsString());
		data.addProperty("isUpdate", version.get("isUpdate").getAsInt());
		data.addProperty("code", version.get("code").getAsInt());
		JsonElement pop = seed.get("pop");
		if (pop != null && pop.isJsonObject()) {
			JsonObject popInfo = pop.getAsJsonObject().deepCopy();
			popInfo.addProperty("pop_img", base + "/files/" + popInfo.get("pop_img").getAsString());
			data.add("pop_info", popInfo);
		}
		return reply(1, "", data);
	}

	// ------------------------------------------------------------------ helpers

	/** The files uploaded with the request being answered: form field -> address of the stored copy. */
	Map<String, String> uploads() {
		return uploads;
	}

	/**
	 * The experience a write earns by its rule of experienceRules (the rule's action): added to the member's
	 * experience (memberProfiles) and logged (experienceLogs); answered as experience_num, 0 where no rule gives any.
	 */
	JsonObject experience(int userId, String action) {
		JsonObject data = new JsonObject();
		int points = 0;
		for (JsonElement e : list("experienceRules")) {
			JsonObject rule = e.getAsJsonObject();
			if (action.equals(str(rule, "action")) && num(rule, "experience", 0) > 0) {
				points = num(rule, "experience", 0);
				JsonObject profile = null;
				for (JsonElement p : list("memberProfiles")) {
					profile = num(p.getAsJsonObject(), "member_id", 0) == userId ? p.getAsJsonObject() : profile;
				}
				if (profile == null) {
					profile = new JsonObject();
					profile.addProperty("member_id", userId);
					list("memberProfiles").add(profile);
				}
				profile.addProperty("member_experience", num(profile, "member_experience", 0) + points);
				JsonObject log = new JsonObject();
				log.addProperty("member_id", userId);
				log.addProperty("elog_desc", str(rule, "title"));
				log.addProperty("elog_expnum", String.valueOf(points));
				log.addProperty("elog_method", 1);
				list("experienceLogs").add(log);
				break;
			}
		}
		data.addProperty("experience_num", points);
		return data;
	}

	/** The logged-in user that the request's session key names, or null. */
	JsonObject sessionUser(JsonObject behavior) {
		String sessionKey = str(behavior, "sessionKey");
		Integer userId = sessions.get(sessionKey);
		if (userId == null) {
			return null;
		}
		for (JsonElement e : users) {
			if (e.getAsJsonObject().get("userId").getAsInt() == userId) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The user as the app sees it: the stored fields without the password. */
	static JsonObject publicUser(JsonObject user) {
		JsonObject copy = user.deepCopy();
		copy.remove("passWord");
		copy.remove("registrationID");
		return copy;
	}

	static String reply(int resultId, String resultMsg, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("resultId", resultId);
		o.addProperty("resultMsg", resultMsg);
		if (data != null) {
			o.addProperty("resultData", GSON.toJson(data));
		}
		return GSON.toJson(o);
	}

	static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static int num(JsonObject o, String name, int otherwise) {
		JsonElement e = o.get(name);
		try {
			return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? otherwise : e.getAsInt();
		} catch (NumberFormatException ex) {
			return otherwise;
		}
	}

	/** The page of the list that the request's {@code page} (from 1) and {@code prePage} or {@code pagesize} name. */
	static JsonArray page(JsonArray list, JsonObject input, int defaultSize) {
		int size = num(input, "prePage", num(input, "pagesize", defaultSize));
		int from = (Math.max(num(input, "page", 1), 1) - 1) * size;
		JsonArray out = new JsonArray();
		for (int i = from; i < list.size() && i < from + size; i++) {
			out.add(list.get(i));
		}
		return out;
	}

	/** input/behavior: URL-encoded (once or twice) ByteEncoder text of a JSON object. */
	private static JsonObject decodeField(String value) {
		if (value == null || value.isEmpty()) {
			return new JsonObject();
		}
		try {
			while (value.indexOf('%') >= 0) {
				value = URLDecoder.decode(value, "UTF-8");
			}
			String json = new String(ByteEncoder.decode(value), StandardCharsets.UTF_8);
			JsonElement e = new JsonParser().parse(json);
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (Exception ex) {
			return new JsonObject();
		}
	}

	private static void parseForm(String text, Map<String, String> form) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
	}

	/** multipart/form-data: text parts into form, file parts into files as "field\nfilename" -> bytes. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
		byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int headStart = at + delimiter.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int next = indexOf(body, delimiter, headStart);
			if (headEnd < 0 || next < 0) {
				return;
			}
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			if (fileName != null) {
				files.put(name + "\n" + fileName.replaceAll("[^A-Za-z0-9._-]", "_"), content);
			} else if (name != null) {
				form.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static String attribute(String head, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String asciiOnly(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x80) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The update download: a small file naming the version it stands for. */
	private static byte[] updateFile(JsonObject version) {
		String line = "putianapp " + version.get("name").getAsString() + " (" + version.get("code").getAsInt() + ")\n";
		StringBuilder sb = new StringBuilder();
		while (sb.length() < 4096) {
			sb.append(line);
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A plain one-colour PNG (placeholder picture). */
	private static byte[] solidPng(int width, int height, int seedColor) throws IOException {
		int r = 0x40 + (seedColor & 0x7f), g = 0x40 + ((seedColor >> 8) & 0x7f), b = 0x40 + ((seedColor >> 16) & 0x7f);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0);
			for (int x = 0; x < width; x++) {
				raw.write(r);
				raw.write(g);
				raw.write(b);
			}
		}
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		DeflaterOutputStream dos = new DeflaterOutputStream(zipped);
		dos.write(raw.toByteArray());
		dos.close();

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		writeInt(ihdr, width);
		writeInt(ihdr, height);
		ihdr.write(new byte[] {8, 2, 0, 0, 0});
		chunk(png, "IHDR", ihdr.toByteArray());
		chunk(png, "IDAT", zipped.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write((v >>> 24) & 0xff);
		out.write((v >>> 16) & 0xff);
		out.write((v >>> 8) & 0xff);
		out.write(v & 0xff);
	}
}
