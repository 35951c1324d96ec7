/*
 * Reads a tree document from a binary format: a two-byte signature followed by one recursively
 * encoded root node. Each node stores length-prefixed strings for name, namespace URI and text,
 * then a counted attribute list, then a child count with each child encoded the same way, depth
 * first. Every distinct prefix and URI pair met while parsing names is added to the namespaces
 * list that each new TreeNode receives. That list is never cleared, so it grows across loads made
 * with the same instance.
 */
package DalbeNia;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

class FileTreeLoader {

	private byte[] intBuffer;
	private Vector namespaces;


	public FileTreeLoader() {
		this.intBuffer = new byte[4];
		this.namespaces = new Vector();
	}


	/**
	 * The opened file is passed with ownStream true, so loadStream closes it. Open failures are
	 * wrapped in ConfigException.
	 */
	public void loadFile(TreeDocument document, String filePath) throws ConfigException {
		BufferedInputStream stream = null;
		try {
			stream = new BufferedInputStream(new FileInputStream(new File(filePath)));
		} catch (Exception cause) {
			throw new ConfigException(cause);
		}
		this.loadStream(document, stream, true);
	}
	
	
	public void loadStream(TreeDocument document, InputStream stream, boolean ownStream) throws ConfigException {
		try {
			// The signature is checked before reset, so a file with the wrong signature leaves the
			// document's previous content in place.
			this.checkSignature(stream);
			document.reset();
			document.setLoaded(true);
			document.setRoot(this.readNode(stream, document, null));
		} catch (Exception cause) {
			// Every failure, including EOFException from truncated data, is rewrapped as
			// ConfigException. A stream the caller still owns is not closed.
			throw new ConfigException(cause);
		} finally {
			if (ownStream && stream != null) {
				try { stream.close(); } catch(IOException ignoredError) {}
			}
		}
	}


	private void checkSignature(InputStream stream) throws IOException {
		byte[] signature = new byte[2];
		// Fewer than two bytes fails the same way as two bytes with the wrong values.
		boolean valid = stream.readNBytes(signature, 0, signature.length) == signature.length;
		if (valid) {
			valid = signature[0] == 7 && signature[1] == 2;
		}
		if ( ! valid) {
			throw new ConfigException(204, "Invalid signature found in file");
		}
	}


	private TreeNode readNode(InputStream stream, TreeDocument document, TreeNode parent) throws IOException {
		String name = this.readString(stream);
		String namespaceUri = this.readString(stream);
		QualifiedName fullName = this.parseName(document, name, namespaceUri);
		String characters = this.readString(stream);
		Vector attributes = this.readEntries(stream, document);
		TreeNode node = new TreeNode(parent, fullName, attributes, this.namespaces, 0, 0);
		// File text is appended to whatever text the TreeNode constructor set.
		node.text = node.text + characters;
		int numberOfChildren = this.readInt(stream);
		for (int i = 0; i < numberOfChildren; i++) {
			TreeNode child = this.readNode(stream, document, node);
			node.addChild(child);
		}
		return node;
	}


	private Vector readEntries(InputStream stream, TreeDocument document) throws IOException {
		int numberOfEntries = this.readInt(stream);
		Vector entries = new Vector(numberOfEntries);
		for (int i = 0; i < numberOfEntries; i++) {
			TreeAttribute entry = this.readEntry(stream, document);
			entries.add(entry);
		}
		return entries;
	}


	private TreeAttribute readEntry(InputStream stream, TreeDocument document) throws IOException {
		String name = this.readString(stream);
		String namespaceUri = this.readString(stream);
		QualifiedName fullName = this.parseName(document, name, namespaceUri);
		String value = this.readString(stream);
		return new TreeAttribute(fullName.prefix, fullName.namespaceUri, fullName.localName, value);
	}
	
	
	private String readString(InputStream stream) throws IOException {
		int length = this.readInt(stream);
		if (length == 0) {
			return "";
		}
		byte[] buffer = new byte[length];
		// If the stream ends early, the string is built from only the bytes actually read, without
		// failing. A negative length throws during allocation, and loadStream wraps that error.
		int bytesRead = stream.readNBytes(buffer, 0, length);
		return ByteUtil.bytesToString(buffer, 0, bytesRead);
	}
	
	
	private QualifiedName parseName(TreeDocument document, String qualifiedName, String namespaceUri) throws IOException {
		String prefix = "";
		String name = qualifiedName;
		int i = qualifiedName.indexOf(':');
		// Only a colon after position 0 splits off a prefix. "x:item" gives prefix "x" and name
		// "item", while ":item" keeps the whole text with an empty prefix.
		if (i > 0) {
			prefix = qualifiedName.substring(0, i);
			name = qualifiedName.substring(i+1);
		}
		this.registerNamespace(prefix, namespaceUri);
		return new QualifiedName(prefix, name, namespaceUri, qualifiedName);
	}


	private void registerNamespace(String prefix, String namespaceUri) {
		for (int i = 0; i < this.namespaces.size(); i++) {
			NamespaceBinding existingNs = (NamespaceBinding) this.namespaces.get(i);
			// A pair counts as a duplicate only when both prefix and URI match. The same prefix
			// with another URI is added as a new binding.
			if (prefix.equals(existingNs.getPrefix()) && namespaceUri.equals(existingNs.getUri())) {
				return;
			}
		}
		this.namespaces.add(new NamespaceBinding(namespaceUri, prefix));
	}


	private int readInt(InputStream stream) throws IOException {
		// Any short read throws EOFException. Conversion of the four bytes is left to
		// ByteUtil.toInt.
		if (stream.readNBytes(this.intBuffer, 0, 4) < 4) {
			throw new EOFException();
		}
		return ByteUtil.toInt(this.intBuffer, 0, 4);
	}
}
