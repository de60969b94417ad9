/*
 * A tree view built on ListCanvas. The tree under a hidden, always-expanded root is flattened into
 * visibleNodes, the nodes whose ancestors are all expanded, and the base class scrolls and selects
 * by index into that list. Edits set dirty, and rebuildIfDirty rebuilds the list on the next
 * access. Row content comes from populateItem on the listener set by setItemListener.
 * pendingSelection keeps the selected node across edits and paused updates, and onResume or
 * restoreSelection selects it again.
 */
package org.valbetro.midp.widgets;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.valbetro.midp.msn.ui.MainUi;

public final class TreeCanvas extends ListCanvas {

	private Vector visibleNodes;
        

	private boolean dirty = false;

	/**
	 * Pixels of indent for each depth level.
	 */
	private int indentWidth = 6;
	private boolean showIcons = true;
	private boolean canFold;

	final protected TreeNode root = new TreeNode(null);

	private MainUi itemListener;

	public TreeCanvas(String title, boolean canFold) {
		super(title);
		root.expanded = true;
		pendingSelection = null;
		this.canFold = canFold;
	}
        
        public final void setItemListener(MainUi handler) { this.itemListener = handler; }

	private void markDirty() {
		dirty = true;
	}

	private TreeNode getNode(int i) { return (TreeNode) (visibleNodes.elementAt(i)); }

	private void rebuildIfDirty() {
		if (dirty || (visibleNodes == null))
			rebuildVisible();
	};

	public final void setShowIcons(boolean show) {
		if (show == showIcons) return;
		showIcons = show;
		requestRepaint();
	}

	public final TreeNode getSelectedNode() {
		rebuildIfDirty();
		return ((getSelected() < 0) || (getSelected() >= visibleNodes.size())) ? null
			: getNode(getSelected());
	};

	/**
	 * While frozen, only records the node. Otherwise, if the node is not listed, every ancestor
	 * found by collectAncestors is expanded and the list rebuilt, and one recursive call then
	 * selects the node by its index. A node not found below the root leaves the selection
	 * unchanged.
	 */
	private void selectNode(TreeNode sNode) {
		if (isFrozen()) {
			pendingSelection = sNode;

			return;
		};

		rebuildIfDirty();

		if (getSelectedNode() == sNode) return;

		int size = visibleNodes.size();
		for (int i = 0; i < size; i++)
			if (getNode(i) == sNode) {
				setSelected(i);

				return;
			}

		Vector ancestors = new Vector();
		collectAncestors(ancestors, root, sNode);

		int len;
		if ((len = ancestors.size()) == 0) return;
		for (int i = 0; i < len; i++) {
			TreeNode n;

			n = (TreeNode) ancestors.elementAt(i);
			n.expanded = true;
		}

		rebuildVisible();
		selectNode(sNode);
		markDirty();
		requestRepaint();
	}

	/**
	 * Depth-first search. It returns true when node lies below curNode and adds the ancestors from
	 * the nearest upward, leaving out both the root and node. For root→A→B→C, searching for C
	 * gives [B, A].
	 */
	private boolean collectAncestors(Vector output, TreeNode curNode, TreeNode node) {
		int ii, size;

		size = curNode.getChildCount();

		for (ii = 0; ii < size; ii++) {
			TreeNode childNode;

			childNode = curNode.getChild(ii);

			if (childNode == node) return true;
			if (collectAncestors(output, childNode, node)) {
				output.addElement(childNode);
				return true;
			}
		};

		return false;
	}

	protected final void onSelect() {
		TreeNode selNode = getSelectedNode();

		if (selNode == null) return;

		if (!canFold) return;

		if (selNode.getChildCount() == 0) return;

		selNode.expanded = !selNode.expanded;
		rebuildVisible();
		requestRepaint();
	}

	/**
	 * The toggle zone is 1.5 font heights plus the node's indent. For example, a 12 px font at
	 * depth 2 with 6 px indent gives x < 30. A press there on a parent node folds or unfolds it
	 * and stops the double-tap check.
	 */
	protected final boolean isIconClick(int x) {
		TreeNode selNode;

		if ((selNode = getSelectedNode()) == null) return false;

		if (selNode.getChildCount() > 0)
			if (x < ((getFontHeight() * 3) / 2 + (selNode.depth * indentWidth))) {
				onSelect();
				return true;
			}
		return false;
	}

	protected final int getItemCount() {
		rebuildIfDirty();

		return visibleNodes.size();
	}

	/**
	 * Preorder walk, recomputing the depth of every listed node. clampSelection keeps selected
	 * within the new size.
	 */
	private void rebuildVisible() {
		dirty = false;
		if (visibleNodes == null) {
			visibleNodes = new Vector();
		} else visibleNodes.removeAllElements();

		int size = root.getChildCount();

		for (int ii = 0; ii < size; ii++)
			addVisible(root.getChild(ii), 0);

		clampSelection();
	}

	private void addVisible(TreeNode n, int depth) {
		visibleNodes.addElement(n);
		n.depth = depth;

		if (n.isExpanded()) {
			int size = n.getChildCount();
			for (int ii = 0; ii < size; ii++)
				addVisible(n.getChild(ii), depth + 1);
		}
	}

	protected final void drawItem(int index, ListItem style) {
		rebuildIfDirty();

		itemListener.populateItem(getNode(index), style);
	}

	/**
	 * The box is 2/3 of the height, at least 7, and made odd so the lines fall on a centre pixel:
	 * height 12 gives 8, which becomes 7. The returned width is size + 1 even for leaves, so leaf
	 * text lines up with its siblings.
	 */
	private static int drawToggle(Graphics g,
			TreeNode n, int left, int top, int bottom, int height) {
		int handleSize;

		handleSize = height * 2 / 3;
		if (handleSize < 7) handleSize = 7;

		if (handleSize % 2 == 0) handleSize--;

		if (n.getChildCount() != 0) {
			final int handleOffset = handleSize / 2;
			final int fromTop = (top + bottom - handleSize) / 2;

			final int prevColor = g.getColor();

			g.setColor(0x00808080);

			g.drawRect(left, fromTop, handleSize - 1, handleSize - 1);
			final int xCenter = left + handleOffset;
			final int yCenter = fromTop + handleOffset;

			g.drawLine(left + 2, yCenter, left + handleSize - 3, yCenter);
			if (!n.isExpanded()) {
				g.drawLine(xCenter, fromTop + 2, xCenter, fromTop + handleSize - 3);
			}

			g.setColor(prevColor);
		}

		return handleSize + 1;
	}

	protected final void paintItem(Graphics g,
			boolean itemSelected,
			int index,
			int left,
			int top,
			int right,
			int bottom,
			int textHeight) {

		rebuildIfDirty();
		final TreeNode n = getNode(index);
		itemListener.populateItem(n, style);

		g.setFont(getFont());
		g.setColor(style.color);

		left += n.depth * indentWidth;

		final int statusIconWidth = showIcons ? drawToggle(g, n, left, top, bottom, textHeight) : 0;
		int iconWidth = 0;

		ImageList adapter = getAdapter();
		if (adapter != null && style.iconIndex >= 0 && style.iconIndex < adapter.size()) {
			Image icon = adapter.get(style.iconIndex);

			iconWidth += adapter.getWidth() + 3;
			g.drawImage(icon,
					left + statusIconWidth + 1,
					(top + bottom - adapter.getHeight()) / 2,
					Graphics.LEFT | Graphics.TOP);
		}

		if (style.text != null) {
			g.drawString(style.text, left + statusIconWidth + iconWidth, (top + bottom - textHeight) / 2,
					Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * A null parent adds the node at the top level.
	 */
	public final TreeNode addNode(TreeNode parent, Object obj, String label) {
		TreeNode n;

		if (parent == null) parent = root;

		n = new TreeNode(obj);
		n.setLabel(label);
		parent.addChild(n);
		markDirty();
		requestRepaint();

		return n;
	}

	/**
	 * Searches only the root's direct children.
	 */
	final public boolean removeByLabel(String label) {
		saveSelection();
		int index = root.indexOfLabel(label);
		if (index == -1) return false;

		root.removeChildAt(index);
		clampSelection();
		markDirty();
		requestRepaint();

		restoreSelection();

		return true;
	}

	final public void reset() {
		root.clearChildren();
		rebuildVisible();
		clampSelection();
		scrollToSelection();
		requestRepaint();
	}

	TreeNode pendingSelection;

	private void saveSelection() {
		pendingSelection = getSelectedNode();
	}

	final protected void onResume() {
		restoreSelection();
	}

	private void restoreSelection() {
		if (isFrozen()) return;

		selectNode(pendingSelection);
		pendingSelection = null;
	}
}
