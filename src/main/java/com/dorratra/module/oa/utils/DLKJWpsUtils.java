/*
 * Hands local or downloaded office documents to an external document app through an ACTION_VIEW
 * intent. A local path becomes a FileProvider content URI on Android 7.0 and later, or a file URI
 * on older versions. openWpsFileByUri then fills an extras bundle, picks the first installed
 * package from a fixed list and starts its activity. A remote URL is first downloaded on an IO
 * thread into one fixed temp file and then opened the same way on the main thread. isSupport is a
 * separate check on file extension and one package name.
 */
package com.dorratra.module.oa.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.dorratra.androidfwk.utils.FwkCommUtil;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.LoginUser;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;

public class DLKJWpsUtils {
    /**
     * 是否支持wps文件
     *
     * @param context  上下文
     * @param filePath 文件路径
     * @return boolean true支持，false不支持
     */
    public static boolean isSupport(Context context, String filePath) {
        File file = new File(filePath);
        // Needs both the file on disk and one specific package installed; the opener accepts
        // several other packages, so false here does not mean opening would fail.
        if (!(file.exists() && isAppInstalled(context, "cn.wps.moffice_eng"))) {
            return false;
        }
        // Takes the text after the last dot, lowercased, e.g. Report.DOCX gives docx; with no dot
        // lastIndexOf returns -1, so the whole name is compared.
        String extension = file.getName().substring(file.getName()
                .lastIndexOf(".") + 1, file.getName().length()).toLowerCase();

        return extension.equals("doc")
                || extension.equals("docx")
                || extension.equals("xls")
                || extension.equals("xlsx")
                || extension.equals("ppt")
                || extension.equals("pptx")
                || extension.equals("wps")
                || extension.equals("dps")
                || extension.equals("et");
    }

    /**
     * 是否安装了制定包名的App
     *
     * @param context     上下文
     * @param packagename 包名
     * @return boolean true已安装，false未安装
     */
    private static boolean isAppInstalled(Context context,
                                          String packagename) {
        synchronized (context.getClass()) {
            PackageManager pm;
            pm = context.getPackageManager();

            try {
                // Returning normally means installed; NameNotFoundException means not installed.
                pm.getPackageInfo(packagename, 1);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            return true;
        }
    }

    /**
     * Open file.
     * fragment.startActivity 有可能启动不成功
     *
     * @param fragment 要打开文件的fragment
     * @param filePath 要打开文件的路径
     * @return the boolean
     */
    public static boolean openWpsFileByPath(Fragment fragment, String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(fragment.getActivity(), "DlMb.Ui.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        // An empty url is passed, so the cached descriptor holds an empty url for local files.
        return openWpsFileByUri(fragment, uri, filePath, "");
    }


    /**
     * 根据url打开wps文件
     *
     * @param fragment fragment
     * @param url      文件地址
     * @return the boolean
     */
    public static boolean openWpsFileByHttp(final Fragment fragment, final String url) {
        String path = CommUtil.getAppDir() + "/docs";
        // Every download goes to the same docs/tmp.doc, so each call overwrites the previous
        // download whatever the document's real type.
        final File file = new File(path, "tmp.doc");
        File appDir = new File(path);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        //网络请求方法
        Observable<ResponseBody> download = HttpUtil.getRequestService(true)
                .download(url);
        // Download and file write run on the IO scheduler; only delivery to the observer moves to
        // the main thread, where the activity is started and toasts are shown.
        download.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        InputStream serverInputStream = responseBody.byteStream();

                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            byte[] buf = new byte[1024];
                            int ch = -1;
                            // Copies in 1 KB chunks until read returns -1; an exception is printed
                            // and rethrown so the stream ends in onError instead of onNext.
                            while ((ch = serverInputStream.read(buf)) != -1) {
                                fileOutputStream.write(buf, 0, ch);
                            }
                            serverInputStream.close();
                            fileOutputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // The fragment may have been detached while the download ran; with no
                        // activity there is nothing to build the URI or start the intent from, so
                        // the file stays unopened.
                        if (fragment.getActivity() == null) {
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                            Uri mUri = FileProvider.getUriForFile(fragment.getActivity(), "DlMb.Ui.fileprovider", file);
                            openWpsFileByUri(fragment, mUri, file.getAbsolutePath(), url);
                        } else {
                            Uri mUri = Uri.fromFile(file);

                            openWpsFileByUri(fragment, mUri, file.getAbsolutePath(), url);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached for request failures and for write errors rethrown from
                        // doOnNext.
                        CommUtil.showLongToast("打开文件失败！\n");
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // Returns before the download finishes; true only means the request was scheduled, and the
        // outcome later shows as an opened document or a toast.
        return true;
    }


    private static boolean openWpsFileByUri(Fragment fragment, Uri uri, String filePath, String url) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        LoginUser user = CommUtil.getCurUser();

        String username = user.getUsername();
        String userId = user.getUserid();

        // The user id stands in as the display name when the username is null.
        if (username == null) {
            username = userId;

        }
        bundle.putString("UserName", username);//设置用户昵称
        bundle.putString("OpenMode", null);
        bundle.putBoolean("SendCloseBroad", true);//关闭文档程序后是否发送广播
        bundle.putBoolean("SendSaveBroad", true);//保存文档程序后是否发送广播
        //清空wps 缓存记录
        bundle.putBoolean("ClearBuffer", false);//是否清除缓存
        bundle.putBoolean("ClearTrace", false);//是否清除使用痕迹
        bundle.putBoolean("ClearFile", false);//是否清除打开的文件

        bundle.putBoolean("AutoJump", false);//是否跳转
        bundle.putString("ThirdPackage", fragment.getActivity().getPackageName());
        bundle.putString("SavePath", filePath);
        bundle.putBoolean("CacheFileInvisible", false);
        bundle.putBoolean("EnterReviseMode", false);//是否进入修订模式
        // Stores a small descriptor holding the url under the key JsonData in the shared cache
        // before the activity starts; the url is inserted as is.
        FwkCommUtil.cache.put("JsonData", "{'dlAction':'openDocFile','url':'" + url + "'}");

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Grants the target app read access to the content URI for this launch; without it the
        // other app could not read a FileProvider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);

        // Packages are tried in this fixed order and the first one installed is launched by
        // explicit component; every branch names the same activity class.
        if (checkPackage(fragment, "cn.wps.moffice_ent")) {
            intent.setClassName("cn.wps.moffice_ent",
                    "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else if (checkPackage(fragment, "cn.wps.moffice")) {
            intent.setClassName("cn.wps.moffice", "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else if (checkPackage(fragment, "cn.wps.moffice_eng")) {
            intent.setClassName("cn.wps.moffice_eng",
                    "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else if (checkPackage(fragment, "com.kingsoft.moffice_ent")) {
            intent.setClassName("com.kingsoft.moffice_ent",
                    "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else if (checkPackage(fragment, "com.kingsoft.moffice_pro")) {
            intent.setClassName("com.kingsoft.moffice_pro",
                    "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else if (checkPackage(fragment, "com.kingsoft.moffice_pro_hw")) {
            intent.setClassName("com.kingsoft.moffice_pro_hw",
                    "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else {
            // No listed package is installed, so the user is told and nothing is started.
            CommUtil.showLongToast("文件打开失败，移动wps可能未安装");
            return false;
        }

        intent.setData(uri);
        intent.putExtras(bundle);
        try {
            // An installed package may still lack the named activity; that case is caught and
            // reported with a toast.
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CommUtil.showLongToast("文件打开失败:" + e.getMessage());
            return false;
        }
        return true;
    }


    private static boolean checkPackage(Fragment fragment, String packageName) {
        // Null or empty names are rejected before PackageManager is asked.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // The GET_UNINSTALLED_PACKAGES flag also matches packages that were uninstalled with
            // their data kept.
            fragment.getActivity().getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
