package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's score server, which is not rebuilt: a small HTTP server on 127.0.0.1
 * that takes entryscore.cgi, keeps each userid's name, prints what it took, and answers "OK" when
 * both userid and name are given. The game keeps its URL and reaches this as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
 * Run: java stubs/ScoreServer.java PORT
 */
public class ScoreServer {
	public static final Map<String, String> names = new ConcurrentHashMap<>();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/android/maze3d/entryscore.cgi", exchange -> {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			String userid = query.getOrDefault("userid", ""), name = query.getOrDefault("name", "");
			String reply = "NG userid and name are needed";
			if (!userid.isEmpty() && !name.isEmpty()) {
				names.put(userid, name);
				reply = "OK";
			}
			System.out.println("entryscore.cgi userid=" + userid + " name=" + name + ": " + reply);
			byte[] body = (reply + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("ScoreServer on 127.0.0.1:" + args[0]);
	}
}
