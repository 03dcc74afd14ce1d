// Stand-in for the app's own backend (accounts, steps, meals, firmware, files under GlobalValue.HOST) and for the
// food database it searches: both are hosted services that can't be had here. Written from the app's callers.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wellalin.bleapp.config.GlobalValue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP server on a free loopback port. Answers are HTTP 200 JSON in the envelope
 * {"status","message","data"} (AQuery gives callers null on other codes); a food item that is not
 * found answers 404, which the scan and detail screens report as "item not found".
 */
public class BackendServer implements HttpHandler {
	private static final Pattern HIT = Pattern.compile("/api/hits/(\\d+)(/report)?");
	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-M-d");
	private static final String[] PROFILE = {"first_name", "last_name", "gender", "height", "weight", "age", "points", "device_id"};
	private static final String[] DEVICES = {"stride", "tempo", "air", "touch"};

	public static BackendServer current;

	public final String url;
	/** Mails the stand-in sends: email to the new password of a reset. */
	public final Map<String, String> outbox = new HashMap<>();
	private final HttpServer http;
	private final Path files;
	private final JSONArray foods;
	private final Map<String, JSONObject> users = new HashMap<>();
	private final Map<String, JSONObject> tokens = new HashMap<>();
	private final Map<Integer, JSONObject> hits = new LinkedHashMap<>();
	private final Map<String, JSONObject> steps = new HashMap<>();
	private final Map<String, JSONArray> firmware = new HashMap<>();
	private int nextId = 1;

	public BackendServer() throws Exception {
		files = Files.createTempDirectory("bleapp-server");
		foods = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/food.json")), StandardCharsets.UTF_8));
		for (String device : DEVICES) {
			firmware.put(device, new JSONArray());
			// each image holds its version at bytes 4-5, little-endian, as an OAD image header does: 101 is 1.0.1
			addFirmware(device, "1.0.1", device.equals("stride") ? ":060000000102030465008B\r\n:00000001FF\r\n".getBytes(StandardCharsets.US_ASCII) : oadImage(2, 101));
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this);
		http.start();
		url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort();
	}

	/** Starts a server, points GlobalValue.HOST at it and returns its base URL. */
	public static String start() throws Exception {
		current = new BackendServer();
		System.setProperty("bleapp.host", current.url);
		GlobalValue.HOST = current.url;
		return current.url;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("port " + current.http.getAddress().getPort() + " " + current.url);
	}

	public void stop() {
		http.stop(0);
	}

	/**
	 * Finishes a pending photo meal as the food recognition would and returns the push data that
	 * GCMMessageHandler reads (all values strings). Without a name the recognition failed.
	 */
	public synchronized Map<String, String> completeHit(int id, String productName, double calories) throws JSONException {
		JSONObject hit = hits.get(id);
		hit.put("product_name", productName).put("number_of_calories", calories).put("status", productName.isEmpty() ? "Failured" : "Completed");
		Map<String, String> push = new HashMap<>();
		push.put("message", "Your meal " + productName + " has been processed.");
		push.put("product_name", productName);
		push.put("number_of_calories", String.valueOf(calories));
		push.put("hit_id", String.valueOf(id));
		return push;
	}

	/** Publishes a firmware file for a device type as its newest: the list names it first. */
	public synchronized void addFirmware(String device, String version, byte[] image) throws Exception {
		String rel = "/files/firmware/" + device + "/" + version + "/" + (device.equals("stride") ? "stride.hex" : device + ".bin");
		Files.createDirectories(files.resolve(rel.substring(7)).getParent());
		Files.write(files.resolve(rel.substring(7)), image);
		JSONArray list = new JSONArray().put(new JSONObject().put("version", version).put("file_url", rel));
		for (int i = 0; i < firmware.get(device).length(); i++)
			list.put(firmware.get(device).get(i));
		firmware.put(device, list);
	}

	/** Takes a file (its /files/... path) off the server; a firmware list naming it still does. */
	public synchronized void removeFile(String rel) throws IOException {
		Files.deleteIfExists(files.resolve(rel.substring(7)));
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = query(ex.getRequestURI().getRawQuery());
			Map<String, byte[]> uploads = new HashMap<>();
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/")) {
				multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p, uploads);
			} else if (body.length > 0) {
				p.putAll(query(new String(body, StandardCharsets.UTF_8)));
			}
			Path file = files.resolve(path.replaceFirst("^/files/", "")).normalize();
			if (path.startsWith("/files/") && file.startsWith(files) && Files.isRegularFile(file)) {
				send(ex, 200, Files.readAllBytes(file));
				return;
			}
			Object answer = route(ex.getRequestMethod(), path, p, uploads);
			send(ex, answer == null ? 404 : 200, String.valueOf(answer == null ? error("Not found") : answer).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object route(String method, String path, Map<String, String> p, Map<String, byte[]> uploads) throws Exception {
		switch (path) {
			case "/api/login": return login(p);
			case "/api/register": return register(p);
			case "/api/password/reset": return reset(p);
			case "/api/profile": return profile(p, uploads);
			case "/api/steps": return steps(p);
			case "/api/hits": return listHits(p);
			case "/api/hits/photo":
			case "/api/hits/nutrition": return createHit(p, uploads);
			case "/api/firmware": return firmware.containsKey(p.getOrDefault("device", "").toLowerCase())
					? ok("", firmware.get(p.get("device").toLowerCase())) : error("Unknown device");
			case "/food/search": return search(p);
			case "/food/item": return item(p);
		}
		Matcher m = HIT.matcher(path);
		if (!m.matches()) return null;
		JSONObject hit = hits.get(Integer.parseInt(m.group(1)));
		if (m.group(2) != null) {
			if (hit == null) return error("Meal not found");
			hit.put("report_status", p.getOrDefault("report_status", "1"));
			hit.putOpt("product_name_report", p.get("product_name_report")).putOpt("number_of_calories_report", p.get("number_of_calories_report"));
			return ok("Thanks for your feedback", hit);
		}
		JSONObject user = tokens.get(p.get("api_token"));
		if (!method.equals("DELETE") || user == null || hit == null || hit.getInt("user_id") != user.getInt("id")) return error("Meal not found");
		hits.remove(hit.getInt("id"));
		return ok("Meal deleted", null);
	}

	private JSONObject register(Map<String, String> p) throws JSONException {
		String email = p.getOrDefault("email", "").trim().toLowerCase();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error("The email is not valid.");
		if (p.getOrDefault("password", "").isEmpty()) return error("The password is required.");
		if (users.containsKey(email)) return error("The email has already been taken.");
		JSONObject user = new JSONObject().put("id", nextId++).put("email", email).put("password", p.get("password"))
				.put("profile_image_url", "").put("joined_date", LocalDate.now(ZoneOffset.UTC).toString()).put("platform", p.getOrDefault("platform", ""));
		String bad = apply(user, p);
		if (bad != null) return error(bad);
		users.put(email, user);
		return signedIn(ok("Registered", user), user);
	}

	private JSONObject login(Map<String, String> p) throws JSONException {
		JSONObject user = users.get(p.getOrDefault("email", "").trim().toLowerCase());
		if (user == null) return error("No account for this email.");
		if (!user.getString("password").equals(p.get("password"))) return error("The password is wrong.");
		user.putOpt("device_id", p.get("device_id"));
		return signedIn(ok("Logged in", user), user);
	}

	private JSONObject reset(Map<String, String> p) throws JSONException {
		String email = p.getOrDefault("email", "").trim().toLowerCase();
		JSONObject user = users.get(email);
		if (user == null) return error("No account for this email.");
		String password = UUID.randomUUID().toString().substring(0, 8);
		user.put("password", password);
		outbox.put(email, password);
		return ok("A new password has been sent to " + email, null);
	}

	private JSONObject profile(Map<String, String> p, Map<String, byte[]> uploads) throws Exception {
		JSONObject user = tokens.get(p.get("api_token"));
		if (user == null) return error("Invalid api_token.");
		String bad = apply(user, p);
		if (bad != null) return error(bad);
		if (uploads.containsKey("profile_image")) {
			user.put("profile_image_url", save("profile/" + user.getInt("id") + "-" + nextId++, p.get("profile_image"), uploads.get("profile_image")));
		}
		return ok("Profile updated", new JSONObject(user.toString()).put("message", "Profile updated"));
	}

	private JSONObject steps(Map<String, String> p) throws JSONException {
		JSONObject user = tokens.get(p.get("api_token"));
		if (user == null) return error("Invalid api_token.");
		try {
			JSONObject day = new JSONObject().put("date", LocalDate.parse(p.get("date")).toString())
					.put("steps", (int) Double.parseDouble(p.get("steps"))).put("miles", Double.parseDouble(p.get("miles")))
					.put("calories", Double.parseDouble(p.get("calories")));
			steps.put(user.getInt("id") + "/" + day.getString("date"), day);
			return ok("Steps saved", day);
		} catch (RuntimeException e) {
			return error("date, steps, miles and calories are required.");
		}
	}

	private JSONObject listHits(Map<String, String> p) throws JSONException {
		JSONObject user = tokens.get(p.get("api_token"));
		if (user == null) return error("Invalid api_token.");
		LocalDate from, to;
		try {
			from = LocalDate.parse(p.get("startdate"), DAY);
			to = LocalDate.parse(p.get("enddate"), DAY);
		} catch (RuntimeException e) {
			return error("startdate and enddate are required.");
		}
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject hit : hits.values()) {
			LocalDate day = LocalDate.parse(hit.getString("date"));
			if (hit.getInt("user_id") == user.getInt("id") && !day.isBefore(from) && !day.isAfter(to)) found.add(hit);
		}
		found.sort((a, b) -> a.optString("created_at").compareTo(b.optString("created_at")));
		return ok("", new JSONArray(found));
	}

	private JSONObject createHit(Map<String, String> p, Map<String, byte[]> uploads) throws Exception {
		JSONObject user = tokens.get(p.get("api_token"));
		if (user == null) return error("Invalid api_token.");
		String name = p.getOrDefault("product_name", "");
		if (!uploads.containsKey("image") && name.isEmpty()) return error("A photo or a product name is required.");
		Instant at = Instant.now().truncatedTo(ChronoUnit.SECONDS);
		try {
			at = LocalDateTime.parse(p.get("datetime"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).toInstant(ZoneOffset.UTC);
		} catch (RuntimeException e) {
			// no or unreadable datetime: the meal is logged now
		}
		int id = nextId++;
		JSONObject hit = new JSONObject().put("id", id).put("user_id", user.getInt("id")).put("product_name", name)
				.put("nutrition_id", p.getOrDefault("nutrition_id", "")).put("status", name.isEmpty() ? "Assignable" : "Completed")
				.put("number_of_calories", Double.parseDouble(p.getOrDefault("number_of_calories", "0")))
				.put("image_url", uploads.containsKey("image") ? save("hits/" + id, p.get("image"), uploads.get("image")) : "")
				.put("created_at", at.toString()).put("date", at.atZone(ZoneId.of("Europe/London")).toLocalDate().toString());
		hits.put(id, hit);
		return ok("Meal saved", hit);
	}

	private JSONObject search(Map<String, String> p) throws JSONException {
		String term = p.getOrDefault("term", "").trim().toLowerCase();
		if (term.isEmpty()) return error("A search term is required.");
		JSONArray found = new JSONArray();
		for (int i = 0; i < foods.length(); i++) {
			JSONObject item = foods.getJSONObject(i);
			String text = (item.optString("item_name") + " " + item.optString("brand_name") + " " + item.optString("item_description")).toLowerCase();
			if (Arrays.stream(term.split("\\s+")).allMatch(text::contains)) found.put(new JSONObject().put("_id", item.get("item_id")).put("fields", item));
		}
		JSONArray page = new JSONArray();
		for (int i = Math.max(0, Integer.parseInt(p.getOrDefault("from", "0"))); i < Math.min(found.length(), Integer.parseInt(p.getOrDefault("to", "20"))); i++) {
			page.put(found.get(i));
		}
		return new JSONObject().put("total_hits", found.length()).put("hits", page);
	}

	private JSONObject item(Map<String, String> p) throws JSONException {
		for (int i = 0; i < foods.length(); i++) {
			JSONObject item = foods.getJSONObject(i);
			if (item.optString("upc").equals(p.get("upc")) || item.optString("item_id").equals(p.get("id"))) return item;
		}
		return null;
	}

	private String apply(JSONObject user, Map<String, String> p) throws JSONException {
		for (String key : PROFILE) {
			String value = p.get(key);
			if (value == null) continue;
			try {
				boolean number = key.equals("height") || key.equals("weight") || key.equals("age") || key.equals("points");
				user.put(key, !number ? value : key.equals("height") || key.equals("weight") ? Double.parseDouble(value) : (Object) (int) Double.parseDouble(value));
			} catch (NumberFormatException e) {
				return "The " + key + " is not a number.";
			}
		}
		return null;
	}

	private JSONObject signedIn(JSONObject answer, JSONObject user) throws JSONException {
		String token = UUID.randomUUID().toString();
		tokens.put(token, user);
		return answer.put("api_token", token);
	}

	private String save(String name, String fileName, byte[] bytes) throws IOException {
		String rel = name + (fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".png");
		Files.createDirectories(files.resolve(rel).getParent());
		Files.write(files.resolve(rel), bytes);
		return "/files/" + rel;
	}

	/**
	 * A firmware image as the OAD transfer reads it: a 16-byte prefix, then the image of this many 16-byte blocks
	 * (version at 4-5, length in 4-byte words at 6-7), AES-CBC with a zero key.
	 */
	public static byte[] oadImage(int blocks, int version) throws Exception {
		byte[] plain = new byte[16 + 16 * blocks];
		new Random(blocks).nextBytes(plain);
		plain[20] = (byte) version;
		plain[21] = 0;
		plain[22] = (byte) (4 * blocks);
		plain[23] = (byte) (4 * blocks >> 8);
		Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(new byte[16]));
		return aes.doFinal(plain);
	}

	private static JSONObject ok(String message, Object data) throws JSONException {
		return new JSONObject().put("status", "OK").put("message", message).put("data", data == null ? JSONObject.NULL : data);
	}

	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("status", "error").put("message", message).put("data", new JSONArray().put(message));
	}

	private static Map<String, String> query(String q) {
		Map<String, String> map = new HashMap<>();
		if (q != null) for (String pair : q.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	/** Splits a multipart/form-data body: text parts become parameters, file parts uploads (their file name kept as the parameter). */
	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> uploads) {
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
		while (at >= -2 && at + delimiter.length + 2 <= body.length && body[at + delimiter.length] != '-') {
			int start = at + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0) return;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
			Matcher name = NAME.matcher(head);
			Matcher file = FILENAME.matcher(head);
			boolean isFile = file.find();
			if (name.find()) {
				if (isFile) uploads.put(name.group(1), content);
				p.put(name.group(1), isFile ? file.group(1) : new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", body.length > 0 && body[0] == '{' ? "application/json; charset=utf-8" : "application/octet-stream");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
