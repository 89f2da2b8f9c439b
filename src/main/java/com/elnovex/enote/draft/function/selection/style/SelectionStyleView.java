/*
 * A style toolbar for the current editor selection. It shows one of two layouts: the stroke layout
 * when the selection's start position is focused on a stroke, and the text layout otherwise.
 * refreshView must run before any control is used, because it builds the StyleData, inflates the
 * layout through initView and loads the controls from the selection's current style. User actions
 * on the typeface and size spinners, color selectors, size buttons, toggles and alignment groups
 * are passed to that StyleData. The font name-to-path map, the size table and the last chosen
 * color are static, so every instance shares them and they are loaded once by prepareData.
 */
package com.elnovex.enote.draft.function.selection.style;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.enote.EnoteSelection;
import com.elnovex.enote.draft.util.SortHashMap;
import com.elnovex.enote.draft.util.TTFParser;
import com.elnovex.util.TypefaceUtils;

import java.io.File;
import java.io.IOException;

public class SelectionStyleView extends FrameLayout implements StyleData.StyleSetListener {
    private static final String TAG = "SelectionStyleView";

    /**
     * Size table shared by all instances; prepareData creates it, and the size spinner rows and
     * stroke size buttons index into it.
     */
    private static TextStrokeSizeInfo mTextStrokeSizeInfo;

    private Context mContext;
    private EnoteEditor mEditor;
    private EnoteSelection mSelection;
    private StyleData mStyleData;
    /**
     * initView runs only when the mode computed in refreshView differs from this one, so the
     * layout and listeners are rebuilt only on a text/stroke switch.
     */
    private int mMode = -1; // -1: not set; 0: text; 1: stroke
    /**
     * Maps a font's parsed name to its file path. Typeface spinner positions are indexes into this
     * map through getKey, getValueByIndex and getIndexByValue.
     */
    private static SortHashMap<String, String> mTypefaceHash = new SortHashMap<String, String>();

    /**
     * Zero means not loaded yet, so prepareData reads the preference only while this is 0. The
     * text and stroke color selectors both write the same value.
     */
    private static int mColor = 0;

    /**
     * Set while refreshView writes control states, so the toggle and alignment listeners ignore
     * those programmatic changes instead of applying them back to the selection.
     */
    private boolean mDisableListener;
    
    
    public SelectionStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        prepareData(context);
    }

    /**
     * dirPath must end with a separator, because each path is built by plain concatenation, as in
     * "/system/fonts/" + "a.ttf". The .ttf match ignores case and surrounding spaces.
     */
    private static void parserFontsDir(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }
        
        File dir = new File(dirPath);
        if (!dir.exists()) {
            return;
        }

        // File.list returns null when the path is not a directory or cannot be read, so such a
        // directory adds nothing.
        String[] fileNames = dir.list();
        if (fileNames == null) {
            return;
        }
        for (String fileName : fileNames) {
            if (fileName.toLowerCase().trim().endsWith(".ttf")) {
                String filePath = dirPath + fileName;
                File fontFile = new File(filePath);
                TTFParser p = new TTFParser();
                try {
                    p.parse(fontFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The put runs even when parse threw, so the key is whatever getFontName returns
                // after a failed parse.
                mTypefaceHash.put(p.getFontName(), filePath);
            }
        }
    }

    /**
     * Each of the three loads is guarded by its own emptiness check, so calling this from every
     * constructor repeats no work. The exception is a stored color of 0, which makes the
     * preference read run again on each call.
     */
    public static void prepareData(Context context) {
        if (mColor == 0) {
            SharedPreferences sp = context.getSharedPreferences("enote_document_info", Context.MODE_PRIVATE);
            mColor = sp.getInt("style_color", 0xff000000);
            // Only style_color is read; the separate text and stroke color keys are deleted
            // whenever they are present.
            if (sp.contains("style_text_color")) {
                sp.edit().remove("style_text_color").remove("style_stroke_color").commit();
            }
        }

        // App fonts on external storage are scanned before system fonts. If both directories yield
        // nothing, the map stays empty and the next call scans again.
        if (mTypefaceHash.size() == 0) {
            parserFontsDir(Environment.getExternalStorageDirectory() + "/AppFiles/Fonts/");
            parserFontsDir("/system/fonts/");
        }

        if (mTextStrokeSizeInfo == null) {
            TextStrokeSizeInfo.prepareInstance(context);
            mTextStrokeSizeInfo = TextStrokeSizeInfo.getInstance();
        }
    }

    /**
     * Row 0 is the empty placeholder, and row n maps to size-table index n-1. Example: a table of
     * 5 sizes gives 6 rows, and tapping row 3 applies the text and stroke sizes at index 2.
     */
    private class TextSizeSpinnerAdapter extends TextSpinnerAdapter {
        @Override
        public int getCount() {
            return mTextStrokeSizeInfo.count() + 1;
        }

        @Override
        public String getItem(int pos) {
            if (pos >= getCount())
                return null;

            if (pos == 0)
                return "";

            return mTextStrokeSizeInfo.getName(pos - 1);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }

        @Override
        public void onItemClick(int position) {
            if (mStyleData == null) {
                Log.e(TAG, "[ItemClick] styleData is null!");
                return;
            }

            if (position == 0) {
                // first item is an empty placeholder
                return;
            }

            // A single call passes both the text size and the stroke size from the same table row,
            // leaving StyleData to choose which one applies to the selection.
            mStyleData.applySize(mTextStrokeSizeInfo.getTextSize(position - 1),
                    mTextStrokeSizeInfo.getStrokeSize(position - 1));
        }
    }

    /**
     * The stroke size buttons are made unclickable while a style is being applied. onPostStyleSet
     * restores them.
     */
    @Override
    public void onPreStyleSet() {
        if (mMode == 1) {
            findViewById(R.id.style_bar_stroke_wordsize_up).setClickable(false);
            findViewById(R.id.style_bar_stroke_wordsize_down).setClickable(false);
        }
    }

    @Override
    public void onPostStyleSet() {
        if (mMode == 1) {
            // Clickability returns 200 ms later through the editor's message queue. Mode is
            // checked again because the layout may have switched to text in the meantime, and the
            // stroke button ids would then not be found.
            mEditor.postDelayed (new Runnable() {
                public void run() {
                    if (mMode == 1) {
                        findViewById(R.id.style_bar_stroke_wordsize_up).setClickable(true);
                        findViewById(R.id.style_bar_stroke_wordsize_down).setClickable(true);
                    }
                }
            }, 200);
        }
    }

    /**
     * Positions map directly onto mTypefaceHash with no placeholder row, which is why the base
     * adapter's placeholder checks exclude this class.
     */
    private class TypefaceSpinnerAdapter extends TextSpinnerAdapter {
        public int getCount() {
            return mTypefaceHash.size();
        }

        public String getItem(int pos) {
            if (pos >= mTypefaceHash.size()) {
                return null;
            }
            return mTypefaceHash.getKey(pos);
        }

        /**
         * The closed row's font is shrunk one pixel at a time, stopping at the first size below
         * the current one at which the name fits the spinner width minus its padding and 22 px.
         * Example: at 20 px the name measures 110 against a 100 px field, and at 18 px it measures
         * 98, so 18 is set. If nothing fits above 5 px, the size is left unchanged.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView resets the text size from the dimension resource on every bind, so
            // each shrink starts from that size and does not build up across rebinds.
            View view = super.getView(position, convertView, parent);
            if (view instanceof TextView) {
                Spinner spinner = (Spinner) findViewById(R.id.style_bar_text_typeface);
                int pLeft = spinner.getPaddingLeft();
                int pRight = spinner.getPaddingRight();
                int textFieldWidth = spinner.getWidth() - pLeft - pRight - 22;

                TextView tv = (TextView)view;
                float textSize = tv.getTextSize();

                // The width is measured with a default Paint, not with the row's own typeface.
                Paint p = new Paint();

                float fontSize = textSize;

                for (; fontSize > 5; fontSize--) {
                    String text = (String)tv.getText();
                    p.setTextSize(fontSize);
                    int w = (int)p.measureText(text, 0, text.length());
                    if (textFieldWidth >= w && fontSize != textSize) {
                        tv.setTextSize (TypedValue.COMPLEX_UNIT_PX, fontSize);
                        break;
                    }
                }
            }
            return view;
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = super.getDropDownView(position, convertView, parent);
            if (view instanceof TextView) {
                // Each dropdown row is drawn in its own font, loaded from the mapped file path
                // every time the row is bound.
                Typeface tp = TypefaceUtils.createFromFile(mTypefaceHash.getValueByIndex(position));
                ((TextView)view).setTypeface(tp);
            }
            return view;
        }

        @Override
        public void onItemClick(int position) {
            if (mStyleData == null) {
                Log.e(TAG, "[ItemClick] styleData is null!");
                return;
            }

            mStyleData.applyTextTypeface(mTypefaceHash.getValueByIndex(position));
        }
    };

    /**
     * Base for both spinners. It is also the spinner's item-selected listener and the touch
     * listener of its dropdown rows. Spinner reports programmatic setSelection calls, such as
     * those made in refreshView, the same way as user picks, so onItemClick is forwarded only for
     * a row the user actually touched.
     */
    private abstract class TextSpinnerAdapter extends BaseAdapter implements 
            AdapterView.OnItemSelectedListener, OnTouchListener {
        private int lastClickPosition = -1;

        abstract public String getItem(int position);

        abstract public int getCount();

        public abstract void onItemClick(int position);

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (mContext == null)
                return null;

            // Position 0 is a 1-pixel-high placeholder row (except in the typeface list, which has
            // none), so the spinner can show "nothing selected" when the selection's size matches
            // no entry.
            if (position == 0 && !(this instanceof TypefaceSpinnerAdapter)) {
                LinearLayout layout = new LinearLayout(mContext);
                layout.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, 1));
                return layout;
            }

            // A recycled placeholder is a LinearLayout, so it cannot be reused as a text row and a
            // new TextView is made instead.
            if (convertView == null || !(convertView instanceof TextView)) {
                convertView = new TextView(mContext);
            }
            TextView textView = (TextView) convertView;
            textView.setSingleLine();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mContext.getResources().getDimension(R.dimen.text_spinner_title_textsize));
            textView.setText(getItem(position));

            return convertView;
        }

        /**
         * Dropdown rows reuse getView and then override its padding and text size with the
         * dropdown dimension.
         */
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (position == 0 && !(this instanceof TypefaceSpinnerAdapter)) {
                LinearLayout layout = new LinearLayout(mContext);
                layout.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, 1));
                return layout;
            }

            TextView textView = (TextView) getView(position, convertView, parent);

            textView.setPadding(12, 10, 12, 10);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mContext.getResources().getDimension(R.dimen.text_spinner_dropdown_textsize));

            if (textView.getText().equals("")) {
                textView.setText(getItem(position));
            }

            // The row's position is stored as its tag so onTouch can tell which row was pressed.
            textView.setTag(position);
            textView.setOnTouchListener(this);
            return textView;
        }

        /**
         * ACTION_DOWN records the row, and ACTION_UP on a different row clears the record.
         * Example: press row 2, release on row 2, and onItemSelected(2) triggers onItemClick;
         * release on row 4 instead, and the position is reset to -1. Returning false lets the
         * spinner handle the touch as usual.
         */
        public boolean onTouch(View v, MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if ((v.getTag() != null) && (v.getTag() instanceof Integer)) {
                        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                            lastClickPosition = (Integer) v.getTag();
                        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                            if (lastClickPosition != (Integer) v.getTag()) {
                                lastClickPosition = -1;
                            }
                        }
                    }
                    break;
            }
            return false;
        }

        /**
         * Compares the selected position with the row last pressed and released by the user, so
         * selections made in code do nothing.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (lastClickPosition == position) {
                onItemClick(position);
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * A new StyleData is built for each call, so listeners always act on the selection passed most
     * recently.
     */
    public void refreshView(EnoteEditor editor, EnoteSelection selection) {
        mEditor = editor;
        mSelection = selection;

        mStyleData = new StyleData(mEditor, mSelection);
        mStyleData.setStyleSetListener(this);

        mDisableListener = true;

        // The mode is taken only from the start position's isFocusStroke flag.
        int mode = mSelection.getStartPosition().isFocusStroke ? 1 : 0;

        if (mMode != mode)
            initView(mode);

        if (mMode == 1) {
            refreshStrokeSizeButton(mStyleData.getOriginStrokeSize());

            ((ColorSelector) findViewById(R.id.style_bar_stroke_color)).setColor(mColor);
            ((ToggleButton) findViewById(R.id.style_bar_stroke_bold)).setChecked(
                    mStyleData.isOriginStrokeBold());
            ((ToggleButton) findViewById(R.id.style_bar_stroke_italic)).setChecked(
                    mStyleData.isOriginStrokeItalic());
            ((ToggleButton) findViewById(R.id.style_bar_stroke_underline)).setChecked(
                    mStyleData.isOriginStrokeUnderline());

            int align = mStyleData.getOriginStrokeAlign();
            RadioGroup group = (RadioGroup) findViewById(R.id.style_bar_stroke_align);
            // An alignment of -1 clears the group. Values 0 to 2 index the id arrays, which are in
            // the order left, center, right.
            if (align >= 0) {
                group.check(STROKE_ALIGN_ID_ARR[align]);
            } else {
                group.clearCheck();
            }
        } else {
            int index = mTypefaceHash.getIndexByValue(mStyleData.getOriginTypeface());
            Spinner spinner = (Spinner) findViewById(R.id.style_bar_text_typeface);
            spinner.setSelection(index);

            // The index is shifted by one to skip the placeholder row, so a size matching no entry
            // (-1) selects row 0, which appears empty.
            index = mTextStrokeSizeInfo.getIndexByTextSize(mStyleData.getOriginTextSize());
            ((Spinner) findViewById(R.id.style_bar_text_wordsize)).setSelection(index + 1);

            ((ColorSelector) findViewById(R.id.style_bar_text_color)).setColor(mColor);
            
            ((ToggleButton) findViewById(R.id.style_bar_text_bold)).setChecked(
                    mStyleData.isOriginTextBold());
            ((ToggleButton) findViewById(R.id.style_bar_text_italic)).setChecked(
                    mStyleData.isOriginTextItalic());
            ((ToggleButton) findViewById(R.id.style_bar_text_underline)).setChecked(
                    mStyleData.isOriginTextUnderline());

            int align = mStyleData.getOriginTextAlign();
            RadioGroup group = (RadioGroup) findViewById(R.id.style_bar_text_align);
            if (align >= 0) {
                group.check(TEXT_ALIGN_ID_ARR[align]);
            } else {
                group.clearCheck();
            }
        }

        mDisableListener = false;
    }

    /**
     * Replaces all child views with the layout for the given mode and wires that layout's controls
     * to this class's listeners. New spinner adapters are created, so their touch tracking starts
     * afresh.
     */
    private void initView(int mode) {
        if (mContext == null) {
            Log.e(TAG, "[initView] editor is null!");
            return;
        }

        mMode = mode;

        LayoutInflater inflater = LayoutInflater.from(mContext);

        View barStyleText = null;
        if (mMode != 1) {
            barStyleText = inflater.inflate(R.layout.selection_bar_style_text, null);
            removeAllViews();
            addView(barStyleText);

            Spinner typefaceSpinner = (Spinner) findViewById(R.id.style_bar_text_typeface);
            mTypefaceAdapter = new TypefaceSpinnerAdapter();
            typefaceSpinner.setAdapter(mTypefaceAdapter);
            typefaceSpinner.setOnItemSelectedListener(mTypefaceAdapter);

            Spinner sizeSpinner = (Spinner) findViewById(R.id.style_bar_text_wordsize);
            mTextSizeAdapter = new TextSizeSpinnerAdapter();
            sizeSpinner.setAdapter(mTextSizeAdapter);
            sizeSpinner.setOnItemSelectedListener(mTextSizeAdapter);

            ((ColorSelector) findViewById(R.id.style_bar_text_color))
                    .setOnColorSelectedListener(mTextColorSelectedListener);

            ((ToggleButton) findViewById(R.id.style_bar_text_bold))
                    .setOnCheckedChangeListener(mOnCheckedChangeListener);
            ((ToggleButton) findViewById(R.id.style_bar_text_italic))
                    .setOnCheckedChangeListener(mOnCheckedChangeListener);
            ((ToggleButton) findViewById(R.id.style_bar_text_underline))
                    .setOnCheckedChangeListener(mOnCheckedChangeListener);
            ((RadioGroup) findViewById(R.id.style_bar_text_align))
                    .setOnCheckedChangeListener(mOnRadioGroupChangeListener);
        } else {
            barStyleText = inflater.inflate(R.layout.selection_bar_style_stroke, null);
            removeAllViews();
            addView(barStyleText);

            ((ImageButton) findViewById(R.id.style_bar_stroke_wordsize_up))
            .setOnClickListener(mStrokeSizeListener);
            ((ImageButton) findViewById(R.id.style_bar_stroke_wordsize_down))
            .setOnClickListener(mStrokeSizeListener);

            ((ColorSelector) findViewById(R.id.style_bar_stroke_color))
                    .setOnColorSelectedListener(mStrokeColorSelectedListener);

            ((ToggleButton) findViewById(R.id.style_bar_stroke_bold))
                    .setOnCheckedChangeListener(mOnCheckedChangeListener);
            ((ToggleButton) findViewById(R.id.style_bar_stroke_italic))
                    .setOnCheckedChangeListener(mOnCheckedChangeListener);
            ((ToggleButton) findViewById(R.id.style_bar_stroke_underline))
                    .setOnCheckedChangeListener(mOnCheckedChangeListener);
            ((RadioGroup) findViewById(R.id.style_bar_stroke_align))
                    .setOnCheckedChangeListener(mOnRadioGroupChangeListener);
        }

        // Passes the view's current layout params back to it, which requests a new layout for the
        // swapped content.
        setLayoutParams(mLayoutParams);
    }

    /**
     * -1 enables both buttons. Otherwise "up" is disabled at getMaxStrokeSize and "down" at
     * getMinStrokeSize, and the other button stays enabled.
     */
    private void refreshStrokeSizeButton(int sizeIndex) {
        ImageButton up = (ImageButton) findViewById(R.id.style_bar_stroke_wordsize_up);
        ImageButton down = (ImageButton) findViewById(R.id.style_bar_stroke_wordsize_down);

        if (sizeIndex == -1) {
            up.setEnabled(true);
            down.setEnabled(true);
            return;
        }

        if (sizeIndex == mTextStrokeSizeInfo.getMaxStrokeSize()) {
            up.setEnabled(false);
        } else {
            up.setEnabled(true);
        }

        if (sizeIndex == mTextStrokeSizeInfo.getMinStrokeSize()) {
            down.setEnabled(false);
        } else {
            down.setEnabled(true);
        }
    }

    /**
     * applySizeUpDown returns the resulting size index, which then sets whether each button is
     * enabled.
     */
    private OnClickListener mStrokeSizeListener = new OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.style_bar_stroke_wordsize_up) {
                int index = mStyleData.applySizeUpDown(true);
                refreshStrokeSizeButton(index);
            } else if (id == R.id.style_bar_stroke_wordsize_down) {
                int index = mStyleData.applySizeUpDown(false);
                refreshStrokeSizeButton(index);
            }
        }
    };

    private TextSizeSpinnerAdapter mTextSizeAdapter;

    private TypefaceSpinnerAdapter mTypefaceAdapter;

    /**
     * Stores the chosen color in the shared static, applies it to the selection and saves it
     * synchronously with commit, so the next prepareData in a new process starts from it.
     */
    private ColorSelector.OnColorSelectedListener mTextColorSelectedListener = new ColorSelector.OnColorSelectedListener() {
        public void onColorSelectd(int color) {
            mColor = color;
            mStyleData.applyColor(mColor);
            mContext.getSharedPreferences("enote_document_info", Context.MODE_PRIVATE)
                    .edit().putInt("style_color", mColor).commit();
        }
    };

    /**
     * Same as the text listener; both layouts share one stored color.
     */
    private ColorSelector.OnColorSelectedListener mStrokeColorSelectedListener = new ColorSelector.OnColorSelectedListener() {
        public void onColorSelectd(int color) {
            mColor = color;
            mStyleData.applyColor(mColor);
            mContext.getSharedPreferences("enote_document_info", Context.MODE_PRIVATE)
                    .edit().putInt("style_color", mColor).commit();
        }
    };

    private static final int[] STROKE_ALIGN_ID_ARR = new int[] {
        R.id.style_bar_stroke_align_left, 
        R.id.style_bar_stroke_align_center, 
        R.id.style_bar_stroke_align_right
    };

    private static final int[] TEXT_ALIGN_ID_ARR = new int[] { 
        R.id.style_bar_text_align_left, 
        R.id.style_bar_text_align_center, 
        R.id.style_bar_text_align_right 
    };


    /**
     * Maps the checked button id back to its index in the matching array. An id not found in the
     * array, including the -1 that clearCheck sends, applies nothing.
     */
    private RadioGroup.OnCheckedChangeListener mOnRadioGroupChangeListener = 
        new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mDisableListener) return;

                int id = group.getId();
                int align = -1;

                if (id == R.id.style_bar_text_align) {
                    for (int i = 0; i < TEXT_ALIGN_ID_ARR.length; ++i) {
                        if (TEXT_ALIGN_ID_ARR[i] == checkedId) {
                            align = i;
                            break;
                        }
                    }
                    if (align != -1) {
                        mStyleData.applyAlign(align);
                    }
                } else if (id == R.id.style_bar_stroke_align) {
                    for (int i = 0; i < STROKE_ALIGN_ID_ARR.length; ++i) {
                        if (STROKE_ALIGN_ID_ARR[i] == checkedId) {
                            align = i;
                            break;
                        }
                    }
                    if (align != -1) {
                        mStyleData.applyAlign(align);
                    }
                }
            }
        };

    /**
     * For bold, italic and underline, if the new checked state equals the selection's first word,
     * the toggle is flipped back and the opposite is applied. Example: the first word is bold and
     * the toggle shows unchecked; a tap gives true, which equals the word's state, so the toggle
     * is unchecked again and applyBold(false) removes bold from the selection.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (mDisableListener) return;

            if (mStyleData == null) {
                Log.e(TAG, "[CheckedChange] StyleData is null!");
                return;
            }

            int id = button.getId();

            if (id == R.id.style_bar_text_bold || id == R.id.style_bar_stroke_bold) {
                if (isChecked == mStyleData.isFirstWordTextBold()) {
                    // setChecked calls this listener again before the outer apply runs. The first
                    // word is still unchanged at that point, so the nested call applies the same
                    // value.
                    button.setChecked(!isChecked);
                    mStyleData.applyBold(!isChecked);
                } else {
                    mStyleData.applyBold(isChecked);
                }
                return;
            }

            if (id == R.id.style_bar_text_italic || id == R.id.style_bar_stroke_italic) {
                if (isChecked == mStyleData.isFirstWordTextItalic()) {
                    button.setChecked(!isChecked);
                    mStyleData.applyItalic(!isChecked);
                } else {
                    mStyleData.applyItalic(isChecked);
                }
                return;
            }

            if (id == R.id.style_bar_text_underline || id == R.id.style_bar_stroke_underline) {
                if (isChecked == mStyleData.isFirstWordTextUnderline()) {
                    button.setChecked(!isChecked);
                    mStyleData.applyUnderline(!isChecked);
                } else {
                    mStyleData.applyUnderline(isChecked);
                }
                return;
            }
        }
    };
}
