/*
 * Shows one page per background image in a ViewPager, each page being a pen-input view. A page
 * loads its background with Picasso, then fetches the server's list of image entries for that
 * background, restores the page's own strokes from a local data file and draws the images of the
 * checked users on top. Saving a page strips those images first, writes the remaining strokes to a
 * per-background data file, and exports the strokes' bounding box as a PNG into an upload
 * directory. The public upload methods flush every live page, send a begin request, send each PNG
 * as a temporary save, and after all of them succeed send a final save and finish the activity
 * with a result. Per-page state lives in SparseArrays keyed by the page position stored in each
 * view's tag, so every page method depends on instantiateItem having set that tag.
 */
package com.dorratra.module.oa.docwrite.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.dorratra.androidfwk.utils.DLKJCheckFeatureUtils;
import com.dorratra.androidfwk.widgets.DLLoadingDialog;
import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.BeginSaveDocPizhu;
import com.dorratra.module.oa.http.beens.DocPzBgList;
import com.dorratra.module.oa.http.beens.DocPzList;
import com.dorratra.module.oa.http.beens.SaveDocPizhuTmp;
import com.dorratra.module.oa.http.beens.SavePiZhu;
import com.dorratra.module.oa.http.service.RequestService;
import com.elnovex.eink.api.DLPennableView;
import com.elnovex.eink.api.DLTouchPennableView;
import com.elnovex.eink.data.ImageNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.penpanel.PenPanel;
import com.elnovex.util.PenUtils;
import com.elnovex.widget.DLPennableLayoutUtils;
import com.elnovex.widget.DLScrawlPenView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves the pen-view adapter interface through getCurrentView, which returns the page last made
 * primary. Pages are numbered by their index in mData's background list, and the same index is
 * used to look up a page's background id.
 */
public class DocPzPagerAdapter extends PagerAdapter
        implements DLTouchPennableViewAdapter {

    /**
     * Appended to CommUtil.getAppDir(). Holds one stroke file per background, named DATA_PREFIX
     * followed by the background id.
     */
    private static final String DATA_PATH = "/doc_write/data/";

    /**
     * Holds the exported PNGs waiting to be sent. upload and upload1 treat a missing or empty
     * directory as nothing to send.
     */
    private static final String UPLOAD_PATH = "/doc_write/upload/";

    private static final String DATA_PREFIX = "doc_write_data_";

    /**
     * Set by loadPz from the most recent page load, so it reflects only the last page whose data
     * file was read, not the whole document.
     */
    public boolean isHasBiJi;
    /**
     * Re-read from the feature flag each time a page is created. When true, upload3 adds the
     * submit type to the activity result.
     */
    boolean isSupportSubmittype;

    private void checkFeatures(Context context) {
        // Defaults to false when the flag is absent.
        isSupportSubmittype = DLKJCheckFeatureUtils.getBoolean(context, "isUse_docwrite_submitType", false);
    }

    /**
     * Notified with the first page built while mCurrentView is still null, and whenever
     * onFirstPage is called directly.
     */
    public interface OnFirstPageListener {
        public void onFirstPage(DLTouchPennableView view);
    }

    /**
     * data may be null, in which case getCount reports zero pages until loadData supplies data.
     * The pen view is given a callback that sends a broadcast each time the pen changes.
     */
    public DocPzPagerAdapter(DocPzBgList.Data data,
            DLScrawlPenView penView) {
        mData = data;
        mPenView = penView;
        mPenView.onAdded(null, new PenPanel.Callback() {

            @Override
            public void sendPenChanged(Context context, PenPanel.Pen pen) {
                context.sendBroadcast(new Intent("com.elnovex.SWITCHPENFINISH"));
            }
        });
    }

    public DocPzPagerAdapter(DLScrawlPenView penView) {
        // Starts with no data, so the pager shows no pages until loadData is called.
        this(null, penView);
    }

    /**
     * Leaves both mData and mPenView null and registers no pen callback.
     */
    public DocPzPagerAdapter() {

    }

    @Override
    public int getCount() {
        // Zero pages when there is no data or no background list, otherwise one page per
        // background entry.
        if (mData == null || mData.getPizhuBg() == null) {
            return 0;
        } else {
            return mData.getPizhuBg().size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view as the key object, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        // The flag is read from the container's context on every page creation, so the latest
        // value wins.
        checkFeatures(container.getContext());
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.doc_pz_item, container, false);
        final DLTouchPennableView pennable = view.findViewById(R.id.DLTouchPennableView1);
        final ProgressLinearLayout progressLayout = view.findViewById(R.id.ProgressLinearLayout1);
        // Pages start read only behind a progress indicator. Editing is enabled only after the
        // server list arrives, so the user cannot draw before the page's saved strokes are loaded.
        progressLayout.showProgress();
        pennable.setReadOnly(true);
        // The position tag is the key into mHolders, mOtherUserPzs, mCalls and mLiveViews. savePz,
        // updateView and clearPz cast it back to an int.
        pennable.setTag(position);
        mLiveViews.put(position, pennable);
        pennable.setCacheEnable(true);
        pennable.showPenIconOnTaskBar(true);
        // New pages take the colour and width of the pen currently selected for this package.
        PenPanel.Pen currentPen = PenUtils.getCurrentPen(view.getContext().getPackageName());
        pennable.setStrokeColor(currentPen.getPenColor());
        pennable.setStrokeWidth(currentPen.getPenWidth());
        pennable.setSideKeyEnable(true);
        String bgSrc = mData.getPizhuBg().get(position).getBgSrc();
        String url = CommUtil.getServerUrl(bgSrc);
        // The server list is requested only after the background has loaded. On error the list is
        // never fetched, so the page stays read only with no overlays.
        Picasso.with(container.getContext()).load(Uri.parse(url)).placeholder(R.drawable.white).into(pennable, new Callback() {
            @Override
            public void onSuccess() {
                RequestService requestService = HttpUtil.getRequestService(true);
                final String bgid = mData.getPizhuBg().get(position).getBgId();
                Call<DocPzList> call = requestService.docwriteGetDocPzList(mData.getWorkId(), bgid, 0, CommUtil.getSessionKey(true));
                // Kept so destroyItem can cancel the request if the page is destroyed before the
                // request starts.
                mCalls.put(position, call);
                call.enqueue(new retrofit2.Callback<DocPzList>() {

                    @Override
                    public void onResponse(Call<DocPzList> call, Response<DocPzList> response) {
                        Log.e("响应55", String.valueOf(response.isSuccessful()));
                        if (response.isSuccessful()) {
                            // The response is used only while the view still has its editor and
                            // UI. Otherwise nothing is cached for this position, so updateView
                            // later does nothing for it.
                            if (pennable.getInkEditor() != null && pennable.getUI() != null) {
                                List<DocPzList.Data> list = response.body().getDataList();
                                Log.e("list是多少", String.valueOf(list.size()));
                                Log.e("list笔迹", String.valueOf(list.toString()));
                                // Caches the raw list so updateViewRaw and clearPz can rebuild the
                                // overlays without another request.
                                mHolders.put(position, list);
                                int index = 0;
                                List<ImageNode> otherUserPzs = new ArrayList<ImageNode>();
                                // A fresh list replaces any earlier one before insertion begins,
                                // so the nodes added below are exactly the ones savePz will strip.
                                mOtherUserPzs.put(position, otherUserPzs);
                                // The page's own strokes are loaded before the overlays are
                                // inserted.
                                loadPz(pennable, bgid);
                                for (DocPzList.Data pz : list) {
                                    // Only entries whose creator is in mCheckedUsers are drawn.
                                    // With an empty set, the page shows only its own strokes.
                                    if (mCheckedUsers.contains(pz.getCreater())) {
                                        // The axis string is split on commas, and its first two
                                        // parts become the image's x and y. For example, "120,45"
                                        // places the image at x 120, y 45. index gives each
                                        // inserted image the next slot: 0, 1, 2 and so on.
                                        String[] axis = pz.getAxisStr().split(",");
                                        byte[] content = Base64.decode(pz.getContent(), Base64.DEFAULT);
                                        Bitmap img = BitmapFactory.decodeByteArray(content, 0, content.length);
                                        ImageNode imgNode = DLPennableLayoutUtils.insertImage(pennable,
                                                index,
                                                Integer.parseInt(axis[0]),
                                                Integer.parseInt(axis[1]), img, false);
                                        otherUserPzs.add(imgNode);
                                        index += 1;
                                    }
                                }
                                // The page becomes editable only if mData is not read only. It
                                // also joins pennableViews, so a later editPen can unlock it.
                                pennable.setReadOnly(mData.isReadOnly(container.getContext()));
                                pennableViews.add(pennable);
                            }
                        }
                        // Reached on both the successful and unsuccessful response paths, so the
                        // indicator never stays up after a response arrives.
                        progressLayout.hideProgress();
                    }

                    @Override
                    public void onFailure(Call<DocPzList> call, Throwable t) {
                        progressLayout.hideProgress();
                    }
                });
            }

            @Override
            public void onError() {
                progressLayout.hideProgress();
            }
        });
        container.addView(view);
        // The first page built becomes the current page. mOnFirstPageListener must be set before
        // the pager creates its first page, because it is called here directly.
        if (mCurrentView == null) {
            mCurrentView = pennable;
            mOnFirstPageListener.onFirstPage(pennable);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The request is cancelled only if it has not started executing and has not already been
        // cancelled.
        Call<DocPzList> call = mCalls.get(position);
        if (call != null) {
            if (!call.isExecuted() && !call.isCanceled())
                call.cancel();
        }
        View view = (View) object;
        DLPennableView pennable = view.findViewById(R.id.DLTouchPennableView1);
        pennable.showPenIconOnTaskBar(false);
        // The page is saved before dispose because savePz reads the view's tag, data and modified
        // state.
        String bgId = mData.getPizhuBg().get(position).getBgId();
        savePz(pennable, bgId);
        mLiveViews.remove(position);
        pennable.dispose();
        container.removeView(view);
    }

    public void loadData(DocPzBgList.Data data, Set<String> checkedUsers) {
        // checkedUsers is stored as given. notifyDataSetChanged makes the ViewPager call
        // getItemPosition for each live page, which rebuilds the page's overlays with the new set.
        mData = data;
        mCheckedUsers = checkedUsers;
        notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Tracks the page the ViewPager currently shows. getCurrentView, upload and upload1 all
        // work on it.
        super.setPrimaryItem(container, position, object);
        View view = (View) object;
        if (view != null)
            mCurrentView = view.findViewById(R.id.DLTouchPennableView1);
        else
            mCurrentView = null;
    }

    @Override
    public int getItemPosition(Object object) {
        // Used as a refresh hook. It rebuilds the page and then returns the default
        // POSITION_UNCHANGED, so the ViewPager keeps the existing view instead of recreating it.
        DLPennableView pennable = ((View) object).findViewById(R.id.DLTouchPennableView1);
        updateViewRaw(pennable);
        return super.getItemPosition(object);
    }

    public void updateView(DLPennableView pennable) {
        int position = (Integer) pennable.getTag();
        // Pages whose server list has not arrived yet are left as they are.
        List<DocPzList.Data> list = mHolders.get(Integer.valueOf(position));
        if (list != null) {
            updateViewRaw(pennable);
        }
    }

    /**
     * Synthesizes a tap at (x, y) in the view's own coordinates by passing a down event and then
     * an up event straight to onTouchEvent. Both events are recycled afterwards.
     */
    public void performTouchEventClick(View v, float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = downTime;
        MotionEvent downEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up event is stamped 1000 ms after the down event, so the pair forms a one-second
        // press rather than an instant tap.
        eventTime = downTime + 1000;
        MotionEvent upEvent = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_UP, x, y, 0);
        v.onTouchEvent(downEvent);
        v.onTouchEvent(upEvent);
        downEvent.recycle();
        upEvent.recycle();
    }

    private void updateViewRaw(DLPennableView pennable) {
        // Does nothing until the page's server list has arrived. The view is disabled while it is
        // rebuilt.
        int position = (Integer) pennable.getTag();
        List<DocPzList.Data> list = mHolders.get(Integer.valueOf(position));
        if (list != null) {
            pennable.setEnabled(true);
            // The page's edits are saved, then it is cleared and rebuilt from the saved file plus
            // the cached server list. The new image nodes go to mOtherUserPzs, so a later savePz
            // strips them.
            savePz(pennable, mData.getPizhuBg().get(position).getBgId());
            // If the page was unmodified, savePz left its overlays in place. clear removes them so
            // they are not inserted a second time.
            pennable.clear();
            String bgId = mData.getPizhuBg().get(position).getBgId();
            loadPz(pennable, bgId);
            int index = 0;
            List<ImageNode> otherUserPzs = new ArrayList<ImageNode>();
            mOtherUserPzs.put(position, otherUserPzs);
            for (DocPzList.Data pz : list) {
                if (mCheckedUsers.contains(pz.getCreater())) {
                    String[] axis = pz.getAxisStr().split(",");
                    byte[] content = Base64.decode(pz.getContent(), Base64.DEFAULT);
                    Bitmap img = BitmapFactory.decodeByteArray(content, 0, content.length);
                    otherUserPzs.add(DLPennableLayoutUtils.insertImage(pennable,
                            index,
                            Integer.parseInt(axis[0]),
                            Integer.parseInt(axis[1]), img, false));
                    index += 1;
                }
            }
            // The view is re-enabled only when mData is not read only.
            pennable.setEnabled(!mData.isReadOnly(pennable.getContext()));
        }
    }

    /**
     * Wipes the page, including its own strokes, then re-inserts only the checked users' images
     * and deletes this background's pending PNGs, so an upload sends nothing for it. The data file
     * is rewritten only when a later savePz finds the view modified.
     */
    public void clearPz(DLPennableView pennable) {
        pennable.clear();
        int position = (Integer) pennable.getTag();
        List<DocPzList.Data> list = mHolders.get(Integer.valueOf(position));
        // Without a cached list only the clear happens: no overlays return and the upload files
        // stay.
        if (list != null) {
            int index = 0;
            List<ImageNode> otherUserPzs = new ArrayList<ImageNode>();
            mOtherUserPzs.put(position, otherUserPzs);
            for (DocPzList.Data pz : list) {
                if (mCheckedUsers.contains(pz.getCreater())) {
                    String[] axis = pz.getAxisStr().split(",");
                    byte[] content = Base64.decode(pz.getContent(), Base64.DEFAULT);
                    Bitmap img = BitmapFactory.decodeByteArray(content, 0, content.length);
                    otherUserPzs.add(DLPennableLayoutUtils.insertImage(pennable,
                            index,
                            Integer.parseInt(axis[0]),
                            Integer.parseInt(axis[1]), img, false));
                    index += 1;
                }
            }
            String bgId = mData.getPizhuBg().get(position).getBgId();
            File [] files = getUploadFiles(bgId);
            for (File file : files) {
                file.delete();
            }
        }
    }

    @Override
    public DLTouchPennableView getCurrentView() {
        return mCurrentView;
    }

    private void loadPz(DLPennableView pennable, String bgId) {
        // When no data file exists for the background, the page keeps whatever clear or the layout
        // left and isHasBiJi becomes false.
        if (exists(bgId)) {
            isHasBiJi = pennable.load(getDataFile(bgId).getAbsolutePath());
        } else {
            isHasBiJi = false;
        }
    }

    /**
     * 使笔记可以编辑
     */
    public void editPen() {
        // Clearing the flag in mData also affects pages whose list arrives later, because they
        // read it when deciding read-only state. pennableViews holds only pages whose list has
        // already arrived.
        mData.setReadOnly(false);
        if (pennableViews.size() > 0) {
            for (DLTouchPennableView dlTouchPennableView : pennableViews) {
                dlTouchPennableView.setReadOnly(false);
            }
        }
    }

    /**
     * Saves only pages that have an overlay list, meaning their server list arrived, and only if
     * the view reports changes. An unmodified page keeps its data file and PNG as they are.
     */
    public void savePz(DLPennableView pennable, String bgId) {
        int position = (Integer) pennable.getTag();
        List<ImageNode> otherUserPzs = mOtherUserPzs.get(position);
        if (otherUserPzs != null) {
            if (!existsDataPath()) {
                // Creates the data directory on first save so that pennable.save has a folder to
                // write into.
                getDataPath().mkdirs();
            }
            if (pennable.isDataModified()) {
                // The adapter-wide flag stays true once any page has been saved with changes,
                // until setDataModified resets it.
                isDataModified = true;
                // Overlays are removed first so other users' images never enter this page's file
                // or PNG. The page then lacks them until updateView rebuilds it, which is why the
                // upload methods call updateView right after savePz.
                removeOtherUserPzs(pennable, otherUserPzs);
                pennable.save(getDataFile(bgId).getAbsolutePath());
                saveUploadData(pennable, bgId);
            }
        }
    }

    /**
     * Unions the measured bounds of every stroke node, ignoring image nodes, and rounds outward to
     * whole pixels. For example, strokes spanning (10.2, 20.7) to (50.1, 60.3) give the rectangle
     * 10, 20, 51, 61, a 41 by 41 export named with left 10 and top 20. Old PNGs for this
     * background are deleted even when there are no strokes, so an erased page uploads nothing.
     */
    private void saveUploadData(DLPennableView pennable, String bgId) {
        RectF rect = new RectF();
        Object[] objs = pennable.getData();
        for (int i = 0; i < objs.length; i++) {
            if (objs[i] instanceof StrokesNode) {
                StrokesNode strokeNode = (StrokesNode) objs[i];
                RectF strokeBounds = pennable.getInkEditor().getInkRenderer().measure(strokeNode, true);
                rect.union(strokeBounds);
            }
        }
        Rect rc = new Rect();
        rect.roundOut(rc);
        File [] files = getUploadFiles(bgId);
        for (File file : files) {
            file.delete();
        }
        if (!rc.isEmpty()) {
                // The renderer's export transform is set from the screen density before the
                // rectangle is exported at its own pixel width and height.
                float scale = pennable.getContext().getResources().getDisplayMetrics().density;
                pennable.getInkEditor().getInkRenderer().setExportDrawTransform(scale);
                // upload file name: left_top_bgId
                File file = new File(getUploadPath(), rc.left + "_" + rc.top + "_" + bgId);
                if (!existsUploadPath()) {
                    getUploadPath().mkdirs();
                }
                try {
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    Bitmap bmp = pennable.export(rc, rc.width(), rc.height());
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                    bmp.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Counts finished temporary-save responses of the current batch, whether successful or not. It
     * is reset at the start of each batch.
     */
    private int mUploadedCount;

    /**
     * Set when any temporary save in the batch fails, and checked when the count reaches the batch
     * size.
     */
    private boolean mUploadFailure;

    /**
     * Creator ids whose images are overlaid on each page. It is replaced by loadData.
     */
    private Set<String> mCheckedUsers = new HashSet<String>();

    /**
     * Server lists per position, filled when each page's list arrives. updateViewRaw and clearPz
     * rebuild from these.
     */
    private SparseArray<List<DocPzList.Data>> mHolders = new SparseArray<List<DocPzList.Data>>();

    /**
     * The overlay nodes currently inserted into each page. Its presence for a position is what
     * lets savePz act.
     */
    private SparseArray<List<ImageNode>> mOtherUserPzs = new SparseArray<List<ImageNode>>();

    /**
     * The pending list request per position, kept for cancellation in destroyItem.
     */
    private SparseArray<Call<DocPzList>> mCalls = new SparseArray<Call<DocPzList>>();

    /**
     * Pages the ViewPager currently holds, added in instantiateItem and removed in destroyItem.
     */
    private SparseArray<DLTouchPennableView> mLiveViews = new SparseArray<DLTouchPennableView>();

    /**
     * Saves and rebuilds every held page except the current one, so all their PNGs are written
     * before the upload directory is listed.
     */
    private void saveOtherLivePages() {
        for (int i = 0; i < mLiveViews.size(); i++) {
            DLTouchPennableView live = mLiveViews.valueAt(i);
            if (live != mCurrentView) {
                savePz(live, mData.getPizhuBg().get(mLiveViews.keyAt(i)).getBgId());
                updateView(live);
            }
        }
    }

    private DLTouchPennableView mCurrentView;

    private DLScrawlPenView mPenView;

    private DocPzBgList.Data mData;

    /**
     * Sends each PNG in the upload directory as a temporary save, rebuilding the axis string and
     * background id from the file name. For example, 10_20_7 gives axis "10,20" and background 7.
     * The requests run in parallel with the save button disabled.
     */
    private void upload(final Button save, final DLLoadingDialog loading,
            final String workId, final String submitNo) {
        save.setEnabled(false);
        RequestService requestService = HttpUtil.getRequestService(true);
        File uploadPath = getUploadPath();
        File[] files = uploadPath.listFiles();
        if (files != null && files.length != 0) {
            final int length = files.length;
            mUploadFailure = false;
            mUploadedCount = 0;
            for (int len = files.length, i = 0; i < len; i++) {
                File file = files[i];
                String[] strs = file.getName().split("_");
                String axisStr = strs[0] + "," + strs[1];
                String bgId = strs[2];
                Call<SaveDocPizhuTmp> saveCall = requestService.docwriteSaveDocPizhuTmp(workId,
                        submitNo,
                        axisStr, getContent(file), bgId, 0, CommUtil.getSessionKey(true));
                saveCall.enqueue(new retrofit2.Callback<SaveDocPizhuTmp>() {

                    @Override
                    public void onResponse(Call<SaveDocPizhuTmp> call, Response<SaveDocPizhuTmp> response) {
                        if (response.isSuccessful()) {
                            mUploadedCount += 1;
                            // Finishing runs only from a successful response that brings the count
                            // to the file total. With three files and one failure, the last
                            // success sees the failure flag and reports failure instead of
                            // finishing.
                            if (mUploadedCount == length) {
                                if (mUploadFailure) {
                                    Activity activity = (Activity) save.getContext();
                                    Toast.makeText(save.getContext(), "数据保存失败", Toast.LENGTH_SHORT).show();
                                    save.setEnabled(true);
                                    loading.hideLoading();
                                } else {
                                    finishUpload(save, loading);
                                }
                            }
                        } else {
                            mUploadedCount += 1;
                            mUploadFailure = true;
                            Activity activity = (Activity) save.getContext();
                            Toast.makeText(save.getContext(), "数据保存失败", Toast.LENGTH_SHORT).show();
                            save.setEnabled(true);
                            loading.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(Call<SaveDocPizhuTmp> call, Throwable t) {
                        mUploadedCount += 1;
                        mUploadFailure = true;
                        Activity activity = (Activity) save.getContext();
                        Toast.makeText(save.getContext(), "数据保存失败", Toast.LENGTH_SHORT).show();
                        save.setEnabled(true);
                        loading.hideLoading();
                    }
                });
            }
        }
    }

    /**
     * 上传保存
     */
    private void upload2(final Button save, final DLLoadingDialog loading,
                         final String workId, final String submitNo, final int submitType) {
        // Uses the same batch scheme as the four-argument upload, but a fully successful batch
        // continues to upload3 and carries the submit type through.
        save.setEnabled(false);
        RequestService requestService = HttpUtil.getRequestService(true);
        File uploadPath = getUploadPath();
        File[] files = uploadPath.listFiles();
        if (files != null && files.length != 0) {
            final int length = files.length;
            mUploadFailure = false;
            mUploadedCount = 0;
            for (int len = files.length, i = 0; i < len; i++) {
                File file = files[i];
                String[] strs = file.getName().split("_");
                String axisStr = strs[0] + "," + strs[1];
                String bgId = strs[2];
                Call<SaveDocPizhuTmp> saveCall = requestService.docwriteSaveDocPizhuTmp(workId,
                        submitNo,
                        axisStr, getContent(file), bgId, 0, CommUtil.getSessionKey(true));
                saveCall.enqueue(new retrofit2.Callback<SaveDocPizhuTmp>() {

                    @Override
                    public void onResponse(Call<SaveDocPizhuTmp> call, Response<SaveDocPizhuTmp> response) {
                        if (response.isSuccessful()) {
                            mUploadedCount += 1;
                            if (mUploadedCount == length) {
                                if (mUploadFailure) {
                                    Toast.makeText(save.getContext(), "数据保存失败", Toast.LENGTH_SHORT).show();
                                    save.setEnabled(true);
                                    loading.hideLoading();
                                } else {
                                    upload3(save, loading, submitType);
                                }
                            }
                        } else {
                            mUploadedCount += 1;
                            mUploadFailure = true;
                            Toast.makeText(save.getContext(), "数据保存失败", Toast.LENGTH_SHORT).show();
                            save.setEnabled(true);
                            loading.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(Call<SaveDocPizhuTmp> call, Throwable t) {
                        mUploadedCount += 1;
                        mUploadFailure = true;
                        Activity activity = (Activity) save.getContext();
                        Toast.makeText(save.getContext(), "数据保存失败", Toast.LENGTH_SHORT).show();
                        save.setEnabled(true);
                        loading.hideLoading();
                    }
                });
            }
        }
    }



    /**
     * Entry point for saving. It flushes the current page (saving and rebuilding, since savePz
     * strips overlays) and every other held page, then lists the upload directory. mCurrentView
     * must be set.
     */
    public void upload(final Button save, final DLLoadingDialog loading) {
        int bgIndex = (Integer) mCurrentView.getTag();
        savePz(mCurrentView, mData.getPizhuBg().get(bgIndex).getBgId());
        updateView(mCurrentView);
        saveOtherLivePages();
        File uploadPath = getUploadPath();
        final File[] files = uploadPath.listFiles();
        if (files != null && files.length != 0) {
            // With files present, the loading dialog is shown and the begin request must succeed
            // before any file is sent.
            loading.setLoading_title("正在保存数据，请耐心等候");
            loading.showLoading();
            final String workId = mData.getWorkId();
            final String submitNo = mData.getSubmitNo();
            RequestService requestService = HttpUtil.getRequestService(true);
            Call<BeginSaveDocPizhu> beginCall = requestService.docwriteBeginSaveDocPizhu(workId,
                    submitNo,
                    CommUtil.getSessionKey(true));
            beginCall.enqueue(new retrofit2.Callback<BeginSaveDocPizhu>() {

                @Override
                public void onResponse(Call<BeginSaveDocPizhu> call, Response<BeginSaveDocPizhu> response) {
                    if (response.isSuccessful()) {
                        upload(save, loading, workId, submitNo);
                    } else {
                        Activity activity = (Activity) save.getContext();
                        Toast.makeText(save.getContext(), "数据保存失败", Toast.LENGTH_SHORT).show();
                        save.setEnabled(true);
                        loading.hideLoading();
                    }
                }

                @Override
                public void onFailure(Call<BeginSaveDocPizhu> call, Throwable t) {
                    Activity activity = (Activity) save.getContext();
                    Toast.makeText(save.getContext(), "数据保存失败", Toast.LENGTH_SHORT).show();
                    save.setEnabled(true);
                    loading.hideLoading();
                }
            });
        } else {
            // With nothing to upload, the activity finishes at once with RESULT_OK and an empty
            // submitNo.
            Activity activity = (Activity) mCurrentView.getContext();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("submitNo", "");
            intent.putExtras(bundle);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Follows the same flow as upload, but success goes through upload2 to upload3. With no files
     * it only shows a toast and keeps the activity open.
     */
    public void upload1(final Button save, final DLLoadingDialog loading, int submitType) {
        int bgIndex = (Integer) mCurrentView.getTag();
        savePz(mCurrentView, mData.getPizhuBg().get(bgIndex).getBgId());
        updateView(mCurrentView);
        saveOtherLivePages();
        File uploadPath = getUploadPath();
        final File[] files = uploadPath.listFiles();
        if (files != null && files.length != 0) {
            loading.setLoading_title("正在保存数据，请耐心等候");
            loading.showLoading();
            final String workId = mData.getWorkId();
            final String submitNo = mData.getSubmitNo();
            RequestService requestService = HttpUtil.getRequestService(true);
            Call<BeginSaveDocPizhu> beginCall = requestService.docwriteBeginSaveDocPizhu(workId, submitNo, CommUtil.getSessionKey(true));
            beginCall.enqueue(new retrofit2.Callback<BeginSaveDocPizhu>() {

                @Override
                public void onResponse(Call<BeginSaveDocPizhu> call, Response<BeginSaveDocPizhu> response) {
                    if (response.isSuccessful()) {
                        upload2(save, loading, workId, submitNo, submitType);
                    } else {
                        Activity activity = (Activity) save.getContext();
                        Toast.makeText(save.getContext(), "数据保存失败", Toast.LENGTH_SHORT).show();
                        save.setEnabled(true);
                        loading.hideLoading();
                    }
                }

                @Override
                public void onFailure(Call<BeginSaveDocPizhu> call, Throwable t) {
                    Activity activity = (Activity) save.getContext();
                    Toast.makeText(save.getContext(), "数据保存失败", Toast.LENGTH_SHORT).show();
                    save.setEnabled(true);
                    loading.hideLoading();
                }
            });
        } else {
            Toast.makeText(mCurrentView.getContext(), "请填写笔迹", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the final save request. On success it returns submitNo and the modified flag to the
     * calling activity and finishes it. mCurrentView's context must be an Activity.
     */
    private void finishUpload(final Button save, final DLLoadingDialog loading) {
        final String workId = mData.getWorkId();
        final String submitNo = mData.getSubmitNo();
        RequestService requestService = HttpUtil.getRequestService(true);
        Call<SavePiZhu> saveCall = requestService.docwriteSavePiZhu(workId, submitNo, CommUtil.getSessionKey(true));
        saveCall.enqueue(new retrofit2.Callback<SavePiZhu>() {

            @Override
            public void onResponse(Call<SavePiZhu> call, Response<SavePiZhu> response) {
                if (response.isSuccessful()) {
                    Activity activity = (Activity) mCurrentView.getContext();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("submitNo", submitNo);
                    // isDataModified() is read after every page was saved by the upload flow, so
                    // it includes those saves.
                    bundle.putBoolean("isDataModified", isDataModified());
                    intent.putExtras(bundle);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    Activity activity = (Activity) save.getContext();
                    Toast.makeText(save.getContext(), "数据保存失败", Toast.LENGTH_SHORT).show();
                    save.setEnabled(true);
                    loading.hideLoading();
                }
            }

            @Override
            public void onFailure(Call<SavePiZhu> call, Throwable t) {
                Activity activity = (Activity) save.getContext();
                Toast.makeText(save.getContext(), "数据保存失败", Toast.LENGTH_SHORT).show();
                save.setEnabled(true);
                loading.hideLoading();
            }
        });
    }

    /**
     * 正式提交
     */
    private void upload3(final Button save, final DLLoadingDialog loading, int submitType) {
        // Works like finishUpload, but also needs a non-empty submitNo from mData before
        // finishing. The submittype extra is added only when the feature flag is on.
        final String workId = mData.getWorkId();
        final String submitNo = mData.getSubmitNo();
        RequestService requestService = HttpUtil.getRequestService(true);
        Call<SavePiZhu> saveCall = requestService.docwriteSavePiZhu(workId, submitNo, CommUtil.getSessionKey(true));
        saveCall.enqueue(new retrofit2.Callback<SavePiZhu>() {

            @Override
            public void onResponse(Call<SavePiZhu> call, Response<SavePiZhu> response) {
                if (response.isSuccessful()) {
                    if (!TextUtils.isEmpty(submitNo)) {
                        Activity activity = (Activity) mCurrentView.getContext();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("submitNo", submitNo);
                        bundle.putBoolean("isDataModified", isDataModified());
                        if (isSupportSubmittype)
                            bundle.putInt("submittype", submitType);
                        intent.putExtras(bundle);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        Toast.makeText(save.getContext(), "数据上传失败", Toast.LENGTH_SHORT).show();
                        save.setEnabled(true);
                        loading.hideLoading();
                    }
                } else {
                    Activity activity = (Activity) save.getContext();
                    Toast.makeText(save.getContext(), "数据保存失败", Toast.LENGTH_SHORT).show();
                    save.setEnabled(true);
                    loading.hideLoading();
                }
            }

            @Override
            public void onFailure(Call<SavePiZhu> call, Throwable t) {
                Activity activity = (Activity) save.getContext();
                Toast.makeText(save.getContext(), "数据保存失败", Toast.LENGTH_SHORT).show();
                save.setEnabled(true);
                loading.hideLoading();
            }
        });
    }

    /**
     * Deletes only the direct children of path. Nothing happens when path is missing, empty or not
     * a directory, because listFiles then returns null or an empty array.
     */
    public void deleteFiles(File path) {
        File[] files = path.listFiles();
        if (files != null && files.length != 0) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Reads the whole file with Okio and returns it as standard Base64. On a read error it prints
     * the trace and returns null, which the caller passes on as the content.
     */
    private String getContent(File file) {
        try {
            BufferedSource source = Okio.buffer(
                    Okio.source(file));
            ByteString content = source.readByteString();
            source.close();
            return content.base64();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean existsDataPath() {
        File path = getDataPath();
        return path.exists();
    }

    private boolean existsUploadPath() {
        File path = getUploadPath();
        return path.exists();
    }

    private boolean exists(String bgId) {
        return getDataFile(bgId).exists();
    }

    /**
     * Public and static because it needs no adapter state. Each call builds a new File from
     * CommUtil.getAppDir().
     */
    public static File getDataPath() {
        return new File(CommUtil.getAppDir() + DATA_PATH);
    }

    public static File getUploadPath() {
        return new File(CommUtil.getAppDir() + UPLOAD_PATH);
    }

    /**
     * One file per background. For example, id 7 gives doc_write_data_7 inside the data directory.
     */
    private File getDataFile(String bgId) {
        File dataPath = getDataPath();
        return new File(dataPath, DATA_PREFIX + bgId);
    }

    /**
     * Returns the first upload file whose third underscore-separated part equals bgIndex written
     * in decimal, or null if none matches.
     */
    private File getUploadFile(int bgIndex) {
        File[] files = getUploadPath().listFiles();
        if (files != null && files.length != 0) {
            for (File file : files) {
                String[] strs = file.getName().split("_");
                if (TextUtils.equals(strs[2], bgIndex + "")) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * Never returns null: the result is empty when nothing matches or the directory is missing.
     * Each file name must have at least three underscore-separated parts, as saveUploadData writes
     * them.
     */
    private File [] getUploadFiles(String bgId) {
        List<File> files = new ArrayList<File>();
        File [] filesTemp = getUploadPath().listFiles();
        if (filesTemp != null && filesTemp.length != 0) {
            for (File file : filesTemp) {
                String[] strs = file.getName().split("_");
                if (TextUtils.equals(strs[2], bgId + "")) {
                    files.add(file);
                }
            }
            return files.toArray(new File [files.size()]);
        }
        return files.toArray(new File [files.size()]);
    }

    /**
     * Removes each overlay from the view and recycles its bitmap, then empties the list so no node
     * is handled twice. Fresh bitmaps are decoded from mHolders whenever the page is rebuilt.
     */
    private void removeOtherUserPzs(DLPennableView pennable, List<ImageNode> otherUserPzs) {
        for (ImageNode image : otherUserPzs) {
            DLPennableLayoutUtils.removeGraphicNode(pennable, image, false);
            Bitmap bmp = image.getBitmap();
            bmp.recycle();
        }
        otherUserPzs.clear();
    }

    private OnFirstPageListener mOnFirstPageListener;

    /**
     * Pages whose server list has arrived, in arrival order. editPen walks this list, and entries
     * are only ever added.
     */
    private LinkedList<DLTouchPennableView> pennableViews = new LinkedList<>();

    public void setOnFirstPageListener(OnFirstPageListener listener) {
        mOnFirstPageListener = listener;
    }

    public void onFirstPage(DLTouchPennableView view) {
        // Forwards to the listener, which must already be set.
        mOnFirstPageListener.onFirstPage(view);
    }

    public void show(Context context) {
        // Only broadcasts an action with no extras. Any reaction is left to its receivers.
        context.sendBroadcast(new Intent("com.elnovex.PENPANELCLICK"));
    }

    public void showPenIconOnTaskBar(boolean show) {
        // Does nothing when no page is current.
        if (getCurrentView() != null) {
            getCurrentView().showPenIconOnTaskBar(show);
        }
    }

    /**
     * True once any page has been saved with changes, or when the current page reports unsaved
     * changes. Unsaved changes on other held pages are not checked.
     */
    public boolean isDataModified() {
        if (isDataModified) {
            return true;
        }
        if (mCurrentView != null && mCurrentView.isDataModeifed()) {
            return true;
        }
        return false;
    }

    public void setDataModified(boolean dataModified) {
        // Resets or forces the adapter-wide flag without touching the views' own modified state.
        isDataModified = dataModified;
    }

    /**
     * Set by savePz and setDataModified, and read by isDataModified.
     */
    private boolean isDataModified;
}
