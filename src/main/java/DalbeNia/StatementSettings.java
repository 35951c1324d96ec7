package DalbeNia;

/**
 * One storage request as the handler builds it before sending: the method, the resource path
 * ("/bucket/object", percent-encoded), the query and an optional body with its content type.
 */
public class StatementSettings {
	String method = "GET";
	String resource = "/";
	StringBuilder query = new StringBuilder();
	String contentType = "";
	byte[] body;
}
