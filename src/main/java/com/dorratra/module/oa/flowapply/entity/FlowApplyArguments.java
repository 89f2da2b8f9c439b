/*
 * Serializable carrier for a flow id, a title, a sub-flow marker kept as a string, and a menu
 * flag, handed to the flow-apply screen. All four values are set by the constructor and can be
 * changed later through the setters.
 */
package com.dorratra.module.oa.flowapply.entity;

import java.io.Serializable;

/**
 * 流程申请选项列表传递到流程申请的界面需要的参数
 */
public class FlowApplyArguments implements Serializable {
    /**
     * A fixed version id, so serialized copies stay readable while the field set is unchanged.
     */
    private static final long serialVersionUID = -6922015043040547634L;
    //流程id
	String flowid;
	//标题
	String title;
	//是否有从表
	String hasSubFlow;
	//是否显示菜单
	boolean isShowMenu;
	
    public String getFlowid() {
        return flowid;
    }
    public void setFlowid(String flowid) {
        this.flowid = flowid;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getHasSubFlow() {
        return hasSubFlow;
    }
    public void setHasSubFlow(String hasSubFlow) {
        this.hasSubFlow = hasSubFlow;
    }
    public boolean isShowMenu() {
        return isShowMenu;
    }
    public void setShowMenu(boolean isShowMenu) {
        this.isShowMenu = isShowMenu;
    }
    
    /**
     * hasSubFlow is passed on unchanged to the menu item built from these arguments. isShowMenu
     * decides whether the flow tree is loaded at all.
     */
    public FlowApplyArguments(String flowid, String title, String hasSubFlow, boolean isShowMenu) {
        super();
        this.flowid = flowid;
        this.title = title;
        this.hasSubFlow = hasSubFlow;
        this.isShowMenu = isShowMenu;
    }
}
