/*
 * Holds the per-mode inputs a BatchTask reads, filled in by TaskManager.createTaskParam; fields
 * that a mode does not use stay null.
 */
package com.lornevan.enote.notepad.browser.task;

import com.lornevan.enote.notepad.logic.model.been.PageInfo;

import java.io.File;
import java.util.Map;

/**
 * 任务需要执行的一些数据，根据任务的类型填写。
 *
 * 分享任务：(weibo/standard/multi)
 *      selectedNumbers:选中的数据的pageNumber数组
 *      exportPath:导出路径，导出到分享路径
 *
 * 导出任务：（export_image/export_pdf/export_image_to_word/print)
 *      selectedNumbers:选中的数据的pageNumber数组
 *      exportName:导出名字
 *      exportPath:导出路径
 *
 * 删除整页任务:
 *      selectedNumbers:选中的数据的pageNumber数组
 *
 * 拖动任务：
 *      dragPageData:被拖动页的数据。
 *
 * 密码检测任务：
 *      selectedNumbers:选中的数据的pageNumber数组
 * */

public class TaskParam {
    public TaskManager.TaskMode taskMode;                //任务类型
    public Integer[] selectedNumbers;   //已选择的页的pageNumeber
    public String exportName;           //导出名字
    public String exportPath;           //导出路径
    /**
     * Set only for drag tasks; it pairs each dragged page with a file.
     */
    public Map<PageInfo, File> dragPageData;

    /**
     * Stores the array and map references exactly as passed, so later changes by their owners show
     * through to the running task.
     */
    public TaskParam(TaskManager.TaskMode taskMode, Integer[] selectedNumbers, String exportName, String exportPath
            , Map<PageInfo, File> dragPageData) {
        this.taskMode = taskMode;
        this.selectedNumbers = selectedNumbers;
        this.exportName = exportName;
        this.exportPath = exportPath;
        this.dragPageData = dragPageData;
    }

}
