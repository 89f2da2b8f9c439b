/*
 * Holds the drawable base names used by the shape widgets and binds each one to a source type in
 * the default ResourceManager. The source type decides which resource names are actually loaded: a
 * base name plus "_up"/"_down", a base name plus "_normal"/"_press", or the exact name. It also
 * reads the line spacing dimension, so registerSources has to run before getLineSpace returns
 * anything but 0.
 */
package com.elnovex.widget.ui.shape.resource;

import android.content.Context;

import com.elnovex.eink.R;

public final class Resource {
	public static final String text_box_node_backageground = "eben_text_box_bg";
	public static final String eben_enter = "eben_enter";
	public static final String eben_paste = "eben_paste";
	public static final String selection_item_northeast_hdpi = "selection_item_northeast"
			+ "_hdpi";
	public static final String selection_item_northwest_hdpi = "selection_item_northwest"
			+ "_hdpi";
	public static final String selection_item_southeast_hdpi = "selection_item_southeast"
			+ "_hdpi";
	public static final String selection_item_southwest_hdpi = "selection_item_southwest"
			+ "_hdpi";
	public static final String selection_item_northeast = "selection_item_northeast";
	public static final String selection_item_northwest = "selection_item_northwest";
	public static final String selection_item_southeast = "selection_item_southeast";
	public static final String selection_item_southwest = "selection_item_southwest";


	public static final String eben_candidate_button_left = 
		"eben_candidate_button_left";
	public static final String eben_candidate_button_middle = 
		"eben_candidate_button_middle";
	public static final String eben_candidate_button_right = 
		"eben_candidate_button_right";

	public static final String select_text_start = "select_text_start";
	public static final String select_text_end = "select_text_end";

	/**
	 * Stays 0 until registerSources runs, and is overwritten on each later run.
	 */
	public static float mLineSpace;
	
	/**
	 * Always fills ResourceManager.getDefault() no matter which manager asked. The map is keyed by
	 * name, so calling this again replaces the earlier sources instead of adding duplicates.
	 */
	static void registerSources(Context context) {
		ResourceManager resourceManager = ResourceManager.getDefault();

		// Corner handles become pressed/unpressed pairs, for example selection_item_northeast_up
		// and selection_item_northeast_down.
		resourceManager.registerDrawableSource(new SelectionDrawableSource(
				selection_item_northeast, context));
		resourceManager.registerDrawableSource(new SelectionDrawableSource(
				selection_item_northwest, context));
		resourceManager.registerDrawableSource(new SelectionDrawableSource(
				selection_item_southeast, context));
		resourceManager.registerDrawableSource(new SelectionDrawableSource(
				selection_item_southwest, context));
		
		// Candidate buttons load pairs such as eben_candidate_button_left_normal and
		// eben_candidate_button_left_press.
		resourceManager.registerDrawableSource(new ButtonBackgroundSource(
				eben_candidate_button_left, context));
		resourceManager.registerDrawableSource(new ButtonBackgroundSource(
				eben_candidate_button_middle, context));
		resourceManager.registerDrawableSource(new ButtonBackgroundSource(
				eben_candidate_button_right, context));

		// The selection ends have no pressed look, so each loads the single drawable under its
		// exact name.
		resourceManager.registerDrawableSource(new SelectTextDrawableSource(
				select_text_start, context));
		resourceManager.registerDrawableSource(new SelectTextDrawableSource(
				select_text_end, context));
		

		// eben_enter uses the single-image source, so its resource has to exist under that exact
		// name with no suffix.
		resourceManager.registerDrawableSource(new SelectTextDrawableSource(
				eben_enter, context));
		// Paste and the text box background use the "_normal"/"_press" pair, for example
		// eben_paste_normal and eben_paste_press.
		resourceManager.registerDrawableSource(new ButtonBackgroundSource(
				eben_paste, context));
		resourceManager.registerDrawableSource(new ButtonBackgroundSource(
				text_box_node_backageground, context));
		
		// getDimension returns the value already converted to pixels for the current display, as a
		// float.
		mLineSpace = context.getResources().getDimension(R.dimen.linespace);
	}
	
	public static float getLineSpace() {
		return mLineSpace;
	}
}
