/*
 * Static Android UI helpers that cache child views in a view's tag, show or add fragments by tag,
 * build notifications, toasts, state selectors and color lists, and convert between dp and px.
 * Bitmap loading turns a drawable resource ID into its path inside the package through TypedValue,
 * then opens that path with AssetManager.openNonAssetFd. It reads the bounds first, decodes with a
 * sample size and may recompress to JPEG. The only shared state is the static progress dialog,
 * which showLoading replaces and hideLoading dismisses.
 */
package com.dorratra.androidfwk.utils.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dorratra.androidfwk.R;
import com.dorratra.androidfwk.utils.system.DLSystemInfoUtil;
import com.dorratra.androidfwk.utils.ui.base.DLBaseUIUtil;
import com.dorratra.androidfwk.widgets.DLCommonLoadMoreLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

@SuppressWarnings("deprecation")
public class DLUIUtil extends DLBaseUIUtil {

    private static float DEFAULT_MAX_TEXT_SIZE = 20.0F;
    private static float DEFAULT_MIN_TEXT_SIZE = 10.0F;

    /**
     * 将子view缓存在tag中，避免重复findViewById
     */
    public static class DLViewHolder {
        /**
         * Keeps a SparseArray of child views, keyed by ID, in the parent's tag, creating it on
         * first use. So the tag must be free or already hold such an array, or the cast throws
         * ClassCastException. A null result from findViewById is stored too, but because get then
         * returns null the lookup simply runs again next time. The generic cast is unchecked, so
         * asking for the wrong view type fails at the caller's assignment.
         */
        @SuppressWarnings({"unchecked"})
        public static <T extends View> T get(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }

    /**
     * 根据TAG移除Fragment
     *
     * @param tag
     * @param fragmentManager
     */
    public static void removeFragmentByTag(String tag, FragmentManager fragmentManager) {
        // Nothing happens when no fragment has this tag; commit() only schedules the removal on
        // the main thread.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Reuses the fragment already registered under the tag by showing it. Otherwise it creates one
     * through the class's public no-argument constructor and adds it to the container under the
     * same tag, so a later call with that tag finds it.
     */
    public static <T extends Fragment> Fragment fragmentAddedToRes(String tag, Class<T> clz, FragmentManager manager, int containerRes) {

        Fragment fragment = manager.findFragmentByTag(tag);

        if (fragment != null) {
            manager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        try {
            fragment = clz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // If reflection failed, the caller gets a fresh plain Fragment that was never added to the
        // manager.
        if (fragment == null) {
            return new Fragment();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(containerRes, fragment, tag);
        transaction.commit();
        return fragment;
    }

    /**
     * 从listView中获取adapter
     *
     * @param adapterView
     * @param <T>
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T extends Adapter> T adapterFromAdapterView(AdapterView<?> adapterView) {
        // A ListView with header or footer views wraps its adapter in HeaderViewListAdapter, so
        // this unwraps it to return the adapter the caller set.
        if (adapterView.getAdapter() instanceof HeaderViewListAdapter) {
            return (T) ((HeaderViewListAdapter) adapterView.getAdapter()).getWrappedAdapter();
        } else {
            return (T) adapterView.getAdapter();
        }
    }

    /**
     * 加载等待view
     *
     * @param context
     * @param bgResId
     * @return
     */
    public static DLCommonLoadMoreLayout viewForLoadMore(Activity context, int bgResId) {
        DLCommonLoadMoreLayout dlcfm = new DLCommonLoadMoreLayout(context);
        // The cast assumes the container's parent is a LinearLayout; the container is resized to
        // 60dp high and full width, e.g. 120px at density 2.0.
        LinearLayout.LayoutParams containerLP = (LinearLayout.LayoutParams) dlcfm.getContainerLayout().getLayoutParams();
        containerLP.height = dip2px(context, 60);
        containerLP.width = LinearLayout.LayoutParams.MATCH_PARENT;
        dlcfm.getContainerLayout().setLayoutParams(containerLP);

        Button btnLoadMore = dlcfm.getBtnLoadMore();
        // -1 means keep the button's default background.
        if (bgResId != -1)
            btnLoadMore.setBackgroundResource(bgResId);

        return dlcfm;
    }

    /**
     * 切换成visibility
     *
     * @param v
     */
    public static void changeViewVisibility(View v) {
        // Not a three-way cycle: VISIBLE becomes GONE, while both INVISIBLE and GONE become
        // VISIBLE.
        switch (v.getVisibility()) {
            case View.VISIBLE:
                v.setVisibility(View.GONE);
                break;
            case View.INVISIBLE:
                v.setVisibility(View.VISIBLE);
                break;
            case View.GONE:
                v.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 触发Notify的实现方法
     *
     * @param context
     * @param icon      图标·
     * @param title     标题
     * @param content   内容
     * @param clz       activity的字节码文件
     * @param MessageID 消息ID
     */
    public static void setNotificationType(Context context, int icon, String title, String content, Class clz, String MessageID) {
        // Builds an explicit Intent for the given activity class and delegates to the Intent
        // overload.
        setNotificationType(context, icon, title, content, new Intent(context, clz), MessageID);
    }

    /**
     * 触发NotificationActivity
     * <p/>
     * 步骤：
     * 1）获取 NotificationManager 对象
     * 2）创建通知对象Notification
     * 3）定义pendingIntent
     * 4）添加Extra
     * 5）信息确定后进行交付通知
     */
    @SuppressWarnings("deprecation")
    public static void setNotificationType(Context context, int icon, String title, String content, Intent intent, String MessageID) {

        // 1）获取 NotificationManager 对象
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The message ID travels to the launched activity as the "to" extra.
        intent.putExtra("to", MessageID);
        // Request code 0 is used on every call. PendingIntents with equal intents therefore
        // resolve to the same record, and FLAG_UPDATE_CURRENT gives it the extras of this call.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        // 2）定义通知对象Notification
        Notification.Builder nb = new Notification.Builder(context).setContentTitle(title).setContentText(content)// 内容区显示内容
                .setContentIntent(contentIntent)// 点击效果跳转
                .setSmallIcon(icon);// 设置动态小图标
        // Notification.Builder.build() exists from API 16; earlier versions only have
        // getNotification().
        if (Build.VERSION.SDK_INT >= 16) {
            notification = nb.build();
        } else {
            notification = nb.getNotification();
        }
        // Plain assignment replaces any flags the builder set, leaving only auto-cancel, so a tap
        // dismisses the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;// 点击通知一次删除该通知
        notification.icon = icon;// 通知的小图标
        notification.tickerText = title;// 状态栏滚动提示文字
        // Only the default sound is used; lights and vibration are not requested. The notify ID is
        // fixed at 0, so each call replaces the previous notification instead of adding another.
        notification.defaults = notification.DEFAULT_SOUND;
        // 5）信息确定后进行交付
        nm.notify(0, notification);
    }

    /**
     * 显示Toast{@link Toast}
     *
     * @param context 上下文{@link Context}
     * @param content Toast内容
     * @param delay   显示时间
     */
    public static Toast showToast(Context context, String content, int delay) {

        // delay is passed as the Toast duration, so it takes Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG, not milliseconds; the toast is returned so callers can cancel it.
        Toast toast = Toast.makeText(context, content, delay);
        toast.show();
        return toast;
    }

    /**
     * 显示Toast{@link Toast}
     *
     * @param context 上下文{@link Context}
     * @param content Toast内容
     * @param delay   显示时间
     */
    public static Toast showToast(Context context, String content, int delay, int gravity) {

        Toast toast = Toast.makeText(context, content, delay);
        // Places the toast by the given Gravity constant with zero x and y offsets.
        toast.setGravity(gravity, 0, 0);
        toast.show();

        return toast;
    }

    /**
     * 显示Toast{@link Toast}
     *
     * @param context 上下文{@link Context}
     * @param content Toast内容
     */
    public static Toast showToast(Context context, String content) {

        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    /**
     * 显示Toast{@link Toast},显示在中间
     *
     * @param context 上下文{@link Context}
     * @param content Toast内容
     */
    public static void showToastOnCenter(Context context, String content) {
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 显示Toast{@link Toast},显示在中间
     *
     * @param context 上下文{@link Context}
     * @param resId   资源
     */
    public static void showToastOnCenter(Context context, int resId) {
        // resId names a string resource.
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 显示Toast{@link Toast},显示在顶端
     *
     * @param context 上下文{@link Context}
     * @param content Toast内容
     */
    public static void showToastOnTop(Context context, String content) {
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

    /**
     * 显示Toast{@link Toast}，显示在顶端
     *
     * @param context 上下文{@link Context}
     * @param resId   资源
     */
    public static void showToastOnTop(Context context, int resId) {
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }


    /**
     * 用来解决 某些动画未销毁或动画和回调使用的背景未销毁 而造成的内存泄漏问题
     *
     * @param view
     */
    public static void unbindDrawables(View view) {
        // Clearing the background's callback stops the drawable from keeping a reference to this
        // view. Children are handled depth-first, and removeAllViews runs only after the loop so
        // the child indices stay valid while iterating; afterwards the group is empty, so use this
        // only on teardown.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }


    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return
     */
    public static int widthPixelsFromDevice(Activity context) {
        DisplayMetrics dm;
        dm = new DisplayMetrics();
        // Measures the default display of the activity's window manager, in pixels.
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高度
     *
     * @param context
     * @return
     */
    public static int heightPixelsFromDevice(Activity context) {
        DisplayMetrics dm;
        dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 根据资源ID获取Uri
     *
     * @param context       上下文{@link Context}
     * @param drawableResID 资源ID{@link int}
     * @return 文件指向的URI
     */
    public static Uri getFileUriFromResourceID(Context context, int drawableResID) {

        Resources r = context.getResources();
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                        + r.getResourcePackageName(drawableResID) + "/"
                        + r.getResourceTypeName(drawableResID) + "/"
                        + r.getResourceEntryName(drawableResID));
    }

    /**
     * 根据数据库URI获取绝对路径
     *
     * @param uri     图片在数据库中的存储URI{@link Uri}
     * @param context 上下文{@link Context}
     * @return 文件的绝对路径{@link String}
     */
    public static String getAbsolutePathFromURI(Uri uri, Context context) {
        // When the provider returns no cursor, the URI's own path is returned. Otherwise the DATA
        // column of the first row is used, falling back to the URI path when there is no row or no
        // such column, and the cursor is closed on both paths.
        Cursor cursor = context.getContentResolver().query(uri, null, null,
                null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String document_id = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : uri.getPath();
            cursor.close();
            return document_id;
        }
    }

    /**
     * 根据资源ID获取绝对路径
     *
     * @param context       上下文{@link Context}
     * @param drawableResID 资源ID{@link int}
     * @return 文件的绝对路径
     */
    public static CharSequence getAbsolutePathFromDrawableResID(
            Context context, int drawableResID) {

        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed. For a file-backed resource such as an
        // image, value.string holds its path inside the package (for example
        // res/drawable/name.png); for inline values such as colors it can be null.
        context.getResources().getValue(drawableResID, value, true); // 参数 TypedValue。
        return value.string;
    }

    /**
     * 获取位图
     *
     * @param context       上下文{@link Context}
     * @param drawableResID 资源ID{@link int}
     * @param reqSize       需求分辨率{@link int}[宽，高]
     * @return 位图ARGB_8888
     */
    public static Bitmap getBitmapFromDrawableResIDDecodeByARGB_8888(
            Context context, int drawableResID, int[] reqSize) {

        // The path is relative to the package, not the filesystem, and
        // getBitmapAndCompressByFilePath opens it through AssetManager. A null path ends in that
        // method's catch and yields null.
        String filePath = (String) getAbsolutePathFromDrawableResID(context,
                drawableResID);
        return getBitmapAndCompressByFilePath(context, filePath, reqSize,
                Bitmap.Config.ARGB_8888);
    }

    /**
     * 获取位图
     *
     * @param context       上下文{@link Context}
     * @param drawableResID 资源ID{@link int}
     * @param reqSize       需求分辨率{@link int}[宽，高]
     * @param config        处理方式
     * @return 位图
     */
    public static Bitmap getBitmapFromDrawableResIDDecodeByARGB(
            Context context, int drawableResID, int[] reqSize,
            Bitmap.Config config) {

        String filePath = (String) getAbsolutePathFromDrawableResID(context,
                drawableResID);
        return getBitmapAndCompressByFilePath(context, filePath, reqSize,
                config);
    }

    /**
     * 压缩位图
     *
     * @param context
     * @param filePath
     * @param reqSize
     * @param inPreferredConfig
     * @return
     */
    public static Bitmap getBitmapAndCompressByFilePath(Context context,
                                                        String filePath, int[] reqSize, Bitmap.Config inPreferredConfig) {

        Bitmap sourceBmp = null;

        try {
            File file = new File(filePath);
            InputStream is = null;

            // File.length() is 0 for a path that is not on the filesystem, which keeps quality at
            // 100. Up to 204800 bytes quality stays 100; above that and up to 1 MiB it is 90;
            // larger files use 85, e.g. a 1.5 MiB file gets 85.
            Long size = file.length();
            int quality = 100;
            if (204800 < size && size <= 1024 * 1024) {// 200k-1m
                quality = 90;
            } else if (1024 * 1024 < size) {// 1m以上
                quality = 85;
            }

            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The first pass decodes only the bounds. That stream is consumed, so it is closed and
            // a new one is opened for the real decode.
            opt.inJustDecodeBounds = true;
            opt.inPreferredConfig = inPreferredConfig;
            opt.inDither = false;
            AssetFileDescriptor boundsAfd = context.getAssets().openNonAssetFd(filePath);
            InputStream boundsIs = boundsAfd.createInputStream();
            BitmapFactory.decodeStream(boundsIs, null, opt);
            boundsIs.close();
            int bmpHeight = opt.outHeight;
            int bmpWidth = opt.outWidth;

            // Integer division of each dimension by the requested size, taking the larger ratio.
            // For example, 1000x600 with request [300,300] gives 600/300=2 and 1000/300=3, so
            // scale 3, which the decoder rounds down to a power of two, 2. reqSize needs two
            // non-zero entries, or the exception is caught and null is returned.
            int sacle = 1;
            if (bmpHeight / reqSize[1] > bmpWidth / reqSize[0]) {
                sacle = bmpHeight / reqSize[1];
            } else {
                sacle = bmpWidth / reqSize[0];
            }
            // A ratio of 0 or 1 means the image is no larger than requested, so the default sample
            // size of 1 stays.
            if (sacle > 1) {
                opt.inSampleSize = sacle;
            }
            // The second pass decodes pixels using the computed sample size and the preferred
            // config.
            opt.inJustDecodeBounds = false;
            try {
                is = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            AssetManager am = context.getAssets();

            // The decode stream comes from the AssetManager path, and a missing entry returns null
            // at once.
            try {
                AssetFileDescriptor afd = am.openNonAssetFd(filePath);

                is = afd.createInputStream();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            // On OutOfMemoryError sourceBmp stays null after a GC request. With quality 100 that
            // null is returned; otherwise compress throws NullPointerException, which the outer
            // catch turns into null.
            try {
                sourceBmp = BitmapFactory.decodeStream(is, null, opt);
            } catch (OutOfMemoryError e) {
                System.gc();
            }
            is.close();
            // Files up to 204800 bytes skip recompression and return the decoded bitmap.
            if (quality == 100) {
                return sourceBmp;
            }

            // Recompresses to JPEG, which has no alpha channel. If the bytes are not smaller than
            // the file size, the decoded bitmap is returned as is; otherwise the JPEG bytes are
            // decoded again and returned.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            sourceBmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            byte[] dataBytes = baos.toByteArray();
            if (dataBytes.length >= size)
                return sourceBmp;// 如果压缩后的大小比原来的大，就以原来方式
            return BitmapFactory
                    .decodeByteArray(dataBytes, 0, dataBytes.length);

        } catch (Exception e) {

            // Any failure along the way, including I/O errors and bad input, yields null instead
            // of an exception.
            return null;
        }

    }

    /**
     * 通过xml资源获取view
     *
     * @param context
     * @param resID   {@link int}
     * @return view
     */
    public static View createViewFromResourceID(Context context,
                                                int resID) {
        // With a null root, the layout params declared on the XML root are not applied until the
        // view is added to a parent.
        return LayoutInflater.from(context).inflate(resID, null);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     *
     * @param context
     * @param dip
     */
    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before truncation rounds to the nearest pixel for non-negative input, e.g.
        // 10.5dp at density 3.0 gives 31.5+0.5 = 32px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /**
     * <p/>
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     *
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context, float pxValue) {
        // Inverse of dip2px with the same rounding, e.g. 45px at density 2.0 gives 22.5+0.5 =
        // 23dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据资源ID获取位图
     *
     * @param currentActivity
     * @param resId
     * @return
     */
    public static Bitmap getBitmapFromResources(Activity currentActivity, int resId) {
        // BitmapFactory.decodeResource returns null when the resource cannot be decoded as a
        // bitmap.
        return BitmapFactory.decodeResource(currentActivity.getResources(), resId);
    }

    /**
     * 将颜色值转换成Drawable
     */
    public static Drawable convertColorToDrawable(Context context, int _width, int _height, String _colorStr) {
        int width = _width;
        int height = _height;
        Drawable drawable;
        // Width and height must be positive or createBitmap throws. The string goes through
        // Color.parseColor, which throws IllegalArgumentException for formats it does not accept,
        // e.g. "#FF0000" is accepted.
        Bitmap icon2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon2);
        int color = Color.parseColor(_colorStr);
        canvas.drawColor(color);// 设置背景颜色
        drawable = new BitmapDrawable(context.getResources(), icon2);
        return drawable;
    }

    /**
     * The drawable parameter becomes the list divider, not the item selector; the selector stays
     * transparent from the two-argument overload.
     */
    public static <T extends ListView> void styleListViewDefault(Context context,
                                                                 T listView, Drawable selecorDrawable) {
        // The two-argument overload sets the divider height to 0, so it runs before the divider
        // and its 1dp height are applied.
        styleListViewDefault(context, listView);
        listView.setDivider(selecorDrawable);
        listView.setDividerHeight(DLUIUtil.dip2px(context, 1));

    }

    public static <T extends ListView> void styleListViewDefault(Context context,
                                                                 T listView) {
        listView.setBackgroundResource(context.getResources().getColor(android.R.color.transparent));
        // A transparent selector hides the default highlight on pressed or focused rows.
        listView.setSelector(context.getResources().getDrawable(R.drawable.transparent));
        listView.setDividerHeight(0);
        // A cache color hint of 0 keeps the scrolling cache from painting a solid color behind
        // rows over non-solid backgrounds.
        listView.setCacheColorHint(0);
        // Over-scroll suppression is applied only when the reported SDK version is above 9.
        if (DLSystemInfoUtil.getSDKVersionBuild() > 9) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        listView.setScrollingCacheEnabled(false);

    }

    /**
     * 生成selector
     *
     * @param context
     * @param normalColor
     * @param pressColor
     * @param focusColor
     * @return
     */
    public static StateListDrawable createSelector(Context context,
                                                   int normalColor, int pressColor, int focusColor, int windowFoucsColor) {

        // Despite their names, the arguments are drawable resource IDs, and -1 passes null for
        // that state. StateListDrawable uses the first entry whose states all match, so order sets
        // priority. An enabled, unpressed, unfocused view matches the enabled-only entry and shows
        // the normal drawable. The focused-only and window-focused entries are reached only by
        // disabled views, and the empty set catches everything else.
        StateListDrawable sld = new StateListDrawable();

        Drawable dnd = normalColor == -1 ? null : context.getResources()
                .getDrawable(normalColor);
        Drawable dpd = pressColor == -1 ? null : context.getResources()
                .getDrawable(pressColor);
        Drawable dfd = focusColor == -1 ? null : context.getResources()
                .getDrawable(focusColor);

        Drawable dwfd = windowFoucsColor == -1 ? null : context.getResources()
                .getDrawable(windowFoucsColor);

        sld.addState(new int[]{android.R.attr.state_pressed,
                android.R.attr.state_enabled}, dpd);
        sld.addState(new int[]{android.R.attr.state_enabled,
                android.R.attr.state_focused}, dfd);
        sld.addState(new int[]{android.R.attr.state_enabled}, dnd);
        sld.addState(new int[]{android.R.attr.state_focused}, dfd);

        sld.addState(new int[]{android.R.attr.state_window_focused}, dwfd);
        sld.addState(new int[]{}, dnd);

        return sld;
    }


    /**
     * 生成selector
     *
     * @param context
     * @param dnd
     * @param dpd
     * @param dfd
     * @param dwfd
     * @return
     */
    public static StateListDrawable createSelector(Context context,
                                                   Drawable dnd, Drawable dpd, Drawable dfd, Drawable dwfd) {

        // Same state order and priority as the resource-ID overload, with the drawables passed in
        // directly.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_pressed,
                android.R.attr.state_enabled}, dpd);
        sld.addState(new int[]{android.R.attr.state_enabled,
                android.R.attr.state_focused}, dfd);
        sld.addState(new int[]{android.R.attr.state_enabled}, dnd);
        sld.addState(new int[]{android.R.attr.state_focused}, dfd);

        sld.addState(new int[]{android.R.attr.state_window_focused}, dwfd);
        sld.addState(new int[]{}, dnd);

        return sld;
    }

    /**
     * 生成CheckeLable
     *
     * @param context
     * @param normalColor
     * @param checkedColor
     * @return
     */
    public static StateListDrawable createSelectorChecked(Context context,
                                                          int normalColor, int checkedColor) {

        // Checked takes priority over enabled. There is no catch-all entry, so a view that is
        // neither checked nor enabled matches nothing.
        StateListDrawable sld = new StateListDrawable();

        Drawable dnd = normalColor == -1 ? null : context.getResources()
                .getDrawable(normalColor);
        Drawable dpd = checkedColor == -1 ? null : context.getResources()
                .getDrawable(checkedColor);

        sld.addState(new int[]{android.R.attr.state_checked}, dpd);
        sld.addState(new int[]{android.R.attr.state_enabled}, dnd);
        return sld;
    }

    /**
     * 生成CheckeLable
     *
     * @param context
     * @param dnd
     * @param dpd
     * @return
     */
    public static StateListDrawable createSelectorChecked(Context context,
                                                          Drawable dnd, Drawable dpd) {

        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_checked}, dpd);
        sld.addState(new int[]{android.R.attr.state_enabled}, dnd);
        return sld;
    }


    /**
     * 创建颜色集合
     *
     * @param normalColor
     * @param pressColor
     * @param focusColor
     * @param windowFoucsColor
     * @return
     */
    public static ColorStateList createColorStateList(int normalColor, int pressColor, int focusColor, int windowFoucsColor) {

        // colors pairs with states index by index and follows the same priority order as
        // createSelector. Here the arguments are ARGB color values, not resource IDs; e.g. an
        // enabled, unfocused, unpressed view gets normalColor from index 2.
        int[] colors = new int[]{pressColor, focusColor, normalColor, focusColor, windowFoucsColor, normalColor};
        int[][] states = new int[6][];
        states[0] = new int[]{android.R.attr.state_pressed,
                android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_enabled,
                android.R.attr.state_focused};
        states[2] = new int[]{android.R.attr.state_enabled};
        states[3] = new int[]{android.R.attr.state_focused};

        states[4] = new int[]{android.R.attr.state_window_focused};
        states[5] = new int[]{};

        return new ColorStateList(states, colors);
    }

    /**
     * 根据color获取color的字符串
     *
     * @param color
     * @return
     */
    public static String getColorHexStringByColor(int color) {
        try {
            // Integer.toHexString gives unsigned hex with no zero padding, e.g. 0xFF00FF00 becomes
            // "#ff00ff00" but 0x00FF0000 becomes "#ff0000".
            return "#" + Integer.toHexString(color);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 显示网络状况toast
     *
     * @param context
     */
    public static void showOfflineTips(Context context) {
        // Short-duration toast with a fixed message.
        showToast(context, "您现在处于离线状态，请检查网络");
    }

    /**
     * Only one dialog is tracked at a time. A new showLoading call dismisses the previous one
     * first, and hideLoading dismisses and releases the current one.
     */
    private static ProgressDialog dialog;

    /**
     * The dialog is not cancelable by the back key or an outside touch.
     */
    public static void showLoading(Context context) {
        showLoading(context, false);
    }

    /**
     * Safe to call when no dialog is showing; the field is cleared so a later showLoading starts
     * fresh.
     */
    public static void hideLoading(Context context) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void showLoading(Context context, boolean cancelable) {
        // Dismissing first keeps at most one dialog tracked. The static field holds the dialog,
        // and with it the context, until hideLoading runs.
        hideLoading(context);
        dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");

        dialog.setCancelable(cancelable);
        dialog.show();
    }

}
