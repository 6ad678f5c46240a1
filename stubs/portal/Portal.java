/*
 * The placement portal stand-in. The real portal can't be had, so this small HTTPS server answers
 * the app on 127.0.0.1:443 for www.placement.example, www.portal.example and www.jobportal.example
 * (stubs/hosts points those names here). Its data is stubs/portal.json; the applications and
 * referrals live in memory from there, and every answer is computed from the request and that
 * state. Its payment page is a billing stand-in: no payment is ever recorded, so a paid
 * opportunity keeps answering "Subscribe".
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Portal implements HttpHandler {

	private static final String APPLIED = "You have applied successfully";
	private static HttpsServer server;
	private static JSONObject data;
	private static JSONArray applications;
	private static JSONArray referrals;

	/** Loads portal.json afresh as the state, and starts the server unless it runs already. */
	public static synchronized void start() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/portal.json")), StandardCharsets.UTF_8));
		applications = data.getJSONArray("applications");
		referrals = new JSONArray();
		if (server != null) {
			return;
		}
		char[] password = System.getProperty("portal.password").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("portal.keystore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", new Portal());
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Stops the server, so that the app gets no reply. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The schedule id ("" but for CET) of a student's application, or null when there is none. */
	public static synchronized String applied(String email, String opp) throws JSONException {
		int index = application(email, opp, null);
		return index < 0 ? null : applications.getJSONObject(index).getString("cet_sid");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> in = form(exchange.getRequestURI().getRawQuery());
		in.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String path = exchange.getRequestURI().getPath();
		try {
			synchronized (Portal.class) {
				answer(exchange, path.substring(path.lastIndexOf('/') + 1), in);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			exchange.close();
		}
	}

	private static void answer(HttpExchange exchange, String page, Map<String, String> in)
			throws IOException, JSONException {
		JSONObject student = find("students", "email", in.getOrDefault("no", in.get("s_email")));
		switch (page) {
		case "login.php":
			student = find("students", "email", in.get("email"));
			if (student == null || !student.getString("password").equals(in.get("password"))) {
				json(exchange, 200, "Invalid email or password");
			} else {
				json(exchange, 200, new JSONArray().put(new JSONObject().put("email", student.get("email"))
						.put("name", student.get("name")).put("pimage", student.get("pimage"))));
			}
			break;
		case "opportunity.php":
			boolean cet = "Yes".equals(in.get("check_cet"));
			JSONArray rows = new JSONArray();
			for (JSONObject opp : list("opportunities")) {
				if (opp.getString("opptype").equals("CET") == cet) {
					rows.put(row(opp, in.get("no")));
				}
			}
			json(exchange, 200, rows);
			break;
		case "mda.php":
			JSONObject opp = find("opportunities", "ID", in.get("no"));
			JSONArray details = new JSONArray();
			if (opp != null) {
				JSONObject d = new JSONObject().put("pname", opp.get("companyname"));
				for (String key : new String[] { "oname", "ten", "twe", "gender", "hisar", "od", "office", "ug", "dip", "round" }) {
					d.put(key, opp.get(key));
				}
				details.put(d.put("ScheduleDate", schedules(opp, "date")).put("ScheduleID", schedules(opp, "id")));
			}
			json(exchange, 200, details);
			break;
		case "samo.php":
			json(exchange, 200, apply(in.get("no"), find("opportunities", "ID", in.get("opp")), in.get("stat"),
					in.getOrDefault("cet_sid", "")));
			break;
		case "assessment.php":
			JSONObject test = find("tests", "opp", in.get("oppid"));
			if (test == null) {
				json(exchange, 200, "No online test is mapped to this opportunity");
			} else {
				json(exchange, 200, new JSONArray().put(test));
			}
			break;
		case "payment.php":
			html(exchange, "<h3>Subscription</h3><p>" + (student == null ? "" : student.getString("name"))
					+ ", a subscription lets you apply for paid " + in.get("type") + " opportunities.</p><p>Fee: Rs. "
					+ data.getString("subscription_fee") + "</p><p><strong>Status: unpaid</strong></p>"
					+ "<p>Online payment is not available: no payment is recorded.</p>");
			break;
		case "lhall.php":
			List<JSONObject> fairs = hallTickets(student);
			JSONObject flags = new JSONObject().put("count", fairs.isEmpty() ? "nodata" : String.valueOf(fairs.size()));
			if (!fairs.isEmpty()) {
				flags.put("id", student.get("id")).put("jname", new JSONArray()).put("jid", new JSONArray());
				for (JSONObject fair : fairs) {
					flags.getJSONArray("jname").put(fair.get("jname"));
					flags.getJSONArray("jid").put(fair.get("jid"));
				}
			}
			json(exchange, 200, new JSONArray().put(flags));
			break;
		case "hallticket.php":
			for (JSONObject fair : hallTickets(student)) {
				if (fair.getString("jid").equals(in.get("flagid"))) {
					exchange.getResponseHeaders().add("Content-Disposition",
							"attachment; filename=\"" + student.get("id") + "-" + fair.get("jname") + ".pdf\"");
					send(exchange, 200, "application/pdf", pdf("Hall ticket", "Name: " + student.get("name"),
							"Student id: " + student.get("id"), "Job fair: " + fair.get("jname"),
							"Venue: " + fair.get("venue"), "Date: " + fair.get("date")));
					return;
				}
			}
			json(exchange, 404, "No hall ticket is published for this flag");
			break;
		case "result.php":
			json(exchange, 200, results(in.get("no")));
			break;
		case "refer_friend.php":
			String email = in.get("s_email");
			if (in.containsKey("friend_email")) {
				referrals.put(new JSONObject().put("email", email).put("friend_name", in.get("friend_name"))
						.put("friend_email", in.get("friend_email")));
				html(exchange, "<p>Your referral of " + in.get("friend_name") + " is sent.</p>"
						+ "<script>Android.showToast(" + JSONObject.quote(email) + ");</script>");
			} else {
				html(exchange, "<h3>Refer a friend</h3><form method=\"post\" action=\"refer_friend.php\">"
						+ "<input type=\"hidden\" name=\"s_email\" value=\"" + email + "\">"
						+ "<p>Friend's name <input name=\"friend_name\"></p><p>Friend's email <input name=\"friend_email\"></p>"
						+ "<input type=\"submit\" value=\"Refer\"></form>");
			}
			break;
		default:
			if (page.endsWith(".png")) {
				send(exchange, 200, "image/png", image(page));
			} else {
				json(exchange, 404, "Not found");
			}
		}
	}

	/** One row of the opportunity list, as the student sees it. */
	private static JSONObject row(JSONObject opp, String email) throws JSONException {
		JSONObject row = new JSONObject();
		for (String key : new String[] { "ID", "companyname", "oname", "fname", "ima", "opptype", "JobFairdate", "oppstatus", "opppayment" }) {
			row.put(key, opp.get(key));
		}
		boolean cet = opp.getString("opptype").equals("CET");
		row.put("ScheduleDate", schedules(opp, "date"));
		row.put("location", cet ? schedules(opp, "location") : opp.getString("location"));
		String status = "apply";
		if (opp.getJSONArray("called").toString().contains(JSONObject.quote(email))) {
			status = "call";
		} else if (application(email, opp.getString("ID"), null) >= 0) {
			status = "applied";
		}
		row.put("status", status);
		row.put("TestStatus", find("tests", "opp", opp.getString("ID")) == null ? "Disabled" : "Enabled");
		int openCet = 0;
		for (JSONObject other : list("opportunities")) {
			if (other.getString("opptype").equals("CET") && other.getString("oppstatus").equals("Open")) {
				openCet++;
			}
		}
		return row.put("checkcetcount", String.valueOf(openCet));
	}

	/** Applies (stat "apply") or unapplies a student; the answer's message. */
	private static String apply(String email, JSONObject opp, String stat, String scheduleId) throws JSONException {
		if (opp == null) {
			return "No such opportunity";
		}
		String id = opp.getString("ID");
		if ("apply".equals(stat)) {
			if (!opp.getString("opppayment").equals("Allow")) {
				return "Subscribe";
			}
			if (application(email, id, null) < 0) {
				applications.put(new JSONObject().put("email", email).put("opp", id).put("cet_sid", scheduleId));
			}
			return APPLIED;
		}
		int index = application(email, id, scheduleId);
		if (index < 0) {
			return "No application was found to unapply";
		}
		applications.remove(index);
		return "You have unapplied successfully";
	}

	/** The index of a student's application, with that schedule unless it is null; else -1. */
	private static int application(String email, String opp, String scheduleId) throws JSONException {
		for (int i = 0; i < applications.length(); i++) {
			JSONObject a = applications.getJSONObject(i);
			if (a.getString("email").equals(email) && a.getString("opp").equals(opp)
					&& (scheduleId == null || a.getString("cet_sid").equals(scheduleId))) {
				return i;
			}
		}
		return -1;
	}

	/** The published job fairs for which the student applied to one of the opportunities. */
	private static List<JSONObject> hallTickets(JSONObject student) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject fair : list("fairs")) {
			JSONArray opps = fair.getJSONArray("opps");
			for (int i = 0; student != null && fair.getBoolean("published") && i < opps.length(); i++) {
				if (application(student.getString("email"), opps.getString(i), null) >= 0) {
					found.add(fair);
					break;
				}
			}
		}
		return found;
	}

	private static JSONArray results(String email) throws JSONException {
		JSONArray entries = new JSONArray();
		for (JSONObject result : list("results")) {
			if (result.getString("email").equals(email)) {
				JSONObject opp = find("opportunities", "ID", result.getString("oppid"));
				JSONObject fair = null;
				for (JSONObject f : list("fairs")) {
					if (f.getJSONArray("opps").toString().contains(JSONObject.quote(result.getString("oppid")))) {
						fair = f;
					}
				}
				int round = Integer.parseInt(result.getString("croundno"));
				entries.put(new JSONObject().put("JobFairdate", opp.get("JobFairdate")).put("companyname", opp.get("companyname"))
						.put("status", result.get("status")).put("cround", opp.getJSONArray("round").getString(round - 1))
						.put("oppid", result.get("oppid")).put("jfname", fair == null ? opp.get("oname") : fair.get("jname"))
						.put("croundno", result.get("croundno")).put("tround", opp.get("round"))
						.put("round_result", result.get("round_result")));
			}
		}
		if (entries.length() == 0) {
			entries.put(new JSONObject().put("JobFairdate", "").put("companyname", "nodata").put("status", "")
					.put("cround", "").put("oppid", "").put("jfname", "").put("croundno", "0"));
		}
		return entries;
	}

	/** The "~"-joined field of a CET opportunity's schedules; empty for the others. */
	private static String schedules(JSONObject opp, String field) throws JSONException {
		JSONArray schedules = opp.optJSONArray("schedules");
		StringBuilder joined = new StringBuilder();
		for (int i = 0; schedules != null && i < schedules.length(); i++) {
			joined.append(i == 0 ? "" : "~").append(schedules.getJSONObject(i).getString(field));
		}
		return joined.toString();
	}

	private static List<JSONObject> list(String name) throws JSONException {
		JSONArray array = data.getJSONArray(name);
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			items.add(array.getJSONObject(i));
		}
		return items;
	}

	private static JSONObject find(String name, String key, String value) throws JSONException {
		for (JSONObject item : list(name)) {
			if (item.getString(key).equals(value)) {
				return item;
			}
		}
		return null;
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
			int eq = pair.indexOf('=');
			fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	/** Answers {"message": message}, as the app's parsers read it. */
	private static void json(HttpExchange exchange, int code, Object message) throws IOException, JSONException {
		send(exchange, code, "application/json", new JSONObject().put("message", message).toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void html(HttpExchange exchange, String body) throws IOException {
		send(exchange, 200, "text/html; charset=utf-8",
				("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
	}

	/** A hall ticket: one page with a line of text each. */
	private static byte[] pdf(String... lines) throws IOException {
		try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			PDPage page = new PDPage();
			document.addPage(page);
			try (PDPageContentStream text = new PDPageContentStream(document, page)) {
				text.beginText();
				text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
				text.setLeading(22);
				text.newLineAtOffset(72, 720);
				for (String line : lines) {
					text.showText(line);
					text.newLine();
				}
				text.endText();
			}
			document.save(out);
			return out.toByteArray();
		}
	}

	/** A picture for an image name: a square in a colour of its own. */
	private static byte[] image(String name) throws IOException {
		BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				picture.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", out);
		return out.toByteArray();
	}
}
