package DalbeNia;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The context a script runs in: its named items and current item, the template stream elements
 * write to, the line being run, and the operations elements call. It answers the "rsbProfile"
 * operation itself and holds a ProfileStore as the item "_profile", so setting an attribute of
 * that item stores a profile value.
 *
 * The enter, exit and error hooks are called under each name the elements use; they do nothing
 * here, for a host that follows the run (a trace, a debugger) to override.
 */
public class ElementVisitor {
	private static final String PROFILE_OPERATION = "rsbProfile";

	private Hashtable items = new Hashtable();
	private FieldHandle currentItem = new FieldHandle();
	private OutputStream templateStream = null;
	private int lineNumber = 0;
	private Hashtable profiles = new Hashtable();

	public ElementVisitor() {
		items.put(ProfileStore.DEFAULT_PROFILE, new ProfileStore(this));
	}

	/**
	 * The named item, created empty when it does not exist yet.
	 */
	public FieldHandle getItem(String name) {
		FieldHandle item = findItem(name);
		if (item == null) {
			item = newItem();
			items.put(name, item);
		}
		return item;
	}

	/**
	 * The named item, or null.
	 */
	public FieldHandle findItem(String name) {
		return (FieldHandle)items.get(name);
	}

	public FieldHandle getCurrentItem() {
		return currentItem;
	}

	public FieldHandle newItem() {
		return new FieldHandle();
	}

	public OutputStream getTemplateStream() {
		return templateStream;
	}

	public void setTemplateStream(OutputStream stream) {
		templateStream = stream;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int line) {
		lineNumber = line;
	}

	public void setPosition(int line) {
		setLineNumber(line);
	}

	public void startElement(int line) {
		setLineNumber(line);
	}

	public void enter(Element element) {
	}

	public void visit(Element element) {
		enter(element);
	}

	public void exit(Element element) {
	}

	public void leave(Element element) {
		exit(element);
	}

	public void endElement(Element element) {
		exit(element);
	}

	public void reportError(Element element, CoreException error) {
	}

	public void fail(Element element, CoreException error) {
		reportError(element, error);
	}

	public void error(Element element, CoreException error) {
		reportError(element, error);
	}

	/**
	 * Runs the named operation. "rsbProfile" keeps the profile values: with action "update" it
	 * stores, with "delete" it removes, each profile:&lt;name&gt; attribute of the input; any other
	 * action ("get") changes nothing. It then answers once, with every value as a
	 * profile:&lt;name&gt; attribute of the output, through receiver.readResponse.
	 */
	public void callOperation(String operation, FieldHandle input, ProfileProvider receiver, FieldHandle output,
			FieldHandle errors) throws CoreException {
		if (!PROFILE_OPERATION.equals(operation)) {
			throw new CoreException(operation, "The operation " + operation + " does not exist.");
		}
		String action = input.getAttribute("action");
		Vector names = input.getAttributeNames("profile:*");
		for (int i = 0; i < names.size(); i++) {
			String key = (String)names.elementAt(i);
			String name = key.substring("profile:".length());
			if ("update".equals(action)) {
				profiles.put(name, input.getAttribute(key));
			} else if ("delete".equals(action)) {
				profiles.remove(name);
			}
		}
		for (Enumeration e = profiles.keys(); e.hasMoreElements(); ) {
			String name = (String)e.nextElement();
			output.setAttribute("profile:" + name, (String)profiles.get(name));
		}
		receiver.readResponse(this, output);
	}
}
