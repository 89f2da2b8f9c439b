/*
 * Hosts a handwriting canvas (PennableLayout) with a pen view, and runs commands picked from a
 * side menu, such as clear, undo, zoom, replay, recognition, image insertion, export, save and
 * load. The arguments supply the output file name and an auto-save flag; with auto-save on,
 * strokes stored at FILE_PATH are loaded at start and saved back when the user saves. The save
 * button renders the drawn area to a PNG in the cache directory and returns its path to the
 * calling activity under EXTRA_RESULT. Pen changes from both the inline pen view and the picker
 * dialog are copied to the canvas colour and width.
 */
package com.dorratra.module.oa.docwrite.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.OABaseSlidingFragmentActivity;
import com.dorratra.module.oa.base.utils.DLBitmapUtil;
import com.elnovex.eink.api.DataUtils;
import com.elnovex.eink.api.PennableLayout;
import com.elnovex.eink.api.StrokeRecognizer;
import com.elnovex.epen.Strokes;
import com.elnovex.penpanel.PenPanel;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.widget.DLScrawlPenView;
import com.elnovex.widget.PenPickerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ScrawlFragment extends OABaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String FILE_PATH = "/sdcard/scrawl.data";
    /**
     * Message code used by replay; each message carries one canvas node to add back.
     */
    private static final int SHOW_NODE = 10000;

    public static final String EXTRA_FILENAME = "FileName";
    public static final String EXTRA_AUTO_SAVE = "AutoSave";

    public static final String EXTRA_RESULT = "ResultData";


    /**
     * Set in initView and never null afterwards: an empty Bundle is used when no arguments were
     * given.
     */
    Bundle mArgs;

    DLScrawlPenView mPenView;
    private PennableLayout mPennable;
    private StrokeRecognizer mRecognizer;

    private final Matrix mTransform = new Matrix();
    /**
     * Position in the zoom cycle used by transform: 0 is 1x, 1 is 2x, 2 is 0.5x.
     */
    private int mCurrentTransform = 0;

    private String mFilename;
    private boolean mAutoSave;

    /**
     * Eraser and selection modes exclude each other: toggling one sets the other flag to false.
     */
    boolean mIsSelectionMode;
    boolean mIsEraserMode;
    boolean mIsSideKeyMode;

    private Button btn_menu;
    private Button btn_back;
    private Button btn_save;

    /**
     * Bound to the looper of the thread that constructs the fragment; replay posts delayed
     * SHOW_NODE messages here, and each one adds its node back to the canvas.
     */
    private final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_NODE) {
                mPennable.add(msg.obj);
            } else {
                super.handleMessage(msg);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = (View) inflater.inflate(R.layout.scrawl, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mArgs = this.getArguments() == null ? new Bundle() : this.getArguments();
        // A missing file name leaves mFilename null; the save button later uses it to name the
        // cache file.
        mFilename = getArgumentsNonNull().getString(EXTRA_FILENAME);
        mAutoSave = getArgumentsNonNull().getBoolean(EXTRA_AUTO_SAVE, false);

        mPenView = (DLScrawlPenView) view.findViewById(R.id.penView);
        // This callback keeps the canvas colour and width in step with the pen chosen in the pen
        // view.
        mPenView.onAdded(null, new PenPanel.Callback() {
            @Override
            public void sendPenChanged(Context context, PenPanel.Pen pen) {
                mPennable.setStrokeColor(pen.getPenColor());
                mPennable.setStrokeWidth(pen.getPenWidth());
            }

        });
        btn_menu = (Button) view.findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(this);
        btn_back = (Button) view.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_save = (Button) view.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        mPennable = (PennableLayout) view.findViewById(R.id.ink);

        // Copies the pen view's current pen so the first strokes match what it shows before any
        // change is made.
        mPennable.setStrokeColor(mPenView.getCurrentPen().getPenColor());
        mPennable.setStrokeWidth(mPenView.getCurrentPen().getPenWidth());
        mPennable.setSideKeyEnable(true);

        // Results of submit come back through this listener; onComplete shows the best candidate
        // as a toast.
        mRecognizer = new StrokeRecognizer(getActivity().getApplicationContext());
        mRecognizer.setOnResultListener(new StrokeRecognizer.OnResultListener() {

            @Override
            public void onComplete(int requestId, Result result) {
                Toast.makeText(getActivity().getApplicationContext(), result.getBestCandidate(), 2000).show();
            }

            @Override
            public void onCancel(int requestId) {
            }
        });

        File file = new File(FILE_PATH);
        // Earlier work is restored only when auto-save is on and the file exists.
        if (mAutoSave && file.exists()) {
            mPennable.load(FILE_PATH);
        }
    }

    /**
     * Reads the current nodes, clears the canvas, then schedules the nodes one second apart: with
     * three nodes they reappear at 1s, 2s and 3s.
     */
    private void replay() {
        Object[] nodes = mPennable.getData();
        mPennable.clear();
        int delay = 1000;
        for (Object node : nodes) {
            myHandler.sendMessageDelayed(Message.obtain(myHandler, SHOW_NODE, node), delay);
            delay += 1000;
        }
    }

    /**
     * Empties the recognizer first, then feeds it every node that DataUtils turns into Strokes,
     * skipping those that give null, and submits the batch.
     */
    private void recognize() {
        Object[] nodes = mPennable.getData();
        mRecognizer.clear();
        for (Object node : nodes) {
            Strokes strokes = DataUtils.getStrokes(node);
            if (strokes != null) {
                mRecognizer.addStroke(strokes);
            }
        }
        mRecognizer.submit();
    }

    private void toggleSideKey() {
        mIsSideKeyMode = !mIsSideKeyMode;
        mPennable.setSideKeyEnable(mIsSideKeyMode);
    }

    private void toggleEraserMode() {
        mIsEraserMode = !mIsEraserMode;
        mIsSelectionMode = false;
        mPennable.setEraserMode(mIsEraserMode);
    }

    private void toggleSelectionMode() {
        mIsSelectionMode = !mIsSelectionMode;
        mIsEraserMode = false;
        mPennable.setSelectionMode(mIsSelectionMode);
    }

    /**
     * Steps the counter modulo 3: 0 to 1 gives 2x, 1 to 2 gives 0.5x, 2 to 0 gives 1x. setScale
     * replaces the whole matrix, so the scales never multiply together.
     */
    private void transform() {
        ++mCurrentTransform;
        mCurrentTransform %= 3;
        if (mCurrentTransform == 0) {
            mTransform.setScale(1.0f, 1.0f);
        } else if (mCurrentTransform == 1) {
            mTransform.setScale(2.0f, 2.0f);
        } else if (mCurrentTransform == 2) {
            mTransform.setScale(0.5f, 0.5f);
        }
        mPennable.setTransform(mTransform);
    }

    /**
     * Exports the area covered by content at a fixed size of 100 by 200.
     */
    private void exportBitmap() {
        Log.d("ComputeBounds", "bounds:" + mPennable.computeBounds(new Rect()).toString());
        mPennable.export(mPennable.computeBounds(new Rect()), 100, 200);
    }

    /**
     * Writes the bitmap as PNG under one fixed name in the public pictures folder, replacing the
     * file each time, then opens it with ACTION_VIEW; if writing throws, the error is printed and
     * no viewer is started.
     */
    private void shareBitmap(Bitmap bitmap) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "DrawStrokesDemo.png");
        file.getParentFile().mkdirs();

        try {
            file.createNewFile();

            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only the image-pick request is handled; the picked image is placed at 50,50 on the
            // canvas.
            if (requestCode == REQUEST_CODE_GET_IMAGE) {
                Bitmap bitmap = getImage(data);
                if (bitmap != null) {
                    mPennable.insert(50, 50, bitmap);
                }
            }
        }
    }

    private static final int REQUEST_CODE_GET_IMAGE = 100;

    /**
     * The crop extras ask for a square 300 by 300 crop; getImage reads the image from the URI that
     * comes back.
     */
    private void requestImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_GET_IMAGE);
    }

    /**
     * Returns null when the stream can't be opened, and onActivityResult then inserts nothing.
     */
    private Bitmap getImage(Intent data) {
        Uri uri = data.getData();

        ContentResolver cr = getActivity().getContentResolver();
        try {
            return BitmapFactory.decodeStream(cr.openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * After any command runs, the sliding menu is toggled, which closes the menu the tap came
     * from.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {

        // The tapped row's text is the command key and is matched against the
        // ScrawlLeftMenuFragment constants, so any menu whose labels hold the same values drives
        // these commands.
        String key = (String) adapterView.getAdapter().getItem(index);
        if (key.equals(ScrawlLeftMenuFragment.stroke_color) || key.equals(ScrawlLeftMenuFragment.stroke_width)) {
            PenPickerView penPickerView = new PenPickerView(getActivity(), getActivity().getPackageName());
            penPickerView.onAdded(null, new PenPanel.Callback() {

                @Override
                public void sendPenChanged(Context context, PenPanel.Pen pen) {
                    mPennable.setStrokeColor(pen.getPenColor());
                    mPennable.setStrokeWidth(pen.getPenWidth());
                }
            });
            penPickerView.show(getActivity(), null);

        } else if (key.equals(ScrawlLeftMenuFragment.pen_setting)) {
            showPenSettingDialog();
        } else if (key.equals(ScrawlLeftMenuFragment.side_key)) {
            toggleSideKey();
        } else if (key.equals(ScrawlLeftMenuFragment.eraser_mode)) {
            toggleEraserMode();
        } else if (key.equals(ScrawlLeftMenuFragment.selection_mode)) {
            toggleSelectionMode();
        } else if (key.equals(ScrawlLeftMenuFragment.clear)) {
            mPennable.clear();
        } else if (key.equals(ScrawlLeftMenuFragment.undo)) {
            mPennable.undo();
        } else if (key.equals(ScrawlLeftMenuFragment.redo)) {
            mPennable.redo();
        } else if (key.equals(ScrawlLeftMenuFragment.transform)) {
            transform();
        } else if (key.equals(ScrawlLeftMenuFragment.replay)) {
            replay();
        } else if (key.equals(ScrawlLeftMenuFragment.share)) {
            shareBitmap(mPennable.export());
        } else if (key.equals(ScrawlLeftMenuFragment.recognizer)) {
            recognize();
        } else if (key.equals(ScrawlLeftMenuFragment.insert_image)) {
            requestImage();
        } else if (key.equals(ScrawlLeftMenuFragment.insert_textbox)) {
            mPennable.insertTextBox(new RectF(100, 100, 500, 500), "TextBox");
        } else if (key.equals(ScrawlLeftMenuFragment.export_bitmap)) {
            exportBitmap();
        } else if (key.equals(ScrawlLeftMenuFragment.save)) {
            // Writes FILE_PATH only when the canvas reports changes, and shows a toast in either
            // case.
            if (mPennable.isDataModified()) {
                mPennable.save(FILE_PATH);
                Toast.makeText(getContext(), "save ok", 2000).show();
            } else {
                Toast.makeText(getContext(), "data does not modified !", 2000).show();
            }
        } else if (key.equals(ScrawlLeftMenuFragment.load)) {
            mPennable.load(FILE_PATH);
        }

        ((OABaseSlidingFragmentActivity) getActivity()).toggle();
    }

    private void showPenSettingDialog() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            getActivity().finish();
        } else if (v.getId() == R.id.btn_save) {
            // computeBounds fills the rect with the area covered by content, and that width and
            // height become the export size, so the PNG is as large as the drawn area. When export
            // returns null, no result is set, but the activity still finishes.
            Rect rect = new Rect();
            rect = mPennable.computeBounds(rect);

            if (mPennable.export(rect, rect.width(), rect.height()) != null) {
                // The export is reduced in size, then compressed in quality, and the bytes are
                // written into the cache directory under mFilename; that path is returned as
                // EXTRA_RESULT.
                Bitmap bitmap = DLBitmapUtil.compressImageSize(mPennable.export(rect, rect.width(), rect.height()), Bitmap.CompressFormat.PNG);
                byte[] bytes = DLBitmapUtil.compressImageQuality(bitmap, Bitmap.CompressFormat.PNG);
                File f = new File(getActivity().getCacheDir(), mFilename);
                DLBitmapUtil.saveFile(bytes, f.getPath());

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_RESULT, f.getPath());
                intent.putExtras(bundle);
                getActivity().setResult(Activity.RESULT_OK, intent);

                // With auto-save on, the editable strokes are also kept at FILE_PATH, so initView
                // can load them again on the next start.
                if (mPennable.isDataModified() && mAutoSave) {
                    mPennable.save(FILE_PATH);
                }
            }
            getActivity().finish();
        } else if (v.getId() == R.id.btn_menu) {
            ((OABaseSlidingFragmentActivity) getActivity()).showMenu();
        }
    }

}
