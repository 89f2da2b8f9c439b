/*
 * Declares callbacks keyed by GraphicsNode for adding, initializing, drawing and removing per-node
 * views, plus hooks for selection, recording, playback and stopping pattern actions.
 */
package com.elnovex.widget.ui;

import com.elnovex.eink.data.GraphicsNode;

public interface DLConnectionOfNodeWithView {
	void addNodeView(GraphicsNode node);

	void removeAllView();

	void removeOneView(GraphicsNode node);

	void onDrawViewByNode(GraphicsNode node);

	void onDrawSelected(GraphicsNode node);

	void initNodeView(GraphicsNode node);
	
	void onSetNotRecording(GraphicsNode node);

	void onSetNotPlaying(GraphicsNode node);

	void stopPatternAction();
}
