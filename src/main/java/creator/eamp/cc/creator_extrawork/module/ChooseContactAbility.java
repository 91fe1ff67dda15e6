/*
 * Exposes contact lookups and activity control to React Native JavaScript. The calls can look up
 * contacts through ContactDaoHelper, open a multi-select contact picker, launch an activity by
 * class name, and close the current activity with a result. The lookup calls answer through a
 * Callback with JSON built by JSONObject or Gson. chooseContactFromJS starts MultiSelectActivity
 * for a result and then waits on EampReactActivity.mQueue. The picked result therefore reaches
 * JavaScript only after a value is placed on that queue. Every UI call works on whatever
 * getCurrentActivity() returns at the time of the call.
 */
package creator.eamp.cc.creator_extrawork.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.google.gson.Gson;

import core.eamp.cc.base.engine.DE;

import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.ui.contacts.activity.MultiSelectActivity;
import creator.eamp.cc.creator_extrawork.EampReactActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseContactAbility extends ReactContextBaseJavaModule {
    /**
     * Request code passed to startActivityForResult so the picker's result can be told apart from
     * other results arriving at the same activity.
     */
    public static final int REQUESTCODE_FROM_JS_CHOOSE_CONTACT = 1239;


    public ChooseContactAbility(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ChooseContactAbility";
    }

    @ReactMethod
    public void finishActivity(String result){
        Activity mActivity = getCurrentActivity();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", result);
        // The caller of this activity gets result code 11 and the JavaScript string under the
        // extra key "result"; finish() then closes the activity.
        mActivity.setResult(11, resultIntent);
        mActivity.finish();
    }

    @ReactMethod
    public void startActivityFromJS(String name, String params){
        try {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                // name must be a fully qualified class name. A lookup failure, or any other
                // exception while starting, is rethrown as JSApplicationIllegalArgumentException
                // carrying the original message. With no current activity nothing is started and
                // no error is raised.
                Class toActivity = Class.forName(name);
                Intent intent = new Intent(activity, toActivity);
                intent.putExtra("params", params);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            throw new JSApplicationIllegalArgumentException("不能打开Activity : " + e.getMessage());
        }
    }

    /**
     * 根据ids 选择联系人
     * @param ids
     * @param successBack
     * @param errorBack
     */
    @ReactMethod
    public void chooseContactFromJS(ReadableArray ids, Callback successBack, Callback errorBack){
        try {
            Activity mActivity = getCurrentActivity();
            if (mActivity != null) {
                Intent intent = new Intent(mActivity, MultiSelectActivity.class);
                ArrayList<String> passids = new ArrayList<String>();
                // Each element of the JavaScript array is read as a string to build the id list
                // handed to ContactDaoHelper.
                for (int i = 0; i < ids.size() ; i++) {
                    passids.add(ids.getString(i));
                }
                ArrayList<Contact> chosenContacts = ContactDaoHelper.queryContactByIds(passids);
                Bundle mBundle = new Bundle();
                // The contacts found for the ids travel to MultiSelectActivity as a Serializable
                // under the key "data".
                mBundle.putSerializable("data", chosenContacts);
                intent.putExtras(mBundle);
                mActivity.startActivityForResult(intent, REQUESTCODE_FROM_JS_CHOOSE_CONTACT);
                // take() holds this bridge call until a value is available in
                // EampReactActivity.mQueue, and that value is what successBack receives. With no
                // current activity neither callback is ever invoked.
                successBack.invoke(EampReactActivity.mQueue.take());
            }
        } catch (Exception e) {
            // Any exception, including an interruption while waiting on the queue, is reported to
            // errorBack with its message.
            errorBack.invoke(e.getMessage());
            e.printStackTrace();
        }
    }


    @ReactMethod
    public void getContact(String oppositeId, Callback callback) {
        Contact contact = ContactDaoHelper.queryContactById(oppositeId);
        // A found contact is answered as a JSON object with the keys emp_id, emp_name,
        // emp_head_img and emp_pk_id. If building it throws JSONException, the callback is never
        // invoked.
        if(contact != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("emp_id", contact.getEmp_id());
                object.put("emp_name", contact.getEmp_name());
                object.put("emp_head_img", contact.getEmp_head_img());
                object.put("emp_pk_id", contact.getEmp_pk_id());
                callback.invoke(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Gson gson = new Gson();
            // An unknown id is answered with a JSON-encoded empty string rather than an object.
            callback.invoke(gson.toJson(""));
        }
    }

    @ReactMethod
    public void getContacts(ReadableArray ids, Callback callback) {
        ArrayList<String> passids = new ArrayList<String>();
        for (int i = 0; i < ids.size() ; i++) {
            passids.add(ids.getString(i));
        }
        List<Contact> contacts = ContactDaoHelper.queryContactByIds(passids);
        Gson gson = new Gson();
        // The whole list is serialized with Gson, so the JSON keys follow Contact's field names
        // rather than a fixed shape.
        callback.invoke(gson.toJson(contacts));

    }

    @ReactMethod
    public void getUserId(Callback callback) {
        String userid = DE.getUserId();
        callback.invoke(userid);
    }
}
