/*
 * Node of an ordered tree holding an integer name, int-keyed attribute Values in a SparseArray,
 * child elements and a link to the owning document. Each child caches its position in index, which
 * add and remove use to locate it without searching. updateIndices rewrites the cached positions
 * from a given slot onward after every insert or removal.
 */
package com.elnovex.dom;

import android.util.SparseArray;

import java.util.ArrayList;

public class Element {
	private final ArrayList<Element> children = new ArrayList<Element>();
	private final SparseArray<Value> attributes = new SparseArray<Value>();
	private final Document document;
	private Element parent;
	private final int name;
	private int index;

	Element(int name, Document owner, Element parent) {
		this.document = owner;
		this.parent = parent;
		this.name = name;
	}

	protected void updateIndices(int start) {
		for (; start < children.size(); ++start) {
			children.get(start).index = start;
		}
	}

	public final Element add(Element e) {
		return add(children.size(), e);
	}

	/**
	 * Children are dropped and detached from this element; their index fields are left as they were.
	 */
	public void clear() {
		attributes.clear();
		for (Element c : children) {
			c.parent = null;
		}
		children.clear();
		parent = null;
	}

	public final Element get(int index) {
		return children.get(index);
	}

	public Value getAttribute(int key) {
		return attributes.get(key);
	}

	public final SparseArray<Value> getAttributes() {
		return attributes;
	}

	public final Document getDocument() {
		return document;
	}

	public final int getName() {
		return name;
	}

	public final Element getParent() {
		return parent;
	}

	public final Element add(int position, Element e) {
		Element p = e.parent;

		if (p != null) {
			int i = e.index;
			p.children.remove(i);
			e.parent.updateIndices(i);
			// When a child moves later within the same parent, its removal shifts the later
			// children left, so position drops by one: with [a, b, c], add(2, a) removes a,
			// inserts it at 1 and gives [b, a, c].
			if (p == this && i < position) {
				position--;
			}
		}

		children.add(position, e);
		e.parent = this;
		updateIndices(position);
		return e;
	}

	public Element newElement(int tagName) {
		return new Element(tagName, document, null);
	}

	public final Element remove(Element e) {
		int i = e.index;
		children.remove(i);
		e.parent = null;
		updateIndices(i);
		return e;
	}

	public void setAttribute(int key, Value value) {
		attributes.put(key, value);
	}

	public final int size() {
		return children.size();
	}
}
