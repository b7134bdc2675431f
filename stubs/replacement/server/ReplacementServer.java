// Stand-in for the app's servers (app update, MCU firmware, module/error/crash reports): serves a folder on this machine.
package replacement.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Properties;

/**
 * Answers from a folder:
 * GET .../AutoUpgrade?flag=F builds the update JSON {vcode,vname,date,changed,url,md5} from F.properties
 * (keys vcode, vname, date, changed, file): url points back here at the named file, md5 is that file's;
 * a key the properties lack is left out of the JSON. GET /NAME serves the file NAME of the folder.
 * POST (any path) appends "path form-body" to reports.txt in the folder and answers "0" once stored.
 */
public class ReplacementServer {
	private final File dir;
	private final HttpServer server;

	public ReplacementServer(File dir, int port) throws IOException {
		this.dir = dir.getCanonicalFile();
		// Binds only the loopback address, so unlike the remote servers it stands in for, only
		// clients on this same machine can reach it.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public ReplacementServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("POST".equals(ex.getRequestMethod())) {
				byte[] body = readAll(ex.getRequestBody());
				try (OutputStream out = new FileOutputStream(new File(dir, "reports.txt"), true)) {
					out.write((path + " " + new String(body, StandardCharsets.UTF_8) + "\n").getBytes(StandardCharsets.UTF_8));
				}
				send(ex, 200, "0".getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("/AutoUpgrade")) {
				String flag = query(ex.getRequestURI().getRawQuery(), "flag");
				File info = inDir(flag + ".properties");
				if (flag == null || info == null || !info.isFile()) {
					send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				send(ex, 200, updateJson(info, ex.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8));
			} else {
				File f = inDir(path.substring(1));
				if (f == null || !f.isFile()) {
					send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				send(ex, 200, Files.readAllBytes(f.toPath()));
			}
		} finally {
			ex.close();
		}
	}

	private String updateJson(File info, String host) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(info)) {
			p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
		}
		StringBuilder json = new StringBuilder("{");
		if (p.getProperty("vcode") != null) {
			json.append("\"vcode\":").append(Integer.parseInt(p.getProperty("vcode").trim()));
		}
		for (String key : new String[] { "vname", "date", "changed" }) {
			if (p.getProperty(key) != null) {
				field(json, key, p.getProperty(key));
			}
		}
		String name = p.getProperty("file");
		File file = name == null ? null : inDir(name);
		if (file != null && file.isFile()) {
			field(json, "url", "http://" + host + "/" + name);
			field(json, "md5", md5(file));
		}
		return json.append("}").toString();
	}

	private static void field(StringBuilder json, String key, String value) {
		if (json.length() > 1) json.append(',');
		json.append('"').append(key).append("\":\"");
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\') json.append('\\').append(c);
			else if (c == '\n') json.append("\\n");
			else if (c == '\r') json.append("\\r");
			else json.append(c);
		}
		json.append('"');
	}

	/** A file of the folder, or null when the name leads outside it. */
	private File inDir(String name) throws IOException {
		if (name == null) return null;
		File f = new File(dir, name).getCanonicalFile();
		return f.getPath().startsWith(dir.getPath() + File.separator) ? f : null;
	}

	private static String query(String raw, String key) throws IOException {
		if (raw == null) return null;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(key)) {
				return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
		}
		return null;
	}

	private static String md5(File f) throws IOException {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** java replacement.server.ReplacementServer FOLDER [PORT]; PORT defaults to 18080. */
	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: ReplacementServer FOLDER [PORT]");
			System.exit(2);
		}
		ReplacementServer s = new ReplacementServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 18080).start();
		System.out.println("serving " + s.dir + " on http://127.0.0.1:" + s.port());
	}
}
