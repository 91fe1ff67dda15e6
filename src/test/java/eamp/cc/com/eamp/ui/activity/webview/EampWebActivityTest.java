/*
 * Drives the web-page host activity through its JavaScript bridge, against a local gateway. Before
 * each test a user is signed in and the activity opens on a fixed page with a title and a token.
 * Tests call methods of the object registered as "ecloud" by reflection, as the page's script
 * would. They read the app's answer from the last URL the WebView loaded, a javascript: call to
 * the named page function. The tests cover loading, device info, closing, QR scanning, the toolbar
 * menu, fingerprints, file viewing and download, and file choice and upload.
 */
package eamp.cc.com.eamp.ui.activity.webview;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import core.eamp.cc.base.constant.Constant;
import core.eamp.cc.base.engine.DE;
import core.eamp.cc.base.utils.StorageEngine;
import creator.eamp.cc.im.ui.controller.FileDownloadActivity;
import eamp.cc.com.eamp.R;
import gateway.GatewayServer;
import testutil.AppTestSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EampWebActivityTest {

    /**
     * Started once for the class; tests store files in it and read back what uploads saved.
     */
    private static GatewayServer gateway;
    /**
     * The cookie check in the first test reads cookies for this same host and port.
     */
    private static final String PAGE = "http://127.0.0.1:18080/h5/page.html";

    private EampWebActivity activity;
    private WebView webView;

    @BeforeClass
    public static void startServers() {
        gateway = GatewayServer.start();
    }

    @Before
    public void open() throws Exception {
        AppTestSupport.signIn("zhangsan", "u1001");
        StorageEngine.initPath();
        // The url, title and token extras come back in the first test as the loaded address, the
        // toolbar title and the token request header.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EampWebActivity.class)
                .putExtra("url", PAGE).putExtra("title", "审批").putExtra("token", "page-token");
        activity = Robolectric.buildActivity(EampWebActivity.class, intent).setup().get();
        webView = (WebView) activity.findViewById(R.id.and_webview);
    }

    /** The page's part: a call on the "ecloud" bridge. */
    private void bridge(String method, String... args) throws Exception {
        // The bridge object is fetched afresh on each call from what the activity registered under
        // the name "ecloud".
        Object ecloud = shadowOf(webView).getJavascriptInterface("ecloud");
        Class<?>[] types = new Class<?>[args.length];
        // Every bridge argument is passed as a String, so getMethod looks for a method with
        // exactly that many String parameters and throws NoSuchMethodException if there is none.
        java.util.Arrays.fill(types, String.class);
        Method call = ecloud.getClass().getMethod(method, types);
        // setAccessible lets invoke reach the method even when its declaring class is not public.
        call.setAccessible(true);
        call.invoke(ecloud, (Object[]) args);
        // Idling the main looper runs whatever the bridge method posted to the main thread before
        // the test checks its effect.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The argument of the page callback that the app last ran, decoded. */
    private String lastCallbackArgument(String callback) throws Exception {
        // The last loaded URL is expected to be exactly javascript:name('...'); the assertion
        // message shows the actual script when it is not.
        String script = shadowOf(webView).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:" + callback + "('"));
        // The prefix is cut off, along with the last two characters, the closing quote and
        // parenthesis, leaving only the encoded argument.
        String encoded = script.substring(("javascript:" + callback + "('").length(), script.length() - 2);
        // Base64 is undone first, giving UTF-8 text that is then URL-decoded; the app is expected
        // to apply these two encodings in the reverse order.
        return URLDecoder.decode(new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8), "UTF-8");
    }

    @Test
    public void thePageLoadsWithTheUsersCookiesAndItsToken() throws Exception {
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals("page-token", shadowOf(webView).getLastAdditionalHttpHeaders().get("token"));
        assertTrue(CookieManager.getInstance().getCookie("http://127.0.0.1:18080/").contains("C2AT=" + DE.getGlobalVar(Constant.C2_ACCESS_TOKEN)));
        assertEquals("审批", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // The shadow WebView runs no page, so the finished-page callback is called by hand;
        // afterwards the app is expected to have loaded its injected script that tests for
        // window.ecloud.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:(function () { if (window.ecloud"));

        // the page's bridge script comes from the app's assets
        WebResourceResponse script = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "http://127.0.0.1:18080/h5/index.eamp.ant1.0.js");
        try (java.io.InputStream asset = activity.getAssets().open("index.eamp.ant1.0.js")) {
            // The intercepted script's bytes must equal the asset's bytes exactly.
            assertArrayEquals(asset.readAllBytes(), script.getData().readAllBytes());
        }
    }

    @Test
    public void goBackLeavesThePageAndMobileInfoAnswersTheTerminalId() throws Exception {
        // The answer is expected to be the device id stored in the "global" shared preferences.
        bridge("and_oc_mobileInfo", "onInfo");
        assertEquals(RuntimeEnvironment.getApplication().getSharedPreferences("global", 0).getString(Constant.PREFS_DEVICE_ID, null),
                lastCallbackArgument("onInfo"));
        // The argument "1" to goBack is expected to close the activity, not just go back in the
        // page history.
        bridge("and_oc_goBack", "1");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScannedQrCodeReachesThePage() throws Exception {
        // With the camera permission granted, the scan call is expected to start the capture
        // screen for a result at once.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        bridge("and_oc_scanErcode", "onScan");
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        // The text is drawn as a 300 by 300 QR code, black where the matrix is set and white
        // elsewhere, to serve as the camera frame.
        BitMatrix matrix = new QRCodeWriter().encode("qijia://qijiaclient/open/notice/detail?noticeId=7", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap code = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                code.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // The frame is set before the capture screen is created and cleared right after, so no
        // later test sees it.
        CaptureActivity.cameraView = code;
        Activity camera = Robolectric.buildActivity(CaptureActivity.class, scan.intent).create().get();
        CaptureActivity.cameraView = null;
        // The capture screen's result code and intent are handed back to the web activity, as if
        // it had returned.
        shadowOf(activity).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("qijia://qijiaclient/open/notice/detail?noticeId=7", lastCallbackArgument("onScan"));
    }

    @Test
    public void theBarMenuRunsItsPageFunction() throws Exception {
        // The JSON sets the title and a single menu entry with its label and its page function.
        bridge("and_oc_baronload", "{\"title\":\"我的审批\",\"morebutton\":{\"menu\":[{\"meunname\":\"刷新\",\"meunfun\":\"reload()\"}]}}");
        assertEquals("我的审批", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_web);
        // The single entry is expected to get menu id 2000.
        assertEquals("刷新", toolbar.getMenu().findItem(2000).getTitle().toString());
        // Running the item loads javascript: followed by its function text, here reload().
        toolbar.getMenu().performIdentifierAction(2000, 0);
        assertEquals("javascript:reload()", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aFingerprintMatchAndAFailureReachThePage() throws Exception {
        // The fingerprint feature, detected hardware and one enrolled fingerprint are all set, so
        // the bridge call goes on to start an authentication.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = org.robolectric.shadow.api.Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);

        bridge("and_oc_fingerlock", "onFinger");
        fingerprints.authenticationFails();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Unlike the other callbacks, this argument is matched as plain JSON text: code "1" for a
        // failed match.
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().matches("javascript:onFinger\\(\\{.*\"code\":\"1\".*"));
        fingerprints.authenticationSucceeds();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A success after the failure reaches the same page function, with code "0".
        assertTrue(shadowOf(webView).getLastLoadedUrl().matches("javascript:onFinger\\(\\{.*\"code\":\"0\".*"));
    }

    @Test
    public void viewingAFileDownloadsIt() throws Exception {
        byte[] content = "季度报告".getBytes(StandardCharsets.UTF_8);
        // The gateway stores the file and returns the URL it is served from.
        String fileUrl = (String) gateway.files.store("季度报告.txt", content).get("fileUrl");

        // Mode "2" downloads into StorageEngine's file folder; the test waits for the AlertDialog
        // shown when the download ends, then compares the bytes.
        bridge("and_oc_viewFile", fileUrl, "季度报告.txt", "2");
        File downloaded = new File(StorageEngine.getFilePath(), "季度报告.txt");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertArrayEquals(content, Files.readAllBytes(downloaded.toPath()));

        // Mode "0" opens the download screen instead of downloading in place.
        bridge("and_oc_viewFile", fileUrl, "季度报告.txt", "0");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileDownloadActivity.class.getName(), open.getComponent().getClassName());
        // The earlier copy is deleted first, so the byte check afterwards proves the download
        // screen fetched the file again.
        assertTrue(downloaded.delete());
        Activity download = Robolectric.buildActivity(FileDownloadActivity.class, open).setup().get();
        Button action = (Button) download.findViewById(creator.eamp.cc.im.R.id.file_action);
        action.performClick();
        // The button text turns to "打开" once the download has finished.
        waitFor(() -> "打开".contentEquals(action.getText()));
        assertArrayEquals(content, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void aChosenFileIsUploadedToThePagesAddress() throws Exception {
        // A real file on external storage stands for the one the user picks.
        File picked = new File(Environment.getExternalStorageDirectory(), "plan.txt");
        Files.write(picked.toPath(), "计划".getBytes(StandardCharsets.UTF_8));

        bridge("and_oc_chooseFile", "onChoose");
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet is a Dialog, so its button is found by its text in the window's view tree.
        clickButton(sheet.getWindow().getDecorView(), "本地文件");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker's reply carries the path in result_file_path, and the app is expected to pass
        // that path to onChoose.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("result_file_path", picked.getPath()));
        assertEquals(picked.getPath(), lastCallbackArgument("onChoose"));

        // The arguments are the file path, the upload address, the cookie, the form field name and
        // the page callback, in that order.
        bridge("and_oc_uploadFile", picked.getPath(), gateway.baseUri() + "/app/v1/uploads/files",
                "C2AT=" + DE.getGlobalVar(Constant.C2_ACCESS_TOKEN), "file", "onUpload");
        waitFor(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:onUpload("));
        // The reply is a JSON list, and its first entry describes the saved file.
        Map<String, Object> saved = (Map<String, Object>) GatewayServer.gson.fromJson(lastCallbackArgument("onUpload"), java.util.List.class).get(0);
        // fileUrl is absolute; removing the gateway's base URI leaves the path the gateway reads
        // the file from.
        String path = ((String) saved.get("fileUrl")).substring(gateway.baseUri().length());
        assertEquals("计划", new String(gateway.files.read(path), StandardCharsets.UTF_8));
    }

    /**
     * Searches depth-first and does not stop at a match, so every button with this exact text is
     * clicked.
     */
    private static void clickButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickButton(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
