/*
 * Stand-in for me.nereo.multi_image_selector.MultiImageSelectorActivity (lovetuzitong's
 * MultiImageSelector library): lists the images under the external DCIM and Pictures folders,
 * newest first, and returns the chosen paths as the string list extra "select_result" with
 * RESULT_OK. Extras read: "select_count_mode" (0 single: a tap returns at once; 1 multi: tick up
 * to "max_select_count", then Done), "show_camera" (a Camera button; the photo taken is returned).
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiImageSelectorActivity extends Activity {
    private static final int MODE_SINGLE = 0;
    private static final int REQUEST_CAMERA = 100;

    private final List<File> mImages = new ArrayList<File>();
    private int mMaxCount;
    private ListView mList;
    private Button mDone;
    private File mCameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The preselected "default_list" extra that the library reads is ignored here, so no image
        // starts ticked.
        mMaxCount = intent.getIntExtra("max_select_count", 9);
        final boolean single = intent.getIntExtra("select_count_mode", 1) == MODE_SINGLE;

        // Only these two folders are walked on disk; the library queries MediaStore for every
        // image on the device.
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(mImages, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<String>();
        for (File f : mImages) {
            names.add(f.getName());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (intent.getBooleanExtra("show_camera", true)) {
            Button camera = new Button(this);
            camera.setId(android.R.id.button2);
            camera.setText("Camera");
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto();
                }
            });
            root.addView(camera);
        }
        mList = new ListView(this);
        mList.setId(android.R.id.list);
        mList.setChoiceMode(single ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        // Rows show file names, not thumbnails; the library shows a grid of image previews.
        mList.setAdapter(new ArrayAdapter<String>(this, single ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_multiple_choice, names));
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (single) {
                    ArrayList<String> one = new ArrayList<String>();
                    one.add(mImages.get(position).getAbsolutePath());
                    finishWith(one);
                    return;
                }
                if (mList.isItemChecked(position) && checkedPaths().size() > mMaxCount) {
                    mList.setItemChecked(position, false);
                    Toast.makeText(MultiImageSelectorActivity.this, "At most " + mMaxCount + " images",
                            Toast.LENGTH_SHORT).show();
                }
                updateDone();
            }
        });
        root.addView(mList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (!single) {
            mDone = new Button(this);
            mDone.setId(android.R.id.button1);
            mDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWith(checkedPaths());
                }
            });
            root.addView(mDone);
            updateDone();
        }
        setContentView(root);
    }

    private void findImages(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (name.startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                findImages(f);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp")) {
                mImages.add(f);
            }
        }
    }

    private ArrayList<String> checkedPaths() {
        ArrayList<String> paths = new ArrayList<String>();
        SparseBooleanArray checked = mList.getCheckedItemPositions();
        for (int i = 0; checked != null && i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                paths.add(mImages.get(checked.keyAt(i)).getAbsolutePath());
            }
        }
        return paths;
    }

    private void updateDone() {
        int count = checkedPaths().size();
        mDone.setText("Done (" + count + "/" + mMaxCount + ")");
        mDone.setEnabled(count > 0);
    }

    private void takePhoto() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        mCameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mCameraFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No camera app", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && mCameraFile != null
                && mCameraFile.exists()) {
            ArrayList<String> one = new ArrayList<String>();
            one.add(mCameraFile.getAbsolutePath());
            finishWith(one);
        }
    }

    private void finishWith(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        finish();
    }
}
