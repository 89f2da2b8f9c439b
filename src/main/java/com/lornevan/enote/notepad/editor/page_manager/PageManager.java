/*
 * Sets up the editor's page background and the book's first page. setPageBackground reads the
 * current BookModel's template and paper paths, restores the default paper and template folders
 * under the scan root from density-specific assets when needed, draws the template onto a copy of
 * the paper bitmap, and applies the result to the InkBrowser, the action bar colour and the
 * recognize area. createBook builds book info from Intent extras and saves an empty first page.
 * The static mContext is assigned only in setPageBackground and read by the asset helpers, so
 * those helpers, including the public compareBitmapSize, need a setPageBackground call first.
 */
package com.lornevan.enote.notepad.editor.page_manager;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.InkDocInfo;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.editor.PaperResourceHandler;
import com.lornevan.enote.notepad.inksdk.NormalNoteConfiguration;
import com.lornevan.enote.notepad.logic.PageNumberGenerator;
import com.lornevan.enote.notepad.logic.RecognizeAreaAdjust;
import com.lornevan.enote.notepad.logic.data.BookInfoWriter;
import com.lornevan.enote.notepad.logic.data.SafePageWriter;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.utils.BitmapUtils;
import com.lornevan.enote.notepad.utils.InkframeworkUtils;
import com.lornevan.enote.notepad.utils.PageUtils;
import com.lornevan.enote.notepad.utils.StringUtils;
import com.lornevan.enote.notepad.widget.ActionBar;
import com.lornevan.enote.notepad.widget.ENoteToast;
import com.lornevan.enote.notepad.widget.InkBrowser;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.enote.template.RecognizeArea;
import com.elnovex.enote.template.Template;
import com.elnovex.enote.template.TemplateFactory;
import com.elnovex.utils.latest.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class PageManager {

    /**
     * Names of the hidden default folders created under PathDef.SCAN_ROOT_FOLDER; the matching
     * asset folders below get a density suffix appended before use.
     */
    public static final String ENOTE_TEMPLATE_DIR_NAME = ".template";
    public static final String ENOTE_PAPER_DIR_NAME = ".paper";

    public static final String TEMPLATE_DIR_NAME_IN_ASSETS = "template";
    public static final String PAPER_DIR_NAME_IN_ASSETS = "paper";

    /**
     * Set on each setPageBackground call and read by every asset helper; a helper run before the
     * first call would dereference null.
     */
    private static Context mContext;

    /**
     * Builds a background only when a template file exists, parses and a paper bitmap can be
     * created; otherwise it falls back to the bundled paper resource for the book's paper index.
     * The fallback also switches the recognize area to the paper's default.
     */
    public static void setPageBackground(Context context, InkBrowser inkBrowser, ActionBar actionBar) {
        mContext = context;

        Bitmap background = null;
        Template template = null;

        String templatePath = BookModel.current().getTemplatePath();
        String paperPath = BookModel.current().getPaperPath();

        // The external-root prefix is applied only when both paths are non-null; if one is null,
        // neither is rewritten.
        if (templatePath != null && paperPath != null) {
            // Only a path whose first segment after the leading slash is "mydoc" gets the external
            // storage root prepended; e.g. "/mydoc/a.xml" becomes "<external root>/mydoc/a.xml".
            // A non-empty path with no slash has no element 1 and is kept as it is.
            String[] spl = templatePath.split("/");
            String[] spl2 = paperPath.split("/");
            if (!templatePath.isEmpty()
                    && spl.length > 1 && spl[1].equals("mydoc")) {
                templatePath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + templatePath;
            }
            if (!paperPath.isEmpty()
                    && spl2.length > 1 && spl2[1].equals("mydoc")) {
                paperPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + paperPath;
            }
        }

        // The default folders are refreshed when the template is missing or the paper path is
        // empty. The existence check is repeated below, so a default template path that was just
        // extracted passes on this same call.
        if (StringUtils.isEmpty(templatePath) || !new File(templatePath).exists()
                || StringUtils.isEmpty(paperPath)) {
            loadTemplateData(context);
        }

        if (!StringUtils.isEmpty(templatePath) && new File(templatePath).exists()) {
            // The factory's relation path is set to the template file's parent folder before the
            // template is parsed.
            TemplateFactory.setRelationPath(new File(templatePath).getParent());
            template = TemplateFactory.get().createTemplate(templatePath);

            if (template == null) {
                ENoteToast.show(context, R.string.parser_template_fail);
            } else {
                Bitmap bitmap = BitmapUtils.createBitmap(paperPath);

                if (bitmap != null) {
                    // The template is drawn into a mutable ARGB_8888 copy because decoded bitmaps
                    // may be immutable; the decoded original is recycled once copied.
                    background = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    template.draw(background);
                    bitmap.recycle();
                }
            }
        }

        inkBrowser.setModified(false);
        // Reached when the template is missing or fails to parse, or when the paper bitmap could
        // not be created.
        if (background == null) {
            int paperId = PaperResourceHandler.getPaperId(BookModel.current().getPaperIndex());
            inkBrowser.setBackgroundResource(paperId);

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), paperId);
            // The action bar takes the paper's top-left pixel colour so it blends with the page.
            actionBar.setBackgroundColor(bitmap.getPixel(0, 0));
            if (bitmap != null) {
                bitmap.recycle();
            }

            setRecognizeArea(inkBrowser, null, true);
        } else {
            inkBrowser.setBackground(new BitmapDrawable(context.getResources(), background));
            actionBar.setBackgroundColor(background.getPixel(0, 0));
            setRecognizeArea(inkBrowser, template, false);
        }

        // background may be null here, in the fallback case.
        GDef.prepare(context, BookModel.current(), background);
    }

    /**
     * Picks "-xhdpi" assets only for exactly DENSITY_XHIGH; every other density uses "-mdpi", e.g.
     * "paper-mdpi". An empty folder, or one that cannot be listed, is wiped and re-extracted. A
     * non-empty folder is re-extracted only when a file is missing or an image's dimensions differ
     * from the asset copy.
     */
    private static void loadTemplateData(Context context) {
        File paperDir = new File(PathDef.SCAN_ROOT_FOLDER, ENOTE_PAPER_DIR_NAME);
        File templateDir = new File(PathDef.SCAN_ROOT_FOLDER, ENOTE_TEMPLATE_DIR_NAME);

        String dpiDirNameSuffix = "";
        if (context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            dpiDirNameSuffix = "-xhdpi";
        } else {
            dpiDirNameSuffix = "-mdpi";
        }

        String[] paperDirFileList = paperDir.list();
        if (paperDirFileList == null || paperDirFileList.length <= 0) {
            removeFolder(paperDir);
            extractFilesFromAssets(PAPER_DIR_NAME_IN_ASSETS + dpiDirNameSuffix, paperDir);
            createNoMedia(paperDir);
        } else {
            // compareBitmapSize returns true only when every asset file exists on disk with the
            // same width and height.
            boolean needRetransfer = !compareBitmapSize(PAPER_DIR_NAME_IN_ASSETS + dpiDirNameSuffix, paperDir);
            if (needRetransfer) {
                removeFolder(paperDir);
                extractFilesFromAssets(PAPER_DIR_NAME_IN_ASSETS + dpiDirNameSuffix, paperDir);
                createNoMedia(paperDir);
            }
        }

        String[] templateDirFileList = templateDir.list();
        if (templateDirFileList == null || templateDirFileList.length <= 0) {
            removeFolder(templateDir);
            extractFilesFromAssets(TEMPLATE_DIR_NAME_IN_ASSETS + dpiDirNameSuffix, templateDir);
            createNoMedia(new File(templateDir, "image"));
        } else {
            // For templates only the "image" subfolder is compared, so changes to the template XML
            // files alone do not trigger re-extraction.
            boolean needRetransfer = !compareBitmapSize(TEMPLATE_DIR_NAME_IN_ASSETS + dpiDirNameSuffix + File.separator + "image",
                    new File(templateDir, "image"));
            if (needRetransfer) {
                removeFolder(templateDir);
                extractFilesFromAssets(TEMPLATE_DIR_NAME_IN_ASSETS + dpiDirNameSuffix, templateDir);
                createNoMedia(new File(templateDir, "image"));
            }
        }
    }

    /**
     * Mirrors an asset folder into targetFolder, recursing through extractFile. It returns false
     * on any exception, leaving files copied before the failure in place; callers in this file
     * ignore the result.
     */
    private static boolean extractFilesFromAssets(String folderNameInAssets, File targetFolder) {
        System.out.println("BaseEntry.extractFilesFromAssets:folderNameInAssets = [" + folderNameInAssets + "], targetFolder = [" + targetFolder + "]");
        if (!targetFolder.exists()) {
            targetFolder.mkdirs();
        }

        AssetManager am = mContext.getResources().getAssets();

        String[] fileNameList = null;
        try {
            fileNameList = am.list(folderNameInAssets);
            System.out.println("BaseEntry.extractFilesFromAssets:fileNames = " + Arrays.asList(fileNameList));
            for (String fileName : fileNameList) {
                extractFile(folderNameInAssets, fileName, targetFolder);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private static void extractFile(String folderNameInAssets, String fileName, File targetFolder) {
        System.out.println("BaseEntry.extractFile:folderNameInAssets = [" + folderNameInAssets + "], fileName = [" + fileName + "], targetFolder = [" + targetFolder + "]");
        // asset names without an extension are treated as sub folders
        boolean isDirectory = !fileName.contains(".");
        if (isDirectory) {
            // A sub folder is mirrored by recursing with the extended asset path and a matching
            // child directory.
            extractFilesFromAssets(folderNameInAssets + File.separator + fileName, new File(targetFolder, fileName));
        } else {
            writeFile(folderNameInAssets, fileName, targetFolder);
        }
    }

    /**
     * Replaces any existing file and copies the asset in 4096-byte chunks. The loop ends when read
     * returns 0 or -1. Open and copy errors are only printed, so a partly written file can remain;
     * close errors are ignored.
     */
    private static void writeFile(String folderNameInAssets, String fname, File targetFolder) {
        System.out.println("BaseEntry.writeFile:folderNameInAssets = [" + folderNameInAssets + "], fileName = [" + fname + "], targetFolder = [" + targetFolder + "]");
        File targetFile = new File(targetFolder, fname);
        if (targetFile.exists()) {
            targetFile.delete();
        }

        byte[] buffer = new byte[4096];
        int j = 0;
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            is = mContext.getAssets().open(folderNameInAssets + File.separator + fname);
            fos = new FileOutputStream(targetFile);
            while ((j = is.read(buffer)) > 0) {
                fos.write(buffer, 0, j);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The empty .nomedia marker tells the Android media scanner to skip the folder; an existing
     * marker is left untouched.
     */
    private static void createNoMedia(File folder) {
        File file = new File(folder, ".nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes depth-first, so each directory is already emptied when its own delete runs; a plain
     * file is deleted directly, and a null or missing path is a no-op.
     */
    public static void removeFolder(File folder) {
        if (folder == null) {
            return;
        }
        if (!folder.exists()) {
            return;
        }
        if (!folder.isDirectory()) {
            folder.delete();
            return;
        }

        File[] children = folder.listFiles();

        for (File child : children) {
            if (child.isDirectory()) {
                removeFolder(child);
            } else {
                child.delete();
            }
        }
        folder.delete();
    }

    /**
     * Only names listed in assets are checked, so extra files on disk never cause a mismatch.
     * Stops at the first missing file, size difference or IOException. Example: asset 02.png at
     * 800x1200 against a disk copy at 400x600 returns false.
     */
    public static boolean compareBitmapSize(String folderNameInAssets, File targetFolder) {
        boolean ret = true;
        AssetManager am = mContext.getAssets();
        try {
            String[] names = am.list(folderNameInAssets);
            File file;
            for (String name : names) {
                file = new File(targetFolder, name);
                if (!file.exists()) {
                    ret = false;
                    break;
                }
                if (file.isDirectory()) {
                    // Directories are compared by recursing with the matching asset sub path.
                    ret = compareBitmapSize(folderNameInAssets + File.separator + name, file);
                    if (!ret) {
                        break;
                    }
                } else {
                    int[] assetsSize = getAssetsBitmapWidth(folderNameInAssets + File.separator + name);
                    int[] sdSize = getSDBitmapWidth(file.getAbsolutePath());
                    if (assetsSize[0] != sdSize[0]
                            || assetsSize[1] != sdSize[1]) {
                        ret = false;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * inJustDecodeBounds reads only the header, so dimensions are obtained without allocating
     * pixels. Despite the name, the result is {width, height}.
     */
    private static int[] getSDBitmapWidth(String filePath) {
        int[] widthAndHeight = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, options);
        widthAndHeight[0] = options.outWidth;
        widthAndHeight[1] = options.outHeight;
        return widthAndHeight;
    }

    private static int[] getAssetsBitmapWidth(String path) {
        int[] widthAndHeight = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // If the asset cannot be opened, the result stays {0, 0}.
        try {
            BitmapFactory
                    .decodeStream(mContext.getResources().getAssets().open(path), null, options);
            widthAndHeight[0] = options.outWidth;
            widthAndHeight[1] = options.outHeight;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return widthAndHeight;
    }

    /**
     * Writes PNG, a lossless format, so the quality value 90 has no effect on the output. Returns
     * false only when an IOException occurs.
     */
    public static boolean exportBitmap(Bitmap bitmap, String filePath) {
        boolean result = true;
        File file = new File(filePath);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Intent defaults are svg template 0, title page 0 and book type 1. The "configuration" extra
     * must be present, because its background style is read without a null check. With no paper or
     * template extra, the defaults .paper/02.png and .template/01.xml are joined to the scan root
     * by plain concatenation.
     */
    public static void createBook(Context context, Intent intent, InkBrowser editor) {
        int svgTemplateName = intent.getIntExtra("SVG_template_name", 0);
        int titlePageName = intent.getIntExtra("title_page_name", 0);
        int bookType = intent.getIntExtra("book_type", 1);
        GDef.setBookType(bookType);

        String paperPathLayersOn = intent.getStringExtra("paper_path");
        NormalNoteConfiguration configuration = (NormalNoteConfiguration) intent
                .getSerializableExtra("configuration");
        String templateFile = configuration.getBackgroundPicStyle();

        String paperPath;
        String templatePath;
        if (paperPathLayersOn == null) {
            paperPath = PathDef.SCAN_ROOT_FOLDER + ".paper/02.png";
        } else {
            paperPath = paperPathLayersOn;
        }
        if (templateFile == null) {
            templatePath = PathDef.SCAN_ROOT_FOLDER + ".template/01.xml";
        } else {
            templatePath = templateFile;
        }

        Rect docRect = DeviceInfo.getInstance()
                .getDefaultDocViewSize();
        Matrix viewTransform = InkframeworkUtils.getViewTransform(docRect.width());
        // The book is created with a page count of 1, sized to the device's default document view.
        BookModel.createBookInfo(context, GDef.getBookName(), 1, svgTemplateName, titlePageName, paperPath,
                templatePath, docRect.width(), docRect.height(), viewTransform, bookType);

        PageInfo pageInfo = null;
        // The page model is rebuilt with one page, whose file path is the book folder plus the
        // next generated page number.
        PageModel.reBuild(PageUtils.createPageInfo(1));
        pageInfo = PageModel.curentPageInfo();
        pageInfo.setPagePath(new File(GDef.getBookPath(), PageNumberGenerator.getAppendPageNumber(null)).getPath());
        boolean result = BookInfoWriter.write(context, BookModel.current());
        // The editor gets fresh ink data and the page is saved only when the book info was
        // written; the ink document size and browser reset below run either way.
        if (result) {
            RootGraphicsNode rootGraphicsNode = GraphicsNodeFactory.newEditableRootGraphicsNode();
            editor.getInkEditor().setInkData(rootGraphicsNode);
            editor.setDocSize(docRect.width(), docRect.height());
            pageInfo.setRootNode(rootGraphicsNode);
            editor.resetUI(false);
            SafePageWriter.savePage(context, pageInfo, true);
        }
        Rect inkRect = DeviceInfo.getInstance().
                getDefaultDocViewSize();
        // Width and height come from the rect edges, e.g. left 0 and right 1200 give width 1200.
        InkDocInfo.set(inkRect.right - inkRect.left, inkRect.bottom - inkRect.top);

        // The computed height is truncated to int before the browser is reset.
        int inkViewHeight = (int) InkframeworkUtils.getInkViewHeight(docRect.width(),
                docRect.height());
        Log.print("docSize", "PageManager createBook() docRect = " + docRect.toString() +
                ", viewTransform = " + viewTransform.toString() + ", inkViewHeight = " + inkViewHeight);
        InkframeworkUtils.resetInkBrowser(editor, viewTransform, inkViewHeight);
    }

    /**
     * Writes a single empty editable page into the current book's folder and sets the book's page
     * count to 1.
     */
    public static void createBlankPage(Context context) {
        PageInfo pageInfo = null;
        PageModel.reBuild(PageUtils.createPageInfo(1));
        pageInfo = PageModel.curentPageInfo();
        pageInfo = PageUtils.createPageInfo(1);
        RootGraphicsNode rootGraphicsNode = GraphicsNodeFactory.newEditableRootGraphicsNode();
        pageInfo.setRootNode(rootGraphicsNode);
        pageInfo.setPagePath(new File(GDef.getBookPath(), PageNumberGenerator.getAppendPageNumber(null)).getPath());
        BookModel.current().setPageCount(1);
        SafePageWriter.savePage(context, pageInfo, true);
    }

    /**
     * The paper-default branch sets the area from the paper resource id; the other branch uses the
     * template's line height, region and font ascent. setPageBackground passes true only with a
     * null template and false only with a parsed one.
     */
    private static void setRecognizeArea(InkBrowser inkBrowser, Template template, boolean usePaperDefault) {
        if (usePaperDefault && template == null) {
            RecognizeAreaAdjust.setRecognizeArea(PaperResourceHandler.getPaperId(BookModel.current().getPaperIndex()), inkBrowser);
        } else {
            RecognizeArea recogArea = null;
            recogArea = template.getAttributes().getRecognizeArea();
            RecognizeAreaAdjust.setRecognizeArea(recogArea.getLineHeight(), recogArea.getRegion(),
                    recogArea.getFontAscent(), inkBrowser);
        }
    }
}
