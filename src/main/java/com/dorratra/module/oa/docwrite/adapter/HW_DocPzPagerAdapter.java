/*
 * Shows a document's pages in a ViewPager, one pen-writable page per pager position. Each page
 * first loads its background image with Picasso, then fetches that page's server annotation images
 * and draws them on top of the locally saved ink file. Per-position maps hold the server data, the
 * image nodes inserted from it, and the pending request. When a page is destroyed, or an upload
 * starts, savePz strips the inserted images, saves the remaining ink to a per-page data file, and
 * exports the strokes' bounding area to a PNG in the upload folder. upload then sends every
 * pending PNG and, once all have succeeded, calls finishUpload, which closes the hosting activity.
 * setOnFirstPageListener must be called before the pager builds its first page, because the
 * listener is called without a null check.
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
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.dorratra.androidfwk.widgets.DLLoadingDialog;
import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.HW_DocPzBgList;
import com.dorratra.module.oa.http.beens.HW_DocPzList;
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Response;

public class HW_DocPzPagerAdapter extends PagerAdapter implements DLTouchPennableViewAdapter {
    private static final String DATA_PATH = "/hw_doc_write/data/";//手写批注批注缓存文件夹名称
    private static final String UPLOAD_PATH = "/hw_doc_write/upload/";//手写批注上传缓存文件夹名称
    private static final String DATA_PREFIX = "doc_write_data_";//手写批注批注缓存文件名称前缀
    private HW_DocPzBgList.Data mData;//手写批注页面数据
    /**
     * Keyed by pager position. An entry appears only after the page's server request succeeds, and
     * updateView and clearPz return early until then.
     */
    private SparseArray<List<HW_DocPzList.Data>> mHolders = new SparseArray<>();//缓存某页手写数据，用于批注后更新页面
    /**
     * A present list, even an empty one, marks the page as loaded, so savePz may write files. A
     * missing list makes savePz return without touching disk.
     */
    private SparseArray<List<ImageNode>> mOtherUserPzs = new SparseArray<>();//缓存某页批注数据，保存批注时剔除其他用户批注数据
    private DLTouchPennableView mCurrentView;//当前页面
    /**
     * Keyed by position and overwritten each time that page's background finishes loading.
     * destroyItem cancels the stored call if it is still pending.
     */
    private SparseArray<Call<HW_DocPzList>> mCalls = new SparseArray<>();//缓存网络请求队列
    private OnFirstPageListener mOnFirstPageListener;
    /**
     * Shared by every callback of one upload batch and reset to zero when upload starts.
     */
    private int mUploadedCount = 0;//已上传批注数据计数器
    private boolean mUploadFailure = false;//上传是否出现错误
    /**
     * Sent as the creator argument of each page's annotation request.
     */
    private String mCreater;

    public HW_DocPzPagerAdapter(String creater) {
        mCreater = creater;
    }

    @Override
    public int getCount() {
        // Stays 0 until loadData supplies data with a background list.
        if (mData != null && mData.getPizhuBg() != null) {
            return mData.getPizhuBg().size();
        }
        return 0;
    }

    @Override
    public View instantiateItem(final ViewGroup container, final int position) {
        final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.doc_pz_item, container, false);
        final DLTouchPennableView pennable = (DLTouchPennableView) view.findViewById(R.id.DLTouchPennableView1);
        final ProgressLinearLayout progress = (ProgressLinearLayout) view.findViewById(R.id.ProgressLinearLayout1);
        // The spinner stays until the background fails or the annotation request finishes or
        // fails. Every branch below hides it.
        progress.showProgress();
        // The page starts read-only so nothing can be written before the local ink and server
        // images are in place. The data's own read-only state is applied once loading is done.
        pennable.setReadOnly(true);
        // The position stored here is read back as an int by updateView, clearPz, savePz and
        // upload to find this page's entries.
        pennable.setTag(position);
        pennable.setCacheEnable(true);
        pennable.showPenIconOnTaskBar(true);

        // Stroke colour and width come from the pen currently selected for this app's package.
        PenPanel.Pen pen = PenUtils.getCurrentPen(view.getContext().getPackageName());
        pennable.setStrokeColor(pen.getPenColor());
        pennable.setStrokeWidth(pen.getPenWidth());

        pennable.setSideKeyEnable(true);
        String url = CommUtil.getServerUrl(mData.getPizhuBg().get(position).getBgSrc());
        Picasso.with(container.getContext()).load(Uri.parse(url)).placeholder(R.drawable.white).into(pennable, new Callback() {
            @Override
            public void onSuccess() {//页面背景加载完成后再获取该页对应的手写数据并加载
                RequestService request = HttpUtil.getRequestService(true);
                final String bgid = mData.getPizhuBg().get(position).getBgId();
                // The request runs only after the background is drawn, so the overlaid images land
                // on a sized page.
                Call<HW_DocPzList> call = request.eAjaxPtype2(bgid, mCreater, CommUtil.getSessionKey(true));
                // Stored so destroyItem can cancel the request if the page is scrolled away before
                // it answers.
                mCalls.put(position, call);
                call.enqueue(new retrofit2.Callback<HW_DocPzList>() {
                    @Override
                    public void onResponse(Call<HW_DocPzList> call, Response<HW_DocPzList> response) {
                        if (response.isSuccessful()) {
                            // Skips drawing if the view's editor or UI is already gone, for
                            // example after dispose. The spinner is still hidden below.
                            if (pennable.getInkEditor() != null && pennable.getUI() != null) {
                                List<HW_DocPzList.Data> dataList = response.body().getDataList();
                                mHolders.put(position, dataList);
                                List<ImageNode> otherUserPzs = new ArrayList<>();
                                mOtherUserPzs.put(position, otherUserPzs);
                                // The local ink file loads first. The server images are then
                                // inserted with order 0, 1, 2 and so on, in the order of the list.
                                loadPz(pennable, bgid);
                                int order = 0;
                                for (HW_DocPzList.Data data : dataList) {
                                    // axisStr holds "x,y". For example, "120,340" inserts the
                                    // decoded bitmap with its corner at x 120, y 340.
                                    String[] axisStr = data.getAxisStr().split(",");
                                    byte[] imageData = Base64.decode(data.getContent(), Base64.DEFAULT);
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                                    ImageNode imageNode = DLPennableLayoutUtils.insertImage(pennable, order, Integer.parseInt(axisStr[0]), Integer.parseInt(axisStr[1]), bitmap, false);
                                    // Kept so savePz can remove these images before saving, which
                                    // keeps only this user's ink in the local file.
                                    otherUserPzs.add(imageNode);
                                    order++;
                                }
                                pennable.setReadOnly(mData.isReadOnly(container.getContext()));
                            }
                            progress.hideProgress();
                        } else {
                            progress.hideProgress();
                        }
                    }

                    @Override
                    public void onFailure(Call<HW_DocPzList> call, Throwable t) {
                        progress.hideProgress();
                    }
                });
            }

            @Override
            public void onError() {
                progress.hideProgress();
            }
        });
        container.addView(view);
        // The first page built becomes the current view and is reported once to the listener.
        // After that, setPrimaryItem keeps mCurrentView in step with the pager.
        if (mCurrentView == null) {
            mCurrentView = pennable;
            mOnFirstPageListener.onFirstPage(mCurrentView);
        }
        return view;
    }

    private void zoom(final DLTouchPennableView pennable) {
        // Polls every 100 ms until the view knows its image width, then fits the image to the view
        // width.
        pennable.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pennable.getImageWidth() == 0) {
                    zoom(pennable);
                } else {
                    // For example, a view 1080 px wide showing an image 1440 px wide gives a rate
                    // of 0.75, a minimum zoom of 0.75, a maximum of 1.5, and an initial zoom of
                    // 0.75 at the origin.
                    float rate = pennable.getWidth() * 1.0f / pennable.getImageWidth();
                    pennable.setMinZoom(rate);
                    pennable.setMaxZoom(rate * 2);
                    // If the view capped the maximum below the rate, it is raised to the rate so
                    // the fitted zoom stays allowed.
                    if (pennable.getMaxZoom() < rate) {
                        pennable.setMaxZoom(rate);
                    }
                    pennable.setZoom(rate, 0, 0);
                }
            }
        }, 100);
    }

    @Override
    public void destroyItem(final ViewGroup container, int position, Object object) {
        Call<HW_DocPzList> call = mCalls.get(position);//取消未完成的网络请求
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        View view = (View) object;
        DLPennableView pennable = (DLPennableView) view.findViewById(R.id.DLTouchPennableView1);
        // The pen icon is hidden before the page goes away. savePz must run before dispose,
        // because it reads and exports the view's live ink.
        pennable.showPenIconOnTaskBar(false);
        savePz(pennable, mData.getPizhuBg().get(position).getBgId());
        pennable.dispose();
        container.removeView(view);
    }

    public void loadData(HW_DocPzBgList.Data data) {
        // notifyDataSetChanged makes the pager call getItemPosition for every live page, which
        // reloads each one from the cached server data.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        View view = (View) object;
        // A null object clears the current view, so upload and showPenIconOnTaskBar would then
        // find no page.
        if (view == null) {
            mCurrentView = null;
        } else {
            mCurrentView = (DLTouchPennableView) view.findViewById(R.id.DLTouchPennableView1);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        DLPennableView pennable = (DLPennableView) view.findViewById(R.id.DLTouchPennableView1);
        // Reloading here is a side effect of notifyDataSetChanged. The inherited result,
        // POSITION_UNCHANGED, keeps the existing views in place.
        updateViewRaw(pennable);
        return super.getItemPosition(object);
    }

    public void updateView(DLPennableView pennable) {
        // Public entry that does nothing until the page's server data is cached. upload uses it to
        // redraw the server images that savePz removed.
        final int position = (int) pennable.getTag();
        List<HW_DocPzList.Data> dataList = mHolders.get(position);
        if (dataList == null) return;
        updateViewRaw(pennable);
    }

    private void updateViewRaw(DLPennableView pennable) {
        final int position = (int) pennable.getTag();
        List<HW_DocPzList.Data> dataList = mHolders.get(position);
        if (dataList == null) return;
        // The view is enabled during the rebuild, then left enabled only when the data is not
        // read-only.
        pennable.setEnabled(true);
        // Clearing and reloading rebuilds the page as local file plus server images. As on the
        // first load, these images are added to mOtherUserPzs.
        pennable.clear();
        loadPz(pennable, mData.getPizhuBg().get(position).getBgId());
        int order = 0;
        List<ImageNode> otherUserPzs = new ArrayList<>();
        mOtherUserPzs.put(position, otherUserPzs);
        for (HW_DocPzList.Data data : dataList) {
            String[] axisStr = data.getAxisStr().split(",");
            byte[] imageData = Base64.decode(data.getContent(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            otherUserPzs.add(DLPennableLayoutUtils.insertImage(pennable, order, Integer.parseInt(axisStr[0]), Integer.parseInt(axisStr[1]), bitmap, false));
            order++;
        }
        pennable.setEnabled(!mData.isReadOnly(pennable.getContext()));
    }

    /**
     * 清除手写数据，并删除当前页面的上传批注文件
     */
    public void clearPz(DLPennableView pennable) {
        final int position = (int) pennable.getTag();
        List<HW_DocPzList.Data> dataList = mHolders.get(position);
        if (dataList == null) return;
        // Clearing without reloading the local file drops this user's ink from the view, while the
        // server images are inserted again. The local data file is left as is until the next
        // savePz.
        pennable.clear();
        int order = 0;
        List<ImageNode> otherUserPzs = new ArrayList<>();
        mOtherUserPzs.put(position, otherUserPzs);
        for (HW_DocPzList.Data data : dataList) {
            String[] axisStr = data.getAxisStr().split(",");
            byte[] imageData = Base64.decode(data.getContent(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            otherUserPzs.add(DLPennableLayoutUtils.insertImage(pennable, order, Integer.parseInt(axisStr[0]), Integer.parseInt(axisStr[1]), bitmap, false));
            order++;
        }

        //仅删除当前页面的上传缓存文件
        File[] files = getUploadFiles(mData.getPizhuBg().get(position).getBgId());
        for (File file : files) {
            file.delete();
        }
    }

    @Override
    public DLTouchPennableView getCurrentView() {
        return mCurrentView;
    }

    /**
     * 加载某页手写数据
     */
    private void loadPz(DLPennableView pennable, String bgId) {
        // A page with no saved file loads nothing and shows only the server images.
        if (exists(bgId)) {
            pennable.load(getDataFile(bgId).getAbsolutePath());
        }
    }

    /**
     * 保存某页手写数据
     */
    public void savePz(DLPennableView pennable, String bgId) {
        final int position = (int) pennable.getTag();
        List<ImageNode> otherUserPzs = mOtherUserPzs.get(position);
        // Guards against overwriting the local file with a page whose server images were never
        // inserted or tracked.
        if (otherUserPzs == null) return;//如果手写数据尚未获取，不应该修改本地数据
        if (!existsDataPath()) {
            getDataPath().mkdirs();
        }
        // Server images are removed first so the saved file and the exported PNG hold only this
        // user's ink. The view no longer shows them afterwards, which is why upload calls
        // updateView next.
        if (pennable.isDataModified()) {//判断本地数据是否修改过，若修改过才保存到本地
            removeOtherUserPzs(pennable, otherUserPzs);
            pennable.save(getDataFile(bgId).getAbsolutePath());
            saveUploadData(pennable, bgId);
        }
    }

    /**
     * 清除其他用户批注数据，只保存当前用户批注
     */
    private void removeOtherUserPzs(DLPennableView pennable, List<ImageNode> imageNodes) {
        for (ImageNode node : imageNodes) {
            // Bitmaps are recycled, so these nodes cannot be inserted again. The list is emptied
            // but stays in the map, so later saves of this page still pass the null check.
            DLPennableLayoutUtils.removeGraphicNode(pennable, node, false);
            node.getBitmap().recycle();
        }
        imageNodes.clear();
    }

    /**
     * 将当前页手写笔迹所在区域导出为待上传的图片文件
     */
    private void saveUploadData(DLPennableView pennable, String bgId) {
        // Only StrokesNode children are measured. Any image nodes left on the page do not widen
        // the exported area.
        RectF bounds = new RectF();
        Object[] childArray = pennable.getData();
        for (int i = 0; i < childArray.length; i++) {
            Object child = childArray[i];
            if (child instanceof StrokesNode) {
                StrokesNode node = (StrokesNode) child;
                RectF rect = pennable.getInkEditor().getInkRenderer().measure(node, true);
                bounds.union(rect);
            }
        }
        Rect clipBounds = new Rect();
        // roundOut widens the float box to whole pixels. For example, a left of 10.2 and a right
        // of 50.7 become 10 and 51.
        bounds.roundOut(clipBounds);
        File[] files = getUploadFiles(bgId);
        // Old files for this page are deleted even when no strokes remain, so a page that was
        // emptied has nothing left to upload.
        for (File file : files) {//保存前先清空历史数据
            file.delete();
        }
        if (!clipBounds.isEmpty()) {
            // The export transform is set to the screen density before the strokes are drawn into
            // the bitmap.
            float exportScale = pennable.getContext().getResources().getDisplayMetrics().density;
            pennable.getInkEditor().getInkRenderer().setExportDrawTransform(exportScale);
            // The name is left_top_bgId, for example "35_120_p7". upload splits it on "_" to
            // rebuild the axis "35,120" and the page id "p7".
            File file = new File(getUploadPath(), clipBounds.left + "_" + clipBounds.top + "_" + bgId);
            if (!existsUploadPath()) {
                getUploadPath().mkdirs();
            }
            try {
                file.createNewFile();
                FileOutputStream stream = new FileOutputStream(file);
                // The bitmap has the same size as the clip area. The PNG quality argument does not
                // change the lossless output.
                Bitmap bitmap = pennable.export(clipBounds, clipBounds.width(), clipBounds.height());
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.close();
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void upload(final Button saveButton, final DLLoadingDialog loading, final String docId, final String userName, final String subIntext) {
        // Only the current page is saved here. Other pages were saved when the pager destroyed
        // them.
        final int position = (int) mCurrentView.getTag();
        savePz(mCurrentView, mData.getPizhuBg().get(position).getBgId());//没有修改不保存
        updateView(mCurrentView);
        // Lists every page's pending images, not only the current page's. An empty or missing
        // folder makes the method return without showing the loading dialog.
        File[] files = getUploadPath().listFiles();
        if (files != null && files.length != 0) {
            loading.setLoading_title("正在保存数据，请耐心等候");
            loading.showLoading();
            saveButton.setEnabled(false);
            // The batch finishes when the callback count reaches length. For example, with 3 files
            // that all succeed, the third successful response calls finishUpload. Retrofit
            // delivers these callbacks on the main thread, so the shared counter is only updated
            // there.
            final int length = files.length;
            mUploadedCount = 0;
            mUploadFailure = false;
            for (File file : files) {
                String[] split = file.getName().split("_");
                String paramAxis = split[0] + "," + split[1];
                String bgId = split[2];
                // The whole file is sent as base64 text. It is null if the file could not be read.
                String content = getContent(file);

                RequestService requestService = HttpUtil.getRequestService(true);
                Call<SaveDocPizhuTmp> call = requestService.eAjaxPtype3(docId, userName, subIntext, paramAxis, content, bgId, CommUtil.getSessionKey(true));
                call.enqueue(new retrofit2.Callback<SaveDocPizhuTmp>() {
                    @Override
                    public void onResponse(Call<SaveDocPizhuTmp> call, Response<SaveDocPizhuTmp> response) {
                        response.toString();
                        if (response.isSuccessful()) {
                            // The final toast or finishUpload runs only in the callback that
                            // brings the count up to length, after every earlier response has been
                            // counted.
                            mUploadedCount++;
                            if (mUploadedCount == length) {
                                if (mUploadFailure) {
                                    Toast.makeText(saveButton.getContext(), "数据保存失败", Toast.LENGTH_SHORT).show();
                                    saveButton.setEnabled(true);
                                    loading.hideLoading();
                                } else {
                                    finishUpload(saveButton, loading, subIntext);
                                }
                            }
                        } else {
                            mUploadedCount++;
                            // A failed part shows its message and re-enables the button at once.
                            // The flag then stops finishUpload when the last response arrives.
                            mUploadFailure = true;
                            Toast.makeText(saveButton.getContext(), "数据保存失败", Toast.LENGTH_SHORT).show();
                            saveButton.setEnabled(true);
                            loading.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(Call<SaveDocPizhuTmp> call, Throwable t) {
                        mUploadedCount++;
                        mUploadFailure = true;
                        Toast.makeText(saveButton.getContext(), "数据保存失败", Toast.LENGTH_SHORT).show();
                        saveButton.setEnabled(true);
                        loading.hideLoading();
                    }
                });
            }
        }
    }

    private void finishUpload(final Button button, final DLLoadingDialog loading, String subIntext) {
        RequestService requestService = HttpUtil.getRequestService(true);
        // A second request, sent only after every part has uploaded, that completes the save for
        // subIntext.
        Call<SavePiZhu> call = requestService.eAjaxPtype4(subIntext, CommUtil.getSessionKey(true));
        call.enqueue(new retrofit2.Callback<SavePiZhu>() {
            @Override
            public void onResponse(Call<SavePiZhu> call, Response<SavePiZhu> response) {
                // Success closes the activity that holds the current page. The upload files are
                // left in their folder.
                if (response.isSuccessful()) {
                    ((Activity) mCurrentView.getContext()).finish();
                } else {
                    final Activity activity = (Activity) button.getContext();
                    Toast.makeText(button.getContext(), "数据保存失败", Toast.LENGTH_SHORT).show();
                    button.setEnabled(true);
                    loading.hideLoading();

                }
            }

            @Override
            public void onFailure(Call<SavePiZhu> call, Throwable t) {
                // Failure gives the button and dialog back to the user so the save can be tried
                // again.
                final Activity activity = (Activity) button.getContext();
                Toast.makeText(button.getContext(), "数据保存失败", Toast.LENGTH_SHORT).show();
                button.setEnabled(true);
                loading.hideLoading();
            }
        });
    }

    public void deleteFiles(File path) {
        // Deletes only the folder's direct files. listFiles gives null when the path is missing or
        // is not a folder.
        File[] files = path.listFiles();
        if (files == null || files.length == 0) return;
        for (File file : files) {
            file.delete();
        }
    }

    private String getContent(File file) {
        try {
            // Reads the whole file into memory and encodes it as standard base64 through Okio's
            // ByteString.
            BufferedSource bs = Okio.buffer(Okio.source(file));
            ByteString bytes = bs.readByteString();
            bs.close();
            return bytes.base64();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断批注缓存路径是否存在
     */
    private boolean existsDataPath() {
        return getDataPath().exists();
    }

    private boolean existsUploadPath() {
        return getUploadPath().exists();
    }

    private boolean exists(String bgId) {
        return getDataFile(bgId).exists();
    }

    /**
     * 获取批注缓存目录
     */
    public static File getDataPath() {
        // Static and rebuilt from the app folder on each call, so code outside the adapter can
        // find the same folder.
        return new File(CommUtil.getAppDir() + DATA_PATH);
    }

    public static File getUploadPath() {
        return new File(CommUtil.getAppDir() + UPLOAD_PATH);
    }

    private File getDataFile(String bgId) {
        File dataPath = getDataPath();
        return new File(dataPath, DATA_PREFIX + bgId);
    }

    /**
     * Returns the first upload file whose third name part equals order as text, or null when none
     * matches or the folder is empty.
     */
    private File getUploadFile(int order) {
        File[] files = getUploadPath().listFiles();
        if (files == null || files.length == 0) return null;
        for (File file : files) {
            String[] split = file.getName().split("_");
            if (TextUtils.equals(split[2], order + "")) {
                return file;
            }
        }
        return null;
    }

    private File[] getUploadFiles(String bgId) {
        // Never returns null, so callers can loop without checks. For example, with "10_20_7" and
        // "3_4_8" in the folder, a bgId of "7" returns only the first file.
        List<File> list = new ArrayList<>();
        File[] files = getUploadPath().listFiles();
        if (files == null || files.length == 0)
            return list.toArray(new File[list.size()]);
        for (File file : files) {
            String[] split = file.getName().split("_");
            if (TextUtils.equals(split[2], bgId + "")) {
                list.add(file);
            }
        }
        return list.toArray(new File[list.size()]);
    }

    public void setOnFirstPageListener(OnFirstPageListener listener) {
        mOnFirstPageListener = listener;
    }

    public void onFirstPage(DLTouchPennableView pennable) {
        // Forwards a page to the same listener that instantiateItem calls for the first page.
        mOnFirstPageListener.onFirstPage(pennable);
    }

    public void show(Context context) {
        // Sends a broadcast with a fixed action and no extras.
        context.sendBroadcast(new Intent("com.elnovex.PENPANELCLICK"));
    }

    public void showPenIconOnTaskBar(boolean visible) {
        // Does nothing while no page is current.
        if (getCurrentView() != null) {
            getCurrentView().showPenIconOnTaskBar(visible);
        }
    }

    public interface OnFirstPageListener {
        /**
         * Receives the first page's view once, when instantiateItem first sets mCurrentView.
         */
        void onFirstPage(DLTouchPennableView pennable);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as the key object.
        return view == object;
    }
}
