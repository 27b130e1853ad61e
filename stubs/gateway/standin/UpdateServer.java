package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the vendor's update server that the app asks for the gateway's firmware versions
 * (a server that can't be had). Plain JDK HTTP server on 127.0.0.1: it serves the version file
 * given at start at /software/embed/client/ + the file's name (the app asks for the gateway's
 * model + ".html"); anything else is 404. The app finds it through Constat.UPDATE_SERVER =
 * {@link #host()}.
 *
 * Run alone: {@code java -cp target/standin standin.UpdateServer VERSION_FILE [PORT] [MINUTES]}.
 */
public class UpdateServer {

	private final HttpServer server;

	public UpdateServer(final Path versionFile, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 4);
		server.createContext("/software/embed/client/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				boolean found = x.getRequestURI().getPath().equals("/software/embed/client/" + versionFile.getFileName());
				byte[] body = found ? Files.readAllBytes(versionFile) : new byte[0];
				x.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
				try (OutputStream o = x.getResponseBody()) {
					o.write(body);
				}
			}
		});
		server.start();
	}

	/** host:port, for Constat.UPDATE_SERVER */
	public String host() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void close() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		UpdateServer s = new UpdateServer(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("update server on " + s.host());
		Thread.sleep(60000L * (args.length > 2 ? Integer.parseInt(args[2]) : 10));
		s.close();
	}
}
