/*
 * Shows server pages inside the app in a main WebView and, when a page opens a new window, in
 * child WebViews stacked over it in a FrameLayout. Every WebView shares one WebViewClient, one
 * WebChromeClient and one bridge object exposed to page script as "android". Special URLs such as
 * tel:, mailto:, download, office and upload links are turned into native actions instead of page
 * loads. Page script drives the top bar, list-refresh broadcasts, annotation and picture screens,
 * and uploads through the bridge. Results return in onActivityResult and reach the page as
 * javascript: URLs. The host learns about closing through OnEventWebBrowserFragment.
 */
package com.dorratra.module.oa.web.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.utils.DLKJCheckFeatureUtils;
import com.dorratra.androidfwk.utils.FwkCommUtil;
import com.dorratra.androidfwk.utils.communication.DLBroadcastUtil;
import com.dorratra.androidfwk.utils.network.DLNetWorkUtils;
import com.dorratra.androidfwk.utils.system.DLLog;
import com.dorratra.androidfwk.utils.xmpp.utils.DLFileUtils;
import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.model.DLDownloadFileInfo;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.DLBitmapUtil;
import com.dorratra.module.oa.base.utils.DLClassUtil;
import com.dorratra.module.oa.docwrite.activity.DocPzActivity;
import com.dorratra.module.oa.docwrite.activity.HW_DocPzActivity;
import com.dorratra.module.oa.docwrite.activity.ScrawlActivity;
import com.dorratra.module.oa.docwrite.adapter.DocPzPagerAdapter;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.ImAttachHttpResult;
import com.dorratra.module.oa.share.activity.ShareActivity;
import com.dorratra.module.oa.share.bean.ShareBean;
import com.dorratra.module.oa.support.web.model.FileInfo;
import com.dorratra.module.oa.support.web.util.FileUtils;
import com.dorratra.module.oa.support.web.util.FormFile;
import com.dorratra.module.oa.support.web.util.SocketHttpRequester;
import com.dorratra.module.oa.support.web.write.dlwrite_ydy.WriteByHand;
import com.dorratra.module.oa.utils.DLKJCpuUtils;
import com.dorratra.module.oa.utils.DLKJLogFileUtils;
import com.dorratra.module.oa.utils.DLKJWpsUtils;
import com.dorratra.module.oa.web.receiver.DLOAWebReceiverClass;

import im.delight.android.webview.AdvancedWebView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements View.OnClickListener so the back, cancel, full-screen and share buttons of the main
 * page and of every child wrapper all end up in onClick.
 */
public class WebBrowserFragment extends OABaseFragment implements View.OnClickListener  {


    /**
     * Callbacks the host implements. The fragment never removes itself: every close path goes
     * through eventForFinish to OnFinish, and show_webrowser hands OnShow_WebBrowser a bundle
     * holding only "url" and "title".
     */
    public interface OnEventWebBrowserFragment {
        //获取打开网页的参数

        void OnShow_WebBrowser(Bundle param);

        //返回操作
        void OnBackClick();

        //关闭窗口
        void OnFinish(WebBrowserFragment webBrowserFragment);
    }

    /**
     * Called after the stored full-screen preference has been flipped, with the newly stored
     * value.
     */
    public interface OnEventFullScreen {
        void onFullScreen(boolean isFullScreen, WebBrowserFragment fragment);
    }

    /**
     * Query flags matched as lowercase substrings: fitWeb reads supportzoom and
     * showBackButtonOrderByURL reads showbackbtn. The static url helpers at the end of the class
     * append the same text.
     */
    public static final String KEY_SURPPORT_SREEN_YES = "supportzoom=true";
    public static final String KEY_SURPPORT_SREEN_NO = "supportzoom=false";
    public static final String KEY_SHOW_BACK_BTN_YES = "showbackbtn=true";
    public static final String KEY_SHOW_BACK_BTN_NO = "showbackbtn=false";
    public static final String KEY_SHOW_TOPBAR_YES = "showtopbar=true";
    public static final String KEY_SHOW_TOPBAR_NO = "showtopbar=false";

    /**
     * Stack of child WebViews opened by onCreateWindow or openSubPageWithoutOpener; the last
     * element is the visible top page. Each child's wrapper is added to mFlRoot in the same order,
     * so the last child of mFlRoot is the top wrapper, and goBack and onCloseWindow depend on
     * that.
     */
    private List<WebView> subWebs = new ArrayList<WebView>();
    private static final String LOG_TAG = "WebViewDemo";
    private OnEventWebBrowserFragment onEvent;
    private OnEventFullScreen onEventFullScreen;
    /**
     * Set on every onPageStarted of any WebView. The article and camera bridge methods pass it on
     * as the page to come back to.
     */
    private String currentURL;
    /**
     * Used only as the request method in getStream; its value is "POST".
     */
    private static final String SERVLET_GET = "POST";
    private FrameLayout mFlRoot;
    private LinearLayout mLlWebWapped;
    private RelativeLayout mTopBar;
    private TextView mTvTopBarTitle = null;
    Button mBtnTopRight;
    Button mBtnTopRight2;
    Button btn_share;
    private Button btnFullScreen;
    /**
     * Decides whether the full-screen button is shown. setShowFullScreenButton writes it, and
     * initViews reads it when the button is first set up.
     */
    private boolean mShowFullScreen;
    private WebView mWebView;
    private ProgressLinearLayout pgWait;
    private KeyDownReceiver mReceiverKeyDown;

    private String jsp_string;
    /**
     * Read once from the feature config in checkFeatures. When true, endSaveDocPizhu gets a third
     * submittype argument in onActivityResult.
     */
    boolean isSupportSubmittype;//是否支持submitType

    /**
     * Category of the page being worked on, kept up to date by onPageStarted. commandUrl reads
     * these flags to pick which list-refresh broadcast to send. isSendDoc only matters while
     * isDocApply is set.
     */
    boolean isDocApply;
    boolean isFlowApply;
    boolean isCommonApply;
    boolean isSendDoc;

    private String url = "";
    private String title = "";
    /**
     * First URL that went through shouldUrlLoadingOperation, other than tel: and mailto:.
     * setFirstUrl writes it only while it is still null.
     */
    private String firstUrl = null;
    private int errorCode = 0;
    private String ForceFinish = "0";
    /**
     * Set in initViews from checkSDCard. It also picks the FILE_TEMP_PATH branch there.
     */
    private boolean isExistSdcard = false;
    private int newWebviewCount = 0;

    private String dirSignFile;
    private File signFile;
    private FileInfo fileInfo;
    private Handler handler;
    private Timer timer;
    private static String workId = "";

    /**
     * Reads a feature switch that defaults to false when the config does not define it.
     */
    private void checkFeatures(Context context) {
        isSupportSubmittype = DLKJCheckFeatureUtils.getBoolean(context, "isUse_docwrite_submitType", false);
    }

    /**
     * GUID passed to the camera callback script. It comes from the "GUID" argument, or
     * getWebCamera creates a new one. onPageFinished hands it to back_jsp once when jspvalue is
     * set.
     */
    private String guid_string;

    /**
     * A single instance serves the main and all child WebViews, so each callback must act on its
     * view parameter and not assume mWebView.
     */
    private final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onReceivedHttpError(WebView view,
                                        WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Only a failed main-frame document replaces the page. A failed image or script
            // request inside a page is ignored. The log line prints the fragment's url field, not
            // the request URL.
            if (!request.isForMainFrame()) return;
            Log.e("http报错地址", "url" + url);
            if (getActivity() == null) return;
            // The failed page is blanked first, then a dialog that cannot be cancelled is shown;
            // its only button finishes the host activity.
            view.loadUrl("about:blank");
            new AlertDialog.Builder(getActivity()).setTitle("操作提示").
                    setMessage("网络异常,请检查网络!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            }).setCancelable(false).show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e("接收网络错误", "手动阀");
            if (getActivity() == null) return;
            // The qualified name is needed because the parameter shadows the field; the field
            // keeps the last main-load error code.
            WebBrowserFragment.this.errorCode = errorCode;
            view.loadUrl("about:blank");
            new AlertDialog.Builder(getActivity()).setTitle("操作提示").
                    setMessage("网络异常,请检查网络!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            }).setCancelable(false).show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("结束网页地址", "url" + url);
            // Injected script calls the page's OnPageFinished hook only if the page defines it.
            // The typeof guard avoids a script error on pages that lack it.
            view.loadUrl("javascript:void(" +
                    "0" +
                    ");" +
                    "if(typeof OnPageFinished != 'undefined')OnPageFinished();");
            // The progress view hides about one second later (see hideLoadingDialog), not right
            // away.
            hideLoadingDialog();
            // One-shot flag: after the first finished page, the camera callback function named in
            // back_jsp runs with the GUID. The flag is then cleared so later pages do not repeat
            // it.
            if (jspvalue) {
                jspvalue = false;
                view.loadUrl("javascript:" + back_jsp + "('" + guid_string + "')");
            }

            // Back button visibility follows the showbackbtn flag of the page that just finished,
            // on top of the one applied earlier in fitWeb.
            showBackButtonOrderByURL(url);

            view.requestFocusFromTouch();
            view.requestFocus();

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            Log.e("开始网页地址", "url" + url);
            // Each category is only re-tested while its flag is false, and a match clears the
            // other two, so the latest matching page wins. Example: after
            // .../workflow/flowapply.aspx sets isFlowApply, a .../document/docapply.aspx page sets
            // isDocApply and clears isFlowApply. Next isFlowApply is re-tested against the doc URL
            // and stays false. A URL matching no category leaves the previous category in place.
            if (!isDocApply) {
                isDocApply = isDocApply(url);
                if (isDocApply) {
                    // isSendDoc is only recalculated when the page newly becomes a doc-apply page.
                    // While isDocApply stays true it keeps its earlier value.
                    isSendDoc = isSendDoc(url);
                    isFlowApply = false;
                    isCommonApply = false;
                }
            }
            if (!isFlowApply) {
                isFlowApply = isFlowApply(url);
                if (isFlowApply) {
                    isDocApply = false;
                    isCommonApply = false;
                }
            }
            if (!isCommonApply) {
                isCommonApply = isCommonApply(url);
                if (isCommonApply) {
                    isDocApply = false;
                    isFlowApply = false;
                }
            }
            showLoadingDialog();
            currentURL = url;
            // URLs marked fromClient=true get the same native routing as intercepted links even
            // when they arrive by loadUrl, which does not pass through shouldOverrideUrlLoading.
            // The return value is ignored here, so the WebView keeps loading the page.
            if(url.contains("fromClient=true")){
                WebBrowserFragment.this.shouldUrlLoadingOperation(view, url);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }


        /**
         * 拦截页面跳转
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL. The progress view shown just
            // before is then hidden at once, because no onPageFinished will follow to hide it.
            super.shouldOverrideUrlLoading(view, url);
            showLoadingDialog();
            Log.e("拦截现在", "拦截睇睇" + url);
            boolean b = shouldUrlLoadingOperation(view, url);
            if (b) {
                obtainProgressLinearLayout().hideProgress();
            }
            return b;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            Log.e("棘手ssl失败错误", "失败");
            // Any certificate error cancels the load, so the page does not proceed and no error
            // dialog is shown.
            handler.cancel();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and looks up the two root containers. WebView setup waits for
        // onActivityCreated, because initViews works through getView().
        View view = inflater.inflate(R.layout.web_main_fragment, container, false);
        checkFeatures(view.getContext());
        mFlRoot = (FrameLayout) view.findViewById(R.id.fl_root);
        mLlWebWapped = (LinearLayout) view.findViewById(R.id.ll_web_wapped);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initViews creates mWebView and copies the camera-flow arguments
        // (jspvalue, transURL, transtitle, photocancle), which setupAdvancedWebView and getInfo
        // then rely on.
        initViews(context);
        setupAdvancedWebView(mWebView);
        getInfo();
        // The share button appears only when the start URL contains isShare.
        if (url != null && url.contains("isShare")) {
            btn_share.setVisibility(View.VISIBLE);
        } else {
            btn_share.setVisibility(View.GONE);
        }
        Log.e("记住url", "正在加载url" + url);
        if (DLNetWorkUtils.isNetworkAvailable(getActivity())) {
            mWebView.loadUrl(url);
            if (url != null && !url.equals("")) {
                // loadUrl does not go through shouldOverrideUrlLoading, so the start URL is passed
                // through it by hand. That records firstUrl and lets tel:, download and office
                // links act natively; the load has already begun either way.
                webViewClient.shouldOverrideUrlLoading(mWebView, url);
            }
            // The title is read again from the arguments and shown only when it has non-blank
            // text. The receiver for the back-key broadcast is registered only on this path, when
            // a network was found.
            title = getArguments().getString("title");
            if (title != null && title.trim().length() > 0) {
                mTvTopBarTitle.setVisibility(View.VISIBLE);
                mTvTopBarTitle.setText(title);
            }
            registerReceiver();
        } else if (getActivity() != null) {
            mWebView.loadUrl("about:blank");
            new AlertDialog.Builder(getActivity()).setTitle("操作提示").
                    setMessage("网络异常,请检查网络!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            }).setCancelable(false).show();
        }
    }

    /**
     * 将 AdvancedWebView 设置给宿主 Activity 并初始化其参数
     *
     * @param webView
     */
    void setupAdvancedWebView(WebView webView) {
        // Does nothing unless the view is an AdvancedWebView and the host is an OABaseActivity.
        // goBack and onCreateWindow call it again so the activity always holds the view now on
        // top.
        if (webView instanceof AdvancedWebView && getActivity() instanceof OABaseActivity) {
            OABaseActivity activity = (OABaseActivity) getActivity();
            AdvancedWebView advancedWebView = (AdvancedWebView) webView;
            activity.setAdvancedWebView(advancedWebView);
            // The listener's callbacks are left empty; page events are handled by webViewClient
            // and webChromeClient instead.
            advancedWebView.setListener(getActivity(), new AdvancedWebView.Listener() {
                @Override
                public void onDownloadRequested(String url, String suggestedFilename, String mimeType,
                                                long contentLength, String contentDisposition, String userAgent) {
                }

                @Override
                public void onExternalPageRequest(String url) {
                }

                @Override
                public void onPageError(int errorCode, String description, String failingUrl) {
                }

                @Override
                public void onPageFinished(String url) {
                }

                @Override
                public void onPageStarted(String url, Bitmap favicon) {
                }
            });
            advancedWebView.setGeolocationEnabled(false);
            advancedWebView.setMixedContentAllowed(false);
            advancedWebView.setCookiesEnabled(true);
            advancedWebView.setThirdPartyCookiesEnabled(true);
            // Registers an empty X-Requested-With header with the AdvancedWebView.
            advancedWebView.addHttpHeader("X-Requested-With", "");
        }
    }

    // 日志中隐去 sessionKey 的值
    private static String maskSessionKey(String url) {
        if (url == null)
            return null;
        // Hides the value but keeps the key, matching the key in any letter case up to the next &.
        // Example: "a.aspx?id=5&SessionKey=abc&x=1" becomes "a.aspx?id=5&SessionKey=***&x=1".
        return url.replaceAll("(?i)(sessionKey=)[^&]*", "$1***");
    }

    /**
     * Returns true when the URL was handled natively and must not load, false to let the WebView
     * load it. Checks run in a fixed order: tel and mailto, then the dldownloadfile flag, then the
     * last path segment (examine, downloadex, officeserver), then the dlpictures and dlupload
     * schemes, then file extensions.
     */
    private boolean shouldUrlLoadingOperation(WebView view, String url) {
        Log.e("我极速拍档", "地址OS" + maskSessionKey(url));
        String fileUrl = url;
        // Applied before any routing, so zoom and back-button settings follow every URL, including
        // ones that are then handled natively.
        fitWeb(view, url);
        String[] temp = url.split(":");
        if (temp[0].equals("tel")) {
            phone_Called(temp[1]);
            return true;
        }
        if (temp[0].equals("mailto")) {
            callEmail(temp[1]);
            return true;
        }

        // Placed after the tel and mailto checks so those never become firstUrl.
        setFirstUrl(url);
        if (url.toLowerCase().indexOf("dldownloadfile=yes") >= 0) {
            showDownloadManagerByUrl(url);
            return true;
        }
        // The last "/" segment still holds the query. Example:
        // ".../Doc/DownloadEx.aspx?id=3&filename=a.doc" gives
        // "DownloadEx.aspx?id=3&filename=a.doc". Splitting that on "." gives "DownloadEx", which
        // matches downloadex once lowercased.
        temp = url.split("[/]{1}");
        if (temp.length > 0) {
            if (temp[temp.length - 1].equals("examine")) {
                return examineOperation();
            }
            temp = temp[temp.length - 1].split("[.]{1}");
            if (temp.length > 0) {
                //追加 sessionKey
                url = url + "&sessionKey=" + CommUtil.getSessionKey(true);
                if ("downloadex".equals(temp[0].toLowerCase())) {
                    //显示下载对话框
                    if (url.contains("directDownload=true"))
                        directDownload(url);
                    else
                        showDownloadManagerByUrl(url);
                    return true;
                } else if ("officeserver".equals(temp[0].toLowerCase())) {
                    //openfiletype=WPS 时用 wps 打开
                    if (url.indexOf("openfiletype=WPS") > 0)
                        DLKJWpsUtils.openWpsFileByHttp(this, url);
                    return true;
                }
            }
        }
        // These schemes are handed to the same bridge methods that page script can call. goBack
        // then pops the top child page, or closes the fragment when there is none.
        if (url.startsWith("dlpictures:")) {
            jsInterface.dlpictures(url);
            goBack();
            return true;
        }
        if (url.startsWith("dlupload:")) {
            jsInterface.dlupload(url);
            goBack();
            return true;
        }
        // The extension is the text after the last "." of the original URL, lowercased. Example:
        // ".../files/report.PDF" gives "pdf" and opens an ACTION_VIEW intent on the key-bearing
        // URL. A query such as "?f=a.doc" also counts, because the query is part of the split
        // text.
        temp = fileUrl.split("[.]{1}");
        if (temp.length > 0) {
            String fileType = temp[temp.length - 1].toLowerCase();
            if (fileType.equals("rar") || fileType.equals("pdf")
                    || fileType.equals("xls") || fileType.equals("ppt")
                    || fileType.equals("doc") || fileType.equals("docx")
                    || fileType.equals("jpg") || fileType.equals("gif")
                    || fileType.equals("txt") || fileType.equals("mp3")) {
                Uri u1 = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, u1);
                // Request code 0 has no branch in onActivityResult, so nothing comes back from the
                // viewer.
                startActivityForResult(intent, 0);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 判断当前页面是否需要关闭
     *
     * @param url
     * @return
     */
    boolean isCloseCurrentPage(String url) {
        // Command URLs (see isWebCommand) use a refresh code in the query: 1 updates the list, 2
        // closes the page, 3 does both, 4 hides the top bar. Matching is by substring on the
        // lowercased query, so "refresh=30" also counts as 3. A malformed URL gives false.
        boolean ret = false;
        if (!isWebCommand(url))
            return false;
        URL u = null;
        try {
            u = new URL(url);
            String query = u.getQuery();
            if (query == null)
                return false;
            query = query.toLowerCase(Locale.getDefault());
            if (query.contains("refresh=2") || query.contains("refresh=3")) {
                ret = true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 判断当前页面是否更新列表
     *
     * @param url
     * @return
     */
    boolean isUpdateList(String url) {
        // Same parsing as isCloseCurrentPage, but codes 1 and 3 mean update the list; "refresh=12"
        // also matches 1 because the test is by substring.
        boolean ret = false;
        if (!isWebCommand(url))
            return false;
        URL u = null;
        try {
            u = new URL(url);
            String query = u.getQuery();
            if (query == null)
                return false;
            query = query.toLowerCase(Locale.getDefault());
            if (query.contains("refresh=1") || query.contains("refresh=3")) {
                ret = true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 判断当前请求是否 AppError.html
     *
     * @param url
     * @return
     */
    boolean isWebCommand(String url) {
        // A command is recognised only by the text AppError.html appearing anywhere in the URL,
        // query included. A null url throws here.
        if (url.contains("AppError.html")) {
            return true;
        }
        return false;
    }

    /**
     * 隐藏topbar
     *
     * @return
     */
    boolean isHideTopBar(String url) {
        boolean ret = false;
        if (!isWebCommand(url))
            return ret;
        URL u = null;
        try {
            u = new URL(url);
            String query = u.getQuery();
            if (query == null)
                return false;
            // Code 4 hides the top bar. Nothing in this class shows it again, so the bar stays
            // hidden for that view.
            ret = query.toLowerCase(Locale.getDefault()).contains("refresh=4");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 是否显示topbar title
     *
     * @param url
     * @return
     */
    boolean isTopBarTitle(String url) {
        boolean ret = false;
        if (!isWebCommand(url))
            return ret;
        URL u = null;
        try {
            u = new URL(url);
            String query = u.getQuery();
            if (query == null)
                return false;
            // Unlike the refresh checks, this test and the button and backFun tests are
            // case-sensitive on the raw query.
            ret = query.contains("barTitle=");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 是否显示topbar 右按键
     *
     * @param url
     * @return
     */
    boolean isShowTopRightButton(String url) {
        boolean ret = false;
        if (!isWebCommand(url))
            return ret;
        URL u = null;
        try {
            u = new URL(url);
            String query = u.getQuery();
            if (query == null)
                return false;
            // "barBtnText2=" does not contain "barBtnText=", so the two button keys never trigger
            // each other.
            ret = query.contains("barBtnText=");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 是否显示topbar 右按键2
     *
     * @param url
     * @return
     */
    boolean isShowTopRightButton2(String url) {
        boolean ret = false;
        if (!isWebCommand(url))
            return ret;
        URL u = null;
        try {
            u = new URL(url);
            String query = u.getQuery();
            if (query == null)
                return false;
            ret = query.contains("barBtnText2=");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 是否要做BackFun功能
     *
     * @param url
     * @return
     */
    boolean isBackFun(String url) {
        boolean ret = false;
        if (!isWebCommand(url))
            return ret;
        URL u = null;
        try {
            u = new URL(url);
            String query = u.getQuery();
            if (query == null)
                return false;
            ret = query.contains("backFun=");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取 barTitle= 值
     *
     * @param url
     * @return
     */
    String getbarTitleText(String url) {
        // Returns the first &-separated item containing barTitle=, taking the text after its first
        // "=" and URL-decoding it as UTF-8; text after a second "=" is lost. Example:
        // "barTitle=My%20List" gives "My List". A missing query, a missing value or a decode error
        // gives "".
        try {
            URL u = null;
            u = new URL(url);
            String query = u.getQuery();
            String[] arrQuery = query.split("&");
            for (String item : arrQuery) {
                if (!item.contains("barTitle=")) {
                    continue;
                }
                return URLDecoder.decode(item.split("=")[1], "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Stores the decoded backFun value on the view under R.id.web_exc_back_fun. goBack(true) then
     * runs it as script instead of closing the page. The loop does not stop, so the last matching
     * item wins.
     */
    void setTagForBackFun(WebView webView, String url) {
        try {
            URL u = null;
            u = new URL(url);
            String query = u.getQuery();
            String[] arrQuery = query.split("&");
            for (String item : arrQuery) {
                if (!item.contains("backFun="))
                    continue;
                String value = URLDecoder.decode(item.split("=")[1], "utf-8");
                webView.setTag(R.id.web_exc_back_fun, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取 barBtnText= 值
     *
     * @param url
     * @return
     */
    String getTopRightButtonText(String url) {
        try {
            URL u = null;
            u = new URL(url);
            String query = u.getQuery();
            String[] arrQuery = query.split("&");
            for (String item : arrQuery) {
                if (!item.contains("barBtnText=")) {
                    continue;
                }
                return URLDecoder.decode(item.split("=")[1], "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取 barBtnText2= 值
     *
     * @param url
     * @return
     */
    String getTopRightButtonText2(String url) {
        try {
            URL u = null;
            u = new URL(url);
            String query = u.getQuery();
            String[] arrQuery = query.split("&");
            for (String item : arrQuery) {
                if (!item.contains("barBtnText2=")) {
                    continue;
                }
                return URLDecoder.decode(item.split("=")[1], "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Tests the path only, lowercased, so the query cannot change the result. A malformed URL
     * gives false.
     */
    boolean isDocApply(String url) {
        boolean ret = false;
        URL u = null;
        try {
            u = new URL(url);
            String query = u.getPath();
            if (query == null)
                return false;
            ret = query.toLowerCase(Locale.getDefault()).contains("document/docapply.aspx");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    boolean isFlowApply(String url) {
        boolean ret = false;
        URL u = null;
        try {
            u = new URL(url);
            String query = u.getPath();
            if (query == null)
                return false;
            query = query.toLowerCase(Locale.getDefault());
            ret = query.toLowerCase(Locale.getDefault()).contains("workflow/flowapply.aspx");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    boolean isCommonApply(String url) {
        boolean ret = false;
        URL u = null;
        try {
            u = new URL(url);
            String query = u.getPath();
            if (query == null)
                return false;
            query = query.toLowerCase(Locale.getDefault());
            ret = query.toLowerCase(Locale.getDefault()).contains("commonwork/commonapply.aspx");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Tests the lowercased query for the literal flowid=106; a URL without a query is not a
     * send-doc page.
     */
    boolean isSendDoc(String url) {
        boolean ret = false;
        URL u = null;
        try {
            u = new URL(url);
            String query = u.getQuery();
            if (query == null)
                return false;
            ret = query.toLowerCase(Locale.getDefault()).contains("flowid=106");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 根据url构建下载信息，并打开下载管理界面
     *
     * @param url
     */
    private void showDownloadManagerByUrl(String url) {
        // The name defaults to the current time in milliseconds. With a query, the first item
        // containing "filename=" has that text removed, so "?id=1&filename=a%20b.doc" gives
        // "a%20b.doc", which decodes to "a b.doc". Without a query, only file: URLs take their
        // last path segment.
        ArrayList<DLDownloadFileInfo> single = new ArrayList<>();
        DLDownloadFileInfo downloadFileInfo = new DLDownloadFileInfo();
        downloadFileInfo.getProperty().setDownloadURL(url);
        String fileName = "" + System.currentTimeMillis();
        String[] str = url.split("\\?");
        if (str.length > 1) { //带参数时从参数中取文件名
            String[] arr = str[1].split("&");
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].indexOf("filename=") >= 0) {
                    fileName = arr[i].replace("filename=", "");
                    Log.e("文件名字是多少", fileName);
                    break;
                }
            }
        } else if (URLUtil.isFileUrl(url)) { //如果是文件url，文件名取url中的文件名
            String[] strArr = url.split("[/]{1}");
            if (strArr.length > 0) fileName = strArr[strArr.length - 1];
        }
        // The one-argument URLDecoder.decode uses the platform default charset.
        downloadFileInfo.getProperty().setFileFullName(URLDecoder.decode(fileName));
        single.add(downloadFileInfo);
        showDownloadManager(single);
    }

    /**
     * 显示下载管理界面
     *
     * @param downloadList
     */
    private void showDownloadManager(ArrayList<DLDownloadFileInfo> downloadList) {
        // The download screen class is looked up at run time through DLClassUtil. It receives the
        // list under the key "single.nfo.list".
        Intent intent = new Intent(getActivity(), DLClassUtil.getClass(DLClassUtil.DLClass.class_download));
        intent.putExtra("single.nfo.list", downloadList);
        startActivity(intent);
    }

    /**
     * 根据下载URL获取文件保存路径.
     *
     * @param url
     * @return
     */
    private String getWebFileSavePath(String url) {
        // The URL must have a query, and every item in it must contain "=", otherwise the array
        // indexing throws. The result is <external storage>/dlkj/mboa/<user
        // id>/downloads/<downloadtype>/<id>. A missing key leaves "null" in its path segment.
        String _downloadtype = null;
        String _recorderid = null;
        String[] pairs = url.split("\\?")[1].split("&");
        for (String pair : pairs) {
            String key = pair.split("=")[0];
            String value = pair.split("=")[1];
            if (key.equalsIgnoreCase("downloadtype")) {
                _downloadtype = value;
            } else if (key.equalsIgnoreCase("id")) {
                _recorderid = value;
            }
        }
        File sdCardPath = Environment.getExternalStorageDirectory();
        String currentUserName;
        // If the current user cannot be read, files go under the shared folder name "common".
        try {
            currentUserName = CommUtil.getCurUser().getUserid();
        } catch (Exception e) {
            e.printStackTrace();
            currentUserName = "common";
        }
        String savePath = "dlkj" + File.separator + "mboa"
                + File.separator + currentUserName
                + File.separator + "downloads" + File.separator + _downloadtype
                + File.separator + _recorderid;

        savePath = sdCardPath.toString() + File.separator + savePath;
        return savePath;
    }

    /**
     * 拨打电话
     *
     * @param s
     */
    public void phone_Called(String s) {
        // matches() needs the whole string to be digits even though the quantifier is lazy. Both
        // branches start ACTION_CALL, which dials at once and needs the CALL_PHONE permission.
        Pattern pattern = Pattern.compile("\\d+?");
        Matcher matcher = pattern.matcher(s);
        boolean b = matcher.matches();
        if (b) { //拨打电话
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + s));
            startActivity(intent);
        } else {
            s.replaceAll("", "-");
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + s));
            startActivity(intent);
        }
    }

    private void callEmail(String email) {
        // Opens the mail app with the address that followed mailto: in the original link.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("mailto:" + email));
        startActivity(intent);
    }

    /**
     * 读取打开网页的参数
     */
    private void getInfo() {
        Bundle b = getArguments();
        // Normal path: values come from the arguments; PersonalRequest is copied only when true,
        // and transtitle mirrors title so later pages can return to it. Camera-return path: url
        // and title are restored from transURL and transtitle.
        if (!jspvalue) {
            if (b.containsKey("url"))
                url = b.getString("url");
            if (b.getBoolean("PersonalRequest"))
                personalRequest = b.getBoolean("PersonalRequest");
            if (b.containsKey("title"))
                title = b.getString("title");
            transtitle = title;
            if (b.containsKey("ForceFinish"))
                ForceFinish = b.getString("ForceFinish");
        } else {
            url = transURL;
            title = transtitle;
        }
        // photocancle forces the same restore even on the normal path, overriding a url argument.
        if (photocancle) {
            url = transURL;
            title = transtitle;
        }
    }

    /**
     * 对话框提示
     *
     * @param message
     * @return
     */
    private Dialog MessageBox(final String message) {
        // The button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        return builder.create();
    }

    private Dialog MessageCamera_Back(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming leaves through BackToMainForm, which may instead just clear
                        // personalRequest.
                        BackToMainForm();
                    }
                });
        return builder.create();
    }

    private static final int DIALOG_PROGRESS = 0;
    private static final int DIALOG_TIP = 1001;
    private boolean fileDownLoad = false;
    private String back_jsp;
    private Boolean personalRequest = false;
    private Boolean isSuccess = true;
    private boolean readySyn;

    private static final int GETWEBCAMERAIMG = 1;
    private int downNum = 0;
    private boolean isRefreshOfficialAndTransactionListData = false; //判断是否更新数据
    private ArrayList<File> files = null;

    /**
     * Camera-flow state copied from the arguments in initViews and read by getInfo and
     * onPageFinished.
     */
    private boolean jspvalue = false;
    private boolean photocancle = false;
    private Boolean operation_keydownback = false;
    /**
     * Starts as false through operation_keydownback, then initViews overwrites it from the
     * arguments. When true, backing out of the main page asks first through the CAMERA_BACK
     * dialog.
     */
    private Boolean is_come_back_operation = operation_keydownback;
    private String transtitle;
    private String transURL;
    private String noTimestampFileSrc;
    private String addTimestampFileSrc;
    private String removeWorkid;

    private static final int CAMERA_BACK = 1002;
    /**
     * Static, so every instance shares the last value set by initViews; examineDoc reads it.
     */
    private static String FILE_TEMP_PATH = "";
    private static String tempFileName = "";

    /**
     * 检查SD卡是否存在
     */
    private boolean checkSDCard() {
        // Only the MEDIA_MOUNTED state counts; a card mounted read-only counts as absent.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public String getFirstUrl() {
        return firstUrl;
    }

    public void setFirstUrl(String firstUrl) {
        // Once set, later calls do nothing; passing null while unset leaves it unset.
        if (this.firstUrl == null)
            this.firstUrl = firstUrl;
    }

    private boolean examineOperation() {
        // Always returns true, so an "examine" URL is never loaded. Without a downloaded file it
        // only shows the progress view, which a later page finish hides.
        if (fileDownLoad) {
            if (!isExistSdcard) {
                showDialog(DIALOG_TIP);
                return true;
            }
            examineDoc();
            return true;
        }
        showLoadingDialog();
        return true;
    }

    private void fitWeb(WebView webView, String url) {
        // Reaching the server main page ends the browser through BackToMainForm.
        if (url.equalsIgnoreCase(CommUtil.getServerUrl("/AppleMain.aspx"))
                || url.equalsIgnoreCase(CommUtil.getServerUrl("/AppleMain.aspx"))) {
            BackToMainForm();
        }
        // Example: a URL containing supportzoom=true in any case turns zoom and the wide viewport
        // on. Any other URL turns both off, overriding what initViews set for that view.
        if (url.toLowerCase().indexOf("supportzoom=true") > -1) {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setUseWideViewPort(true);
        } else {
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setUseWideViewPort(false);
        }
        showBackButtonOrderByURL(url);
    }

    private void BackToMainForm() {
        // personalRequest suppresses one close: the first call clears it and returns, and the next
        // call finishes.
        if (personalRequest) {
            personalRequest = false;
            return;
        }
        eventForFinish();
    }

    private void show_webrowser(String url, String title) {
        // Packs url and title under the keys the host reads in OnShow_WebBrowser.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        eventForShowWebBrowser(bundle);
    }

    @Override
    public void onClick(View v) {
        WebView topWeb = mWebView;
        if (subWebs.size() > 0)
            topWeb = subWebs.get(subWebs.size() - 1);
        // The back and cancel buttons call goBack without running a backFun hook.
        if (v.getId() == R.id.back || v.getId() == R.id.cancelBtn) {
            this.goBack();
        } else if (v.getId() == R.id.web_browser_btn_full_screen) {
            // The label names the action the next press will take. The stored value is flipped,
            // then read back for the listener.
            if (isFullScreen(getActivity())) {
                btnFullScreen.setText("缩小");
                setFullScreen(false, getActivity());
            } else {
                btnFullScreen.setText("全屏");
                setFullScreen(true, getActivity());
            }
            if (getOnEventFullScreen() != null) {
                getOnEventFullScreen().onFullScreen(isFullScreen(getActivity()), this);
            }
        }else if (v.getId() == R.id.btn_share){

            // Shares the fragment's start URL, not the URL of the page now showing.
            ShareBean shareBean = new ShareBean();
            shareBean.setLink(this.url);
            shareBean.setTitle("领导一周会议");
            shareBean.setContentType(10);
            Intent intent = new Intent(getActivity(), ShareActivity.class);
            intent.putExtra("share", shareBean);
            startActivity(intent);
        }
    }

    public boolean hasSignFunction() {
        // True only for these exact Build.MODEL strings.
        String model = Build.MODEL;
        return model.equals("T1") || model.equals("T2") || model.equals("T3") || model.equals("T4")
                || model.equals("T5") || model.equals("EBEN T6");
    }

    void openSubPageWithoutOpener(final String url) {
        // Opens a child page with no opener, after a one-second delay on the fragment view.
        // Nothing happens if the view is already gone. Unlike onCreateWindow, its parent tag is
        // always mWebView and the host's AdvancedWebView is not moved to it.
        if (getView() != null)
            getView().postDelayed(new Runnable() {

                @Override
                public void run() {
                    LayoutInflater inflater;
                    try {
                        // LayoutInflater.from throws when the fragment is detached and has no
                        // activity; the run then gives up quietly.
                        inflater = LayoutInflater.from(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    View webWapperView = inflater.inflate(R.layout.support_webrowser_fragment, null);

                    webWapperView.findViewById(R.id.cancelBtn).setOnClickListener(WebBrowserFragment.this);
                    webWapperView.findViewById(R.id.web_browser_btn_full_screen).setOnClickListener(WebBrowserFragment.this);
                    TextView tvTopBarTitle = (TextView) webWapperView.findViewById(R.id.tvTopBarTitle);
                    title = getArguments().getString("title");
                    if (!TextUtils.isEmpty(title)) {
                        tvTopBarTitle.setText(title);
                        tvTopBarTitle.setVisibility(View.VISIBLE);
                    }
                    final WebView webView = (WebView) webWapperView.findViewById(R.id.webview);
                    // web_wapped lets commandUrl find this child's own top bar and buttons.
                    // parent_web records the page it belongs to.
                    webView.setTag(R.id.parent_web, mWebView);
                    webView.setTag(R.id.web_wapped, webWapperView);
                    webView.requestFocusFromTouch();
                    // Asks for focus on touch down and up so form fields get the keyboard.
                    // Returning false lets the WebView still handle the touch.
                    webView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                                if (!v.hasFocus()) {
                                    v.requestFocus();
                                }
                            }
                            return false;
                        }
                    });
                    webView.requestFocusFromTouch();
                    webView.setScrollBarStyle(0);
                    webView.requestFocus();
                    // The child takes the main WebView's layout params so it fills the same area.
                    webView.setLayoutParams(mWebView.getLayoutParams());
                    WebSettings webSetting = webView.getSettings();
                    webSetting.setSavePassword(false);
                    webSetting.setSaveFormData(false);
                    webSetting.setJavaScriptEnabled(true);
                    webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
                    webSetting.setSupportZoom(true);
                    webSetting.setBuiltInZoomControls(true);

                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setLoadWithOverviewMode(false);
                    webSetting.setSupportMultipleWindows(true);

                    webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    // The wrapper is added to mFlRoot before the view is pushed on subWebs,
                    // keeping the two stacks in the same order.
                    mFlRoot.addView(webWapperView);

                    webView.setWebViewClient(webViewClient);
                    webView.setWebChromeClient(webChromeClient);
                    webView.addJavascriptInterface(jsInterface, "android");
                    subWebs.add(webView);

                    webView.loadUrl(url);
                }
            }, 1000);
    }

    /**
     * Action of the local broadcast that asks the fragment to go back with backFun handling.
     */
    public static final String ACTION_KEY_DOWN_BACK = "com.dorratra.action.WebBrowserFragmentBackKey";

    /**
     * 注册返回键广播
     */
    private void registerReceiver() {
        // Registered through the app's local broadcast helper, so only in-app senders of
        // ACTION_KEY_DOWN_BACK reach it. onDetach unregisters it.
        mReceiverKeyDown = new KeyDownReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_KEY_DOWN_BACK);
        DLBroadcastUtil.registerReceiverLocal(mReceiverKeyDown, intentFilter);
    }

    public void goBack() {
        goBack(false);
    }

    /**
     * 返回操作
     *
     * @param callBackFun
     */
    public void goBack(boolean callBackFun) {
        // Acts on the top child first. If callBackFun is set and the child has a backFun tag, that
        // script runs and the page stays.
        if (subWebs.size() > 0) {
            WebView topWeb = subWebs.get(subWebs.size() - 1);
            String func = (String) topWeb.getTag(R.id.web_exc_back_fun);
            if (callBackFun && !TextUtils.isEmpty(func)) {
                topWeb.loadUrl("javascript:" + func);
                return;
            }
            // Removing the last child of mFlRoot is right only while it is the top wrapper, that
            // is, while mFlRoot and subWebs stay in step.
            mFlRoot.removeView(mFlRoot.getChildAt(mFlRoot.getChildCount() - 1));
            subWebs.remove(topWeb);
            if (subWebs.size() > 0) {
                // The host's AdvancedWebView moves to the new top. When no child is left, the main
                // page also gets focus back and its back-button flag is reapplied.
                setupAdvancedWebView(subWebs.get(subWebs.size() - 1));
            } else {
                setupAdvancedWebView(mWebView);
                mWebView.requestFocusFromTouch();
                showBackButtonOrderByURL(mWebView.getUrl());
            }
        } else if (is_come_back_operation) {/*判断返回操作*/
            showDialog(CAMERA_BACK);
        } else {
            String func = (String) mWebView.getTag(R.id.web_exc_back_fun);
            if (callBackFun && !TextUtils.isEmpty(func)) {
                mWebView.loadUrl("javascript:" + func);
                return;
            }
            eventForFinish();
        }
    }

    /**
     * 判断如果地址中包含showbackbtn=false 或 showbackbtn=true 字符串，则处理
     *
     * @param url
     */
    public void showBackButtonOrderByURL(String url) {
        // A null URL, or one with neither flag, leaves the button as it is. Matching ignores case.
        if (url == null)
            return;
        if (url.toLowerCase().indexOf("showbackbtn=false") > -1)
            btn_Back.setVisibility(View.INVISIBLE);
        else if (url.toLowerCase().indexOf("showbackbtn=true") > -1)
            btn_Back.setVisibility(View.VISIBLE);
    }

    /**
     * 弹出提示信息
     *
     * @param id
     */
    public void showDialog(int id) {
        Dialog result = null;
        // Only CAMERA_BACK builds a dialog; any other id does nothing. Errors while showing, such
        // as a detached activity, are swallowed.
        if (id == CAMERA_BACK) {
            try {
                result = MessageCamera_Back("返回功能主页面");
                result.show();
            } catch (Exception e) {

            }
        }
    }

    private void initViews(Context c) {
        // Needs getView() to be non-null, so it can only run after onCreateView.
        mTvTopBarTitle = (TextView) getView().findViewById(R.id.tvTopBarTitle);
        mTopBar = (RelativeLayout) getView().findViewById(R.id.topBar);
        mBtnTopRight = (Button) getView().findViewById(R.id.btn_top_right);
        mBtnTopRight2 = (Button) getView().findViewById(R.id.btn_top_right2);
        btn_share = (Button) getView().findViewById(R.id.btn_share);
        btn_Back = (Button) getView().findViewById(R.id.cancelBtn);
        btn_Back.setOnClickListener(WebBrowserFragment.this);
        btn_share.setOnClickListener(this);
        initBackButton();
        btnFullScreen = (Button) getView().findViewById(R.id.web_browser_btn_full_screen);
        btnFullScreen.setOnClickListener(this);
        // Picks up whatever setShowFullScreenButton stored before the view existed; later calls
        // update the button directly.
        if (isShowFullScreenButton()) {
            btnFullScreen.setVisibility(View.VISIBLE);
        } else {
            btnFullScreen.setVisibility(View.GONE);
        }

        // The stored state is read from preferences, so it carries over between screens and
        // launches.
        if (isFullScreen(c)) {
            btnFullScreen.setText("缩小");
        } else {
            btnFullScreen.setText("全屏");
        }

        mWebView = (WebView) getView().findViewById(R.id.webview);
        mWebView.requestFocusFromTouch();
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                }
                return false;
            }
        });
        mWebView.setScrollBarStyle(0);
        // Camera and return-flow arguments are copied here before getInfo reads them. Missing keys
        // give false or null.
        Bundle b = getArguments();
        jspvalue = b.getBoolean("jspvalue");
        back_jsp = b.getString("camerajscripts");
        transURL = b.getString("transURL");
        transtitle = b.getString("transtitle");
        guid_string = b.getString("GUID");
        photocancle = b.getBoolean("photocancle");
        is_come_back_operation = b.getBoolean("is_come_back_operation");
        // A webPubArticle argument starts loading at once. getInfo runs next and may replace url
        // with the "url" argument, and onActivityCreated then loads url again.
        if (b.containsKey("webPubArticle")) {
            url = b.getString("webPubArticle");
            title = b.getString("transtitle");
            mWebView.loadUrl(url);
            if (!(title == null || title.equals(""))) {
            }
        }

        // Main-page settings: script, DOM storage, zoom controls, multiple windows for
        // onCreateWindow, wide viewport with overview mode, and no HTTP cache. fitWeb later
        // overrides zoom and the wide viewport per URL.
        WebSettings webSetting = mWebView.getSettings(); //获取WebSettings
        webSetting.setSavePassword(false); //不保存密码
        webSetting.setSaveFormData(false);//不保存表单信息
        webSetting.setJavaScriptEnabled(true); //允许运行javascript代码
        webSetting.setDomStorageEnabled(true);
        webSetting.setSupportZoom(true); //支持缩放
        webSetting.setBuiltInZoomControls(true); //显示缩放按钮
        webSetting.setSupportMultipleWindows(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setUseWideViewPort(true); //Make WebView full width.
        webSetting.setLoadWithOverviewMode(true); //适合于WebView加载HTML页面时缩小到正好能容纳在WebView里的大小
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        isExistSdcard = checkSDCard();
        if (isExistSdcard) {
            // The temporary folder depends on whether storage is mounted. The fallback path has no
            // leading separator.
            FILE_TEMP_PATH = File.separator + "sdcard" + File.separator
                    + "AxMbTemp" + File.separator;
        } else {
            FILE_TEMP_PATH = "data" + File.separator + "data"
                    + File.separator + "DlMb.Ui" + File.separator + "files"
                    + File.separator;
        }
        Log.e("sd我色温", "十多万");
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(webChromeClient); //设置WebChromeClient用于处理JavaScript的对话框等
        // One bridge instance is shared by the main and every child WebView. It must exist before
        // any navigation, because shouldUrlLoadingOperation calls it for dlpictures and dlupload.
        jsInterface = new JavascriptMethods();

        mWebView.addJavascriptInterface(jsInterface, "android");
    }

    /**
     * Shared by all WebViews; onCreateWindow is what builds the child-page stack.
     */
    WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // Alerts whose text contains 超时 get no dialog. The result is confirmed right away in
            // every case, so page script does not wait for the user.
            if (message.indexOf("超时") == -1) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    // The key listener eats every key, including back, and the dialog cannot be
                    // cancelled, so only the button closes it.
                    builder.setTitle("提示").setMessage(message).setPositiveButton("确定", null);
                    // 屏蔽按键
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            DLLog.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
                            return true;
                        }
                    });
                    builder.setCancelable(false);
                    builder.create().show();
                } catch (Exception e) {

                }
            }
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message,
                                        final JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,final JsResult result) {

            // Page script stays blocked until confirm or cancel is called. Both buttons and a
            // cancel of the dialog each resolve the result.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();

                }
            }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            // 屏蔽按键
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    DLLog.v("onJsConfirm", "keyCode==" + keyCode + "event=" + event);
                    return true;
                }
            });
            try {
                builder.create().show();
            } catch (Exception e) {
            }

            return true;
        }

        // 设置响应js 的Prompt()方法
        @Override
        public boolean onJsPrompt(WebView view, String url, String message,String defaultValue, final JsPromptResult result) {
            // The text field starts with the page's default value; confirming returns the typed
            // text to the page.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("提示").setMessage(message);

            final EditText input = new EditText(view.getContext());
            input.setSingleLine();
            input.setText(defaultValue);
            builder.setView(input)
                    .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm(input.getText().toString());
                                }
                            })
                    .setNeutralButton("取消",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            });

            // 设置按键屏蔽
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    DLLog.v("onJsPrompt", "keyCode==" + keyCode + "event=" + event);
                    return true;
                }
            });

            // 显示对话框
            try {
                builder.create().show();
            } catch (Exception e) {
            }
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // window.close from the main page ends the fragment. From a child it removes the top
            // wrapper and refocuses the new top. This assumes the closing window is the top child.
            if (mWebView == window) {
                eventForFinish();
            } else {
                mFlRoot.removeViewAt(mFlRoot.getChildCount() - 1);
                subWebs.remove(window);
                if (subWebs.size() > 0) {
                    subWebs.get(subWebs.size() - 1).requestFocusFromTouch();
                    showBackButtonOrderByURL(subWebs.get(subWebs.size() - 1).getUrl());
                } else {
                    mWebView.requestFocusFromTouch();
                    showBackButtonOrderByURL(mWebView.getUrl());
                }
                super.onCloseWindow(window);
            }
        }

        @Override
        public boolean onCreateWindow(final WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {

            // The href of the focused node is requested only so the target URL can be written to
            // the web log file.
            super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            DLKJLogFileUtils.printlnWithoutTime("\r\n", "web日志.txt");
            DLKJLogFileUtils.println("进入onCreateWindow方法", "web日志.txt");
            final Message href = view.getHandler().obtainMessage();
            view.requestFocusNodeHref(href);
            String url = href.getData().getString("url");
            DLKJLogFileUtils.println("url=" + url, "web日志.txt");

            LayoutInflater inflater;
            try {
                // Returning false when the fragment has no activity means no window is created.
                inflater = LayoutInflater.from(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            View webWapperView = inflater.inflate(R.layout.support_webrowser_fragment, null);

            webWapperView.findViewById(R.id.cancelBtn).setOnClickListener(WebBrowserFragment.this);
            webWapperView.findViewById(R.id.web_browser_btn_full_screen).setOnClickListener(WebBrowserFragment.this);
            TextView tvTopBarTitle = (TextView) webWapperView.findViewById(R.id.tvTopBarTitle);
            title = getArguments().getString("title");
            if (!TextUtils.isEmpty(title)) {
                tvTopBarTitle.setText(title);
                tvTopBarTitle.setVisibility(View.VISIBLE);
            }
            WebView webView = (WebView) webWapperView.findViewById(R.id.webview);
            // The parent tag is the opener view, which may itself be a child. The child gets the
            // same clients and bridge as every other view.
            webView.setTag(R.id.parent_web, view);
            webView.setTag(R.id.web_wapped, webWapperView);
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                    }
                    return false;
                }
            });
            webView.setScrollBarStyle(0);

            webView.setLayoutParams(mWebView.getLayoutParams());
            WebSettings webSetting = webView.getSettings();
            webSetting.setSaveFormData(false);
            webSetting.setJavaScriptEnabled(true);
            webSetting.setDomStorageEnabled(true);
            webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
            webSetting.setSupportZoom(true);
            webSetting.setBuiltInZoomControls(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(false);
            webSetting.setSupportMultipleWindows(true);
            webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
            webView.addJavascriptInterface(jsInterface, "android");

            // The new view is handed back through the WebViewTransport in resultMsg and the
            // message is sent. The WebView then loads the requested page into it; returning true
            // without this would leave the window empty.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(webView);
            resultMsg.sendToTarget();

            // Pushed on subWebs and attached to mFlRoot together so the two stacks stay in step.
            // The host activity is then pointed at the new top view.
            subWebs.add(webView);
            mFlRoot.addView(webWapperView);

            setupAdvancedWebView(webView);

            DLKJLogFileUtils.println("离开onCreateWindow方法", "web日志.txt");
            return true;
        }
    };

    // javascript脚本调用的java方法
    private JavascriptMethods jsInterface;

    class JavascriptMethods {
        private boolean isBack = false;

        @JavascriptInterface
        public void commandUrl(final String url) {
            // Decided once on the calling thread; the rest runs on the UI thread of the view that
            // was on top when the call arrived.
            final boolean isWebCommand = isWebCommand(url);
            final WebView webView = subWebs.size() > 0 ? subWebs.get(subWebs.size() - 1) : mWebView;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (isWebCommand) {
                        boolean isClosePage = isCloseCurrentPage(url);
                        boolean isUpdateList = isUpdateList(url);
                        boolean isHideTopBar = isHideTopBar(url);
                        boolean isShowTopRightButton = isShowTopRightButton(url);
                        boolean isShowTopRightButton2 = isShowTopRightButton2(url);
                        boolean isTopBarTitle = isTopBarTitle(url);
                        boolean isBackFun = isBackFun(url);

                        // For the main page the fragment's cached bar views are used. For a child
                        // they are looked up inside its own wrapper, through the web_wapped tag.
                        final LinearLayout rootView = webView == mWebView ? mLlWebWapped : (LinearLayout) webView.getTag(R.id.web_wapped);

                        final RelativeLayout topBar = webView == mWebView ? mTopBar : (RelativeLayout) rootView.findViewById(R.id.topBar);
                        final Button topRightButton = webView == mWebView ? mBtnTopRight : (Button) rootView.findViewById(R.id.btn_top_right);
                        final Button topRightButton2 = webView == mWebView ? mBtnTopRight2 : (Button) rootView.findViewById(R.id.btn_top_right2);
                        final TextView topBarTitle = webView == mWebView ? mTvTopBarTitle : (TextView) rootView.findViewById(R.id.tvTopBarTitle);

                        // Example: ".../AppError.html?refresh=3&barTitle=Done" sets the title to
                        // "Done", sends the broadcast for the current page category, and then
                        // closes the top page.
                        if (isHideTopBar) {
                            topBar.setVisibility(View.GONE);
                        }
                        if (isTopBarTitle) {
                            topBarTitle.setText(getbarTitleText(url));
                            topBarTitle.setVisibility(View.VISIBLE);
                        }
                        if (isBackFun) {
                            setTagForBackFun(webView, url);
                        }

                        if (isShowTopRightButton) {
                            topRightButton.setText(getTopRightButtonText(url));
                            topRightButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The top-bar buttons call the page functions BarBtnCallBack
                                    // and BarBtnCallBack2 in the view that set them up.
                                    webView.loadUrl("javascript:BarBtnCallBack()");
                                }
                            });
                            topRightButton.setVisibility(View.VISIBLE);
                        }
                        if (isShowTopRightButton2) {
                            topRightButton2.setText(getTopRightButtonText2(url));
                            topRightButton2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    webView.loadUrl("javascript:BarBtnCallBack2()");
                                }
                            });
                            topRightButton2.setVisibility(View.VISIBLE);
                        }
                        // The broadcast depends on the category from onPageStarted: doc apply
                        // sends the send-doc or receive-doc one by isSendDoc, then flow apply,
                        // then common apply. Pages in no category send nothing.
                        if (isUpdateList) {
                            if (isDocApply) {
                                if (isSendDoc) {
                                    new DLOAWebReceiverClass.DLOASendDocReceiver().sendBroadcast(getActivity());
                                } else {
                                    new DLOAWebReceiverClass.DLOAReceiveDocReceiver().sendBroadcast(getActivity());
                                }
                            } else if (isFlowApply) {
                                new DLOAWebReceiverClass.DLOAFlowApplyReceiver().sendBroadcast(getActivity());
                            } else if (isCommonApply) {
                                new DLOAWebReceiverClass.DLOATransactionReceiver().sendBroadcast(getActivity());
                            }
                        }
                        // Closing comes last, so the bar changes and broadcasts are done before
                        // the page is removed.
                        if (isClosePage) {
                            goBack();
                        }
                    }
                }
            });
        }

        /**
         * 在上一页面执行js方法
         *
         * @param fun
         * @param params
         */
        @JavascriptInterface
        public void preiousPageFunction(String fun, String params) {
            // Builds javascript:fun('params'), so params goes inside single quotes as a string
            // argument.
            final String url = String.format("javascript:%s('%s')", fun, params);
            // just() emits on subscribe, and subscribeOn moves the subscription to the main
            // thread, so loadUrl runs on the UI thread.
            Observable.just(url).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String str) throws Exception {
                    WebView topWeb = mWebView;
                    // The previous page is the second-from-top child. With one child or none it is
                    // the main page.
                    if (subWebs.size() >= 2)
                        topWeb = subWebs.get(subWebs.size() - 2);
                    topWeb.loadUrl(str);
                }
            });
        }

        @JavascriptInterface
        public void scrawl(final String para) {
            Log.e("进入到手写批注", "是的");
            if (para.startsWith("scrawl:")) {
                // Drops the 7-character "scrawl:" prefix. The rest becomes transURL, which
                // supplies the upload address and its filename and callback parameters.
                transURL = para.substring(7);
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), ScrawlActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("FileName", getUploadFileName("Scrawl.png"));
                        bundle.putBoolean("AutoSave", true);
                        intent.putExtras(bundle);
                        // The drawing returns under REQUEST_SCRAWL and is uploaded in
                        // onActivityResult.
                        startActivityForResult(intent, REQUEST_SCRAWL);
                    }
                });
            }
        }

        @JavascriptInterface
        public void clearDocwriteCache() {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // Deletes the files directly inside the data and upload folders; subfolders
                    // are not entered.
                    File[] files = new File[]{DocPzPagerAdapter.getDataPath(), DocPzPagerAdapter.getUploadPath()};
                    for (int i = 0; i < files.length; i++) {
                        File[] fs = files[i].listFiles();
                        // The loop stops at the first folder that is missing or empty, so the
                        // upload folder is only cleared when the data folder had files.
                        if (fs == null || fs.length == 0) {
                            break;
                        }
                        for (File f : fs) {
                            f.delete();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void docwrite(final String workId) {
            Log.e("手写批注是的李开复吉林省看的", "是的李开复吉林省打几分");
            // Stored in a field because the posted runnable and later results read
            // docwrite_workid.
            docwrite_workid = workId;
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // Opens the annotation screen only with a network and a 64-bit CPU. Its result
                    // arrives as REQUEST_DOC_WRITE and is passed to endSaveDocPizhu.
                    if (DLNetWorkUtils.isNetworkAvailable(getActivity())) { //首先判断网络
                        if (DLKJCpuUtils.is64BitCpu(getActivity())) { //然后判断cpu是否为64位
                            Log.e("进入这里吗", "是奇偶的");
                            Intent docPzIntent = new Intent(getActivity(), DocPzActivity.class);
                            Bundle docPzBundle = new Bundle();
                            docPzBundle.putString("WorkId", docwrite_workid);
                            docPzIntent.putExtras(docPzBundle);
                            startActivityForResult(docPzIntent, REQUEST_DOC_WRITE);
                        } else {
                            CommUtil.showAlert(getActivity(), "该功能需要64位CPU支持，本手机暂不支持，请更换手机试试！");
                        }
                    } else if (getActivity() != null) {
                        new AlertDialog.Builder(getActivity()).setTitle("操作提示").
                                setMessage("网络异常,请检查网络!").setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().finish();
                                    }
                                }).setCancelable(false).show();
                    }
                }
            });
        }

        @JavascriptInterface
        public void hw_docwrite(final String meetingfileId, final String meetingId, final String IssueId, final String ispz, final String creater) {
            Log.e("e人e本", "手写批注");
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (DLKJCpuUtils.is64BitCpu(getActivity())) {
                        Intent docPzIntent = new Intent(getActivity(), HW_DocPzActivity.class);
                        Bundle docPzBundle = new Bundle();
                        docPzBundle.putString("meetingfileId", meetingfileId);
                        docPzBundle.putString("meetingId", meetingId);
                        docPzBundle.putString("IssueId", IssueId);
                        docPzBundle.putString("ispz", ispz);
                        docPzBundle.putString("creater", creater);
                        // A fresh random submitNo goes with each session; onActivityResult rejects
                        // a result that does not return one.
                        docPzBundle.putString("submitNo", UUID.randomUUID().toString());
                        docPzIntent.putExtras(docPzBundle);
                        startActivityForResult(docPzIntent, REQUEST_DOC_WRITE);
                    } else {
                        CommUtil.showAlert(getActivity(), "没法打开，该功需要64位Cpu的手机支持！");
                    }

                }
            });
        }

        @JavascriptInterface
        public void removeScrawlCache() {
            // Deletes a fixed file on a plain background thread; nothing is reported back to the
            // page.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File files = new File("/sdcard/scrawl.data");
                    if (files.exists())
                        files.delete();
                }
            }).start();
        }

        @JavascriptInterface
        public void relaunchApp() {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    CommUtil.ReLaunchApplicationInActivity(getResources().getString(R.string.app_name) + "登录超时");
                }
            });
        }

        @JavascriptInterface
        public void windowOpenWithoutOpener(String url) {

            // The page passes a server-relative path that CommUtil.getServerUrl makes absolute
            // before the delayed child page opens.
            String url_temp = CommUtil.getServerUrl(url);
            openSubPageWithoutOpener(url_temp);
        }

        @JavascriptInterface
        public void removeItem(String workid) {
            // Runs straight on the bridge thread: sends the list broadcast, keeps the work id,
            // then asks the host to close.
            new DLOAWebReceiverClass.DLOAWebReceiver().sendBroadcast(getActivity());
            removeWorkid = workid;
            eventForFinish();
        }

        @JavascriptInterface
        public void hasPageBack() {
            isBack = true;
        }

        @JavascriptInterface
        public void refreshOfficialAndTransactionList() {
            isRefreshOfficialAndTransactionListData = true;
        }

        @JavascriptInterface
        public void goToHandWriteUi(String WorkId) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("WorkId", WorkId);
            intent.putExtras(bundle);
            intent.setClass(getActivity(), WriteByHand.class);
            startActivityForResult(intent, 115);
        }

        @JavascriptInterface
        public void goToPubArticle(String forumlist) {
            // A non-number forum id is left as -1.
            int forum = -1;
            try {
                forum = Integer.parseInt(forumlist);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("webPubArticle", currentURL);
            bundle.putString("transtitle", transtitle);
            bundle.putInt("forumlist", forum);
            intent.putExtras(bundle);
        }

        @JavascriptInterface
        public void goToPubArticleWithoutPreference() {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("webPubArticle", currentURL);
            bundle.putString("transtitle", transtitle);
            intent.putExtras(bundle);
        }

        @JavascriptInterface
        public void getWebCamera(String strCamera) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            guid_string = getGuidMethod();
            jsp_string = strCamera;
            bundle.putString("GUID", guid_string);
            bundle.putString("camerajscripts", jsp_string);
            bundle.putString("transURL", currentURL);
            bundle.putString("transtitle", transtitle);
            eventForFinish();
        }

        @JavascriptInterface
        public void goToEditPubArticle(String id, String forumlist, String fontBold, String fontColor, String title, String content) {
            int forum = -1;
            try {
                forum = Integer.parseInt(forumlist);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Groups: 1 text before, 2 the img tag up to its closing quote, 3 the quote character,
            // 4 the src value, 5 the closing bracket, 6 the following pair of br tags.
            Pattern p = Pattern.compile("([\\s\\S]*?)(<img *src *= *(['\"])(.+?)\\3)(?:.+?)(/*>)(<br */*>.*?<br */*>)", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(content);
            StringBuffer s = new StringBuffer();
            // Each match is rebuilt group by group. Group 3 is skipped, an anchor with href
            // EditImage:<src> opens before group 2, and </a> follows group 6.
            while (m.find()) {
                for (int i = 1; i <= m.groupCount(); i++) {
                    if (i == 2) {//第二组,插入<a>
                        s.append("<a style=\"color:red;\" href=\"EditImage:" + m.group(4) + "\">");
                    }
                    if (i != 3) {//第三组跳过
                        s.append(m.group(i));
                        if (i == 6) {
                            s.append("</a>");//第六组,插入</a>
                        }
                    }

                }
            }
            // With no match the content passes through unchanged.
            String content_string = s.length() > 0 ? s.toString() : content;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_edit_forum", true);
            bundle.putInt("forumlist", forum);
            bundle.putString("fontbold", fontBold);
            bundle.putString("fontcolor", fontColor);
            bundle.putString("articletitle", title);
            bundle.putString("articleid", id);
            bundle.putString("webPubArticle", currentURL);
            bundle.putString("transtitle", transtitle);
            bundle.putString("content_String", content_string);
            intent.putExtras(bundle);
        }

        @JavascriptInterface
        public boolean uploadForAndroid(String connStr) {
            // The upload list is reset to hold only signFile, and connStr is sent as the workId
            // form field.
            if (files != null)
                files.clear();
            else
                files = new ArrayList<File>();
            files.add(signFile);
            String ApacheURL = "/mobileoa/Document/uploadDocAsHistory.aspx";
            // Returns true as soon as the background upload starts, not when it finishes.
            uploadFiles(ApacheURL, connStr);
            return true;
        }

        @JavascriptInterface
        public boolean isNeedUpload() {
            // False when no signature file has been created or it no longer exists.
            if (signFile == null) {
                return false;
            }
            return signFile.exists();
        }

        @JavascriptInterface
        public void dlupload(final String para) {
            if (getView() != null && para.startsWith("dlupload:")) {
                // Drops the 9-character "dlupload:" prefix. The rest becomes transURL, the target
                // for the file the user picks.
                transURL = para.substring(9);
                getView().post(new Runnable() {

                    @Override
                    public void run() {
                        // The explorer opens at the root of external storage.
                        FileUtils.fileExplore(WebBrowserFragment.this, new File(FwkCommUtil.getSdCardPathStr()), (byte) 0, true);
                    }
                });
            }
        }

        @JavascriptInterface
        public void dlpictures(final String url) {
            if (getView() != null && url.startsWith("dlpictures:")) {
                // Drops the 11-character "dlpictures:" prefix. The rest becomes transURL, the
                // target for the images picked in showPictures.
                transURL = url.substring(11);
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        showPictures();
                    }
                });
            }
        }

        @JavascriptInterface
        public void downLoadFile(String url) {
            if (getView() != null && !TextUtils.isEmpty(url)) {
                Log.e("哈哈进入这里", "有dfg点");
                Log.e("下载url地sdfgsd址", url);
                // Follows the same order as shouldUrlLoadingOperation for the dldownloadfile flag,
                // examine, and downloadex, but runs on the bridge thread.
                if (url.toLowerCase().indexOf("dldownloadfile=yes") >= 0) {
                    showDownloadManagerByUrl(url);
                    return;
                }
                String[] temp = url.split("[/]{1}");
                if (temp.length > 0) {
                    if (temp[temp.length - 1].equals("examine")) {
                        examineOperation();
                        return;
                    }
                    temp = temp[temp.length - 1].split("[.]{1}");
                    if (temp.length > 0) {
                        //追加 sessionKey
                        url = url + "&sessionKey=" + CommUtil.getSessionKey(true);
                        if ("downloadex".equals(temp[0].toLowerCase())) {
                            Log.e("进入这里下载", "下载");
                            //显示下载对话框
                            if (url.contains("directDownload=true"))
                                directDownload(url);
                            else
                                showDownloadManagerByUrl(url);
                            return;
                        }
                    }
                }
                // Any other URL goes through the full routing against mWebView, which may open it
                // as a file or call a bridge method.
                shouldUrlLoadingOperation(mWebView, url);
            }
        }

        @JavascriptInterface
        public void closeCurrentPage() {
        }

        @JavascriptInterface
        public boolean hasSignFunction() {
            // Page script always gets false here, whatever the fragment's own model check would
            // give.
            return false;
        }
    }

    private class KeyDownReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses goBack(true), so a page's backFun hook runs before a back broadcast closes
            // anything.
            if (intent.getAction().equals(ACTION_KEY_DOWN_BACK)) {
                goBack(true);
            }
        }

    }

    private void showPictures() {
        // Up to 9 images, camera allowed, multi-select mode 0. The paths come back under
        // REQUEST_IMAGE.
        Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", 9);
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    public void printPoneInfo() {
        String info = "";
        info += ("BOARD: " + android.os.Build.BOARD);
        info += (", BOOTLOADER: " + android.os.Build.BOOTLOADER);
        info += (", BRAND: " + android.os.Build.BRAND);
        info += (", CPU_ABI: " + android.os.Build.CPU_ABI);
        info += (", CPU_ABI2: " + android.os.Build.CPU_ABI2);
        info += (", DEVICE: " + android.os.Build.DEVICE);
        info += (", DISPLAY: " + android.os.Build.DISPLAY);
        info += (", FINGERPRINT: " + android.os.Build.FINGERPRINT);
        info += (", HARDWARE: " + android.os.Build.HARDWARE);
        info += (", HOST: " + android.os.Build.HOST);
        info += (", ID: " + android.os.Build.ID);
        info += (", MANUFACTURER: " + android.os.Build.MANUFACTURER);
        info += (", MODEL: " + android.os.Build.MODEL);
        info += (", PRODUCT: " + android.os.Build.PRODUCT);
        info += (", RADIO: " + android.os.Build.RADIO);
        info += (", RADITAGSO: " + android.os.Build.TAGS);
        info += (", TIME: " + android.os.Build.TIME);
        info += (", TYPE: " + android.os.Build.TYPE);
        info += (", USER: " + android.os.Build.USER);
        info += (", VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE);
        info += (", VERSION.CODENAME: " + android.os.Build.VERSION.CODENAME);
        info += (", VERSION.INCREMENTAL: " + android.os.Build.VERSION.INCREMENTAL);
        info += (", VERSION.SDK: " + android.os.Build.VERSION.SDK);
        info += (", VERSION.SDK_INT: " + android.os.Build.VERSION.SDK_INT);
    }

    public String getClientInfo(String key) {
        String value;
        // Keys are uppercased first, so "model" returns Build.MODEL. Unknown keys give "".
        key = key.toUpperCase();
        if (key.equals("BOARD"))
            value = android.os.Build.BOARD;
        else if (key.equals("BOOTLOADER"))
            value = android.os.Build.BOOTLOADER;
        else if (key.equals("BRAND"))
            value = android.os.Build.BRAND;
        else if (key.equals("CPU_ABI"))
            value = android.os.Build.CPU_ABI;
        else if (key.equals("CPU_ABI2"))
            value = android.os.Build.CPU_ABI2;
        else if (key.equals("CPU_ABI2"))
            value = android.os.Build.CPU_ABI2;
        else if (key.equals("DEVICE"))
            value = android.os.Build.DEVICE;
        else if (key.equals("DISPLAY"))
            value = android.os.Build.DISPLAY;
        else if (key.equals("FINGERPRINT"))
            value = android.os.Build.FINGERPRINT;
        else if (key.equals("HARDWARE"))
            value = android.os.Build.HARDWARE;
        else if (key.equals("ID"))
            value = android.os.Build.ID;
        else if (key.equals("MANUFACTURER"))
            value = android.os.Build.MANUFACTURER;
        else if (key.equals("MODEL"))
            value = android.os.Build.MODEL;
        else if (key.equals("PRODUCT"))
            value = android.os.Build.PRODUCT;
        else if (key.equals("RADIO"))
            value = android.os.Build.RADIO;
        else if (key.equals("SERIAL"))
            value = android.os.Build.SERIAL;
        else if (key.equals("TAGS"))
            value = android.os.Build.TAGS;
        else if (key.equals("TYPE"))
            value = android.os.Build.TYPE;
        else if (key.equals("CODENAME"))
            value = android.os.Build.VERSION.CODENAME;
        else if (key.equals("INCREMENTAL"))
            value = android.os.Build.VERSION.INCREMENTAL;
        else if (key.equals("RELEASE"))
            value = android.os.Build.VERSION.RELEASE;
        else
            value = "";
        return value;
    }

    String getClientInfoKeys() {
        return "BOARD|BOOTLOADER|CPU_ABI|CPU_ABI2|DEVICE|DISPLAY|FINGERPRINT|HARDWARE|" +
                "HARDWARE|ID|MANUFACTURER|MODEL|PRODUCT|RADIO|SERIAL|TAGS|TYPE|CODENAME|INCREMENTALRELEASE";
    }

    boolean isDirectDownload(String url) {
        return false;
    }

    public ProgressLinearLayout obtainProgressLinearLayout() {
        // Created on first use from the layout. Without a view a detached instance is made, so
        // show and hide calls still work but show nothing.
        if (pgWait == null) {
            if (getView() != null) {
                pgWait = (ProgressLinearLayout) getView().findViewById(R.id.web_browser_pgll_wait);
            } else {
                pgWait = new ProgressLinearLayout(getActivity());
            }
        }
        return pgWait;
    }

    private void showLoadingDialog() {
        showLoadingDialog("正在加载中...");
    }

    private void showLoadingDialog(String transids) {
        // The text argument is not shown; only the progress view is toggled.
        obtainProgressLinearLayout().showProgress();
    }

    private void hideLoadingDialog() {
        // AsyncTask.execute runs on one shared serial executor, so this one-second wait queues
        // behind image compression and other hides. A show made within that second is hidden when
        // the wait ends.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SystemClock.sleep(1000);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                obtainProgressLinearLayout().hideProgress();
            }
        }.execute();
    }

    private String getGuidMethod() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    private boolean examineDoc() {
        // Opens FILE_TEMP_PATH plus tempFileName as an msword file through a file: Uri. Any
        // exception from startActivity, such as no matching app, gives false.
        try {
            File file = new File(FILE_TEMP_PATH + tempFileName);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            String type = "application/msword";
            intent.setDataAndType(Uri.fromFile(file), type);
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static final int REQUEST_IMAGE = 2;
    private List<String> mSelectPath = null;

    void compressAndUploadFile(final String filepath, final String fileName) {
        // Compression and the file write run in the background; the upload starts from
        // onPostExecute on the UI thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                uploadFile(s, fileName);
            }

            @Override
            protected String doInBackground(Void... params) {
                Bitmap bitmap = null;
                bitmap = DLBitmapUtil.compressImageSize(filepath);
                byte[] bytes = DLBitmapUtil.compressImageQuality(bitmap, Bitmap.CompressFormat.JPEG);
                File file = new File(filepath);
                // The compressed copy is written to a "cache" folder next to the original, under
                // the same file name.
                File dir = new File(file.getParentFile(), "cache");
                file = new File(dir, fileName);
                String filePath = file.getPath();
                DLBitmapUtil.saveFile(bytes, filePath);
                return filePath;
            }
        }.execute();
    }

    String getUploadFileName(String defFileName) {
        // transURL must be set before this runs. Items are split on "&" and "="; only items with
        // exactly one "=" count, and the key is compared case-insensitively. Example:
        // "Upload.aspx?id=1&FileName=a.png" gives "a.png", while "Upload.aspx?id=1" is skipped as
        // key "Upload.aspx?id". The value is not URL-decoded.
        String name = null;
        String[] ss = transURL.split("&");
        for (String item : ss) {
            String[] arr = item.split("=");
            if (arr.length != 2 || !arr[0].toLowerCase().equals("filename"))
                continue;
            name = arr[1];
            break;
        }
        // Falls back to the name the caller gives when the address has no filename item.
        if (name == null)
            name = defFileName;
        return name;
    }

    String getUploadCallback() {
        // Same parsing as getUploadFileName, but for callback; it returns null when absent, and
        // uploadFile builds the script call from this name.
        String name = null;
        String[] ss = transURL.split("&");
        for (String item : ss) {
            String[] arr = item.split("=");
            if (arr.length != 2 || !arr[0].toLowerCase().equals("callback"))
                continue;
            name = arr[1];
            break;
        }
        return name;
    }

    void directDownload(String url) {
        // The progress view stays up until downloadFile's error path or a rejected name hides it.
        showLoadingDialog("正在下载文件");
        Log.e("下载地址1", maskSessionKey(url));
        // Files go to the shared public Downloads folder, created if missing.
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!directory.exists())
            directory.mkdirs();
        URL u;
        try {
            u = new URL(url);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return;
        }
        // The name defaults to "tmp". Otherwise it is the first query item containing "filename=",
        // with that text removed and decoded with the default charset.
        String file = "tmp";
        String query = u.getQuery();
        String[] arr = query.split("&");
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].contains("filename=")) {
                file = arr[i].replace("filename=", "");
                break;
            }
        }
        file = URLDecoder.decode(file);
        File f = new File(directory, file);
        try {
            // A decoded name like "../../x" resolves outside Downloads, fails the prefix test, and
            // the download is dropped. The trailing separator stops a neighbouring folder such as
            // "Downloads2" from passing.
            String basePath = directory.getCanonicalPath() + File.separator;
            if (!f.getCanonicalPath().startsWith(basePath)) {
                hideLoadingDialog();
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            hideLoadingDialog();
            return;
        }
        Log.e("下载地址2", maskSessionKey(url));
        downloadFile(url, f);
    }


    public void uploadFiles(String url, String workId) {
        // Sends the session key as sessionid and the caller's id as workId with the request.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", CommUtil.getSessionKey());
        params.put("workId", workId);
        final FormFile[] formfiles;
        // Multipart upload when there are files. Otherwise it is a plain form post whose reply is
        // parsed as an integer, and the result is not used.
        if (files != null && files.size() > 0) {
            formfiles = new FormFile[files.size()];
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                formfiles[i] = new FormFile(file.getName(), file, "tt", null);
            }
        } else
            formfiles = null;
        if (url == null || "".equals(url.trim()))
            return;
        // A URL that does not contain the login config's XMPP host is treated as relative and
        // given the server base.
        if (!url.contains(CommUtil.getLoginConfig().getXmppHost()))
            url = CommUtil.getServerUrl(url);
        final String actionUrl = url;
        Runnable command = new Runnable() {
            @Override
            public void run() {
                try {
                    if (formfiles != null) {
                        try {
                            SocketHttpRequester.post(actionUrl, params, formfiles);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any failure is only printed; the progress view is hidden when the thread
                        // ends either way.
                        byte[] arr = SocketHttpRequester.post(actionUrl,
                                params, "utf-8");
                        try {
                            Integer.parseInt(new String(arr));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideLoadingDialog();
            }
        };
        Thread t = new Thread(command);
        try {
            // The file rename runs before the thread starts, and errors such as null paths are
            // printed and ignored.
            new File(noTimestampFileSrc).renameTo(new File(addTimestampFileSrc));
        } catch (Exception e) {
            e.printStackTrace();
        }
        showLoadingDialog();
        t.start();
    }


    private void downloadFile(final String url, final File file) {
        // Strips "&fromClient=true" so the download request does not carry the marker that
        // onPageStarted reacts to.
        String url_new = url;
        if (url_new.contains("&fromClient=true")) {
            url_new = url_new.replace("&fromClient=true", "").trim();
        }
        Log.e("下载us的地址", maskSessionKey(url_new));
        // The body is written to disk on the io scheduler; only opening the file is switched to
        // the main thread.
        HttpUtil.getRequestService().download(url_new)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        // Copies in 1 KB chunks. The streams are closed at the end of the copy and
                        // again in finally, so they are closed on both success and failure.
                        InputStream inputStream = responseBody.byteStream();
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        Log.e("现在下载六码", "主播选择都");
                        try {
                            byte[] buffer = new byte[1024];
                            int len;
                            while ((len = inputStream.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, len);
                            }
                            inputStream.close();
                            fileOutputStream.close();
                        } catch (Exception o) {

                            Log.e("报错了吗", "是否报错了");
                            isSuccess = false;
                            o.printStackTrace();

                        } finally {
                            Log.e("哈哈", "最终关联表");
                            inputStream.close();
                            fileOutputStream.close();
                        }

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // Files WPS supports open there; everything else goes to the generic
                        // opener.
                        if (DLKJWpsUtils.isSupport(context, file.getAbsolutePath())) {
                            DLKJWpsUtils.openWpsFileByPath(WebBrowserFragment.this, file.getAbsolutePath());
                        } else {
                            DLFileUtils.openFile(file.getAbsolutePath(), getActivity());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoadingDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private InputStream getStream(String urlstring) {
        try {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) new URL(urlstring).openConnection();
            httpsConnection.setConnectTimeout(5000);
            httpsConnection.setRequestMethod(SERVLET_GET);
            httpsConnection.setRequestProperty("Charset", "UTF-8");
            httpsConnection.connect();
            return httpsConnection.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Request codes used with startActivityForResult here: 0, 1, 2, 3, 4, 5, 102, 115 and 210. A
     * new one must not reuse them.
     */
    private static final int REQUEST_SCRAWL = 4;    //批注
    private static final int REQUEST_DOC_WRITE = 5;    //手写批注

    private String docwrite_workid = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // GETWEBCAMERAIMG is used both as a request code and as the expected result code; its
        // value 1 equals Activity.RESULT_FIRST_USER.
        if (requestCode == GETWEBCAMERAIMG) {
            if (resultCode == GETWEBCAMERAIMG) {
                mWebView.loadUrl(data.getStringExtra("transURL"));
                mWebView.goBack();
            }
        } else if (requestCode == 3) {
            // Expects filepath, filename and filesize extras for a picked file.
            if (resultCode == Activity.RESULT_OK) {
                Bundle b = data.getExtras();
                String filepath = b.getString("filepath");
                String filename = b.getString("filename");
                long filesize = b.getLong("filesize");
                // The limit is 10 × 1024 × 1024 = 10485760 bytes; larger files are rejected with a
                // toast and not uploaded.
                if (filesize > 10 * 1024 * 1024) {
                    Toast.makeText(getActivity(), "文件不能大于10MB", Toast.LENGTH_SHORT).show();
                    return;
                }
                uploadFile(filepath, filename);
            }
        } else if (requestCode == 102) {
            // Codes 102 and 210 load the returned article page into the main view and reload it.
            if (resultCode == GETWEBCAMERAIMG) {
                url = data.getStringExtra("webPubArticle");
                title = data.getStringExtra("transtitle");
                mWebView.loadUrl(url);
                mWebView.reload();
                if (!(title == null || title.equals(""))) {
                }
            }
        } else if (requestCode == 210) {
            if (resultCode == GETWEBCAMERAIMG) {
                url = data.getStringExtra("webPubArticle");
                title = data.getStringExtra("transtitle");
                mWebView.loadUrl(url);
                mWebView.reload();
                if (!(title == null || title.equals(""))) {
                }
            }
        } else if (requestCode == 115) {
            if (resultCode == GETWEBCAMERAIMG) {
                // The guid is passed to showPanMemo in the top child page; with no child open the
                // result is dropped.
                if (subWebs.size() > 0)
                    subWebs.get(subWebs.size() - 1).loadUrl("javascript:showPanMemo('" + data.getExtras().getString("guid") + "')");
            }
        } else if (requestCode == REQUEST_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                mSelectPath = data.getStringArrayListExtra("select_result");
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    String suffix = "" + System.currentTimeMillis();
                    for (String path : mSelectPath) {
                        // The file name is the text after the last "/", so "/sdcard/DCIM/a.jpg"
                        // gives "a.jpg". Each image is compressed and uploaded on its own, and
                        // each success calls the page callback once.
                        String fileName = path.substring(path.lastIndexOf("/") + 1);
                        compressAndUploadFile(path, fileName);
                    }
                }
            }
        } else if (requestCode == REQUEST_SCRAWL) {
            if (resultCode == Activity.RESULT_OK) {
                // The saved drawing path comes back as ResultData and is uploaded under the
                // filename from transURL, or Scrawl.png.
                Bundle data1 = data.getExtras();
                String path = data1.getString("ResultData");
                uploadFile(path, getUploadFileName("Scrawl.png"));
            }
        } else if (requestCode == REQUEST_DOC_WRITE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle data1 = data.getExtras();
                // Without a submitNo the page is not told anything and the user is asked to submit
                // again.
                String submitNo = data1.getString("submitNo");
                if (TextUtils.isEmpty(submitNo)) {
                    Toast.makeText(getActivity(), "获取submitNo失败，请重新进入批注进行提交！", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean isDataModified = data.getExtras().getBoolean("isDataModified");
                String sDataModified = isDataModified ? "1" : "0";
                final String url;
                // Example: submitNo "abc", modified true and submittype 2 give
                // javascript:endSaveDocPizhu('abc','1','2'); with the feature off it is
                // endSaveDocPizhu('abc','1'). The call always goes to the main page.
                if (isSupportSubmittype) {
                    int submittype = data.getExtras().getInt("submittype", 0);
                    url = String.format("javascript:endSaveDocPizhu('%s','%s','%d')", submitNo, sDataModified, submittype);
                } else {
                    url = String.format("javascript:endSaveDocPizhu('%s','%s')", submitNo, sDataModified);
                }
                mWebView.loadUrl(url);
            }
        }
    }

    private void uploadFile(String fullPath, final String fileName) {
        // The target is transURL. A relative path is made absolute, and the callback name is read
        // now, before the request runs.
        showLoadingDialog();
        try {
            String url = transURL;
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = CommUtil.getServerUrl(url);
            final String callbackName = getUploadCallback();
            File file = new File(fullPath);
            RequestBody typeBody = RequestBody.create(MediaType.parse("multipart/form-data"), "upload");
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/otcet-stream"), file);
            // The file is sent as the multipart field "uploadfile" with its own name, next to a
            // "upload" type part.
            MultipartBody.Part body = MultipartBody.Part.createFormData("uploadfile", file.getName(), fileBody);
            Call<ImAttachHttpResult> call = HttpUtil.getRequestService().uploadFile(url,
                    typeBody, body);
            call.enqueue(new retrofit2.Callback<ImAttachHttpResult>() {
                @Override
                public void onResponse(Call<ImAttachHttpResult> call, Response<ImAttachHttpResult> response) {
                    // The progress view is hidden on every reply and on network failure.
                    if (response.isSuccessful()) {
                        hideLoadingDialog();
                        ImAttachHttpResult result = response.body();
                        WebView topWeb = mWebView;
                        if (subWebs.size() > 0)
                            topWeb = subWebs.get(subWebs.size() - 1);
                        // On success the top page at reply time gets
                        // callback('<fileid>','<fileName>'); otherwise the server's message is
                        // shown.
                        if (result.isSuccess())
                            topWeb.loadUrl("javascript:" + callbackName + "('" + result.getFileid() + "','" + fileName + "')");
                        else
                            CommUtil.showAlert(getActivity(), result.getMsg());
                    } else
                        hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<ImAttachHttpResult> call, Throwable t) {
                    hideLoadingDialog();
                }
            });
        } catch (Exception e) {
            CommUtil.showAlert(getActivity(), e.getMessage());
        }
    }

    private String timestamp;

    @Override
    public void onDestroy() {
        // When the arguments carried dl_noti_action, a local broadcast with that action tells
        // other parts of the app this page has closed.
        String notiAction = getArgumentsNonNull().getString("dl_noti_action");
        if (notiAction != null) {
            DLBroadcastUtil.sendBroadcastLocal(new Intent(notiAction));
        }
        super.onDestroy();
    }

    private void eventForFinish() {
        // With no listener set, nothing happens and the page stays open.
        if (getOnEvent() != null) {
            getOnEvent().OnFinish(this);
        }
    }

    private void eventForShowWebBrowser(Bundle bundle) {
        if (getOnEvent() != null) {
            getOnEvent().OnShow_WebBrowser(bundle);
        }
    }

    public OnEventWebBrowserFragment getOnEvent() {
        return onEvent;
    }

    public void setOnEvent(OnEventWebBrowserFragment onEvent) {
        this.onEvent = onEvent;
    }

    public OnEventFullScreen getOnEventFullScreen() {
        return onEventFullScreen;
    }

    private final String KEY_IS_FULL_SCREEN = "web_browser_full_screen";

    public SharedPreferences getSharedPreferences(Context c) {
        // One private preferences file shared by every instance, so the full-screen choice
        // persists across screens and launches.
        return c.getSharedPreferences("WebBrowserParams", Context.MODE_PRIVATE);
    }

    public boolean isFullScreen(Context c) {
        return getSharedPreferences(c).getBoolean(KEY_IS_FULL_SCREEN, false);
    }

    public void setFullScreen(boolean isFullScreen, Context c) {
        // commit() writes synchronously before returning, so the isFullScreen read right after
        // sees the new value.
        getSharedPreferences(c).edit().putBoolean(KEY_IS_FULL_SCREEN, isFullScreen).commit();
    }

    public boolean isShowFullScreenButton() {
        return mShowFullScreen;
    }

    public void setShowFullScreenButton(boolean isShow) {
        // Before initViews has run, only the field is stored and initViews applies it; afterwards
        // the button updates at once.
        mShowFullScreen = isShow;
        if (btnFullScreen != null) {
            if (isShowFullScreenButton()) {
                btnFullScreen.setVisibility(View.VISIBLE);
            } else {
                btnFullScreen.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDetach() {
        // Unregisters the receiver that registerReceiver set up.
        DLBroadcastUtil.unRegisterReceiverLocal(mReceiverKeyDown);
        super.onDetach();
    }

    public static Bundle bundleWithTopbar(Bundle bundle, boolean show) {
        // Appends with "&" whether or not the URL has a query. Example: "a.aspx?id=1" becomes
        // "a.aspx?id=1&showtopbar=true". A bundle with no url gets "&showtopbar=true".
        bundle.putString("url", urlWithTopbar(bundle.containsKey("url") ? bundle.getString("url") : "", show));
        return bundle;
    }

    public static String urlWithTopbar(String url, boolean show) {
        // Same appending rule as bundleWithTopbar, for a plain string.
        return show ? url + "&showtopbar=true" : url + "&showtopbar=false";
    }

    public static Bundle bundleWithBackButton(Bundle bundle, boolean show) {
        // Adds the showbackbtn flag that showBackButtonOrderByURL reads on every routed and
        // finished page.
        String url = bundle.containsKey("url") ? bundle.getString("url") : "";
        bundle.putString("url", show ? url + "&showbackbtn=true" : url + "&showbackbtn=false");
        return bundle;
    }

    public static String urlWithBackButton(String url, boolean show) {
        return show ? url + "&showbackbtn=true" : url + "&showbackbtn=false";
    }

}
