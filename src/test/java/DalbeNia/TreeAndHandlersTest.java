package DalbeNia;

import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TreeAndHandlersTest {
	static void str(DataOutputStream out, String s) throws Exception {
		byte[] b = s.getBytes("UTF-8");
		out.writeInt(b.length);
		out.write(b);
	}

	@Test
	public void treeFileLoadsIntoDocument() throws Exception {
		File file = File.createTempFile("tree", ".bin");
		file.deleteOnExit();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.write(new byte[] { 7, 2 });
			str(out, "a:root"); str(out, "urn:x"); str(out, "hé");
			out.writeInt(1);
			str(out, "id"); str(out, ""); str(out, "1");
			out.writeInt(1);
			str(out, "child"); str(out, ""); str(out, "");
			out.writeInt(0);
			out.writeInt(0);
		}
		TreeDocument doc = new TreeDocument();
		new FileTreeLoader().loadFile(doc, file.getPath());
		assertTrue(doc.isLoaded());
		TreeNode root = doc.getRoot();
		assertEquals("a", root.name.prefix);
		assertEquals("root", root.name.localName);
		assertEquals("urn:x", root.name.namespaceUri);
		assertEquals("hé", root.text);
		TreeAttribute id = (TreeAttribute)root.attributes.get(0);
		assertEquals("|id|1", id.prefix + "|" + id.localName + "|" + id.value);
		assertEquals(1, root.children.size());
		TreeNode child = (TreeNode)root.children.get(0);
		assertSame(root, child.parent);
		assertEquals("child", child.name.localName);
		assertEquals("", child.text);
		assertSame(root.namespaces, child.namespaces);
		assertEquals(2, root.namespaces.size());
		NamespaceBinding a = (NamespaceBinding)root.namespaces.get(0);
		assertEquals("a=urn:x", a.getPrefix() + "=" + a.getUri());
		// A stream that hands out one byte a call loads the same tree.
		TreeDocument slow = new TreeDocument();
		new FileTreeLoader().loadStream(slow, new FilterInputStream(new FileInputStream(file)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		}, true);
		assertEquals("hé", slow.getRoot().text);
		assertEquals("child", ((TreeNode)slow.getRoot().children.get(0)).name.localName);

		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] { 7, 3, 0, 0 });
		}
		try {
			new FileTreeLoader().loadFile(doc, file.getPath());
			fail();
		} catch (ConfigException e) {
			assertEquals(204, e.getCode());
			assertEquals("Invalid signature found in file", e.getMessage());
		}
		assertSame(root, doc.getRoot());
	}

	static class Step extends ChainedHandler {
		String name;
		StringBuilder log;

		Step(String name, ChainedHandler parent, List<Exception> errors, StringBuilder log) {
			super(parent, errors);
			this.name = name;
			this.log = log;
		}

		@Override
		public void process(Context ctx, Payload payload) throws Exception {
			log.append(name).append(';');
			if (name.equals("inner")) throw new Exception("inner failed");
		}
	}

	@Test
	public void chainRunsInnerFirstAndCollectsErrors() {
		List<Exception> errors = new ArrayList<Exception>();
		StringBuilder log = new StringBuilder();
		Step outer = new Step("outer", null, errors, log);
		new Step("inner", new Step("middle", outer, errors, log), errors, log).run(null, null);
		assertEquals("inner;middle;outer;", log.toString());
		assertEquals(1, errors.size());
		assertEquals("inner failed", errors.get(0).getMessage());
	}
}
