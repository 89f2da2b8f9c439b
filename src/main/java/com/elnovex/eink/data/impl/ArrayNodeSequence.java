/*
 * Presents a window [start, end) over a GraphicsNode array as a NodeSequence. The array
 * constructors keep the caller's array rather than copying it. Positions given to getNodes, nodeAt
 * and indexOf count from start. subSequence builds a new window over the same array by shifting
 * its bounds by start.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.util.EmptyArray;

import java.util.Collection;
import java.util.NoSuchElementException;

public class ArrayNodeSequence implements NodeSequence {
	private final GraphicsNode[] items;
	private final int start;

	private final int end;

	public ArrayNodeSequence(GraphicsNode[] args) {
		this(args, 0, args == null ? 0 : args.length);
	}

	public ArrayNodeSequence(GraphicsNode[] args, int start, int end) {
		// A null array yields an empty window over the shared empty array, and bounds are checked
		// only when a real array is given.
		if (args == null) {
			items = EmptyArray.GRAPHICS_NODES;
			this.start = 0;
			this.end = 0;
		} else {
			if (start > end || start < 0 || end > args.length)
				throw new IllegalArgumentException("start = " + start + ", end = " + end + ", length = " + args.length);
			items = args;
			this.start = start;
			this.end = end;
		}
	}

	public ArrayNodeSequence(Collection<GraphicsNode> nodes) {
		start = 0;
		end = nodes.size();
		this.items = nodes.toArray(new GraphicsNode[nodes.size()]);
	}

	public ArrayNodeSequence(GraphicsNode node) {
		int len = node != null ? 1 : 0;
		items = new GraphicsNode[len];
		if (node != null) {
			items[0] = node;
		}
		start = 0;
		end = len;
	}

	@Override
	public boolean contains(GraphicsNode node) {
		return indexOf(node) != -1;
	}

	@Override
	public void getNodes(int start, int end, GraphicsNode[] nodes, int destoff) {
		final int start2 = this.start;
		final int end2 = this.end;
		if (start > end || start < 0 || end > end2 - start2) {
			throw new NoSuchElementException("start = " + start + ", end = " + end + ", destoff = " + destoff);
		}
		// Relative positions are shifted to items indices: with start2 = 2, getNodes(1, 3, dest,
		// 0) copies items[3] and items[4].
		System.arraycopy(items, start2 + start, nodes, destoff, end - start);
	}

	@Override
	public int indexOf(GraphicsNode node) {
		for (int index = start; index < end; ++index) {
			// Nodes match when their getId() values are equal, not by reference, and the index
			// returned counts from start.
			if (items[index].getId() == node.getId()) {
				return index - start;
			}
		}
		return -1;
	}

	@Override
	public int length() {
		return end - start;
	}

	@Override
	public GraphicsNode nodeAt(int idx) {
		// Index -1 asks for the element just before the window and -2 for the one just after it,
		// and each gives null where the window touches that end of the array. With start 1 and end
		// 3 over five items, -1 gives items[0] and -2 gives items[3].
		if (start == 0 && idx == -1) {
			return null;
		}
		if (end == items.length && idx == -2) {
			return null;
		}
		if (idx == -1) {
			return items[start - 1];
		}
		if (idx == -2) {
			return items[end];
		}

		int realIndex = idx + start;
		if (realIndex < start || realIndex >= end) {
			// The message reports the absolute index, so idx 5 with start 1 shows 6.
			throw new NoSuchElementException("index = " + realIndex);
		}
		return items[realIndex];
	}

	@Override
	public NodeSequence subSequence(int start, int end) {
		return new ArrayNodeSequence(items, start + this.start, end + this.start);
	}

	@Override
	public GraphicsNode[] toArray() {
		int len = end - start;
		if (len <= 0) {
			return EmptyArray.GRAPHICS_NODES;
		}
		// A window covering the whole array returns the array itself, so the caller's writes reach
		// this sequence; otherwise the window is copied.
		if (start == 0 && end == items.length) {
			return items;
		}
		GraphicsNode[] nodes = new GraphicsNode[len];
		System.arraycopy(items, start, nodes, 0, len);
		return nodes;
	}
}
