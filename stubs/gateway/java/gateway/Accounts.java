/*
 * Gateway stand-in: accounts. SMS codes are recorded per phone (a test reads them here, as a phone
 * would get them); registration adds a user who signs in with the phone, and a password reset sets
 * a user's password; both need the phone's latest code. Users' feedback is kept.
 */
package gateway;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Accounts {

    /** The latest SMS code sent to each phone. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Feedback as sent, newest last. */
    public final List<Map<String, Object>> feedback = new CopyOnWriteArrayList<>();
    private final Random random = new Random();

    Accounts(GatewayServer gateway) {
        gateway.openRoute("POST /app/v1/common/smsvcode/{}/type/{}", r -> {
            smsCodes.put(r.pathParams.get(0), String.format("%06d", random.nextInt(1000000)));
            return null;
        });
        gateway.command("newUserRegister", r -> {
            String phone = String.valueOf(r.bodyMap().get("usermob"));
            checkCode(phone, r.bodyMap().get("vCode"));
            synchronized (gateway.users) {
                for (Map<String, Object> user : gateway.users.values()) {
                    if (phone.equals(user.get("phone"))) {
                        throw new GatewayServer.Failure(400, "registered", "该手机号已注册");
                    }
                }
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("userId", "u" + (1001 + gateway.users.size()));
                user.put("loginName", phone);
                user.put("password", r.bodyMap().get("password")); // md5(password + salt), as the app sends it
                user.put("realname", phone);
                user.put("phone", phone);
                gateway.users.put((String) user.get("userId"), user);
                return new LinkedHashMap<>();
            }
        });
        gateway.openRoute("POST /app/v1/pwd/resetPwd", r -> {
            String phone = String.valueOf(r.bodyMap().get("phone"));
            checkCode(phone, r.bodyMap().get("vcode"));
            for (Map<String, Object> user : gateway.users.values()) {
                if (phone.equals(user.get("phone"))) {
                    user.put("password", r.bodyMap().get("newPwd"));
                    return null;
                }
            }
            throw new GatewayServer.Failure(404, "no_user", "该手机号未注册");
        });
        gateway.route("POST /app/v1/logins/feedbacksubmit", r -> {
            Map<String, Object> sent = new LinkedHashMap<>(r.bodyMap());
            sent.put("userId", r.userId);
            feedback.add(sent);
            return null;
        });
    }

    private void checkCode(String phone, Object code) {
        if (code == null || !String.valueOf(code).equals(smsCodes.get(phone))) {
            throw new GatewayServer.Failure(400, "wrong_code", "验证码错误");
        }
        smsCodes.remove(phone);
    }

    /** A registered user's stored password: the md5 of the password and the app's salt, in hex. */
    static String registered(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((password + "MobileEMP").getBytes())) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
