// Stand-in for the app's own server (app.seldevik.example) and the tongue-diagnosis partner service
// (partner.example), which can't be had here. HTTP, routing and small helpers; the state is in Store.
// Clients reach it through the JVM proxy settings (http.proxyHost/http.proxyPort), so request URIs
// arrive absolute: only the path and the query are used.
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
	static final String HOST = "http://app.seldevik.example";
	private final HttpServer server;
	private final Store store;

	private StandInServer(HttpServer server) throws IOException {
		this.server = server;
		store = new Store(StandInServer.class.getResourceAsStream("seed.txt").readAllBytes());
		server.createContext("/", this::handle);
		server.start();
	}

	public static StandInServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		return new StandInServer(HttpServer.create(new InetSocketAddress(port), 0));
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).port());
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Object r;
		try {
			Map<String, String> p = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes(), file = null;
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/"))
				file = multipart(new String(body, ISO_8859_1), type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p);
			else if (body.length > 0)
				form(new String(body, UTF_8), p);
			r = store.handle(path, p, file); // no executor is set: one thread handles every request
		} catch (Exception e) {
			r = obj("status", "error", "msg", String.valueOf(e.getMessage()));
		}
		byte[] b;
		String type = "application/json; charset=utf-8";
		if (r instanceof byte[]) {
			b = (byte[]) r;
			type = URLConnection.guessContentTypeFromName(path);
			type = type != null ? type : "image/png";
		} else if (r instanceof String) {
			b = ((String) r).getBytes(UTF_8);
			type = "text/html; charset=utf-8";
		} else if (r == null) {
			b = "not found".getBytes(UTF_8);
			type = "text/plain; charset=utf-8";
		} else
			b = json(r).getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(r == null ? 404 : 200, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	// application/x-www-form-urlencoded pairs, UTF-8, '+' = space; a value with a stray '%' is kept raw
	private static void form(String s, Map<String, String> p) {
		if (s != null)
			for (String kv : s.split("&")) {
				int e = kv.indexOf('=');
				if (e > 0)
					try {
						p.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), UTF_8));
					} catch (IllegalArgumentException x) {
						p.put(kv.substring(0, e), kv.substring(e + 1));
					}
			}
	}

	// the first file part of a multipart body (name in p "_filename"); plain fields go to p
	private static byte[] multipart(String body, String boundary, Map<String, String> p) {
		String bd = "\r\n--" + boundary;
		byte[] file = null;
		for (int i = body.indexOf(bd.substring(2)); i >= 0; ) {
			int hs = i + bd.length(), he = body.indexOf("\r\n\r\n", hs), next = he < 0 ? -1 : body.indexOf(bd, he + 4);
			if (next < 0)
				break;
			String head = body.substring(hs, he), data = body.substring(he + 4, next);
			Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head), n = Pattern.compile(" name=\"([^\"]*)\"").matcher(head);
			if (fn.find() && file == null) {
				p.put("_filename", new String(fn.group(1).getBytes(ISO_8859_1), UTF_8).replaceAll(".*[/\\\\]", ""));
				file = data.getBytes(ISO_8859_1);
			} else if (n.find())
				p.put(n.group(1), new String(data.getBytes(ISO_8859_1), UTF_8));
			i = next + 2;
		}
		return file;
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return m;
	}

	// strict JSON; map keys starting with '_' are server-side only and left out
	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				if (!((String) e.getKey()).startsWith("_"))
					b.append(b.length() == 0 ? "" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return "{" + b + "}";
		}
		if (o instanceof List) {
			for (Object x : (List<?>) o)
				b.append(b.length() == 0 ? "" : ",").append(json(x));
			return "[" + b + "]";
		}
		if (o instanceof Number || o instanceof Boolean)
			return o.toString();
		for (char c : String.valueOf(o == null ? "" : o).toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return "\"" + b + "\"";
	}

	static String h(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ h(title) + "</title></head><body><h2>" + h(title) + "</h2>" + body + "</body></html>";
	}

	// a small solid-colour PNG, the colour taken from the path
	static byte[] png(String path) throws IOException {
		BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = im.getGraphics();
		g.setColor(new Color(path.hashCode() | 0x404040));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		return png(im);
	}

	// a PNG of a QR code holding the text
	static byte[] qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256);
		BufferedImage im = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++)
			for (int y = 0; y < m.getHeight(); y++)
				im.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
		return png(im);
	}

	static byte[] png(BufferedImage im) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(im, "png", o);
		return o.toByteArray();
	}
}
