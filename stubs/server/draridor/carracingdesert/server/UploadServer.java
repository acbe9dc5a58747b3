/*
 * Stand-in for the game's upload server, on this machine's loopback for the tests: not the real server.
 * It takes the POST to /ucarracing/index.php?u=ID, keeps the uploaded PNG under that ID and answers DONE once it
 * holds it; a body that is empty or not a PNG is answered without DONE.
 */
package draridor.carracingdesert.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UploadServer {
	private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

	private final HttpServer http;
	private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

	public UploadServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/ucarracing/index.php", this::upload);
		http.start();
	}

	/** The address to set as the game's server. */
	public String address() {
		return "http://localhost:" + http.getAddress().getPort();
	}

	/** The PNG held for a device, or null. */
	public byte[] picture(String id) {
		return pictures.get(id);
	}

	public void stop() {
		http.stop(0);
	}

	private void upload(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		String id = query != null && query.startsWith("u=") ? query.substring(2) : "";
		byte[] body = exchange.getRequestBody().readAllBytes();
		boolean png = "POST".equals(exchange.getRequestMethod()) && body.length > PNG_SIGNATURE.length
				&& Arrays.equals(Arrays.copyOf(body, PNG_SIGNATURE.length), PNG_SIGNATURE);
		if (png)
			pictures.put(id, body);
		byte[] answer = (png ? "DONE\n" : "NO PICTURE\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}
}
