/*
 * Stand-in server for the app's registration server and the carrier's MMSC (see README, stubs/).
 * Listens on 127.0.0.1 (port 80: MMSActivity's proxy port is fixed there).
 * - GET /admin/xu/reg.php, where Config.url points, decides whether a SIM has paid. It stands in
 *   for a licence server, so it always refuses: {"resultcode":0,"msg":"未注册"}.
 * - A POST of application/vnd.wap.mms-message (through the proxy, to the MMSC address of the APN
 *   setting) is stored as a file in the MMS folder and answered with an M-Send.conf that carries
 *   the request's transaction id and status ok.
 * Run alone: java -cp target/classes stubserver.StubServer [port] [mms folder]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StubServer {
	public static final String MMS_TYPE = "application/vnd.wap.mms-message";
	private final HttpServer server;
	private final File mmsDir;
	private final List<String> registrations = Collections.synchronizedList(new ArrayList<String>());

	private StubServer(int port, File mmsDir) throws IOException {
		this.mmsDir = mmsDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/admin/xu/reg.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				registrations.add(exchange.getRequestURI().getRawQuery());
				reply(exchange, "application/json; charset=utf-8",
						"{\"resultcode\":0,\"msg\":\"未注册\"}".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.startsWith(MMS_TYPE)) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				reply(exchange, MMS_TYPE, receiveMms(exchange.getRequestBody().readAllBytes()));
			}
		});
		server.start();
	}

	public static StubServer start(int port, File mmsDir) throws IOException {
		return new StubServer(port, mmsDir);
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The query strings of the registration requests received, oldest first.
	 */
	public List<String> getRegistrations() {
		return new ArrayList<String>(registrations);
	}

	/**
	 * Stores the M-Send.req and answers an M-Send.conf: message type send-conf, the request's
	 * transaction id, MMS version 1.0, response status ok.
	 */
	private synchronized byte[] receiveMms(byte[] pdu) throws IOException {
		mmsDir.mkdirs();
		Files.write(new File(mmsDir, System.currentTimeMillis() + "-" + mmsDir.list().length + ".mms").toPath(), pdu);
		ByteArrayOutputStream conf = new ByteArrayOutputStream();
		conf.write(new byte[] { (byte) 0x8C, (byte) 0x81, (byte) 0x98 });
		conf.write(transactionId(pdu));
		conf.write(new byte[] { 0x00, (byte) 0x8D, (byte) 0x90, (byte) 0x92, (byte) 0x80 });
		return conf.toByteArray();
	}

	/**
	 * The text of the transaction-id header (0x98), up to its terminating 0x00.
	 */
	static byte[] transactionId(byte[] pdu) {
		for (int i = 0; i < pdu.length; i++) {
			if ((pdu[i] & 0xFF) == 0x98) {
				int end = i + 1;
				while (end < pdu.length && pdu[end] != 0) {
					end++;
				}
				byte[] id = new byte[end - i - 1];
				System.arraycopy(pdu, i + 1, id, 0, id.length);
				return id;
			}
		}
		return new byte[0];
	}

	private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		File mmsDir = new File(args.length > 1 ? args[1] : "target/mmsc");
		start(port, mmsDir);
		System.out.println("stub server on 127.0.0.1:" + port + ", MMS stored in " + mmsDir);
	}
}
