/*
 * Stand-in for the app's two servers: the content server (content packages and update checks) and the
 * discount server (cards, regions, cities, packs, categories, suppliers, dealers, pack images, push
 * channels with register/unregister, RSS feeds). Neither real server can be had here; this one serves
 * the sample data in stubs/data/ (next to this file's folder) so the app can run against this machine.
 *
 * Run: java stubs/server/StubServer.java [port]   (default port 18093, bound to 127.0.0.1; Java 17, JDK only)
 * The data folder can be given with -Dstubs.data=<dir>.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

	// JSON field names of the app's model classes (Gson maps the Java field names)
	static final String F_ID = "id";
	static final String F_DISCOUNTS = "discounts";       // Supplier
	static final String F_DISCOUNT_CARD = "discountCardId"; // Discount
	static final String F_VALUES = "discountValues";     // Discount
	static final String F_VALUE_PACK = "discountPackId"; // DiscountValue

	static Path data;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18093;
		data = dataDir();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StubServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		System.out.println("StubServer on http://127.0.0.1:" + port + "/ serving " + data);
	}

	/** stubs/data beside the folder of this source file (found in the command line), else ./stubs/data. */
	static Path dataDir() {
		String prop = System.getProperty("stubs.data");
		if (prop != null) {
			return Paths.get(prop).toAbsolutePath();
		}
		String[] cmd = ProcessHandle.current().info().arguments().orElse(new String[0]);
		for (String a : cmd) {
			if (a.endsWith("StubServer.java")) {
				Path p = Paths.get(a).toAbsolutePath().getParent().getParent().resolve("data");
				if (Files.isDirectory(p)) {
					return p.normalize();
				}
			}
		}
		return Paths.get("stubs", "data").toAbsolutePath();
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
			String[] p = path.split("/");
			if (path.equals("content/package")) {
				byte[] zip = contentPackage(q.get("project"));
				send(ex, zip == null ? 404 : 200, "application/zip", zip);
			} else if (path.equals("content/update")) {
				sendText(ex, "application/json; charset=utf-8", contentUpdate(q.get("project"), q.get("version")));
			} else if (p.length == 3 && p[0].equals("discount") && p[1].equals("images")) {
				sendFile(ex, data.resolve("discount/images"), p[2]);
			} else if (p.length == 2 && p[0].equals("discount")) {
				String json = discount(p[1], q);
				if (json == null) {
					send(ex, 404, "text/plain", null);
				} else {
					sendText(ex, "application/json; charset=utf-8", json);
				}
			} else if (path.equals("push/channels")) {
				sendFile(ex, data.resolve("push"), "channels.xml");
			} else if (path.equals("push/register") || path.equals("push/unregister")) {
				boolean known = channelIds().contains(q.getOrDefault("channel", ""));
				sendText(ex, "text/plain; charset=utf-8", known ? "1" : "0");
			} else if (p.length == 2 && p[0].equals("rss") && p[1].endsWith(".xml")) {
				sendFile(ex, data.resolve("rss"), p[1]);
			} else {
				send(ex, 404, "text/plain", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", null);
		}
	}

	// ---- content server

	/**
	 * The project's package: data.sql and files/ of stubs/data/content/<project>/, zipped on the fly.
	 * Its project row carries the version that the update check announces.
	 */
	static byte[] contentPackage(String project) throws IOException {
		Path dir = projectDir(project);
		if (dir == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("data.sql"));
			zip.write(Files.readAllBytes(dir.resolve("data.sql")));
			zip.write(("\nUPDATE project SET version = " + serverVersion(dir) + " WHERE id = " + project + ";\n")
					.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			Path files = dir.resolve("files");
			if (Files.isDirectory(files)) {
				List<Path> list;
				try (Stream<Path> s = Files.walk(files)) {
					list = s.filter(Files::isRegularFile).sorted().toList();
				}
				for (Path f : list) {
					zip.putNextEntry(new ZipEntry("files/" + files.relativize(f).toString().replace('\\', '/')));
					zip.write(Files.readAllBytes(f));
					zip.closeEntry();
				}
			}
		}
		return bytes.toByteArray();
	}

	static String contentUpdate(String project, String version) throws IOException {
		Path dir = projectDir(project);
		if (dir == null) {
			return null;
		}
		int serverVersion = serverVersion(dir);
		int installed = 0;
		try {
			installed = Integer.parseInt(version);
		} catch (Exception e) {
			// no or bad version: anything on the server is newer
		}
		Path msg = dir.resolve("update_messages.json");
		String messages = Files.exists(msg) ? Files.readString(msg).trim() : "{}";
		return "{\"projectId\":" + Integer.parseInt(project) + ",\"version\":" + serverVersion
				+ ",\"size\":" + contentPackage(project).length + ",\"updateable\":" + (serverVersion > installed)
				+ ",\"updateMessages\":" + messages + "}";
	}

	static int serverVersion(Path dir) throws IOException {
		return Integer.parseInt(Files.readString(dir.resolve("version")).trim());
	}

	static Path projectDir(String project) {
		if (project == null || !project.matches("\\d+")) {
			return null;
		}
		Path dir = data.resolve("content").resolve(project);
		return Files.isRegularFile(dir.resolve("data.sql")) ? dir : null;
	}

	// ---- discount server

	/** A JSON array from stubs/data/discount/<name>.json, filtered by the groups (card ids) asked for. */
	@SuppressWarnings("unchecked")
	static String discount(String name, Map<String, String> q) throws IOException {
		if (!name.matches("[a-z]+") || !Files.exists(data.resolve("discount/" + name + ".json"))) {
			return null;
		}
		List<Object> items = (List<Object>) new Json(Files.readString(data.resolve("discount/" + name + ".json"))).value();
		Set<String> groups = q.containsKey("groups") ? new HashSet<>(List.of(q.get("groups").split(","))) : null;
		List<Object> out = new ArrayList<>();
		for (Object o : items) {
			Map<String, Object> m = (Map<String, Object>) o;
			if (name.equals("cards") && groups != null) {
				if (!groups.contains(str(m.get(F_ID)))) {
					continue;
				}
			} else if (name.equals("suppliers") && groups != null) {
				// keep only the discounts of the cards asked for, and the suppliers having any
				List<Object> kept = new ArrayList<>();
				for (Object d : (List<Object>) m.getOrDefault(F_DISCOUNTS, List.of())) {
					if (groups.contains(str(((Map<String, Object>) d).get(F_DISCOUNT_CARD)))) {
						kept.add(d);
					}
				}
				if (kept.isEmpty()) {
					continue;
				}
				m.put(F_DISCOUNTS, kept);
			} else if (name.equals("packs") && groups != null) {
				if (!packsOfCards(groups).contains(str(m.get(F_ID)))) {
					continue;
				}
			}
			out.add(m);
		}
		return Json.write(out);
	}

	/** Ids of the packs that the discount values of the given cards' discounts refer to. */
	@SuppressWarnings("unchecked")
	static Set<String> packsOfCards(Set<String> cards) throws IOException {
		Set<String> packs = new HashSet<>();
		for (Object s : (List<Object>) new Json(Files.readString(data.resolve("discount/suppliers.json"))).value()) {
			for (Object d : (List<Object>) ((Map<String, Object>) s).getOrDefault(F_DISCOUNTS, List.of())) {
				Map<String, Object> dm = (Map<String, Object>) d;
				if (cards.contains(str(dm.get(F_DISCOUNT_CARD)))) {
					for (Object v : (List<Object>) dm.getOrDefault(F_VALUES, List.of())) {
						packs.add(str(((Map<String, Object>) v).get(F_VALUE_PACK)));
					}
				}
			}
		}
		return packs;
	}

	// ---- push

	static Set<String> channelIds() throws IOException {
		Set<String> ids = new HashSet<>();
		Matcher m = Pattern.compile("<id>\\s*([^<\\s]+)\\s*</id>").matcher(Files.readString(data.resolve("push/channels.xml")));
		while (m.find()) {
			ids.add(m.group(1));
		}
		return ids;
	}

	// ---- http helpers

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	static void sendFile(HttpExchange ex, Path dir, String name) throws IOException {
		Path f = dir.resolve(name);
		if (name.contains("..") || name.contains("/") || !Files.isRegularFile(f)) {
			send(ex, 404, "text/plain", null);
			return;
		}
		String type = name.endsWith(".xml") ? "text/xml; charset=utf-8" : name.endsWith(".png") ? "image/png"
				: name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f));
	}

	static void sendText(HttpExchange ex, String type, String body) throws IOException {
		send(ex, body == null ? 404 : 200, type, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (body == null) {
			body = (status == 404 ? "not found" : "error").getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static String str(Object o) {
		return o == null ? null : o.toString();
	}

	// ---- a small JSON reader/writer (objects keep their key order, numbers keep their text)

	record Num(String text) {
		public String toString() {
			return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
		}
	}

	static class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			ws();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				ws();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				do {
					ws();
					String k = string();
					ws();
					expect(':');
					m.put(k, value());
					ws();
				} while (s.charAt(i++) == ',');
				if (s.charAt(i - 1) != '}') {
					throw new IllegalArgumentException("bad JSON at " + i);
				}
				return m;
			} else if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				ws();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				do {
					l.add(value());
					ws();
				} while (s.charAt(i++) == ',');
				if (s.charAt(i - 1) != ']') {
					throw new IllegalArgumentException("bad JSON at " + i);
				}
				return l;
			} else if (c == '"') {
				return string();
			} else if (s.startsWith("true", i)) {
				i += 4;
				return Boolean.TRUE;
			} else if (s.startsWith("false", i)) {
				i += 5;
				return Boolean.FALSE;
			} else if (s.startsWith("null", i)) {
				i += 4;
				return null;
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			if (start == i) {
				throw new IllegalArgumentException("bad JSON at " + i);
			}
			return new Num(s.substring(start, i));
		}

		String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			char c;
			while ((c = s.charAt(i++)) != '"') {
				if (c == '\\') {
					c = s.charAt(i++);
					switch (c) {
						case 'n': b.append('\n'); break;
						case 't': b.append('\t'); break;
						case 'r': b.append('\r'); break;
						case 'b': b.append('\b'); break;
						case 'f': b.append('\f'); break;
						case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
						default: b.append(c);
					}
				} else {
					b.append(c);
				}
			}
			return b.toString();
		}

		void expect(char c) {
			if (s.charAt(i++) != c) {
				throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
			}
		}

		void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		@SuppressWarnings("unchecked")
		static String write(Object o) {
			if (o == null || o instanceof Boolean || o instanceof Num) {
				return String.valueOf(o instanceof Num n ? n.text() : o);
			} else if (o instanceof Map) {
				StringBuilder b = new StringBuilder("{");
				for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
					b.append(b.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
				}
				return b.append('}').toString();
			} else if (o instanceof List) {
				StringBuilder b = new StringBuilder("[");
				for (Object e : (List<Object>) o) {
					b.append(b.length() > 1 ? "," : "").append(write(e));
				}
				return b.append(']').toString();
			}
			StringBuilder b = new StringBuilder("\"");
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			return b.append('"').toString();
		}
	}
}
