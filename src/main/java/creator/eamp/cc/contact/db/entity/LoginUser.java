/*
 * Holds a logged-in user's id and name, plus an open key-value map for the rest of the profile.
 * That map is read and written in place through getValue, putValue and getValues.
 */
package creator.eamp.cc.contact.db.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录用户：姓名与其余资料（工号、性别、电话、邮箱设置……）
 */
public class LoginUser {
    private String userId;
    private String userName;
    private Map<String, Object> values = new HashMap<>();

    public LoginUser() {
    }

    public LoginUser(String userId, String userName, Map<String, Object> values) {
        this.userId = userId;
        this.userName = userName;
        // A null map leaves the field's empty HashMap in place, so getValue and putValue never hit
        // a null map. A non-null map is stored as given, so later changes through putValue show up
        // in the caller's map too.
        if (values != null) {
            this.values = values;
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public void putValue(String key, Object value) {
        values.put(key, value);
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
