package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN, not Google's code: a small in-memory replacement for the Cloud Storage interoperable
 * XML API, mounted at /storage.googleapis.com/. It serves GET / (list buckets), PUT and DELETE
 * /bucket (create, with an optional StorageClass, and delete when empty), GET /bucket (list with
 * prefix, delimiter, marker and max-keys; IsTruncated and NextMarker page it), and PUT, HEAD and
 * DELETE /bucket/object. Every request must carry an Authorization "GOOG1 key:signature" (or
 * "AWS key:signature") whose V2 HMAC-SHA1 signature matches the secret it was made with, or an
 * OAuth "Bearer" token (any non-empty one, as the BigQuery stand-in takes); others are refused
 * with 401 or 403. A page holds at most the system property standin.storagePageSize
 * entries (default 1000).
 */
public class CloudStorageStandIn implements HttpHandler {
	public static final String ACCESS_KEY = "GOOG1STANDINACCESSKEY";
	public static final String SECRET_KEY = "standin-secret-key";
	static final String CONTEXT = "/storage.googleapis.com";

	private final String accessKey;
	private final String secretKey;
	private final Map<String, Bucket> buckets = new TreeMap<>();

	private static class Bucket {
		final String created = Instant.now().toString();
		String storageClass = "STANDARD";
		final TreeMap<String, byte[]> objects = new TreeMap<>();
		final Map<String, String> modified = new HashMap<>();
	}

	public CloudStorageStandIn(String accessKey, String secretKey) {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
	}

	/** The object's bytes, or null when there is none (the BigQuery stand-in's load jobs read it). */
	public synchronized byte[] object(String bucket, String name) {
		Bucket found = buckets.get(bucket);
		return found == null ? null : found.objects.get(name);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String resource = exchange.getRequestURI().getRawPath().substring(CONTEXT.length());
			byte[] body = exchange.getRequestBody().readAllBytes();
			String refused = checkSignature(exchange, method, resource);
			if (refused != null) {
				error(exchange, refused.startsWith("Missing") ? 401 : 403, refused, "The request is not signed with a known key.");
				return;
			}
			int slash = resource.indexOf('/', 1);
			String bucketName = decode(slash < 0 ? resource.substring(1) : resource.substring(1, slash));
			String key = slash < 0 ? "" : decode(resource.substring(slash + 1));
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			if (bucketName.isEmpty()) {
				listBuckets(exchange);
				return;
			}
			Bucket bucket = buckets.get(bucketName);
			if (key.isEmpty() && method.equals("PUT")) {
				if (bucket != null) {
					error(exchange, 409, "BucketAlreadyExists", "The bucket already exists.");
					return;
				}
				bucket = new Bucket();
				// Any bucket name is accepted as it stands, without Cloud Storage's bucket naming
				// rules.
				Matcher storageClass = Pattern.compile("<StorageClass>([^<]*)</StorageClass>").matcher(new String(body, StandardCharsets.UTF_8));
				if (storageClass.find()) {
					bucket.storageClass = storageClass.group(1);
				}
				buckets.put(bucketName, bucket);
				GoogleStandIn.send(exchange, 200, "application/xml", new byte[0]);
				return;
			}
			if (bucket == null) {
				error(exchange, 404, "NoSuchBucket", "The bucket does not exist.");
				return;
			}
			if (key.isEmpty() && method.equals("DELETE")) {
				if (!bucket.objects.isEmpty()) {
					error(exchange, 409, "BucketNotEmpty", "The bucket is not empty.");
					return;
				}
				buckets.remove(bucketName);
				GoogleStandIn.send(exchange, 204, "application/xml", new byte[0]);
			} else if (key.isEmpty() && method.equals("GET")) {
				listObjects(exchange, bucketName, bucket, query);
			} else if (method.equals("PUT")) {
				// The upload's Content-Type and x-goog-meta headers are not kept, and the reply
				// carries no ETag header, unlike Cloud Storage.
				bucket.objects.put(key, body);
				bucket.modified.put(key, Instant.now().toString());
				GoogleStandIn.send(exchange, 200, "application/xml", new byte[0]);
			} else if (!bucket.objects.containsKey(key)) {
				error(exchange, 404, "NoSuchKey", "The object does not exist.");
			} else if (method.equals("DELETE")) {
				bucket.objects.remove(key);
				GoogleStandIn.send(exchange, 204, "application/xml", new byte[0]);
			} else {
				// A Range header is ignored, so the whole object is always sent, and the type is
				// always application/octet-stream rather than the one given at upload.
				exchange.getResponseHeaders().set("ETag", etag(bucket.objects.get(key)));
				GoogleStandIn.send(exchange, 200, "application/octet-stream", method.equals("HEAD") ? new byte[0] : bucket.objects.get(key));
			}
		} catch (Exception e) {
			error(exchange, 500, "InternalError", String.valueOf(e));
		}
	}

	/**
	 * Null when the request is signed with this stand-in's key or carries a Bearer token, else the
	 * error code.
	 */
	private String checkSignature(HttpExchange exchange, String method, String resource) throws Exception {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization == null) {
			return "MissingSecurityHeader";
		}
		if (authorization.startsWith("Bearer ")) {
			return authorization.substring(7).trim().isEmpty() ? "InvalidAccessKeyId" : null;
		}
		Matcher m = Pattern.compile("(?:GOOG1|AWS) ([^:]+):(.+)").matcher(authorization);
		if (!m.matches() || !m.group(1).equals(accessKey)) {
			return "InvalidAccessKeyId";
		}
		StringBuilder toSign = new StringBuilder(method).append('\n');
		toSign.append(header(exchange, "Content-MD5")).append('\n');
		toSign.append(header(exchange, "Content-Type")).append('\n');
		toSign.append(header(exchange, "Date")).append('\n');
		TreeSet<String> extensions = new TreeSet<>();
		for (String name : exchange.getRequestHeaders().keySet()) {
			if (name.toLowerCase().startsWith("x-goog-")) {
				extensions.add(name.toLowerCase() + ":" + header(exchange, name) + "\n");
			}
		}
		extensions.forEach(toSign::append);
		// Only the path is signed; subresource query parameters such as acl, which Cloud Storage
		// adds to the canonical resource, are left out here and are not served either.
		toSign.append(resource);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		String expected = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
		return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), m.group(2).getBytes(StandardCharsets.UTF_8)) ? null : "SignatureDoesNotMatch";
	}

	private void listBuckets(HttpExchange exchange) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><ListAllMyBucketsResult><Buckets>");
		for (Map.Entry<String, Bucket> bucket : buckets.entrySet()) {
			xml.append("<Bucket><Name>").append(escape(bucket.getKey())).append("</Name><CreationDate>").append(bucket.getValue().created).append("</CreationDate></Bucket>");
		}
		sendXml(exchange, xml.append("</Buckets></ListAllMyBucketsResult>"));
	}

	/**
	 * Keys after the marker that start with the prefix, in order. With a delimiter, keys that hold it
	 * after the prefix are rolled up into one common prefix each. Objects and common prefixes
	 * together count toward the page size.
	 */
	private void listObjects(HttpExchange exchange, String name, Bucket bucket, Map<String, String> query) throws Exception {
		String prefix = query.getOrDefault("prefix", "");
		String delimiter = query.getOrDefault("delimiter", "");
		String marker = query.getOrDefault("marker", "");
		int max = Math.min(Integer.getInteger("standin.storagePageSize", 1000), Integer.parseInt(query.getOrDefault("max-keys", "1000")));
		StringBuilder entries = new StringBuilder();
		String last = null;
		int count = 0;
		boolean truncated = false;
		for (Map.Entry<String, byte[]> object : bucket.objects.entrySet()) {
			String key = object.getKey();
			if (!key.startsWith(prefix)) {
				continue;
			}
			String entry = key;
			int at = delimiter.isEmpty() ? -1 : key.indexOf(delimiter, prefix.length());
			if (at >= 0) {
				entry = key.substring(0, at + delimiter.length());
			}
			if (entry.compareTo(marker) <= 0 || entry.equals(last)) {
				continue;
			}
			if (count == max) {
				truncated = true;
				break;
			}
			count++;
			last = entry;
			if (at >= 0) {
				entries.append("<CommonPrefixes><Prefix>").append(escape(entry)).append("</Prefix></CommonPrefixes>");
			} else {
				entries.append("<Contents><Key>").append(escape(key)).append("</Key><LastModified>").append(bucket.modified.get(key))
					.append("</LastModified><ETag>").append(etag(object.getValue())).append("</ETag><Size>").append(object.getValue().length)
					.append("</Size><StorageClass>").append(bucket.storageClass).append("</StorageClass></Contents>");
			}
		}
		StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><ListBucketResult><Name>").append(escape(name))
			.append("</Name><Prefix>").append(escape(prefix)).append("</Prefix><Marker>").append(escape(marker)).append("</Marker>")
			.append("<IsTruncated>").append(truncated).append("</IsTruncated>");
		if (truncated) {
			xml.append("<NextMarker>").append(escape(last)).append("</NextMarker>");
		}
		sendXml(exchange, xml.append(entries).append("</ListBucketResult>"));
	}

	private static String header(HttpExchange exchange, String name) {
		String value = exchange.getRequestHeaders().getFirst(name);
		return value == null ? "" : value;
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return query;
	}

	private static String decode(String value) {
		return java.net.URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	private static String etag(byte[] data) throws IOException {
		try {
			StringBuilder hex = new StringBuilder("\"");
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.append('"').toString();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void sendXml(HttpExchange exchange, StringBuilder xml) throws IOException {
		GoogleStandIn.send(exchange, 200, "application/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
		String xml = "<?xml version='1.0' encoding='UTF-8'?><Error><Code>" + code + "</Code><Message>" + escape(message) + "</Message></Error>";
		GoogleStandIn.send(exchange, status, "application/xml; charset=UTF-8", exchange.getRequestMethod().equals("HEAD") ? new byte[0] : xml.getBytes(StandardCharsets.UTF_8));
	}
}
