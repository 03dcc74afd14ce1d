package stubs.server;

import static org.junit.Assert.*;

import com.wellalin.bleapp.config.GlobalValue;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class BackendServerTest {
	private static final byte[] IMAGE = {(byte) 0xFF, (byte) 0xD8, 13, 10, 45, 45, 1, 2};

	@BeforeClass public static void up() throws Exception { BackendServer.start(); }
	@AfterClass public static void down() { BackendServer.current.stop(); }

	@Test public void urlTemplatesAsCallersFillThem() {
		String h = GlobalValue.HOST;
		assertEquals(h + "/api/hits/7?api_token=tk", String.format(GlobalValue.URL_DELETE_MEAL(), 7, "tk"));
		assertEquals(h + "/api/hits/7/report", String.format(GlobalValue.URL_REPORT_MEAL(), 7));
		assertEquals(h + "/food/search?term=apple&from=20&to=40", String.format(GlobalValue.URL_NUTRITIONIX_SEARCH(), "apple", 20, 40));
		assertEquals(h + "/food/item?upc=0042", String.format(GlobalValue.URL_NUTRITIONIX_ITEM(), "0042"));
		assertEquals(h + "/food/item?id=f1", String.format(GlobalValue.URL_NUTRITIONIX_ITEM1(), "f1"));
	}

	@Test public void accountsRefuseMistakes() throws Exception {
		String form = "first_name=Ann&password=pw1&gender=female&height=65.0&weight=130.0&age=30&email=ann@example.com";
		assertEquals("OK", post(GlobalValue.URL_REGISTER(), form).getString("status"));
		assertNotEquals("OK", post(GlobalValue.URL_REGISTER(), form).getString("status"));
		assertNotEquals("OK", post(GlobalValue.URL_LOGIN(), "email=ann@example.com&password=pw2").getString("status"));
		JSONObject in = post(GlobalValue.URL_LOGIN(), "email=ann@example.com&password=pw1");
		assertEquals(65.0, in.getJSONObject("data").getDouble("height"), 0);
		String token = in.getString("api_token");
		String image = multipart(GlobalValue.URL_UPDATE_PROFILE(), "profile_image", "api_token", token).getJSONObject("data").getString("profile_image_url");
		assertArrayEquals(IMAGE, fetch("GET", GlobalValue.HOST + image, null, null));
		assertNotEquals("OK", post(GlobalValue.URL_UPDATE_PROFILE(), "api_token=bad&first_name=Bo").getString("status"));
		assertEquals("OK", post(GlobalValue.URL_RESET_PASSWORD(), "email=ann@example.com").getString("status"));
		String password = BackendServer.current.outbox.get("ann@example.com");
		assertEquals("OK", post(GlobalValue.URL_LOGIN(), "email=ann@example.com&password=" + password).getString("status"));
	}

	@Test public void mealsFromFormAndPhotoCompletedByPush() throws Exception {
		String token = post(GlobalValue.URL_REGISTER(), "email=bo@example.com&password=p").getString("api_token");
		post(GlobalValue.URL_CREATE_HIT_NUTRITION(), "api_token=" + token + "&product_name=Apple&number_of_calories=95.0&nutrition_id=f001&datetime=2026-03-05+09:15:00");
		JSONArray day = list(token, "2026-3-5");
		assertEquals("2026-03-05T09:15:00Z", day.getJSONObject(0).getString("created_at"));
		int id = multipart(GlobalValue.URL_CREATE_HIT(), "image", "api_token", token).getJSONObject("data").getInt("id");
		String today = LocalDate.now(ZoneId.of("Europe/London")).toString();
		assertEquals("Assignable", list(token, today).getJSONObject(0).getString("status"));
		Map<String, String> push = BackendServer.current.completeHit(id, "Salad", 250);
		assertEquals(String.valueOf(id), push.get("hit_id"));
		assertEquals("Completed", list(token, today).getJSONObject(0).getString("status"));
		assertNotEquals("OK", delete(String.format(GlobalValue.URL_DELETE_MEAL(), id, "bad")).getString("status"));
		assertEquals("OK", delete(String.format(GlobalValue.URL_DELETE_MEAL(), id, token)).getString("status"));
		assertEquals(0, list(token, today).length());
	}

	@Test public void foodSearchLookupsAndFirmware() throws Exception {
		JSONArray hits = get(String.format(GlobalValue.URL_NUTRITIONIX_SEARCH(), "apple", 0, 20)).getJSONArray("hits");
		assertEquals("Apple, raw", hits.getJSONObject(0).getJSONObject("fields").getString("item_name"));
		assertEquals(2, get(String.format(GlobalValue.URL_NUTRITIONIX_SEARCH(), "apple", 20, 40)).getJSONArray("hits").length());
		assertFalse(get(String.format(GlobalValue.URL_NUTRITIONIX_SEARCH(), "", 0, 20)).has("hits"));
		assertEquals("Banana, raw", get(String.format(GlobalValue.URL_NUTRITIONIX_ITEM(), "0000000000035")).getString("item_name"));
		assertNull(fetch("GET", String.format(GlobalValue.URL_NUTRITIONIX_ITEM1(), "nope"), null, null));
		JSONObject fw = get(GlobalValue.URL_FIRMWARE() + "?device=Stride").getJSONArray("data").getJSONObject(0);
		assertTrue(new String(fetch("GET", GlobalValue.HOST + fw.getString("file_url"), null, null)).startsWith(":04"));
		assertNotEquals("OK", get(GlobalValue.URL_FIRMWARE() + "?device=Watch").getString("status"));
	}

	private static JSONArray list(String token, String day) throws Exception {
		return get(GlobalValue.URL_GET_HITS_LIST() + "?api_token=" + token + "&startdate=" + day + "&enddate=" + day).getJSONArray("data");
	}

	private static JSONObject get(String url) throws Exception { return json(fetch("GET", url, null, null)); }
	private static JSONObject delete(String url) throws Exception { return json(fetch("DELETE", url, null, null)); }
	private static JSONObject post(String url, String form) throws Exception {
		return json(fetch("POST", url, "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8)));
	}

	private static JSONObject multipart(String url, String filePart, String key, String value) throws Exception {
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		entity.addPart(filePart, new ByteArrayBody(IMAGE, "image/png", "photo.jpg"));
		entity.addPart(key, new StringBody(value));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		entity.writeTo(out);
		return json(fetch("POST", url, entity.getContentType().getValue(), out.toByteArray()));
	}

	private static JSONObject json(byte[] body) throws Exception { return new JSONObject(new String(body, StandardCharsets.UTF_8)); }

	/** The body of an HTTP 200 answer, else null (as AQuery gives it). */
	private static byte[] fetch(String method, String url, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			c.getOutputStream().write(body);
		}
		return c.getResponseCode() == 200 ? c.getInputStream().readAllBytes() : null;
	}
}
