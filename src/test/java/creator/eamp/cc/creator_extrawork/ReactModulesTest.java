/*
 * Robolectric tests open EampReactActivity for app id PUB_LEAVE before each test, take its React
 * context from the root view, and call its native modules directly. Answer records what a module
 * passes back to a callback, and await polls until something has been recorded. Because of that,
 * tests work whichever thread answers. Calls that open a picker are run on a separate thread by
 * onModuleThread, and the test thread then delivers the picker's result through the shadow
 * activity. Results are checked against the gateway's stored files, the toast, and the image
 * folder from StorageEngine.
 */
package creator.eamp.cc.creator_extrawork;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import core.eamp.cc.base.utils.StorageEngine;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.creator_extrawork.module.ChooseContactAbility;
import creator.eamp.cc.creator_extrawork.module.ChooseFileAbility;
import creator.eamp.cc.creator_extrawork.module.ServerCall;
import creator.eamp.cc.creator_extrawork.module.SplashScreen;
import gateway.GatewayServer;
import testutil.AppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppTestSupport.waitFor;

/** The React screen's native modules, called as its JavaScript would: on a module thread, with callbacks. */
@RunWith(RobolectricTestRunner.class)
public class ReactModulesTest {

    private static GatewayServer gateway;
    /**
     * Rebuilt for each test by open, together with reactContext.
     */
    private EampReactActivity activity;
    private ReactApplicationContext reactContext;

    /** A JavaScript callback that records what it was answered. */
    private static class Answer implements Callback {
        /**
         * volatile so the test thread sees arguments written by whichever thread invokes the
         * callback.
         */
        volatile Object[] args;

        @Override
        public void invoke(Object... args) {
            // Only the latest invocation is kept; a later call overwrites an earlier one.
            this.args = args;
        }

        /**
         * Polls until any invocation has happened, then returns its arguments.
         */
        Object[] await() {
            waitFor(() -> args != null);
            return args;
        }
    }

    @BeforeClass
    public static void startServers() {
        gateway = GatewayServer.start();
    }

    @Before
    public void open() throws Exception {
        AppTestSupport.signIn("zhangsan", "u1001");
        // mQueue is static, so it is cleared to keep entries from an earlier test's activity out
        // of this one.
        EampReactActivity.mQueue.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EampReactActivity.class).putExtra("appId", "PUB_LEAVE").putExtra("url", "");
        activity = Robolectric.buildActivity(EampReactActivity.class, intent).setup().get();
        // The React root view is expected as the first child of the content view; its instance
        // manager provides the context whose getNativeModule returns the modules.
        ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        reactContext = root.getReactInstanceManager().getCurrentReactContext();
    }

    /** JavaScript calls reach native modules on their own thread. */
    private static void onModuleThread(Runnable call) {
        // The thread is started and not joined, so the caller goes on at once and can answer the
        // picker the module opens.
        new Thread(call).start();
    }

    private ShadowActivity.IntentForResult nextPicker() {
        // Polls because the picker is started from the module thread;
        // getNextStartedActivityForResult then consumes it, so the next call sees only a newer
        // picker.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void aServerCallReachesTheGateway() {
        Answer answer = new Answer();
        // The assertions below expect args[0] to be true and args[3] to hold the dictionary
        // entries for the requested type name.
        reactContext.getNativeModule(ServerCall.class).serverCall("queryDict",
                new ReadableNativeMap(Collections.<String, Object>singletonMap("dictTypeNames", "员工类别")), answer);
        Object[] args = answer.await();
        assertEquals(true, args[0]);
        assertTrue(String.valueOf(args[3]).contains("实习"));
    }

    @Test
    public void aPictureIsSavedIntoTheAlbumWhoseFoldersDoNotExistYet() throws Exception {
        Answer missing = new Answer();
        // A URL with no stored file must answer false as its first argument.
        reactContext.getNativeModule(ServerCall.class).saveImageToLocal(gateway.baseUri() + "/files/none.png", missing);
        assertEquals(false, missing.await()[0]);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 4x4 RGB image to PNG bytes, which are stored on the gateway below.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        Answer answer = new Answer();
        // files.store returns a map whose fileUrl is the address handed to the module.
        reactContext.getNativeModule(ServerCall.class).saveImageToLocal((String) gateway.files.store("photo.png", png.toByteArray()).get("fileUrl"), answer);
        assertEquals(true, answer.await()[0]);
        // Exactly one file in the image path shows that the folders were created and the picture
        // written once; the failed call left nothing there.
        assertEquals(1, new File(StorageEngine.getImagePath()).listFiles().length);
    }

    @Test
    public void aSecondSplashReplacesTheFirst() {
        // setup in open already showed a splash, so the latest dialog is that first one.
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // Showing a second splash must dismiss the first before showing its own.
        SplashScreen.show(activity);
        assertFalse(first.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aContactPickAnswersTheModule() {
        Answer picked = new Answer();
        Answer failed = new Answer();
        onModuleThread(() -> reactContext.getNativeModule(ChooseContactAbility.class)
                .chooseContactFromJS(new ReadableNativeArray(), picked, failed));
        ShadowActivity.IntentForResult picker = nextPicker();
        // The picker carries the module's own request code, which is what lets the result find its
        // way back to the module.
        assertEquals(ChooseContactAbility.REQUESTCODE_FROM_JS_CHOOSE_CONTACT, picker.requestCode);
        Contact lisi = new Contact();
        lisi.setEmp_id("u1002");
        Bundle data = new Bundle();
        data.putSerializable("data", new ArrayList<>(Arrays.asList(lisi)));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtras(data));
        // The success callback receives a string that contains the picked contact's id.
        assertTrue(String.valueOf(picked.await()[0]).contains("u1002"));
    }

    @Test
    public void aFilePickReturnsItsPathAndAnOversizedFileAnswersWithItsError() throws Exception {
        File small = new File(activity.getFilesDir(), "plan.txt");
        Files.write(small.toPath(), "计划".getBytes(StandardCharsets.UTF_8));
        File huge = new File(activity.getFilesDir(), "video.mp4");
        try (RandomAccessFile file = new RandomAccessFile(huge, "rw")) {
            // 11 MB is over the 10 MB limit that the final toast names; setLength sizes the file
            // without writing its content.
            file.setLength(11L * 1024 * 1024);
        }
        ChooseFileAbility files = reactContext.getNativeModule(ChooseFileAbility.class);
        // The same flow runs for both files: the small one answers with its path, the huge one
        // with an empty string.
        for (File chosen : new File[]{small, huge}) {
            Answer answer = new Answer();
            onModuleThread(() -> files.chooseFileFromFile(answer));
            ShadowActivity.IntentForResult picker = nextPicker();
            // The module reads the chosen file from the result_file_path extra.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("result_file_path", chosen.getPath()));
            assertEquals(chosen == small ? small.getPath() : "", answer.await()[0]);
        }
        // Only the huge file raises the size toast, and it is handled last, so its toast is the
        // latest.
        assertEquals("文件大小不能超过10M！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUploadReachesTheGateway() throws Exception {
        File report = new File(activity.getFilesDir(), "report.txt");
        Answer missing = new Answer();
        // report.txt does not exist yet, so the module answers with the JSON text of an empty
        // string, the two characters "".
        reactContext.getNativeModule(ChooseFileAbility.class).uploadFileFromReact(report.getPath(), missing);
        assertEquals("\"\"", missing.await()[0]);
        Files.write(report.toPath(), "周报".getBytes(StandardCharsets.UTF_8));
        Answer answer = new Answer();
        reactContext.getNativeModule(ChooseFileAbility.class).uploadFileFromReact(report.getPath(), answer);
        // The answer is JSON text parsed into a map; its fileUrl begins with the gateway's base
        // URI, which is cut off to get the path files.read expects.
        Map<String, Object> saved = GatewayServer.gson.fromJson(String.valueOf(answer.await()[0]), Map.class);
        String path = ((String) saved.get("fileUrl")).substring(gateway.baseUri().length());
        assertEquals("周报", new String(gateway.files.read(path), StandardCharsets.UTF_8));
    }
}
