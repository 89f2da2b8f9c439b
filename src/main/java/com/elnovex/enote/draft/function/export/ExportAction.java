/*
 * Exports the editor's paragraphs on a background AsyncTask. The output is a plain-text file, a
 * Word document built through Docx (typed text, handwriting bitmaps, or both), or a series of PNG
 * page images. execute() records an analytics event and starts the task; doInBackground picks an
 * export routine from the format and type in ExportFileInfo, and onPostExecute notifies the
 * listener and shows a finish or fail dialog. Handwriting and typed text of a paragraph are merged
 * into one sorted WordData list, which both the Word stroke exports and the picture export
 * consume. The picture export keeps its drawing state in fields that createBitmap resets and
 * checkLine advances.
 */
package com.elnovex.enote.draft.function.export;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Editable;
import android.util.Log;

import com.elnovex.enote.docx.Docx;
import com.elnovex.enote.docx.DocxParagraphParam;
import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.content.EnoteLayout;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.util.ParagraphUtil;
import com.elnovex.enote.draft.util.UMengAgent;
import com.elnovex.enote.draft.widget.AlertDialog;
import com.elnovex.pennable.enote.content.Paragraph;
import com.elnovex.pennable.enote.content.Paragraphs;
import com.elnovex.util.TypefaceUtils;
import com.elnovex.widget.inkBrowser.gvt.enote.Peditable;
import com.elnovex.widget.inkBrowser.gvt.enote.WordSpan;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExportAction extends AsyncTask<Void, Integer, Boolean> {

	private static final String TAG = "ExportAction";
	
	/**
	 * checkLine uses this as the number of lines per page image, not as a word count: once
	 * lastLine passes 14, the page is saved and a new one is started.
	 */
	private static final int MAX_WORD_ONE_LINE = 14;
	
	private static final int FONT_SIZE = 80;
	
	private static final int ONE_WORD_WIDTH = FONT_SIZE + 15;
	
	/**
	 * Horizontal advance for an ASCII character in setImage: (int)(80 * 0.41 + 1) = (int)33.8 = 33
	 * px, against 95 px for any other character.
	 */
	private static final int ONE_CHAR_WIDTH = (int) (FONT_SIZE * 0.41f + 1);
	
	/**
	 * Added to positiony when drawing text, because drawText takes a baseline y while stroke
	 * bitmaps are drawn from their top edge.
	 */
	private static final int TEXT_WORD_OFFSET = 90;
	
	private static final float density = Resources.getSystem().getDisplayMetrics().density;
	//图片宽高
	private static final int SCREEN_WIDTH =(int) (768 * density);
	/**
	 * Page size in pixels scales with the system display density; at density 2 a page is 1536 x
	 * 2048.
	 */
	private static final int SCREEN_HEIGHT = (int) (1024 * density);

	/**
	 * The current page image and the canvas drawing on it; createBitmap replaces both for each new
	 * page.
	 */
	private Bitmap result;
	private Canvas canvas;
	
	private float SPACING_ADD = 15;
	private int LINE_BASE_SHIFT = 15;
	private Paint paint = new Paint();
	private int lastLine = 0;
	private  float positionx = 50;
	private  float positiony = 0;
	/**
	 * Largest right and bottom extents reached by drawn stroke bitmaps; cropBitmap trims the final
	 * page to them. Text drawn by setImage does not update them.
	 */
	private int cropWidth;
	private int cropHeight;
	
	private EnoteEditor mEditor;
	private ExportActionListener mExportActionListener;
	private ExportFileInfo mExportFileInfo;
	private ExportProgressDialog mExportProgressDialog;
	
	private Context mContext;
	
	private static final String PNG_EXT_NAME = ".png";
	
	/**
	 * Matches regular files ending in .png whose name contains the export name, i.e. the pages
	 * saveBitmap writes as name + page number + .png.
	 */
	private FileFilter pngFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			if (file.isDirectory()) {
				return false;
			} else {
				return file.getName().endsWith(PNG_EXT_NAME) && file.getName().contains(mExportFileInfo.getName());
			}
		}
	};
	
	public ExportAction(EnoteEditor editor, ExportFileInfo exportFileInfo) {
		mContext=editor.getContext();
		mEditor = editor;
		mExportFileInfo = exportFileInfo;
	}
	
	public void setExportActionListener(ExportActionListener l) {
		mExportActionListener = l;
	}
	
	public void setExportFileInfo(ExportFileInfo fileInfo) {
		mExportFileInfo = fileInfo;
	}
	
	public ExportFileInfo getExportFileInfo() {
		return mExportFileInfo;
	}
	
	public interface ExportActionListener {
		public void onSucceed();
		public void onFail();
	}
	
	/**
	 * Returns without starting the task when the editor or file info is missing. The analytics
	 * label comes from getExportTypeInfo.
	 */
	public void execute() {
		if (mEditor == null || mExportFileInfo == null) {
			Log.e(TAG, "[execute] NullPointerException!");
			return;
		}
		if(mExportFileInfo.getExportFormat() == Media.ExportFormat.Word) {
			UMengAgent.onEvent(mEditor.getContext(), "draft_export_word_format",
					getExportTypeInfo(mExportFileInfo.getExportType()));
		} else {
			UMengAgent.onEvent(mEditor.getContext(), "draft_export_text_format",
					getExportTypeInfo(mExportFileInfo.getExportType()));
		}
		// Starts the AsyncTask with no parameters; doInBackground reads everything from fields.
		super.execute();
	}
	
	/**
	 * Cancels with interruption; the export loops also poll isCancelled(). The partial output at
	 * parent path + full name is then deleted, and a failed delete is ignored.
	 */
	public void cancelExportAction() {
		cancel(true);
		mExportProgressDialog.dismiss();
		//删除未导出成功的的文件
		String path = mExportFileInfo.getFullName();
		if(path != null){
			File file = new File(mExportFileInfo.getParentPath(), path);
			if (file.exists()) {
	        	if(!file.delete()){
	        		
	        	}
	        }
		}
	}
	
	
	private boolean isSDCARDAvailable() {
		boolean isAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (!isAvailable) {
			Log.e(TAG, "Sdcard not available now !");
		}
		return isAvailable;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean result = false;
		try {
			if(mExportFileInfo != null){
				if(mExportFileInfo.getExportFormat() == Media.ExportFormat.Text){
					result = exportEnote2Txt();
				}else if(mExportFileInfo.getExportFormat() == Media.ExportFormat.Word){
					if(mExportFileInfo.getExportType() == ExportFileInfo.EXPORT_TYPE_TEXT){
						result = exportEnote2WordText();
					}else if(mExportFileInfo.getExportType() == ExportFileInfo.EXPORT_TYPE_STROKE){
						result = exportEnote2WordStroke();
					}else if(mExportFileInfo.getExportType() == ExportFileInfo.EXPORT_TYPE_EXPORT_PICTURE){
						result = exportEnote2Picture();
					}else if(mExportFileInfo.getExportType() == ExportFileInfo.EXPORT_TYPE_STROKE_TEXT){
						result = exportEnote2WordTextandStroke();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A picture export shows no progress dialog, and onProgressUpdate skips it for the
		// same reason.
		if(mExportFileInfo.getExportType() != ExportFileInfo.EXPORT_TYPE_EXPORT_PICTURE){
			if (mExportProgressDialog != null && mExportProgressDialog.isShowing()) {
				mExportProgressDialog.dismiss();
			}
			mExportProgressDialog = new ExportProgressDialog(mEditor.getContext());
			mExportProgressDialog.setCancelProgressListener(new ExportProgressDialog.CancelProgressListener() {
				@Override
				public void cancelProgress() {
					cancelExportAction();
				}
			});
			mExportProgressDialog.show();
			mExportProgressDialog.setTextInfo(R.string.export_title,
					String.format(mEditor.getContext().getString(R.string.exporting_warning), mExportFileInfo.getFullName()));
			
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			if (mExportActionListener != null) {
				mExportActionListener.onSucceed();
			}
		} else {
			if (mExportActionListener != null) {
				mExportActionListener.onFail();
			}
		}
		// A picture export (made by the save) shows no dialog, neither progress nor finish.
		if(result && mExportFileInfo.getExportType() == ExportFileInfo.EXPORT_TYPE_EXPORT_PICTURE){
			return;
		}
		if (mExportProgressDialog != null && mExportProgressDialog.isShowing()) {
			mExportProgressDialog.dismiss();
		}
		if (isCancelled()) {
			return;		
		}
	
		// Success also requires the file at getFullPath to exist before the finish dialog is
		// shown; otherwise the fail dialog appears.
		if (result && (new File(mExportFileInfo.getFullPath()).exists())) {
			ExportFinishDialog exportFinishDialog = new ExportFinishDialog(mEditor, mExportFileInfo);
			exportFinishDialog.show();
		} else {
			showExportFailDialog();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if(mExportFileInfo.getExportType() != ExportFileInfo.EXPORT_TYPE_EXPORT_PICTURE){
			// values[0] is a percentage computed by the export loops.
			mExportProgressDialog.setProgress(values[0]);
		}
	}
	
	
	/**
	 * Writes one line per paragraph: a tab if the paragraph is indented, the first Editable's
	 * text, then CRLF, encoded as GB2312. A cancel inside the loop returns true at once; a cancel
	 * noticed after the loop deletes the file. The stream is closed in finally on every path.
	 */
	private boolean exportEnote2Txt() {	
		if (mEditor == null || mExportFileInfo == null) {
			return true;
		}
		UMengAgent.onEvent(mEditor.getContext(), "draft_export_text_format");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(mExportFileInfo.getFullPath());
			EnoteLayout layout = mEditor.getEnoteLayout();
			if (layout != null) {
				Paragraphs paragraphs = layout.getParagraphs();
				if (paragraphs != null) {
					int count = paragraphs.count();
					for (int i = 0; i < count; i++) {
						if (isCancelled()) {
							return true;
						}
						Paragraph paragraph = paragraphs.getParagraph(i);
						String tab = "";
						if (ParagraphUtil.isIndent(paragraph)) {
							tab = "\t";
						}
						Editable[] editable = paragraph.getEditable();
						if (editable != null && editable.length > 0) {
							String para = (tab + editable[0].toString() + "\r\n");
							byte[] byteStr = para.getBytes("GB2312");
							fos.write(byteStr, 0, byteStr.length);

						}
						// Percent of paragraphs done, e.g. with 3 paragraphs: 33, 66, 100.
						publishProgress(new Integer[] { ((i + 1) * 100 / count) });

					}
				}
			}
			if (isCancelled()) {
				File file = new File(mExportFileInfo.getFullPath());
				if (file.exists()) {
					file.delete();
				}
			}
			return true;

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Adds each paragraph's typed text to a new Docx at the full path, then saves it. A cancel
	 * seen after the save deletes the saved file and still returns true.
	 */
	private boolean exportEnote2WordText() {	
		if (mEditor == null || mExportFileInfo == null) {
			return false;
		}
		UMengAgent.onEvent(mEditor.getContext(), "draft_export_word_format");
		EnoteLayout layout = mEditor.getEnoteLayout();
		if (layout != null) {
			Paragraphs paragraphs = layout.getParagraphs();
			if (paragraphs != null) {			
				Docx docx = new Docx(mEditor.getContext());
				docx.newDocument(mExportFileInfo.getFullPath());
				int count = paragraphs.count();
				for (int i = 0; i < count; i++) {
					if (isCancelled()) {		
						return true;
					}
					Paragraph paragraph = paragraphs.getParagraph(i);
					exportWordTextContent(paragraph,docx);	
					publishProgress(new Integer[]{((i+1)*100/count)});			
				}
				boolean result = docx.saveDocument();
				if (!result) {
					return false;
				}
				if (isCancelled()) {
					File file = new File(mExportFileInfo.getParentPath(),mExportFileInfo.getFullName());
					if(file.exists()){
						file.delete();
					}
					return true;
				}
				publishProgress(new Integer[]{100});
				
				return result;
			}
		}
		return false;

	}
	
	/**
	 * Each paragraph becomes a Docx paragraph of stroke bitmaps and text runs in WordData order.
	 */
	private boolean exportEnote2WordStroke() {
		if (mEditor == null || mExportFileInfo == null) {
			return false;
		}
		
		EnoteLayout layout = mEditor.getEnoteLayout();
		if (layout != null) {
			Paragraphs paragraphs = layout.getParagraphs();
			if (paragraphs != null) {	
				Docx docx = new Docx(mEditor.getContext());
				docx.newDocument(mExportFileInfo.getFullPath());	
				int count = paragraphs.count();
				for (int i = 0; i < count; i++) {
					if (isCancelled()) {		
						return true;
					}
					Paragraph paragraph = paragraphs.getParagraph(i);
					exportWordStrokeContent(paragraph,docx);
					// Dividing by count + 1 keeps the loop below 100 until the save is done, e.g.
					// 4 paragraphs give 20, 40, 60, 80, then 100 after saveDocument.
					publishProgress(new Integer[]{((i + 1)*100/(count+1))});	
				}
				
				boolean result = docx.saveDocument();
				if (!result) {				
					return false;
				}
				if (isCancelled()) {
					File file = new File(mExportFileInfo.getParentPath(),mExportFileInfo.getFullName());
					if(file.exists()){
						file.delete();
					}
					return true;
				}
				publishProgress(new Integer[]{100});				
				return result;
			}
		}

		
		
		return false;
	
	}

	/**
	 * Each paragraph is written twice: first as its mixed stroke and text row, then as its typed
	 * text alone.
	 */
	private boolean exportEnote2WordTextandStroke() {
		if (mEditor == null || mExportFileInfo == null) {
			return false;
		}
		
		EnoteLayout layout = mEditor.getEnoteLayout();
		if (layout != null) {
			Paragraphs paragraphs = layout.getParagraphs();
			if (paragraphs != null) {	
				Docx docx = new Docx(mEditor.getContext());
				docx.newDocument(mExportFileInfo.getFullPath());	
				int count = paragraphs.count();
				for (int i = 0; i < count; i++) {
					if (isCancelled()) {		
						return true;
					}
					Paragraph paragraph = paragraphs.getParagraph(i);
					exportWordStrokeContent(paragraph,docx);	
					exportWordTextContent(paragraph,docx);	
					publishProgress(new Integer[]{((i + 1)*100/(count+1))});	
				}
				
				boolean result = docx.saveDocument();
				if (!result) {				
					return false;
				}
				if (isCancelled()) {
					File file = new File(mExportFileInfo.getParentPath(),mExportFileInfo.getFullName());
					if(file.exists()){
						file.delete();
					}
					return true;
				}
				publishProgress(new Integer[]{100});				
				return result;
			}
		}	
		return false;
	}
	
	/**
	 * Only the first Editable is exported; paragraph formatting is carried by DocxParagraphParam.
	 */
	private void exportWordTextContent(Paragraph paragraph, Docx docx) {
		if (paragraph != null && docx != null) {
			Editable[] editable = paragraph.getEditable();
			if (editable != null && editable.length > 0) {
				DocxParagraphParam docxParagraphParam = new DocxParagraphParam(
						paragraph);
				docx.addText(editable[0].toString(), docxParagraphParam);
			}
		}
		
	}
	
	/**
	 * The first element opens a new Docx paragraph with the paragraph's settings; later elements
	 * are appended to the same row. Each stroke bitmap is recycled right after being handed to
	 * Docx. Cancellation is checked only between the later elements.
	 */
	private void exportWordStrokeContent(Paragraph paragraph,Docx docx) {
		if(paragraph!=null){
			List<WordData> list = getParagraphStrokeModeData(paragraph);
			if(list!=null){
				Collections.sort(list);
				if(list.size()>0){
					WordData word = list.get(0);
					DocxParagraphParam docxParagraphParam = new DocxParagraphParam(
							paragraph);
					if(word instanceof StrokeData){
						Bitmap bitmap = ((StrokeData)word).getStrokeBitmap();
						docx.addBitmap(bitmap,
								docxParagraphParam);
						bitmap.recycle();		
					}else{
						docx.addText(((TextData)word).getText().toString(),
								docxParagraphParam);
					}					
					for (int i = 1; i < list.size(); i++) {
						if (isCancelled()) {
							return ;
						}
						word = list.get(i);						
						if(word!=null){		
							if(word instanceof StrokeData){
								Bitmap bitmap = ((StrokeData)word).getStrokeBitmap();
								docx.addBitmapSameRow(bitmap);
								bitmap.recycle();		
							}else{
								docx.addTextSameRow(((TextData)word).getText().toString());
							}		
						}				
					}
													
				}				
			}	
		}
	}
	
	/**
	 * Appends the text pieces onto the stroke list itself and returns it. If there are no strokes,
	 * the text list is returned; the result is null only when both are null.
	 */
	private List<WordData> getParagraphStrokeModeData(Paragraph paragraph) {	
		List<WordData> stroke = getStrokeDatas(paragraph);
		List<WordData> text = getStrokeText(paragraph,stroke);	
		if(stroke!=null&&text!=null){
			stroke.addAll(text);
			return stroke;
		}else if(stroke==null){
			return text;
		}else {
			return stroke;
		}				
	}
	
	/**
	 * Parallel arrays: starts[i] and ends[i] give the range of spans[i]. Only WordSpan spans
	 * become StrokeData, carrying the span range, the covered characters and the editor's stroke
	 * width. Returns null without a stroke editable and an empty list when no WordSpan exists.
	 */
	private List<WordData> getStrokeDatas(Paragraph paragraph) {
		if (paragraph != null) {
			Peditable peditable = (Peditable) paragraph.getStrokeEditable();
			if (peditable != null) {
				Object[] spans = peditable.getAllSpans();
				int[] starts = peditable.getAllSpansStarts();
				int[] ends = peditable.getAllSpansEnds();
				int length = spans.length;
				List<WordData> result = new ArrayList<WordData>();
				for (int i = 0; i < length; i++) {
					Object span = spans[i];
					if(span instanceof WordSpan){
						WordSpan wordSpan = (WordSpan)span;
						result.add(new StrokeData(wordSpan.getStrokeData(), starts[i], ends[i], peditable.subSequence(starts[i], ends[i]), mEditor.getStrokeWidth()));
					}	
				}			
				Collections.sort(result);				
				return result;
			}
		}
		return null;
	}

	
	/**
	 * Builds TextData for the text editable's characters outside every stroke range: before the
	 * first, between neighbours, and after the last. E.g. strokes [2,5) and [8,10) over 12
	 * characters give text [0,2), [5,8) and [10,12). Stroke offsets are used directly as text
	 * offsets, and list must hold only StrokeData in sorted order.
	 */
	private List<WordData> getStrokeText(Paragraph paragraph, List<WordData> list) {	
		if (paragraph != null) {
			Peditable peditable = (Peditable) paragraph.getTextEditable();
			List<WordData> result = new ArrayList<WordData>();
			if (peditable != null) {			
				if(list!=null&&list.size()>0){				
					int size = list.size();
					StrokeData data = (StrokeData) list.get(0);			
					if (data.getStart() > 0) {
						result.add(new TextData(peditable.subSequence(0, data.getStart()), 0,data.getStart()));
					}							
					// 取相邻两段笔迹之间的文本
					for (int i = 0; i < size;) {					
						StrokeData word1 = (StrokeData) list.get(i);
						// i is advanced here, so each pass compares element i-1 with element i;
						// the last element ends the loop.
						if (++i >= size) {
							break ;
						}				
						StrokeData word2 = (StrokeData) list.get(i);
						if(word1!=null&&word2!=null){
							// Adjacent or overlapping strokes leave no gap, so no empty TextData
							// is added.
							if (word1.getEnd() < word2.getStart()) {
								result.add(new TextData(peditable.subSequence(word1.getEnd(), word2.getStart()), word1.getEnd(),word2.getStart()));
							}
						}											
					}		
					
					data = (StrokeData) list.get(size-1);
					if (data.getEnd() < peditable.length()) {
						result.add(new TextData(peditable.subSequence(data.getEnd(), peditable.length()),data.getEnd(),peditable.length()));
					}
				}else {
					// With no strokes, the whole text editable becomes one TextData.
					result.add(new TextData(peditable, 0 , peditable.length()));
				}		
			}
			return result;
		}
		return null;
	}
	/*************************图片导出*********************************/
	private void showExportFailDialog() {
		android.app.AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.export_fail_dialog_title).setMessage(R.string.export_fail_dialog_msg)
				.setPositiveButton(R.string.confirm, null).create();
		alertDialog.show();
	}
	
	/**
	 * Allocates one full ARGB_8888 page. An OutOfMemoryError is only logged, followed by a gc
	 * request.
	 */
	private void createBitmap(int width, int height) {
    	Config config = Config.ARGB_8888;
    	try {
			result = Bitmap.createBitmap(width, height, config);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
		
		canvas = new Canvas(result);
		canvas.drawColor(Color.WHITE);
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		paint.setColor(Color.GRAY);
		lastLine = 0;
		positionx = 50;
		positiony = 0;
		lastLine = 1;
		// The first line sits 75 * density down, e.g. 150 px at density 2.
		positiony = lastLine * 75 * density;
    }
	/**
	 * Writes the page as parent path/name + num + .png, e.g. name "note" and page 0 give
	 * note0.png. Missing directories are created and an existing file is replaced. PNG is
	 * lossless, so the quality value 90 has no effect. Write errors are only logged.
	 */
	public void saveBitmap(Bitmap bitmap, int num) {
		Log.e("Bitmap", "保存图片");
		File file = new File(mExportFileInfo.getParentPath(), mExportFileInfo.getName() + Integer.toString(num) + PNG_EXT_NAME);
		File dir = file.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (file.exists()) {
        	file.delete();;
        }
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			Log.i("Bitmap是否保存", "已经保存");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void checkLine() {
		positionx = 50;
		lastLine++;
		// Each line advances by (15 + 15) * density + 75 * density / 2. At density 2 that is 135 px,
		// so the 14 lines of a page fit its 1024 * density at any density.
		positiony += (SPACING_ADD+LINE_BASE_SHIFT) * density + 75 * density / 2;
		if (lastLine > MAX_WORD_ONE_LINE) {
			
			saveBitmap(result, pagenum);
			
			createBitmap(SCREEN_WIDTH, SCREEN_HEIGHT);
			
			pagenum++;
		}
	}
	
	/**
	 * Page number used for the next save; exportEnote2Picture resets it to 0.
	 */
	private int pagenum = 0 ;  
	/**
	 * Draws the string one character at a time at 80 px in the FZJL typeface, wrapping before any
	 * character that would reach the page width.
	 */
	private void setImage(String contents) {
		Paint paint = new Paint(); 
		paint.setColor(Color.BLACK); 
		paint.setTypeface(TypefaceUtils.getTypefaceFZJL());
		paint.setAntiAlias(true); 
		paint.setFilterBitmap(true); 
		paint.setTextSize(FONT_SIZE);
		
		for (int i=0; i<contents.length(); i++){
			String text = contents.substring(i, i+1);
			// The wrap test always assumes a 95 px wide character, even for ASCII, so a line can
			// wrap slightly early.
			if ((int)positionx + text.length()*ONE_WORD_WIDTH >= SCREEN_WIDTH){
				checkLine();
			}
			canvas.drawText(text, positionx, positiony + TEXT_WORD_OFFSET, paint);
			// Characters 0 to 0x7f advance by 33 px and all others by 95 px; substring(i, i+1)
			// always has length 1, so the advance is constant.
			if ( contents.charAt(i) >= 0 && contents.charAt(i) <= 0x007f ){
				positionx = positionx + contents.substring(i, i+1).length() * ONE_CHAR_WIDTH;
			}else{
				positionx = positionx + contents.substring(i, i+1).length() * ONE_WORD_WIDTH;
			}
		}
	}
	
	
	/**
	 * The first page is created before anything else. Every page that fills up is saved by
	 * checkLine, and the last one is cropped and saved here. Returns false on cancel, and true
	 * once the last page is written, even if saveBitmap logged an error.
	 */
	private boolean exportEnote2Picture() {
		pagenum = 0;
		createBitmap(SCREEN_WIDTH, SCREEN_HEIGHT);
		
		if (mEditor == null || mExportFileInfo == null) {
			return false;
		}
		
		EnoteLayout layout = mEditor.getEnoteLayout();
		if (layout != null) {
			Paragraphs paragraphs = layout.getParagraphs();
			if (paragraphs != null) {					
				int count = paragraphs.count();
				for (int i = 0; i < count; i++) {
					if (isCancelled()) {		
						return false;
					}
					Paragraph paragraph = paragraphs.getParagraph(i);
					exportWordStrokeContent2Picture(paragraph);
					
				}
				// Only this final page is cropped to the recorded extents.
				saveBitmap(cropBitmap(result), pagenum);
				
				return true;
			}
		}
		return false;

	}

	/**
	 * Falls back to 50 x 50 when no stroke has been drawn. The crop starts at the top-left corner,
	 * and the extents are never reset, so they include strokes drawn on earlier pages.
	 */
	private Bitmap cropBitmap(Bitmap bitmap) {
		cropWidth = (cropWidth > 0) ? cropWidth : 50;
		cropHeight = (cropHeight > 0) ? cropHeight : 50;
		return Bitmap.createBitmap(bitmap, 0, 0, cropWidth, cropHeight, null, false);
	}
	
	/**
	 * Stroke bitmaps are drawn with their top-left corner at the pen position and advance x by
	 * their width, while text pieces go through setImage.
	 */
	private void exportWordStrokeContent2Picture(Paragraph paragraph) {
		if(paragraph != null){
			List<WordData> list = getParagraphStrokeModeData(paragraph);
			if(list != null){
				Collections.sort(list);
				if(list.size() > 0){
					for (int i = 0; i < list.size(); i++) {
						if (isCancelled()) {
							return ;
						}
						WordData word = list.get(i);						
						if(word!=null){		
							if(word instanceof StrokeData){
								Bitmap bitmap = ((StrokeData)word).getStrokeBitmap();
								// 笔迹超出图片宽度时换行
								if ((int)positionx + bitmap.getWidth() >= SCREEN_WIDTH) {
									checkLine();
								}
								canvas.drawBitmap(bitmap, positionx, positiony, null);
								positionx +=  bitmap.getWidth();
								// Track the furthest x and bottom edge reached so the final page
								// can be cropped to them.
								cropWidth = (cropWidth > positionx) ? cropWidth : (int)positionx;
								cropHeight = (cropHeight > (positiony + bitmap.getHeight())) ? cropHeight : (int)(positiony + bitmap.getHeight());

								bitmap.recycle();		
							}else{
								setImage(((TextData)word).getText().toString());
							}		
						}
						
						// 段落结束后换行
						if(i == list.size() - 1) {
							checkLine();
						}
					}
													
				}				
			}	
		}
	}

	/**
	 * Lists the saved page images in the export folder; File.listFiles returns null if the folder
	 * cannot be read.
	 */
	private File[] getRelatedPngFiles() {
		File parentFile = new File(mExportFileInfo.getParentPath());
		return parentFile.listFiles(pngFilter);
	}
	
	/**
	 * Only the two stroke types get their own label; every other type, picture export included, is
	 * reported as "Text".
	 */
	private String getExportTypeInfo(int exportType) {
		String type = "Text";
		if(exportType == ExportFileInfo.EXPORT_TYPE_STROKE){
			type = "Stroke";
		}else if(exportType == ExportFileInfo.EXPORT_TYPE_STROKE_TEXT){
			type = "StrokeAndText";
		}
		return type;
		
	}

}
