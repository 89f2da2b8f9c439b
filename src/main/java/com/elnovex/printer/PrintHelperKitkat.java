package com.elnovex.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("deprecation")
//KITKAT
public class PrintHelperKitkat {

	private static final String LOG_TAG = "PrintHelperKitkat";
    /**
     * A printing mode which prints an image once per page scaled to fit the page bounds.
     */
    public static final int SCALE_MODE_FIT = 1;
    /**
     * A printing mode which prints an image once per page scaled to fill the page bounds.
     */
    public static final int SCALE_MODE_FILL = 2;
    
    /**
     * A printing mode which prints a black and white photo.
     */
    public static final int COLOR_MODE_MONOCHROME = 1;
    
    /**
     * A printing mode which prints a color photo or document.COLOR
     */
    public static final int COLOR_MODE_COLOR = 2;
    
    /**
     * A printer name constant can be used to retrieve the {@link android.print.PrintManager}
     * for managing print jobs.
     *
     * @see android.content.Context#getSystemService Context.getSystemService()
     */
    public static final String PRINT_SERVICE = "print";
    			
    /**
     * Whether the media size will be chosen to fit or fill.
     * 默认填充
     * @see #setScaleMode(int)
     * @see #SCALE_MODE_FIT
     * @see #SCALE_MODE_FILL
     */
    int mScaleMode = SCALE_MODE_FILL;

    /**
     * Whether the media will be printed in color or monochrome.
     * @see #setColorMode(int)
     * @see #COLOR_MODE_MONOCHROME
     * @see #COLOR_MODE_COLOR
     */
    int mColorMode = COLOR_MODE_COLOR;
    
    /**
     * Context to be used by the print helper
     */
    final Context mContext;
    
    /**
     * PrintBitmapAdapter picks fit or fill from mScaleMode, not from this field.
     */
    int fittingMode;
    /**
     * Creates a new instance using the specified context.
     *
     * @param context The context to be used by the print helper
     */
    public PrintHelperKitkat(Context context) {
        mContext = context;
    }
    /**
     * Gets whether the content should be scaled to fit or fill the paper when printed.
     *
     * @return The scale mode.
     *
     * @see #setScaleMode(int)
     */
    public int getScaleMode() {
        return mScaleMode;
    }
    
    /**
     * Sets whether the content should be scaled to fit or fill the paper when printed.
     *
     * @param scaleMode The scale mode.
     *
     * @see #getScaleMode()
     */
    public void setScaleMode(int scaleMode) {
    	mScaleMode = scaleMode;
    }
    
    /**
     * Gets whether the content should be printed in color or grayscale.
     *
     * @return The color mode.
     *
     * @see #setColorMode(int)
     */
    public int getColorMode() {
        return mColorMode;
    }
    
    /**
     * Sets whether the content should be printed in color or grayscale.
     *
     * @param colorMode The color mode.
     *
     * @see #getColorMode()
     */
    public void setColorMode(int colorMode) {
    	mColorMode = colorMode;
    }
    
    public void printBitmap(String jobName, Bitmap bitmap) {
    	// A null bitmap, such as one whose size could not be read, ends the call without printing.
    	if (bitmap == null) {
            return;
        }
        PrintManager printManager = (PrintManager) mContext
                .getSystemService(Context.PRINT_SERVICE);
        // A wider-than-tall bitmap gets landscape media; a square or tall one gets portrait.
        PrintAttributes.MediaSize mediaSize = (bitmap.getWidth() > bitmap
                .getHeight()) ? PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE
                : PrintAttributes.MediaSize.UNKNOWN_PORTRAIT;
       
        PrintAttributes attr = new PrintAttributes.Builder()
        .setMediaSize(mediaSize)
        .setColorMode(mColorMode)
        .build();
        Log.v("TAGOOD", "printBitmap..........from..kitkat");
        // Create a print job with name and adapter instance
        printManager.print(jobName, new PrintBitmapAdapter(jobName,bitmap), attr);
	}
    
    public void printBitmap(String jobName, Uri imageFile) throws FileNotFoundException {
        // Decoded so the longest side is at most MAX_PRINT_SIZE (3500), using power-of-two
        // sampling. The result may be null.
        Bitmap bitmap = loadConstrainedBitmap(imageFile, MAX_PRINT_SIZE);
        
        printBitmap(jobName,bitmap);
    }	
	
    
    /**
     * Maximum print size
     */
    private static final int MAX_PRINT_SIZE = 3500;
    
/**
* Load an image bitmap, attempting to achieve a target size for the
* longest dimension
* @param imageFile位图的Uri
* @param targetSize一个最长维数的目标长度(像素)bitmap
* @return the loaded bitmap, or null if its size could not be determined
* @throws FileNotFoundException如果Uri不能打开
*/
private Bitmap loadConstrainedBitmap(Uri imageFile, int targetSize) throws FileNotFoundException  {

	if (targetSize <= 0 || imageFile == null || mContext == null) {
	    throw new IllegalArgumentException("bad argument to getScaledBitmap");
	}
	//First step in image loading for photo pinting is
	//to get the image size only
	BitmapFactory.Options opt = new BitmapFactory.Options();
	// The first pass reads only the size: it fills outWidth and outHeight and returns no bitmap.
	opt.inJustDecodeBounds = true;

	loadBitmap(imageFile, opt);
	//Find the lorger dimension
	int w = opt.outWidth;
	int h = opt.outHeight;
	// An undecodable or empty image leaves the size at zero or below, so there is nothing to
	// print.
	if (w <= 0 || h <=0) {
		return null;
	} else {
		int imageSide = Math.max(w, h);
	   	//Calculate the required scaling ratio 
		int samspleSize = 1;
		// Halves the longest side until it fits the target. Example: 8000x6000 with target 3500
		// goes 8000→4000→2000, giving a sample size of 4 and a 2000x1500 result.
		while (imageSide > targetSize) {
			imageSide >>>= 1;
		    samspleSize <<= 1;
		}
		// Rejects a sample size that shrinks the shorter side to zero. For example, 8000x1 with a
		// sample size of 4 gives 1/4 = 0.
		if (samspleSize <= 0 || Math.min(w, h) / samspleSize <= 0) {
			return null;
		}
		// Fresh options, so the second pass decodes pixels instead of bounds only.
		opt = new BitmapFactory.Options();
		opt.inMutable = true;
		opt.inSampleSize = samspleSize;
		return loadBitmap(imageFile, opt);
	}
}

    /**
     * Load a bitmap from the content provider. If the Uri or the context is
     * null, an IllegalArgumentException is thrown.
     *
     * @param imageFile
     * @param opt
     * @return
     * @throws FileNotFoundException
     */
    private Bitmap loadBitmap(Uri imageFile, BitmapFactory.Options opt) throws FileNotFoundException {
        if (imageFile == null || mContext == null) {
            throw new IllegalArgumentException("bad argument to loadBitmap");
        }

        InputStream is = null;
        try {
            is = mContext.getContentResolver().openInputStream(imageFile);
            // decodeStream returns null for unreadable data. The stream is closed in every case,
            // and a failure to close is only logged.
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            if ( is != null ) {
                try {
                    is.close();
                } catch ( IOException t ) {
                    Log.w(LOG_TAG, "close fail ", t);
                }
            }
        }
    }
    
/**
* Determine whether the current android revision supports the print functionality.
* 
* @return true if print functionality is available, false otherwise.
*/

public static boolean systemSupportsPrint() {
	// API 19 (KitKat) is the first level with the android.print framework.
	return Build.VERSION.SDK_INT >= 19;
}	

/**
 * An inner class: it reads mContext and mScaleMode from the enclosing helper.
 */
class PrintBitmapAdapter extends PrintDocumentAdapter{
	private PrintAttributes mAttributes;
	String mJobName;
	Bitmap mBitmap ;

	public PrintBitmapAdapter(String jobName, Bitmap bitmap) {
		mJobName = jobName;
		mBitmap = bitmap;
		Log.v("TAGOOD", "PrintBitmapAdapter..........struct");
	}
	
	@Override
	public void onLayout(PrintAttributes oldPrintAttributes,
			PrintAttributes newPrintAttributes, CancellationSignal cancellationSignal,
			LayoutResultCallback callback, Bundle metadata) {
		Log.v("TAGOOD", "PrintBitmapAdapter..........onLayout");
		// Store the current print attributes.
		mAttributes = newPrintAttributes ;
		PrintDocumentInfo info = new PrintDocumentInfo.Builder(mJobName)
		.setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
		.setPageCount(1)
		.build();
		// Always a single photo page. The layout counts as changed only when the attributes
		// differ.
		callback.onLayoutFinished(info, !newPrintAttributes.equals(oldPrintAttributes));
	}
	
	@Override
	public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
		CancellationSignal cancellationSignal, WriteResultCallback callback) {
		// Create a new PdfDocument with the requested page attributes:横  竖
		PrintedPdfDocument pdfDocument =
		        new PrintedPdfDocument(mContext ,mAttributes);
		// Start a page
		try {
			PdfDocument.Page page = pdfDocument.startPage(1);
			// Get the page dimensions minus the margins
			RectF contentRect = new RectF(page.getInfo().getContentRect());
			// Compute the scaling factors to fit the bitmap while maintaining
			// its aspect ratio: W  H
			Matrix matrix = new Matrix();
			final float scale ;
			// Example: a 500x700 content area and a 2000x1500 bitmap give width scale 0.25 and
			// height scale about 0.467. Fill takes 0.467 (933x700, overflowing the width); fit
			// takes 0.25 (500x375).
			float scaleWidth = contentRect.width() / mBitmap.getWidth();	
			if (mScaleMode == SCALE_MODE_FILL) { //填充 最大维
			    float scaleHeight = contentRect.height() / mBitmap.getHeight();
			    scale = Math.max(scaleWidth, scaleHeight);
			} else {
			    scale = Math.min(scaleWidth, contentRect.height() / mBitmap.getHeight());//求短值
			}
			matrix.postScale(scale, scale);
			// Centres the scaled image. Fit example: transX 0, transY (700-375)/2 = 162.5. With
			// fill the offset goes negative, about -216.7, so the overflow is cut evenly from both
			// sides.
			float transX = (contentRect.width() - 		//确定矩形两端的偏移距离
			        mBitmap.getWidth() * scale) / 2.0f;
			float transY = (contentRect.height() - 
			        mBitmap.getHeight() * scale) / 2.0f;
			matrix.postTranslate(transX, transY);
			// Draw the bitmap using the computed scaling matrix
			page.getCanvas().drawBitmap(mBitmap, matrix, null);
        	// Finish the page
		    pdfDocument.finishPage(page);
		    // On a write error the failure is reported and the method returns early. The finally
		    // block still closes the document and the descriptor.
		    try {
		    // Write the document to the file
		    pdfDocument.writeTo(new FileOutputStream(
		        destination.getFileDescriptor()));
		    } catch (IOException e) {
		        Log.e(LOG_TAG, "Error writing printed content", e);
		        callback.onWriteFailed(null);
		        return;
		    }
		    // Indicate success and specify that the specified pages
		    // greater than the last page will be saved to the file as
		    // specified and not more pages will be requested being the
		    // last page is known
		    callback.onWriteFinished(new PageRange[] {
		        PageRange.ALL_PAGES });
		} finally {
		    // Close the document
		    pdfDocument.close();
		    // The descriptor is closed here after writing; errors on close are ignored.
		    if (destination != null) {
		        try {
		            destination.close();
		        } catch (IOException ioe) {
		            // Ignore
		        }
		    }
		}
	}
}	
}
