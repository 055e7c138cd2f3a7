// Stand-in for the bank's PHP backend, which cannot be had here. It listens on 127.0.0.1:80, reads
// its rows from rows.txt beside it and computes each reply from the request and those rows, in the
// XML that the app's Items/Item and XMLParser read. Reminders and visits are kept by appending them
// to a file. JDK only; run it as: java stubs/backend/BackendStandIn.java [rows file] [kept file]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class BackendStandIn {

	private static final List<String> PREFIXES = List.of("/tarjetasgtc2/", "/cards2/");
	private static final List<Map<String, String>> rows = new ArrayList<>();
	private static Path kept;

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		load(Paths.get(args.length > 0 ? args[0] : "stubs/backend/rows.txt"));
		kept = Paths.get(args.length > 1 ? args[1] : "target/backend-kept.txt");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", BackendStandIn::handle);
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
		System.out.println("backend stand-in listening on http://127.0.0.1:80/");
	}

	/** Lines of "table | name=value | ...". An offer's start_date "M+k-d" becomes day d of the k-th next month. */
	private static void load(Path file) throws IOException {
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			rows.add(parseRow(line));
		}
		for (Map<String, String> row : rows) {
			String start = row.get("start_date");
			if (start != null && start.startsWith("M+")) {
				String[] parts = start.substring(2).split("-");
				YearMonth month = YearMonth.now().plusMonths(Integer.parseInt(parts[0]));
				row.put("start_date", month.atDay(Math.min(Integer.parseInt(parts[1]), month.lengthOfMonth())).toString());
			}
		}
	}

	private static Map<String, String> parseRow(String line) {
		Map<String, String> row = new LinkedHashMap<>();
		String[] parts = line.split(" \\| ");
		row.put("table", parts[0].trim());
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			row.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
		}
		return row;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.matches(".*\\.(png|jpg|jpeg|gif)$")) {
				reply(exchange, 200, "image/png", placeholder(path));
				return;
			}
			if (PREFIXES.stream().noneMatch(path::startsWith)) {
				reply(exchange, 404, "text/plain", "no such service".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> params = new LinkedHashMap<>();
			parseForm(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, params);
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			Charset charset = type.contains("charset=") ? Charset.forName(type.substring(type.indexOf("charset=") + 8).trim())
					: StandardCharsets.ISO_8859_1;
			parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), charset, params);
			String answer = answer(path.substring(path.lastIndexOf('/') + 1), params);
			if (answer == null) {
				reply(exchange, 404, "text/plain", ("unknown request " + params.get("requestID")).getBytes(StandardCharsets.UTF_8));
			} else {
				reply(exchange, 200, answer.startsWith("<") ? "text/xml; charset=UTF-8" : "text/plain; charset=UTF-8",
						answer.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The reply of one service, or null where the service or its requestID is unknown. */
	private static String answer(String service, Map<String, String> p) throws IOException {
		String request = p.getOrDefault("requestID", "");
		switch (service + " " + request) {
		case "resourcesCRUD.php list":
			return items(select("resource", r -> true), "string_id", "value");
		case "categoriesCRUD.php list":
			return items(select("categoria", r -> true), "id", "cat_id", "title", "image", "visible");
		case "beneficiosCRUD.php list": {
			String field = p.getOrDefault("searchfield", "").replace("beneficios.", "");
			String detail = p.get("searchdetail");
			return items(select("beneficio", r -> field.isEmpty() || r.getOrDefault(field, "").equals(detail)),
					"id", "partners_id", "categories_id", "title", "description", "partners_title",
					"categories_title", "partners_image", "type", "push_text");
		}
		case "magicdaysCRUD.php list": {
			LocalDate fecha = date(p.get("fecha"));
			return items(select("oferta", r -> LocalDate.parse(r.get("start_date")).equals(fecha)),
					"id", "partners_id", "partners_shops_id", "description", "partners_shops_title", "partners_title",
					"partners_description", "partners_image", "start_date", "title", "type");
		}
		case "magicdaysCRUD.php listDays":
			return select("oferta", r -> true).stream().map(r -> r.get("start_date"))
					.collect(Collectors.toCollection(TreeSet::new)).stream().collect(Collectors.joining(","));
		case "magicdays_offersCRUD.php list":
			return items(select("oferta", r -> r.get("id").equals(p.get("id"))), "id", "magicdays_description");
		case "partners_shopsCRUD.php list": {
			String shop = p.getOrDefault("partners_shops_id", "-1");
			return items(select("sucursal", r -> r.get("partners_id").equals(p.get("partners_id"))
					&& (shop.equals("-1") || r.get("id").equals(shop))),
					"id", "partners_id", "title", "description", "location_lat", "location_long", "partners_title");
		}
		case "partners_cuotasCRUD.php listCuotasPartners":
			return items(select("cuota", r -> true), "id", "partners_id", "partners_image");
		case "remember_magic_queueCRUD.php save":
		case "remember_queueCRUD.php save":
			if (p.getOrDefault("email", "").isBlank() || date(p.get("fecha")) == null) {
				return "false";
			}
			keep("reminder", p);
			return "true";
		case "geoposition.php save_activity":
			keep("visit", p);
			return "true";
		default:
			return null;
		}
	}

	/** "2026-12-3" and "2026-12-03 08:00:00" both give that day; anything else gives null. */
	private static LocalDate date(String value) {
		if (value == null || !value.matches("\\d{4}-\\d{1,2}-\\d{1,2}( .*)?")) {
			return null;
		}
		String[] parts = value.split("[- ]");
		try {
			return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static List<Map<String, String>> select(String table, Predicate<Map<String, String>> filter) {
		return rows.stream().filter(r -> r.get("table").equals(table) && filter.test(r)).collect(Collectors.toList());
	}

	/** One item per row with the named fields that the row holds; one item with id 0 where none matched. */
	private static String items(List<Map<String, String>> found, String... fields) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items>");
		if (found.isEmpty()) {
			xml.append("<item><id>0</id></item>");
		}
		for (Map<String, String> row : found) {
			xml.append("<item>");
			for (String field : fields) {
				String value = row.get(field);
				if (value != null && !value.isEmpty()) {
					xml.append('<').append(field).append('>').append(escape(value)).append("</").append(field).append('>');
				}
			}
			xml.append("</item>");
		}
		return xml.append("</items>\n").toString();
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static synchronized void keep(String kind, Map<String, String> params) throws IOException {
		StringBuilder line = new StringBuilder(kind);
		params.forEach((name, value) -> line.append(" | ").append(name).append('=').append(value));
		if (kept.getParent() != null) {
			Files.createDirectories(kept.getParent());
		}
		Files.writeString(kept, line.append('\n'), StandardCharsets.UTF_8,
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		System.out.println("kept " + line.toString().trim());
	}

	/** Decodes name=value pairs whose escapes stand for bytes of the given charset. */
	private static void parseForm(String form, Charset charset, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
			}
		}
	}

	/** A plain solid picture whose light colour follows the path, so that different images differ. */
	private static byte[] placeholder(String path) throws IOException {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((Math.floorMod(path.hashCode(), 360)) / 360f, 0.30f, 0.95f);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
