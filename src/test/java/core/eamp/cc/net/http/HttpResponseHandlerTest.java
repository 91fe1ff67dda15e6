/*
 * Checks how gateway replies become ServerCallback arguments. A GatewayServer is started once for
 * the class, and a user signs in before each test. Answer records one callback, and await polls
 * with waitFor until it has arrived. The tests cover command calls, including an unknown command
 * answered with 404. They also cover REST success and error shapes, and an expired token that
 * gives a 401 callback followed by a new token for the same user.
 */
package core.eamp.cc.net.http;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.eamp.cc.base.constant.Constant;
import core.eamp.cc.base.engine.DE;
import gateway.GatewayServer;
import testutil.AppTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static testutil.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class HttpResponseHandlerTest {

    private static GatewayServer gateway;

    /** What one callback was handed. */
    private static class Answer implements ServerCallback {
        Map<String, Object> data;
        boolean success;
        int code;
        String desc;
        /**
         * Set after the other fields, and the flag that await polls.
         */
        boolean called;

        @Override
        public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> params) {
            this.data = data;
            this.success = success;
            this.code = code;
            this.desc = desc;
            called = true;
            return true;
        }

        Answer await() {
            waitFor(() -> called);
            return this;
        }
    }

    @BeforeClass
    public static void startServers() {
        // Kept static and started once, so every test in the class talks to the same gateway.
        gateway = GatewayServer.start();
    }

    @Before
    public void signIn() throws Exception {
        AppTestSupport.signIn("zhangsan", "u1001");
    }

    @Test
    public void appifReplyIsDecodedAndItsDataHandedOn() {
        Map<String, Object> params = new HashMap<>();
        // Two dictionary type names joined by a comma. The reply's data is keyed by each name.
        params.put("dictTypeNames", "员工岗位,员工类别");
        Answer answer = new Answer();
        ServerEngine.serverCall("queryDict", params, answer);
        answer.await();
        assertTrue(answer.success);
        assertEquals("工程师", ((List<Map<String, Object>>) answer.data.get("员工岗位")).get(0).get("dictdataValue"));

        Answer unknown = new Answer();
        // A null params map is accepted.
        ServerEngine.serverCall("noSuchCommand", null, unknown);
        unknown.await();
        assertFalse(unknown.success);
        assertEquals(404, unknown.code);
        // The description names the command that was not found.
        assertTrue(unknown.desc.contains("noSuchCommand"));
    }

    @Test
    public void restSuccessComesAsData() {
        Answer answer = new Answer();
        ServerEngine.serverCallRest("GET", "/cp/v2/contacts/u1002", null, null, answer);
        answer.await();
        assertTrue(answer.success);
        // On REST success the reply body is handed over as data, so its data field holds the
        // contact.
        assertEquals("李四", ((Map<String, Object>) answer.data.get("data")).get("realname"));
    }

    @Test
    public void restErrorComesAsErrorData() {
        Answer answer = new Answer();
        ServerEngine.serverCallRest("GET", "/cp/v2/contacts/nobody", null, null, answer);
        answer.await();
        assertFalse(answer.success);
        assertEquals(404, answer.code);
        // On a REST error the server's error body arrives under errorData, and desc carries its
        // message.
        assertEquals("user_not_found", ((Map<String, Object>) answer.data.get("errorData")).get("errorCode"));
        assertEquals("用户不存在", answer.desc);
    }

    @Test
    public void anExpiredTokenCallsBackAndIsRefreshed() {
        String expired = DE.getGlobalVar(Constant.C2_ACCESS_TOKEN);
        // The gateway now rejects the token the app currently holds.
        gateway.expireToken(expired);
        Answer answer = new Answer();
        ServerEngine.serverCallRest("GET", "/cp/v2/contacts/u1002", null, null, answer);
        answer.await();
        assertFalse(answer.success);
        assertEquals(401, answer.code);
        // The token refresh finishes after the 401 callback, so the test polls the global until
        // the token changes.
        waitFor(() -> !expired.equals(DE.getGlobalVar(Constant.C2_ACCESS_TOKEN)));
        // The new token is issued for the same user who signed in.
        assertEquals("u1001", gateway.userOfToken(DE.getGlobalVar(Constant.C2_ACCESS_TOKEN)));
        assertNotEquals(expired, DE.getGlobalVar(Constant.C2_ACCESS_TOKEN));
    }
}
