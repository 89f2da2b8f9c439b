/*
 * SelectionUI turns touch input on the ink view into node selections and drives the copy, paste
 * and edit popup. A drag by a pen, or by a finger after a long press, draws a dashed rectangle and
 * adds the nodes mostly inside it. A tap selects the single node under the point, and a long press
 * selects and shows the popup at once. Selections build up in SelectionState, which only marks a
 * change. Callers then run dispatchSelection and clearChanged to filter the nodes and notify the
 * listener. Finger events first pass through onFingerTouch, which schedules CheckForLongPress; the
 * flag it sets changes how onTouch treats the same gesture on ACTION_UP.
 */
package com.elnovex.widget.ui;

import android.content.Intent;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.elnovex.eink.data.AudioNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.ImageNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.SpanTextNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.data.impl.ImageNodeImpl;
import com.elnovex.eink.renderer.Selection;
import com.elnovex.eink.style.TextBlockStyle;
import com.elnovex.eink.util.ArraysUtil;
import com.elnovex.eink.util.ClipBoardUtils;
import com.elnovex.eink.util.Helper;
import com.elnovex.eink.util.IinkUtil;
import com.elnovex.utils.ScreenConstants;
import com.elnovex.widget.InkCanvas;
import com.elnovex.widget.InkView;
import com.elnovex.widget.UI;
import com.elnovex.widget.ui.painter.ShapeCanvasPainter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Selection 框选和手指长按选中图元,整合选中图元后显示的剪切板按钮功能
 */

public class SelectionUI extends UI.AbstractUI {
    /**
     * Tolerance in pixels, checked on each axis on its own, so the allowed area is a square, not a
     * circle. With down at (100,100), an up at (108,95) counts as a tap and an up at (111,100)
     * counts as a drag.
     */
    private static final int TOUCH_SLOP = 10;
    /**
     * Side length of the square path handed to the selection painter as its initial shape bounds.
     */
    private static final int BOX_SIZE = 10;
    private static final float BOX_SIZE_F = (float)BOX_SIZE;
    /**
     * Path handed to IinkUtil.createIinkFile when deleting chart or math files, and sent with the
     * edit broadcast; it stays null until setIinkFilePath is called.
     */
    private String iinkFilePath;
    /**
     * Dashes of 5 drawn and 5 skipped, giving the selection rectangle a dashed outline.
     */
    private static final DashPathEffect SELECTION_DASH_EFFECT = new DashPathEffect(new float[] { 5, 5 }, 0);
    /**
     * Closed square path built once in the static block and shared by every SelectionUI instance.
     */
    private static final Path BOX_PATH = new Path();
    static {
        BOX_PATH.moveTo(0, 0);
        BOX_PATH.lineTo(0, BOX_SIZE_F);
        BOX_PATH.lineTo(BOX_SIZE_F, BOX_SIZE_F);
        BOX_PATH.lineTo(BOX_SIZE_F, 0);
        BOX_PATH.lineTo(0, 0);
    }

    /**
     * Holds the current selection and its changed flag; every select and clear path in this class
     * goes through it.
     */
    protected SelectionState selectionState = new SelectionState();
    /**
     * Start of the current gesture, set on ACTION_DOWN and by SimpleDealForOnTouch; it is the
     * fixed corner of the drag rectangle and the origin for the slop test.
     */
    private PointF downPoint = new PointF();
    /**
     * Pending long-press runnable, or null when none is scheduled; postLongPress reuses one
     * instance, and cancelLongPress removes it from the view and drops it.
     */
    private CheckForLongPress longPressChecker;
    /**
     * Draws the dashed drag rectangle; it is added to the canvas while dragging and removed on
     * ACTION_UP.
     */
    private ShapeCanvasPainter shapePainter = new ShapeCanvasPainter();

    /**
     * When null, selection changes are still tracked but nobody is notified.
     */
    private OnSelectedChangedListener selectedChangedListener = null;
    @Override
    public void endEdit() {
    }

    /**
     * Callbacks for selection changes. The three selected callbacks fire from dispatchSelection,
     * based on the count after filtering. onClearSelected fires from addNode in single mode and
     * from clearNodes.
     */
    public interface OnSelectedChangedListener {
        /**
         * 没有任何图元被选中
         */
        public void onEmptySelected();

        /**
         *  一个图元被选中
         *
         * @param node
         *            被选中的图元
         */
        public void onSingleSelected(GraphicsNode node);

        public void onMutipleSelected(NodeSequence nodeSequence);// 多个元素被选中
        /**
         *  清除选择
         */
        public void onClearSelected();
    }

    /**
     *  用于标识过滤过程,可选参数,规定了Filter的生成方式
     */
    private int textBlockFilterType = 1;

    /**
     * Filter type codes compared in getFilterForType: the text block value 1 maps to
     * TEXT_BLOCK_FILTER and this value 2 maps to AUDIO_FILTER.
     */
    private int audioFilterType = 2;

    /**
     * 某一个图元被选中时激活一个按钮,自定义选中后出现的按钮
     */
    public CopyPasteAndExtendView mCopyPasteButton;

    /**
     * Set once a long press has fired. Until it is reset, a finger drag acts like a pen drag in
     * onTouch, and the usual ACTION_UP handling is skipped. It is cleared by postLongPress,
     * resetLongPressCallback and a finger move beyond the slop.
     */
    public boolean mHasPerformedLongPress;

    /**
     * Gives the painter the dashed effect and the square path once, so later drags only need new
     * bounds.
     */
    public SelectionUI() {
        shapePainter.getPaint().setPathEffect(SELECTION_DASH_EFFECT);
        shapePainter.setShape(BOX_PATH, 0, 0, BOX_SIZE_F, BOX_SIZE_F);
    }

    /**
     * Inner class so it can reach the listener, the view and iinkFilePath. It keeps the raw node
     * list, which may hold CharNode and AudioNode entries until filterNodes reshapes them at
     * dispatch.
     */
    protected class SelectionState {
        /**
         * No duplicates: both add paths check contains before adding.
         */
        private List<GraphicsNode> nodes = new ArrayList<GraphicsNode>();

        /**
         * True after any change to the list since the last clearChanged; callers test it so
         * listeners are only notified when something changed.
         */
        private boolean changed = false;

        /**
         * Wraps the raw list, filters it, then reports it to the onNodesSelected hook and the
         * listener. For example, two CharNodes of one text block plus an image become two nodes
         * after filtering, so onMutipleSelected fires.
         */
        void dispatchSelection() {
            NodeSequence selected = new ArrayNodeSequence(nodes);
            // Filtering runs before counting, so selecting only an AudioNode reports
            // onEmptySelected.
            selected = filterNodes(selected);

            onNodesSelected(selected);

            if (null != selectedChangedListener) {
                int length = selected.length();
                if (length == 1) {
                    selectedChangedListener.onSingleSelected(selected
                            .nodeAt(0));
                } else if (length == 0) {
                    selectedChangedListener.onEmptySelected();
                } else {
                    selectedChangedListener.onMutipleSelected(selected);
                }
            }

        }

        /**
         * Checks the raw list, so a selection of only filtered-out nodes still counts as a
         * selection here.
         */
        boolean hasSelection() {
            return !nodes.isEmpty();
        }

		/**
		 * Returns 1 when every selected node is a chart or math ImageNodeImpl, 2 when some are,
		 * and 3 when none are. An empty list gives 3, because flag stays false. For example, three
		 * nodes of which two are chart images give 2.
		 */
		public int containIinkFiles() {
			// 1： 全部是Iink文件  2：部分Iink文件  3 : 没有Iink文件
			int iinkNum = 0;
			boolean flag = false;
			for (GraphicsNode node : nodes) {
				if (node instanceof ImageNodeImpl) {
					int type = ((ImageNodeImpl)node).getBitmapType();
					if(IinkUtil.IMAGENODE_IINK_CHART == type || IinkUtil.IMAGENODE_IINK_MATH == type) {
						iinkNum++;
						flag = true;
					}
				}
			}
			
			// Both checks need flag, so a list with no chart or math images falls to 3 whatever
			// its size.
			if(iinkNum == nodes.size() && flag) {
				return 1;
			} else if(iinkNum < nodes.size() && flag) {
				return 2;
			} else {
				return 3;
			}
		}

        boolean isChanged() {
            return changed;
        }

		/**
		 * Tries every ImageNodeImpl in the selection, not only chart or math ones, and returns
		 * true if at least one file existed and a delete was issued.
		 */
		public boolean deleteIinkFiles() {
			boolean res = false;
			for (GraphicsNode node : nodes) {
				if (node instanceof ImageNodeImpl) {
					// The file path is built from iinkFilePath and the node's bitmap file name; a
					// null result skips that node.
					String saveFilePath = IinkUtil.createIinkFile(iinkFilePath, ((ImageNodeImpl)node).getBitmapFileName());
					if(null == saveFilePath) {
						continue;
					}
					File iinkFile = new File(saveFilePath);
					// Files that are not on disk are skipped and do not affect the result.
					if(iinkFile.exists()) {
						iinkFile.delete();
						res = true;
					}
				}
			}
			return res;
		}

        void clearChanged() {
            this.changed = false;
        }

        /**
         * A null node is ignored. In multi mode the node is appended if new. Otherwise the list is
         * replaced by this one node: the listener hears onClearSelected first, and changed is set
         * even when the same node was already selected alone.
         */
        void addNode(GraphicsNode node, boolean multiSelect) {
            if (node == null)
                return;
            if (multiSelect) {
                if (!nodes.contains(node)) {
                    nodes.add(node);
                    changed = true;
                }
            } else {
                nodes.clear();

                if (null != selectedChangedListener) {
                    selectedChangedListener.onClearSelected();
                }

                nodes.add(node);
                changed = true;
            }
        }

        /**
         * Adds to the current selection and never clears it; changed is set only when at least one
         * node was new.
         */
        void addNodes(List<GraphicsNode> nodes) {
            for (GraphicsNode node : nodes) {
                if (!this.nodes.contains(node)) {
                    this.nodes.add(node);
                    changed = true;
                }
            }
        }

        /**
         * Clears when there is a selection, or when the view's current pattern is 1. In the second
         * case changed is set and the listener is told even though the list was already empty.
         */
        void clearNodes() {
            if (hasSelection()
                    || (null != getInkView() && 1 == getInkView()
                            .getCurrentPattern())) {
                nodes.clear();
                changed = true;

                if (null != selectedChangedListener) {
                    selectedChangedListener.onClearSelected();
                }

            }
        }

        /**
         * TextNode如果被选中，会移出所有的CharNode，加入TextBlockNode
         */
        private NodeSequence filterNodes(NodeSequence nodeSequence) {
            // Builds a new list: AudioNodes are dropped, other non-char nodes are kept, and each
            // CharNode is replaced by its TextBlockNode ancestor, added only once. For example,
            // [charA, charB, audio, image], with both chars in block T, becomes [T, image].
            List<GraphicsNode> list = new ArrayList<GraphicsNode>();
            for (int i = 0; i < nodeSequence.length(); i++) {
                GraphicsNode node = nodeSequence.nodeAt(i);
                if (!(node instanceof CharNode)) {
                    if (!(node instanceof AudioNode)) {
                        list.add(node);
                    }

                } else {
                    // The helper always returns a non-null node, and returns the CharNode itself
                    // when it has no TextBlockNode ancestor, so such chars stay in the list.
                    GraphicsNode parent = findTextBlockParent(node);
                    if (parent != null && !list.contains(parent)) {
                        list.add(parent);
                    }
                }
            }

            nodeSequence = new ArrayNodeSequence(list);
            return nodeSequence;
        }

        /**
         * Walks up the parent chain and stops at the first TextBlockNode; a node with no such
         * ancestor is returned unchanged.
         */
        private GraphicsNode findTextBlockParent(GraphicsNode child) {
            GraphicsNode finalNode = child;
            GraphicsNode parent = child.getParent();
            while (parent != null) {
                if (parent instanceof TextBlockNode) {
                    finalNode = parent;
                    break;
                }
                parent = parent.getParent();
            }
            return finalNode;
        }
    }

    /**
     * Hit-test filter for taps and popup decisions. It accepts text blocks, except those whose
     * TextBlockStyle value is 0x02, as well as audio and image nodes. The SpanTextNode test comes
     * first, so such a node is rejected even if it also matches a later type.
     */
    static final Selection.Filter DEFAULT_SELECT_FILTER = new Selection.Filter() {
        @Override
        public boolean onSelect(GraphicsNode node) {
            if (node instanceof SpanTextNode) {
                return false;
            } else if (node instanceof TextBlockNode) {
                TextBlockStyle style = node.getAttribute(TextBlockStyle.class);
                if (style != null && style.getValue() == 0x02) {
                    return false;
                }
                return true;
            } else if (node instanceof AudioNode) {
                return true;
            } else if (node instanceof ImageNode) {
                return true;
            }
            return false;
        }

    };

    /**
     * Drag-rectangle filter: everything the default filter accepts, plus StrokesNode.
     */
    public static final Selection.Filter RECT_SELECT_FILTER = new Selection.Filter() {

        @Override
        public boolean onSelect(GraphicsNode node) {
            if (node instanceof StrokesNode
                    || DEFAULT_SELECT_FILTER.onSelect(node)) {
                return true;
            }
            return false;
        }
    };

    /**
     * Accepts only TextBlockNodes that are neither a SpanTextNode nor an ImageNode.
     */
    static final Selection.Filter TEXT_BLOCK_FILTER = new Selection.Filter() {
        public boolean onSelect(GraphicsNode node) {
            if (node instanceof SpanTextNode) {
                return false;
            }
            if(node instanceof ImageNode) {
            	return false;
            }
            return node instanceof TextBlockNode;
        }
    };

    /**
     * Accepts only AudioNodes; the earlier checks reject span text, images and text blocks first,
     * whatever else they are.
     */
    static final Selection.Filter AUDIO_FILTER = new Selection.Filter() {
        @Override
        public boolean onSelect(GraphicsNode node) {
            if (node instanceof SpanTextNode) {
                return false;
            } else if (node instanceof ImageNode) {
            	return false;
            } else if (node instanceof TextBlockNode) {
                return false;
            } else if (node instanceof AudioNode) {
                return true;
            }
            return false;
        }
    };

    /**
     * Subclasses can override this to change what a tap or long press can hit.
     */
    protected Selection.Filter getDefaultFilter() {
        return DEFAULT_SELECT_FILTER;
    }

    /**
     * Treats any node other than a TextBlockNode or CharNode as plain.
     */
    protected boolean isPlainNode(GraphicsNode node) {
        if (node instanceof TextBlockNode || node instanceof CharNode) {
            return false;
        }
        return true;
    }

    /**
     * Always consumes the event. The drag rectangle is only drawn and applied when the pointer
     * left the slop square, and the tool is not a finger or a long press has already fired. Plain
     * finger drags therefore fall through to the tap branch on ACTION_UP.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downPoint.set(x, y);
            break;
        case MotionEvent.ACTION_UP:
            // 当前显示的移除select rect
            removeSelectionShape();
            // The painter's current bounds, set by the last ACTION_MOVE, are used as the selection
            // area, and hits are added to the existing selection.
            if (!isNearDownPoint(x, y) && (event.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER || mHasPerformedLongPress)) {
                RectF shapeRect = new RectF();
                shapePainter.getShapeBounds(shapeRect);
                handleSelection(shapeRect, true);
            } else if (!mHasPerformedLongPress){
                selectNodeAt(x, y, false);
            }
            // After a long press, SimpleDealForOnTouch has already selected, dispatched and shown
            // the popup, so the up event does nothing more.
            if (!mHasPerformedLongPress) {
                // Notifies listeners once per gesture, and only if the selection actually changed.
                if (selectionState.isChanged()) {
                    selectionState.dispatchSelection();
                    selectionState.clearChanged();
                }
                if (selectionState.hasSelection()) {
                    // The popup work is posted to the view's handler so it runs after this event
                    // finishes and reads the view's selected nodes at that time.
                    FrameLayout ll = getInkView();
                    Runnable aRunnable = new Runnable() {
                        public void run() {
                            RectF rect = new RectF();
                            InkView inkView = getInkView();
                            // getSelectionBounds is a subclass hook; here it leaves the rect
                            // empty.
                            getSelectionBounds(rect);
                            // 形状绘制模式下不显示图标区
                            if(!inkView.getShapUiFlag()) {
                            	 // 如果选中多个图元中有chart或者math，就不显示操作按钮
                            	GraphicsNode[] selectNodes = inkView.getSelectedGraphicsNodes();
		                        // With several nodes selected, a single chart or math image among
		                        // them hides the popup; otherwise type 1 is shown at the selection
		                        // bounds.
		                        if (selectNodes.length > 1) {
		                        	boolean flag = true;
		                        	for (GraphicsNode aGraphicsNode : selectNodes) {
										if(aGraphicsNode instanceof ImageNode) {
											int type = ((ImageNode)aGraphicsNode).getBitmapType();
											if(IinkUtil.IMAGENODE_IINK_CHART == type || IinkUtil.IMAGENODE_IINK_MATH == type) {
												flag = false;
												break;
											}
										}
									}
		                           if(flag){
		                        	   showCopyPasteExtendButton(1, rect);
		                           } else {
		                        	   // 将"复制、粘贴、编辑"图标隐藏
		                        	   hideCopyPasteEntendButton();
		                           }
		                        } else {
		                        	// For each node, a chart or math image gets the edit variant
		                        	// tied to that node, and anything else gets type 1. The last
		                        	// node handled decides the final popup state.
		                        	for (GraphicsNode aGraphicsNode : selectNodes) {
										if(aGraphicsNode instanceof ImageNode) {
											ImageNode imageNode = (ImageNode) aGraphicsNode;
											int type = imageNode.getBitmapType();
											if (IinkUtil.IMAGENODE_IINK_CHART == type || IinkUtil.IMAGENODE_IINK_MATH == type) {
												showCopyPasteExtendButton(CopyPasteAndExtendView.EDIT_ATTRS, rect, imageNode);
											} else {
												showCopyPasteExtendButton(1, rect);
											}
										} else {
											showCopyPasteExtendButton(1, rect);
										}
									}
		                        }
                            }
                        }
                    };
                    if (ll != null) {
                        ll.getHandler().post(aRunnable);
                    } else {
                        RectF rect = new RectF();
                        getSelectionBounds(rect);
                        showCopyPasteExtendButton(1, rect);
                    }
                } else {
                	// With nothing selected, only a tap without movement shows the paste popup,
                	// type 4, anchored at a 1 by 1 rectangle at the up point.
                	if(isNearDownPoint(x, y)){
                		final float distanceSize = 1;
                		// 以抬起点确定"复制、粘贴、编辑"图标显示位置
                		RectF rect = new RectF();
                		rect.left = x;
                		rect.top = y;
                		rect.right = rect.left + distanceSize;
                		rect.bottom = rect.top + distanceSize;
	                	// 粘贴的处理方式
	                	final GraphicsNode[] selectNodes = getInkView().getSelectedGraphicsNodes();
	                    // 粘贴图标处理方法应与多选中处理方式保持一致
	                    if (selectNodes.length > 1) {
			                        // Applies the same chart and math rule as the selection
			                        // branch, so the paste popup stays hidden when the view still
			                        // reports several nodes including one of them.
			                        boolean flag = true;
			                        for (GraphicsNode aGraphicsNode : selectNodes) {
										if(aGraphicsNode instanceof ImageNode) {
											int type = ((ImageNode)aGraphicsNode).getBitmapType();
											if(IinkUtil.IMAGENODE_IINK_CHART == type || IinkUtil.IMAGENODE_IINK_MATH == type) {
												flag = false;
												break;
											}
										}
									}
			                        if(flag) {
			                        	showCopyPasteExtendButton(4, rect);
			                        } else {
			                        	 // 将"复制、粘贴、编辑"图标隐藏
							        	hideCopyPasteEntendButton();
			                        }
			             } else {
			            	 showCopyPasteExtendButton(4, rect);
			             }
                	}
                }
            }
            break;
        // Each move past the slop updates the dashed rectangle from downPoint to the current
        // point.
        case MotionEvent.ACTION_MOVE:
            // 与最初的按下点差别太大才会显示mselection,否则就什么都不做
            if (!isNearDownPoint(x, y) && (event.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER || mHasPerformedLongPress)) {
                // add mSelection
                updateSelectionShape(x, y);
            }
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Adds the painter to canvas layer 1 and gives it the rectangle spanned by downPoint and the
     * current point. It is invalidated before and after the bounds change so that both the old and
     * the new area are redrawn.
     */
    private void updateSelectionShape(float x, float y) {
        InkCanvas canvas = findInkCanvas();
        if (null == canvas) {
            return;
        }
        canvas.addDrawable(1, shapePainter);
        RectF selectionRect = Helper.getComputedRectangle(downPoint.x, downPoint.y, x, y);
        shapePainter.invalidateSelf();
        shapePainter.setShapeBounds(selectionRect);

        shapePainter.invalidateSelf();
    }

    /**
     * Called at the start of every ACTION_UP, so the dashed rectangle never outlasts the gesture.
     */
    private void removeSelectionShape() {
        InkCanvas canvas = findInkCanvas();
        if (null == canvas) {
            return;
        }
        canvas.removeDrawable(shapePainter);
    }

    /**
     * Returns null when no InkView is attached; both shape methods then do nothing.
     */
    private InkCanvas findInkCanvas() {
        InkView ilv = getInkView();
        return ilv == null ? null : ilv.getInkCanvas();
    }

    /**
     * Both axes must stay within TOUCH_SLOP of downPoint.
     */
    private boolean isNearDownPoint(float x, float y) {
        return (Math.abs(x - downPoint.x) <= TOUCH_SLOP && Math.abs(y
                - downPoint.y) <= TOUCH_SLOP);
    }

    /**
     * Hit-tests with the default filter; a hit goes to selectNode and a miss clears the whole
     * selection and hides the popup.
     */
    private void selectNodeAt(float x, float y, boolean multi) {
        Selection selection = getSelection();
        if (selection == null)
            return;
        PointF point = new PointF();
        point.set(x, y);
        GraphicsNode node = selection.getNode(point, getDefaultFilter());
        if (node != null) {
            selectNode(node, multi);
        } else {
            clearSelection();
        }
    }

    /**
     * Hides the popup, then clears the state and runs the refresh hook; listeners are told through
     * onClearSelected, but dispatchSelection is not called.
     */
    public void clearSelection() {
        hideCopyPasteEntendButton();
        selectionState.clearNodes();
        refreshSelection();
    }

    // 删除所选择的Iink图元
	public boolean deleteIinkFiles() {
		// Reports false when there is no state object.
		if (null == selectionState) {
			return false;
		} else {
			return selectionState.deleteIinkFiles();
		}
	}

	// 判断所选中的图元中是否包含Iink图元
	public int containIinkFiles() {
		// Falls back to 3, the code for no chart or math files.
		if (null == selectionState) {
			return 3;
		} else {
			return selectionState.containIinkFiles();
		}
	}

    /**
     * Hook run after every change to the selection list; it does nothing here.
     */
    protected void refreshSelection() {
    };

    /**
     * Collects the nodes mostly inside rect, using RECT_SELECT_FILTER, and adds them to the
     * current selection; it never clears first. A null result adds nothing.
     */
    public void handleSelection(RectF rect, boolean multi) {
        Selection selection = getSelection();
        if (selection == null)
            return;
        List<GraphicsNode> selected = new ArrayList<GraphicsNode>();
        NodeSequence selection1 = selection.getMostlyInAreaNodes(rect,
                RECT_SELECT_FILTER);
        if (selection1 != null) {
            if (selection1.length() == 1) {
                selected.add(selection1.nodeAt(0));
            } else {
                for (int i = 0; i < selection1.length(); i++) {
                    selected.add(selection1.nodeAt(i));
                }
            }

        }
        selectNodes(selected);
    }

    /**
     * Adds the nodes and refreshes; dispatch is left to the caller.
     */
    private void selectNodes(List<GraphicsNode> nodes) {
        this.selectionState.addNodes(nodes);
        refreshSelection();
    }

    /**
     * Adds one node, in multi or replace mode, and refreshes; dispatch is left to the caller.
     */
    private void selectNode(GraphicsNode node, boolean multi) {
        this.selectionState.addNode(node, multi);
        refreshSelection();
    }

    /**
     * Subclass hook that receives the filtered selection before the listener does.
     */
    protected void onNodesSelected(NodeSequence selectedNodes) {
    }

    /**
     * Returns null if the view, its editor or its renderer is missing, so every caller must handle
     * a null Selection.
     */
    private Selection getSelection() {
        InkView ilv = getInkView();
        if (ilv == null) {
            return null;
        }
        if (ilv.getInkEditor() == null) {
            return null;
        }
        if (ilv.getInkEditor().getInkRenderer() == null) {
            return null;
        }
        Selection selection = ilv != null ? ilv.getInkEditor()
                .getInkRenderer().getSelection() : null;

        return selection;
    }

    /**
     * Subclasses fill sRect with the selection bounds; here it stays as passed.
     */
    protected void getSelectionBounds(RectF sRect) {

    }

    /**
     * Runs after the long-press timeout with the remembered down position.
     */
    class CheckForLongPress implements Runnable {
        private float downX;
        private float downY;

        public void rememberLongClickPosition(float x, float y) {
            downX = x;
            downY = y;
        }

        @Override
        public void run() {
            // onLongPress always returns true, so the flag is set whenever this runs, including in
            // split-screen mode, where nothing is selected.
            if (SelectionUI.this.onLongPress(downX, downY)) {
                mHasPerformedLongPress = true;
            }
        }
    }

    /**
     * In split-screen mode the press does nothing, yet it still reports success.
     */
    private boolean onLongPress(float x, float y) {
        // 如果是分屏模式则不执行任何操作
    	if(!ScreenConstants.isSplitScreen) {
    		 SimpleDealForOnTouch(x, y);
    	}
        return true;
    }

    /**
     * Long-press handling: replaces the selection with the node under the point, dispatches if it
     * changed, then chooses which popup to show. downPoint is overwritten so the later hit tests
     * use this point.
     */
    public void SimpleDealForOnTouch(float x, float y) {
        downPoint.set(x, y);
        selectNodeAt(x, y, false);
        if (selectionState.isChanged()) {
            selectionState.dispatchSelection();
            selectionState.clearChanged();
        }
        // A 1 by 1 rectangle at the press point anchors the popup when nothing covers a larger
        // area.
        RectF rect = new RectF();
        rect.left = x;
        rect.top = y;
        rect.right = rect.left + 1;
        rect.bottom = rect.top + 1;
        // 分屏模式不显示对话框
        if(ScreenConstants.isSplitScreen) return;
        // A chart or math image gets the edit popup for that node, anchored at the press point.
        if (isSelectionIinkImageNode(downPoint)) { // Iink 图元需要将编辑功能键显示
            ImageNode inkImgNode = getIinkImageNode(downPoint);
            showCopyPasteExtendButton(CopyPasteAndExtendView.EDIT_ATTRS, rect, inkImgNode);
        } else if (!isPointOnSelection(downPoint)) { // 未点中文本块或图片，剪贴板有内容时显示粘贴
            // Off any text block or image, the paste popup appears only when the view exists and
            // the clipboard paste returns something.
            if (getInkView() == null || ClipBoardUtils.paste(getInkView().getContext(), 0) == null) {
                return;
            }
            showCopyPasteExtendButton(4, rect);
        } else { // 点中文本块或图片，按选区位置显示按钮
            // On a text block or image, the popup is placed by the selection bounds from the
            // subclass hook.
            RectF srect = new RectF();
            getSelectionBounds(srect);
            showCopyPasteExtendButton(1, srect);
        }
    }

    /**
     * Moves selectionRect upward by steps of intent while some node with the given filter type
     * lies entirely inside it and its top is at least intent. For example, top 100 and bottom 150
     * with intent 40 and a node fully inside become 60 to 110, then stop when no node fits. The
     * result is written back into selectionRect.
     */
    public void getIntersectingNode(RectF selectionRect, int filter,
            float intent) {
        RectF newSelectionRect = new RectF(selectionRect);
        Selection selection = getSelection();
        if (selection == null)
            return;
        NodeSequence selection1 = selection.getIntersectingNodes(
                selectionRect, getFilterForType(filter));
        if (selection1 == null || selection1.length() == 0) {
        } else {
            for (int i = 0; i < selection1.length(); i++) {
                if (selection.isNodeEntirelyInArea(selection1.nodeAt(i),
                        selectionRect)) {
                    newSelectionRect.set(selectionRect);
                    if (newSelectionRect.top >= intent) {
                        newSelectionRect.top -= intent;
                        newSelectionRect.bottom -= intent;
                        // The recursive call writes its final rectangle into newSelectionRect,
                        // which this level then copies into selectionRect.
                        getIntersectingNode(newSelectionRect, filter, intent);
                        break;
                    }
                }
            }

            selectionRect.set(newSelectionRect);
        }

    }

    /**
     * Maps the type codes to filters; any other value yields null.
     */
    protected Selection.Filter getFilterForType(int filterType) {
        if (filterType == textBlockFilterType) {
            return TEXT_BLOCK_FILTER;
        } else if (filterType == audioFilterType) {
            return AUDIO_FILTER;
        }
        return null;
    }


    /**
     * Creates the popup once and reuses it. Its listener, wired only at creation, performs paste,
     * cut and copy on the view and then dismisses. In this class, type 1 is used when nodes are
     * selected and type 4 for paste only.
     */
    public void showCopyPasteExtendButton(final int showType, RectF rect) {
        if (!isAcceptCopyPaste()) {
            return;
        }

        if (mCopyPasteButton == null) {
            mCopyPasteButton = new CopyPasteAndExtendView(getInkView()
                    .getContext());
            mCopyPasteButton
                    .setOnClickButtonListener(new CopyPasteAndExtendView.OnClickButtonListener() {
                        @Override
                        public void doPaste() {
                            // Before pasting, any selected nodes are removed and the popup is
                            // moved to their bounds, so the paste replaces the selection.
                            getSelectAreaToReplaceByPaste();
                            RectF pasteRectF = mCopyPasteButton
                                    .getPasteRectF();
                            int width = getInkView().getWidth();
                            Rect bRect = getInkView().getRectFromClipboard(
                                    getInkView().clipboardPaste());
                            // Keeps the pasted content on screen. For example, with a view width
                            // of 1000, a left of 900 and a clip width of 200, 100 < 200, so left
                            // becomes 1000 - 200 - 30 = 770 and right becomes 970.
                            if ((float) width
                                    - pasteRectF.left < (float) bRect.width()) {
                                pasteRectF.left = getInkView().getWidth()
                                        - bRect.width() - 30;
                                pasteRectF.right = pasteRectF.left
                                        + bRect.width();
                            }
                            // The paste area is shifted down by the popup button height so it
                            // lands below the button row.
                            pasteRectF.top = pasteRectF.top
                                    + mCopyPasteButton.getButtonHeight();
                            pasteRectF.bottom = pasteRectF.bottom
                                    + mCopyPasteButton.getButtonHeight();
                            getInkView().paste(
                                    getInkView().clipboardPaste(),
                                    pasteRectF);
                            mCopyPasteButton.dismiss();

                        }

                        @Override
                        public void doCut() {
                            // Cut and copy act on the view's current selection; the popup closes
                            // afterwards.
                            getInkView().clipboardCut();
                            mCopyPasteButton.dismiss();

                        }

                        @Override
                        public void doCopy() {
                            getInkView().clipboardCopy();
                            mCopyPasteButton.dismiss();
                        }

                        @Override
                        public void doEdit() {
                        	
                        }

                    });
        }
        // 设置显示类型
        mCopyPasteButton.setShowButton(showType);
        // 设置复制—粘贴按钮的位置
        mCopyPasteButton.setPosition(rect);
    }

    /**
     * 选中Iink图形节点，显示编辑按钮
     */
    public void showCopyPasteExtendButton(final int showType, final RectF rect, final ImageNode inkImgNode) {
        // Always discards any existing popup and builds a new one so that doEdit captures this
        // node and rect. The new instance replaces the shared field and is the one the
        // two-argument variant reuses later.
        if (!isAcceptCopyPaste()) {
            return;
        }
        if (mCopyPasteButton != null) {
            mCopyPasteButton.dismiss();
            mCopyPasteButton = null;
        }
        if (mCopyPasteButton == null) {
            mCopyPasteButton = new CopyPasteAndExtendView(getInkView()
                    .getContext());
            mCopyPasteButton
                    .setOnClickButtonListener(new CopyPasteAndExtendView.OnClickButtonListener() {
                        @Override
                        public void doPaste() {
                            getSelectAreaToReplaceByPaste();
                            RectF pasteRectF = mCopyPasteButton
                                    .getPasteRectF();
                            int width = getInkView().getWidth();
                            Rect bRect = getInkView().getRectFromClipboard(
                                    getInkView().clipboardPaste());
                            if ((float) width
                                    - pasteRectF.left < (float) bRect.width()) {
                                pasteRectF.left = getInkView().getWidth()
                                        - bRect.width() - 30;
                                pasteRectF.right = pasteRectF.left
                                        + bRect.width();
                            }
                            pasteRectF.top = pasteRectF.top
                                    + mCopyPasteButton.getButtonHeight();
                            pasteRectF.bottom = pasteRectF.bottom
                                    + mCopyPasteButton.getButtonHeight();
                            getInkView().paste(
                                    getInkView().clipboardPaste(),
                                    pasteRectF);
                            mCopyPasteButton.dismiss();

                        }


                        @Override
                        public void doCut() {
                            getInkView().clipboardCut();
                            mCopyPasteButton.dismiss();

                        }

                        @Override
                        public void doCopy() {
                            getInkView().clipboardCopy();
                            mCopyPasteButton.dismiss();
                        }

                        @Override
						public void doEdit() {
                        	// Sends the EDIT_CHAR_IMAGE_NODE broadcast with the file path, node
                        	// file name, anchor rectangle and kind; any exception is printed, and
                        	// the popup is dismissed either way.
                        	try{
								// 向外发送一个广播，参数需要有Iink文件的路径(Iink路径由外部的InkViw提供),图元的名称等，使得外部应用可以编辑这个文件
								Intent intent = new Intent("EDIT_CHAR_IMAGE_NODE");
								intent.putExtra("filepath", iinkFilePath); // Iink文件保存路径
								intent.putExtra("iinkname", inkImgNode.getBitmapFileName()); // 图元名称
								intent.putExtra("left", rect.left); // 左位置参数
								intent.putExtra("top", rect.top); // 上位置参数
								intent.putExtra("right", rect.right); //右位置参数
								intent.putExtra("bottom", rect.bottom); //下位置参数
								// Bitmap type 1 is sent as chart; every other type is sent as
								// math.
								if(1 == inkImgNode.getBitmapType()) {
									intent.putExtra("type", "chart"); // 图表类型
								} else {
									intent.putExtra("type", "math"); // 数学公式类型
								}
								// 发送外发编辑图元的广播
								getInkView().getContext().sendBroadcast(intent);

                        	} catch(Exception e) {
                        		e.printStackTrace();
                        	}

                        	mCopyPasteButton.dismiss();
                        }
                    });
        }

        // The node's bitmap type is passed to the popup before the show type and position are set.
        mCopyPasteButton.setShowButtonType(inkImgNode.getBitmapType());
        // 设置显示类型
        mCopyPasteButton.setShowButton(showType);
        // 设置复制—粘贴按钮的位置
        mCopyPasteButton.setPosition(rect);
    }

    /**
     * May return null until a popup has been shown once.
     */
    public CopyPasteAndExtendView getCopyPasteAndExtendView() {
        return mCopyPasteButton;
    }

    /**
     * Works only when both a selection and a popup exist: the popup is moved to the selection
     * bounds and the view removes its selected nodes.
     */
    public void getSelectAreaToReplaceByPaste() {
        if (selectionState.hasSelection()) {
            RectF rect = new RectF();
            getSelectionBounds(rect);
            if (mCopyPasteButton != null) {
                mCopyPasteButton.setPosition(rect);
                getInkView().removeSelectedNodes();
            }
        }
    }

    /**
     * Casts whatever the default filter hits, so callers first confirm it is an ImageNode, as
     * SimpleDealForOnTouch does through isSelectionIinkImageNode.
     */
    public ImageNode getIinkImageNode(PointF point){
        Selection selection = getSelection();
        if (selection == null) {
            return null;
        }
        return (ImageNode) selection.getNode(point, getDefaultFilter());
    }


    /**
     * True only when the node under point is an ImageNode of the chart or math type.
     */
    public boolean isSelectionIinkImageNode(PointF point){
    	Selection selection = getSelection();
    	if (selection == null) {
    		// With no Selection there is no node to edit, so callers fall through to
    		// isPointOnSelection.
    		return false;
    	}

    	GraphicsNode node = selection.getNode(point, getDefaultFilter());
        if (node instanceof ImageNode) {
        	// 图表与数学公式的处理
            int type = ((ImageNode) node).getBitmapType();
            if (IinkUtil.IMAGENODE_IINK_CHART == type || IinkUtil.IMAGENODE_IINK_MATH == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否接收copy与paste按钮
     */
    public boolean isAcceptCopyPaste() {
        // False whenever no InkView is attached, so every popup show and hide method returns early
        // in that case.
        boolean ret = false;
        InkView ilv = getInkView();
        if (null != ilv) {
            if (ilv.isCopyPasteEnable()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Returns the raw list, before filtering, so it may hold CharNodes and AudioNodes.
     */
    public GraphicsNode[] getSelectedGraphicsNode() {
        return selectionState.nodes.toArray(new GraphicsNode[]{});
    }



    /**
     * 返回当前是否存在有效的选择
     *
     * @return true代表有选区
     */
    public boolean isSelected() {
        // Reflects the raw list, not the filtered one.
        return this.selectionState.hasSelection();
    }


    /**
     * Replaces the selection with this node and notifies listeners if anything changed; a null
     * node leaves everything unchanged.
     */
    public void selectGraphicNode(GraphicsNode node) {
        selectNode(node, false);
        if (selectionState.isChanged()) {
            selectionState.dispatchSelection();
            selectionState.clearChanged();
        }
    }

    /**
     * Adds to the existing selection rather than replacing it, then notifies listeners if anything
     * was new.
     */
    public void selectGraphicsNodes(NodeSequence nodes) {
        selectNodes(ArraysUtil.toList(nodes));
        if (selectionState.isChanged()) {
            selectionState.dispatchSelection();
            selectionState.clearChanged();
        }
    }

    public void setIinkFilePath(String iinkFilePath) {
		this.iinkFilePath = iinkFilePath;
	}

    public void setOnSelectedChangedListener(
            OnSelectedChangedListener listener) {
        selectedChangedListener = listener;
    }

    /**
     * Cancels any pending long press and clears the flag so the next gesture starts fresh.
     */
    public void resetLongPressCallback(View view) {
        cancelLongPress(view);
        mHasPerformedLongPress = false;
    }

    /**
     * Removing callbacks needs the same view the runnable was posted to.
     */
    private void cancelLongPress(View view) {
        if (longPressChecker != null) {
            view.removeCallbacks(longPressChecker);
            longPressChecker = null;
        }
    }

    /**
     * Clears the flag, remembers the position and posts the checker after the system long-press
     * timeout.
     */
    private void postLongPress(View view, float x, float y) {
        mHasPerformedLongPress = false;

        if (longPressChecker == null) {
            longPressChecker = new CheckForLongPress();
        }
        longPressChecker.rememberLongClickPosition(x, y);
        view.postDelayed(longPressChecker, ViewConfiguration.getLongPressTimeout());
    }

    /**
     * False when no InkView is attached, which makes onFingerTouch ignore every event.
     */
    public boolean isFingleLongPressEnable() {
        InkView ilv = getInkView();
        boolean isFingleLongPressEnable = false;
        if (ilv != null) {
            isFingleLongPressEnable = ilv.isFingleLongPressEnable();
        }
        return isFingleLongPressEnable;
    }

    /**
     * Looks only at the first pointer.
     */
    public boolean isFinglePress(MotionEvent event) {
        return event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER;
    }

    /**
     * fingerPressed is set by isSelectionAndFingle and cleared on a finger ACTION_UP in
     * onFingerTouch; pendingSelect controls whether a finger move past the slop is consumed.
     */
    private boolean fingerPressed = false;
    private boolean pendingSelect = true;
    private PointF fingerDownPoint = new PointF();
    private PointF fingerMovePoint = new PointF();

    /**
     * Records that a finger is involved and, on ACTION_DOWN, whether it landed on a text block or
     * image.
     */
    public void isSelectionAndFingle(MotionEvent event) {
        if (!isFinglePress(event)) {
            return;
        }
        fingerPressed = true;
        PointF point = new PointF(event.getX(), event.getY());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pendingSelect = isPointOnSelection(point);
        }
    }

    /**
     * Maps the finger position through the document transform and writes it back into the event,
     * so any later handler sees document coordinates. A true return consumes the event.
     */
    protected boolean onFingerTouch(View v, MotionEvent event) {
        if (!isFinglePress(event)) {
            return false;
        }
        if (!isFingleLongPressEnable()) {
            return false;
        }

        PointF localPF = new PointF();
        handleSetPointTranslate(event.getX(), event.getY(), localPF);
        event.setLocation(localPF.x, localPF.y);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            cancelLongPress(v);
            fingerDownPoint.x = event.getX();
            fingerDownPoint.y = event.getY();
            // A long press is scheduled only when nothing is selected or the finger is on a text
            // block or image. Otherwise pendingSelect keeps its previous value.
            if (!isSelected() || isPointOnSelection(fingerDownPoint)) {
                pendingSelect = false;
                postLongPress(v, event.getX(), event.getY());
            }
            return false;
        case MotionEvent.ACTION_MOVE:
            fingerMovePoint.x = event.getX();
            fingerMovePoint.y = event.getY();
            // different from mouse tap
            // determination from position values
            // otherwise it would be shuddered when you try
            // to tap the screen
            if (!isWithinSlop(fingerDownPoint, fingerMovePoint)) {
                // Leaving the slop square cancels the long press and hides the popup. The move is
                // consumed only when pendingSelect is true and a finger was recorded.
                hideCopyPasteEntendButton();
                mHasPerformedLongPress = false;
                cancelLongPress(v);

                if (!pendingSelect) {
                    return false;
                }

                if (!fingerPressed) {
                    return false;
                }

                return true;
            } else {
                // Small jitter within the slop is consumed so it is not treated as movement.
                return true;
            }
        case MotionEvent.ACTION_UP:
            cancelLongPress(v);
            // The up event that ends a long press is consumed, so onTouch does not also treat it
            // as a tap.
            if (mHasPerformedLongPress) {
                return true;
            }

            // in case finger drag over the selection
            // and finally put up
            hideCopyPasteEntendButton();

            // Without a recorded finger the event is passed on, and pendingSelect is reset for the
            // next gesture.
            if (!fingerPressed) {
                pendingSelect = true;
                return false;
            }

            fingerPressed = false;
            return true;
        // A cancel only removes the pending check when no long press has fired yet, and it always
        // resets pendingSelect.
        case MotionEvent.ACTION_CANCEL:
            if (!mHasPerformedLongPress) {
                cancelLongPress(v);
            }
            pendingSelect = true;
            return false;
        default:
            return false;
        }
    }

    /**
     * Only dismisses the popup instance; the field keeps it for reuse.
     */
    public void hideCopyPasteEntendButton() {

        if (!isAcceptCopyPaste()) {
            return;
        }

        if (mCopyPasteButton != null) {
            mCopyPasteButton.dismiss();
        }
    }


    /**
     * Same square test as isNearDownPoint, but between two given points.
     */
    private boolean isWithinSlop(PointF down, PointF move) {
        return Math.abs(down.x - move.x) <= TOUCH_SLOP
                && Math.abs(down.y - move.y) <= TOUCH_SLOP;
    }
    /**
     * Applies the renderer's document transform to (x, y). With no renderer the matrix stays the
     * identity and the point is copied unchanged; with no InkView, pos is not written.
     */
    public void handleSetPointTranslate(float x, float y, PointF pos) {
        Matrix docTrans = new Matrix();
        InkView ilv = getInkView();
        if (ilv != null) {
            if (ilv.getInkEditor().getInkRenderer() != null) {
                ilv.getInkEditor().getInkRenderer().getDocTransform(docTrans);
            }

            Helper.mapPoint(x, y, docTrans, pos);
        }
    }
    /**
     * Returns true when there is no Selection, so onFingerTouch still schedules a long press;
     * otherwise it is true only for a text block or image under the point.
     */
    private boolean isPointOnSelection(PointF p) {
        Selection selection = getSelection();
        if (selection == null) {
            return true;
        }
        GraphicsNode node = selection.getNode(p, getDefaultFilter());
        if (node instanceof TextBlockNode || node instanceof ImageNode) {
            return true;
        } else {
            return false;
        }
    }
}
