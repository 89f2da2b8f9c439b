/*
 * Renders each selected note page to a bitmap, lays it over the shared background and saves it as
 * a PNG in the export folder. export wraps the work so that any Throwable ends as false. A
 * completed or cancelled loop returns true and records the folder in exportFile. Pages are read
 * from the sorted page file list, and progress is reported after each page.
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
import com.lornevan.enote.notepad.utils.BitmapUtils;
import com.lornevan.enote.notepad.utils.InkframeworkUtils;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.utils.InkUtils;

import java.io.File;

public class ExportIamgeFile extends AbstractExportFile{
	
	private static final String TAG = ExportIamgeFile.class.getSimpleName();
	
	@Override
	public boolean export(Context context, BatchTask task, TaskParam param) {
		boolean result=false;
		try {
			result=exportImages(context, task, param);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private boolean exportImages(Context context,BatchTask task,TaskParam param) {
		File[] files = BookFilesManager.getSortPageFiles();
		  Bitmap imgBackground=GDef.getBackground();
		
		// Selected numbers are 1-based page numbers, so for 3 the code reads files[2].
		Integer[] selectedNumbers=param.selectedNumbers;
		int pageCount = selectedNumbers.length;
		 File outputFolder = new File(param.exportPath);
		 
		for (int i = 0; i < pageCount; i++) {
			if (task.isCancelled()) {
				break; 
			}
			 // This is checked on every page, so a folder removed mid-run stops with false. Pages
			 // already written stay, and exportFile is left unset.
			 if (!outputFolder.exists() || !outputFolder.canWrite()) {
				
		            return false;
		        }
			 int index= selectedNumbers[i]-1;
	            File file = files[index];
	            RootGraphicsNode root = InkframeworkUtils.load(file, 
	            		GDef.getPassword(), 
	    				GDef.getMargins());
	            float canvasHeight = 0;
	    		float canvasWidth = 0;
	    		CanvasGraphicsNode canvas = (CanvasGraphicsNode) (root.getFocusNode());
	    		// With no focus canvas, width and height stay 0 and the resize and transform step
	    		// below is skipped.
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
	    		
	    		// The raw page bitmap is recycled right after compositing, and only the combined
	    		// result is saved.
	    		Bitmap bg=BitmapUtils.additionBitmap(imgBackground, bmp);
	    		
	            if(bmp != null) {
	            	bmp.recycle();
	            }
	            String originFileName = files[index].getName();
	            // page5.enote becomes page5.png. A name without .enote makes substring throw,
	            // which export turns into false.
	            String NewFileName = originFileName.substring(0, originFileName.lastIndexOf(".enote")) + ".png";
	            File newFile = new File(outputFolder, NewFileName);
	            if(bg != null) {
	            	BitmapUtils.saveBitmap(context, bg, newFile.getPath());
	            		bg.recycle();
	            }
	            task.updateProgressBar(i+1);
	        }       
	        exportFile = outputFolder;
	        return true;
	}
}
