/*
 * Renders each selected note page to a bitmap and appends it to a Word document created at
 * exportPath/exportName, with no background layer. A cancelled or finished loop still saves the
 * document, and the save result is returned. A failed document creation or an unwritable parent
 * folder returns false early. export turns any Throwable into false.
 */
package com.lornevan.enote.notepad.browser.task.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.browser.task.BatchTask;
import com.lornevan.enote.notepad.browser.task.TaskParam;
import com.lornevan.enote.notepad.logic.data.BookFilesManager;
import com.lornevan.enote.notepad.utils.InkframeworkUtils;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.enote.docx.Docx;
import com.elnovex.utils.InkUtils;

import java.io.File;

/**
 * export image to word
 */
public class ExportImageToWordFile extends AbstractExportFile {

	@Override
	public boolean export(Context context, BatchTask task, TaskParam param){
		boolean result = false;
		try {
			result=exportWord(context, task, param);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;

	}

	private boolean exportWord(Context context, BatchTask task, TaskParam param) {
		boolean flag=false;
		File[] files = BookFilesManager.getSortPageFiles();
		Docx docx = new Docx(context);
		File outputFile = new File(param.exportPath,param.exportName);
		// Without a new document nothing is rendered and exportFile stays unset.
		if (!docx.newDocument(outputFile.getPath())) {
            return false;
        }
		int length = param.selectedNumbers.length;
		for (int i = 0; i < length; i++) {
			if (task.isCancelled()) {
				break;
			}
			if (!outputFile.getParentFile().exists() || !outputFile.getParentFile().canWrite()) {

	            return false;
	        }
			
	            // Selected numbers are 1-based, so page 2 reads files[1].
	            RootGraphicsNode root = InkframeworkUtils.load(files[param.selectedNumbers[i] - 1], GDef.getPassword(), GDef.getMargins());
	            float canvasHeight = 0;
	    		float canvasWidth = 0;
	    		CanvasGraphicsNode canvas = (CanvasGraphicsNode) (root.getFocusNode());
	    		if (canvas != null) {
	    			canvasHeight = canvas.getCanvasHeight();
	    			canvasWidth = canvas.getCanvasWidth();
	    		}
	    		Matrix matrix = InkframeworkUtils.getViewTransform(canvasWidth);
	    		float contentHeight = InkframeworkUtils.getInkViewHeight(canvasWidth,
	    				canvasHeight);
	    		if (matrix != null && canvas != null) {
	    			canvas.setCanvasSize(DeviceInfo.windowWidth, contentHeight);
	    			InkUtils.setBitmapTransform(matrix, DeviceInfo.getInstance()
	    					.getScreenDensity());
	    		}
	    		Bitmap bmp = InkUtils.exportBitmap((int) DeviceInfo.WindowRectF
	    				.width(), (int) DeviceInfo.WindowRectF.height(), root);
			
			// A null bitmap skips the page without adding it or moving the progress bar.
			if (bmp != null) {
				// Cancel is checked again after rendering, and the bitmap is released before
				// leaving the loop; the partial document is still saved.
				if (task.isCancelled()) {
					bmp.recycle();
					break;
				}

				docx.addBitmapSameRow(bmp);
				task.updateProgressBar(i + 1);
				bmp.recycle();
			}

		}
		// Set before saving, so it points at the path even when saveDocument returns false.
		exportFile=outputFile;
		flag = docx.saveDocument();
		return flag;
	}

}
