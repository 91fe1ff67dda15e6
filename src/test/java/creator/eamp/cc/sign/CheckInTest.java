/*
 * Drives the check-in pages under Robolectric against a locally started gateway. Each test signs
 * in, builds an activity and feeds it simulated GPS fixes until its AMap view is centred. It
 * supplies picker or scanner results by hand, then checks the dialogs, toasts and history rows
 * that follow. The helpers share one pattern of polling with waitFor and advancing the main
 * looper, so asynchronous server replies and location updates are observed rather than assumed. A
 * check-in posted directly through ServerEngine seeds history for the editing test, and the
 * calendar test clicks a label found by a recursive text search.
 */
package creator.eamp.cc.sign;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;
import core.eamp.cc.base.takephoto.model.TImage;
import core.eamp.cc.base.takephoto.model.TResult;
import creator.eamp.cc.sign.ui.activity.SignHistoryActivity;
import creator.eamp.cc.sign.ui.activity.SignInAddActivity;
import creator.eamp.cc.sign.ui.activity.SignInAddPartyActivity;
import creator.eamp.cc.sign.ui.activity.SignInAddSiteActivity;
import creator.eamp.cc.sign.ui.activity.SignInDetailActivity;
import creator.eamp.cc.sign.ui.activity.SignNearbyAddActivity;
import gateway.GatewayServer;
import testutil.AppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppTestSupport.tap;
import static testutil.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class CheckInTest {

    @BeforeClass
    public static void startServers() {
        // Started once for the class, before the per-test sign-in that needs a server to reach.
        GatewayServer.start();
    }

    @Before
    public void signIn() throws Exception {
        // Runs before each test, so every page built afterwards starts from a signed-in session.
        AppTestSupport.signIn("zhangsan", "u1001");
    }

    /** A check-in of today, sent as the check-in page sends it. */
    private static void checkIn(String reason) {
        // The keys mirror the check-in page's request. pic and message are empty, so the record
        // carries no photo, which anEditedReasonIsSaved relies on when it expects only the add
        // tile.
        Map<String, Object> params = new HashMap<>();
        params.put("longitude", "112.9949");
        params.put("latitude", "28.1417");
        params.put("signinAddress", "湖南省长沙市岳麓区");
        params.put("signinPosition", "企家大厦");
        params.put("pic", "");
        params.put("signinReason", reason);
        params.put("message", "");
        // A one-element array lets the anonymous callback set a flag that the enclosing method can
        // read. It stores success, so a failed call leaves it false and waitFor keeps polling.
        final boolean[] done = {false};
        ServerEngine.serverCall("userSignIn", params, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> request) {
                done[0] = success;
                return true;
            }
        });
        // Blocks until the server reports success, so a history page built next already sees this
        // check-in.
        waitFor(() -> done[0]);
    }

    private static void layout(View view) {
        // An exact 1080 x 4000 pass gives lists room to bind the rows that the tests later reach
        // with getChildAt. Callers run it before reading any children.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** The party's fixed point, in map coordinates. */
    private static final double PARTY_LAT = 28.14171847873264;
    /**
     * Latitude degrees are about 111 km apart, so PARTY_LAT + 0.001 is roughly 111 m north and
     * PARTY_LAT + 0.02 roughly 2.2 km north; these are the near and far cases below.
     */
    private static final double PARTY_LON = 112.99497992621528;

    /**
     * Feeds GPS fixes about a second apart, at the point that AMap shows at lat, lon, until the
     * page's map is centred there and done holds; done is asked once a fix, and may click.
     */
    private static void locate(Activity page, double lat, double lon, BooleanSupplier done) throws Exception {
        AMap map = ((MapView) page.findViewById(R.id.map)).getMap();
        Context app = RuntimeEnvironment.getApplication();
        // Treats the wanted point as a GPS reading and converts it, giving where AMap would
        // display that reading. The offset between the two is undone below.
        DPoint shown = new CoordinateConverter(app).from(CoordinateConverter.CoordType.GPS).coord(new DPoint(lat, lon)).convert();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Loops while the camera target is more than 50 m from lat, lon, or while done is false.
        // Because || short-circuits, done is only asked once the camera is close, so its clicks
        // happen only after centring.
        for (int tries = 0; AMapUtils.calculateLineDistance(map.getCameraPosition().target, new LatLng(lat, lon)) > 50 || !done.getAsBoolean(); tries++) {
            // Each round advances the looper 1 s in ten 100 ms steps, so the cap allows at most 20
            // fixes.
            assertTrue("no fix", tries < 20);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // Mirrors the target through its converted point (raw = 2·target − shown), so
            // converting raw lands near the target. For example, if shown lies 0.003 east of lon,
            // the fix is sent 0.003 west, assuming the offset hardly changes over that distance.
            fix.setLatitude(2 * lat - shown.getLatitude());
            fix.setLongitude(2 * lon - shown.getLongitude());
            fix.setAltitude(50);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            Bundle extras = new Bundle();
            extras.putInt("satellites", 8);
            fix.setExtras(extras);
            // Delivers the fix to the listeners registered with the shadowed LocationManager.
            shadowOf(locations).simulateLocation(fix);
            // Ten rounds of advancing the looper by 100 ms and sleeping 50 ms let main-thread
            // callbacks and background work react before the loop condition is checked again.
            for (int i = 0; i < 10; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
        }
    }

    /** Locates at lat, lon until the address opens the place picker. */
    private static void locateAndPick(Activity page, double lat, double lon) throws Exception {
        locate(page, lat, lon, () -> {
            // The click is retried on each fix until it starts an activity for result. peek leaves
            // that intent queued for pickPlace to consume.
            page.findViewById(R.id.signin_address).performClick();
            return shadowOf(page).peekNextStartedActivityForResult() != null;
        });
    }

    /** Locates at lat, lon until the check-in button no longer asks to wait for a fix. */
    private static void locateAndCheckIn(Activity page, double lat, double lon) throws Exception {
        // Waits for the reason text to be filled, which the tests treat as the page being ready.
        waitFor(() -> ((TextView) page.findViewById(R.id.signin_type)).length() > 0);
        locate(page, lat, lon, () -> {
            // Toasts are reset before each click, so only this click's toast is compared with the
            // wait-for-fix message.
            ShadowToast.reset();
            page.findViewById(R.id.sign_add_text).performClick();
            // Any outcome other than that message ends the loop: a dialog, another toast, or no
            // toast at all.
            return !page.getString(R.string.sign_error_again).equals(ShadowToast.getTextOfLatestToast());
        });
    }

    private static void pickPlace(Activity page, double lat, double lon) {
        // Consumes the intent queued by locateAndPick, so it must follow that call. With nothing
        // queued, picker is null and the next lines throw.
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        // Answers as the picker would: a LatLonPoint under lat plus two name extras. The page is
        // expected to show the name extra.
        Intent place = new Intent().putExtra("lat", new LatLonPoint(lat, lon)).putExtra("name", "企家大厦").putExtra("signInAddress", "麓谷大道");
        assertEquals(SignNearbyAddActivity.class.getName(), picker.intent.getComponent().getClassName());
        // Feeds the result straight to the page without running the picker activity.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, place);
    }

    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string when there is no dialog or it lacks the standard message view,
        // so assertions print empty text instead of throwing.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void aDailyCheckInWithAReasonAndAPhotoShowsInTodaysHistory() throws Exception {
        SignInAddActivity page = Robolectric.buildActivity(SignInAddActivity.class).setup().get();
        locateAndPick(page, PARTY_LAT, PARTY_LON);
        // Builds the picker from the page's started intent only to watch its nearby search fail.
        // The page's result still comes from pickPlace.
        SignNearbyAddActivity picker = Robolectric.buildActivity(SignNearbyAddActivity.class, shadowOf(page).peekNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> ((TextView) picker.findViewById(R.id.nearby_hint)).getText().toString().startsWith("周边地点搜索失败")); // no AMap servers here
        // The picked place is 0.001° north, about 111 m, close enough to be accepted.
        pickPlace(page, PARTY_LAT + 0.001, PARTY_LON);
        assertEquals("企家大厦", ((TextView) page.findViewById(R.id.signin_address_name)).getText().toString());

        File photo = File.createTempFile("sign", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a four-byte file. That is enough for the page to list a photo; its content is
            // not checked.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // Calls the photo callback directly, in place of a camera or gallery round trip.
        page.takeSuccess(new TResult(new TImage(photo.getPath(), photo.getPath())));
        RecyclerView photos = (RecyclerView) page.findViewById(R.id.up_pic);
        // Expects two items once the photo is in, while the history row below expects exactly one.
        waitFor(() -> photos.getAdapter().getItemCount() == 2);

        waitFor(() -> ((TextView) page.findViewById(R.id.signin_type)).length() > 0);
        tap(page.findViewById(R.id.select_sign_type));
        // The reason chooser is a support AlertDialog. Its list is laid out so that position 1 has
        // a child view to click.
        ListView reasons = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        layout(reasons);
        reasons.performItemClick(reasons.getChildAt(1), 1, 1);
        assertEquals("外出拜访", ((TextView) page.findViewById(R.id.signin_type)).getText().toString());

        tap(page.findViewById(R.id.sign_add_text));
        // A successful submit finishes the page and starts the history page. That started intent
        // is reused to build the history page.
        waitFor(page::isFinishing);
        Intent shown = shadowOf(page).getNextStartedActivity();
        assertEquals(SignHistoryActivity.class.getName(), shown.getComponent().getClassName());

        SignHistoryActivity history = Robolectric.buildActivity(SignHistoryActivity.class, shown).setup().get();
        RecyclerView list = (RecyclerView) history.findViewById(R.id.sign_his_detail);
        // Lays out the decor view on every poll, so the list binds rows as data arrives. The last
        // child is then taken as today's record.
        waitFor(() -> {
            layout(history.getWindow().getDecorView());
            return list.getChildCount() > 1;
        });
        View today = list.getChildAt(list.getChildCount() - 1);
        assertEquals("企家大厦", ((TextView) today.findViewById(R.id.sign_history_title)).getText().toString());
        assertEquals("外出拜访", ((TextView) today.findViewById(R.id.sign_history_reason)).getText().toString());
        assertEquals(1, ((RecyclerView) today.findViewById(R.id.up_pic)).getAdapter().getItemCount());
    }

    @Test
    public void aPlaceOver1000MetresFromTheFixIsRefused() throws Exception {
        SignInAddActivity page = Robolectric.buildActivity(SignInAddActivity.class).setup().get();
        locateAndPick(page, PARTY_LAT, PARTY_LON);
        // 0.02° north is about 2.2 km, beyond the 1000 m in the test name, so submit shows the
        // distance dialog and the page stays open.
        pickPlace(page, PARTY_LAT + 0.02, PARTY_LON);
        waitFor(() -> ((TextView) page.findViewById(R.id.signin_type)).length() > 0);
        tap(page.findViewById(R.id.sign_add_text));
        assertTrue(latestDialogText(), latestDialogText().startsWith("当前定位地址与所选地址相差太远"));
        assertEquals(false, page.isFinishing());
    }

    @Test
    public void aPartyCheckInIsRefusedFarFromThePartyAndShowsTheSeatNearIt() throws Exception {
        SignInAddPartyActivity far = Robolectric.buildActivity(SignInAddPartyActivity.class).setup().get();
        // The party page compares the fix with its own point, so no place picker is involved.
        locateAndCheckIn(far, PARTY_LAT + 0.02, PARTY_LON);
        assertTrue(latestDialogText(), latestDialogText().startsWith("当前定位地址与所选地址相差太远"));
        tap(far.findViewById(R.id.select_sign_type));
        // After the refusal, the reason list can still be opened and has entries.
        assertTrue(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() > 0);

        SignInAddPartyActivity near = Robolectric.buildActivity(SignInAddPartyActivity.class).setup().get();
        // A second page about 111 m away is accepted and shows a dialog whose seat view must
        // contain A-12.
        locateAndCheckIn(near, PARTY_LAT + 0.001, PARTY_LON);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvSeetNo) != null);
        assertEquals(true, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvSeetNo)).getText().toString().contains("A-12"));
    }

    @Test
    public void aSiteCheckInIsRefusedFarFromTheScannedSiteAndSavedNearIt() throws Exception {
        // Camera permission is granted up front, so the submit click can go straight to starting
        // the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SignInAddSiteActivity page = Robolectric.buildActivity(SignInAddSiteActivity.class).setup().get();
        // Here done clicks submit, which starts the scanner once a fix is accepted. scan then
        // consumes that queued intent.
        locate(page, PARTY_LAT, PARTY_LON, () -> {
            page.findViewById(R.id.sign_add_text).performClick();
            return shadowOf(page).peekNextStartedActivityForResult() != null;
        });
        // A code holding only token and la is rejected with the parse-failure toast.
        scan(page, "token=t1&la=" + PARTY_LAT);
        assertEquals("二维码解析失败，请重新扫码", ShadowToast.getTextOfLatestToast());
        // Each scan consumes one started intent, so submit is tapped again before every further
        // scan.
        tap(page.findViewById(R.id.sign_add_text));
        // About 2.2 km from the point is refused with a toast; about 111 m is saved and opens
        // history.
        scan(page, PARTY_LAT + 0.02, PARTY_LON);
        waitFor(() -> "不在现场签到范围内".equals(ShadowToast.getTextOfLatestToast()));

        tap(page.findViewById(R.id.sign_add_text));
        scan(page, PARTY_LAT + 0.001, PARTY_LON);
        waitFor(page::isFinishing);
        assertEquals(SignHistoryActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    private static void scan(Activity page, double lat, double lon) {
        // Builds the query from token, la and lo. Java's double-to-string keeps every digit of the
        // coordinates.
        scan(page, "token=t1&la=" + lat + "&lo=" + lon);
    }

    private static void scan(Activity page, String query) {
        // Consumes the scanner intent queued by the most recent submit click.
        ShadowActivity.IntentForResult scanner = shadowOf(page).getNextStartedActivityForResult();
        Bundle code = new Bundle();
        // The reply carries result_type and result_string. The string is a custom-scheme URL whose
        // query holds the site parameters.
        code.putInt("result_type", 1);
        code.putString("result_string", "qijia://opennative/xianchang?" + query);
        shadowOf(page).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtras(code));
    }

    @Test
    public void theCalendarMovesMonths() {
        SignHistoryActivity history = Robolectric.buildActivity(SignHistoryActivity.class).setup().get();
        TextView month = (TextView) history.findViewById(R.id.tv_calendar_month);
        // The expected label is next month from today. Calendar.add rolls the year, so December
        // gives January of the next year, and MONTH counts from zero, hence the + 1.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        clickText(history.findViewById(R.id.popupwindow_calendar), "下月 ›");
        assertEquals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月", month.getText().toString());
    }

    @Test
    public void anEditedReasonIsSaved() throws Exception {
        // Seeds a check-in with reason "1", so history has a row to open and edit.
        checkIn("1");
        SignHistoryActivity history = Robolectric.buildActivity(SignHistoryActivity.class).setup().get();
        RecyclerView list = (RecyclerView) history.findViewById(R.id.sign_his_detail);
        waitFor(() -> {
            layout(history.getWindow().getDecorView());
            return list.getChildCount() > 1;
        });
        // The last row is taken as today's record; opening it starts the detail page for result.
        list.getChildAt(list.getChildCount() - 1).performClick();
        Intent open = shadowOf(history).getNextStartedActivityForResult().intent;
        SignInDetailActivity detail = Robolectric.buildActivity(SignInDetailActivity.class, open).setup().get();
        waitFor(() -> ((TextView) detail.findViewById(R.id.signin_reason)).getText().length() > 0);
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.pic_horizontalListView)).getAdapter().getItemCount()); // the add tile only

        detail.findViewById(R.id.signin_reason_lin).performClick();
        ListView reasons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_listview);
        // The action sheet's content view must be as wide as the display.
        assertEquals(detail.getWindowManager().getDefaultDisplay().getWidth(), ((ViewGroup) reasons.getRootView().findViewById(android.R.id.content)).getChildAt(0).getMinimumWidth());
        layout(reasons);
        // Item 0 is disabled, so it cannot be chosen. Position 2 is the reason asserted next.
        assertEquals(false, reasons.getAdapter().isEnabled(0));
        reasons.performItemClick(reasons.getChildAt(2), 2, 2);
        assertEquals("外出拜访", ((TextView) detail.findViewById(R.id.signin_reason)).getText().toString());
        // Submitting the change finishes the detail page. A fresh history page then polls until
        // the last row shows the edited reason.
        detail.findViewById(R.id.summit_change).performClick();
        waitFor(detail::isFinishing);

        SignHistoryActivity again = Robolectric.buildActivity(SignHistoryActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) again.findViewById(R.id.sign_his_detail);
        waitFor(() -> {
            layout(again.getWindow().getDecorView());
            return rows.getChildCount() > 1
                    && "外出拜访".equals(((TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.sign_history_reason)).getText().toString());
        });
    }

    /**
     * Depth-first search over the whole tree. It clicks every TextView whose text equals text, not
     * only the first one found, and descends into each ViewGroup.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
