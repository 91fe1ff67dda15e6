/*
 * Adds private helpers to a MessagesFragment subclass, each of which builds a string-keyed
 * parameter map and hands it, with an operation name, to ServerEngine.serverCall along with an
 * anonymous ServerCallback. Some helpers take the session id or the message text from the trimmed
 * text of test_et, and others use fixed values. Each callback returns false without reading its
 * arguments. The one piece of shared state is test_et, which must be non-null before any helper
 * that reads it runs.
 */
package eamp.cc.com.eamp.ui.fragment;

import android.widget.EditText;

import com.google.gson.Gson;

import core.eamp.cc.net.http.ServerCallback;
import core.eamp.cc.net.http.ServerEngine;

import creator.eamp.cc.im.ui.controller.MessagesFragment;

import java.util.HashMap;
import java.util.Map;

public class ChatFragment extends MessagesFragment {

    /**
     * Source of user-typed input for the helpers that read it; they call getText() on it directly,
     * so an unassigned field throws NullPointerException.
     */
    private EditText test_et;

    /**
     * Asks the server to remove a member from a session, sending fixed sessionId and members
     * values.
     */
    private void delGroupMember(){
        String test = test_et.getText().toString().trim();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sessionId", "1465");
        map.put("members", "1448638473952789");
        // The callback returns false and ignores success, code, desc and data, so the result is
        // not handled here.
        ServerEngine.serverCall("delGroupMember", map, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> params) {
                return false;
            }
        });
    }


    /**
     * Sends an outGroup request whose sessionId is the trimmed field text; blank input sends an
     * empty string.
     */
    private void outGroup(){
        String test = test_et.getText().toString().trim();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sessionId", test);
        ServerEngine.serverCall("outGroup", map, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> params) {
                return false;
            }
        });
    }

    /**
     * Creates a group; members go as one comma-separated string of two ids, and groupImg is sent
     * as an empty string.
     */
    private void createGroup(){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("groupName", "测试群DEMO");
        map.put("members", "1448638473952792,1448638473952789");
        map.put("groupImg", "");
        ServerEngine.serverCall("createGroup", map, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> params) {
                return false;
            }
        });
    }


    /**
     * Asks for the members of the session whose id is typed in the field.
     */
    private void queryGroupMembers(){
        String test = test_et.getText().toString().trim();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sessionId", test);
        ServerEngine.serverCall("queryGroupMembers", map, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> params) {
                return false;
            }
        });
    }

    /**
     * Sends queryGroup with an empty map, so the request carries no parameters.
     */
    private void queryGroup(){
        Map<String, Object> map = new HashMap<String, Object>();
        ServerEngine.serverCall("queryGroup", map, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> params) {
                return false;
            }
        });
    }

    private void createSession(){
        Map<String, Object> map = new HashMap<String, Object>();
        // The key is the singular "member", unlike the plural "members" key used by the group
        // helpers.
        map.put("member", "1448638473952789");
        ServerEngine.serverCall("createSession", map, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> params) {
                return false;
            }
        });
    }


    private void querySessions(){
        Map<String, Object> map = new HashMap<String, Object>();
        // The "timeInteval" key is sent with an empty value and must keep its spelling as written.
        map.put("timeInteval", "");
        ServerEngine.serverCall("querySessions", map, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> params) {
                return false;
            }
        });
    }

    /**
     * Sends a text message to a fixed session, with the content serialized as JSON.
     */
    private void sendMessage(){
        String test = test_et.getText().toString().trim();
        Gson gson = new Gson();
        // Gson turns this one-entry map into a JSON object, so input " hi " becomes the content
        // string {"text":"hi"}.
        Map mapC = new HashMap();
        mapC.put("text", test);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sessionId", "1459");
        map.put("content", gson.toJson(mapC));
        map.put("msType", "text");
        ServerEngine.serverCall("sendMessage", map, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> params) {
                return false;
            }
        });
    }

    /**
     * Asks for the messages of the session typed in the field, with an empty timeInteval value.
     */
    private void queryMessages(){
        Map<String, Object> map = new HashMap<String, Object>();
        String test = test_et.getText().toString().trim();
        map.put("sessionId", test);
        map.put("timeInteval", "");
        ServerEngine.serverCall("queryMessages", map, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Map<String, Object> data, boolean success, int code, String desc, Map<String, Object> params) {
                return false;
            }
        });
    }


}
