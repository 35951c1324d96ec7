/*
 * Script element that sets several fields of one item from the lines of its body. The constructor
 * resolves the element name and accepts only the item and ns attributes. execute and render each
 * reparse the body into one RsbSetAction per field=value line. execute applies the actions through
 * the visitor, and render writes them to the renderer.
 */
package DalbeNia;

import java.util.Enumeration;
import java.util.Vector;

public class SetmElement implements Element {
	
	static final SchemeResolver DEFINITION = new SchemeResolver("setm", "rsb:setm", "api:setm", "arc:setm");
	private String name;

	private String item;
	private String namespace;
	private String code;
	private ElementNode node;


	public SetmElement(ElementNode node) throws FormatException {
		this.name = null;
		this.node = node;
		this.name = DEFINITION.resolveForItem(node);
		String item = null;
		String namespace = null;
		String code = this.node.getText();
		// Any attribute other than item or ns throws, so an unexpected attribute fails when the
		// element is built.
		for (Enumeration attsEnum = this.node.attributes.elements(); attsEnum.hasMoreElements(); ) {
			ElementAttribute attribute = (ElementAttribute)attsEnum.nextElement();
			String key = attribute.getName();
			String value = attribute.getValue();
			if (key.equals("item")) {
				item = value;
			} else {
				if (!key.equals("ns")) {
					throw new FormatException(this.getName(), "Unknown attribute \"" + key + "\".", this.node);
				}
				namespace = value;
			}
		}
		this.setFields(item, code, namespace);
	}


	private void setFields(String item, String code, String namespace) throws FormatException {
		this.item = item;
		this.code = code;
		this.namespace = namespace;
	}


	@Override
	public void execute(ElementVisitor visitor) throws CoreException {
		// The position is set before enter so errors are reported at this element. fail runs
		// before the rethrow, and leave runs on every path.
		visitor.setPosition(this.node.position);
		visitor.enter(this);
		try {
			executeAll(this, visitor);
		} catch (CoreException ce) {
			visitor.fail(this, ce);
			throw ce;
		} finally {
			visitor.leave(this);
		}
	}
	
	
	public static void executeAll(SetmElement parentSetmElement, ElementVisitor visitor) throws CoreException {
		Vector children = parseSetCodes(parentSetmElement);
		try {
			for (int i = 0; i < children.size(); ++i) {
				RsbSetAction set = (RsbSetAction)children.get(i);
				RsbSetAction.apply(set, visitor);
			}
		} catch (CoreException ce) {
			// A failure on any line is rethrown as a FormatException that quotes the whole body
			// and the cause's message.
			throw new FormatException(parentSetmElement.getName(), "Failed to execute set code: \"" + parentSetmElement.code + "\". Error: " + PlatformUtil.getErrorMessage(ce), parentSetmElement.node);
		}
	}
	
	
	private static Vector parseSetCodes(SetmElement setmTag) throws CoreException {
		Vector children = new Vector();
		String NL = "\n";
		String[] setLines = PlatformUtil.split(setmTag.code, NL);
		// If split returns null, no actions are produced.
		if (setLines != null) {
			for (int i = 0; i < setLines.length; ++i) {
				String setLine = setLines[i];
				if (!PlatformUtil.isNullOrEmpty(setLine)) {
					int idx = setLine.indexOf(61);
					// Rejects lines where the separator is missing or is the first character.
					if (idx <= 0) {
						throw new FormatException(setmTag.getName(), "Invalid set code: \"" + setLine + "\".", setmTag.node);
					}
					String field = setLine.substring(0, idx).trim();
					String value = setLine.substring(idx + 1).trim();
					// A value opening with ''' absorbs following lines, joined by newlines and not
					// trimmed, until one ends with '''. The outer index advances past the absorbed
					// lines. For example, lines "a = '''x" and "y'''" give "x\ny". If the body
					// ends first, the text is kept as read.
					if (value.startsWith("'''")) {
						value = value.substring(3);
						for (; !value.endsWith("'''") && i < setLines.length - 1; value = value + setLines[i]) {
							value = value + NL;
							++i;
						}
						if (value.endsWith("'''")) {
							value = value.substring(0, value.length() - 3);
						}
					} else if (value.startsWith("\"")) {
						// Drops a leading double quote and a trailing one if present. Inner quotes
						// are kept.
						value = value.substring(1);
						if (value.endsWith("\"")) {
							value = value.substring(0, value.length() - 1);
						}
					}
					// All actions share this element's name, item and namespace and differ only in
					// field and value.
					children.add(new RsbSetAction(setmTag.getName(), setmTag.item, field, value, setmTag.namespace, null));
				}
			}
		}
		return children;
	}


	@Override
	public String getName() {
		return this.name;
	}
	
	
	@Override
	public void render(OutputSink renderer) throws CoreException {
		renderer.startElement(this.node).finish();
		// The body is parsed again here, so a malformed body fails rendering as well as execution.
		Vector children = parseSetCodes(this);
		for (int i = 0; i < children.size(); ++i) {
			RsbSetAction set = (RsbSetAction)children.get(i);
			set.write(renderer);
		}
	}
}
