/*
 * Small working replacement for the client's web service that the app calls (its real server
 * cannot be had here). Plain JDK; it serves, from a content folder, for every client found there:
 *   GET  /Service/mobilityrest.ashx?rm=cbi&i=CLIENT   CLIENT/cbi.json (the client's object)
 *   GET  /Service/mobilityrest.ashx?rm=cs&i=CLIENT    CLIENT/cs.json (the client's stories)
 *   GET  /images/PATH                                 images/PATH, as application/octet-stream
 *   POST /RegisterDevice (form fields cid, dt, t, udid) records the device
 * Repeated slashes in a path count as one (the app asks for {base}//Service/...), which is why it
 * reads HTTP/1.1 itself: the JDK's server takes such a target for a host. An unknown client or
 * file is a 404. Run on its own: java stubs/service/ClientWebService.java stubs/content [port]
 */
package service;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ClientWebService {

	private final Path content;
	private final ServerSocket server;
	private final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<>());

	private ClientWebService(Path content, int port) throws IOException {
		this.content = content.toAbsolutePath().normalize();
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept, "ClientWebService");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts serving the content folder on the loopback port (0: any free port). */
	public static ClientWebService start(Path content, int port) throws IOException {
		return new ClientWebService(content, port);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getLocalPort();
	}

	/** The RegisterDevice posts received so far, each as its form fields. */
	public List<Map<String, String>> registrations() {
		return new ArrayList<>(registrations);
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// Already closed.
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread worker = new Thread(() -> serve(socket));
				worker.setDaemon(true);
				worker.start();
			} catch (IOException e) {
				// The server was stopped.
			}
		}
	}

	/** Answers one request and closes the connection. */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] request = readLine(in).split(" ");
			int length = 0;
			for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
				if (header.toLowerCase(Locale.ROOT).startsWith("content-length:"))
					length = Integer.parseInt(header.substring(15).trim());
			}
			byte[] body = in.readNBytes(length);
			if (request.length < 2)
				respond(s.getOutputStream(), 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
			else
				handle(request[0], request[1], new String(body, StandardCharsets.UTF_8), s.getOutputStream());
		} catch (IOException | RuntimeException e) {
			// The client went away or sent something unreadable.
		}
	}

	private void handle(String method, String target, String body, OutputStream out) throws IOException {
		int queryStart = target.indexOf('?') < 0 ? target.length() : target.indexOf('?');
		URI uri = URI.create(target.substring(0, queryStart).replaceAll("/{2,}", "/") + target.substring(queryStart));
		String path = uri.getPath();
		if (path.equals("/Service/mobilityrest.ashx") && method.equals("GET")) {
			Map<String, String> query = parseForm(uri.getRawQuery());
			String file = "cbi".equals(query.get("rm")) ? "cbi.json" : "cs".equals(query.get("rm")) ? "cs.json" : null;
			Path client = clientFolder(query.get("i"));
			sendFile(out, file == null || client == null ? null : client.resolve(file), "application/json; charset=utf-8");
		} else if (path.startsWith("/images/") && method.equals("GET")) {
			Path images = content.resolve("images");
			Path file = images.resolve(path.substring("/images/".length())).normalize();
			sendFile(out, file.startsWith(images) ? file : null, "application/octet-stream");
		} else if (path.equals("/RegisterDevice") && method.equals("POST")) {
			Map<String, String> form = parseForm(body);
			if (clientFolder(form.get("cid")) == null) {
				respond(out, 404, "text/plain", "unknown client".getBytes(StandardCharsets.UTF_8));
			} else {
				registrations.add(form);
				System.out.println("RegisterDevice " + form);
				respond(out, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
			}
		} else {
			respond(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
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

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c == -1)
				throw new IOException("connection closed");
			if (c != '\r')
				line.write(c);
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	private static void sendFile(OutputStream out, Path file, String type) throws IOException {
		if (file == null || !Files.isRegularFile(file))
			respond(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		else
			respond(out, 200, type, Files.readAllBytes(file));
	}

	private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
		String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		Path content = Paths.get(args.length > 0 ? args[0] : "stubs/content");
		ClientWebService service = start(content, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Serving " + content.toAbsolutePath() + " at " + service.baseUrl());
		Thread.currentThread().join();
	}
}
