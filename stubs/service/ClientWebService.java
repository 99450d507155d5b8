/*
 * Small working replacement for the client's web service that the app calls (its real server
 * cannot be had here). Plain JDK; it serves, from a content folder, for every client found there:
 *   GET  /Service/mobilityrest.ashx?rm=cbi&i=CLIENT   CLIENT/cbi.json (the client's object)
 *   GET  /Service/mobilityrest.ashx?rm=cs&i=CLIENT    CLIENT/cs.json (the client's stories)
 *   GET  /images/PATH                                 images/PATH, as application/octet-stream
 *   POST /RegisterDevice (form fields cid, dt, t, udid) records the device
 * Repeated slashes in a path count as one. An unknown client or file is a 404.
 * Run on its own: java stubs/service/ClientWebService.java stubs/content [port]
 */
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClientWebService {

	private final Path content;
	private final HttpServer server;
	private final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<>());

	private ClientWebService(Path content, int port) throws IOException {
		this.content = content.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts serving the content folder on the loopback port (0: any free port). */
	public static ClientWebService start(Path content, int port) throws IOException {
		return new ClientWebService(content, port);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The RegisterDevice posts received so far, each as its form fields. */
	public List<Map<String, String>> registrations() {
		return new ArrayList<>(registrations);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
			if (path.equals("/Service/mobilityrest.ashx") && exchange.getRequestMethod().equals("GET")) {
				Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
				String file = "cbi".equals(query.get("rm")) ? "cbi.json" : "cs".equals(query.get("rm")) ? "cs.json" : null;
				Path client = clientFolder(query.get("i"));
				if (file == null || client == null)
					send(exchange, 404, "text/plain", "unknown request or client".getBytes(StandardCharsets.UTF_8));
				else
					sendFile(exchange, client.resolve(file), "application/json; charset=utf-8");
			} else if (path.startsWith("/images/") && exchange.getRequestMethod().equals("GET")) {
				Path images = content.resolve("images");
				Path file = images.resolve(path.substring("/images/".length())).normalize();
				sendFile(exchange, file.startsWith(images) ? file : null, "application/octet-stream");
			} else if (path.equals("/RegisterDevice") && exchange.getRequestMethod().equals("POST")) {
				Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				if (clientFolder(form.get("cid")) == null) {
					send(exchange, 404, "text/plain", "unknown client".getBytes(StandardCharsets.UTF_8));
				} else {
					registrations.add(form);
					System.out.println("RegisterDevice " + form);
					send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
				}
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	private Path clientFolder(String client) {
		if (client == null || client.isEmpty() || client.contains("/") || client.contains("\\") || client.startsWith("."))
			return null;
		Path folder = content.resolve(client);
		return Files.isRegularFile(folder.resolve("cbi.json")) ? folder : null;
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> fields = new LinkedHashMap<>();
		if (form == null || form.isEmpty())
			return fields;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static void sendFile(HttpExchange exchange, Path file, String type) throws IOException {
		if (file == null || !Files.isRegularFile(file))
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		else
			send(exchange, 200, type, Files.readAllBytes(file));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		Path content = Paths.get(args.length > 0 ? args[0] : "stubs/content");
		ClientWebService service = start(content, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Serving " + content.toAbsolutePath() + " at " + service.baseUrl());
	}
}
