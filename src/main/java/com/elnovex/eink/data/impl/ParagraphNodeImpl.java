/*
 * Paragraph node that can absorb another paragraph's children or split itself into two at a child
 * offset. A split carries the character and paragraph styles over to the new node. Both operations
 * depend on getNodeSequence returning an Editable.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.style.CharacterStyle;
import com.elnovex.eink.style.ParagraphStyle;

/**
 * 段落节点
 */
public class ParagraphNodeImpl extends FlattenableNode implements ParagraphNode
{
	public ParagraphNodeImpl() {
		super(true);
	}

	@Override
    public void merge(GraphicsNode pNode) {
		// A null argument is ignored. Any other argument must be a ParagraphNodeImpl, or the cast
		// throws ClassCastException.
		if (pNode == null) {
			return;
		}
		ParagraphNodeImpl paragraphNodeImpl = (ParagraphNodeImpl) pNode;
		Editable editable = (Editable) this.getNodeSequence();
		NodeSequence seq = paragraphNodeImpl.getNodeSequence();
		editable.append(seq);
    }

	@Override
	public ParagraphNode split(int offset) {
		NodeSequence current = this.getNodeSequence();
		// For example, with 5 children and offset 2, children 2 to 4 are cut and the first two
		// stay in this paragraph.
		NodeSequence cutOff = current.subSequence(offset, current.length());
		Editable editable = (Editable) this.getNodeSequence();
		editable.delete(cutOff);
		// add last part to new paragraph node
		ParagraphNode result = GraphicsNodeFactory.newParagraphNode();
		CharacterStyle[] charStyle = this.getAttributes(CharacterStyle.class);
		ParagraphStyle[] paragraphStyle = this.getAttributes(ParagraphStyle.class);
		// Style arrays are copied onto the new node by reference, and then the cut children are
		// inserted at its start.
		result.setAttributes(charStyle);
		result.setAttributes(paragraphStyle);
		((CompositeGraphicsNodeImpl) result).insertNodes(0, cutOff);
		return result;
	}
}
