package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * 替身：代替应用的后端（bll/ 里各个 .example 主机上的接口、图片主机和下载地址）。
 * 应用的 JVM 把 http.proxyHost/http.proxyPort 指向 {@link #port()}，请求行带着完整地址
 * （GET http://image.fxs-media.example/loupan/lp1.png HTTP/1.1）；
 * 把 https.proxyHost/https.proxyPort 指向 {@link #tlsPort()}：应用先发 CONNECT 主机:443，
 * 替身回 200 后把字节原样转给自己的 HTTPS 服务，它用 {@link #tls()} 的自签证书（含 {@link #API_HOSTS}）。
 * 路径里有 /api/ 的按路径最后两段交给 {@link Api}（不看主机），只走 HTTPS；其余按主机和路径给出图片或下载文件。
 * 数据来自 stubs/data 的 TSV 文件；验证码打印到 System.out（代替短信）。
 */
public final class BackendServer {

	private static final Pattern NAME = Pattern.compile("(?<![a-zA-Z])name=\"([^\"]*)\"");
	private static final String APK = "application/vnd.android.package-archive";
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** 应用的接口主机，写进自签证书 */
	static final String[] API_HOSTS = { "api.fxs-backend.example", "api.housing-service.example",
			"api.property-service.example", "api.realty-portal.example" };
	private static SSLContext tls;

	private final HttpServer server;
	private final HttpsServer https;
	private final ServerSocket tunnel;
	private final Set<Socket> tunnels = Collections.synchronizedSet(new HashSet<>());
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
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		https.setExecutor(pool);
		https.createContext("/", this::handle);
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	/**
	 * 替身的 TLS：第一次用时由 JDK 的 keytool 生成自签证书（主机为 {@link #API_HOSTS}），
	 * 同一个上下文既给 HTTPS 服务出示证书，也信任这张证书（给测试里的应用用）
	 */
	public static synchronized SSLContext tls() throws IOException {
		if (tls != null)
			return tls;
		File dir = Files.createTempDirectory("backend-tls").toFile();
		File p12 = new File(dir, "backend.p12");
		char[] pass = "backend".toCharArray();
		try {
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=" + API_HOSTS[0], "-ext", "SAN=dns:" + String.join(",dns:", API_HOSTS),
					"-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", "backend", "-keypass", "backend")
					.redirectErrorStream(true).start();
			String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (keytool.waitFor() != 0)
				throw new IOException("keytool: " + out);
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(p12)) {
				keys.load(in, pass);
			}
			KeyStore trusted = KeyStore.getInstance("PKCS12");
			trusted.load(null, null);
			trusted.setCertificateEntry("backend", keys.getCertificate("backend"));
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, pass);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trusted);
			SSLContext c = SSLContext.getInstance("TLS");
			c.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			tls = c;
			return c;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			p12.delete();
			dir.delete();
		}
	}

	/** 在 port 上启动（0 为任一空闲端口），数据来自 dataDir */
	public static BackendServer start(int port, File dataDir) throws IOException {
		BackendServer s = new BackendServer(port, dataDir);
		s.server.start();
		s.https.start();
		s.pool.execute(s::acceptTunnels);
		return s;
	}

	/** 普通 HTTP 代理的端口（http.proxyPort） */
	public int port() {
		return server.getAddress().getPort();
	}

	/** HTTPS 代理（CONNECT）的端口（https.proxyPort） */
	public int tlsPort() {
		return tunnel.getLocalPort();
	}

	public void stop() {
		server.stop(0);
		https.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
		}
		for (Socket t : tunnels.toArray(new Socket[0]))
			close(t);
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
		System.out.println("[backend] http 127.0.0.1:" + s.port() + "  https（CONNECT）127.0.0.1:" + s.tlsPort());
	}

	private void acceptTunnels() {
		while (!tunnel.isClosed()) {
			try {
				Socket c = tunnel.accept();
				tunnels.add(c);
				pool.execute(() -> tunnel(c));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** 读完 CONNECT 的请求头，回 200，然后两个方向原样转发到 HTTPS 服务，直到任一方关闭 */
	private void tunnel(Socket c) {
		Socket up = null;
		try {
			InputStream in = c.getInputStream();
			String head = "";
			int b;
			while (!head.endsWith("\r\n\r\n") && (b = in.read()) != -1)
				head += (char) b;
			if (!head.startsWith("CONNECT ")) {
				c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			up = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
			tunnels.add(up);
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			Socket server = up;
			pool.execute(() -> pipe(server, c));
			pipe(c, up);
		} catch (IOException e) {
			// 连接断了：两边都关掉
		} finally {
			close(c);
			if (up != null)
				close(up);
		}
	}

	private void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
		} finally {
			close(from);
			close(to);
		}
	}

	private void close(Socket s) {
		tunnels.remove(s);
		try {
			s.close();
		} catch (IOException e) {
		}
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
			if (i >= 0 && !(ex instanceof HttpsExchange)) {
				// 接口只走 HTTPS，明文的请求不回答
				System.out.println("[backend] 403 明文 HTTP 的接口请求 " + host + path);
				send(ex, 403, "text/plain", "https only".getBytes(StandardCharsets.UTF_8));
				return;
			}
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
