/*
 * Robolectric tests drive the contact tab, the contact book sync and the multi-select picker
 * against a gateway server started once per class, with user u1001 signed in before each test. The
 * helpers names and tap lay out a RecyclerView so its rows exist, then read or click rows by the
 * text of their contact_name view. hostContactTab embeds a ContactFragment in a bare
 * FragmentActivity. The fragment loads its data asynchronously, so tests poll with waitFor before
 * comparing visible rows and the breadcrumb path, or before querying ContactDaoHelper directly.
 */
package creator.eamp.cc.contact.ui.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.ui.contacts.activity.MultiSelectActivity;
import creator.eamp.cc.contact.ui.contacts.c2version.ContactFragment;
import gateway.GatewayServer;
import testutil.AppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ContactsTest {

    /**
     * Shared by every test in the class and never stopped here, so a test that changes a gateway
     * user must undo it, as the sync test does in its finally block.
     */
    private static GatewayServer gateway;

    @BeforeClass
    public static void startServers() {
        gateway = GatewayServer.start();
    }

    /**
     * Runs before every test, so each one starts signed in as u1001 whatever an earlier test did.
     */
    @Before
    public void signIn() throws Exception {
        AppTestSupport.signIn("zhangsan", "u1001");
    }

    /**
     * Returns only the rows currently attached as children, that is those inside the 1080x1920
     * layout, not the adapter's whole data.
     */
    private static List<String> names(RecyclerView list) {
        // Robolectric does not lay views out by itself; without this measure and layout,
        // getChildCount stays 0 and nothing is listed.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.contact_name)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks the first visible row whose name matches exactly, and throws AssertionError when no
     * row matches.
     */
    private static void tap(RecyclerView list, String name) {
        // Called only for its measure and layout, so the children read below are current.
        names(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.contact_name)).getText().toString().equals(name)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static Activity hostContactTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist as soon as the caller
        // looks them up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactFragment(), "contacts").commitNow();
        return host;
    }

    @Test
    public void theContactTabShowsTheOrganisationAndSearchFindsAPerson() {
        Activity host = hostContactTab();
        RecyclerView list = (RecyclerView) host.findViewById(R.id.contact_list);
        // The list fills in the background; waiting for one known department avoids asserting on a
        // list that is still empty.
        waitFor(() -> names(list).contains("研发部"));
        assertEquals(Arrays.asList("研发部", "行政部"), names(list));
        assertEquals("通讯录 / 企家科技", ((TextView) host.findViewById(R.id.contact_path)).getText().toString());

        // Tapping a department drills into it: the list switches to its members and the path gains
        // that department.
        tap(list, "研发部");
        assertEquals(Arrays.asList("张三", "李四"), names(list));
        assertEquals("通讯录 / 企家科技 / 研发部", ((TextView) host.findViewById(R.id.contact_path)).getText().toString());

        ((EditText) host.findViewById(R.id.contact_search)).setText("wang");
        // No waitFor here, so the filter must be applied synchronously when the search text is
        // set.
        assertEquals(Arrays.asList("王五"), names(list));
    }

    @Test
    public void aFullSyncReplacesTheBookAndALaterOneDropsDeletedUsers() {
        // Seeds the local book with a contact u0999 that the gateway does not serve, so the full
        // sync that opening the tab starts must remove it.
        Map<String, Object> stale = new HashMap<>();
        stale.put("id", "u0999");
        stale.put("refId", "0101");
        ContactDaoHelper.saveContacts(new ArrayList<>(), Arrays.asList(stale), false);
        Activity host = hostContactTab();
        RecyclerView list = (RecyclerView) host.findViewById(R.id.contact_list);
        waitFor(() -> names(list).contains("研发部"));
        // Passing here shows the sync replaced the local book rather than merging into it.
        assertNull(ContactDaoHelper.queryContactById("u0999"));

        // changeUser is given a copy of u1003's map; the finally block calls it again with false
        // so later tests still see u1003 on the gateway.
        Map<String, Object> leaving = new HashMap<>(gateway.users.get("u1003"));
        gateway.contacts.changeUser(leaving, true);
        try {
            ((FragmentActivity) host).getSupportFragmentManager().findFragmentByTag("contacts").onActivityResult(1000, Activity.RESULT_OK, null);
            // Polled because the sync runs off the main thread.
            waitFor(() -> ContactDaoHelper.queryContactById("u1003") == null);
            // u1002 must survive the same sync, so only the changed user is dropped.
            assertEquals("李四", ContactDaoHelper.queryContactById("u1002").getEmp_name());
        } finally {
            gateway.contacts.changeUser(leaving, false);
        }
        // queryContactByIds is expected to return null when none of the ids exists locally:
        // "nobody" never did, and u1003 was just removed.
        assertNull(ContactDaoHelper.queryContactByIds(Arrays.asList("nobody", "u1003")));
    }

    @Test
    public void multiSelectReturnsWhatWasTickedWithWhatWasPassedIn() {
        // The fragment is added with no container only so that it syncs the book; the picker reads
        // the contact passed to it from the local database.
        ActivityController<FragmentActivity> tab = Robolectric.buildActivity(FragmentActivity.class).setup();
        tab.get().getSupportFragmentManager().beginTransaction().add(new ContactFragment(), "contacts").commitNow();
        // Waits until the sync has stored u1003, because the contact passed to the picker is read
        // from the database.
        waitFor(() -> ContactDaoHelper.queryContactById("u1003") != null);

        ArrayList<Contact> passed = new ArrayList<>(Arrays.asList(ContactDaoHelper.queryContactById("u1003")));
        Bundle bundle = new Bundle();
        // The "data" extra carries contacts already chosen; the result is expected to keep them
        // ahead of new ticks.
        bundle.putSerializable("data", passed);
        MultiSelectActivity picker = Robolectric.buildActivity(MultiSelectActivity.class,
                new Intent().putExtras(bundle)).setup().get();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.contact_list);
        // Drills into the department first so that the member to tick is listed.
        tap(list, "研发部");
        tap(list, "李四");
        Toolbar toolbar = (Toolbar) picker.findViewById(R.id.create_toolbar);
        // performIdentifierAction returns true only when the menu item was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_mult_select, 0));

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<Contact> picked = (List<Contact>) shadowOf(picker).getResultIntent().getExtras().getSerializable("data");
        // Order matters: the passed-in u1003 comes first, then the newly ticked member.
        assertEquals(Arrays.asList("王五", "李四"), Arrays.asList(picked.get(0).getEmp_name(), picked.get(1).getEmp_name()));
    }
}
