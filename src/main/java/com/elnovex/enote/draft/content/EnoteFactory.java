/*
 * Static factories that return concrete objects behind interfaces: a ParagraphNode as a Paragraph,
 * and an EnoteLayoutImpl as an EnoteLayout, either at size 0x0 or with a given cache size.
 */
package com.elnovex.enote.draft.content;

import com.elnovex.enote.draft.content.impl.EnoteLayoutImpl;
import com.elnovex.pennable.enote.content.Paragraph;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphNode;

public class EnoteFactory {

	public static Paragraph createParagraph(){
		return new ParagraphNode();
	}

	public static EnoteLayout createEnoteLayout(){
		return new EnoteLayoutImpl();
	}
	
	public static EnoteLayout createEnoteLayout(int width, int height){
		return new EnoteLayoutImpl(width, height);
    }
	
}
