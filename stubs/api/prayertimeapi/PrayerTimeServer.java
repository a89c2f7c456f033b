// A working replacement for the prayer-time web API that the app reads, for the tests and the
// start example: GET /islamic-get-prayer-time.php?lat=..&lng=..&yy=..&mm=..&gmt=.. answers every
// day of that month, computed with the adhan library (Karachi method), as XML. It is reached as
// the JVM's http proxy, so the app's URL stays as written.
package prayertimeapi;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public final class PrayerTimeServer {
	private static final String[] NAMES = { "fajr", "sunrise", "zuhr", "asr", "maghrib", "isha" };

	private PrayerTimeServer() {
	}

	/** Starts the server on loopback and makes it this JVM's http proxy. */
	public static HttpServer startAsProxy() throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/islamic-get-prayer-time.php", PrayerTimeServer::answer);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		String xml;
		int status = 200;
		try {
			xml = month(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng")),
					Integer.parseInt(query.get("yy")), Integer.parseInt(query.get("mm")),
					Double.parseDouble(query.getOrDefault("gmt", "0")));
		} catch (RuntimeException e) {
			status = 400;
			xml = "<error>lat, lng, yy and mm must be numbers</error>";
		}
		byte[] body = xml.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String month(double lat, double lng, int yy, int mm, double gmt) {
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
		hhmm.setTimeZone(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) Math.round(gmt * 3600))));
		Coordinates place = new Coordinates(lat, lng);
		CalculationParameters karachi = CalculationMethod.KARACHI.getParameters();
		StringBuilder xml = new StringBuilder("<prayer_times>");
		for (int d = 1; d <= YearMonth.of(yy, mm).lengthOfMonth(); d++) {
			PrayerTimes t = new PrayerTimes(place, new DateComponents(yy, mm, d), karachi);
			Date[] times = { t.fajr, t.sunrise, t.dhuhr, t.asr, t.maghrib, t.isha };
			xml.append("<d-").append(d).append('>');
			for (int i = 0; i < NAMES.length; i++)
				xml.append('<').append(NAMES[i]).append('>').append(hhmm.format(times[i]))
						.append("</").append(NAMES[i]).append('>');
			xml.append("</d-").append(d).append('>');
		}
		return xml.append("</prayer_times>").toString();
	}
}
