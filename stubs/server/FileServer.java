/*
 * Stand-in for the ISales file service's server (AlneTro_FileService_ServerURL in AlneTro.properties):
 * a small HTTP server on 127.0.0.1 that keeps uploaded files in memory with their appName and expiredTime.
 * POST /upload (multipart: file, appName, expiredTime) answers {"fileUUID":..,"fileName":..};
 * POST /multiUpload (file_0, file_1, .., appName, expiredTime) answers {"files":[{..},..]};
 * GET /download?appName=..&fileUUID=.. answers the bytes (Range honoured), 404 when unknown, of another app or expired.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileServer {
	public static final int PORT = 18080;
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	/** A kept file. */
	public static class StoredFile {
		public final String uuid = UUID.randomUUID().toString();
		public final String name;
		public final String appName;
		public final String expiredTime;
		public final byte[] data;

		StoredFile(String name, String appName, String expiredTime, byte[] data) {
			this.name = name;
			this.appName = appName;
			this.expiredTime = expiredTime;
			this.data = data;
		}
	}

	private static class Part {
		String fileName;
		byte[] data;
	}

	private final Map<String, StoredFile> files = new ConcurrentHashMap<String, StoredFile>();
	private HttpServer server;
	private ExecutorService executor;

	public static void main(String[] args) throws IOException {
		FileServer fileServer = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("FileServer on http://127.0.0.1:" + fileServer.getPort());
	}

	/** A server on 127.0.0.1:port, started. */
	public static FileServer start(int port) throws IOException {
		FileServer fileServer = new FileServer();
		fileServer.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		fileServer.server.createContext("/upload", exchange -> fileServer.upload(exchange, false));
		fileServer.server.createContext("/multiUpload", exchange -> fileServer.upload(exchange, true));
		fileServer.server.createContext("/download", fileServer::download);
		fileServer.executor = Executors.newCachedThreadPool();
		fileServer.server.setExecutor(fileServer.executor);
		fileServer.server.start();
		return fileServer;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public StoredFile get(String fileUUID) {
		return files.get(fileUUID);
	}

	private void upload(HttpExchange exchange, boolean multi) throws IOException {
		Map<String, Part> parts;
		try {
			parts = parts(exchange);
		} catch (IOException e) {
			answer(exchange, 400, e.getMessage());
			return;
		}
		String appName = text(parts.get("appName"));
		String expiredTime = text(parts.get("expiredTime"));
		List<String> kept = new ArrayList<String>();
		for (Map.Entry<String, Part> part : parts.entrySet()) {
			if (part.getValue().fileName != null && (multi ? part.getKey().startsWith("file_") : part.getKey().equals("file"))) {
				StoredFile file = new StoredFile(part.getValue().fileName, appName, expiredTime, part.getValue().data);
				files.put(file.uuid, file);
				kept.add("{\"fileUUID\":" + quote(file.uuid) + ",\"fileName\":" + quote(file.name) + "}");
			}
		}
		if (kept.isEmpty() || (!multi && kept.size() > 1)) {
			answer(exchange, 400, "no file");
		} else {
			answer(exchange, 200, multi ? "{\"files\":[" + String.join(",", kept) + "]}" : kept.get(0));
		}
	}

	private void download(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		StoredFile file = files.get(String.valueOf(query.get("fileUUID")));
		if (file == null || !Objects.equals(file.appName, query.get("appName")) || expired(file)) {
			answer(exchange, 404, "no such file");
			return;
		}
		long length = file.data.length;
		long from = 0;
		long to = length - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher matcher = range == null ? null : RANGE.matcher(range);
		boolean partial = matcher != null && matcher.matches();
		if (partial) {
			from = Long.parseLong(matcher.group(1));
			if (!matcher.group(2).isEmpty()) {
				to = Math.min(to, Long.parseLong(matcher.group(2)));
			}
			if (from > to) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				answer(exchange, 416, "");
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		long count = to - from + 1;
		exchange.sendResponseHeaders(partial ? 206 : 200, count == 0 ? -1 : count);
		OutputStream out = exchange.getResponseBody();
		out.write(file.data, (int) from, (int) count);
		out.close();
	}

	private boolean expired(StoredFile file) {
		try {
			Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(file.expiredTime);
			if (end.before(new Date())) {
				files.remove(file.uuid);
				return true;
			}
		} catch (ParseException | NullPointerException e) {
			// no readable expiry: kept
		}
		return false;
	}

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, Part> parts(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			throw new IOException("not multipart");
		}
		String boundary = type.substring(at + 9).split(";")[0].replace("\"", "").trim();
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = exchange.getRequestBody().readAllBytes();
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Map<String, Part> parts = new LinkedHashMap<String, Part>();
		int pos = indexOf(data, delimiter, 0);
		while (pos >= 0 && pos + delimiter.length + 2 <= data.length && data[pos + delimiter.length] != '-') {
			int start = pos + delimiter.length + 2;
			int end = indexOf(data, headerEnd, start);
			int next = end < 0 ? -1 : indexOf(data, delimiter, end + 4);
			if (next < 0) {
				throw new IOException("bad multipart body");
			}
			String headers = new String(data, start, end - start, StandardCharsets.UTF_8);
			Part part = new Part();
			part.fileName = param(headers, "filename");
			part.data = Arrays.copyOfRange(data, end + 4, next);
			parts.put(String.valueOf(param(headers, "name")), part);
			pos = next;
		}
		return parts;
	}

	private static String param(String headers, String key) {
		Matcher matcher = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static String text(Part part) {
		return part == null ? null : new String(part.data, StandardCharsets.UTF_8);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void answer(HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", text.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
