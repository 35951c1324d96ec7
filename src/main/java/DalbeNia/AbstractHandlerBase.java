package DalbeNia;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Vector;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The object-store client a storage handler extends. Settings are read and written by name through
 * getConfig/setConfig, which hand a ConfigEntry to resolveProperty. The bucket and object calls
 * speak Cloud Storage's interoperable XML API on the bucket set by setRemotePath; each request is
 * signed with the HMAC AccessKey and SecretKey (none is sent while AccessKey is empty).
 *
 * Listings go into the handler's vectors, one ResultSettings each: buckets into getBuckets(),
 * objects into getObjects(), folders one level down (the common prefixes) into getFolders(). A listing
 * that starts without a marker replaces what they held; the pages after it are appended. Each
 * entry is also reported to onEntry. A request the service refuses throws a ConfigException
 * whose code is the HTTP status.
 */
public abstract class AbstractHandlerBase {
	static final String SERVICE_URL = "https://storage.googleapis.com";

	protected Object config;
	protected Object parent;
	protected int kind;
	protected TextBuffer storageClass = new TextBuffer();

	private String accessKey = "";
	private String secretKey = "";
	private String remotePath = "";
	private String prefix = "";
	private boolean usePrefix;
	private String delimiter = "";
	private String marker = "";
	private String nextMarker = "";

	public AbstractHandlerBase(Object config, Object parent, int kind) {
		this.config = config;
		this.parent = parent;
		this.kind = kind;
	}

	protected abstract StatementSettings createRequest();

	protected abstract Vector getBuckets();

	protected abstract Vector getObjects();

	protected abstract Vector getFolders();

	protected abstract ResultSettings createEntry();

	protected abstract ConnectionSettings createRowReader();

	/**
	 * Called for every listed entry: kind 0 a bucket, 1 an object, 2 a folder; value is the ETag,
	 * detail the time it was last changed (a bucket's creation time), info the storage class and
	 * extra the handler's remote path.
	 */
	public void onEntry(int kind, String name, String value, long size, String detail, String info, String extra) {
	}

	public String getConfig(String name) {
		return resolveProperty(new ConfigEntry(name));
	}

	public void setConfig(String name, String value) {
		resolveProperty(new ConfigEntry(name, value));
	}

	/**
	 * The settings this base holds: RemotePath, Prefix, Delimiter and Marker. A read returns the
	 * value, a write returns ""; any other name fails with 202.
	 */
	protected String resolveProperty(ConfigEntry configEntry) throws ConfigException {
		if (configEntry.hasName("RemotePath")) {
			if (configEntry.isRead()) {
				return remotePath;
			}
			setRemotePath(configEntry.getStringValue());
		} else if (configEntry.hasName("Prefix")) {
			if (configEntry.isRead()) {
				return prefix;
			}
			setPrefix(configEntry.getStringValue());
		} else if (configEntry.hasName("Delimiter")) {
			if (configEntry.isRead()) {
				return delimiter;
			}
			setDelimiter(configEntry.getStringValue());
		} else if (configEntry.hasName("Marker")) {
			if (configEntry.isRead()) {
				return marker;
			}
			setMarker(configEntry.getStringValue());
		} else {
			throw new ConfigException(202, "Unknown config property name \"" + configEntry.getName() + "\".");
		}
		return "";
	}

	public String getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = PlatformUtil.nvl(accessKey, "");
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = PlatformUtil.nvl(secretKey, "");
	}

	/**
	 * The bucket the calls below work on.
	 */
	public void setRemotePath(String remotePath) {
		this.remotePath = PlatformUtil.nvl(remotePath, "");
	}

	public void setPrefix(String prefix) {
		this.prefix = PlatformUtil.nvl(prefix, "");
	}

	/**
	 * The prefix filters a listing only while this is set.
	 */
	public void setUsePrefix(boolean usePrefix) {
		this.usePrefix = usePrefix;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = PlatformUtil.nvl(delimiter, "");
	}

	public void setMarker(String marker) {
		this.marker = PlatformUtil.nvl(marker, "");
	}

	/**
	 * Where the next page of the last listing starts, or "" when it was the last page.
	 */
	public String getNextMarker() {
		return nextMarker;
	}

	/**
	 * Makes the marker the start of the next listing; returns its length, so more than 0 while
	 * another page follows.
	 */
	public int applyNextMarker(String nextMarker) {
		setMarker(nextMarker);
		return marker.length();
	}

	/**
	 * The object's entry; a missing object throws a ConfigException (404).
	 */
	public ResultSettings getItem(String name) {
		execute(newRequest("HEAD", name));
		ResultSettings item = createEntry();
		item.fileName = name;
		return item;
	}

	public void createBucket() {
		StatementSettings request = newRequest("PUT", null);
		request.body = new byte[0];
		if (storageClass.length() > 0) {
			request.contentType = "application/xml";
			request.body = ("<CreateBucketConfiguration><StorageClass>" + storageClass.getValue() + "</StorageClass></CreateBucketConfiguration>").getBytes(StandardCharsets.UTF_8);
		}
		execute(request);
	}

	public void deleteBucket() {
		execute(newRequest("DELETE", null));
	}

	/**
	 * Writes an empty object; a name ending in "/" is a folder marker.
	 */
	public void createObject(String name) {
		StatementSettings request = newRequest("PUT", name);
		request.contentType = "application/octet-stream";
		request.body = new byte[0];
		execute(request);
	}

	public void deleteObject(String name) {
		execute(newRequest("DELETE", name));
	}

	/**
	 * Deletes the folder's marker object (the name with a trailing "/").
	 */
	public void deleteFolder(String name) {
		deleteObject(name.endsWith("/") ? name : name + "/");
	}

	/**
	 * Lists the buckets into getBuckets().
	 */
	public void listRoot() {
		getBuckets().clear();
		Document response = execute(createRequest());
		NodeList buckets = response.getElementsByTagName("Bucket");
		for (int i = 0; i < buckets.getLength(); i++) {
			Element bucket = (Element)buckets.item(i);
			addEntry(getBuckets(), 0, childText(bucket, "Name"), "", 0, childText(bucket, "CreationDate"), "");
		}
	}

	/**
	 * Lists one page of the bucket's objects after the marker, filtered by the prefix (when used)
	 * and grouped at the delimiter (when set).
	 */
	public void listObjects() {
		if (marker.length() == 0) {
			getObjects().clear();
			getFolders().clear();
		}
		StatementSettings request = newRequest("GET", null);
		addQuery(request, "delimiter", delimiter);
		addQuery(request, "marker", marker);
		if (usePrefix) {
			addQuery(request, "prefix", prefix);
		}
		Element result = execute(request).getDocumentElement();
		String last = "";
		NodeList objects = result.getElementsByTagName("Contents");
		for (int i = 0; i < objects.getLength(); i++) {
			Element object = (Element)objects.item(i);
			last = childText(object, "Key");
			addEntry(getObjects(), 1, last, childText(object, "ETag"), PlatformUtil.parseLong(childText(object, "Size"), 0), childText(object, "LastModified"), childText(object, "StorageClass"));
		}
		NodeList folders = result.getElementsByTagName("CommonPrefixes");
		for (int i = 0; i < folders.getLength(); i++) {
			String folder = childText((Element)folders.item(i), "Prefix");
			last = folder.compareTo(last) > 0 ? folder : last;
			addEntry(getFolders(), 2, folder, "", 0, "", "");
		}
		// Without a NextMarker a truncated page goes on after its last entry.
		nextMarker = "true".equals(childText(result, "IsTruncated")) ? PlatformUtil.valueOrDefault(childText(result, "NextMarker"), last) : "";
	}

	private void addEntry(Vector list, int kind, String name, String value, long size, String detail, String info) {
		ResultSettings entry = createEntry();
		entry.fileName = name;
		list.add(entry);
		onEntry(kind, name, value, size, detail, info, remotePath);
	}

	private StatementSettings newRequest(String method, String name) {
		StatementSettings request = createRequest();
		request.method = method;
		request.resource = "/" + StringUtil.percentEncode(remotePath, true) + (name == null ? "" : "/" + StringUtil.percentEncode(name, false));
		return request;
	}

	private static void addQuery(StatementSettings request, String name, String value) {
		if (value.length() > 0) {
			request.query.append(request.query.length() == 0 ? "" : "&").append(name).append('=').append(StringUtil.percentEncode(value, true));
		}
	}

	/**
	 * Sends the request and returns the XML answer, or null when it has no body. The signature is
	 * the interoperable V2 one: Base64 of HMAC-SHA1 over method, Content-MD5 (none), content type,
	 * date and resource, each on its own line.
	 */
	private Document execute(StatementSettings request) {
		try {
			String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
			String url = GoogleServiceRoot.resolve(SERVICE_URL + request.resource + (request.query.length() > 0 ? "?" + request.query : ""));
			HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setRequestMethod(request.method);
			connection.setRequestProperty("Date", date);
			if (accessKey.length() > 0) {
				Mac mac = Mac.getInstance("HmacSHA1");
				mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
				String toSign = request.method + "\n\n" + request.contentType + "\n" + date + "\n" + request.resource;
				connection.setRequestProperty("Authorization", "GOOG1 " + accessKey + ":" + Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8))));
			}
			if (request.body != null) {
				if (request.contentType.length() > 0) {
					connection.setRequestProperty("Content-Type", request.contentType);
				}
				connection.setDoOutput(true);
				connection.setFixedLengthStreamingMode(request.body.length);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(request.body);
				}
			}
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			byte[] body = in == null ? new byte[0] : in.readAllBytes();
			Document response = body.length == 0 ? null : DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
			if (status >= 300) {
				throw new ConfigException(status, response == null ? "HTTP " + status : childText(response.getDocumentElement(), "Code") + ": " + childText(response.getDocumentElement(), "Message"));
			}
			return response;
		} catch (ConfigException e) {
			throw e;
		} catch (Exception e) {
			throw new ConfigException(e);
		}
	}

	private static String childText(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}
}
