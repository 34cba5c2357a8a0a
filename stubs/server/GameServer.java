package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's server, on a free loopback port. A POST to cloudPath with the form
 * fields tag, user, entryKey and data: tag "save" keeps data under user and entryKey and answers
 * its length; tag "load" answers the kept data, or "0" when there is none. A GET of any other
 * path answers the file under that path in the served folder, or 404.
 */
public class GameServer implements HttpHandler {

	private final HttpServer server;
	private final File folder;
	private final String cloudPath;
	private final Map<String, String> cloudData = new ConcurrentHashMap<String, String>();

	public GameServer(File folder, String cloudPath) throws IOException {
		this.folder = folder;
		this.cloudPath = cloudPath;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		if (exchange.getRequestMethod().equals("POST") && path.equals(cloudPath)) {
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] nameValue = pair.split("=", 2);
				form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
			String key = form.get("user") + "/" + form.get("entryKey");
			String answer;
			if ("save".equals(form.get("tag"))) {
				cloudData.put(key, form.get("data"));
				answer = Integer.toString(form.get("data").length());
			} else {
				answer = cloudData.containsKey(key) ? cloudData.get(key) : "0";
			}
			body = answer.getBytes(StandardCharsets.UTF_8);
		} else if (new File(folder, path).isFile()) {
			body = Files.readAllBytes(new File(folder, path).toPath());
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
		if (body != null) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}
}
