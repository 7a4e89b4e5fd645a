package forumstub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcStreamServer;

/**
 * Stand-in for the forum's server, which can't be had here: its XML-RPC API at
 * /mobiquo/mobiquo.php (Apache XML-RPC carries the protocol, ForumState does the work), the images
 * under /images/ and the news feed at /rss.xml, on localhost. Start: main, or start() in-process.
 */
public class ForumServer {
	public static final int PORT = 8780;
	static final String SESSION = "forum_session";
	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		// Outside Robolectric, the JDK's parser: the android-all on the class path names its own.
		System.setProperty("javax.xml.parsers.SAXParserFactory",
				"com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
		start();
		System.out.println("Forum stand-in at http://localhost:" + PORT);
	}

	/**
	 * Starts the server once; a port already taken means it runs already.
	 */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		try {
			server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		} catch (BindException e) {
			return;
		}
		ForumState state = ForumState.load(new Gson().fromJson(
				new InputStreamReader(resource("/forum-seed.json"), StandardCharsets.UTF_8), ForumState.Seed.class),
				"http://localhost:" + PORT);
		XmlRpcStreamServer rpc = new XmlRpcStreamServer() {
		};
		rpc.setHandlerMapping(state);
		server.createContext("/mobiquo/mobiquo.php", exchange -> {
			state.begin(exchange);
			try {
				rpc.execute(new XmlRpcHttpRequestConfigImpl(), new ServerStreamConnection() {
					public InputStream newInputStream() {
						return exchange.getRequestBody();
					}

					public OutputStream newOutputStream() throws IOException {
						exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
						exchange.sendResponseHeaders(200, 0);
						return exchange.getResponseBody();
					}

					public void close() {
						exchange.close();
					}
				});
			} catch (XmlRpcException e) {
				e.printStackTrace();
				exchange.close();
			}
		});
		server.createContext("/images/", exchange -> {
			InputStream in = resource(exchange.getRequestURI().getPath());
			send(exchange, "image/png", in == null ? null : in.readAllBytes());
		});
		server.createContext("/rss.xml", exchange -> send(exchange, "application/rss+xml; charset=UTF-8",
				state.rss().getBytes(StandardCharsets.UTF_8)));
		server.start();
	}

	private static InputStream resource(String path) {
		return ForumServer.class.getResourceAsStream(path);
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}
}
