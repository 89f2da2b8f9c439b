/*
 * Keeps a duplicate-free list of the audio nodes in an ink view and mirrors changes to it onto a
 * node-to-view connection. The connection is fetched from the ink view on load and dropped on
 * unload, so every call on it is null-guarded. loadEventCollection rebuilds everything: it clears
 * the list and views, resets each audio node's AudioSelected to none, initialises its view and
 * stores it. Selection handling clears the selected state of other nodes and asks the connection
 * to redraw them.
 */
package com.elnovex.widget.ui;

import android.view.MotionEvent;
import android.view.View;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.style.AudioSelected;
import com.elnovex.eink.style.AudioStatus;
import com.elnovex.eink.util.ArraysUtil;
import com.elnovex.widget.DLInkView;
import com.elnovex.widget.DLUI;

import java.util.ArrayList;
import java.util.List;

public class DLAudioOnlyUI extends DLUI.DLAbstractUI {
	/**
	 * Each node appears once; add operations skip nodes already present by equals.
	 */
	protected AudioViewCollection mEventCollection = new AudioViewCollection();
	private DLConnectionOfNodeWithView mAudioViewHandler;

	public DLAudioOnlyUI() {
	}

	@Override
	public void onLoad(DLInkView inkView) {
		super.onLoad(inkView);
		resetAudioViewListener(inkView); // audioview相关操作
	}

	public void resetAudioViewListener(DLInkView inkView) {
		mAudioViewHandler = inkView.getNodeViewListener();
	}

	@Override
	public void onUnload() {
		mAudioViewHandler = null;
		super.onUnload();
	}

	public void loadEventCollection(DLInkView inkView) {
		// The handler comes from getInkView(), while the nodes are cleared and read from the
		// inkView argument.
		resetAudioViewListener(this.getInkView());
		removeAudioNodes(inkView);
		NodeSequence seq = inkView.getAllAudioNode();
		if (seq.length() < 1) {
			return;
		}
		handleAddAudioNodes(seq);
	}

	/**
	 * AudioNode 被添加时的处理
	 */
	public void handleAddAudioNode(GraphicsNode node, DLInkView inkview) {
		if (null != mAudioViewHandler)
			mAudioViewHandler.addNodeView(node);
		mEventCollection.addAudioNode(node);
		// Deselects every other previously selected node and redraws it; the new node's own state
		// is left unchanged.
		setToSelected(node, false);
	}

	public void handleAddAudioNodes(NodeSequence seq) {
		List<GraphicsNode> list = ArraysUtil.toList(seq);
		int count = list.size();
		if (count < 1) {
			return;
		}
		for (int i = 0; i < count; i++) {
			// Nodes lacking an AudioSelected attribute are given one, so later selection scans
			// find the attribute on every loaded node.
			AudioSelected selected = list.get(i).getAttribute(
					AudioSelected.class);
			if (null != selected) {
				selected.setSelected(AudioSelected.STATE_NONE);
			} else {
				list.get(i).setAttribute(new AudioSelected(AudioSelected.STATE_NONE));
			}
			if (null != mAudioViewHandler)
				mAudioViewHandler.initNodeView(list.get(i));
		}
		mEventCollection.addAudioNodes(list);
	}

	/**
	 * AudioNode 被删除时的处理
	 */
	public void handleRemoveAudioNode(GraphicsNode node) {
		mEventCollection.removeAudioNode(node);
		if (null != mAudioViewHandler) 
			mAudioViewHandler.removeOneView(node);
	}

	/**
	 * Empties the list and removes all views; the inkView argument is not used.
	 */
	public void removeAudioNodes(DLInkView inkView) {
		mEventCollection.clearAudioNodes();
		if (null != mAudioViewHandler) {
			mAudioViewHandler.removeAllView();
		}
	}

	/**
	 * With isSingle, only the given node is redrawn. Otherwise every other node in SELECTED state
	 * is reset to none and redrawn.
	 */
	public void setToSelected(GraphicsNode node, boolean isSingle) {
		if (isSingle) {
			if (null != mAudioViewHandler && null != node)
				mAudioViewHandler.onDrawSelected(node);
		} else {
			GraphicsNode[] nodes = mEventCollection.getSelectedAudioView(node);
			if (null != mAudioViewHandler && null != nodes && nodes.length >= 1) {
				for (GraphicsNode node2 : nodes) {
					mAudioViewHandler.onDrawSelected(node2);
				}
			}
		}
	}
	
	public GraphicsNode getSelectAudioNode() {
		return mEventCollection.getSelectedStatusNode();
	}
	
	public void stopPatternAction(){
		if (null != mAudioViewHandler) {
			mAudioViewHandler.stopPatternAction();
		}
	}


	// ============ AudioNode集合 ===============
	protected class AudioViewCollection {
		private List<GraphicsNode> mAudioNodeList = new ArrayList<GraphicsNode>();

		boolean isHasAudioNode() {
			if (mAudioNodeList.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}

		void clearAudioNodes() {
			mAudioNodeList.clear();
		}

		void addAudioNodes(List<GraphicsNode> nodeList) {
			for (GraphicsNode audionode : nodeList) {
				if (!mAudioNodeList.contains(audionode)) { // 遍历去掉相同的node,去重复
					mAudioNodeList.add(audionode);
				}
			}
		}

		void addAudioNode(GraphicsNode node) {
			if (!mAudioNodeList.contains(node)) {
				mAudioNodeList.add(node);
			}
		}

		void removeAudioNode(GraphicsNode node) {
			if (mAudioNodeList.contains(node)) {
				mAudioNodeList.remove(node);
			}
		}

		
		/**
		 * Returns the first node other than the argument, compared by reference, whose AudioStatus
		 * is playing or recording.
		 */
		GraphicsNode getOtherRunStatusAudioNode(GraphicsNode node){
			 for(GraphicsNode curNode : mAudioNodeList){
				 if(curNode != node){
					 AudioStatus status = curNode.getAttribute(AudioStatus.class);
					 if(status.getValue().intValue() == AudioStatus.STATE_PLAYING || status.getValue().intValue() == AudioStatus.STATE_RECORDING)
						 return curNode;
				 }
			 }
			 return null;
		}

		/**
		 * Resets each other selected node to STATE_NONE and returns those nodes. It returns null
		 * as soon as a node without AudioSelected is met, and any nodes already reset stay reset.
		 */
		public GraphicsNode[] getSelectedAudioView(GraphicsNode node) {
			List<GraphicsNode> list = new ArrayList<GraphicsNode>();
			for (GraphicsNode curNode : mAudioNodeList) {
				if (curNode != node) {
					AudioSelected style = curNode
							.getAttribute(AudioSelected.class);
					if (null == style)
						return null; // 出现问题!
					if (style.getValue() == AudioSelected.STATE_SELECTED) {
						style.setSelected(AudioSelected.STATE_NONE); // 清空之前的选中状态
						list.add(curNode);
					}
				}
			}
			return list.toArray(new GraphicsNode[0]);
		}

		/**
		 * Returns the first selected node in list order; a node without AudioSelected earlier in
		 * the list ends the scan with null.
		 */
		public GraphicsNode getSelectedStatusNode() {
			for (GraphicsNode node : mAudioNodeList) {
				AudioSelected style = node.getAttribute(AudioSelected.class);
				if (style == null) {
					return null; // 出现问题!
				}
				if (style.getValue() == AudioSelected.STATE_SELECTED) {
					return node;
				}
			}
			return null;
		}
	}

	@Override
	public void endEdit() {
	}


	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The event is never consumed, so touches pass on to other listeners.
		return false;
	}
}
