/*
 * A tree node with an attached object, a label and a child Vector that is created on the first
 * addChild. TreeCanvas writes expanded and depth, and recomputes depth each time it flattens the
 * tree. getChildCount, clearChildren and indexOfLabel treat a missing Vector as no children.
 */
package org.valbetro.midp.widgets;

import java.util.Vector;

public final class TreeNode {

	private Object data = null;

	private String label = null;

	protected Vector children = null;

	protected boolean expanded = false;

	protected int depth = 0;

	protected TreeNode(Object newData) { // data
		data = newData;
	}

	public final void setLabel(String newLabel) { // name
		label = newLabel;
	}

	public final String getLabel() {
		return label;
	}

	protected final void clearChildren() {
		if (children != null)
			children.removeAllElements();
	}

	public final Object getData() { // attached obj
		return data;
	}

	public final boolean isExpanded() {
		return expanded;
	}

	public final int getChildCount() {
		if (children == null)
			return 0;

		return children.size();
	}

	public final TreeNode getChild(int ii) {
		return (TreeNode) children.elementAt(ii);
	}

	protected final TreeNode addChild(TreeNode n) {
		if (children == null)
			children = new Vector();
		children.addElement(n);
		return n;
	}

	protected final void removeChildAt(int index) {
		children.removeElementAt(index);
	}

	/**
	 * Matches labels of direct children only, ignoring case, and returns the first match or -1.
	 */
	protected final int indexOfLabel(String label) {
		if (children == null)
			return -1;

		int childCnt = getChildCount();

		for (int ii = 0; ii < childCnt; ii++) {
			TreeNode child = getChild(ii);
			if (child.getLabel().equalsIgnoreCase(label))
				return ii;
		}

		return -1;
	}

}
