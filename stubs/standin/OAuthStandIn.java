package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN, not Google's code: a plain sign-in service in place of Google's OAuth token endpoint,
 * mounted at /oauth2.googleapis.com/ (POST /token, form-encoded). No one signs in: any
 * authorization code (grant_type=authorization_code) from a client with a client_id gets a new
 * access token and refresh token; a refresh token it issued (grant_type=refresh_token) gets a
 * new access token. Other requests answer 400 {"error", "error_description"}.
 */
public class OAuthStandIn implements HttpHandler {
	private final AtomicInteger issued = new AtomicInteger();
	private final Set<String> refreshTokens = new HashSet<String>();

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		JsonObject answer = new JsonObject();
		String grant = form.getOrDefault("grant_type", "");
		String error = !exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().endsWith("/token") ? "invalid_request"
			: form.getOrDefault("client_id", "").isEmpty() ? "invalid_client"
			: grant.equals("authorization_code") && !form.getOrDefault("code", "").isEmpty() ? null
			: grant.equals("refresh_token") && refreshTokens.contains(form.get("refresh_token")) ? null
			: grant.equals("authorization_code") || grant.equals("refresh_token") ? "invalid_grant" : "unsupported_grant_type";
		if (error != null) {
			answer.addProperty("error", error);
			answer.addProperty("error_description", "The stand-in refused the " + grant + " request.");
			GoogleStandIn.sendJson(exchange, 400, answer.toString());
			return;
		}
		int n = issued.incrementAndGet();
		answer.addProperty("access_token", "standin-access-" + n);
		answer.addProperty("expires_in", 3599);
		answer.addProperty("token_type", "Bearer");
		if (grant.equals("authorization_code")) {
			answer.addProperty("refresh_token", "standin-refresh-" + n);
			refreshTokens.add("standin-refresh-" + n);
		}
		GoogleStandIn.sendJson(exchange, 200, answer.toString());
	}
}
