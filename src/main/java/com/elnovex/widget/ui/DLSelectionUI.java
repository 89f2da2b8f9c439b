/*
 * Turns touches on an ink view into a node selection and shows a copy, paste and cut popup for it.
 * A pen drag draws a dashed rectangle and adds the nodes mostly inside it, a tap replaces the
 * selection with the node under the point, and a finger long press runs the same tap logic through
 * a delayed task. The inner SelectionState holds the ordered, duplicate-free list and a changed
 * flag. Callers mutate it, then check isStateChanged, call fireSelectedChanged and
 * setStateUnchanged, so listeners hear once per change. mHasPerformedLongPress, set by the
 * long-press task, stops onTouch from repeating tap selection and the popup. refreshSelection,
 * getSelectBounds and onSelectedChanged are empty hooks that subclasses fill in.
 */
package com.elnovex.widget.ui;

import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.elnovex.eink.data.AudioNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.ImageNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.SpanTextNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.renderer.Selection;
import com.elnovex.eink.style.TextBlockStyle;
import com.elnovex.eink.util.ArraysUtil;
import com.elnovex.eink.util.ClipBoardUtils;
import com.elnovex.eink.util.Helper;
import com.elnovex.widget.DLInkCanvas;
import com.elnovex.widget.DLInkView;
import com.elnovex.widget.DLUI;
import com.elnovex.widget.ui.painter.ShapeCanvasPainter;

import java.util.ArrayList;
import java.util.List;

public class DLSelectionUI extends DLUI.DLAbstractUI{
    /* *******************************************
     * 常量定义
     * *******************************************/
    /**点选过滤器*/
    static final Selection.Filter POINT_SELECT_FILTER = new Selection.Filter() {
        // SpanTextNode is tested first, so it is rejected even if it also matches a later branch.
        // Text blocks pass unless their style value is 2, audio and image nodes pass, and
        // everything else, strokes included, is rejected, so a tap never picks a stroke.
        public boolean onSelect(GraphicsNode node) {
            if(node instanceof SpanTextNode){
                return false;
            }else if(node instanceof TextBlockNode){
                TextBlockStyle style = node.getAttribute(TextBlockStyle.class);
                // A text block with no TextBlockStyle attribute counts as selectable.
                return style == null || style.getValue().intValue() != 2;
            }
            else if(node instanceof AudioNode){
                return true;
            }else if(node instanceof ImageNode){
                return true;
            }
            return false;
        }
    };
    
    public static final Selection.Filter RECT_SELECT_FILTER=new Selection.Filter() {
        
        @Override
        public boolean onSelect(GraphicsNode node) {
            // Drag selection takes everything a tap can pick, plus stroke nodes.
            return (node instanceof StrokesNode) || POINT_SELECT_FILTER.onSelect(node);
        }
    };
    
    /**点选过滤器手写笔选字*/
    static final Selection.Filter POINT_TEXTBLOCK_FILTER = new Selection.Filter() {
        public boolean onSelect(GraphicsNode node) {
            // Span text and image nodes are rejected before the instanceof test, so a node
            // matching both checks is excluded.
            if (node instanceof SpanTextNode || node instanceof ImageNode) {
                return false;
            }
            else return node instanceof TextBlockNode;
        }
    };
    
    /**点选过滤器手指选语音*/
    static final Selection.Filter POINT_AUDIO_FILTER = new Selection.Filter() {
        public boolean onSelect(GraphicsNode node) {
            // Span text, image and text block nodes are rejected up front, so only a node that is
            // an AudioNode and none of these passes.
            if (node instanceof SpanTextNode || node instanceof ImageNode || node instanceof TextBlockNode) {
                return false;
            }
            else return node instanceof AudioNode;
        }
    };

    /**选择区的虚线效果*/
    private static final DashPathEffect ZONE_GHOST_PATH_EFFECT = new DashPathEffect(new float[]{ 5, 5 }, 0);
    /**
     * A closed 10-by-10 square used as the template, with its 0..10 extent declared in the
     * constructor. drawSelectionZone then stretches the painter to the dragged rectangle through
     * setShapeBounds.
     */
    private static final Path ZONE_GHOST_SHAPE = new Path();
    static {
        ZONE_GHOST_SHAPE.moveTo(0,0);
        ZONE_GHOST_SHAPE.lineTo(0,10);
        ZONE_GHOST_SHAPE.lineTo(10,10);
        ZONE_GHOST_SHAPE.lineTo(10,0);
        ZONE_GHOST_SHAPE.lineTo(0,0);
    };
    private static final int ZONE_GHOST_TEMPLATE_WIDTH = 10;

    /*******************************************
     * 成员变量定义
     * ******************************************/
    /** 选择状态管理器*/
    protected SelectionState mSelectionState = new SelectionState();
    
    /** 拉选选择区画笔*/
    private ShapeCanvasPainter mSelectionZonePainter;
    
    /** 拉选按下时的坐标*/
    private PointF mFirstPoint = new PointF();

    /** 选择变化监听器*/
    private OnSelectedChangedListener mListener = null;
    
    private CopyPasteAndExtendView mCopyPasteButton;
    
    /**
     * Codes read by getNodeFilter: 1 gives the text block filter, 2 gives the audio filter, and
     * any other value gives a null filter.
     */
    private int TEXTBLOCK_TYPE=1;
    private int AUDIO_TYPE=2;
    
    /** mIsSelectAction 为true,选段不能选择手指只能选择手写笔 */
    private boolean mIsSelectAction=false;
    /**
     * 是否手指在选择范围里
     */
    private boolean mFingleInSelected=true;
    /**
     * Finger down point set in longPressDeal and compared with movePointF on each move to tell a
     * press from a drag.
     */
    private PointF fingleFirstPointF=new PointF();
    private PointF movePointF=new PointF();
   
    /** 手指移动允许的误差 **/
    private float DISTANCE_FOR_DEVIATION=10.0f;
    
    
    
    /**
     * One painter is built here and reused for every drag. Only its bounds change afterwards.
     */
    public DLSelectionUI() {
        mSelectionZonePainter = new ShapeCanvasPainter();
        mSelectionZonePainter.getPaint().setPathEffect(ZONE_GHOST_PATH_EFFECT);
        mSelectionZonePainter.setShape(ZONE_GHOST_SHAPE, 0, 0, ZONE_GHOST_TEMPLATE_WIDTH, ZONE_GHOST_TEMPLATE_WIDTH);
    }
    
    /**
     * 得到选中的节点
     * @return  选中的节点GraphicsNode[]
     */
    public GraphicsNode[] getSelectedGraphicsNode() {
        // Returns a fresh array, so later changes to the selection list do not show up in it.
        return mSelectionState.mSelectedElements.toArray(new GraphicsNode[0]);
    }

    /**
     * 是否存在选中内容
     * @return
     */
    public boolean isSelected() {
        return mSelectionState.isSelected();
    }
    
    /**
     * 选中一个节点，替换原有选择
     * @param node 要选中的内容
     */
    public void selectGraphicNode(GraphicsNode node) {
    	// Uses replace mode: the list is cleared and onClearSelected is called even when the same
    	// node was already selected. The flag is therefore set and the listener fires once.
    	handleSelection(node, false);
        if(mSelectionState.isStateChanged()) {
            mSelectionState.fireSelectedChanged();
            mSelectionState.setStateUnchanged();
        }
    }
    
    /**
     * 选择一批节点，这个方法不影响节点原有选择
     * @param nodes 要选中的节点
     */
    public void selectGraphicsNodes(NodeSequence nodes) {
        // Uses append mode through the list path, so existing selections stay and only new nodes
        // set the changed flag.
        handleSelection(ArraysUtil.toList(nodes));
        if(mSelectionState.isStateChanged()) {
            mSelectionState.fireSelectedChanged();
            mSelectionState.setStateUnchanged();
        }
    }

    /**
     * 清除选中内容
     */
    public void clearSelection() {
        // Does not notify the listener itself. The changed flag stays set until a caller such as
        // onTouch runs fireSelectedChanged.
        hideCopyPasteEntendButton();
    	mSelectionState.clearSelected();
        refreshSelection();
    }
    
    /**
     * 注册选择改变事件监听器
     * @param l 事件处理监听器
     */
    public void setOnSelectedChangedListener(OnSelectedChangedListener l) {
        mListener = l;
    }

    /***************************************************************
     * 内部逻辑及实现
     ***************************************************************/
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Anchor for both isClick and the dashed drag rectangle.
                mFirstPoint.set(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Draws only once the pointer has left the 10-pixel click box. A finger must also
                // have finished a long press first. Example: down at (100,100), pen move to
                // (105,120), dy is 20, so the rectangle spans those two points.
                if (! isClick(x, y) && (event.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER || mHasPerformedLongPress)) {
                    drawSelectionZone(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Removed before selecting so the dashed rectangle never stays on the canvas after
                // the gesture.
                eraseSelectionZone();
                if (!isClick(x, y) && (event.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER || mHasPerformedLongPress)) {
                    // 如果手指按下和离开的位置超过可点击的判断距离，就按照拉选判断
                    RectF frame = new RectF();
                    // Bounds come from the last ACTION_MOVE through drawSelectionZone, so the up
                    // coordinate itself does not extend the rectangle.
                    mSelectionZonePainter.getShapeBounds(frame);                     
                    // Drag selection always adds to the current list, because the RectF overload
                    // ignores its append argument.
                    handleSelection(frame, true);
                } 
                else if(mHasPerformedLongPress!=true){
                    // 一次点选
                    handleSelection(x, y, false);
                }
                
                // After a long press the delayed task has already selected, fired and shown the
                // popup, so this block is skipped.
                if(mHasPerformedLongPress!=true){
                    if (mSelectionState.isStateChanged()) {
                        mSelectionState.fireSelectedChanged();
                        mSelectionState.setStateUnchanged();
                    }
                    // Popup type 1 is shown only when something is selected. Posting to the view's
                    // handler defers the bounds read until after this touch event returns. Without
                    // a view it runs inline.
                    if (mSelectionState.isSelected()) { // 值选中才弹复制粘贴，没选中关闭删除键
                        Runnable updateSelectionButton = new Runnable() {

                            @Override
                            public void run() {
                                RectF rect = new RectF();
                                getSelectBounds(rect);
                                showCopyPasteExtendButton(1, rect);
                            }
                        };
                        DLInkView inkView = getInkView();
                        if (inkView != null){
                            inkView.getHandler().post(updateSelectionButton);
                        } else {
                            RectF rect = new RectF();
                            getSelectBounds(rect);
                            showCopyPasteExtendButton(1, rect);
                        }
                    }else if (isClick(x, y)){
                        // 什么都没有，就说明是单击事件  
                        RectF downRect = new RectF();
                        downRect.left = x;
                        downRect.top = y;
                        downRect.right = downRect.left + 1;
                        downRect.bottom = downRect.top + 1;  
                        showCopyPasteExtendButton(4,downRect);//弹粘贴
                    }
                }
                break;
        }
        return true;
    }
    
    @Override
    public void endEdit() {
        ;
    }
    
    

    /**
     * 判断是否是单击，即移动距离未超过判断阈值.
     * @param x 需要判断的x坐标
     * @param y 需要判断的y坐标
     * @return 是单击返回true, 否则返回false
     */
    private boolean isClick(float x, float y) {
        // Inclusive on both axes. From (100,100), an up at (110,100) is a click and one at
        // (111,100) is not.
        return Math.abs(x - mFirstPoint.x) <= 10 && Math.abs(y - mFirstPoint.y) <= 10;
    }

    /**
     * 画选择区域
     * - 即在墨水画布上画一个虚线样式的矩形
     * @param x 拉选时当前的x坐标
     * @param y 拉选时当前的y坐标
     */
    private void drawSelectionZone(float x, float y) {
        DLInkCanvas inkCanvas = getInkCanvas();
        if (inkCanvas == null) {
            return;
        }
        // Registered with the canvas on every move. The dashed shape then follows the pointer.
        inkCanvas.addDrawable(1, mSelectionZonePainter);
        RectF zone = Helper.getComputedRectangle(mFirstPoint.x, mFirstPoint.y, x, y);
        // invalidateSelf is called both before and after the bounds change, covering the old
        // rectangle as well as the new one.
        mSelectionZonePainter.invalidateSelf();
        mSelectionZonePainter.setShapeBounds(zone);
        mSelectionZonePainter.invalidateSelf();
    }
    
    /**
     * 清除选择区域
     * - 即从墨水画布上移除虚线样式的矩形
     */
    private void eraseSelectionZone() {
        DLInkCanvas inkCanvas = getInkCanvas();
        if (inkCanvas == null) {
            return;
        }
        inkCanvas.removeDrawable(mSelectionZonePainter);
    }
    
    /**
     * 处理单击选择
     * @param x 鼠标按下时的x坐标
     * @param y 鼠标按下时的y坐标
     * @param append 是否是追加选择
     */
    private void handleSelection(float x, float y, boolean append) {
        // Returns silently when there is no view or renderer, so a tap then changes nothing.
        Selection selection = getSelection();
        if (selection == null) {
            return;
        }
        PointF point = new PointF();
        point.set(x, y);
        // Only the single node the point filter accepts at this point is considered. A miss clears
        // the whole selection and hides the popup.
        GraphicsNode nodes = selection.getNode(point, getPointSelectFilter());
        if (nodes != null) {
            handleSelection(nodes, append);
        } else {
            clearSelection();
        }
    }
    
    /**
     * 处理拉选
     * @param rect 拉选矩形区域(文档区域，与mFirstPoint的坐标在同一个坐标系)
     * @param append 选择状态
     */
    public void handleSelection(RectF rect, boolean append) {
        Selection selection = getSelection();
        if (selection == null) {
            return;
        }
        
        List<GraphicsNode> lselecteds = new ArrayList<GraphicsNode>();
        
        // Each node the renderer reports as mostly inside the rectangle is collected in order. The
        // single-node branch adds it exactly as the loop would.
        NodeSequence nodes = selection.getMostlyInAreaNodes(rect, RECT_SELECT_FILTER);
        if (nodes != null) {
            if (nodes.length() == 1) {
                // 拉选筛选后的集合里只有一个节点
                lselecteds.add(nodes.nodeAt(0));
            } else {
                for (int index = 0; index < nodes.length(); ++index) {
                    lselecteds.add(nodes.nodeAt(index));
                }
            }
        }
        handleSelection(lselecteds);
    }
   
    /**
     * 处理节点列表选择，在原来的基础上添加
     * @param lnodes 要选中的节点列表
     */
    private void handleSelection( List<GraphicsNode> lnodes) {
        // Adds each node not already present, then lets the subclass redraw. No listener call
        // happens here.
        mSelectionState.addSelecteds(lnodes);
        refreshSelection();
    }

    /**
     * 处理节点选择
     * @param node
     * @param append 是否在原来的基础上添加
     */
    private void handleSelection( GraphicsNode node, boolean append) {
        // A null node leaves the selection unchanged but still triggers a refresh.
        mSelectionState.addSelected(node, append);
        refreshSelection();
    }
    
    /**
     * 是否支持多选
     * @param node
     * @return
     */
    protected boolean suppportMultipleSelect(GraphicsNode node) {
        // Text blocks and their characters are reported as single-select only. Every other node
        // type allows multiple selection.
        return ! (node instanceof TextBlockNode ||  node instanceof CharNode);
    }
    
    /**
     * 返回内容画布对象
     * @return 内容画布对象
     */
    private DLInkCanvas getInkCanvas() {
    	DLInkView inkView = getInkView();
        return inkView != null ? inkView.getInkCanvas() : null ;

    }
    
    /**
     * 返回内容的Selection对象，主要用于进行选择
     * @return Selection对象
     */
    private Selection getSelection() {
    	DLInkView inkView = getInkView();
        // Reaches the Selection through editor and renderer. A missing view yields null and every
        // selection path returns early.
        return inkView != null ? inkView.getInkEditor().getInkRenderer().getSelection() : null ;
    }

    /**
     * 选择内容发生改变时，进行此回调
     * @param sequence 选择的节点序列
     */
    protected void onSelectedChanged(NodeSequence sequence) {
    }
    
    /**
     * 刷新选择内容，由子类实现
     */
    protected void refreshSelection() {
    }

    /**
     * 获取选择内容的边界
     * @param bound 用于保存边界的矩形
     */
    protected void getSelectBounds(RectF bound) {
    }
    
    /**
     * 得到点选的选择过滤器
     * @return 点选的选择过滤器
     */
    protected Selection.Filter getPointSelectFilter(){return POINT_SELECT_FILTER;}
    /**
     * An unknown type returns null, which getIntersectingNode passes straight to the renderer
     * query.
     */
    protected Selection.Filter getNodeFilter(int type){
        if(type==TEXTBLOCK_TYPE)
            return POINT_TEXTBLOCK_FILTER;
        else if(type==AUDIO_TYPE)
            return POINT_AUDIO_FILTER;
        return null;
    }
    /**
     * 选择状态管理器
     */
    protected class SelectionState {
        /**
         * Insertion-ordered list. Duplicates are kept out by contains checks, which scan linearly.
         */
        private List<GraphicsNode> mSelectedElements = new ArrayList<GraphicsNode>();
        private boolean mStateChanged = false;

        boolean isSelected() {
            return !mSelectedElements.isEmpty();
        }

        boolean isStateChanged() {
            return mStateChanged;
        }

        void setStateUnchanged() {
            mStateChanged = false;
        }

        /**
         * In append mode the flag is set only for a node not yet present. In replace mode it is
         * always set and onClearSelected fires before the new node is added.
         */
        void addSelected(GraphicsNode node, boolean append) {
            if (node == null) {
                return;
            }
            if (append) {
                if (! mSelectedElements.contains(node)) {
                    mSelectedElements.add(node);
                    mStateChanged = true;
                }
            }
            else {
                mSelectedElements.clear();
                if (mListener != null) {
                    mListener.onClearSelected();
                }
                mSelectedElements.add(node);
                mStateChanged = true;
            }
        }
        
        void addSelecteds(List<GraphicsNode> lnodes) {
            for(GraphicsNode node:lnodes){
                if (! mSelectedElements.contains(node)) {
                    mSelectedElements.add(node);
                    mStateChanged = true;
                }
            }
        }
        
        void clearSelected() {
            DLInkView inkview = getInkView();
            // Pattern 1 forces a change even on an empty selection, so the listener still gets
            // onClearSelected and, once fired, onEmptySelected.
            if (isSelected() || (inkview != null && inkview.getCurrentPattern() == 1)) { // 当前模式为1时，强制增加一次选择改变
                mSelectedElements.clear();
                mStateChanged = true;
                if (mListener != null) {
                    mListener.onClearSelected();
                }
            }
        }
        
        void fireSelectedChanged() {
            // The subclass hook and the listener both receive the filtered sequence, not the raw
            // list.
            NodeSequence sequence = new ArrayNodeSequence(mSelectedElements);
            // 过滤CharNode，取其根节点
            sequence = filterSelectedCharNode(sequence);
            onSelectedChanged(sequence);
            if(mListener == null) return;
            int len = sequence.length();
            // Counts are taken after filtering. Two CharNodes of one text block plus an image
            // become two nodes and call onMutipleSelected. A lone audio node is dropped and calls
            // onEmptySelected.
            if(len == 1) {
                mListener.onSingleSelected(sequence.nodeAt(0));
            }
            else if (len == 0) {
                mListener.onEmptySelected();
            }
            else {
                mListener.onMutipleSelected(sequence);
            }
        }
        
        /**
         * 把CharNode退化为父连点—文档块
         * @param nodes
         * @return
         */
        private NodeSequence filterSelectedCharNode(NodeSequence nodes) {
            List<GraphicsNode> lnode = new ArrayList<GraphicsNode>();
            for (int index = 0; index < nodes.length(); ++index) {
                GraphicsNode node = nodes.nodeAt(index);
                // Characters collapse to their enclosing text block, each block added once. Audio
                // nodes are left out. Other nodes are copied as they are.
                if (node instanceof CharNode) {
                    node = getCharNodeRoot(node);
                    if (node != null && ! lnode.contains(node)) {
                        lnode.add(node);
                    }
                }
                else if(node instanceof AudioNode){
                    continue;
                } else {
                    lnode.add(node);
                }
            }
            return new ArrayNodeSequence(lnode);
        }
        
        /**
         * 获得字符节点所在的文本块节点，找不到时返回字符节点本身
         * @param chrlnode
         * @return
         */
        private GraphicsNode getCharNodeRoot(GraphicsNode chrlnode) {
            // Walks up the parent chain and stops at the first TextBlockNode.
            for (GraphicsNode root = chrlnode.getParent(); root != null; root = root.getParent()) { // 找到TextBlockNode结束
                if (root instanceof TextBlockNode) {
                    return root;
                }
            }
            // With no text block ancestor the character itself is kept, so filterSelectedCharNode
            // never gets null from here.
            return chrlnode;
        }
    }
    
    /************************************************************
     * 定义成员接口
     **/

    /**
     * 选择变化监听器
     */
    public static interface OnSelectedChangedListener {
        
        /**
         * 选中单个节点时回调该方法
         * @param node 选择的图元节点
         */
        void onSingleSelected(GraphicsNode node);

        /**
         * 选中多个节点时回调该方法
         * @param nodes 选择的图元节点序列
         */
        void onMutipleSelected(NodeSequence nodes);

        /**
         * 选择内容为空时回调该方法
         */
        void onEmptySelected();
        
        /**
         * 清除选择时会回调该方法
         */
        void onClearSelected();
        
    }
    

    /**
     * Does nothing when copy/paste is disabled or there is no view. The popup and its click
     * listener are created once and reused. Later calls only change the button type and position.
     */
    public void showCopyPasteExtendButton(int showButton_type, RectF rect){
        if (!isAcceptCopyPaste()) {
            return;
        }
        if(mCopyPasteButton == null) {
            mCopyPasteButton = new CopyPasteAndExtendView(getInkView().getContext());
            mCopyPasteButton.setOnClickButtonListener(new CopyPasteAndExtendView.OnClickButtonListener() {
                @Override
                public void doCopy() {
                    // 复制
                    getInkView().clipboardCopy();
                    mCopyPasteButton.dismiss();
                }
                @Override
                public void doPaste() {
                    //粘贴
                    getSelectAreaToReplaceByPaste();
                    // 此区域是被选择的区域
                    RectF rectF = mCopyPasteButton.getPasteRectF();
                    int width = getInkView().getWidth();
                    Rect re = getInkView().getRectFromClipboard(getInkView().clipboardPaste());
                    // Keeps the paste inside the view. Example: width 800, left 700, clipboard
                    // content 200 wide: 100 < 200, so left becomes 800-200-30 = 570 and right 770.
                    if(width - rectF.left < re.width()){  // 说明边界不够了
                        rectF.left = getInkView().getWidth() - re.width() - 30;
                        rectF.right = rectF.left + re.width();
                    }
                    // Moves the paste area down by the popup's button height.
                    rectF.top = rectF.top + mCopyPasteButton.getButtonHeight();
                    rectF.bottom = rectF.bottom + mCopyPasteButton.getButtonHeight();   // 粘贴区域下移按钮高度
                    getInkView().paste(getInkView().clipboardPaste(), rectF);
                    mCopyPasteButton.dismiss();
                }
                @Override
                public void doCut() {
                    // 剪切
                    getInkView().clipboardCut();
                    mCopyPasteButton.dismiss();
                }
                
                @Override
                public void doEdit() {
                    // 编辑
                }
            });
        }
        mCopyPasteButton.setShowButton(showButton_type);
        mCopyPasteButton.setPosition(rect);
    }
    
    /**
     * Dismisses only when copy/paste is enabled and the popup was created.
     */
    public void hideCopyPasteEntendButton(){
        if (!isAcceptCopyPaste()) {
            return;
        }
        if(mCopyPasteButton != null)
            mCopyPasteButton.dismiss();
    }
    
    // 当被选择后要回去复制块的范围，并得到要替换的区域
    public void getSelectAreaToReplaceByPaste(){
        // Acts only with a selection. The nodes are removed only when the popup already exists,
        // since the paste target is taken from it.
        if(mSelectionState.isSelected()){    
            RectF rectSelected = new RectF();
            getSelectBounds(rectSelected);
            
           
            if(mCopyPasteButton != null){
                mCopyPasteButton.setPosition(rectSelected);
                getInkView().removeSelectedNodes();
            }
        }
    }
    
    /**
     * 是否处理复制粘贴事件
     * @return
     */
    public boolean isAcceptCopyPaste(){
        DLInkView inkview = getInkView();
        return inkview != null ? inkview.isCopyPasteEnable() : false;
    }
    
    
    /**
     * Long-press path: replace the selection with the node at the point and notify once. Then
     * choose a popup: type 4 at a 1-by-1 rectangle when the point is off text blocks and images
     * and the clipboard returns content, otherwise type 1 at the selection bounds.
     */
    public void SimpleDealForOnTouch(float x, float y){
        mFirstPoint.set(x, y);
        handleSelection(x, y, false);
        if(mSelectionState.isStateChanged()) {
            mSelectionState.fireSelectedChanged();
            mSelectionState.setStateUnchanged();
        }
        RectF downRect = new RectF();
        downRect.left = x;
        downRect.top = y;
        downRect.right = downRect.left + 1;  // +1 使得到的Rect不为空
        downRect.bottom = downRect.top + 1;  // +1
        
        // With no Selection available the hit test returns true, so this takes the type 1 branch.
        if(!isSelectionInTextBlockOrImageNode(mFirstPoint)){
            if(getInkView() == null) return;
            if(ClipBoardUtils.paste(getInkView().getContext(), 0) == null){ 
                // 剪切板没有内容
                return;
            }
            showCopyPasteExtendButton(4, downRect);
        }else{
            RectF selectedRectF = new RectF();
            getSelectBounds(selectedRectF);
            showCopyPasteExtendButton(1,selectedRectF);
        }
        
    }
    
    /**
     * 手指长按开关
     * @return
     */
    public boolean isFingleLongPressEnable(){
    	DLInkView dlInkView = getInkView();
    	if(dlInkView != null){
    	    return dlInkView.isFingleLongPressEnable();
    	}
    	return false;
    }
    /**
     * 判断是否为手指
     * @param event
     * @return
     */
    public boolean isFinglePress(MotionEvent event){
        return event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER;
    }
    
    /**
     * 是否执行过长按
     */
    public boolean mHasPerformedLongPress;
    /**
     * 延迟触发长按的任务
     */
    private CheckForLongPress mPendingCheckForLongPress;
    /**
     * Clears the long-press flag and cancels any pending task, ready for a new gesture.
     */
    public void resetLongPressCallback(View view) {
        removeLongPressCallback(view);
        mHasPerformedLongPress = false;
    }
    
    private void removeLongPressCallback(View view) {
        if (mPendingCheckForLongPress != null) {
            view.removeCallbacks(mPendingCheckForLongPress);
            mPendingCheckForLongPress = null;
        }
    }
    
  /**
   * Runs after the long-press timeout with the coordinates saved at scheduling. performLongClick
   * always returns true, so running the task always sets mHasPerformedLongPress.
   */
  class CheckForLongPress implements Runnable {
      
      private float X;
      private float Y;
      public void run() {
          // 长按应该插入粘贴的内容
          if (performLongClick(X, Y)) {
              mHasPerformedLongPress = true;
          }
      }
      
      public void rememberLongClickPosition(float x, float y) {
          X = x;
          Y = y;
      }
  }
    /**
     * One task object is reused. Its coordinates are overwritten before each post. ACTION_DOWN
     * removes any pending post before calling this, so only one is queued.
     */
    private void checkForLongClick(View view, float x, float y) {
            mHasPerformedLongPress = false;
            if (mPendingCheckForLongPress == null) {
                mPendingCheckForLongPress = new CheckForLongPress();
            }
            mPendingCheckForLongPress.rememberLongClickPosition(x, y);
            view.postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout());
    }
    
    private boolean performLongClick(float x, float y) {
      SimpleDealForOnTouch(x, y);
      return true;
    }

    /**
     * 将坐标经文档变换映射后写入point
     * @param x 原x坐标
     * @param y 原y坐标
     * @param point 用于保存映射后的坐标
     */
    public void handleSetPointTranslate(float x, float y, PointF point) {
        // Without a renderer the matrix stays identity and the point is copied unchanged. Without
        // a view, point is left untouched.
        Matrix matrix = new Matrix();
        DLInkView inkView = getInkView();
        if (inkView != null) {
            if (inkView.getInkEditor().getInkRenderer() != null) {
                inkView.getInkEditor().getInkRenderer().getDocTransform(matrix);
            }
            Helper.mapPoint(x, y, matrix, point);
        }
    }

    /**
     * 处理长按事件，返回true，不处理事件。
     * @param v
     * @param event
     * @return
     */
    protected  boolean longPressDeal(View v,MotionEvent event){
      // Returns false (event not consumed) for non-finger input or when finger long press is
      // disabled on the view.
      if (!isFinglePress(event)) {
          return false;
      }
      // 是否应该执行长按手指粘贴
      if (!isFingleLongPressEnable()) {
        return false;
      }    
      
      PointF lastPoint = new PointF();
      // The event's own coordinates are overwritten with document coordinates, so later code
      // handling the same event sees the mapped values.
      handleSetPointTranslate(event.getX(), event.getY(), lastPoint);
      event.setLocation(lastPoint.x, lastPoint.y);
      
      switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
          removeLongPressCallback(v);
          fingleFirstPointF.x=event.getX();
          fingleFirstPointF.y=event.getY();
          //手指选择时候只能选上文字图片、字符和墨迹，点选到别的元素不选择
            if (!isSelected() || isSelectionInTextBlockOrImageNode(fingleFirstPointF)) {
                mFingleInSelected = false;// 表示未选中,如果选中状态的话子类该标志不变
                checkForLongClick(v, event.getX(), event.getY());
            }
          
          break;
      }
          
      case MotionEvent.ACTION_MOVE:{
          movePointF.x=event.getX();
          movePointF.y=event.getY();
          // Leaving the tolerance cancels the long press and hides the popup. Control passes on
          // (false) unless the finger started inside a selection during a select action. Moves
          // within tolerance are consumed.
          if(!isDeviationForFingle(fingleFirstPointF, movePointF)){
              hideCopyPasteEntendButton();
              mHasPerformedLongPress = false;// 如果偏移值很大的话也能认为它移动了不有再长按
              removeLongPressCallback(v);
              //如果手指没有选到文字了，还是让手指做完它想画的笔画，不管超出文字范围
              if (!mFingleInSelected) { //选择的不是文字的话，还是让它画。它想画多长画多长。
                  return false;
              }
              //如果是选择操作，放行直到退出选择操作
              if(!mIsSelectAction){
                  return false;
              }
          }
          return true;
    }
     
      case MotionEvent.ACTION_CANCEL:{
          // event cancel
          if (!mHasPerformedLongPress) {
              removeLongPressCallback(v);
          }
          //手指选择操作时不将其还原为选中
          mFingleInSelected=true;    
      }break;
      case MotionEvent.ACTION_UP: {
          removeLongPressCallback(v);
          // Once a long press has run, the up is consumed so it does not become a tap or stroke.
          if (mHasPerformedLongPress) {
              return true;
          } 
          // 手指按下时候长按粘贴未完成手指未移动距离超过阈值执行该逻辑
          // 1,先清除之前贴的item(若无则清除贴空item)
          hideCopyPasteEntendButton();
          // A finger select action ends here. The up is consumed and the flag cleared until
          // isSelectionAndFingle sets it again.
          if (mIsSelectAction) {
              mIsSelectAction=false;// mIsSelectAction设置为false，连续出现手指后手指允许选字，直到再次按下铅笔等操作
              return true;
          }
          mFingleInSelected=true;
        
      }
          break;
            
        }
      return false;
    }
    /**
     * 判断误差值拉选事件
     * 
     * @param startPoint
     *            按下的坐标
     * @param lastPoint
     *            手指滑动的坐标
     * @return
     */
    private boolean isDeviationForFingle(PointF startPoint, PointF lastPoint) {
      // Inclusive on each axis, like isClick, but using DISTANCE_FOR_DEVIATION.
      return Math.abs(startPoint.x - lastPoint.x) <= DISTANCE_FOR_DEVIATION
              && Math.abs(startPoint.y - lastPoint.y) <= DISTANCE_FOR_DEVIATION;
    }
    
    /**
     * 如果是手指事件，处理选择时间
     * 
     * @param event
     */
    public void isSelectionAndFingle(MotionEvent event) {
        // Any finger event marks a select action. Only ACTION_DOWN updates whether the finger is
        // on a text block or image.
        if (!isFinglePress(event)) {
            return;
        }
        mIsSelectAction = true;// 推断是选择操作
        PointF downPointF = new PointF(event.getX(),event.getY());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //手指选择时候只能选上文字图片、字符和墨迹，点选到别的元素不选择
            if (isSelectionInTextBlockOrImageNode(downPointF)) {
                // 正在选择的为文字
                mFingleInSelected = true;
            } else {
                mFingleInSelected = false;
            }
        }
    }
    
    /**
     * A missing Selection is treated as a hit on a text block or image.
     */
    private boolean isSelectionInTextBlockOrImageNode(PointF downPointF){
        Selection selection = getSelection();
        if (selection==null) {
            return true;
        }
        GraphicsNode node = selection.getNode(downPointF, getPointSelectFilter());
        if (node instanceof TextBlockNode || node instanceof ImageNode) {
            return true;
        }
        return false;
    }

    /** 
    * 获得范围内的交叉节点：
    * 若有交叉节点完整包含于范围中，则将范围上移offset后递归，结果写回rectf
    * @param rectf  选择范围，结果写回此矩形
    * @param type  节点过滤类型
    * @param offset  偏移像素
    */
    public void getIntersectingNode(RectF rectf, int type, float offset) {
        // Moves the rectangle up by offset each time a node lies entirely inside it and top >=
        // offset. The result is written back into rectf. Example: top 50, bottom 70, offset 20,
        // with a node fully inside at each step: 30–50, then 10–30, and 10 < 20 stops there. A
        // shift that then intersects nothing is still kept as the result.
        RectF originRect = new RectF(rectf);
        Selection selection = getSelection();
        if (null == selection) {
            return;
        }
        NodeSequence nodes = selection.getIntersectingNodes(rectf, getNodeFilter(type));
        if (null == nodes || nodes.length() == 0) { // 完全偏出当前行了！
            return;
        }
        for (int index = 0; index < nodes.length(); ++index) {
            if (selection.isNodeEntirelyInArea(nodes.nodeAt(index), rectf)) {
                // 有一个完整的节点在该选择范围中
                originRect.set(rectf);
                if (originRect.top >= offset) {
                    originRect.top = originRect.top - offset;
                    originRect.bottom = originRect.bottom - offset;
                    getIntersectingNode(originRect, type, offset);
                    break;
                }
            }
        }
        rectf.set(originRect);
    }
    

}
