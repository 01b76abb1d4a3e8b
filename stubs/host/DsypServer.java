/*
 * Answers every request on a loopback HTTP port by parsing the form body and checking the names in
 * FIELDS in order. A missing or empty field gets code 1 naming it; otherwise code 0 with a
 * 12-digit serial number from a shared counter, and isNew 1 only for a u_mobile this instance has
 * not seen.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN for the DSYP server: an HTTP server on loopback. It takes the form-encoded query that
 * DSYPPara posts, checks that each field is there and not empty, and answers
 * {"code":0,"msg":"success","data":"{\"serial_no\":...,\"isNew\":...}"} with a new serial number
 * per request and isNew 1 only the first time a u_mobile is seen; a missing field gets code 1 and
 * a message naming it.
 */
public class DsypServer implements Closeable {
	static final String[] FIELDS = {"apiId", "signature", "u_mobile", "m_mobile", "product_price",
			"product_name", "master_secret", "busi_no", "shop_name"};

	private final HttpServer server;
	private final Set<String> users = new HashSet<>();
	private final AtomicLong serial = new AtomicLong();

	public DsypServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : read(exchange.getRequestBody()).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		JSONObject reply = new JSONObject();
		try {
			String missing = null;
			for (String field : FIELDS) {
				String value = query.get(field);
				if (value == null || value.isEmpty()) {
					missing = field;
					break;
				}
			}
			if (missing != null) {
				reply.put("code", 1).put("msg", "missing field: " + missing);
			} else {
				boolean isNew;
				synchronized (users) {
					isNew = users.add(query.get("u_mobile"));
				}
				JSONObject data = new JSONObject()
						.put("serial_no", String.format("%012d", serial.incrementAndGet()))
						.put("isNew", isNew ? 1 : 0);
				reply.put("code", 0).put("msg", "success").put("data", data.toString());
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		for (int n; (n = in.read(chunk)) > 0; ) {
			buf.write(chunk, 0, n);
		}
		return buf.toString("UTF-8");
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
