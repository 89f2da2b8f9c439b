/*
 * Holds a page template's metadata, attributes and layout, and draws the layout onto a background
 * bitmap. Drawing hands the stored attributes to the layout, so set both before draw for the
 * drawing to use them.
 */
package com.elnovex.enote.template;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.elnovex.enote.template.layout.PageLayout;

/**
 * A page template parsed by TemplateParseHandler: its name, creator and time, the page attributes
 * and the layout nodes drawn on a page background.
 */
public class Template {
	private String name;

	private String creator;

	private String createTime;

	private PageAttributes attributes;

	private PageLayout layout;

	/**
	 * Draws the layout onto the bitmap, which must be mutable.
	 */
	public void draw(Bitmap background) {
		// Without a layout nothing is drawn; attributes may still be null and are passed on as
		// they are.
		if (background == null || layout == null) {
			return;
		}
		// The canvas writes into the given bitmap itself; an immutable bitmap makes the Canvas
		// constructor throw.
		Canvas c = new Canvas(background);
		layout.draw(c, attributes);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public PageAttributes getAttributes() {
		return attributes;
	}

	public void setAttributes(PageAttributes attributes) {
		this.attributes = attributes;
	}

	public PageLayout getLayout() {
		return layout;
	}

	public void setLayout(PageLayout layout) {
		this.layout = layout;
	}
}
