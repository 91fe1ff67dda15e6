/*
 * Hosts a WebView page taken from the "url" extra and gives it native abilities through a
 * JavaScript bridge object registered as "ecloud". Page calls reach JsToJava methods, which move
 * onto the UI thread and either act at once or post messages to mHandler. The handler, the WebView
 * clients and the callbacks from downloads, uploads, photo picking and scanning all answer the
 * page by loading "javascript:" URLs that call function names the page supplied. Shared fields tie
 * these paths together: the pending callback names, the WebView file-chooser callbacks,
 * currPreFile, the toolbar action map, and chosenFilePaths, which limits uploads to files the user
 * picked. Cookies are set before the first load, and the asset script web_ability is run again
 * after every page finishes.
 */
package eamp.cc.com.eamp.ui.activity.webview;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import core.eamp.cc.base.application.BaseApplication;
import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.takephoto.app.TakePhoto;
import core.eamp.cc.base.takephoto.app.TakePhotoImpl;
import core.eamp.cc.base.takephoto.compress.CompressConfig;
import core.eamp.cc.base.takephoto.model.CropOptions;
import core.eamp.cc.base.takephoto.model.InvokeParam;
import core.eamp.cc.base.takephoto.model.TContextWrap;
import core.eamp.cc.base.takephoto.model.TResult;
import core.eamp.cc.base.takephoto.permission.InvokeListener;
import core.eamp.cc.base.takephoto.permission.PermissionManager;
import core.eamp.cc.base.takephoto.permission.TakePhotoInvocationHandler;
import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.base.utils.FileUtil;
import core.eamp.cc.base.utils.StorageEngine;
import core.eamp.cc.base.utils.StrUtils;
import core.eamp.cc.base.utils.ToastManager;
import core.eamp.cc.net.download.core.DownloadManagerPro;
import core.eamp.cc.net.download.report.ReportStructure;
import core.eamp.cc.net.download.report.listener.DownloadManagerListener;
import core.eamp.cc.net.http.Base64;
import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;
import core.eamp.cc.net.upload.RestFileEngine;

import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import creator.eamp.cc.contact.db.entity.LoginUser;
import creator.eamp.cc.finger.lock.FingerCallBack;
import creator.eamp.cc.finger.lock.FingerPrintUtil;
import creator.eamp.cc.im.ui.controller.FileDownloadActivity;

import eamp.cc.com.eamp.R;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 主应用通过webview调用的activity
 */


public class EampWebActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener {


    /**
     * Message codes for mHandler: each what value selects one branch of handleMessage, so the
     * values only need to differ from one another.
     */
    private final static int MSG_DOWNLOAD_EN_RESULT_ERR = 1015;
    private final static int MSG_DOWNLOAD_EN_RESULT_OK = 1005;//文件下载完成
    private final static int MSG_DOWNLOAD_BEGIN = 1002;//开始下载
    private final static int MSG_DOWNLOAD_ADD_ERROR = 1003;//添加失败
    private final static int MSG_JS_PREVIEW_OK = 1006;//获取预览链接成功，进入预览界面
    private final static int MSG_JS_PREVIEW_ERR = 1007;//预览文件 获取下载链接失败
    private final static int MSG_JS_DOWNFILE_OK = 1008;//获取下载链接成功
    private final static int MSG_JS_DOWNFILE_ERR = 1009;//获取下载链接失败

    /**
     * Posted by and_oc_baronload with the page's JSON string as obj, which abilittBaronloadMenu
     * then parses.
     */
    private final static int MSG_JS_ABILITY_INIT_BAR = 1004;//初始化bar信息

    /**
     * On success obj is a ready JavaScript call string for the page; on failure obj is the toast
     * text.
     */
    private final static int MSG_JS_UPLOAD_RESULT_OK = 1016;//文件上传返回处理
    private final static int MSG_JS_UPLOAD_RESULT_ERR = 1017;//文件上传返回处理


    private WebView andWebView;
    private Toolbar toolbar;
    private TextView title;
    private ProgressBar progressBar;
    private AlertDialog alertDialog;
    /**
     * url is the start page and also gives initCookie the origin for the token cookie. currPreFile
     * is the file name from the latest and_oc_viewFile call, read later as the preview title and
     * to name the download.
     */
    private String apppId, url, currPreFile;
    /**
     * Created in onCreate; MSG_JS_DOWNFILE_OK adds tasks to it and its completion listener looks
     * reports up in it.
     */
    private DownloadManagerPro downloadManager;
    /**
     * Script text read once from assets and run in the page after each onPageFinished.
     */
    private String web_ability;
    /**
     * Page function name stored only after camera permission is granted; the scanner result for
     * request code 2000 calls it.
     */
    private String curScanCallBack;
    private TakePhoto takePhoto;


    /**
     * Kept only when a permission check answers WAIT, so onRequestPermissionsResult can resume
     * that TakePhoto call.
     */
    private InvokeParam invokeParam;

    /**
     * Pending file-chooser callbacks from the WebView: the 4 variant comes from openFileChooser,
     * the 5 variant from onShowFileChooser. takeSuccess and returnFilePickCallback answer
     * whichever is set and then null both.
     */
    private ValueCallback<Uri> filePickCallback4;
    private ValueCallback<Uri[]> filePickCallback5;
    /**
     * Page function waiting for a chosen file. It is reset to "" once answered, so each
     * and_oc_chooseFile call gets at most one reply.
     */
    private String curChooseFileCallBack;
    // 用户选过并交给页面的文件，页面只能上传这些
    private final HashSet<String> chosenFilePaths = new HashSet<>();

    /**
     * Request code for the MaterialFilePicker screen; the QR scanner uses the literal 2000
     * instead.
     */
    private static final int REQ_JS_CHOOSE_FILE = 1018;

    /**
     * Keys are "backfun" or a toolbar item id as a string; values are JavaScript snippets run
     * through loadUrl when that button or item is used.
     */
    private HashMap<String, String> barAbiliyFunMap = new HashMap<>();

    private LoginUser loginUser;

    /**
     * Builds the toolbar, WebView settings and clients, cookies and the download manager, then
     * loads url. initCookie runs before loadUrl so the first request already carries the cookies.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Lets TakePhoto restore its own state from savedInstanceState before any pick result can
        // arrive.
        getTakePhoto().onCreate(savedInstanceState);
        toolbar = (Toolbar) findViewById(R.id.toolbar_web);
        setSupportActionBar(toolbar);
        loginUser = LoginUserHelper.getLoginUser(DE.getUserId());

        url = getIntent().getStringExtra("url");
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        title = (TextView) findViewById(R.id.title);
        String titles = getIntent().getStringExtra("title");
        title.setText(StrUtils.isBlank(titles) ? "企家" : titles);
        // A press more than 300 ms after the last counted one runs the page's backfun if set, else
        // goes back in history, else finishes. A quicker second press finishes at once: presses at
        // 1000 and 1200 ms are 200 ms apart, so the second closes the screen.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - exitTime > 300) {
                    // exitTime is only moved on a counted press, and the WebView back-key listener
                    // shares it, so the two routes share one 300 ms window.
                    exitTime = System.currentTimeMillis();
                    if (!StrUtils.isBlank(barAbiliyFunMap.get("backfun"))) {
                        andWebView.loadUrl("javascript:" + barAbiliyFunMap.get("backfun"));
                    } else if (andWebView.canGoBack()) {
                        andWebView.goBack();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });

        // Closes the screen at once, skipping history and backfun.
        findViewById(R.id.tv_finish).setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Item ids are 200+i for icon buttons and 2000+i for overflow entries, matching
                // the keys abilittBaronloadMenu stored. Returning false leaves the event open to
                // other handlers.
                andWebView.loadUrl("javascript:" + barAbiliyFunMap.get(String.valueOf(item.getItemId())));
                return false;
            }
        });
        web_ability = FileUtil.readAssetsJS(this, "web_ability.js");
        andWebView = (WebView) findViewById(R.id.and_webview);
        findViewById(R.id.and_webview).setVisibility(View.VISIBLE);
        andWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        andWebView.getSettings().setSupportZoom(true);
        andWebView.getSettings().setUseWideViewPort(true);
        andWebView.getSettings().setLoadWithOverviewMode(true);
        andWebView.getSettings().setBuiltInZoomControls(true);
        andWebView.getSettings().setDisplayZoomControls(false);
        // Image blocking is switched off again further down, so network images load once the
        // settings are applied.
        andWebView.getSettings().setBlockNetworkImage(true);
        // The page calls these methods as window.ecloud.and_oc_*; on API 17 and up only
        // @JavascriptInterface methods of JsToJava are reachable.
        andWebView.addJavascriptInterface(new JsToJava(), "ecloud");
        andWebView.getSettings().setAllowFileAccess(true);
        andWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        andWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        andWebView.getSettings().setDomStorageEnabled(true);
        andWebView.getSettings().setJavaScriptEnabled(true);
        andWebView.getSettings().setBlockNetworkImage(false);
        // setMixedContentMode exists only from Lollipop, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            andWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // With a WebViewClient set, link navigation stays inside this WebView instead of opening
        // another app.
        andWebView.setWebViewClient(new WebViewClient() {//设置webview点击不调用其他浏览器
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs the asset script in the page just loaded, and again after each navigation,
                // including goBack.
                andWebView.loadUrl("javascript:" + web_ability);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }

            // WebView calls this off the UI thread for each resource. A match uses only the last
            // path segment, so that script name under any host or path is served from assets.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {

                WebResourceResponse response = null;
                Uri uri = Uri.parse(url);
                String fileName = uri.getLastPathSegment();
                // 用本地assets中的js替换网络请求
                if ("index.eamp.ant1.0.js".equals(fileName) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    try {

                        Map<String, String> responseHeaders = new HashMap<>();
                        // Cross-origin headers let the page use the asset copy when the script is
                        // requested from another origin.
                        responseHeaders.put("Access-Control-Allow-Origin", "*");
                        responseHeaders.put("Access-Control-Allow-Headers", "Content-Type");
                        response = new WebResourceResponse(
                                "application/javascript",
                                "UTF-8",
                                200, "OK",
                                responseHeaders,
                                getAssets().open("index.eamp.ant1.0.js"));

                    } catch (Exception e) {
                        // If the asset cannot be opened, response stays null and WebView fetches
                        // the resource itself.
                        e.printStackTrace();
                    }
                } else {
                    response = super.shouldInterceptRequest(webView, url);
                }
                return response;
            }

        });
        andWebView.setWebChromeClient(new XHSWebChromeClient() {//设置进度条，选择文件
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; below it a hidden bar is shown and any other visibility is
                // kept. Example: 40 while GONE gives VISIBLE, then 100 gives GONE.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : (progressBar.getVisibility() == View.GONE ? View.VISIBLE : progressBar.getVisibility()));
                progressBar.setProgress(newProgress);
            }
        });
        String token = getIntent().getStringExtra("token");
        //在加载前进行 设置cookie信息
        initCookie();
        if (!StrUtils.isBlank(token)) {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            // The map passed to this loadUrl overload is sent as extra HTTP request headers, so
            // the token goes as a "token" header on the first request only.
            andWebView.loadUrl(url, params);
        } else {
            andWebView.loadUrl(url);
        }
        // Uses the same back rules as the toolbar button. Returning true for KEYCODE_BACK consumes
        // both down and up events, so the activity's onKeyDown sees back only when the WebView
        // does not handle the key.
        andWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (System.currentTimeMillis() - exitTime > 300) {
                            exitTime = System.currentTimeMillis();
                            if (!StrUtils.isBlank(barAbiliyFunMap.get("backfun"))) {
                                andWebView.loadUrl("javascript:" + barAbiliyFunMap.get("backfun"));
                            } else if (andWebView.canGoBack()) {
                                andWebView.goBack();
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }

                    }
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        downloadManager = new DownloadManagerPro(this);
        // Downloads are written under StorageEngine.getFilePath(), the same folder the completion
        // dialog opens files from; the listener methods other than OnDownloadCompleted only log.
        downloadManager.init(StorageEngine.getFilePath(), 12, new DownloadManagerListener() {
            @Override
            public void OnDownloadStarted(long taskId) {
                Log.i("", "FLAG----OnDownloadStarted == " + taskId);
            }

            @Override
            public void OnDownloadPaused(long taskId) {
                Log.i("", "FLAG----OnDownloadPaused == " + taskId);
            }

            @Override
            public void onDownloadProcess(long taskId, double percent,
                                          long downloadedLength) {
                Log.i("", "FLAG----onDownloadProcess == " + taskId);
            }

            @Override
            public void OnDownloadFinished(long taskId) {
                Log.i("", "FLAG----OnDownloadFinished == " + taskId);
            }

            @Override
            public void OnDownloadRebuildStart(long taskId) {
                Log.i("", "FLAG----OnDownloadRebuildStart == " + taskId);
            }

            @Override
            public void OnDownloadRebuildFinished(long taskId) {
                Log.i("", "FLAG----OnDownloadRebuildFinished == " + taskId);
            }

            @Override
            public void OnDownloadCompleted(long taskId) {

                // Finds this task's report among tasks in state 5 so the handler gets its name and
                // type, and posts it through mHandler so the dialog is built on the main thread.
                final Message msg = Message.obtain();
                msg.what = MSG_DOWNLOAD_EN_RESULT_OK;
                List<ReportStructure> list = downloadManager.downloadTasksInSameState(5);
                for (ReportStructure report : list) {
                    if (report.id == taskId) {
                        msg.obj = report;
                        break;
                    }
                }
                mHandler.sendMessage(msg);
            }

            @Override
            public void connectionLost(long taskId) {
                Log.i("", "FLAG----connectionLost == " + taskId);
            }
        });
    }

    /**
     * Built in a field initializer on the main thread, so handleMessage runs there too. Every
     * message first closes the progress dialog opened by a server call or upload.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            closeProgress();
            switch (msg.what) {
                case MSG_DOWNLOAD_ADD_ERROR:
                    ToastManager.getInstance(EampWebActivity.this).showToast(R.string.js_ability_down_fail);
                    break;
                case MSG_DOWNLOAD_BEGIN:
                    ToastManager.getInstance(EampWebActivity.this).showToast(R.string.js_ability_down_add_queen_ok);
                    break;
                case MSG_JS_ABILITY_INIT_BAR:
                    try {//处理js调用原生的初始化抬头
                        // Bad JSON from the page is caught here, so a malformed bar config only
                        // logs.
                        abilittBaronloadMenu(msg.obj.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_JS_PREVIEW_ERR:
                case MSG_JS_DOWNFILE_ERR:
                case MSG_JS_UPLOAD_RESULT_ERR:
                    closeProgress();
                    ToastManager.getInstance(EampWebActivity.this).showToast(msg.obj);
                    break;
                case MSG_DOWNLOAD_EN_RESULT_ERR:
                    ToastManager.getInstance(EampWebActivity.this).showToast(R.string.js_ability_down_fail);
                    break;
                case MSG_DOWNLOAD_EN_RESULT_OK:
                    // Any earlier completion dialog is dismissed first, so one stays on screen
                    // even when several downloads finish close together.
                    final ReportStructure reportStructure = (ReportStructure) msg.obj;
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    alertDialog = new AlertDialog.Builder(EampWebActivity.this, R.style.CommDialog).setMessage(reportStructure.name + "下载完成,是否打开?").setPositiveButton("打开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                String loadfileName = reportStructure.name + "." + reportStructure.type;
                                openFile(StorageEngine.getFilePath() + loadfileName, loadfileName);
                            } catch (ActivityNotFoundException e) {
                                ToastManager.getInstance(EampWebActivity.this).showToast("没找到可以打开该文件的APP!");
                                e.printStackTrace();
                            } catch (Exception e) {
                                ToastManager.getInstance(EampWebActivity.this).showToast("打开文件失败!");
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton("取消", null).create();
                    alertDialog.show();
                    break;
                case MSG_JS_PREVIEW_OK:
                    // A preview opens another instance of this activity on the server's backUrl,
                    // titled with the file name from and_oc_viewFile.
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    Intent inent = new Intent(EampWebActivity.this, EampWebActivity.class);
                    inent.putExtra("url", map.get("backUrl") + "");
                    inent.putExtra("title", currPreFile);
                    startActivity(inent);
                    break;
                case MSG_JS_DOWNFILE_OK:
                    String oldFileName = FileUtil.getFileNameNoEx(currPreFile);
                    String realUrl = StrUtils.o2s(((Map<String, Object>) msg.obj).get("backUrl"));
                    int taskToken = downloadManager.addTask(oldFileName, realUrl, true, false);
                    try {
                        FileUtil.deleteFile(StorageEngine.getFilePath() + currPreFile);
                        downloadManager.startDownload(taskToken);
                        // These follow-up messages come back through handleMessage on a later
                        // pass, only to show a toast.
                        mHandler.sendEmptyMessage(MSG_DOWNLOAD_BEGIN);
                    } catch (IOException e) {
                        mHandler.sendEmptyMessage(MSG_DOWNLOAD_ADD_ERROR);
                        e.printStackTrace();
                    }
                    break;
                case MSG_JS_UPLOAD_RESULT_OK://文件上传结果处理
                    closeProgress();
                    String callbackStr = StrUtils.o2s(msg.obj);
                    // callbackStr was built in uploadJSFileAbility and already holds the encoded
                    // server reply.
                    andWebView.loadUrl("javascript:" + callbackStr);
                    ToastManager.getInstance(EampWebActivity.this).showToast("文件上传成功！");
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * Removes session cookies, sets two cookies, then syncs, so they are in place before
     * onCreate's first loadUrl.
     */
    private void initCookie() {
        CookieSyncManager.createInstance(this); //Create a singleton CookieSyncManager within a context
        CookieManager cookieManager = CookieManager.getInstance(); // the singleton CookieManager instance

        cookieManager.setAcceptCookie(true);// 是否开启cookie
        cookieManager.removeSessionCookie();//移除旧cookie

        //辅助 mainui设置cookie到本地的合法网址作用域中声明C2_COOKIE,供H5引擎使用
        cookieManager.setCookie("http://aip.vendor.example/", DE.getGlobalVar("C2_COOKIE"));

        String cookieUrl = "";
        try {
            URI initUri = URI.create(url);
            URI cookieUri = new URI(initUri.getScheme(), initUri.getUserInfo(), initUri.getHost(), initUri.getPort(), null, null, null);
            cookieUrl = cookieUri.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cookieManager.setCookie(cookieUrl, "C2AT=" + DE.getGlobalVar("C2_ACCESS_TOKEN")); //指定域设置token到本地的合法网址作用域,在请求url中作用域中声明C2_AT,H5引擎使用(使用)


        // CookieSyncManager writes cookies in the background; sync() asks for the write to happen
        // now.
        CookieSyncManager.getInstance().sync();//asynchronous ,sync now
    }

    /**
     * 走服务器生成预览和下载链接
     *
     * @param fileUrl
     * @param fileName
     * @param type
     */
    private void generatePreViewDownLoad(String fileUrl, final String fileName, final String type) {
        // Asks the "previewFile" service for a preview or download link and routes the reply
        // through mHandler, whose first step closes the progress dialog shown here.
        HashMap<String, Object> map = new HashMap<>();
        map.put("fileUrl", fileUrl);
        map.put("fileName", fileName);
        map.put("type", type);
        map.put("timeOut", 60);
        showProgress("正在加载数据...");
        ServerEngine.serverCall("previewFile", map, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> result, boolean success, int code, String desc, Map<String, Object> requestParams) {
                Message msg = Message.obtain();
                // type "1" means preview; any other value means download. Examples: "1" with
                // success gives MSG_JS_PREVIEW_OK with the result map; "2" with failure gives
                // MSG_JS_DOWNFILE_ERR with "下载失败:" plus desc. and_oc_viewFile handles type "0"
                // itself and never calls this.
                msg.what = success ? (type.equals("1") ? MSG_JS_PREVIEW_OK : MSG_JS_DOWNFILE_OK) : (type.equals("1") ? MSG_JS_PREVIEW_ERR : MSG_JS_DOWNFILE_ERR);
                msg.obj = success ? result : (type.equals("1") ? "预览失败:" : "下载失败:") + desc;
                mHandler.sendMessage(msg);
                return false;
            }
        });
    }


    /**
     * Starts at 0, so the first back press is always more than 300 ms after it.
     */
    private long exitTime = 0;


    /**
     * 处理加载init 操作栏 顶部左侧 顶部右侧 底部操作栏 js信息
     *
     * @param param
     */
    private void abilittBaronloadMenu(String param) {
        //清除老数据
        toolbar.getMenu().clear();
        Gson gson = new Gson();
        // Gson parses into a map: JSON objects become Map, arrays become List and numbers become
        // Double, which the instanceof checks below rely on.
        Map<String, Object> conetMap = gson.fromJson(param, HashMap.class);

        if (!StrUtils.isBlank(conetMap.get("title"))) {
            title.setText(conetMap.get("title").toString());
        }

        if (!StrUtils.isBlank(conetMap.get("backfun"))) {
            barAbiliyFunMap.put("backfun", conetMap.get("backfun").toString());
        }

        if (!StrUtils.isBlank(conetMap.get("rightbutton")) && conetMap.get("rightbutton") instanceof List) {
            final List rightMapList = (List) conetMap.get("rightbutton");

            // Each icon loads asynchronously, and its item is added only once the bitmap arrives,
            // so an icon that never loads adds no button. Item i gets id 200+i, group 300+i and
            // order 100+i; i=1 gives id 201, stored under key "201".
            for (int i = 0; i < rightMapList.size() && rightMapList.size() > 0; i++) {
                if (rightMapList.get(i) != null && rightMapList.get(i) instanceof Map) {
                    final int menuIndex = i;
                    final Map rightItem = (Map) rightMapList.get(i);
                    Glide.with(this).
                            load(rightItem.get("iconurl")).
                            asBitmap().
                            into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    Drawable drawable = new BitmapDrawable(getResources(), resource);   //转换成drawable
                                    // Removing the id first keeps a repeated load from showing the
                                    // same button twice.
                                    toolbar.getMenu().removeItem(menuIndex + 200);
                                    toolbar.getMenu().add(menuIndex + 300, menuIndex + 200, menuIndex + 100, StrUtils.o2s(rightItem.get("fundesc"))).setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                                    barAbiliyFunMap.put(String.valueOf(menuIndex + 200), rightItem.get("fun").toString());
                                }
                            });
                }

            }


        }


        // Overflow entries use the page's keys "meunname" and "meunfun" as spelled. Entry i gets
        // id 2000+i and order 1000+i, which places it after the icon buttons (100+i).
        if (!StrUtils.isBlank(conetMap.get("morebutton")) && conetMap.get("morebutton") instanceof Map) {
            Map<String, Object> moreMap = (Map<String, Object>) conetMap.get("morebutton");
            if (!StrUtils.isBlank(moreMap.get("menu")) && moreMap.get("menu") instanceof List) {
                List<Object> menuList = (List<Object>) moreMap.get("menu");
                if (menuList.size() > 0) {
                    for (int i = 0; i < menuList.size(); i++) {
                        if (menuList.get(i) != null && menuList.get(i) instanceof Map) {
                            Map menuMap = (Map) menuList.get(i);
                            toolbar.getMenu().removeItem(2000 + i);
                            toolbar.getMenu().add(3000 + i, 2000 + i, 1000 + i, menuMap.get("meunname").toString()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                            barAbiliyFunMap.put(String.valueOf(2000 + i), menuMap.get("meunfun").toString());
                        }
                    }
                }

            }
        }


    }

    /**
     * Clears needShowLockScreem before handing the file to another app, as and_oc_openBrowser
     * does; onResume sets it again. Exceptions propagate to the completion dialog, which turns
     * them into toasts.
     */
    public void openFile(String filePath, String filename) throws Exception {
        needShowLockScreem = false;
        String type = FileUtil.getMIMEType(filename);
        Intent intent = FileUtil.getUriIntent(this, type, new File(filePath));
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the flag on each resume when GUEST_LOCK is set for the current user.
        if (!StrUtils.isBlank(DE.getGlobalVar("GUEST_LOCK", DE.getUserId()))) {
            needShowLockScreem = true;
        }
    }

    /**
     * 打开第3方app
     *
     * @param packagename 包id
     * @param classname   class id
     * @param parasJson   参数
     * @param noappJs     未安装js处理代码
     */
    public void startOtherApp(String packagename, String classname, String parasJson, String noappJs) {

        PackageInfo packageinfo = null;
        try {
            packageinfo = getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageinfo == null) {
            andWebView.loadUrl("javascript:" + noappJs);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packagename, classname);
            intent.setComponent(cn);
            intent.putExtra("data", parasJson);
            startActivity(intent);
        }

    }

    /**
     * 获取手机信息
     *
     * @param callback
     */
    private void getMobileInfo(String callback) {
        try {
            // The id is URL-encoded and then Base64-encoded so it fits inside a single-quoted
            // JavaScript string; the page must decode in reverse order. The same encoding is used
            // for file paths, scan text and upload replies.
            String encode = URLEncoder.encode(BaseApplication.getInstance().getUUID(), "UTF-8");
            andWebView.loadUrl("javascript:" + callback + "('" + Base64.encode(encode.getBytes()) + "')");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Files over 10 MB (10485760 bytes) or of size 0 are rejected. Example: a 12 MB file shows
        // the size toast. These early returns also skip forwarding the result to TakePhoto and
        // super.
        if (requestCode == REQ_JS_CHOOSE_FILE && resultCode == RESULT_OK) {
            String filePath = data.getStringExtra("result_file_path");
            long size = FileUtil.getFilseSize(filePath);
            if (size > 1024 * 1024 * 10) {
                ToastManager.getInstance(this).showToast("文件大小不能超过10M！");
                return;
            }
            if (size == 0) {
                ToastManager.getInstance(this).showToast("无效的文件！");
                return;
            }


            if (!StrUtils.isBlank(curChooseFileCallBack)) {
                try {
                    // The path is recorded before the page hears of it, so a later
                    // and_oc_uploadFile with this path passes the check.
                    chosenFilePaths.add(filePath);
                    String encode = URLEncoder.encode(filePath, "UTF-8");
                    String callbackStr = curChooseFileCallBack + "('" + Base64.encode(encode.getBytes()) + "')";
                    andWebView.loadUrl("javascript:" + callbackStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                curChooseFileCallBack = "";
            }

        } else if (requestCode == 2000 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.getInt("result_type") == 1) {
                try {
                    // URLEncoder writes spaces as "+", which is turned into "%20" so the page's
                    // URI decoding gives spaces back: "a b" becomes "a+b" and then "a%20b".
                    // result_type 1 is a decoded code; 2 is a failed decode.
                    String encode = URLEncoder.encode(bundle.getString("result_string"), "UTF-8").replace("+", "%20");
                    String callbackStr = curScanCallBack + "('" + Base64.encode(encode.getBytes()) + "')";
                    andWebView.loadUrl("javascript:" + callbackStr);

                } catch (Exception e) {

                }
            } else if (bundle.getInt("result_type") == 2) {
                ToastManager.getInstance(this).showToast("解析二维码失败");
            }
        }
        // Every result is also passed to TakePhoto, which reacts to the request codes it started
        // itself.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Answers a pending WebView chooser with null, meaning cancelled, so the file input can be
     * used again. A page callback waiting from and_oc_chooseFile gets an empty string.
     */
    private void returnFilePickCallback() {

        // On Lollipop and up the array callback is preferred; only one of the two is answered,
        // then both are cleared.
        if (filePickCallback5 != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filePickCallback5.onReceiveValue(null);
        } else if (filePickCallback4 != null) {
            filePickCallback4.onReceiveValue(null);
        }
        filePickCallback4 = null;
        filePickCallback5 = null;

        if (!StrUtils.isBlank(curChooseFileCallBack)) {
            String callbackStr = curChooseFileCallBack + "('')";
            andWebView.loadUrl("javascript:" + callbackStr);
            curChooseFileCallBack = "";
        }

    }

    /**
     * Sheet indices are 0 camera, 1 gallery, 2 local file. Camera and gallery results come back
     * through takeSuccess, takeFail or takeCancel; the file picker comes back through
     * onActivityResult with REQ_JS_CHOOSE_FILE, whose branch replies only to
     * curChooseFileCallBack.
     */
    private void showPhotoTypeDialog() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("照相机", "相册", "本地文件")
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                if (isCancel) {
                    returnFilePickCallback();
                }
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {

                // A timestamped target file under "WEB/" is prepared whatever is picked, and only
                // the camera uses it; mkdirs creates the folder on first use.
                String savePath = StorageEngine.getExternalPath() + "WEB/";
                File file = new File(savePath + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                Uri imageUri = Uri.fromFile(file);
                CropOptions.Builder pp = new CropOptions.Builder();
                pp.setWithOwnCrop(true);
                if (index == 0) {
                    getTakePhoto().onPickFromCapture(imageUri);
                } else if (index == 1) {
                    getTakePhoto().onPickFromGallery();
                } else {
                    new MaterialFilePicker().withActivity(EampWebActivity.this).withRequestCode(REQ_JS_CHOOSE_FILE).withFilterDirectories(true) // Set directories filterable (false by default)
                            .withHiddenFiles(false) // Show hidden files and folders
                            .start();
                }
            }
        }).show();
    }


    /**
     * 上传文件
     *
     * @param path       文件路径
     * @param url        上传地址
     * @param token      token
     * @param formName   表单名
     * @param jsCallback 回调函数
     */
    private void uploadJSFileAbility(String path, String url, String token, String formName, final String jsCallback) {

        showProgress("正在上传文件....");
        RestFileEngine.upLoadFileForJS(path, url, token, formName, null, new RestFileEngine.ServerJSCallback() {
            @Override
            public boolean serverCallback(String jsonResult, boolean isSuccess, int requestCode, String message, Map<String, Object> parameters) {

                String callbackStr = "";
                try {
                    // On success the page gets its callback with the Base64 of the URL-encoded
                    // JSON reply. On failure callbackStr is still built with an empty argument,
                    // but only the toast text is posted.
                    String encode = URLEncoder.encode(isSuccess ? jsonResult : "", "UTF-8");
                    callbackStr = jsCallback + "('" + (isSuccess ? Base64.encode(encode.getBytes()) : "") + "')";
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message msg = Message.obtain();
                msg.what = isSuccess ? MSG_JS_UPLOAD_RESULT_OK : MSG_JS_UPLOAD_RESULT_ERR;
                msg.obj = isSuccess ? callbackStr : "文件上传失败！";
                mHandler.sendMessage(msg);
                return false;
            }
        });


    }


    /**
     * Both chooser hooks answer any callback still pending with null before storing the new one,
     * so WebView is not left waiting on a replaced request.
     */
    class XHSWebChromeClient extends WebChromeClient {
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.i("UPFILE", "in openFile Uri Callback has accept Type" + acceptType + "has capture" + capture);
            if (filePickCallback4 != null) {
                filePickCallback4.onReceiveValue(null);
            }
            filePickCallback4 = uploadMsg;

            showPhotoTypeDialog();
        }


        /**
         * Returning true tells WebView this activity will call filePathCallback later.
         */
        @Override
        @SuppressLint("NewApi")
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {

            if (filePickCallback5 != null) {
                filePickCallback5.onReceiveValue(null);
            }
            Log.i("UPFILE", "file chooser params：" + fileChooserParams.toString());
            filePickCallback5 = filePathCallback;
            showPhotoTypeDialog();
            return true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets TakePhoto save its own state before the activity's.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Converts the grant result, then resumes or drops the TakePhoto call saved as invokeParam
        // by invoke.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    /***
     *
     * 获取TakePhoto实例并启用压缩
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        CompressConfig compressConfig = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
        takePhoto.onEnableCompress(compressConfig, true);
        return takePhoto;
    }


    //实现TakeResultListener, InvokeListener 接口后重写的方法。
    @Override
    public void takeSuccess(TResult result) {
        Log.i("", "takeSuccess：" + result.getImage().getCompressPath());
        String path = result.getImage().getCompressPath();
        if (StrUtils.isBlank(path)) {
            returnFilePickCallback();
            return;
        }
        Uri uri = Uri.fromFile(new File(path));

        if (filePickCallback5 != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filePickCallback5.onReceiveValue(new Uri[]{uri});
        } else if (filePickCallback4 != null) {
            filePickCallback4.onReceiveValue(uri);
        }
        filePickCallback4 = null;
        filePickCallback5 = null;

        if (!StrUtils.isBlank(curChooseFileCallBack)) {
            try {
                chosenFilePaths.add(path);
                String encode = URLEncoder.encode(path, "UTF-8");
                String callbackStr = curChooseFileCallBack + "('" + Base64.encode(encode.getBytes()) + "')";
                andWebView.loadUrl("javascript:" + callbackStr);

            } catch (Exception e) {
                e.printStackTrace();
            }
            curChooseFileCallBack = "";
        }


    }


    @Override
    public void takeFail(TResult result, String msg) {
        Log.i("", "takeFail:" + msg);
        // A failed pick is answered exactly like a cancel.
        returnFilePickCallback();

    }

    @Override
    public void takeCancel() {
        returnFilePickCallback();
    }


    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());

        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (andWebView.canGoBack()) {
                andWebView.goBack();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * WebView calls these methods on its own background thread, so most of them move their work to
     * the UI thread with runOnUiThread. and_oc_urlFile starts its activity straight from the
     * bridge thread.
     */
    private class JsToJava {

        /**
         * @param pager pager=0 表示在webview内返回，pager=1回到原生界面
         */

        @JavascriptInterface
        public void and_oc_goBack(final String pager) {

            EampWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Only "0" with history left stays in the page; any other value, or an empty
                    // history, closes the screen.
                    if ("0".equals(pager) && andWebView.canGoBack()) {
                        andWebView.goBack();
                    } else {
                        EampWebActivity.this.finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void and_oc_scanErcode(final String curScanCallBackkk) {

            EampWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    // The callback name is stored only after camera permission is granted;
                    // CaptureActivity's result then comes back to onActivityResult with request
                    // code 2000.
                    AndPermission.with(EampWebActivity.this)
                            .permission(Permission.CAMERA)
                            .callback(new PermissionListener() {
                                @Override
                                public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                    curScanCallBack = curScanCallBackkk;
                                    Intent intent = new Intent(EampWebActivity.this, CaptureActivity.class);
                                    EampWebActivity.this.startActivityForResult(intent, 2000);

                                }

                                @Override
                                public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                    ToastManager.getInstance(EampWebActivity.this).showToast("未获取到照相机权限,请去设置里面授予！");
                                }
                            }).start();


                }
            });
        }

        /**
         * abilitt 功能
         *
         * @param param
         */
        @JavascriptInterface
        public void and_oc_baronload(final String param) {

            EampWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Parsing happens in handleMessage, where parse errors are caught and the
                    // progress dialog is closed.
                    Message msg = Message.obtain();
                    msg.what = MSG_JS_ABILITY_INIT_BAR;
                    msg.obj = param;
                    mHandler.sendMessage(msg);
                }
            });


        }

        /**
         * 指纹识别认证
         *
         * @param fingerCallBack 回调事件函数
         */
        @JavascriptInterface
        public void and_oc_fingerlock(final String fingerCallBack) {
            EampWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FingerPrintUtil.startFingerPrint(EampWebActivity.this, new FingerCallBack() {
                        @Override
                        public void printCallBack(int code, String desc) {
                            HashMap<String, String> resultInfo = new HashMap<String, String>();
                            resultInfo.put("code", String.valueOf(code));
                            resultInfo.put("desc", desc);
                            Gson gson = new Gson();
                            // The result is passed as a JSON object literal, not a quoted string,
                            // and code is sent as a string: code 0 with desc "ok" gives
                            // callback({"code":"0","desc":"ok"}). Gson escapes quotes inside desc.
                            String callbackStr = fingerCallBack + "(" + gson.toJson(resultInfo) + ")";
                            andWebView.loadUrl("javascript:" + callbackStr);
                        }
                    });
                }
            });

        }

        /**
         * 预览文件或者下载
         *
         * @param url      地址
         * @param filename 文件名
         * @param type     预览 ，下载
         */


        @JavascriptInterface
        public void and_oc_viewFile(final String url, final String filename, final String type) {
            EampWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // "0" opens FileDownloadActivity directly with a fileSize fixed at "1024"; any
                    // other type goes through the server.
                    if (type.equals("0")) {//直接下载

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("fileUrl", url);
                        map.put("fileName", filename);
                        map.put("fileSize", "1024");
                        Intent intent = new Intent(EampWebActivity.this, FileDownloadActivity.class);
                        intent.putExtra("fileInfo", map);
                        startActivity(intent);
                    } else {//通过服务器预览
                        generatePreViewDownLoad(url, filename, type);

                    }
                    // The server reply is handled on the UI thread after this runnable ends, so
                    // currPreFile is already set when the preview or download branch reads it.
                    currPreFile = filename;
                }
            });
        }

        @JavascriptInterface
        public void and_oc_urlFile(final String url) {

            // An implicit intent with only data and no action; if no app can open it the exception
            // is logged.
            try {
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * 启动第三方app
         *
         * @param packagename 包id
         * @param classname   class id
         * @param parasJson   参数
         * @param noappJs     未安装js处理代码
         */

        @JavascriptInterface
        public void and_oc_openApp(final String packagename, final String classname, final String parasJson, final String noappJs) {

            EampWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    startOtherApp(packagename, classname, parasJson, noappJs);
                }
            });

        }


        /**
         * 浏览器方式打开url
         *
         * @param urlLink 地址
         */
        @JavascriptInterface
        public void and_oc_openBrowser(final String urlLink) {

            EampWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The lock flag is cleared before leaving for the browser and restored if
                        // no activity starts, with a toast shown.
                        needShowLockScreem = false;
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(urlLink);
                        intent.setData(content_url);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        needShowLockScreem = true;
                        ToastManager.getInstance(EampWebActivity.this).showToast("操作失败！");
                    }
                }
            });
        }

        /**
         * 当前手机唯一编号
         *
         * @param infoCallback 通知函数
         */
        @JavascriptInterface
        public void and_oc_mobileInfo(final String infoCallback) {

            EampWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getMobileInfo(infoCallback);
                }
            });

        }

        /**
         * 选择文件或者拍照
         *
         * @param fileChooseCallback
         */
        @JavascriptInterface
        public void and_oc_chooseFile(final String fileChooseCallback) {
            EampWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stores the page function before the sheet opens; takeSuccess,
                    // onActivityResult or returnFilePickCallback answer it once and reset it.
                    curChooseFileCallBack = fileChooseCallback;
                    showPhotoTypeDialog();

                }
            });
        }


        /**
         * 上传文件
         *
         * @param path             文件路径，只能是用户选过的文件
         * @param url              上传url地址
         * @param fileUploadCallback 回调函数地址
         */
        @JavascriptInterface
        public void and_oc_uploadFile(final String path, final String url, final String token, final String formName, final String fileUploadCallback) {
            EampWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only paths added to chosenFilePaths by onActivityResult or takeSuccess are
                    // uploaded; any other path returns with no callback. The check runs on the UI
                    // thread, where the set is also written.
                    if (!chosenFilePaths.contains(path)) {
                        return;
                    }
                    uploadJSFileAbility(path, url, token, formName, fileUploadCallback);
                }
            });
        }


    }


}
