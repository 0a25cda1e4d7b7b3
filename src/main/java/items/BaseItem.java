/*
 * Subclasses inherit this public, mutable title.
 */
package items;

/**
 * Titled item of the theme tuner's colour tree (BranchNode, LeafNode).
 */
public class BaseItem {
	public String title;
}
