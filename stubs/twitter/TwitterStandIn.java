/*
 * Stand-in for Twitter's servers, which can't be had here: the four calls that the app's Twitter
 * posting makes (Signpost's OAuth 1.0a sign-in, then Twitter4J's status update), answered over HTTPS
 * on 127.0.0.1:443 as api.twitter.com, with the key and certificate in api.twitter.com.p12 beside
 * this file. The sign-in page approves at once, as one account. It prints each posted status.
 * Start it as root from the project's root: java stubs/twitter/TwitterStandIn.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TwitterStandIn {

	static final SecureRandom random = new SecureRandom();
	static final Map<String, String> callbacks = new HashMap<>(); // request token -> callback
	static final Map<String, String> verifiers = new HashMap<>(); // request token -> verifier
	static final Set<String> accessTokens = new HashSet<>();
	static String lastStatus;
	static long statusId;

	public static void main(String[] args) throws Exception {
		char[] password = "standin".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/twitter/api.twitter.com.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/oauth/request_token", TwitterStandIn::requestToken);
		server.createContext("/oauth/authorize", TwitterStandIn::authorize);
		server.createContext("/oauth/access_token", TwitterStandIn::accessToken);
		server.createContext("/1.1/statuses/update.json", TwitterStandIn::updateStatus);
		server.start();
		System.out.println("listening on 127.0.0.1:443 as api.twitter.com");
	}

	static void requestToken(HttpExchange ex) throws IOException {
		String callback = oauthParameters(ex).get("oauth_callback");
		if (callback == null) {
			answer(ex, 401, "text/plain", "oauth_callback missing");
			return;
		}
		String token = fresh();
		callbacks.put(token, callback);
		answer(ex, 200, "text/plain",
				"oauth_token=" + token + "&oauth_token_secret=" + fresh() + "&oauth_callback_confirmed=true");
	}

	static void authorize(HttpExchange ex) throws IOException {
		String token = form(ex.getRequestURI().getRawQuery()).get("oauth_token");
		String callback = callbacks.get(token);
		if (callback == null) {
			answer(ex, 401, "text/plain", "unknown request token");
			return;
		}
		String verifier = fresh();
		verifiers.put(token, verifier);
		ex.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
				+ "oauth_token=" + token + "&oauth_verifier=" + verifier);
		answer(ex, 302, "text/plain", "");
	}

	static void accessToken(HttpExchange ex) throws IOException {
		Map<String, String> oauth = oauthParameters(ex);
		String token = oauth.get("oauth_token");
		String verifier = oauth.get("oauth_verifier");
		if (token == null || verifier == null || !verifiers.remove(token, verifier)) {
			answer(ex, 401, "text/plain", "invalid request token or verifier");
			return;
		}
		callbacks.remove(token);
		String access = fresh();
		accessTokens.add(access);
		answer(ex, 200, "text/plain", "oauth_token=" + access + "&oauth_token_secret=" + fresh()
				+ "&user_id=1&screen_name=reader");
	}

	static void updateStatus(HttpExchange ex) throws IOException {
		// Only the token is checked here. The OAuth signature and consumer key in the header go
		// unchecked, unlike Twitter, which rejects a request whose signature does not verify.
		if (!accessTokens.contains(oauthParameters(ex).get("oauth_token"))) {
			answer(ex, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
			return;
		}
		String status = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("status");
		if (status == null || status.equals(lastStatus)) {
			answer(ex, 403, "application/json", "{\"errors\":[{\"code\":187,\"message\":\"Status is a duplicate.\"}]}");
			return;
		}
		lastStatus = status;
		statusId++;
		System.out.println("@reader: " + status);
		String createdAt = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date());
		answer(ex, 200, "application/json", "{\"id\":" + statusId + ",\"id_str\":\"" + statusId + "\",\"text\":"
				+ quote(status) + ",\"created_at\":\"" + createdAt + "\",\"user\":{\"id\":1,\"screen_name\":\"reader\"}}");
	}

	/** The parameters of the request's "Authorization: OAuth ..." header, decoded. */
	static Map<String, String> oauthParameters(HttpExchange ex) {
		Map<String, String> parameters = new HashMap<>();
		String header = ex.getRequestHeaders().getFirst("Authorization");
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header == null ? "" : header);
		while (m.find()) {
			parameters.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		}
		return parameters;
	}

	/** The parameters of a query string or a form body, decoded. */
	static Map<String, String> form(String encoded) {
		Map<String, String> parameters = new HashMap<>();
		for (String pair : (encoded == null ? "" : encoded).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				parameters.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return parameters;
	}

	static String fresh() {
		return new BigInteger(130, random).toString(36);
	}

	static String quote(String s) {
		StringBuilder json = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			json.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return json.append('"').toString();
	}

	static void answer(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
