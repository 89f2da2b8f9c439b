/*
 * Root element, named 0 with no parent, of a tree that also stores image and audio blobs, image
 * types, image file names and accumulated text. addImage and addAudio return the new blob's index,
 * which getImage accepts; getImage returns null for any index outside the list. The getters hand
 * out the live lists and builder, so callers' changes affect the document itself.
 */
package com.elnovex.dom;

import java.util.ArrayList;
import java.util.List;

public class Document extends Element {
	private final ArrayList<byte[]> images = new ArrayList<byte[]>();
	private final ArrayList<byte[]> audios = new ArrayList<byte[]>();
	private final StringBuilder text = new StringBuilder();
    private final ArrayList<Integer> imageTypes = new ArrayList<Integer>();
    private final ArrayList<String> imageFilenames = new ArrayList<String>();

	public Document() {
		super(0, null, null);
	}

	public final int addAudio(byte[] audio) {
		audios.add(audio);
		return audios.size() - 1;
	}

	public final int addImage(byte[] image){
		images.add(image);
		return images.size() - 1;
	}

	public final void addImageFilename(String iFileName){
	    imageFilenames.add(iFileName);
	}

	public final void addImageType(int type) {
	    imageTypes.add(type);
	}

	public final void addText(char[] text){
		this.text.append(text);
	}

	/**
	 * Unlike newElement, this passes the document as owner, so the new element's getDocument
	 * returns this document.
	 */
	public Element createElement(int tagName) {
		return new Element(tagName, this, null);
	}
	
	public final List<byte[]> getAudios() {
		return audios;
	}

	public final byte[] getImage(int i) {
		return i>=0 && i<images.size() ? images.get(i) : null;
	}

	public final ArrayList<String> getImageFilename(){
	    return imageFilenames;
	}

	public final ArrayList<Integer> getImageType() {
	    return imageTypes;
	}

	public final List<byte[]> getImages() {
		return images;
	}

	public final StringBuilder getText() {
		return text;
	}

	public final void resetText() {
		if (text.length() < 1) {
			return;
		}
		text.delete(0, text.length());
	}
}
