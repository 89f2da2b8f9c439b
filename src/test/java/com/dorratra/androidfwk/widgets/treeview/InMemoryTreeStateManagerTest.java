/*
 * Exercises the in-memory tree state manager through TreeBuilder. The test builds a small tree
 * relation by relation and checks that orphans and duplicates are rejected. It then round-trips
 * the manager through Java serialization and checks parents, children, levels, and visibility as
 * nodes are collapsed and expanded. Nodes added after the round trip must start hidden under a
 * collapsed parent.
 */
package com.dorratra.androidfwk.widgets.treeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

/** The department and menu trees: built relation by relation, passed on in a Bundle, expanded and collapsed. */
public class InMemoryTreeStateManagerTest {

	@SuppressWarnings("unchecked")
	@Test
	public void buildRejectsOrphansAndDuplicatesThenExpandsAndCollapses() throws Exception {
		TreeStateManager<String> manager = new InMemoryTreeStateManager<String>();
		TreeBuilder<String> builder = new TreeBuilder<String>(manager);
		// A null parent makes "0" the root, and every later relation must hang under a node that
		// already exists.
		builder.addRelation(null, "0");
		builder.addRelation("0", "a");
		builder.addRelation("0", "b");
		builder.addRelation("a", "a1");
		try {
			// "x" was never added, so the builder must throw NodeNotInTreeException instead of
			// creating a detached subtree.
			builder.addRelation("x", "x1");
			fail("orphan accepted");
		} catch (NodeNotInTreeException expected) {
		}
		try {
			// "a" already sits under "0", so linking it under "b" must throw
			// NodeAlreadyInTreeException; a node keeps one parent.
			builder.addRelation("b", "a");
			fail("duplicate accepted");
		} catch (NodeAlreadyInTreeException expected) {
		}

		// The manager is written and read back with object streams, so every check below runs on
		// the deserialized copy and the tree state must survive serialization.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		new ObjectOutputStream(bos).writeObject(manager);
		manager = (TreeStateManager<String>) new ObjectInputStream(
				new ByteArrayInputStream(bos.toByteArray())).readObject();

		assertEquals(Arrays.asList("a", "b"), manager.getChildren("0"));
		assertEquals("a", manager.getParent("a1"));
		assertNull(manager.getParent("0"));
		assertTrue(manager.getNodeInfo("a").isWithChildren());
		assertFalse(manager.getNodeInfo("b").isWithChildren());
		// Levels count from the root at 0: "0" is at level 0, "a" at 1 and "a1" at 2.
		assertEquals(2, manager.getNodeInfo("a1").getLevel());

		// Collapsing the root hides all its descendants, leaving only "0" in the visible list.
		manager.collapseChildren("0");
		assertEquals(Arrays.asList("0"), manager.getVisibleList());
		// expandDirectChildren shows only one level, so "a" becomes visible but stays collapsed
		// and "a1" stays hidden.
		manager.expandDirectChildren("0");
		assertEquals(Arrays.asList("0", "a", "b"), manager.getVisibleList());
		assertFalse(manager.getNodeInfo("a").isExpanded());
		// A new builder on the deserialized manager adds to that copy, not to the original.
		builder = new TreeBuilder<String>(manager);
		builder.addRelation("a", "a2");
		// A child added under a collapsed parent starts invisible.
		assertFalse(manager.getNodeInfo("a2").isVisible());
		manager.expandDirectChildren("a");
		// The visible list follows depth-first order, so a node's expanded children come right
		// after it and before its next sibling.
		assertEquals(Arrays.asList("0", "a", "a1", "a2", "b"), manager.getVisibleList());
	}
}
