package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 替身：代替应用的后端（bll/ 里各个 .example 主机上的接口、图片主机和下载地址）。
 * 应用的 JVM 把 http.proxyHost/http.proxyPort 指向这里，请求行带着完整地址
 * （POST http://api.housing-service.example/api/zygw/Center/sendNum HTTP/1.1）：
 * 路径里有 /api/ 的按路径最后两段交给 {@link Api}（不看主机），其余按主机和路径给出图片或下载文件。
 * 数据来自 stubs/data 的 TSV 文件；验证码打印到 System.out（代替短信）。
 */
public final class BackendServer {

	private static final Pattern NAME = Pattern.compile("(?<![a-zA-Z])name=\"([^\"]*)\"");
	private static final String APK = "application/vnd.android.package-archive";
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	private final HttpServer server;
	private final ExecutorService pool;
	private final Api api;

	/** multipart 里的一个文件 */
	static final class Part {
		final String filename;
		final byte[] bytes;

		Part(String filename, byte[] bytes) {
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	private BackendServer(int port, File dataDir) throws IOException {
		api = new Api(new Data(dataDir));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
	}

	/** 在 port 上启动（0 为任一空闲端口），数据来自 dataDir */
	public static BackendServer start(int port, File dataDir) throws IOException {
		BackendServer s = new BackendServer(port, dataDir);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** 最后"发"到这个手机号的验证码，没有时为 null */
	public String lastCode(String phone) {
		return api.lastCode(phone);
	}

	/** 一张表（accounts、agents、clients、companies、feedback、calls、uploads……）此刻的副本 */
	public List<Map<String, String>> rows(String table) {
		synchronized (api) {
			return api.data.snapshot(table);
		}
	}

	/** 单独运行：java backend.BackendServer 端口 数据目录 */
	public static void main(String[] args) throws IOException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				new File(args.length > 1 ? args[1] : "stubs/data"));
		System.out.println("[backend] 127.0.0.1:" + s.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = ex.getRequestHeaders().getFirst("Host");
				host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			}
			String path = uri.getPath() == null ? "/" : uri.getPath();
			Map<String, String> params = new LinkedHashMap<>();
			form(uri.getRawQuery(), params);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Part file = null;
			if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
				file = multipart(body, type, params);
			else
				form(new String(body, StandardCharsets.ISO_8859_1), params);

			int i = path.indexOf("/api/");
			if (i >= 0) {
				String[] seg = path.substring(i + 5).split("/");
				String route = seg.length < 2 ? "" : seg[seg.length - 2] + "/" + seg[seg.length - 1];
				String json = api.call(route, params, ex.getRequestHeaders().getFirst("token"), file);
				if (json != null) {
					send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
					return;
				}
			} else {
				byte[] b = api.file(host, path);
				if (b != null) {
					send(ex, 200, contentType(path, b), b);
					return;
				}
			}
			System.out.println("[backend] 404 " + ex.getRequestMethod() + " " + host + path);
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				// 安装包像真实的下载那样分段发出（每 64 KB 停 50 毫秒，约 1.3 MB/s）：下载途中看得到进度，也来得及取消
				int step = type.equals(APK) ? 65536 : body.length;
				for (int off = 0; off < body.length; off += step) {
					if (off > 0)
						pause(50);
					os.write(body, off, Math.min(step, body.length - off));
					os.flush();
				}
			}
		}
	}

	private static void pause(long ms) throws IOException {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("stopped", e);
		}
	}

	private static String contentType(String path, byte[] b) {
		String t = Api.imageType(b);
		if (t != null)
			return "image/" + (t.equals("jpg") ? "jpeg" : t);
		return path.endsWith(".apk") ? APK : "application/octet-stream";
	}

	/** a=1&b=2（UTF-8 编码）加进 params */
	private static void form(String raw, Map<String, String> params) {
		if (raw == null || raw.isEmpty())
			return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data：普通字段加进 params，返回（最后一个）文件 */
	private static Part multipart(byte[] body, String type, Map<String, String> params) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!m.find())
			return null;
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Part file = null;
		for (String part : text.split(Pattern.quote("--" + m.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0)
				continue;
			String head = part.substring(0, h), value = part.substring(h + 4);
			if (value.endsWith("\r\n"))
				value = value.substring(0, value.length() - 2);
			Matcher name = NAME.matcher(head), fn = FILENAME.matcher(head);
			if (!name.find())
				continue;
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (fn.find())
				file = new Part(fn.group(1), bytes);
			else
				params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
		}
		return file;
	}
}
