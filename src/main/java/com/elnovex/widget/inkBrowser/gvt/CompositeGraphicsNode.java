/*
 * Keeps a node's children in a growable array whose order is both the paint order and the list
 * order, and exposes them through the standard List calls. Every add, set and remove goes through
 * attach or detach. These set the child's parent and root, drop the cached bounds and outline, and
 * are bracketed by change-started and change-completed events. Painting walks the children first
 * to last, while hit tests walk them last to first so the top child wins. An iterator fails fast
 * on any change made outside it.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.elnovex.util.HaltingThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * A node made of child nodes, which it holds in paint order (the last child is painted on top)
 * and shows as a list. Its bounds and outline are the union of its visible children's, in its own
 * coordinates; adding and removing a child tells the tree's change listeners.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class CompositeGraphicsNode extends GraphicsNode implements List {

	/**
	 * The children, in paint order; only the first {@link #count} slots are used.
	 */
	protected GraphicsNode[] children;

	/**
	 * The number of children.
	 */
	protected int count;

	/**
	 * Changes on each structural change, so iterators can tell a concurrent change.
	 */
	protected int modCount;

	// Unions of the visible children's bounds and outline, built on first request and dropped by
	// invalidateGeometryCache whenever a child is attached or detached.
	private RectF geometryBoundsCache;
	private RectF primitiveBoundsCache;
	private Path outlineCache;

	public CompositeGraphicsNode() {
	}

	/**
	 * The children as a list: this node itself.
	 */
	public List<GraphicsNode> getChildren() {
		return this;
	}

	@Override
	protected void setRoot(RootGraphicsNode root) {
		// Every child gets the root. A composite child passes it on in turn, so the whole subtree
		// follows.
		super.setRoot(root);
		for (int i = 0; i < count; ++i) {
			children[i].setRoot(root);
		}
	}

	/**
	 * The children's structure has been set up outside the list calls (a node built with its
	 * children before being added): they take this node as parent and its root, and the cached
	 * geometry goes.
	 */
	public void fireChildsStructureChange() {
		for (int i = 0; i < count; ++i) {
			GraphicsNode child = children[i];
			child.setParent(this);
			child.setRoot(getRoot());
			// Composite children get the same treatment, so the whole built subtree ends up
			// linked.
			if (child instanceof CompositeGraphicsNode) {
				((CompositeGraphicsNode) child).fireChildsStructureChange();
			}
		}
		invalidateGeometryCache();
	}

	/**
	 * Moves the child to the end of the list, so it is painted on top of the others.
	 */
	public void moveToBack(GraphicsNode node) {
		int index = indexOf(node);
		// Nothing moves when the node is absent or already last. Otherwise the later children
		// shift down one slot, so [A, B, C] with A moved gives [B, C, A]. No change event fires;
		// only modCount changes, so open iterators fail.
		if (index < 0 || index == count - 1) {
			return;
		}
		System.arraycopy(children, index + 1, children, index, count - index - 1);
		children[count - 1] = node;
		modCount++;
	}

	/**
	 * Counts the leaves of this subtree (the nodes that are no composite).
	 */
	public int countLeafNodes() {
		int leaves = 0;
		// An empty composite child adds nothing, not one.
		for (int i = 0; i < count; ++i) {
			GraphicsNode child = children[i];
			if (child instanceof CompositeGraphicsNode) {
				leaves += ((CompositeGraphicsNode) child).countLeafNodes();
			} else {
				leaves++;
			}
		}
		return leaves;
	}

	/**
	 * A child asks for the area (in this node's coordinates) to be repainted: it goes up the tree,
	 * each node mapping it into its parent, until the root takes it.
	 */
	public void invalidateChild(GraphicsNode child, RectF dirty) {
		CompositeGraphicsNode parent = this;
		// Each step maps the rect in place with that node's transform and moves on to its parent.
		// The loop ends at the first node whose invalidateChildInParent returns null, which here
		// is a node without a parent.
		do {
			parent = parent.invalidateChildInParent(dirty);
		} while (parent != null);
	}

	/**
	 * Maps the dirty area from this node's coordinates into its parent's.
	 *
	 * @return the parent, which is to handle the area next, or null to stop
	 */
	public CompositeGraphicsNode invalidateChildInParent(RectF dirty) {
		// The caller's own rect is changed, so it ends up in the coordinates of the last node
		// reached.
		if (mTransform != null) {
			mTransform.mapRect(dirty);
		}
		return mParent;
	}

	// ---------------------------------------------------------------------
	// Painting and geometry
	// ---------------------------------------------------------------------

	@Override
	protected void primitivePaint(Canvas g2d) {
		for (int i = 0; i < count; ++i) {
			// A halted paint thread stops here, leaving the later (upper) children unpainted for
			// this pass.
			if (HaltingThread.hasBeenHalted()) {
				return;
			}
			GraphicsNode child = children[i];
			if (child != null) {
				child.paint(g2d);
			}
		}
	}

	@Override
	protected void invalidateGeometryCache() {
		super.invalidateGeometryCache();
		geometryBoundsCache = null;
		primitiveBoundsCache = null;
		outlineCache = null;
	}

	@Override
	public RectF getPrimitiveBounds() {
		if (primitiveBoundsCache == null) {
			primitiveBoundsCache = unionChildBounds(false);
		}
		return primitiveBoundsCache;
	}

	@Override
	public RectF getGeometryBounds() {
		if (geometryBoundsCache == null) {
			geometryBoundsCache = unionChildBounds(true);
		}
		return geometryBoundsCache;
	}

	// Unions each visible child's bounds after its transform, so the result is in this node's
	// coordinates. Primitive bounds use full bounds and geometry bounds use geometry bounds. The
	// result is null when no visible child has bounds, for example for an empty node.
	private RectF unionChildBounds(boolean geometry) {
		RectF bounds = null;
		for (int i = 0; i < count; ++i) {
			GraphicsNode child = children[i];
			if (child == null || !child.isVisible()) {
				continue;
			}
			RectF childBounds = geometry ? child.getTransformedGeometryBounds(null)
					: child.getTransformedBounds(null);
			if (childBounds == null) {
				continue;
			}
			if (bounds == null) {
				bounds = new RectF(childBounds);
			} else {
				bounds.union(childBounds);
			}
		}
		return bounds;
	}

	@Override
	public Path getOutline() {
		if (outlineCache == null) {
			Path outline = null;
			for (int i = 0; i < count; ++i) {
				GraphicsNode child = children[i];
				if (child == null || !child.isVisible()) {
					continue;
				}
				Path childOutline = child.getOutline();
				if (childOutline == null) {
					continue;
				}
				if (outline == null) {
					outline = new Path();
				}
				Matrix t = child.getTransform();
				// A child's transform is applied to a copy of its outline, so the child's own path
				// stays untouched.
				if (t != null) {
					Path p = new Path(childOutline);
					p.transform(t);
					outline.addPath(p);
				} else {
					outline.addPath(childOutline);
				}
			}
			outlineCache = outline;
		}
		return outlineCache;
	}

	@Override
	public int getNodeType() {
		return TYPE_OTHER;
	}

	// ---------------------------------------------------------------------
	// Hit testing: children from the top one down
	// ---------------------------------------------------------------------

	@Override
	public GraphicsNode getNode(PointF point, int type) {
		if (!isVisible() || !contains(point)) {
			return null;
		}
		// The last child is painted on top, so it is asked first and wins where children overlap.
		for (int i = count - 1; i >= 0; --i) {
			GraphicsNode node = children[i].getNode(point, type);
			if (node != null) {
				return node;
			}
		}
		return null;
	}

	@Override
	public GraphicsNode getNodeExceptThat(PointF point, int[] types) {
		if (!isVisible() || !contains(point)) {
			return null;
		}
		for (int i = count - 1; i >= 0; --i) {
			GraphicsNode node = children[i].getNodeExceptThat(point, types);
			if (node != null) {
				return node;
			}
		}
		return null;
	}

	@Override
	public void getNodesEntirelyInArea(RectF rect, ArrayList<GraphicsNode> nodes) {
		// Area queries append matches from every child, in paint order, to the caller's list.
		for (int i = 0; i < count; ++i) {
			children[i].getNodesEntirelyInArea(rect, nodes);
		}
	}

	@Override
	public void getNodesMostlyInArea(RectF rect, ArrayList<GraphicsNode> nodes) {
		for (int i = 0; i < count; ++i) {
			children[i].getNodesMostlyInArea(rect, nodes);
		}
	}

	@Override
	public void getIntersectingNodes(Region rgn, ArrayList<GraphicsNode> nodes) {
		for (int i = 0; i < count; ++i) {
			children[i].getIntersectingNodes(rgn, nodes);
		}
	}

	@Override
	protected void getAllNodes(ArrayList<GraphicsNode> nodes) {
		for (int i = 0; i < count; ++i) {
			children[i].getAllNodes(nodes);
		}
	}

	// ---------------------------------------------------------------------
	// List
	// ---------------------------------------------------------------------

	public int size() {
		return count;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	public boolean contains(Object node) {
		return indexOf(node) >= 0;
	}

	public Iterator iterator() {
		return new Itr(0);
	}

	public Object[] toArray() {
		// A new array is returned, so changing it does not change the children.
		GraphicsNode[] result = new GraphicsNode[count];
		if (count > 0) {
			System.arraycopy(children, 0, result, 0, count);
		}
		return result;
	}

	public Object[] toArray(Object[] a) {
		// Follows the List contract: a too-short array is replaced by a new one of the same
		// component type, and a longer one gets null right after the last child.
		if (a.length < count) {
			a = (Object[]) java.lang.reflect.Array.newInstance(a.getClass().getComponentType(), count);
		}
		if (count > 0) {
			System.arraycopy(children, 0, a, 0, count);
		}
		if (a.length > count) {
			a[count] = null;
		}
		return a;
	}

	public Object get(int index) {
		checkRange(index);
		return children[index];
	}

	/**
	 * Replaces the child at the index; the old child leaves the tree.
	 */
	public Object set(int index, Object o) {
		// The new node must not already be a child here. The old child's removal is fired and
		// completed first; then the new node leaves any other parent and its addition is fired.
		// Listeners therefore see two separate changes.
		if (!(o instanceof GraphicsNode)) {
			throw new IllegalArgumentException(o + " is not a GraphicsNode");
		}
		GraphicsNode node = (GraphicsNode) o;
		if (node.getParent() == this) {
			throw new IllegalArgumentException(o + " is a child already");
		}
		checkRange(index);
		fireGraphicsNodeChangeStarted(MutationEvent.REMOVAL, children[index]);
		GraphicsNode oldNode = children[index];
		detach(oldNode);
		fireGraphicsNodeChangeCompleted();

		detachFromOldParent(node);
		fireGraphicsNodeChangeStarted(MutationEvent.ADDITION, node);
		children[index] = node;
		attach(node);
		modCount++;
		fireGraphicsNodeChangeCompleted();
		return oldNode;
	}

	public boolean add(Object o) {
		add(count, o);
		return true;
	}

	/**
	 * Inserts the child at the index. A node that is a child elsewhere leaves that parent first.
	 */
	public void add(int index, Object o) {
		if (!(o instanceof GraphicsNode)) {
			throw new IllegalArgumentException(o + " is not a GraphicsNode");
		}
		// An index past the end throws before anything changes.
		if (index > count || index < 0) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
		}
		GraphicsNode node = (GraphicsNode) o;
		// Leaving the old parent can shrink this list. With three children and the first re-added
		// at index 3, the removal leaves two, and the node goes to index 2, the end.
		detachFromOldParent(node);
		// the old parent may have been this node
		if (index > count) {
			index = count;
		}
		fireGraphicsNodeChangeStarted(MutationEvent.ADDITION, node);
		ensureCapacity(count + 1);
		System.arraycopy(children, index, children, index + 1, count - index);
		children[index] = node;
		count++;
		modCount++;
		attach(node);
		fireGraphicsNodeChangeCompleted();
	}

	public boolean addAll(Collection c) {
		return addAll(count, c);
	}

	public boolean addAll(int index, Collection c) {
		boolean changed = false;
		for (Object o : c) {
			// Elements are inserted one after another in the collection's order. An element that
			// is not a node throws after the earlier ones have already been added.
			add(index++, o);
			changed = true;
		}
		return changed;
	}

	public boolean remove(Object o) {
		int index = indexOf(o);
		if (index < 0) {
			return false;
		}
		remove(index);
		return true;
	}

	public Object remove(int index) {
		checkRange(index);
		GraphicsNode oldNode = children[index];
		fireGraphicsNodeChangeStarted(MutationEvent.REMOVAL, oldNode);
		modCount++;
		int numMoved = count - index - 1;
		if (numMoved > 0) {
			System.arraycopy(children, index + 1, children, index, numMoved);
		}
		// The freed slot is cleared, and the array itself is dropped when the last child goes;
		// ensureCapacity builds a new one on the next add.
		children[--count] = null;
		if (count == 0) {
			children = null;
		}
		detach(oldNode);
		fireGraphicsNodeChangeCompleted();
		return oldNode;
	}

	public boolean containsAll(Collection c) {
		for (Object o : c) {
			if (!contains(o)) {
				return false;
			}
		}
		return true;
	}

	public boolean removeAll(Collection c) {
		boolean changed = false;
		// Goes back to front, so removing index i does not shift the indexes still to be checked;
		// each removal fires its own events.
		for (int i = count - 1; i >= 0; --i) {
			if (c.contains(children[i])) {
				remove(i);
				changed = true;
			}
		}
		return changed;
	}

	public boolean retainAll(Collection c) {
		boolean changed = false;
		for (int i = count - 1; i >= 0; --i) {
			if (!c.contains(children[i])) {
				remove(i);
				changed = true;
			}
		}
		return changed;
	}

	public void clear() {
		// Removes last to first, one removal event pair per child.
		for (int i = count - 1; i >= 0; --i) {
			remove(i);
		}
	}

	public int indexOf(Object node) {
		if (node == null || !(node instanceof GraphicsNode)) {
			return -1;
		}
		// A node whose parent is not this node gives -1 at once, without a scan.
		if (((GraphicsNode) node).getParent() == this) {
			for (int i = 0; i < count; ++i) {
				if (children[i] == node) {
					return i;
				}
			}
		}
		return -1;
	}

	public int lastIndexOf(Object node) {
		if (node == null || !(node instanceof GraphicsNode)) {
			return -1;
		}
		for (int i = count - 1; i >= 0; --i) {
			if (children[i] == node) {
				return i;
			}
		}
		return -1;
	}

	public ListIterator listIterator() {
		return new Itr(0);
	}

	public ListIterator listIterator(int index) {
		if (index < 0 || index > count) {
			throw new IndexOutOfBoundsException("Index: " + index);
		}
		return new Itr(index);
	}

	public List subList(int fromIndex, int toIndex) {
		if (fromIndex < 0 || toIndex > count || fromIndex > toIndex) {
			throw new IndexOutOfBoundsException();
		}
		// Returns a copy of the range, not a view, so changes to it leave the children as they
		// are.
		return new ArrayList(Arrays.asList(children).subList(fromIndex, toIndex));
	}

	private void checkRange(int index) {
		if (index >= count || index < 0) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
		}
	}

	private void ensureCapacity(int minCapacity) {
		if (children == null) {
			// Capacity starts at 4 and grows by half plus one (4, 7, 11, 17), or jumps to
			// minCapacity when that is larger.
			children = new GraphicsNode[Math.max(4, minCapacity)];
		} else if (minCapacity > children.length) {
			int newCapacity = Math.max(children.length * 3 / 2 + 1, minCapacity);
			children = Arrays.copyOf(children, newCapacity);
		}
	}

	private void detachFromOldParent(GraphicsNode node) {
		CompositeGraphicsNode oldParent = node.getParent();
		if (oldParent != null) {
			// The old parent's remove fires its own removal events before this node's addition
			// starts.
			oldParent.remove(node);
		}
	}

	private void attach(GraphicsNode node) {
		node.setParent(this);
		node.setRoot(getRoot());
		invalidateGeometryCache();
	}

	private void detach(GraphicsNode node) {
		node.setParent(null);
		node.setRoot(null);
		invalidateGeometryCache();
	}

	private class Itr implements ListIterator {
		private int cursor;
		private int lastRet = -1;
		/**
		 * Records modCount at creation. next, previous, remove, set and add throw
		 * ConcurrentModificationException once the node has been changed by other means; hasNext
		 * does not check.
		 */
		private int expectedModCount = modCount;

		Itr(int index) {
			cursor = index;
		}

		public boolean hasNext() {
			return cursor < count;
		}

		public Object next() {
			checkForComodification();
			if (cursor >= count) {
				throw new NoSuchElementException();
			}
			lastRet = cursor;
			return children[cursor++];
		}

		public boolean hasPrevious() {
			return cursor > 0;
		}

		public Object previous() {
			checkForComodification();
			if (cursor <= 0) {
				throw new NoSuchElementException();
			}
			lastRet = --cursor;
			return children[cursor];
		}

		public int nextIndex() {
			return cursor;
		}

		public int previousIndex() {
			return cursor - 1;
		}

		public void remove() {
			if (lastRet < 0) {
				throw new IllegalStateException();
			}
			checkForComodification();
			CompositeGraphicsNode.this.remove(lastRet);
			// Removing the element just returned by next shifts the later ones down, so the cursor
			// steps back with them. After previous, the cursor already points at the removed slot.
			if (lastRet < cursor) {
				cursor--;
			}
			lastRet = -1;
			expectedModCount = modCount;
		}

		public void set(Object o) {
			if (lastRet < 0) {
				throw new IllegalStateException();
			}
			checkForComodification();
			CompositeGraphicsNode.this.set(lastRet, o);
			expectedModCount = modCount;
		}

		public void add(Object o) {
			checkForComodification();
			// The new child goes before the cursor, so next still returns the element it would
			// have returned before.
			CompositeGraphicsNode.this.add(cursor++, o);
			lastRet = -1;
			expectedModCount = modCount;
		}

		private void checkForComodification() {
			if (modCount != expectedModCount) {
				throw new ConcurrentModificationException();
			}
		}
	}
}
