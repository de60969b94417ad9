/*
 * Checks that TreeCanvas keeps the same node selected when other nodes are removed. removeByLabel
 * matches labels without regard to case and returns false when no label matches.
 */
package org.valbetro.midp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.valbetro.midp.msn.Phone;

public class TreeCanvasTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

	@Test
	public void removalKeepsTheSelectedNode()
	{
		TreeCanvas tree = new TreeCanvas(null, false);
		for (String name : new String[] {"a", "b", "c", "d"})
		{
			tree.addNode(null, name, name);
		}
		// Index 2 is "c". Removing "A", which matches "a", shifts c's index, yet c stays selected.
		tree.setSelected(2);
		assertTrue(tree.removeByLabel("A"));
		assertEquals("c", tree.getSelectedNode().getLabel());
		assertFalse(tree.removeByLabel("zz"));
		assertEquals("c", tree.getSelectedNode().getLabel());

		// In b, c, d index 2 is now "d". Removing the selected node moves the selection to "c",
		// the node before it.
		tree.setSelected(2);
		assertTrue(tree.removeByLabel("d"));
		assertEquals("c", tree.getSelectedNode().getLabel());
	}

	@Test
	public void selectionIsReadFromTheNodesAddedSoFar()
	{
		TreeCanvas tree = new TreeCanvas(null, false);
		tree.addNode(null, "a", "a");
		// A single added node is selected without any call to setSelected, and after it is removed
		// the next node added is selected.
		assertEquals("a", tree.getSelectedNode().getLabel());
		assertTrue(tree.removeByLabel("a"));
		tree.addNode(null, "b", "b");
		assertEquals("b", tree.getSelectedNode().getLabel());
	}
}
