package DalbeNia;

/**
 * A document read by FileTreeLoader: its root node and whether it has been loaded.
 */
public class TreeDocument {
	private TreeNode root;
	private boolean loaded;

	public void reset() {
		root = null;
		loaded = false;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setRoot(TreeNode root) {
		this.root = root;
	}

	public TreeNode getRoot() {
		return root;
	}
}
