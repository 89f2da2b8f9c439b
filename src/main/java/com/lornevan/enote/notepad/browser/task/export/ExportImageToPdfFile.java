/*
 * Builds one PDF from the selected note pages. Each page is rendered to a bitmap, combined with
 * the second background and written to a temporary PNG. That PNG is read back as an iText image
 * scaled to 500 by 700, added to the document and then deleted. The document is opened before the
 * loop and closed after it, and only a run that reaches close returns true; cancellation also ends
 * that way. Checked iText and IO errors are caught inside exportPdf, while export turns any other
 * Throwable into false.
 */
package com.lornevan.enote.notepad.browser.task.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Environment;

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
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

public class ExportImageToPdfFile extends AbstractExportFile {
	/**
	 * Temporary PNG folder, set by saveBitmapFile and read back in exportPdf to build each page's
	 * image path.
	 */
	private String picPath;

	@Override
	public boolean export(Context context, BatchTask task, TaskParam param) {
		boolean result = false;
		try {
			result = exportPdf(context, task, param);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	private boolean exportPdf(Context context, BatchTask task, TaskParam param) {
		File[] files = BookFilesManager.getSortPageFiles();
		File outputFile = new File(param.exportPath, param.exportName);
		Bitmap imgBackground2 = GDef.getBackground2(context);
		boolean flag=false;
		try {
			Document document = new Document();
			@SuppressWarnings("unused")
			PdfWriter writer = PdfWriter.getInstance(document,
					new FileOutputStream(outputFile));
			document.open();
			int length = param.selectedNumbers.length;
			for (int i = 0; i < length; i++) {
				if (task.isCancelled()) {
					break;
				}
				// A missing or unwritable parent folder ends the run with false before close,
				// leaving exportFile unset.
				if (!outputFile.getParentFile().exists()
						|| !outputFile.getParentFile().canWrite()) {

					return false;
				}

				// A 1-based page number: it picks files[index - 1] and also names the temporary
				// file, so page 4 uses temp4.png.
				int index = param.selectedNumbers[i];
				// Fixed margins are used here, where the other exporters use GDef.getMargins().
				Rect margins = new Rect(37, 60, 25, 67);
				RootGraphicsNode root = InkframeworkUtils.load(files[index - 1],
						GDef.getPassword(), margins);
				float canvasHeight = 0;
				float canvasWidth = 0;
				CanvasGraphicsNode canvas = (CanvasGraphicsNode) (root
						.getFocusNode());
				if (canvas != null) {
					canvasHeight = canvas.getCanvasHeight();
					canvasWidth = canvas.getCanvasWidth();
				}

				Matrix matrix = InkframeworkUtils
						.getViewTransform(canvasWidth);
				float contentHeight = InkframeworkUtils.getInkViewHeight(
						canvasWidth, canvasHeight);
				if (matrix != null && canvas != null) {
					canvas.setCanvasSize(DeviceInfo.windowWidth,
							contentHeight);
					InkUtils.setBitmapTransform(matrix, DeviceInfo
							.getInstance().getScreenDensity());
				}
				Bitmap bmp = InkUtils.exportBitmap(
						(int) DeviceInfo.WindowRectF.width(),
						(int) DeviceInfo.WindowRectF.height(), root);
				if (bmp != null) {
					Bitmap bg = BitmapUtils.additionBitmap(imgBackground2,
							bmp);
					// The image below is read from the path that saveBitmapFile writes, so it
					// depends on this call having run.
					if(bg!=null){
						saveBitmapFile(context, bg, index);
						bg.recycle();	
					}
					
					document.add(new Paragraph(""));
					String path = picPath + File.separator + "temp" + index
							+ ".png";
					Image img = Image.getInstance(new File(path)
							.getAbsolutePath());
					img.scaleAbsolute(500, 700);
					document.add(img);

					delectTempPicFile(path);

					// A cancel seen after the page is added still leaves the loop normally, so the
					// document is closed and the result is true.
					if (task.isCancelled()) {
						bmp.recycle();
						break;
					}
					task.updateProgressBar(i + 1);
					bmp.recycle();
				}
			}
			exportFile = outputFile;
			document.close();
			flag=true;	
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		

		return flag;
	}

	/**
	 * Writes the bitmap as PNG to <external storage>/ENotepad/<package>/temp/temp<page>.png,
	 * creating the folder and replacing any older file of that name. It returns false only when
	 * the write throws IOException.
	 */
	public boolean saveBitmapFile(Context context, Bitmap bitmap, int pageNumber) {
		String packageName = context.getPackageName();
		picPath = Environment.getExternalStorageDirectory() + File.separator
				+ "ENotepad" + File.separator + packageName + File.separator
				+ "temp";
		File file = new File(picPath);
		if (!file.exists()) {
			file.mkdirs();// 创建文件夹
		}
		File picFile = new File(picPath + File.separator + "temp" + pageNumber
				+ ".png");
		if (picFile.exists() && picFile.isFile()) {
			picFile.delete();
		}
		try {
			picFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(picFile));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Deletes the temporary page image once it is in the document. A missing path or a directory
	 * is left alone.
	 */
	private void delectTempPicFile(String string){
		File tempPicFile=new File(string);
		if (tempPicFile.exists()
				&& tempPicFile.isFile()) {
			tempPicFile.delete();
		}
	}
}
