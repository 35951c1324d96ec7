package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN, not Google's code: a small local replacement for the Google services the provider
 * calls (BigQuery REST, the BigQuery Storage API, OAuth, Cloud Storage), for tests and tries on a
 * machine that can't reach them. It listens on 127.0.0.1 only. Each service is mounted under its
 * real host name, the form the provider's DalbeNia.googleRoot setting rewrites URLs into:
 * {root}/www.googleapis.com/bigquery/v2/...
 *
 * Run standalone: mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.GoogleStandIn [-Dexec.args=PORT]
 */
public class GoogleStandIn {
	private final HttpServer server;
	private final BigQueryStandIn bigQuery;

	private GoogleStandIn(HttpServer server, BigQueryStandIn bigQuery) {
		this.server = server;
		this.bigQuery = bigQuery;
	}

	/**
	 * Starts the stand-in on the port (0 picks a free one).
	 */
	public static GoogleStandIn start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		BigQueryStandIn bigQuery;
		try {
			bigQuery = new BigQueryStandIn();
		} catch (java.sql.SQLException e) {
			throw new IOException(e);
		}
		server.createContext("/www.googleapis.com/bigquery/v2/", bigQuery);
		server.createContext("/bigquerystorage.googleapis.com/", new BigQueryStorageStandIn(bigQuery));
		CloudStorageStandIn storage = new CloudStorageStandIn(CloudStorageStandIn.ACCESS_KEY, CloudStorageStandIn.SECRET_KEY);
		server.createContext("/storage.googleapis.com/", storage);
		bigQuery.setStorage(storage::object);
		server.createContext("/www.googleapis.com/upload/bigquery/v2/", bigQuery);
		server.createContext("/oauth2.googleapis.com/", new OAuthStandIn());
		GoogleStandIn standIn = new GoogleStandIn(server, bigQuery);
		server.start();
		return standIn;
	}

	/**
	 * The value for the provider's DalbeNia.googleRoot setting.
	 */
	public String root() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * The BigQuery service, for its database and test settings.
	 */
	public BigQueryStandIn bigQuery() {
		return bigQuery;
	}

	public void stop() {
		server.stop(0);
		bigQuery.close();
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
		send(exchange, status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws Exception {
		GoogleStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Google stand-in listening; run the provider with -DDalbeNia.googleRoot=" + standIn.root());
	}
}
